/*
 * Binds an AvailablePeersAdapter row. The constructor finds the device-name text view under the
 * row view source and stores it on the holder, and unbind nulls that one field, throwing if it was
 * already cleared.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AvailablePeersAdapter$AvailablePeersItemViewHolder_ViewBinding implements Unbinder {
  private AvailablePeersAdapter.AvailablePeersItemViewHolder target;

  public AvailablePeersAdapter$AvailablePeersItemViewHolder_ViewBinding(final AvailablePeersAdapter.AvailablePeersItemViewHolder target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the row layout lacks tv_device_name, so every row bound this way must
    // carry it.
    view = Utils.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = Utils.castView(view, R.id.tv_device_name, "field 'tvDeviceName'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    AvailablePeersAdapter.AvailablePeersItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvDeviceName = null;
  }
}
