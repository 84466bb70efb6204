/*
 * Connects AlbumsActivity's layout views to its fields and routes four bottom-menu buttons (more,
 * copy, move, delete) to the activity's click methods. Each button gets a
 * DebouncingOnClickListener, which drops rapid repeat taps. The button views are kept in fields
 * only so that unbind can detach their listeners. unbind nulls the target first, so a second call
 * throws. It then clears each view field and each listener, so neither the activity nor its views
 * stay reachable from the buttons.
 */
package com.valtalix.mz.appui.activity;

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
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AlbumsActivity_ViewBinding implements Unbinder {
    private AlbumsActivity target;

    private View viewMore;
    private View viewCopy;
    private View viewMove;
    private View viewDelete;

    public AlbumsActivity_ViewBinding(final AlbumsActivity target, View source) {
        this.target = target;

        // One local variable is reused for each button: it is looked up by id, saved in its field,
        // then given its listener.
        View view;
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
        viewMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The target captured here is the constructor's final parameter, which stays valid
                // even after unbind nulls the field.
                target.onMultiSelectMoreClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
        viewCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCopyClick(v);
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
        AlbumsActivity target = this.target;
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

        // Clearing each listener drops that listener's reference to the activity.
        viewMore.setOnClickListener(null);
        viewMore = null;
        viewCopy.setOnClickListener(null);
        viewCopy = null;
        viewMove.setOnClickListener(null);
        viewMove = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
    }
}
