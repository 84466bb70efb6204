/*
 * Binds the app-list row's icon views, name and modified-date labels, size label and selection
 * checkbox to the fields of ManageAppaRecyclerViewAdapter's view holder, using id lookups in the
 * row view. The constructor fills the fields and unbind nulls them. A second unbind throws,
 * because the target has already been cleared.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class ManageAppaRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ManageAppaRecyclerViewAdapter.ViewHolder target;

  public ManageAppaRecyclerViewAdapter$ViewHolder_ViewBinding(
      ManageAppaRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    // The name label is looked up as optional, so a row layout without it leaves the field null.
    // Every other lookup here throws when its id is missing.
    target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvModified = Utils.findRequiredViewAsType(source, R.id.tvModified, "field 'tvModified'", TextViewCustomFont.class);
    target.tvAppSize = Utils.findRequiredViewAsType(source, R.id.tvAppSize, "field 'tvAppSize'", TextViewCustomFont.class);
    // No listener is attached to the checkbox here. Its checked state is set during binding from
    // the adapter's selection.
    target.cBSelected = Utils.findRequiredViewAsType(source, R.id.cBSelected, "field 'cBSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ManageAppaRecyclerViewAdapter.ViewHolder target = this.target;
    // Clearing target before the fields turns any repeated unbind into this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvModified = null;
    target.tvAppSize = null;
    target.cBSelected = null;
  }
}
