/*
 * Fills the three view fields of an InfoViewAdapter row holder from its item view, and sets them
 * back to null in unbind. Each lookup fails with an exception naming the field if the id is
 * missing or the type does not match.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class InfoViewAdapter$InfoItemViewHolder_ViewBinding implements Unbinder {
  private InfoViewAdapter.InfoItemViewHolder target;

  public InfoViewAdapter$InfoItemViewHolder_ViewBinding(InfoViewAdapter.InfoItemViewHolder target,
      View source) {
    this.target = target;

    target.tv_Name = Utils.findRequiredViewAsType(source, R.id.tvInfoName, "field 'tv_Name'", ImageView.class);
    target.tv_Value = Utils.findRequiredViewAsType(source, R.id.tvInfoValue, "field 'tv_Value'", TextViewCustomFont.class);
    target.tvInfoVal = Utils.findRequiredViewAsType(source, R.id.tvInfoVal, "field 'tvInfoVal'", TextViewCustomFont.class);
  }

  /**
   * Works once: the first call nulls target, and the check then throws on any repeat.
   */
  @Override
  public void unbind() {
    InfoViewAdapter.InfoItemViewHolder holder = this.target;
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    holder.tv_Name = null;
    holder.tv_Value = null;
    holder.tvInfoVal = null;
  }
}
