/*
 * Binds the feedback screen's list view into the activity field from its root view and clears it
 * on unbind. The target reference is dropped first, so a repeated unbind throws instead of
 * silently doing nothing.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.feedbackRecyclerview = Utils.findRequiredViewAsType(source, R.id.feedback_items_view, "field 'feedbackRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackRecyclerview = null;
  }
}
