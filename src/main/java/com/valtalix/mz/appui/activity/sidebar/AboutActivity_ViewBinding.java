/*
 * Binds the About screen's list view into the activity field from its root view and clears that
 * field on unbind. The first unbind nulls the stored target, so calling unbind twice throws.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    target.aboutRecyclerview = Utils.findRequiredViewAsType(source, R.id.about_items_recyclerview, "field 'aboutRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aboutRecyclerview = null;
  }
}
