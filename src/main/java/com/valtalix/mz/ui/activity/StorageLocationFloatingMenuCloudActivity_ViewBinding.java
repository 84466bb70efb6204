package com.valtalix.mz.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the toolbar, title, list and content views. The back image has no field, so only its
 * debounced click to onBackClicked is wired.
 */
public class StorageLocationFloatingMenuCloudActivity_ViewBinding implements Unbinder {
  private StorageLocationFloatingMenuCloudActivity target;

  public StorageLocationFloatingMenuCloudActivity_ViewBinding(final StorageLocationFloatingMenuCloudActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_cloud_main_content, "field 'llMainContent'");
    target.llMainContent = Utils.castView(view, R.id.ll_cloud_main_content, "field 'llMainContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = Utils.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.rv_cloud_storage_item, "field 'rvCloudStorageItem'");
    target.rvCloudStorageItem = Utils.castView(view, R.id.rv_cloud_storage_item, "field 'rvCloudStorageItem'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StorageLocationFloatingMenuCloudActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Only fields are cleared. The back image's listener goes away with its view.
    target.llMainContent = null;
    target.toolbar = null;
    target.tvToolbarTitle = null;
    target.rvCloudStorageItem = null;
  }
}
