package com.valtalix.mz.ui.fragment.files.pluggable;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Generated binder: every view is required, so a layout lacking any of these ids fails at bind
 * time with a message naming the field.
 */
public class PlugableDeviceFragment$PluggableEmptyView_ViewBinding implements Unbinder {
  private PlugableDeviceFragment.PluggableEmptyView target;

  public PlugableDeviceFragment$PluggableEmptyView_ViewBinding(final PlugableDeviceFragment.PluggableEmptyView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_pluggable_device_not_detected, "field 'tvPluggableDeviceNotDetected'");
    target.tvPluggableDeviceNotDetected = Utils.castView(view, R.id.tv_pluggable_device_not_detected, "field 'tvPluggableDeviceNotDetected'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_pluggable_device_empty_desc, "field 'tvPluggableDeviceEmptyDesc'");
    target.tvPluggableDeviceEmptyDesc = Utils.castView(view, R.id.tv_pluggable_device_empty_desc, "field 'tvPluggableDeviceEmptyDesc'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_pluggable_device_check_again, "field 'tvPluggableDeviceCheckAgain' and method 'onCheckAgainClicked'");
    target.tvPluggableDeviceCheckAgain = Utils.castView(view, R.id.tv_pluggable_device_check_again, "field 'tvPluggableDeviceCheckAgain'", TextViewCustomFont.class);
    // Debouncing listener drops rapid repeat taps, so a double tap on check-again starts only one
    // mount request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCheckAgainClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pluggable_device_buy_now, "field 'tvPluggableDeviceBuyNow' and method 'onBuyNowClicked'");
    target.tvPluggableDeviceBuyNow = Utils.castView(view, R.id.tv_pluggable_device_buy_now, "field 'tvPluggableDeviceBuyNow'", TextViewCustomFont.class);
    // Same debouncing applies to the buy button, so one tap opens the browser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBuyNowClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_pluggable_device_empty, "field 'imgPluggableDeviceEmpty'");
    target.imgPluggableDeviceEmpty = Utils.castView(view, R.id.img_pluggable_device_empty, "field 'imgPluggableDeviceEmpty'", ImageView.class);
  }

  /**
   * Clears the holder's references to let the empty view be collected; click listeners set on the
   * views themselves are not removed here.
   */
  @Override
  public void unbind() {
    PlugableDeviceFragment.PluggableEmptyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvPluggableDeviceNotDetected = null;
    target.tvPluggableDeviceEmptyDesc = null;
    target.tvPluggableDeviceCheckAgain = null;
    target.tvPluggableDeviceBuyNow = null;
    target.imgPluggableDeviceEmpty = null;
  }
}
