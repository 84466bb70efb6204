/*
 * Sets and clears the field binding for SectionedHeaderViewHolder: the constructor looks up
 * tv_sectionedHeader in the source view as a TextViewCustomFont and stores it in mHeader, and
 * unbind later nulls it.
 */
package com.valtalix.mz.appui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SectionedHeaderViewHolder_ViewBinding implements Unbinder {
    private SectionedHeaderViewHolder target;

    public SectionedHeaderViewHolder_ViewBinding(SectionedHeaderViewHolder target, View source) {
        this.target = target;
        target.mHeader = Utils.findRequiredViewAsType(source, R.id.tv_sectionedHeader, "field 'mHeader'", TextViewCustomFont.class);
    }

    @Override
    public void unbind() {
        SectionedHeaderViewHolder target = this.target;
        // Because the first call clears target, a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mHeader = null;
    }
}
