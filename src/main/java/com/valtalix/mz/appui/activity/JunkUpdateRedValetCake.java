package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;

import app.backup2.AppPreferences;
import app.util.FontManager;

import base.BaseActivity;

/**
 * Notice shown once before phone junk cleaning on Android 11 and later; OK records that it was
 * seen and goes on to the junk clean settings.
 */
public class JunkUpdateRedValetCake extends BaseActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  public int getLayoutResId() {
    return R.layout.activity_junk_update_info;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(
        FontManager.getInstance().applyFont(this, getString(R.string.clean_up_phone_memory), "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @OnClick(R.id.txtOk)
  public void onClick() {
    AppPreferences.getInstance().setAndroid11JunkInfo();
    startActivity(new Intent(this, PhoneJunkCleanSettingsActivity.class));
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
