/*
 * The constructor looks up imgFileErrorDef as a required ImageView and then throws a
 * NullPointerException through throw null, without storing the view. unbind always throws
 * IllegalStateException.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class LocalizedRecentsMusicFilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public LocalizedRecentsMusicFilesAdapter$ViewHolder_ViewBinding(
      LocalizedRecentsMusicFilesAdapter$ViewHolder target, View source) {

    ImageView imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
