/*
 * Binds the toolbar, description text and wizard image of a CopyOrMoveActivity, and connects its
 * location and type rows to the matching click handlers. Both handlers are wrapped in
 * ButterKnife's debouncing listener. unbind clears the fields, detaches both listeners and may run
 * only once.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class CopyOrMoveActivity_ViewBinding implements Unbinder {
    private CopyOrMoveActivity target;

    /**
     * These two views have no activity field; they are held only so unbind can detach their
     * listeners.
     */
    private View locationView;

    private View typeView;

    public CopyOrMoveActivity_ViewBinding(final CopyOrMoveActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvCopyMoveDesc = Utils.findRequiredViewAsType(source, R.id.tvCopyMoveDesc, "field 'tvCopyMoveDesc'", TextViewCustomFont.class);
        target.imgCopyWizard = Utils.findRequiredViewAsType(source, R.id.imgCopyWizard, "field 'imgCopyWizard'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.llLocation, "method 'onStorageLocationClick'");
        locationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed through, matching the View parameter that the handler
                // declares.
                target.onStorageLocationClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llType, "method 'onMediaTypeClick'");
        typeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMediaTypeClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        CopyOrMoveActivity target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvCopyMoveDesc = null;
        target.imgCopyWizard = null;

        // Listeners are removed before the references are dropped, so the views stop calling into
        // the activity.
        locationView.setOnClickListener(null);
        locationView = null;
        typeView.setOnClickListener(null);
        typeView = null;
    }
}
