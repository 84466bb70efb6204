/*
 * Connects each view field of a file-row holder to its view in the inflated row and routes taps on
 * the more-actions icon to the holder's moreActionClick, while unbind undoes both. Required
 * lookups fail when the id is absent from the layout. The name, info, selected-badge and
 * selected-overlay lookups instead leave the field null, so one holder class can serve row layouts
 * that lack those views.
 */
package com.valtalix.mz.ui.adapter.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class SectionedView$FileItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a second unbind call is detected.
   */
  private SectionedView.FileItemViewHolder target;

  /**
   * Kept only so unbind can detach the click listener installed in the constructor.
   */
  private View clickView;

  public SectionedView$FileItemViewHolder_ViewBinding(SectionedView.FileItemViewHolder target,
      View source) {
    this.target = target;

    target.cvFileItem = Utils.findRequiredViewAsType(source, R.id.cvFileItem, "field 'cvFileItem'", CardView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvFileInfo = Utils.findOptionalViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextViewCustomFont.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
    target.imgItemSelected = Utils.findOptionalViewAsType(source, R.id.imgItemSelected, "field 'imgItemSelected'", ImageView.class);
    target.rlItemSelected = Utils.findOptionalViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.img_checkMark, "field 'checkMark'", ImageView.class);
    target.imgSource = Utils.findRequiredViewAsType(source, R.id.imgSource, "field 'imgSource'", ImageView.class);
    // The same view both fills imgActionMore and receives the click listener, so it is fetched
    // once untyped and cast afterwards for the field.
    View view = Utils.findRequiredView(source, R.id.imgActionMore, "field 'imgActionMore' and method 'moreActionClick'");
    target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
    clickView = view;
    // Butterknife's debouncing listener filters out taps that follow one another too quickly, so a
    // rapid double tap reaches moreActionClick only once.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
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
    // Unbinding twice is treated as an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a failure partway through still leaves this binding marked as
    // unbound.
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

    // The anonymous listener captures the holder, so removing it stops the view from keeping the
    // holder reachable.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
