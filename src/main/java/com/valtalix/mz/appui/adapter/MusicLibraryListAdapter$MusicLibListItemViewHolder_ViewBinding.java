/*
 * Binds a music library row holder by looking up its name text view by id through ButterKnife's
 * required-view lookup, which throws when that id is absent or the view has another type.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MusicLibraryListAdapter$MusicLibListItemViewHolder_ViewBinding implements Unbinder {
  public MusicLibraryListAdapter$MusicLibListItemViewHolder_ViewBinding(MusicLibraryListAdapter$MusicLibListItemViewHolder target, View source) {
    TextViewCustomFont libName = Utils.findRequiredViewAsType(source, R.id.textViewName, "field 'mLibName'", TextViewCustomFont.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
