/*
 * Shows an optimization settings screen with three switches and a toolbar whose title comes from a
 * string resource, and sends taps on the back image through the normal back handling.
 */
package com.valtalix.mz.ui.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class OptimizationActivity extends BaseActivity {


    @BindView(R.id.switch_optimize_sd_card) Switch switchOptimizeSdCard;
    @BindView(R.id.switch_optimize_dd) Switch switchOptimizeDd;
    @BindView(R.id.switch_magic_move) Switch switchMagicMove;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.tv_toolbar_title) TextViewCustomFont tvToolbarTitle;

    @OnClick(R.id.tv_optimize_now)
    public void onOptimizeNowClicked(View view) {

    }

    @OnClick(R.id.img_back)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_optimization;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The toolbar becomes the support action bar with its built-in title turned off, so the
        // custom title view is the only title shown.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvToolbarTitle.setText(getResources().getString(R.string.setting_optimization));
    }
}
