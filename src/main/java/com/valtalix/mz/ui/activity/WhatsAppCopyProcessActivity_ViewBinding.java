/*
 * Binds the activity's progress bar and its two status text views by id, and clears those fields
 * on unbind.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class WhatsAppCopyProcessActivity_ViewBinding implements Unbinder {
    private WhatsAppCopyProcessActivity target;

    /**
     * Each lookup throws if the view is missing or has a different type, and the error message
     * names the field.
     */
    public WhatsAppCopyProcessActivity_ViewBinding(WhatsAppCopyProcessActivity target, View source) {
        this.target = target;

        target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
        target.tvCopyDescription = Utils.findRequiredViewAsType(source, R.id.tvCopyDescription, "field 'tvCopyDescription'", TextViewCustomFont.class);
        target.tvCopyStatus = Utils.findRequiredViewAsType(source, R.id.tvCopyStatus, "field 'tvCopyStatus'", TextViewCustomFont.class);
    }

    @Override
    public void unbind() {
        WhatsAppCopyProcessActivity target = this.target;
        // Unbinding twice fails fast, because target is nulled before the views, so a second call
        // finds it already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.customProgressBar = null;
        target.tvCopyDescription = null;
        target.tvCopyStatus = null;
    }
}
