/*
 * Wires the views of a file row into SectionedView.FileItemViewHolder's fields and attaches the
 * more-actions click handler, and unbind undoes both. A required lookup throws, naming the field,
 * if its id is missing from the layout. tvFileName, tvFileInfo, imgItemSelected and rlItemSelected
 * are optional and stay null when absent, which is why SectionedView null-checks them. The binding
 * keeps its own reference to the clicked view so unbind can detach the listener.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SectionedView$FileItemViewHolder_ViewBinding implements Unbinder {
  private SectionedView.FileItemViewHolder target;

  /**
   * Kept only so unbind can clear the click listener set in the constructor.
   */
  private View actionMoreView;

  public SectionedView$FileItemViewHolder_ViewBinding(
      final SectionedView.FileItemViewHolder target, View source) {
    this.target = target;

    target.cvFileItem = Utils.findRequiredViewAsType(source, R.id.cvFileItem, "field 'cvFileItem'", CardView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    // Optional lookup: null when this row layout has no such id.
    target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvFileInfo = Utils.findOptionalViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextViewCustomFont.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
    target.imgItemSelected = Utils.findOptionalViewAsType(source, R.id.imgItemSelected, "field 'imgItemSelected'", ImageView.class);
    target.rlItemSelected = Utils.findOptionalViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.img_checkMark, "field 'checkMark'", ImageView.class);
    target.imgSource = Utils.findRequiredViewAsType(source, R.id.imgSource, "field 'imgSource'", ImageView.class);
    // Fetched as a plain View first because the same view feeds both a field and a click method;
    // castView then checks the type.
    View view = Utils.findRequiredView(source, R.id.imgActionMore, "field 'imgActionMore' and method 'moreActionClick'");
    target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
    actionMoreView = view;
    // The debounced listener ignores repeated clicks that arrive in quick succession before
    // forwarding to moreActionClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreActionClick(p0);
      }
    });
    target.actionMore = Utils.findRequiredViewAsType(source, R.id.actionMore, "field 'actionMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    SectionedView.FileItemViewHolder target = this.target;
    // Clearing target on the first call makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvFileItem = null;
    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvFileInfo = null;
    target.imgThumb = null;
    target.imgItemSelected = null;
    target.rlItemSelected = null;
    target.checkMark = null;
    target.imgSource = null;
    target.imgActionMore = null;
    target.actionMore = null;

    // Detaching the listener drops the anonymous class's hold on the old target.
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
  }
}
