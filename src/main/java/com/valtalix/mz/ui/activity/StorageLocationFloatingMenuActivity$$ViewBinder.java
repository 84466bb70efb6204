package com.valtalix.mz.ui.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Wires the three bound views and the debounced close-button click; every view id is required, so
 * a layout without one fails at bind time.
 */
public class StorageLocationFloatingMenuActivity$$ViewBinder<T extends StorageLocationFloatingMenuActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_storage_item, "field 'rvStorageItem'");
    target.rvStorageItem = finder.castView(view, R.id.rv_storage_item, "field 'rvStorageItem'");
    view = finder.findRequiredView(source, R.id.rl_root, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.rl_root, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.fab_close, "field 'fabClose' and method 'onStorageFabClick'");
    target.fabClose = finder.castView(view, R.id.fab_close, "field 'fabClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStorageFabClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears the view references so the finished activity does not keep its views reachable.
    target.rvStorageItem = null;
    target.rootLayout = null;
    target.fabClose = null;
  }
}
