package com.valtalix.mz.appui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SectionedHeaderViewHolder_ViewBinding implements Unbinder {
    public SectionedHeaderViewHolder_ViewBinding(SectionedHeaderViewHolder target, View source) {
        // The looked-up header view is never assigned to the target.
        TextViewCustomFont header = Utils.findRequiredViewAsType(source, R.id.tv_sectionedHeader, "field 'mHeader'", TextViewCustomFont.class);
        // Construction always ends by throwing here, so no instance of this binding is ever
        // returned.
        throw null;
    }

    @Override
    public void unbind() {
        // Always throws, whatever the binding's state.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
