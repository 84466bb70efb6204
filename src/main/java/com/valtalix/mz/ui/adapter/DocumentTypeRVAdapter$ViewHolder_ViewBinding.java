/*
 * Wires a document row's views to its holder. Six fields are looked up as required. actionMore is
 * looked up as optional and stays null when the layout lacks it. The imgActionMore view also gets
 * a debouncing click listener that calls the holder's moreActionClick. unbind clears every field,
 * detaches that listener and may run only once.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class DocumentTypeRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentTypeRVAdapter.ViewHolder target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View imgActionMoreView;

  public DocumentTypeRVAdapter$ViewHolder_ViewBinding(
      final DocumentTypeRVAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source,
        R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source,
        R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source,
        R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source,
        R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source,
        R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    target.actionMore = Utils.findOptionalViewAsType(source,
        R.id.actionMore, "field 'actionMore'", ImageView.class);
    // Looked up once as a plain View, then cast for the field and kept for the listener. The
    // description names the method because the click binding is what makes this view required.
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
    imgActionMoreView = view;
    // A debouncing listener ignores further clicks until the one being handled has been
    // dispatched, so rapid taps open one menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.moreActionClick(clickedView);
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

    // Clearing the listener drops its reference to the holder, so the row view no longer calls
    // back into it.
    imgActionMoreView.setOnClickListener(null);
    imgActionMoreView = null;
  }
}
