/*
 * Describes one section of a sectioned list and how many adapter rows it needs. The state decides
 * what fills the content area. When LOADED, the subclass supplies the row count and binds each
 * file row; when LOADING or FAILED, one placeholder row is counted instead. Header and footer each
 * add a row only when their layout id is set. The default holders for header, footer, loading and
 * failed rows wrap the view in FilesRecyclerViewAdapter.EmptyViewHolder, and the header and footer
 * bind hooks do nothing unless overridden.
 */
package com.valtalix.mz.ui.adapter.timelineview;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileViewType;

/**
 * A section of FilesRecyclerViewAdapter's list: an optional header and footer around its file
 * rows, or one loading or failed row in place of them.
 */
public abstract class Section {

    public enum State {
        LOADING, LOADED, FAILED
    }

    /**
     * Starts as LOADED, so a new section counts its real content rows.
     */
    private State state = State.LOADED;
    private boolean visible = true;
    /**
     * Layout ids are boxed so that null can mean no such row; hasHeader and hasFooter test for
     * null.
     */
    private Integer headerResourceId;
    private Integer footerResourceId;
    private Integer loadingResourceId;
    private Integer failedResourceId;

    public Section() {
    }

    /**
     * The int is auto-boxed, which gives the section a header row.
     */
    public Section(int headerResourceId) {
        this.headerResourceId = headerResourceId;
    }

    public final State getState() {
        return state;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean hasHeader() {
        return headerResourceId != null;
    }

    public final boolean hasFooter() {
        return footerResourceId != null;
    }

    public final Integer getHeaderResourceId() {
        return headerResourceId;
    }

    public final Integer getFooterResourceId() {
        return footerResourceId;
    }

    public final Integer getLoadingResourceId() {
        return loadingResourceId;
    }

    public final Integer getFailedResourceId() {
        return failedResourceId;
    }

    /**
     * Rows the section takes: its file rows (one row while loading or failed), header and footer.
     */
    public final int getSectionItemsTotal() {
        // Example: a LOADED section with 5 content items, a header and no footer takes 5 + 1 + 0 =
        // 6 rows; the same section while LOADING takes 1 + 1 = 2.
        int contentItemsTotal = state == State.LOADED ? getContentItemsTotal() : 1;
        return contentItemsTotal + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    /**
     * Number of file rows when loaded; not consulted while the state is LOADING or FAILED.
     */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, FileViewType fileViewType,
                                              IFileMetadata fileMetadata, SparseBooleanArray selectedItems, int cursorPosition);

    /**
     * Binds a file row while the section is loaded; a loading or failed row is left as it is.
     */
    public final void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, FileViewType fileViewType,
                                              IFileMetadata fileMetadata, SparseBooleanArray selectedItems, int cursorPosition) {
        if (state == State.LOADED) {
            onBindItemViewHolder(holder, position, fileViewType, fileMetadata, selectedItems, cursorPosition);
        }
    }

    /**
     * Subclasses override this to return a holder of their own.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new FilesRecyclerViewAdapter.EmptyViewHolder(view);
    }

    /**
     * Empty by default, so a header shows only what its layout holds unless a subclass overrides
     * this.
     */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FilesRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * Used for the single placeholder row that is counted while the state is LOADING.
     */
    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new FilesRecyclerViewAdapter.EmptyViewHolder(view);
    }

    /**
     * Used for the single placeholder row that is counted while the state is FAILED.
     */
    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new FilesRecyclerViewAdapter.EmptyViewHolder(view);
    }
}
