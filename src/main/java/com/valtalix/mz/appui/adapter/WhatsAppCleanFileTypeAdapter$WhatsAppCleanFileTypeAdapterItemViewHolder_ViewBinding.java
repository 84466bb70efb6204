/*
 * Wires the row views of a file-type list item into a WhatsAppCleanFileTypeAdapterItemViewHolder
 * and releases them again. The constructor looks up each view by id in the inflated row and stores
 * it on the holder. unbind clears the same fields so the holder stops referencing the views.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhatsAppCleanFileTypeAdapter$WhatsAppCleanFileTypeAdapterItemViewHolder_ViewBinding implements Unbinder {
  private WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target;

  @UiThread
  public WhatsAppCleanFileTypeAdapter$WhatsAppCleanFileTypeAdapterItemViewHolder_ViewBinding(
      WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target, View source) {
    this.target = target;

    // Each lookup here is required: if the row layout lacks the id or the view has another type,
    // ButterKnife throws instead of leaving the field null.
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.cBWClean = Utils.findRequiredViewAsType(source, R.id.cbWClean, "field 'cBWClean'", CheckBox.class);
    target.tvWCleanType = Utils.findRequiredViewAsType(source, R.id.tvWCleanType, "field 'tvWCleanType'", TextViewCustomFont.class);
    target.tvWCleanSize = Utils.findRequiredViewAsType(source, R.id.tvWCleanSize, "field 'tvWCleanSize'", TextViewCustomFont.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.imgRight, "field 'imgRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target = this.target;
    // A second unbind on the same binding fails here, because the first call already cleared the
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgLoadingFiles = null;
    target.cBWClean = null;
    target.tvWCleanType = null;
    target.tvWCleanSize = null;
    target.imgRight = null;
  }
}
