/*
 * Binding for the recents row holder: the constructor requires an imgFileErrorDef view of type
 * ImageView in source. When the view is missing or of another type, Utils fails with the given
 * description.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class RecentsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RecentsRecyclerViewAdapter$ViewHolder_ViewBinding(RecentsRecyclerViewAdapter$ViewHolder target,
      View source) {
    ImageView errorImage = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
