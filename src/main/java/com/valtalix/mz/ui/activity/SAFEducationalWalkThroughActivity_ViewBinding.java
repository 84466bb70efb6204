/*
 * Links SAFEducationalWalkThroughActivity's container field and its permission button click to
 * views under the given root, and undoes both in unbind. Required-view lookups fail when an id is
 * missing, naming the field or method in the message. DebouncingOnClickListener ignores a click
 * that follows another one too closely, so the picker is not launched twice by a double tap.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SAFEducationalWalkThroughActivity_ViewBinding implements Unbinder {
  private SAFEducationalWalkThroughActivity activity;

  /**
   * Kept so unbind can detach the click listener and release the view.
   */
  private View permissionButtonView;

  public SAFEducationalWalkThroughActivity_ViewBinding(final SAFEducationalWalkThroughActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.fragmentContainerParent = Utils.findRequiredViewAsType(source, R.id.constraintContainer, "field 'fragmentContainerParent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btnPermission, "method 'onGivePermissionClick'");
    permissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onGivePermissionClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SAFEducationalWalkThroughActivity activity = this.activity;
    // The activity reference is cleared on the first unbind, so a second call throws instead of
    // silently doing nothing.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.fragmentContainerParent = null;

    permissionButtonView.setOnClickListener(null);
    permissionButtonView = null;
  }
}
