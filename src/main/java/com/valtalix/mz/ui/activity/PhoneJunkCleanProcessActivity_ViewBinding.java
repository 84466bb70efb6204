/*
 * Connects the process activity's layout views to its fields and wires the done button. The
 * constructor looks up each required view by id, casts it and assigns it to the activity's
 * package-private fields, then routes clicks on the done button through a debouncing listener to
 * onDoneClick; unbind reverses all of this.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhoneJunkCleanProcessActivity_ViewBinding implements Unbinder {

    private PhoneJunkCleanProcessActivity target;
    private View view2;

    public PhoneJunkCleanProcessActivity_ViewBinding(final PhoneJunkCleanProcessActivity target, View source) {
        this.target = target;
        target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
        target.tvJCleanDescription = Utils.findRequiredViewAsType(source, R.id.tvWCleanDescription, "field 'tvJCleanDescription'", TextViewCustomFont.class);
        target.tvJCleanStatus = Utils.findRequiredViewAsType(source, R.id.tvWCleanStatus, "field 'tvJCleanStatus'", TextViewCustomFont.class);
        // The description string is only used in the exception message if the view is absent from
        // the layout.
        View view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
        target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", Button.class);
        // The button view is kept so that unbind can detach its click listener.
        view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });
    }

    @Override
    public void unbind() {
        PhoneJunkCleanProcessActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.customProgressBar = null;
        target.tvJCleanDescription = null;
        target.tvJCleanStatus = null;
        target.btnDone = null;
        view2.setOnClickListener(null);
        view2 = null;
    }
}
