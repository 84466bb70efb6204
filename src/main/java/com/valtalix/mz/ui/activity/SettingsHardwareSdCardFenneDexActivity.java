/*
 * Shows the settings detail for a hardware storage item chosen by the string resource id in the
 * "hardwareItem" extra, using it as the toolbar title. The optimisation text formats that item's
 * name together with an extra clause. For the SD card, the drive description, the magic move row
 * and its separator are hidden and the clause is empty. For the dual drive, the clause is the
 * "every time you plug it in" text.
 */
package com.valtalix.mz.ui.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SettingsHardwareSdCardFenneDexActivity extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    TextViewCustomFont tvToolbarTitle;

    @BindView(R.id.tv_hardware_dd_desc)
    TextViewCustomFont tvHardwareDdDesc;

    @BindView(R.id.rl_magic_move)
    RelativeLayout rlMagicMove;

    @BindView(R.id.view_separator)
    View viewSeparatorOptimization;

    @BindView(R.id.tv_optimization_desc)
    TextViewCustomFont tvOptimizationDesc;

    /**
     * String resource id from the intent, or -1 if absent; onCreate uses it right after
     * super.onCreate, and getString(-1) would throw.
     */
    private int mStrResId;

    @OnClick(R.id.img_back)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvToolbarTitle.setText(getResources().getString(mStrResId));
        // Stays null for any id other than the two cases, and String formatting then inserts the
        // text "null".
        String optimizationDesc = null;

        switch (mStrResId){
            case R.string.str_sd_card:
                tvHardwareDdDesc.setVisibility(View.GONE);
                rlMagicMove.setVisibility(View.GONE);
                viewSeparatorOptimization.setVisibility(View.GONE);

                // Empty, so the SD card sentence ends after its name, for example with only the
                // str_sd_card text filled in.
                optimizationDesc = "";
                break;
            case R.string.str_dual_drive:
                optimizationDesc = getResources().getString(R.string.str_everytime_you_plug_it_in);
                break;
        }

        tvOptimizationDesc.setText(getResources().getString(R.string.str_optimization_sd_dd_desc,
                getResources().getString(mStrResId), optimizationDesc));
    }

    @Override
    public void readIntentExtras() {
        mStrResId = getIntent().getIntExtra("hardwareItem", -1);
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings_hardware_sd_card_dual_drive;
    }
}
