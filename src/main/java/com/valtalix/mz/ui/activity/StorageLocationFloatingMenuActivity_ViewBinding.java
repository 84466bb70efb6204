/*
 * Binds StorageLocationFloatingMenuActivity to its layout. The constructor stores the storage-item
 * RecyclerView, the root RelativeLayout and the close FloatingActionButton from source on the
 * activity, and routes taps on that button to onStorageFabClick through a debounced listener.
 * unbind nulls all three fields and rejects a second call with an IllegalStateException.
 */
package com.valtalix.mz.ui.activity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class StorageLocationFloatingMenuActivity_ViewBinding implements Unbinder {
  private StorageLocationFloatingMenuActivity target;

  public StorageLocationFloatingMenuActivity_ViewBinding(final StorageLocationFloatingMenuActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_storage_item, "field 'rvStorageItem'");
    target.rvStorageItem = Utils.castView(view, R.id.rv_storage_item, "field 'rvStorageItem'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'rootLayout'");
    target.rootLayout = Utils.castView(view, R.id.rl_root, "field 'rootLayout'", RelativeLayout.class);
    // fab_close must be a FloatingActionButton, because a view of any other type under that id
    // makes castView throw with fabClose named in the message.
    view = Utils.findRequiredView(source, R.id.fab_close, "field 'fabClose' and method 'onStorageFabClick'");
    target.fabClose = Utils.castView(view, R.id.fab_close, "field 'fabClose'", FloatingActionButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStorageFabClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StorageLocationFloatingMenuActivity target = this.target;
    // A cleared binding stays cleared, and this check turns any later unbind into an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvStorageItem = null;
    target.rootLayout = null;
    target.fabClose = null;
  }
}
