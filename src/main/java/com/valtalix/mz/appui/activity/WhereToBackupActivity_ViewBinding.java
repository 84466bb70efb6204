/*
 * Sets the toolbar field of WhereToBackupActivity from the layout by id, and unbind clears it;
 * unbind works only once, since it nulls target and throws when target is already null.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhereToBackupActivity_ViewBinding implements Unbinder {
  private WhereToBackupActivity target;

  public WhereToBackupActivity_ViewBinding(WhereToBackupActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    WhereToBackupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
