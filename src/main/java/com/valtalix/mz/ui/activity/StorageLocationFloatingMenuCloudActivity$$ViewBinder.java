package com.valtalix.mz.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the toolbar, title, list and content views. The back image has no field, so only its
 * debounced click to onBackClicked is wired.
 */
public class StorageLocationFloatingMenuCloudActivity$$ViewBinder<T extends StorageLocationFloatingMenuCloudActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_cloud_main_content, "field 'llMainContent'");
    target.llMainContent = finder.castView(view, R.id.ll_cloud_main_content, "field 'llMainContent'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    view = finder.findRequiredView(source, R.id.rv_cloud_storage_item, "field 'rvCloudStorageItem'");
    target.rvCloudStorageItem = finder.castView(view, R.id.rv_cloud_storage_item, "field 'rvCloudStorageItem'");
    view = finder.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only fields are cleared. The back image's listener goes away with its view.
    target.llMainContent = null;
    target.toolbar = null;
    target.tvToolbarTitle = null;
    target.rvCloudStorageItem = null;
  }
}
