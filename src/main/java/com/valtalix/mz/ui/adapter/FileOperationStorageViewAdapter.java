/*
 * Lists storage locations for a file operation and shows each one's free space, which is fetched
 * asynchronously. Binding a row shows a calculating text and asks StorageManager for memory info.
 * The request key that comes back is recorded against the row's space view in pendingSpaceViews.
 * The result callback writes a free-of-total text only if its key is still pending, and turns the
 * text red when free space is at or below the threshold. A row click reports the position, the
 * memory source and the holder's last known free bytes.
 */
package com.valtalix.mz.ui.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.ui.model.StorageItem;
import com.valtalix.mz.ui.utils.SizeFormatter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class FileOperationStorageViewAdapter extends RecyclerView.Adapter<FileOperationStorageViewAdapter.FileOperationStorageViewHolder> {
    private AppCompatActivity activity;
    private List<StorageItem> items;
    private OnStorageClickListener listener;
    private StorageManager storageManager;

    // request key -> view waiting for that request's space result
    private LinkedHashMap<String, TextViewCustomFont> pendingSpaceViews=new LinkedHashMap<>();

    /**
     * Set by the constructor. Free space at or below this value is shown in red; with a threshold
     * of 0, only rows with zero or negative free space turn red.
     */
    private long lowSpaceThreshold=0;

    public FileOperationStorageViewAdapter(AppCompatActivity activity, List<StorageItem> items,long lowSpaceThreshold, OnStorageClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        storageManager = StorageManager.getInstance();
        this.lowSpaceThreshold=lowSpaceThreshold;
    }

    @Override
    public FileOperationStorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_operations_storage_view_item, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new FileOperationStorageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileOperationStorageViewHolder holder, int position) {

        StorageItem item = items.get(position);

        holder.tvStorageItem.setText(
                activity.getResources().getString(item.getNameRes()));
        holder.imgStorageItem.setImageResource(item.getIconRes());
        holder.tvRemainingSpace.setText(
                activity.getResources().getText(R.string.str_calculating));
        // Restores the colors captured when the holder was created, undoing any red from an
        // earlier bind.
        holder.tvRemainingSpace.setTextColor(holder.defaultSpaceColors);
        // Removes, by value, any pending request still aimed at this recycled view. A late result
        // for the previous item is then ignored instead of overwriting this row.
        pendingSpaceViews.values().removeAll(Collections.singleton(holder.tvRemainingSpace));
        // A value of -1 marks free space as unknown until this row's result arrives; clicks in the
        // meantime report -1.
        holder.freeBytes = -1;
        ResultCallback cbk = new ResultCallback<MemoryInfoResult>() {
            @Override
            public void onSuccess(MemoryInfoResult result) {
                final String key = result.getKey();
                // Results whose key was dropped by a rebind, or was already handled, are skipped
                // entirely.
                if (pendingSpaceViews.containsKey(key)) {
                    final TextViewCustomFont font = pendingSpaceViews.get(key);
                    SpaceInfo spaceInfo = result.getSpaceInfo();
                    final long used=spaceInfo.getUsedBytes();
                    final long total=spaceInfo.getTotalBytes();
                    // Free space is total minus used. For example, total 64 GB and used 70 GB
                    // gives -6 GB. That is displayed as 0 but stored as -6 GB in freeBytes, and
                    // the negative value is what gets compared to the threshold.
                    final long free = total - used;
                    holder.freeBytes = free;
                    final String freeStr=SizeFormatter.getInstance().format((free >= 0) ? free : 0);
                    final String totalStr=SizeFormatter.getInstance().format(total);
                    // The text change is posted to the UI thread, so this callback may be
                    // delivered on another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            font.setText(
                                    activity.getResources().getString(R.string.str_free_of,
                                            freeStr,
                                            totalStr));
                            // Red is set here; the default color is restored when the row is
                            // bound again.
                            if (free<=lowSpaceThreshold){
                                font.setTextColor(Color.RED);
                            }
                        }
                    });
                   // The key is removed right after the update is posted, so a repeated result for
                   // the same key is ignored.
                   pendingSpaceViews.remove(key);
                }
            }

            @Override
            public void onError(OperationError error) {
                // On error the key is only dropped. The row keeps its calculating text and
                // freeBytes stays at -1.
                final String key = error.getKey();
                if (pendingSpaceViews.containsKey(key)) {
                    pendingSpaceViews.remove(key);
                }
            }
        };
        // getMemoryInfo returns the key that its result or error will carry, which links the reply
        // back to this row's view.
        String key=storageManager.getMemoryInfo(cbk, item.getMemorySource());
        pendingSpaceViews.put(key, holder.tvRemainingSpace);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnStorageClickListener {
        /**
         * freeBytes is -1 while the row's space is unknown, and negative when used exceeds total.
         */
        void onStorageClick(View view, int position, MemorySource memorySource, long freeBytes);
    }

    public class FileOperationStorageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @BindView(R.id.imgStorageType)
        ImageView imgStorageItem;

        @BindView(R.id.tvStorageType)
        TextViewCustomFont tvStorageItem;

        @BindView(R.id.tvRemainingSpace)
        TextViewCustomFont tvRemainingSpace;

        /**
         * The last free-space value computed for this row, or -1 until known. The bind callback
         * writes it and a click reads it.
         */
        long freeBytes=-1;

        /**
         * Captured before any red is applied, so each bind can return the text to its normal
         * colors.
         */
        ColorStateList defaultSpaceColors;

        public FileOperationStorageViewHolder(View myView) {
            super(myView);
            myView.setOnClickListener(this);
            ButterKnife.bind(this, myView);
            defaultSpaceColors = tvRemainingSpace.getTextColors();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes; such clicks are
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Adapter position, not layout position, is used to index items here.
            listener.onStorageClick(v, position, items.get(position).getMemorySource(),freeBytes);
        }
    }
}
