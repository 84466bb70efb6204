/*
 * Wires a document row's views into its holder and routes taps on the more-actions icon to the
 * holder's moreActionClick. The constructor finds five required views and one optional view that
 * may stay null. It also finds the more-actions view and keeps it so unbind can detach the
 * listener. unbind clears every field and that listener, and throws if called twice.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class DocumentTypeRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentTypeRVAdapter.ViewHolder target;

  /**
   * Kept only so unbind can remove the click listener set on it.
   */
  private View imgActionMoreView;

  public DocumentTypeRVAdapter$ViewHolder_ViewBinding(DocumentTypeRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    // An optional lookup: actionMore stays null when the layout has no such id, instead of
    // failing.
    target.actionMore = Utils.findOptionalViewAsType(source, R.id.actionMore, "field 'actionMore'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
    imgActionMoreView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls moreActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moreActionClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    DocumentTypeRVAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.tvFileInfoText = null;
    target.actionMore = null;
    target.imgActionMore = null;

    imgActionMoreView.setOnClickListener(null);
    imgActionMoreView = null;
  }
}
