/*
 * Connects MusicCustomLayoutPopUpWindow to its sort and select rows. Both lookups are optional, so
 * a layout missing either id leaves that field null instead of failing. unbind nulls both fields
 * and throws on a repeated call.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class MusicCustomLayoutPopUpWindow_ViewBinding implements Unbinder {
  private MusicCustomLayoutPopUpWindow target;

  public MusicCustomLayoutPopUpWindow_ViewBinding(MusicCustomLayoutPopUpWindow target,
      View source) {
    this.target = target;

    target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
    // A view with this id that is not a LinearLayout still throws, even though the lookup is
    // optional.
    target.select = Utils.findOptionalViewAsType(source, R.id.select, "field 'select'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MusicCustomLayoutPopUpWindow target = this.target;
    // target is nulled first, so this check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sort = null;
    target.select = null;
  }
}
