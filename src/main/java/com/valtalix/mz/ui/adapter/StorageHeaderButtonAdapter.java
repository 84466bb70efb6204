/*
 * Shows one button for each StorageItem in headerItems, labelled with that item's label text. Rows
 * are inflated with the adapter's own context and made to wrap their content in both directions.
 * The item count follows the size of the list.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.model.StorageItem;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

import java.util.List;

public class StorageHeaderButtonAdapter extends RecyclerView.Adapter {
    List<StorageItem> headerItems;
    Context context;
    /**
     * Each inflateViewHolder call overwrites this field, so it holds the most recently created
     * holder, not the holder for any particular position.
     */
    StorageLocationViewHolder headerHolder;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHeader((StorageLocationViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public StorageLocationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Uses the adapter's context, not the parent's, so the row takes its theme from that
        // context.
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_header_buttons, parent, false);
        // The new params replace the ones from the layout file, so the row wraps its content in
        // both dimensions whatever its root declares.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        headerHolder = new StorageLocationViewHolder(view);
        return headerHolder;
    }

    public void bindHeader(StorageLocationViewHolder holder, int position) {
        // Writes the label to the button of the holder being bound.
        holder.btnStorage1.setText(headerItems.get(position).getLabel().toString());
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the list that bindHeader indexes by position.
        return headerItems.size();
    }

    class StorageLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.btnStorageHeader)
        ButtonCustomFont btnStorage1;

        public StorageLocationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }


        @Override
        public void onClick(View view) {
            Log.d("SMZ", "Storage location clicked ");

        }
    }
}
