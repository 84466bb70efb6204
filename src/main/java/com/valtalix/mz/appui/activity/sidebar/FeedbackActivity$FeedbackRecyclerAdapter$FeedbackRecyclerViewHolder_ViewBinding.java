/*
 * Binds the feedback row holder's single text field from the row view and clears it on unbind.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FeedbackActivity$FeedbackRecyclerAdapter$FeedbackRecyclerViewHolder_ViewBinding implements Unbinder {
  private FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target;

  @UiThread
  public FeedbackActivity$FeedbackRecyclerAdapter$FeedbackRecyclerViewHolder_ViewBinding(
      FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target, View source) {
    this.target = target;

    // If the row layout lacks this id or the view is not a TextView, the lookup fails at bind
    // time, and the error names the field.
    target.item_text = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'item_text'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target = this.target;
    // This check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_text = null;
  }
}
