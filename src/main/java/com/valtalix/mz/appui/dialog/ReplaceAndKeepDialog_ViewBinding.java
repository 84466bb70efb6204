/*
 * Connects a ReplaceAndKeepDialog to its inflated layout. The constructor finds each bound view,
 * assigns it to the dialog's field, and attaches debouncing click listeners that forward to
 * onCloseOperation, onRepeatCheck, onReplace, onKeepBothFiles and onSkipCopy. unbind clears the
 * dialog's fields and detaches those five listeners, and it can run only once. The dialog builds
 * this through ButterKnife.bind before filling in the file details, and that step relies on the
 * fields already being set.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

public class ReplaceAndKeepDialog_ViewBinding implements Unbinder {
  private ReplaceAndKeepDialog target;

  /**
   * One reference per clickable view, held only so unbind can remove the listener it attached.
   */
  private View imgCloseView;

  private View cbSelectAllView;

  private View btnReplaceView;

  private View btnKeepBothView;

  private View btnCancelView;

  public ReplaceAndKeepDialog_ViewBinding(final ReplaceAndKeepDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent and castView throws if the view has another
    // type, so the layout and the field types must stay in step.
    view = Utils.findRequiredView(source, R.id.imgClose, "field 'imgClose' and method 'onCloseOperation'");
    target.imgClose = Utils.castView(view, R.id.imgClose, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOperation(p0);
      }
    });
    // Views without a handler are only looked up and assigned; nothing is kept for them in this
    // class.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.tvFileModDate = Utils.findRequiredViewAsType(source, R.id.tvFileModDate, "field 'tvFileModDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cbSelectAll, "field 'cbSelectAll' and method 'onRepeatCheck'");
    target.cbSelectAll = Utils.castView(view, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
    cbSelectAllView = view;
    // The checkbox gets a click listener rather than a checked-change listener, so onRepeatCheck
    // runs on user taps and not when the checked state is set from code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatCheck(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReplace, "field 'btnReplace' and method 'onReplace'");
    target.btnReplace = Utils.castView(view, R.id.btnReplace, "field 'btnReplace'", ButtonCustomFont.class);
    btnReplaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplace(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnKeepBothFile, "field 'btnKeepBothFile' and method 'onKeepBothFiles'");
    target.btnKeepBothFile = Utils.castView(view, R.id.btnKeepBothFile, "field 'btnKeepBothFile'", ButtonCustomFont.class);
    btnKeepBothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeepBothFiles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancelCopy, "field 'btnCancelCopy' and method 'onSkipCopy'");
    target.btnCancelCopy = Utils.castView(view, R.id.btnCancelCopy, "field 'btnCancelCopy'", ButtonCustomFont.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipCopy(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReplaceAndKeepDialog target = this.target;
    // Clearing target first makes a second call fail at once instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgClose = null;
    target.tvTitle = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvFileModDate = null;
    target.cbSelectAll = null;
    target.btnReplace = null;
    target.btnKeepBothFile = null;
    target.btnCancelCopy = null;

    // Each listener is detached and its stored view dropped, so the anonymous listeners, which
    // hold the dialog, can no longer be reached from the views.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    cbSelectAllView.setOnClickListener(null);
    cbSelectAllView = null;
    btnReplaceView.setOnClickListener(null);
    btnReplaceView = null;
    btnKeepBothView.setOnClickListener(null);
    btnKeepBothView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
