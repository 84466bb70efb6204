/*
 * Binds SAFWalkThroughActivity's pager field to the view with id pager, which must be a
 * WrapContentHeightViewPager or the lookup fails, and clears the field on unbind. There are no
 * click handlers here, and a second unbind throws.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.WrapContentHeightViewPager;

public class SAFWalkThroughActivity_ViewBinding implements Unbinder {
  private SAFWalkThroughActivity target;

  public SAFWalkThroughActivity_ViewBinding(SAFWalkThroughActivity sAFWalkThroughActivity,
      View view) {
    this.target = sAFWalkThroughActivity;
    sAFWalkThroughActivity.mPager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'mPager'", WrapContentHeightViewPager.class);
  }

  @Override
  public void unbind() {
    SAFWalkThroughActivity sAFWalkThroughActivity = this.target;
    if (sAFWalkThroughActivity != null) {
      this.target = null;
      sAFWalkThroughActivity.mPager = null;
      return;
    }
    throw new IllegalStateException("Bindings already cleared.");
  }
}
