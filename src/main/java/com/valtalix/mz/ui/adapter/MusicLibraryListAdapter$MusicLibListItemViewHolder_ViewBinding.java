/*
 * Finds the name and count text views of a music-library row and assigns them to the holder's
 * fields, and clears both fields on unbind.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MusicLibraryListAdapter$MusicLibListItemViewHolder_ViewBinding implements Unbinder {
  private MusicLibraryListAdapter.MusicLibListItemViewHolder target;

  @UiThread
  public MusicLibraryListAdapter$MusicLibListItemViewHolder_ViewBinding(
      MusicLibraryListAdapter.MusicLibListItemViewHolder target, View source) {
    this.target = target;

    // Throws if either id is missing from the row or the view found is not a TextViewCustomFont.
    target.mLibName = Utils.findRequiredViewAsType(source, R.id.textViewName, "field 'mLibName'", TextViewCustomFont.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.textViewCount, "field 'mCount'", TextViewCustomFont.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicLibraryListAdapter.MusicLibListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeat unbind fails at the null check above.
    this.target = null;

    target.mLibName = null;
    target.mCount = null;
  }
}
