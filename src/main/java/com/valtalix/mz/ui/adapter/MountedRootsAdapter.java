/*
 * Shows each mounted storage root as a row with its name, a source icon and a used-of-total space
 * line that fills in asynchronously. Binding a row asks StorageManager for that root's figures,
 * gets a path back and records it against the row's text view in pendingFileCounts. The callback
 * looks up the path of the result in that map, posts the formatted text to the UI thread and
 * removes the entry. Rows follow the key-set order of the roots map, and a click hands the root at
 * the row's layout position to the listener.
 */
package com.valtalix.mz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.common.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.utils.SizeFormatter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MountedRootsAdapter extends RecyclerView.Adapter<MountedRootsAdapter.MountedRootsAdapterItemViewHolder> {

    public interface OnRootSelectedListener {
        void onRootSelected2(FileMetaData fileMetaData, int index, MemorySource memorySource);
    }

    /**
     * Row order is the iteration order of this map's key set, which a HashMap does not fix, so
     * order can differ after setRoots swaps in another map.
     */
    private HashMap<MemorySource, FileMetaData> roots;
    private OnRootSelectedListener listener;
    private AppCompatActivity activity;
    // Path of each pending space request, mapped to the view that shows its result
    private LinkedHashMap<String, TextViewCustomFont> pendingFileCounts = new LinkedHashMap<>();
    private StorageManager storageManager;


    public MountedRootsAdapter(HashMap<MemorySource, FileMetaData> roots,
                               AppCompatActivity activity,
                               OnRootSelectedListener listener) {
        super();
        this.roots = roots;
        this.listener = listener;
        this.activity = activity;
        this.storageManager = StorageManager.getInstance();
    }

    @NonNull
    @Override
    public MountedRootsAdapterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mounted_roots, parent, false);
        return new MountedRootsAdapterItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MountedRootsAdapterItemViewHolder holder, final int position) {

        MemorySource source = getRootAt(position);
        FileMetaData fileMetaData = roots.get(source);

        holder.tvMountedRootName.setText(fileMetaData.getName());
        holder.imgMountedSource.setImageResource(MemorySourceHelper.getInstance().getIconResource(source));

        // The placeholder goes in before the request, so a recycled row does not keep showing the
        // previous root's figures while the new result is pending.
        holder.tvMountedRootFiles.setText(activity.getResources().getText(R.string.str_calculating));
        ResultCallback<MemoryInfoResult> callback = new ResultCallback<MemoryInfoResult>() {
            @Override
            public void onSuccess(MemoryInfoResult result) {
                String mntPoint = result.getPath();
                // onBindViewHolder also changes this map, so every read and write of it goes
                // through the same lock.
                synchronized (pendingFileCounts) {
                // A path with no entry means the row was rebound to another root or the result was
                // already handled, and the result is then dropped.
                if (pendingFileCounts.containsKey(mntPoint)) {
                    final TextViewCustomFont textView = pendingFileCounts.get(mntPoint);

                    SpaceInfo spaceInfo = result.getSpaceInfo();
                    // Sizes are formatted on the callback's thread. Only setText is posted to the
                    // UI thread, on the view taken from the map before the entry is removed.
                    String used = SizeFormatter.getInstance().format(spaceInfo.getUsed());
                    String total = SizeFormatter.getInstance().format(spaceInfo.getTotal());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(activity.getResources().getString(R.string.str_used_of,used, total));
                        }
                    });

                    // Removing the entry right after posting means a second result for the same
                    // path finds nothing and is ignored.
                    pendingFileCounts.remove(mntPoint);
                }
                }
            }

            @Override
            public void onError(OperationError error) {
                // On failure the entry is only removed, and the row keeps the calculating
                // placeholder text.
                String mntPoint = error.getPath();
                synchronized (pendingFileCounts) {
                if (pendingFileCounts.containsKey(mntPoint)) {
                    pendingFileCounts.remove(mntPoint);
                }
                }
            }

        };
        // The callbacks match on the path carried by the result or error, so the view only updates
        // if that path equals the one returned here.
        String mntPoint = storageManager.countFiles(callback, source);
        // A recycled holder binds again under a new path, so its old entry is dropped first and a
        // late result for the earlier root finds no view to write into.
        synchronized (pendingFileCounts) {
            // values().remove drops only the first entry mapped to this view. The put then maps
            // the new path to it, replacing any other view already waiting on the same path.
            pendingFileCounts.values().remove(holder.tvMountedRootFiles);
            pendingFileCounts.put(mntPoint, holder.tvMountedRootFiles);
        }

    }

    @Override
    public int getItemCount() {
        return this.roots.size();
    }


    public MemorySource getRootAt(int position) {
        // Copies every key into a new array on each call, so the cost grows with the number of
        // roots. For example, with three roots, position 2 returns the third key in iteration
        // order. A position outside 0 to size-1 throws on the array index.
        return (MemorySource) (this.roots.keySet()).toArray()[position];
    }

    /**
     * Replaces the whole map and redraws every row. Entries already in pendingFileCounts stay
     * until their results arrive or their rows are rebound.
     */
    public void setRoots(HashMap<MemorySource, FileMetaData> rootsList) {
        this.roots = rootsList;
        this.notifyDataSetChanged();
    }


    public class MountedRootsAdapterItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        @BindView(R.id.imgMountedSource)
        ImageView imgMountedSource;

        @BindView(R.id.tvMountedRootName)
        TextViewCustomFont tvMountedRootName;

        @BindView(R.id.tvMountedRootFiles)
        TextViewCustomFont tvMountedRootFiles;


        public MountedRootsAdapterItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // The layout position goes through the same key-set order as binding, so the listener
            // gets the root this row displays.
            int position = getLayoutPosition();
            MemorySource source = getRootAt(position);
            FileMetaData fileMetaData = roots.get(source);
            listener.onRootSelected2(fileMetaData, position, source);
        }

    }
}
