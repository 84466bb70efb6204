/*
 * Connects a SongsActivity to its inflated layout. The constructor finds each required view under
 * the source view and stores twelve of them in the activity's fields. It also attaches debounced
 * click listeners to five action views, and each listener forwards to a handler on the activity.
 * Those five views are kept here as well, so unbind can detach their listeners. unbind undoes this
 * once: it clears the activity fields and listeners and drops the activity reference, so a second
 * call fails.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SongsActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. unbind sets it to null and uses that null as its already-cleared
     * marker.
     */
    private SongsActivity target;

    /**
     * These five views are held only so unbind can remove the listeners set in the constructor.
     * viewShare is the same view that is stored in target.tvShare.
     */
    private View viewShare;

    private View viewCopy;

    private View viewMore;

    private View viewMove;

    private View viewDelete;

    public SongsActivity_ViewBinding(final SongsActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is not found under source or the view is not of the
        // requested class. The quoted text names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'", RecyclerView.class);
        target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class);
        target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'", TextViewCustomFont.class);
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
        target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'", LinearLayout.class);
        target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout, "field 'selectioAllLayout'", CheckBox.class);
        target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
        // tv_share is both a bound field and a click target. So it is fetched untyped first, then
        // cast for the field, and that same view gets the listener.
        view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
        target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class);
        viewShare = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread runs its re-enable step. A fast double tap therefore reaches
        // onMultiSelectShareClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMultiSelectShareClick(v);
            }
        });
        // The copy, more, move and delete views are bound only for their clicks; the activity
        // keeps no field for them.
        view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
        viewCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMultiSelectMoreClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
        viewMove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoveClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the activity's fields still be cleared after the member is nulled
        // below.
        SongsActivity target = this.target;
        // Second call guard: the first unbind already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvSourceFilters = null;
        target.rvFile = null;
        target.imgLoadingFiles = null;
        target.swipeRefreshLayout = null;
        target.llEmptyLayout = null;
        target.tVEmptyDesc = null;
        target.llBottomMenu = null;
        target.selectionLayout = null;
        target.selectioAllLayout = null;
        target.cLParent = null;
        target.tvShare = null;

        // Clearing each listener also releases the anonymous listener, which holds the activity
        // through the captured final target parameter.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewCopy.setOnClickListener(null);
        viewCopy = null;
        viewMore.setOnClickListener(null);
        viewMore = null;
        viewMove.setOnClickListener(null);
        viewMove = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
    }
}
