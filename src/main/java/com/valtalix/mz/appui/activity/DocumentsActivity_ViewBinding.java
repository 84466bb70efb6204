/*
 * Looks up the toolbar and the clDocument constraint layout in the given root view and stores them
 * on the activity; unbind sets both fields back to null. Target is cleared on the first unbind, so
 * a second call throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class DocumentsActivity_ViewBinding implements Unbinder {
  private DocumentsActivity target;

  public DocumentsActivity_ViewBinding(DocumentsActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or its view has another type, and the message names
    // the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.clDocument = Utils.findRequiredViewAsType(source, R.id.clDocument, "field 'clDocument'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    DocumentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.clDocument = null;
  }
}
