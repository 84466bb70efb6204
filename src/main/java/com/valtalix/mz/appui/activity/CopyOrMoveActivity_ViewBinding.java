/*
 * Connects CopyOrMoveActivity to its layout. The constructor fills the toolbar, description text
 * and wizard image fields from the source view and attaches debounced listeners on llLocation and
 * llType, which call onStorageLocationClick and onMediaTypeClick with the clicked view. unbind()
 * nulls those fields, removes both listeners, and throws if the binding was already cleared.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class CopyOrMoveActivity_ViewBinding implements Unbinder {
  private CopyOrMoveActivity target;

  private View viewLocation;

  private View viewType;

  public CopyOrMoveActivity_ViewBinding(final CopyOrMoveActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvCopyMoveDesc = Utils.findRequiredViewAsType(source, R.id.tvCopyMoveDesc, "field 'tvCopyMoveDesc'", TextViewCustomFont.class);
    target.imgCopyWizard = Utils.findRequiredViewAsType(source, R.id.imgCopyWizard, "field 'imgCopyWizard'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llLocation, "method 'onStorageLocationClick'");
    // Kept only so unbind() can detach the listener, because the row has no field on the activity.
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStorageLocationClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llType, "method 'onMediaTypeClick'");
    viewType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMediaTypeClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CopyOrMoveActivity target = this.target;
    // target is nulled by the first unbind(), so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvCopyMoveDesc = null;
    target.imgCopyWizard = null;

    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewType.setOnClickListener(null);
    viewType = null;
  }
}
