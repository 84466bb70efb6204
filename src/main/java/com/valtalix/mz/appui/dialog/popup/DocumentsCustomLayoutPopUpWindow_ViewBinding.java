/*
 * Connects DocumentsCustomLayoutPopUpWindow to its sort row. The constructor looks up R.id.sort in
 * the source view and casts it, or stores null when it is absent. unbind clears it again.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class DocumentsCustomLayoutPopUpWindow_ViewBinding implements Unbinder {
  private DocumentsCustomLayoutPopUpWindow target;

  public DocumentsCustomLayoutPopUpWindow_ViewBinding(DocumentsCustomLayoutPopUpWindow target,
      View source) {
    this.target = target;

    target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DocumentsCustomLayoutPopUpWindow target = this.target;
    // The nulled target marks bindings as cleared; calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sort = null;
  }
}
