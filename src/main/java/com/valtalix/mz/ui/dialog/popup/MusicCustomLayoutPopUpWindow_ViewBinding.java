/*
 * Assigns and later clears the sort and select fields of MusicCustomLayoutPopUpWindow on behalf of
 * ButterKnife.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class MusicCustomLayoutPopUpWindow_ViewBinding implements Unbinder {
    private MusicCustomLayoutPopUpWindow target;

    public MusicCustomLayoutPopUpWindow_ViewBinding(MusicCustomLayoutPopUpWindow target, View source) {
        this.target = target;

        // Both lookups are optional, so a field is left null when the given root lacks its id,
        // instead of binding failing.
        target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
        target.select = Utils.findOptionalViewAsType(source, R.id.select, "field 'select'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MusicCustomLayoutPopUpWindow target = this.target;
        // Clearing target before the fields means a second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sort = null;
        target.select = null;
    }
}
