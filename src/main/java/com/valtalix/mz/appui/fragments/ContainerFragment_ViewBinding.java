/*
 * Binds ContainerFragment's tab bar and pager to required views in the source view, so a missing
 * id makes the constructor throw. unbind nulls both fields and the stored target, so calling it
 * twice throws IllegalStateException.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;

public class ContainerFragment_ViewBinding implements Unbinder {
  private ContainerFragment target;

  public ContainerFragment_ViewBinding(ContainerFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
