/*
 * Shows storage sources as buttons, one per SourceItem, and draws selected ones with their own
 * background and text color. Each item's name is a StorageLocation constant name, which is turned
 * into a short display label. A tap reports the position and that name to SourceClickListener. The
 * public list is held by reference, so a change to it shows only after RecyclerView is notified.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

import model.StorageLocation;

import app.storage2.SourceItem;

import app.util.MemorySourceHelper;

public class SourceRecyclerViewAdapter extends RecyclerView.Adapter<SourceRecyclerViewAdapter.SourceListViewHolder> {

    public List<SourceItem> sources;
    private Context context;
    private SourceClickListener listener;

    public SourceRecyclerViewAdapter(Context context, List<SourceItem> list, SourceClickListener mSourceClickListener) {
        this.context = context;
        this.sources = list;
        this.listener = mSourceClickListener;

    }

    public interface SourceClickListener {
        void onSourceClicked(View view, int pos, String itemText);
    }

    @Override
    public SourceListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_source_filter, parent, false);
        return new SourceListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SourceListViewHolder holder, final int position) {
        String itemText = sources.get(position).name;
        // valueOf throws IllegalArgumentException unless the name exactly matches a
        // StorageLocation constant, so every source name must be one.
        String storageText = BaseApp.getAppContext().getString(MemorySourceHelper.getStorageShortNameResId(StorageLocation.valueOf(itemText)));
        holder.btn_source.setText(storageText);
        // Both branches set the background and the text color, so a recycled holder never keeps
        // the other state.
        if (sources.get(position).selected) {
            holder.btn_source.setBackgroundResource(R.drawable.source_selected_button_bg);
            holder.btn_source.setTextColor(context.getResources().getColor(R.color.source_btn_selected_text));
        } else {
            holder.btn_source.setBackgroundResource(R.drawable.source_normal_button_bg);
            holder.btn_source.setTextColor(context.getResources().getColor(R.color.source_btn_normal_text));
        }
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    public class SourceListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.btn_source)
        TextViewCustomFont btn_source;

        SourceListViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION (-1) while the holder is being removed or a data
            // change awaits layout, so such taps are dropped.
            int position = getAdapterPosition();
            if (position >= 0) {
                listener.onSourceClicked(view, position, sources.get(position).name);
            }
        }
    }
}
