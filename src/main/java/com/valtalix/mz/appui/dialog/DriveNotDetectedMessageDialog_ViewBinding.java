/*
 * Connects the Yes and No buttons of the drive prompt to the dialog's single onClick, which tells
 * them apart by view id. unbind detaches both listeners and throws if the binding was already
 * cleared.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class DriveNotDetectedMessageDialog_ViewBinding implements Unbinder {
    private DriveNotDetectedMessageDialog target;

    private View viewYes;
    private View viewNo;

    public DriveNotDetectedMessageDialog_ViewBinding(DriveNotDetectedMessageDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnYes, "method 'onClick'");
        viewYes = view;
        // The listener captures the constructor's target argument, so it keeps the dialog
        // reachable until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNO, "method 'onClick'");
        viewNo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Only the listeners need clearing here, because no fields of the dialog are bound.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        viewYes.setOnClickListener(null);
        viewYes = null;
        viewNo.setOnClickListener(null);
        viewNo = null;
    }
}
