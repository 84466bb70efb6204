/*
 * Binds the action list of ListPopupWindowDialog when ButterKnife.bind runs on it, and nulls it on
 * unbind.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ListPopupWindowDialog_ViewBinding implements Unbinder {
    private ListPopupWindowDialog target;

    public ListPopupWindowDialog_ViewBinding(ListPopupWindowDialog target, View source) {
        this.target = target;

        // Required lookup: a layout without lvFileActionsMore throws IllegalStateException here
        // rather than failing later in onCreate.
        target.lvFileActionsMore = Utils.findRequiredViewAsType(source, R.id.lvFileActionsMore, "field 'lvFileActionsMore'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ListPopupWindowDialog target = this.target;
        // target is cleared first, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvFileActionsMore = null;
    }
}
