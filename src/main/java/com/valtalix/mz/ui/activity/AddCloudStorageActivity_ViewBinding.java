/*
 * Wires the activity's bound fields to views in the given layout and routes the back image's
 * clicks to onBackClick. The constructor looks up each required view by id and assigns it straight
 * into the activity's fields. unbind reverses this by nulling those fields and detaching the click
 * listener; a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AddCloudStorageActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind and doubles as the already-cleared marker.
     */
    private AddCloudStorageActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View imgBackView;

    public AddCloudStorageActivity_ViewBinding(final AddCloudStorageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvTitle'", TextViewCustomFont.class);
        target.tvConnected = Utils.findRequiredViewAsType(source, R.id.tvConnected, "field 'tvConnected'", TextViewCustomFont.class);
        target.rvMountedRoots = Utils.findRequiredViewAsType(source, R.id.rvMountedRoots, "field 'rvMountedRoots'", RecyclerView.class);
        target.tvChooseRoot = Utils.findRequiredViewAsType(source, R.id.tvChooseRoot, "field 'tvChooseRoot'", TextViewCustomFont.class);
        target.rvNonMountedRoots = Utils.findRequiredViewAsType(source, R.id.rvNonMountedRoots, "field 'rvNonMountedRoots'", RecyclerView.class);
        target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
        imgBackView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on back calls
        // onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        AddCloudStorageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolBar = null;
        target.tvTitle = null;
        target.tvConnected = null;
        target.rvMountedRoots = null;
        target.tvChooseRoot = null;
        target.rvNonMountedRoots = null;
        target.cLParent = null;

        // Detaching the listener stops the view from keeping a reference to the activity through
        // this binding.
        imgBackView.setOnClickListener(null);
        imgBackView = null;
    }
}
