/*
 * Shows a non-cancelable prompt about storage access for the SD card. Two buttons open
 * SAFWalkThroughActivity with request code 1908 as an extra, and one of them also asks for the
 * walkthrough. Closing the dialog, by button or back key, tells the SD-card storage adapter that
 * request 1908 was cancelled. Every path dismisses the dialog.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.core.handler.ActivityResultHandler;
import com.valtalix.mz.ui.activity.SAFWalkThroughActivity;

public class SafInfoDialog extends Dialog {
  /**
   * Kept so the click handlers can build intents and start the activity from it.
   */
  Context context;

  public SafInfoDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.saf_dialog_layout);
    // Binds to the dialog's own content, so it must come after setContentView.
    ButterKnife.bind(this);
    // Touches outside and the back key do not cancel the dialog, so onBackPressed below routes
    // back presses through onClose.
    setCancelable(false);
    // The window fills the screen width, and its height wraps the content.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @OnClick(R.id.go_to_settings)
  public void onGivePermissionClick(View v) {
    // The same 1908 value is used as the extra here and as the request code in onClose.
    Intent intent = new Intent(context, SAFWalkThroughActivity.class);
    intent.putExtra(
        "showSdCardPermission",
        1908);
    context.startActivity(intent);
    dismiss();
  }

  @OnClick(R.id.close_button)
  public void onClose() {
    // Looks up the adapter stored under the SD-card key and reports RESULT_CANCELED with null
    // data. That adapter must implement ActivityResultHandler, or the cast throws.
    StorageManager storageManager = StorageManager.getInstance();
    ((ActivityResultHandler) storageManager
        .getAdapter(storageManager.getStorageKey(MemorySource.SDCARD)))
        .onActivityResult(1908, Activity.RESULT_CANCELED, null);
    dismiss();
  }

  @OnClick(R.id.show_me_how)
  public void onShowMeHow(View view) {
    Intent intent = new Intent(context, SAFWalkThroughActivity.class);
    intent.putExtra(
        "showSdCardPermission",
        1908);
    // The only difference from onGivePermissionClick is this extra flag.
    intent.putExtra("showSAFWalkthrough", true);
    context.startActivity(intent);
    dismiss();
  }

  @Override
  public void onBackPressed() {
    // onClose dismisses the dialog. Because the dialog is not cancelable, the base onBackPressed
    // then does not cancel it.
    onClose();
    super.onBackPressed();
  }
}
