/*
 * Attaches a PhotoTimelinePopUpWindow to views inside a given root view and clears those
 * references again on unbind, which may run only once.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelinePopUpWindow_ViewBinding implements Unbinder {

    private PhotoTimelinePopUpWindow target;

    public PhotoTimelinePopUpWindow_ViewBinding(PhotoTimelinePopUpWindow target, View source) {
        this.target = target;

        // These three optional lookups leave their field null when the id is absent from the
        // layout, so the popup must null-check layout, layoutImage and layoutText before use.
        target.layout =  Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.layoutImage = Utils.findOptionalViewAsType(source, R.id.iv_layout, "field 'layoutImage'", ImageView.class);
        target.layoutText = Utils.findOptionalViewAsType(source, R.id.tv_layout, "field 'layoutText'", TextView.class);
        // select is a required lookup, so Butter Knife throws here if the id is missing.
        target.select = Utils.findRequiredViewAsType(source, R.id.select, "field 'select'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PhotoTimelinePopUpWindow target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layout = null;
        target.layoutImage = null;
        target.layoutText = null;
        target.select = null;
    }
}
