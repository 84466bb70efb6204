/*
 * Attaches the ten views of one junk-type row to its view holder and detaches them again. The
 * constructor looks up each view by id in the inflated row and writes it into the holder's
 * package-private fields. `findRequiredViewAsType` fails the whole bind if an id is missing or has
 * another type, so the layout must contain all ten ids. `unbind` reverses this: it nulls every
 * field so the holder keeps no views, and it can run only once per binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PhoneJunkCleanFileTypeAdapter$PhoneJunkCleanFileTypeAdapterItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled in; it stays set until `unbind`, and null here means the bindings were
   * already cleared.
   */
  private PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder target;

  public PhoneJunkCleanFileTypeAdapter$PhoneJunkCleanFileTypeAdapterItemViewHolder_ViewBinding(PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder target, View source) {
    this.target = target;

    // The field names in the quoted strings only label the error raised when a lookup fails; the
    // ids and view classes decide what is found.
    target.clJCleanHeader = Utils.findRequiredViewAsType(source, R.id.clJCleanHeader, "field 'clJCleanHeader'", ConstraintLayout.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.cBJClean = Utils.findRequiredViewAsType(source, R.id.cbJClean, "field 'cBJClean'", CheckBox.class);
    target.tvJCleanType = Utils.findRequiredViewAsType(source, R.id.tvJCleanType, "field 'tvJCleanType'", TextViewCustomFont.class);
    target.tvJCleanSize = Utils.findRequiredViewAsType(source, R.id.tvJCleanSize, "field 'tvJCleanSize'", TextViewCustomFont.class);
    target.imgDropDown = Utils.findRequiredViewAsType(source, R.id.imgDropDown, "field 'imgDropDown'", ImageView.class);
    target.imgArrowUp = Utils.findRequiredViewAsType(source, R.id.imgArrowUp, "field 'imgArrowUp'", ImageView.class);
    target.clJCleanTypeDetail = Utils.findRequiredViewAsType(source, R.id.clJCleanTypeDetail, "field 'clJCleanTypeDetail'", ConstraintLayout.class);
    target.tvJCleanTypeDesc = Utils.findRequiredViewAsType(source, R.id.tvJCleanTypeDesc, "field 'tvJCleanTypeDesc'", TextViewCustomFont.class);
    target.rvJCleanTypeItems = Utils.findRequiredViewAsType(source, R.id.rvJCleanTypeItems, "field 'rvJCleanTypeItems'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder target = this.target;
    // A second `unbind` on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a failure partway still leaves the
    // binding marked as cleared.
    this.target = null;

    target.clJCleanHeader = null;
    target.imgLoadingFiles = null;
    target.cBJClean = null;
    target.tvJCleanType = null;
    target.tvJCleanSize = null;
    target.imgDropDown = null;
    target.imgArrowUp = null;
    target.clJCleanTypeDetail = null;
    target.tvJCleanTypeDesc = null;
    target.rvJCleanTypeItems = null;
  }
}
