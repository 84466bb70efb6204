/*
 * Stores the header row's button, found under id btnStorageHeader, in the holder field
 * btnStorage1. Construction fails if that view is missing or is not a ButtonCustomFont. unbind
 * clears the field once and throws if it is called again.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

public class StorageHeaderButtonAdapter$StorageLocationViewHolder_ViewBinding implements Unbinder {
  private StorageHeaderButtonAdapter.StorageLocationViewHolder target;

  public StorageHeaderButtonAdapter$StorageLocationViewHolder_ViewBinding(
      StorageHeaderButtonAdapter.StorageLocationViewHolder target, View source) {
    this.target = target;

    target.btnStorage1 = Utils.findRequiredViewAsType(source, R.id.btnStorageHeader, "field 'btnStorage1'", ButtonCustomFont.class);
  }

  @Override
  public void unbind() {
    StorageHeaderButtonAdapter.StorageLocationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStorage1 = null;
  }
}
