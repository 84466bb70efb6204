/*
 * Connects the three buttons of the backup-and-delete dialog layout to BackupAndDeleteDialog and
 * disconnects them again. The constructor looks up each button by id, casts it to
 * ButtonCustomFont, stores it in the matching field on the target, and installs a debouncing click
 * listener that forwards the clicked view to the target's handler. unbind reverses this by
 * clearing the target's fields and detaching each listener. It can run only once per binding
 * instance.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;

public class BackupAndDeleteDialog_ViewBinding implements Unbinder {
  private BackupAndDeleteDialog target;

  /**
   * Each button is also kept here, so unbind can still detach its listener after the target's
   * fields have been set to null.
   */
  private View viewBackupAndDelete;

  private View viewDelete;

  private View viewCancel;

  public BackupAndDeleteDialog_ViewBinding(final BackupAndDeleteDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id; the description string is
    // used in that error message.
    view = Utils.findRequiredView(source, R.id.btnBackupAndDelete, "field 'btnBackupAndDelete' and method 'onBackupAndDeleteClick'");
    target.btnBackupAndDelete = Utils.castView(view, R.id.btnBackupAndDelete, "field 'btnBackupAndDelete'", ButtonCustomFont.class);
    viewBackupAndDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupAndDeleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ButtonCustomFont.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BackupAndDeleteDialog target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching the
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBackupAndDelete = null;
    target.btnDelete = null;
    target.btnCancel = null;

    // Removing the listener drops the anonymous listener's reference to the dialog held by the
    // button.
    viewBackupAndDelete.setOnClickListener(null);
    viewBackupAndDelete = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
