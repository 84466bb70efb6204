/*
 * Connects an AlbumsActivity to its layout through ButterKnife. The constructor looks up each
 * required view by id and assigns it to the matching activity field. It also attaches click
 * listeners to four bottom-menu views, and each listener forwards to the activity's handler. Those
 * four views are kept in fields so unbind can detach their listeners later. unbind may run once
 * after construction, and it clears every reference the constructor set.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AlbumsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind finds null and throws.
     */
    private AlbumsActivity target;

    private View viewTvMore;
    private View viewTvCopy;
    private View viewTvMove;
    private View viewTvDelete;

    public AlbumsActivity_ViewBinding(final AlbumsActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view has a different type. The quoted text
        // names the field or method in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class);
        target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'", TextViewCustomFont.class);
        target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'", LinearLayout.class);
        target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout, "field 'selectioAllLayout'", CheckBox.class);
        target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
        // The view is kept so unbind can remove this listener.
        viewTvMore = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still pending, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMultiSelectMoreClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
        viewTvCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
        viewTvMove = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoveClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
        viewTvDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AlbumsActivity target = this.target;
        // Unbinding twice is an error. Nulling target right after the check marks this binding as
        // used.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvSourceFilters = null;
        target.swipeRefreshLayout = null;
        target.llEmptyLayout = null;
        target.tVEmptyDesc = null;
        target.rvFile = null;
        target.imgLoadingFiles = null;
        target.selectionLayout = null;
        target.selectioAllLayout = null;
        target.llBottomMenu = null;

        // Each anonymous listener holds target, so it must be removed or the activity stays
        // reachable from the view tree.
        viewTvMore.setOnClickListener(null);
        viewTvMore = null;
        viewTvCopy.setOnClickListener(null);
        viewTvCopy = null;
        viewTvMove.setOnClickListener(null);
        viewTvMove = null;
        viewTvDelete.setOnClickListener(null);
        viewTvDelete = null;
    }
}
