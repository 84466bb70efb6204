/*
 * Wires an artist row's four views into its ViewHolder and later releases them. The constructor
 * looks each view up by id under the row's root view and casts it to the field's type. unbind
 * clears the target and every field so the holder stops holding the views. Each binding can be
 * unbound only once.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ArtistsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistsRecyclerViewAdapter.ViewHolder target;

  public ArtistsRecyclerViewAdapter$ViewHolder_ViewBinding(ArtistsRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup fails at once, quoting the field name, when the layout lacks the id or the
    // view has another type.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.rlItemSelected = Utils.findRequiredViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ArtistsRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.rlItemSelected = null;
  }
}
