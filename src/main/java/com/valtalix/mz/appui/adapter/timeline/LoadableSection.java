/*
 * Base for a list section shown in one of three states. LOADED shows getContentCount() rows, while
 * LOADING and FAILED each show one placeholder row; optional header and footer rows come on top.
 * getItemCount and bindViewHolder switch on the same state, so the row count and the binding
 * agree. The default holder factories wrap every special row in
 * SectionedCursorAdapter.SectionHeaderViewHolder. The state starts as LOADED and nothing in this
 * class changes it.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import album.FileItem;

import model.ViewMode;

public abstract class LoadableSection {
    /**
     * Integer so that null can mean no layout; failedId and loadingId are never assigned here, so
     * their getters return null.
     */
    Integer headerId;
    Integer footerId;
    int layoutId;
    private Integer failedId;
    private Integer loadingId;
    private LoadState state = LoadState.LOADED;
    boolean enabled = true;
    boolean hasHeader = false;
    boolean hasFooter = false;

    /**
     * Package-private, so subclasses must live in this package.
     */
    LoadableSection() {
    }

    public final Integer getLoadingId() {
        return loadingId;
    }

    public RecyclerView.ViewHolder createLoadingViewHolder(View rootView) {
        return new SectionedCursorAdapter.SectionHeaderViewHolder(rootView);
    }

    public final Integer getFooterId() {
        return footerId;
    }

    public RecyclerView.ViewHolder createFailedViewHolder(View rootView) {
        return new SectionedCursorAdapter.SectionHeaderViewHolder(rootView);
    }

    public final Integer getHeaderId() {
        return headerId;
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(View rootView) {
        return new SectionedCursorAdapter.SectionHeaderViewHolder(rootView);
    }

    public final Integer getFailedId() {
        return failedId;
    }

    public RecyclerView.ViewHolder createFooterViewHolder(View rootView) {
        return new SectionedCursorAdapter.SectionHeaderViewHolder(rootView);
    }

    public abstract int getContentCount();

    public abstract RecyclerView.ViewHolder createItemViewHolder(View rootView);

    /**
     * Example: LOADED with 5 content items, header on and footer off gives 5 + 1 + 0 = 6; the same
     * section while LOADING gives 1 + 1 = 2.
     */
    public final int getItemCount() {
        int internalItemCount = 0;
        switch (state) {
            case LOADED:
                internalItemCount = getContentCount();
                break;

            case LOADING:
            case FAILED:
                internalItemCount = 1;
                break;

            default:
                throw new IllegalStateException("Invalid state");
        }
        return internalItemCount + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    public final LoadState getState() {
        return state;
    }

    public final boolean hasFooter() {
        return hasFooter;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the LOADED branch uses item, selection and the two positions; the loading and failed
     * hooks get the holder alone.
     */
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, ViewMode viewMode, FileItem item, SparseBooleanArray selectedItems, int cursorPosition) {
        switch (state) {

            case LOADED:
                bindItemViewHolder(holder, position, viewMode, item, selectedItems, cursorPosition);
                break;

            case LOADING:
                bindLoadingViewHolder(holder);
                break;

            case FAILED:
                bindFailedViewHolder(holder);
                break;

            default:
                throw new IllegalStateException("Invalid state");
        }
    }

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, ViewMode viewMode, FileItem item, SparseBooleanArray selectedItems, int cursorPosition);

    /**
     * Header, footer, failed and loading binding do nothing unless a subclass overrides them.
     */
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void bindFailedViewHolder(RecyclerView.ViewHolder holder) {
    }

    public void bindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public enum LoadState {
        LOADING, LOADED, FAILED
    }
}
