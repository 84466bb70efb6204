/*
 * Binds and clears SongsFragment's list: the constructor looks up rv_album_frag in the given view
 * and stores it, and unbind sets it back to null.
 */
package com.valtalix.mz.ui.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SongsFragment_ViewBinding implements Unbinder {
  private SongsFragment target;

  @UiThread
  public SongsFragment_ViewBinding(SongsFragment target, View source) {
    this.target = target;

    target.rv_album = Utils.findRequiredViewAsType(source, R.id.rv_album_frag, "field 'rv_album'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongsFragment target = this.target;
    // Clearing the target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_album = null;
  }
}
