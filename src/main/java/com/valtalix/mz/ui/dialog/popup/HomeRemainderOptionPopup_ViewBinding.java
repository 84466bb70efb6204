/*
 * Fills and clears the hide field of HomeRemainderOptionPopup for ButterKnife.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class HomeRemainderOptionPopup_ViewBinding implements Unbinder {
    private HomeRemainderOptionPopup target;

    public HomeRemainderOptionPopup_ViewBinding(HomeRemainderOptionPopup target, View source) {
        this.target = target;

        // hide is required: binding throws IllegalStateException if the root has no view with that
        // id, so setClickListeners can rely on it.
        target.hide = Utils.findRequiredViewAsType(source, R.id.hide, "field 'hide'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HomeRemainderOptionPopup target = this.target;
        // Once target is cleared, a second unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.hide = null;
    }
}
