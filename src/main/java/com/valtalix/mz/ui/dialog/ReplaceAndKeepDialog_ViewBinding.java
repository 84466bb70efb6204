/*
 * Connects ReplaceAndKeepDialog to its inflated layout. The constructor finds each required view
 * by id, assigns it to the dialog's field, and gives the five clickable views listeners that
 * forward to the matching handler. These are the close icon, the select-all checkbox and the three
 * action buttons. unbind clears the fields and detaches those listeners, and it may run only once.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;

public class ReplaceAndKeepDialog_ViewBinding implements Unbinder {
  private ReplaceAndKeepDialog target;

  /**
   * One field per clickable view, so unbind can remove each listener after the dialog's own fields
   * are nulled.
   */
  private View viewImgClose;
  private View viewCbSelectAll;
  private View viewBtnReplace;
  private View viewBtnKeepBothFile;
  private View viewBtnCancelCopy;

  @UiThread
  public ReplaceAndKeepDialog_ViewBinding(
      final ReplaceAndKeepDialog target, View source) {
    this.target = target;

    View view;
    // Views that are both fields and click targets are found once, then cast to the field's type.
    // The description names both uses for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.imgClose, "field 'imgClose' and method 'onCloseOperation'");
    target.imgClose = Utils.castView(view, R.id.imgClose, "field 'imgClose'", ImageView.class);
    viewImgClose = view;
    // The debounced listener ignores a quick repeat tap before calling the dialog's handler.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOperation(p0);
      }
    });
    // Display-only views are just looked up, type-checked and assigned, with no listener.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.tvFileModDate = Utils.findRequiredViewAsType(source, R.id.tvFileModDate, "field 'tvFileModDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cbSelectAll, "field 'cbSelectAll' and method 'onRepeatCheck'");
    target.cbSelectAll = Utils.castView(view, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
    viewCbSelectAll = view;
    // The checkbox's forwarded click lets onRepeatCheck read its already toggled state.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatCheck(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReplace, "field 'btnReplace' and method 'onReplace'");
    target.btnReplace = Utils.castView(view, R.id.btnReplace, "field 'btnReplace'", ButtonCustomFont.class);
    viewBtnReplace = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplace(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnKeepBothFile, "field 'btnKeepBothFile' and method 'onKeepBothFiles'");
    target.btnKeepBothFile = Utils.castView(view, R.id.btnKeepBothFile, "field 'btnKeepBothFile'", ButtonCustomFont.class);
    viewBtnKeepBothFile = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeepBothFiles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelCopy, "field 'btnCancelCopy' and method 'onSkipCopy'");
    target.btnCancelCopy = Utils.castView(view, R.id.btnCancelCopy, "field 'btnCancelCopy'", ButtonCustomFont.class);
    viewBtnCancelCopy = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipCopy(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReplaceAndKeepDialog target = this.target;
    // A second unbind throws. target is cleared before the work so later calls fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the dialog from holding views after it is unbound.
    target.imgClose = null;
    target.tvTitle = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvFileModDate = null;
    target.cbSelectAll = null;
    target.btnReplace = null;
    target.btnKeepBothFile = null;
    target.btnCancelCopy = null;

    // Each listener is removed and its view reference dropped, so the views stop referring to the
    // dialog.
    viewImgClose.setOnClickListener(null);
    viewImgClose = null;
    viewCbSelectAll.setOnClickListener(null);
    viewCbSelectAll = null;
    viewBtnReplace.setOnClickListener(null);
    viewBtnReplace = null;
    viewBtnKeepBothFile.setOnClickListener(null);
    viewBtnKeepBothFile = null;
    viewBtnCancelCopy.setOnClickListener(null);
    viewBtnCancelCopy = null;
  }
}
