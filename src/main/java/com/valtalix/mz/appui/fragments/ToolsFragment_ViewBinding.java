/*
 * Connects ToolsFragment to its layout: it stores the WhatsApp entry into the fragment's field and
 * routes clicks on seven views to the fragment's handlers. Every view that gets a listener is kept
 * in a field so unbind can detach it. After unbind, the views no longer hold a reference to the
 * fragment.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ToolsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a repeated call.
   */
  private ToolsFragment target;

  private View whatsappCleanView;

  private View phonejunkCleanView;

  private View receiveView;

  private View safetyVaultView;

  private View sendView;

  private View manageAppsView;

  private View backupRestoreView;

  public ToolsFragment_ViewBinding(final ToolsFragment target, View source) {
    this.target = target;

    View view;
    // The same view serves as the whatsappClean field and as a click target, so it is looked up
    // once and then cast. The cast fails if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.whatsapp_clean, "field 'whatsappClean' and method 'onWhatsupCleanUpClick'");
    target.whatsappClean = Utils.castView(view, R.id.whatsapp_clean, "field 'whatsappClean'", LinearLayout.class);
    whatsappCleanView = view;
    // ButterKnife's debouncing listener drops further clicks until the current click has been
    // handled on the main thread, so a double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWhatsupCleanUpClick();
      }
    });
    // Each remaining view is bound only for its click; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.backup_restore, "method 'showAutoBackupSettings'");
    backupRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAutoBackupSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.phonejunk_clean, "method 'onPhoneJunkCleanUpClick'");
    phonejunkCleanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhoneJunkCleanUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.manage_apps, "method 'onManageAppsClick'");
    manageAppsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManageAppsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.safety_vault, "method 'onSafetyValutClick'");
    safetyVaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSafetyValutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.receive, "method 'onReceiveClick'");
    receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReceiveClick();
      }
    });
  }

  @Override
  public void unbind() {
    ToolsFragment target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only whatsappClean was written into the fragment, so it is the only field cleared there.
    target.whatsappClean = null;

    // Removing each listener drops the anonymous class's reference to the fragment before the
    // stored view is released.
    whatsappCleanView.setOnClickListener(null);
    whatsappCleanView = null;
    backupRestoreView.setOnClickListener(null);
    backupRestoreView = null;
    phonejunkCleanView.setOnClickListener(null);
    phonejunkCleanView = null;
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
