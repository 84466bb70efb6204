/*
 * Wires the expanded photo timeline fragment's views on top of the base fragment's bindings. It
 * stores the timeline RecyclerView into the fragment and sends every checked-state change of the
 * select-all checkbox to checkChanged. unbind undoes both steps before handing off to the
 * superclass.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineExpandedFragment_ViewBinding extends PhotoTimelineBaseFragment_ViewBinding {
  private PhotoTimelineExpandedFragment target;

  private View cbSelectSelectAllView;

  public PhotoTimelineExpandedFragment_ViewBinding(final PhotoTimelineExpandedFragment target,
      View source) {
    // The superclass binds the base fragment's views first, so this class adds only its own.
    super(target, source);

    this.target = target;

    target.rvPhotoTimeline = Utils.findRequiredViewAsType(source, R.id.rvPhotoTimeline, "field 'rvPhotoTimeline'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cbSelectSelectAll, "method 'checkChanged'");
    // The checkbox is kept so that unbind can remove the listener it installs here.
    cbSelectSelectAllView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.checkChanged(button, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTimelineExpandedFragment target = this.target;
    // A second unbind call reaches this check with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhotoTimeline = null;

    ((CompoundButton) cbSelectSelectAllView).setOnCheckedChangeListener(null);
    cbSelectSelectAllView = null;

    // The superclass unbind runs last, after this class's own references are cleared.
    super.unbind();
  }
}
