/*
 * Binds MessageDialog to its layout when ButterKnife.bind runs. It finds and casts the title,
 * message, error image and both buttons into the dialog's fields, and it routes button clicks to
 * onOkClick and onCancelClick. A missing id or wrong view type throws at bind time. unbind nulls
 * the fields, detaches the click listeners, and throws if called again.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  public MessageDialog_ViewBinding(MessageDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextViewCustomFont.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnConfirm' and method 'onOkClick'");
    // The btnOk id fills the field btnConfirm; the names differ but refer to the same view.
    target.btnConfirm = Utils.castView(view, R.id.btnOk, "field 'btnConfirm'", ButtonCustomFont.class);
    viewBtnOk = view;
    // Debounced, so a rapid second tap cannot fire onOkClick again while the first click is being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
    target.imgError = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgError'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.imgError = null;

    // Listeners are removed through the stored views because the target's button fields are
    // already null at this point.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
