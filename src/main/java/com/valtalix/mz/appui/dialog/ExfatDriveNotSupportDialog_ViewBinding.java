/*
 * Attaches a debouncing click listener to the OK view that calls the dialog's no-argument onClick,
 * and removes that listener on unbind.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ExfatDriveNotSupportDialog_ViewBinding implements Unbinder {
    private ExfatDriveNotSupportDialog target;

    private View viewOk;

    public ExfatDriveNotSupportDialog_ViewBinding(ExfatDriveNotSupportDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.txtOk, "method 'onClick'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks the binding as cleared, so a second unbind throws instead of
        // touching a nulled view.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
