/*
 * Connects the collapsed timeline fragment to its layout views. The constructor looks up the
 * RecyclerView and the select-all checkbox in the source view, stores the first in the fragment,
 * and forwards checkbox changes to checkChanged. unbind removes both again. super(target, source)
 * runs first and super.unbind() last.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineCollapsedFragment_ViewBinding extends PhotoTimelineBaseFragment_ViewBinding {
  private PhotoTimelineCollapsedFragment target;

  /**
   * Kept so unbind can detach the checkbox listener.
   */
  private View selectAllView;

  public PhotoTimelineCollapsedFragment_ViewBinding(final PhotoTimelineCollapsedFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.rvPhotoTimeline = Utils.findRequiredViewAsType(source, R.id.rvPhotoTimeline, "field 'rvPhotoTimeline'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cbSelectSelectAll, "method 'checkChanged'");
    selectAllView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked) {
        target.checkChanged(buttonView, isChecked);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTimelineCollapsedFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhotoTimeline = null;

    ((CompoundButton) selectAllView).setOnCheckedChangeListener(null);
    selectAllView = null;

    super.unbind();
  }
}
