/*
 * Assigns the toolbar and root layout fields from the source view, failing if either id is missing
 * or has the wrong type, and clears both again on unbind.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class RecentFilesActivity_ViewBinding implements Unbinder {
  private RecentFilesActivity target;

  public RecentFilesActivity_ViewBinding(RecentFilesActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.clRecentFiles = Utils.findRequiredViewAsType(source, R.id.clRecentFiles, "field 'clRecentFiles'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    RecentFilesActivity target = this.target;
    // A second unbind throws, since the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.clRecentFiles = null;
  }
}
