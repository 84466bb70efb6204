package com.valtalix.mz.ui.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the title, count and art views. unbind sets all three back to null.
 */
public class SectionedItemViewHolder_ViewBinding implements Unbinder {
  private SectionedItemViewHolder target;

  @UiThread
  public SectionedItemViewHolder_ViewBinding(SectionedItemViewHolder target, View source) {
    this.target = target;

    target.mAlbumTitle = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mAlbumTitle'", TextViewCustomFont.class);
    // The tvCount view is bound to mArtistName. Each lookup throws if the id is missing or the
    // view has another type.
    target.mArtistName = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'mArtistName'", TextViewCustomFont.class);
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'mAlbumArt'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionedItemViewHolder target = this.target;
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlbumTitle = null;
    target.mArtistName = null;
    target.mAlbumArt = null;
  }
}
