/*
 * Lists storage locations. Each row shows its name, its icon and a space figure that
 * StorageManager2.requestStorageSpace computes asynchronously. Binding a row resets it to a
 * calculating text, detaches its text view from any older request, and records the key returned
 * for the new request against that view in remainingSpaceViews. A result is applied only while its
 * key is still in the map, so results for a view that has since been rebound are dropped. The
 * computed value is kept in the holder's freeBytes and passed to the click listener with the row's
 * memory source.
 */
package com.valtalix.mz.appui.adapter;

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
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.Span;
import album.SpanResult;

import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.util.FileSizeFormatter;

import files.ResultCallback;

import storage.StorageItem;

import model.StorageLocation;

import java.util.LinkedHashMap;
import java.util.List;

public class FileOperationStorageViewAdapter extends RecyclerView.Adapter<FileOperationStorageViewAdapter.FileOperationStorageViewHolder>
{

    private AppCompatActivity activity;
    private List<StorageItem> storages;
    private StorageManager2 storageHelper;
    private OnStorageClickListener listener;
    /**
     * Maps a request key to the text view waiting for its result; an entry is removed once its
     * result or error arrives, or when its view is bound to another row.
     */
    private LinkedHashMap<String,TextViewCustomFont> remainingSpaceViews = new LinkedHashMap<>();
    /**
     * A computed value at or below this is drawn in red. At 0, only values of zero or less turn
     * red.
     */
    private long lowSpaceThreshold  = 0;

    public interface OnStorageClickListener{
        /**
         * freeSpace is -1 when no result has arrived for that row yet.
         */
        public void onItemClick(View view, int position, StorageLocation source, long freeSpace);
    }


    public FileOperationStorageViewAdapter(AppCompatActivity activity, List<StorageItem> storages, long lowSpaceThreshold, OnStorageClickListener listener)
    {
        this.activity = activity;
        this.storages = storages;
        this.listener = listener;
        this.storageHelper = StorageManager2.getInstance();
        this.lowSpaceThreshold = lowSpaceThreshold;
    }

    @Override
    public int getItemCount()
    {
        return storages.size();
    }

    @Override
    public FileOperationStorageViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        // With a null root the XML layout params are lost, so the next line sets full width and
        // wrapped height explicitly.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_operations_storage_view_item,
                                                                  null);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                        RecyclerView.LayoutParams.WRAP_CONTENT));
        return new FileOperationStorageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileOperationStorageViewHolder holder, int i)
    {
            StorageItem item = storages.get(i);
            holder.tvStorageItem.setText(activity.getResources().getString(item.getNameRes()));
            holder.imgStorageItem.setImageResource(item.getIconRes());
            holder.tvRemainingSpace.setText(activity.getResources().getText(R.string.str_calculating));
            // A click before the result arrives reports -1, instead of a figure left over from the
            // row this holder showed before.
            holder.freeBytes = -1;
            holder.tvRemainingSpace.setTextColor(holder.defaultRemainingSpaceColors);
            // Each values().remove call drops one entry that maps to this view and returns true
            // while one is found. The loop therefore clears every entry, so an older request
            // finishing later cannot write into a view that now shows another storage.
            while (remainingSpaceViews.values().remove(holder.tvRemainingSpace))
            {
                // drop every earlier request still waiting on this view
            }
            ResultCallback callback = new ResultCallback<SpanResult>()
            {

                @Override
                public void onError(TreeNode node)
                {
                    // Only the entry whose key equals the failed node's name is dropped. The row
                    // then keeps its calculating text and freeBytes stays -1.
                    String id = node.getName();
                    if (remainingSpaceViews.containsKey(id))
                    {
                        remainingSpaceViews.remove(id);
                    }
                }

                @Override
                public void onSuccess(SpanResult spanResult)
                {
                    // checked on the UI thread, once the request's key below is recorded
                    activity.runOnUiThread(() -> spaceReady(spanResult));
                }

                private void spaceReady(SpanResult spanResult)
                {
                    String id = spanResult.getKey();

                    // A missing key means the view was rebound or the request failed, so the
                    // result is ignored.
                    if (remainingSpaceViews.containsKey(id))
                    {
                        TextViewCustomFont textView = remainingSpaceViews.get(id);
                        Span span = spanResult.getSpan();
                        long freeSpace = span.getStart();
                        long totalSpace = span.getEnd();
                        // The value shown and stored is span end minus span start. For example,
                        // start 30 and end 100 give 70.
                        long remaingingSpace = totalSpace - freeSpace;
                        // The key is removed when this holder's view is rebound. So while the key
                        // is present, holder still belongs to this request.
                        holder.freeBytes = remaingingSpace;
                        // Negative values are shown as 0 but are stored unclamped in freeBytes.
                        // Both sizes are formatted with the memory source's unit size.
                        String freeSize = FileSizeFormatter.getInstance().formatSize(remaingingSpace >= 0 ? remaingingSpace: 0,
                                                                                    item.getMemorySource().getMemorySourceUnitKBSize());
                        String totalSize = FileSizeFormatter.getInstance().formatSize(totalSpace,
                                                                                      item.getMemorySource().getMemorySourceUnitKBSize());
                        // This already runs on the UI thread, where runOnUiThread executes the
                        // runnable at once.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                textView.setText(activity.getResources().getString(R.string.str_free_of,
                                                                                   freeSize,
                                                                                   totalSize));
                                // The color is reset on bind, so a reused holder does not keep
                                // red from an earlier row.
                                if (remaingingSpace <= lowSpaceThreshold)
                                {
                                    textView.setTextColor(Color.RED);
                                }
                            }
                        });
                        // Removing the entry leaves nothing behind that maps to this view.
                        remainingSpaceViews.remove(id);
                    }
                }
            };
            // requestStorageSpace returns the key that later comes back in the SpanResult. Because
            // success is handled through a post to the UI thread, that handling sees this entry.
            remainingSpaceViews.put(storageHelper.requestStorageSpace(callback, item.getMemorySource()),
                                    holder.tvRemainingSpace);

    }



    public class FileOperationStorageViewHolder extends RecyclerView.ViewHolder
            implements
            View.OnClickListener
    {

        @BindView(R.id.tvRemainingSpace)
        TextViewCustomFont tvRemainingSpace;

        @BindView(R.id.tvStorageType)
        TextViewCustomFont tvStorageItem;

        @BindView(R.id.imgStorageType)
        ImageView imgStorageItem;

        /**
         * -1 means not yet computed. It is reset on every bind.
         */
        long freeBytes = -1;

        /**
         * Captured in the constructor before any red is applied, so each bind can restore the
         * layout's own colors.
         */
        ColorStateList defaultRemainingSpaceColors;


        public FileOperationStorageViewHolder(View view)
        {
            super(view);
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
            // Must run after ButterKnife.bind, because tvRemainingSpace is null before binding.
            defaultRemainingSpaceColors = tvRemainingSpace.getTextColors();
        }

        @Override
        public void onClick(View v)
        {
            // getAdapterPosition returns NO_POSITION (-1) while the row is being laid out or
            // removed, which would make storages.get fail, so such a click is ignored.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
            {
                return;
            }
            // The position from getAdapterPosition indexes storages directly. freeBytes is
            // whatever the last accepted result stored, or -1.
            listener.onItemClick(v, position, storages.get(position).getMemorySource(),  freeBytes);
        }
    }
}
