/*
 * Attaches a file row's container, checkbox, title and size views to its view holder, and clears
 * them again in `unbind`. Each lookup fails if the id is missing from the row layout or the view
 * has another type. Once `unbind` has run, the same binding cannot be unbound again.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PhoneJunkCleanFileTypeItemAdapter$PhoneJunkCleanFileTypeItemAdapterViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in; null means `unbind` has already cleared it.
   */
  private PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder target;

  public PhoneJunkCleanFileTypeItemAdapter$PhoneJunkCleanFileTypeItemAdapterViewHolder_ViewBinding(PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder target, View source) {
    this.target = target;

    target.clJCleanItemContainer = Utils.findRequiredViewAsType(source, R.id.clJCleanItemContainer, "field 'clJCleanItemContainer'", ConstraintLayout.class);
    target.cbJCleanItem = Utils.findRequiredViewAsType(source, R.id.cbJCleanItem, "field 'cbJCleanItem'", CheckBox.class);
    target.tvJCleanItemTitle = Utils.findRequiredViewAsType(source, R.id.tvJCleanItemTitle, "field 'tvJCleanItemTitle'", TextViewCustomFont.class);
    target.tvJCleanItemSize = Utils.findRequiredViewAsType(source, R.id.tvJCleanItemSize, "field 'tvJCleanItemSize'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder target = this.target;
    // Unbinding twice throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the holder with no references to the row's views.
    target.clJCleanItemContainer = null;
    target.cbJCleanItem = null;
    target.tvJCleanItemTitle = null;
    target.tvJCleanItemSize = null;
  }
}
