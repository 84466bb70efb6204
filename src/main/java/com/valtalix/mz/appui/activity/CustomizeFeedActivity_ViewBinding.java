/*
 * Assigns the activity's toolbar field from the given root view at construction and clears it on
 * unbind. Because unbind sets target to null, a second call throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class CustomizeFeedActivity_ViewBinding implements Unbinder {
  private CustomizeFeedActivity target;

  public CustomizeFeedActivity_ViewBinding(CustomizeFeedActivity target, View source) {
    this.target = target;

    // Throws if R.id.toolbar is missing or is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CustomizeFeedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
