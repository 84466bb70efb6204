/*
 * Wires ShareiTActivity to its layout. Five views are stored in the activity's fields, and four
 * other ids only receive debounced listeners that forward to onBackClick, sendFiles, ReceiveFiles
 * and saveAndProceed. Each lookup uses its own local, and each listener reads only the final
 * target, so no local outlives the constructor. unbind clears the five fields once; a second call
 * throws.
 */
package com.valtalix.mz.ui.activity;

import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds five views and four click targets; findRequiredView fails if an id is missing from the
 * layout.
 */
public class ShareiTActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the fields; it is null after unbind, which makes a second unbind
   * throw.
   */
  private com.valtalix.mz.ui.activity.ShareiTActivity target;

  public ShareiTActivity_ViewBinding(final com.valtalix.mz.ui.activity.ShareiTActivity target, View source) {
    this.target = target;

    View toolbarView = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(toolbarView, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View titleView = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvTitle'");
    target.tvTitle = Utils.castView(titleView, R.id.tv_toolbar_title, "field 'tvTitle'", TextViewCustomFont.class);
    View userLayoutView = Utils.findRequiredView(source, R.id.shareItUserLayout, "field 'rlShareItUserLayout'");
    target.rlShareItUserLayout = Utils.castView(userLayoutView, R.id.shareItUserLayout, "field 'rlShareItUserLayout'", RelativeLayout.class);
    View userInputView = Utils.findRequiredView(source, R.id.et_dialog_user_input, "field 'etUserInput'");
    // The cast targets EditTextCustomFont, so a plain EditText under this id would fail here with
    // the field named in the message.
    target.etUserInput = Utils.castView(userInputView, R.id.et_dialog_user_input, "field 'etUserInput'", EditTextCustomFont.class);
    View mainLayoutView = Utils.findRequiredView(source, R.id.shareItMainLayout, "field 'shareItMainLayout'");
    target.shareItMainLayout = Utils.castView(mainLayoutView, R.id.shareItMainLayout, "field 'shareItMainLayout'", RelativeLayout.class);
    // Click-only ids get no field, so unbind has nothing to clear for them.
    View backView = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick(v);
      }
    });
    // Send and receive are bound on layout containers, so a tap inside them that no child consumes
    // reaches the handler.
    View sendView = Utils.findRequiredView(source, R.id.rlsendButtonLayout, "method 'sendFiles'");
    sendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The library's enabled flag is static, so after this fires, taps on the other three
        // debounced targets are ignored until the next main-thread frame re-enables it.
        target.sendFiles(v);
      }
    });
    View receiveView = Utils.findRequiredView(source, R.id.rlReceiveButtonLayout, "method 'ReceiveFiles'");
    receiveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ReceiveFiles(v);
      }
    });
    View saveView = Utils.findRequiredView(source, R.id.tv_save_proceed, "method 'saveAndProceed'");
    saveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveAndProceed(v);
      }
    });
  }

  /**
   * Only fields are nulled; the click listeners stay on the views.
   */
  @Override
  public void unbind() {
    // The local copy lets the method null this.target first and still clear the activity's fields.
    com.valtalix.mz.ui.activity.ShareiTActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Only these five are cleared; the four click-only views keep listeners that still hold the
    // activity through the captured target.
    target.toolbar = null;
    target.tvTitle = null;
    target.rlShareItUserLayout = null;
    target.etUserInput = null;
    target.shareItMainLayout = null;
  }
}
