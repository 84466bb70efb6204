/*
 * Lists memory sources as buttons, one for each SourceItem in items. Binding turns each item's
 * sourceName into a MemorySource and shows that source's localized name. The button is styled as
 * selected or normal from the item's flag. A tap reports the position and source name to the
 * OnSourceClickListener given to the constructor. The adapter never changes any item's selected
 * flag itself.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.model.MemorySource;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.utils.FileTypeResources;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;

public class SourceRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list itself, not a copy, so changes the caller makes
     * show up once the adapter is notified.
     */
    public List<SourceItem> items;
    private SourceRecyclerViewAdapter.OnSourceClickListener listener;
    private Context context;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSourceItem((SourceListViewHolder) holder, position);
    }

    public interface OnSourceClickListener {
        void onItemClick(View v, int position, String sourceName);
    }

    public SourceRecyclerViewAdapter(Context context, List<SourceItem> items, SourceRecyclerViewAdapter.OnSourceClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public SourceListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source_filter, parent, false);
        return new SourceListViewHolder(view);
    }

    public void bindSourceItem(SourceListViewHolder menuBarListViewHolder, int position) {
        String sourceName = items.get(position).sourceName;
        // MemorySource.valueOf is case-sensitive and throws IllegalArgumentException unless
        // sourceName exactly matches a constant's name.
        String source = BaseApp.getAppContext().getString(FileTypeResources.getSourceNameResId(MemorySource.valueOf(sourceName)));
        menuBarListViewHolder.btn_source.setText(source);
        // Both branches set the background and the text color, so a recycled button never keeps
        // the other state's look.
        if (items.get(position).selected) {
            menuBarListViewHolder.btn_source.setBackgroundResource(R.drawable.source_selected_button_bg);
            menuBarListViewHolder.btn_source.setTextColor(this.context.getResources().getColor(R.color.source_btn_selected_text));
        } else {
            menuBarListViewHolder.btn_source.setBackgroundResource(R.drawable.source_normal_button_bg);
            menuBarListViewHolder.btn_source.setTextColor(this.context.getResources().getColor(R.color.source_btn_normal_text));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SourceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.btn_source)
        TextViewCustomFont btn_source;

        SourceListViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, so a tap anywhere on it reports the item.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while a removal is pending, so taps in
            // that window are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The name is read from items at tap time, so it matches the list's current content at
            // that adapter position.
            listener.onItemClick(view, position, items.get(position).sourceName);
        }
    }
}
