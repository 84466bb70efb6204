/*
 * Finds the tab layout and view pager in a ContainerFragment's root view, writes them to its
 * fields and clears them on unbind; a missing id or wrong view type makes the constructor throw.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;

public class ContainerFragment_ViewBinding implements Unbinder {

  private ContainerFragment target;

  @UiThread
  public ContainerFragment_ViewBinding(ContainerFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'",
        TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'",
        ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ContainerFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Target is cleared first so a second unbind throws instead of repeating the work.
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
