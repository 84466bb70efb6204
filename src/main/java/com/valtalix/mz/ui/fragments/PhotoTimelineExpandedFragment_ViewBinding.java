/*
 * Connects the expanded timeline fragment to its layout on top of the base class bindings. It
 * looks up the required RecyclerView and forwards check changes of the select-all checkbox to
 * checkChanged. unbind clears both and then lets the base class clear its own, and a second unbind
 * throws IllegalStateException.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineExpandedFragment_ViewBinding extends PhotoTimelineBaseFragment_ViewBinding {
  private PhotoTimelineExpandedFragment target;

  private View selectAllView;

  public PhotoTimelineExpandedFragment_ViewBinding(PhotoTimelineExpandedFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.rvPhotoTimeline = Utils.findRequiredViewAsType(source, R.id.rvPhotoTimeline, "field 'rvPhotoTimeline'", RecyclerView.class);
    View view;
    // Only the listener is attached here; the checkbox view is kept so unbind can detach that
    // listener.
    view = Utils.findRequiredView(source, R.id.cbSelectSelectAll, "method 'checkChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkChanged(p0, p1);
      }
    });
    selectAllView = view;
  }

  @Override
  public void unbind() {
    PhotoTimelineExpandedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhotoTimeline = null;

    ((CompoundButton) selectAllView).setOnCheckedChangeListener(null);
    selectAllView = null;

    super.unbind();
  }
}
