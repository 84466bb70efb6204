/*
 * Asks the user how to pick files for a copy or move. The FileAction from the launching intent
 * sets the title, the description and the wizard image. Two rows lead either to a by-type picker
 * (CopyOrMoveByTypeActivity) or to location browsing (FileOperationActivity), and each receives
 * the same FileAction. A receiver registered in onCreate and removed in onDestroy finishes the
 * screen when the file-operation-started broadcast arrives, so the wizard leaves the back stack
 * once an operation begins.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.FontManager;

import model.FileAction;

import clipboard.ClipboardState;

import base.BaseActivity;

public class CopyOrMoveActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.imgCopyWizard) ImageView imgCopyWizard;
  @BindView(R.id.tvCopyMoveDesc) TextViewCustomFont tvCopyMoveDesc;
  /**
   * Read from the "fileAction" extra and passed on unchanged by both click handlers.
   */
  private FileAction fileAction;
  public BroadcastReceiver operationReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // The filter registered in onCreate lists only this action, and anything else is
          // ignored.
          if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
            finish();
          }
        }
      };

  @Override
  public int getLayoutResId() {
    return R.layout.activity_copy_move;
  }

  @Override
  public void readIntentExtras() {
    fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    // From Android 13 the export flag can be given, and RECEIVER_NOT_EXPORTED keeps broadcasts
    // from other apps from reaching this receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(operationReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(operationReceiver, intentFilter);
    }
    // fileAction must be non-null by this point, because getActionTitle and getWizardIcon both
    // switch on it and a switch on a null enum throws NullPointerException.
    String title = getString(R.string.str_copy_move_title, getActionTitle(fileAction));
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .createStyledText(this, title, "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    tvCopyMoveDesc.setText(getString(R.string.str_copy_move_select, getActionTitle(fileAction)));
    imgCopyWizard.setImageResource(getWizardIcon(fileAction));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; unregistering a receiver that is not registered
    // throws IllegalArgumentException, so the two calls must stay matched.
    unregisterReceiver(operationReceiver);
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @OnClick(R.id.llType)
  public void onMediaTypeClick(View view) {
    Intent intent = new Intent(this, CopyOrMoveByTypeActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileAction", fileAction);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up navigation acts as back, and the item is still passed on to super afterwards.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @OnClick(R.id.llLocation)
  public void onStorageLocationClick(View view) {
    // Sets the shared request code before opening the browser: 1111 for COPY_TO and 1113 for any
    // other action, MOVE_TO included.
    if (fileAction == FileAction.COPY_TO) {
      ClipboardState.requestCode = 1111;
    } else ClipboardState.requestCode = 1113;
    Intent intent = new Intent(this, FileOperationActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileAction", fileAction);
    bundle.putSerializable("fileSelectionAction", -1);
    bundle.putBoolean("isFileSelection", true);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * MOVE_TO shows the move artwork; every other value, COPY_TO included, gets the copy artwork.
   */
  public int getWizardIcon(FileAction fileAction) {
    switch (fileAction) {
      case MOVE_TO:
        return R.drawable.move_wizard;
      default:
        return R.drawable.copy_wizard;
    }
  }

  /**
   * Returns the localized verb for COPY_TO or MOVE_TO and an empty string for any other action,
   * which leaves a gap in the formatted title and description.
   */
  private String getActionTitle(FileAction fileAction) {
    switch (fileAction) {
      case COPY_TO:
        return getResources().getString(R.string.str_copy);
      case MOVE_TO:
        return getResources().getString(R.string.str_move);
      default:
        return "";
    }
  }
}
