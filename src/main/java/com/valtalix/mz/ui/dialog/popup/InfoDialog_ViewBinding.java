/*
 * Wires InfoDialog's list, name label and image fields, and routes clicks on the info button to
 * onInfoClick; unbind reverses both.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class InfoDialog_ViewBinding implements Unbinder {
    private InfoDialog target;
    private View imgInfoView;

    public InfoDialog_ViewBinding(final InfoDialog target, View source) {
        this.target = target;

        // All lookups are required, so a layout missing any of these ids makes binding throw
        // IllegalStateException naming the field or method.
        target.lvFileActionsMore = Utils.findRequiredViewAsType(source, R.id.lvFileActionsMore, "field 'lvFileActionsMore'", RecyclerView.class);
        target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
        target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
        // The view is kept in a field so unbind can detach its listener later.
        imgInfoView = Utils.findRequiredView(source, R.id.imgInfo, "method 'onInfoClick'");
        // DebouncingOnClickListener ignores further clicks until the main thread runs the reset it
        // posts after the first one, so a quick double tap calls onInfoClick once.
        imgInfoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInfoClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        InfoDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvFileActionsMore = null;
        target.tvFileName = null;
        target.imgFile = null;

        // Removing the listener drops the anonymous class's reference to the dialog.
        imgInfoView.setOnClickListener(null);
        imgInfoView = null;
    }
}
