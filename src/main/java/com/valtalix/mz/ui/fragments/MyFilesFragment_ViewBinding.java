/*
 * Connects MyFilesFragment to its inflated layout. The constructor looks up each required view by
 * id, fills the fragment's six view fields, and installs debounced click listeners on the
 * add-storage, copy and move views, each calling the matching fragment handler. unbind undoes this
 * once, nulling those fields and removing the listeners; a second call throws
 * IllegalStateException.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class MyFilesFragment_ViewBinding implements Unbinder {
    private MyFilesFragment target;

    /**
     * The clicked views are kept so unbind can remove their listeners. The copy and move views
     * have no fragment field, so these are their only references.
     */
    private View viewAddCloudParent;

    private View viewCopyParent;

    private View viewMoveParent;

    public MyFilesFragment_ViewBinding(final MyFilesFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw if a view is missing or has the wrong type, and the quoted
        // description names the field or method in the message.
        target.rvGridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'rvGridLayout'", RecyclerView.class);
        target.rvRecentFiles = Utils.findRequiredViewAsType(source, R.id.rvRecentFiles, "field 'rvRecentFiles'", RecyclerView.class);
        target.btnMoreFiles = Utils.findRequiredViewAsType(source, R.id.btnMoreFiles, "field 'btnMoreFiles'", TextViewCustomFont.class);
        view = Utils.findRequiredView(source, R.id.btnAddCloudParent, "field 'btnAddCloudParent' and method 'onAddStorageClick'");
        target.btnAddCloudParent = Utils.castView(view, R.id.btnAddCloudParent, "field 'btnAddCloudParent'", FrameLayout.class);
        viewAddCloudParent = view;
        // The debouncing listener ignores a click that comes right after another one, so rapid
        // taps call onAddStorageClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddStorageClick(clicked);
            }
        });
        target.recentsLayout = Utils.findRequiredViewAsType(source, R.id.recentsLayout, "field 'recentsLayout'", RelativeLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.tvCopyParent, "method 'onCopyClick'");
        viewCopyParent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCopyClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvMoveParent, "method 'onMoveClick'");
        viewMoveParent = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMoveClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MyFilesFragment target = this.target;
        // target is nulled first, so it also serves as the flag that unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvGridLayout = null;
        target.rvRecentFiles = null;
        target.btnMoreFiles = null;
        target.btnAddCloudParent = null;
        target.recentsLayout = null;
        target.nestedScrollView = null;

        // Removing the listeners drops their references to the fragment, whose handlers they call.
        viewAddCloudParent.setOnClickListener(null);
        viewAddCloudParent = null;
        viewCopyParent.setOnClickListener(null);
        viewCopyParent = null;
        viewMoveParent.setOnClickListener(null);
        viewMoveParent = null;
    }
}
