/*
 * Binds and later releases the sort view of DocumentsCustomLayoutPopUpWindow; calling
 * ButterKnife.bind on that popup constructs this binder.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class DocumentsCustomLayoutPopUpWindow_ViewBinding implements Unbinder {
    private DocumentsCustomLayoutPopUpWindow target;

    public DocumentsCustomLayoutPopUpWindow_ViewBinding(DocumentsCustomLayoutPopUpWindow target, View source) {
        this.target = target;

        // findOptionalViewAsType yields null rather than failing when the root lacks the sort id.
        target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DocumentsCustomLayoutPopUpWindow target = this.target;
        // Nulling target first turns a repeated unbind into an IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sort = null;
    }
}
