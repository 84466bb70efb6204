/*
 * Wires seven tool entries of the tools layout to click handlers on ToolsFragment. Each handler
 * goes through a DebouncingOnClickListener, which drops further clicks on bound views until the
 * main thread has processed the current one. Only the first view is also stored on the fragment,
 * cast to LinearLayout; the others are kept here just so unbind can detach their listeners. Every
 * view is required, so a layout that lacks any of these IDs fails while this object is being
 * built.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ToolsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, so calling unbind a second time throws.
   */
  private ToolsFragment target;

  private View whatsappCleanView;

  private View backupRestoreView;

  private View phoneJunkCleanView;

  private View manageAppsView;

  private View safetyVaultView;

  private View sendView;

  private View receiveView;

  public ToolsFragment_ViewBinding(final ToolsFragment target, View source) {
    this.target = target;

    View view;
    // This entry is both a fragment field and a click target; castView throws if the view is not a
    // LinearLayout.
    view = Utils.findRequiredView(source, R.id.whatsapp_clean, "field 'whatsappClean' and method 'onWhatsupCleanUpClick'");
    target.whatsappClean = Utils.castView(view, R.id.whatsapp_clean, "field 'whatsappClean'", LinearLayout.class);
    whatsappCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatsupCleanUpClick();
      }
    });
    // From here on the views are only click targets, kept in fields so unbind can remove their
    // listeners.
    view = Utils.findRequiredView(source, R.id.backup_restore, "method 'showAutoBackupSettings'");
    backupRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAutoBackupSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.phonejunk_clean, "method 'onPhoneJunkCleanUpClick'");
    phoneJunkCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneJunkCleanUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_apps, "method 'onManageAppsClick'");
    manageAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManageAppsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.safety_vault, "method 'onSafetyValutClick'");
    safetyVaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSafetyValutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.receive, "method 'onReceiveClick'");
    receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceiveClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind throw, and removing each listener stops later
    // clicks from reaching the fragment.
    ToolsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.whatsappClean = null;

    whatsappCleanView.setOnClickListener(null);
    whatsappCleanView = null;
    backupRestoreView.setOnClickListener(null);
    backupRestoreView = null;
    phoneJunkCleanView.setOnClickListener(null);
    phoneJunkCleanView = null;
    manageAppsView.setOnClickListener(null);
    manageAppsView = null;
    safetyVaultView.setOnClickListener(null);
    safetyVaultView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    receiveView.setOnClickListener(null);
    receiveView = null;
  }
}
