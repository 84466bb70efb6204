/*
 * Wires InAppUpdateMessageDialog to its inflated layout in the form ButterKnife generates. The
 * constructor looks up the two text views and the decline button, assigns them to the dialog's
 * package-visible fields, and routes clicks on both buttons to the dialog's onClick. It keeps the
 * button views so that unbind can detach the listeners and clear the fields, after which this
 * binding cannot be used again.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class InAppUpdateMessageDialog_ViewBinding implements Unbinder {
  private InAppUpdateMessageDialog target;

  /**
   * Kept only so unbind can remove the click listeners, since the update button has no field in
   * the dialog.
   */
  private View viewBtnNoThanks;
  private View viewBtnUpdate;

  public InAppUpdateMessageDialog_ViewBinding(
      InAppUpdateMessageDialog target, View source) {
    this.target = target;

    View view;
    target.txtNotificationHeading =
        Utils.findRequiredViewAsType(
            source, R.id.txtNotificationHeading, "field 'txtNotificationHeading'",
                TextViewCustomFont.class);
    target.txtNotificationBody =
        Utils.findRequiredViewAsType(
            source, R.id.txtNotificationBody, "field 'txtNotificationBody'",
                TextViewCustomFont.class);
    // Required lookups throw when the id is absent, and the description string names the field and
    // method in the error.
    view = Utils.findRequiredView(source, R.id.btnNoThanks, "field 'btnNoThanks' and method 'onClick'");
    target.btnNoThanks = Utils.castView(view, R.id.btnNoThanks, "field 'btnNoThanks'", ButtonCustomFont.class);
    viewBtnNoThanks = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call onClick
    // twice.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View clickedView) {
            target.onClick(clickedView);
          }
        });
    view = Utils.findRequiredView(source, R.id.btnUpdate, "method 'onClick'");
    viewBtnUpdate = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View clickedView) {
            target.onClick(clickedView);
          }
        });
  }

  @Override
  public void unbind() {
    InAppUpdateMessageDialog target = this.target;
    // The target is nulled on the first call, so a second unbind throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNotificationHeading = null;
    target.txtNotificationBody = null;
    target.btnNoThanks = null;

    viewBtnNoThanks.setOnClickListener(null);
    viewBtnNoThanks = null;
    viewBtnUpdate.setOnClickListener(null);
    viewBtnUpdate = null;
  }
}
