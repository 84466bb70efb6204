package com.valtalix.mz.ui.fragment.files.pluggable;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Generated binder: every view is required, so a layout lacking any of these ids fails at bind
 * time with a message naming the field.
 */
public class PlugableDeviceFragment$PluggableEmptyView$$ViewBinder<T extends PlugableDeviceFragment.PluggableEmptyView>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_pluggable_device_not_detected, "field 'tvPluggableDeviceNotDetected'");
    target.tvPluggableDeviceNotDetected = finder.castView(view, R.id.tv_pluggable_device_not_detected, "field 'tvPluggableDeviceNotDetected'");
    view = finder.findRequiredView(source, R.id.tv_pluggable_device_empty_desc, "field 'tvPluggableDeviceEmptyDesc'");
    target.tvPluggableDeviceEmptyDesc = finder.castView(view, R.id.tv_pluggable_device_empty_desc, "field 'tvPluggableDeviceEmptyDesc'");
    view = finder.findRequiredView(source, R.id.tv_pluggable_device_check_again, "field 'tvPluggableDeviceCheckAgain' and method 'onCheckAgainClicked'");
    target.tvPluggableDeviceCheckAgain = finder.castView(view, R.id.tv_pluggable_device_check_again, "field 'tvPluggableDeviceCheckAgain'");
    // Debouncing listener drops rapid repeat taps, so a double tap on check-again starts only one
    // mount request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCheckAgainClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pluggable_device_buy_now, "field 'tvPluggableDeviceBuyNow' and method 'onBuyNowClicked'");
    target.tvPluggableDeviceBuyNow = finder.castView(view, R.id.tv_pluggable_device_buy_now, "field 'tvPluggableDeviceBuyNow'");
    // Same debouncing applies to the buy button, so one tap opens the browser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBuyNowClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_pluggable_device_empty, "field 'imgPluggableDeviceEmpty'");
    target.imgPluggableDeviceEmpty = finder.castView(view, R.id.img_pluggable_device_empty, "field 'imgPluggableDeviceEmpty'");
  }

  /**
   * Clears the holder's references to let the empty view be collected; click listeners set on the
   * views themselves are not removed here.
   */
  @Override public void unbind(T target) {
    target.tvPluggableDeviceNotDetected = null;
    target.tvPluggableDeviceEmptyDesc = null;
    target.tvPluggableDeviceCheckAgain = null;
    target.tvPluggableDeviceBuyNow = null;
    target.imgPluggableDeviceEmpty = null;
  }
}
