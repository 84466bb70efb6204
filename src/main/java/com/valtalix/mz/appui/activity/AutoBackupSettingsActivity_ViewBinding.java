/*
 * Binds AutoBackupSettingsActivity's toolbar field to the R.id.toolbar view under source and
 * clears it again in unbind, which throws if it is called twice.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AutoBackupSettingsActivity_ViewBinding implements Unbinder {
  private AutoBackupSettingsActivity target;

  public AutoBackupSettingsActivity_ViewBinding(AutoBackupSettingsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    AutoBackupSettingsActivity target = this.target;
    // The null target field marks an unbind that has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
