/*
 * Binding for the storage header holder: the constructor requires the btnStorageHeader view as a
 * ButtonCustomFont. When that view is missing or of another type, Utils fails with a message that
 * names field 'btnStorage1'.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

public class StorageHeaderButtonAdapter$StorageLocationViewHolder_ViewBinding implements Unbinder {
  public StorageHeaderButtonAdapter$StorageLocationViewHolder_ViewBinding(StorageHeaderButtonAdapter$StorageLocationViewHolder target,
      View source) {
    ButtonCustomFont storageButton = Utils.findRequiredViewAsType(source, R.id.btnStorageHeader, "field 'btnStorage1'", ButtonCustomFont.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
