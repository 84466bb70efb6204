package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class AvailablePeersAdapter$AvailablePeersItemViewHolder$$ViewBinder<T extends AvailablePeersAdapter.AvailablePeersItemViewHolder>
    implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the view has no tv_device_name; the quoted text names the field in
   * that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = finder.castView(view, R.id.tv_device_name, "field 'tvDeviceName'");
  }

  @Override public void unbind(T target) {
    // Drops the view reference once the holder is unbound.
    target.tvDeviceName = null;
  }
}
