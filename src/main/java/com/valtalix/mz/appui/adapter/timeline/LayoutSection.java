/*
 * Describes a section by a header layout and an item layout, and the two-argument constructor also
 * turns the header row on. Loading-row and footer creation, and failed and loading binding, are
 * made final, so subclasses keep LoadableSection's defaults for them.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutSection extends LoadableSection {

    public LayoutSection(int layout) {
        super();
        this.layoutId = layout;
    }

    /**
     * The first argument becomes headerId; hasHeader then adds one row to getItemCount.
     */
    public LayoutSection(int header, int layout) {
        this(layout);
        this.headerId = header;
        this.hasHeader = true;
    }

    @Override
    public final RecyclerView.ViewHolder createLoadingViewHolder(View rootView) {
        return super.createLoadingViewHolder(rootView);
    }

    @Override
    public final RecyclerView.ViewHolder createFooterViewHolder(View rootView) {
        return super.createFooterViewHolder(rootView);
    }

    @Override
    public final void bindFailedViewHolder(RecyclerView.ViewHolder holder) {
        super.bindFailedViewHolder(holder);
    }

    @Override
    public final void bindLoadingViewHolder(RecyclerView.ViewHolder holder) {
        super.bindLoadingViewHolder(holder);
    }
}
