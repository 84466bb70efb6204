package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds the toolbar, the app list, the empty and loading views and the uninstall button of
 * ManageAppsActivity.
 */
public class ManageAppsActivity_ViewBinding implements Unbinder {
  private ManageAppsActivity target;

  private View uninstallView;

  public ManageAppsActivity_ViewBinding(ManageAppsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ManageAppsActivity_ViewBinding(final ManageAppsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvApps = Utils.findRequiredViewAsType(source, R.id.rvApps, "field 'rvApps'", RecyclerView.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmpty'", LinearLayout.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnUninstall, "field 'btnUninstall' and method 'onUninstallClick'");
    target.btnUninstall = Utils.castView(view, R.id.btnUninstall, "field 'btnUninstall'", TextViewCustomFont.class);
    uninstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUninstallClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ManageAppsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvApps = null;
    target.llEmpty = null;
    target.imgLoadingFiles = null;
    target.btnUninstall = null;

    uninstallView.setOnClickListener(null);
    uninstallView = null;
  }
}
