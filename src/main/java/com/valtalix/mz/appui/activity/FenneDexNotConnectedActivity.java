/*
 * Shows the screen for when the FenneDex storage is not connected, with a button that opens that
 * storage's website and one that starts the troubleshooting walkthrough. The walkthrough is
 * started for a result, and when it comes back with RESULT_OK this screen closes as well. Pressing
 * the toolbar's up arrow behaves like the back key.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;

import app.util.FontManager;
import app.util.WebLinkLauncher;

import model.StorageLocation;

import base.BaseActivity;

public class FenneDexNotConnectedActivity extends BaseActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  /**
   * Request code used to recognise the walkthrough's reply in onActivityResult.
   */
  private static int troubleshootRequestCode = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.dual_drive_storage_name);
    // Replaces the plain title set just above with the same string styled with the named font
    // file.
    getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this,
        getResources().getString(R.string.dual_drive_storage_name), "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_dual_drive_not_connected;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // There is no break here, so after going back the item still reaches the superclass handler.
      case android.R.id.home:
        onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @OnClick(R.id.btnBuyNow)
  public void onBuyNowlick(View v) {
    WebLinkLauncher.getInstance().openStorageWebsite(this, StorageLocation.FENNEDEX);
  }

  @OnClick(R.id.btnTroubleShoot)
  public void onTroubleshootlick(View v) {
    Intent troubleshootIntent = new Intent(this, FenneDexTroubleShootingInfoActivity.class);
    // The walkthrough's reply is handled in onActivityResult below.
    startActivityForResult(troubleshootIntent, troubleshootRequestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result, such as the user backing out of the walkthrough, leaves this screen open.
    if (requestCode == troubleshootRequestCode && resultCode == RESULT_OK) {
      finish();
    }
  }
}
