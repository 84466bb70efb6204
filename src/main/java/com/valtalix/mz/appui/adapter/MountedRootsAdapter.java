/*
 * Shows storage roots as rows with a name, an icon and a used-of-total space line that is filled
 * in asynchronously. Each bind asks StorageManager2 for the root's space with a callback, and
 * records under the returned request id which text view should receive the answer. When the
 * callback arrives it removes that entry and, if the entry was still there, formats the span and
 * sets the text on the UI thread. The filesViews map is state shared by binding and the callbacks
 * and is guarded by its own lock. Row order follows the iteration order of the roots map's key
 * set.
 */
package com.valtalix.mz.appui.adapter;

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

import app.util.FileIconProvider;
import app.util.FileSizeFormatter;

import album.FileItem;
import files.ResultCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import model.StorageLocation;

public class MountedRootsAdapter
        extends RecyclerView.Adapter<MountedRootsAdapter.MountedRootsAdapterItemViewHolder> {
    /**
     * Roots keyed by location; rows follow the key-set iteration order, and getRootAt relies on
     * that order being the same at bind time and at click time.
     */
    private HashMap<StorageLocation, FileItem> roots;
    private OnMountedRootClickListener listener;
    /**
     * Pending request id to the text view waiting for that request's space result; binding removes
     * a view's old entry before adding a new one, so each view sits under at most one id.
     */
    private LinkedHashMap<String, TextViewCustomFont> filesViews = new LinkedHashMap<>();
    private StorageManager2 taskHelper;
    private AppCompatActivity activity;

    public MountedRootsAdapter(
            HashMap<StorageLocation, FileItem> roots, AppCompatActivity activity, OnMountedRootClickListener listener) {
        this.roots = roots;
        this.listener = listener;
        this.activity = activity;
        this.taskHelper = StorageManager2.getInstance();
    }

    @Override
    public int getItemCount() {
        return roots.size();
    }

    /**
     * Copies all keys into a new array on each call, so the lookup is linear in the number of
     * roots; position 2 gives the third key in the map's iteration order.
     */
    public StorageLocation getRootAt(int position) {
        return (StorageLocation) roots.keySet().toArray()[position];
    }

    @Override
    public void onBindViewHolder(MountedRootsAdapterItemViewHolder holder, int position) {
        StorageLocation root = getRootAt(position);
        final FileItem fileItem = roots.get(root);
        holder.tvMountedRootName.setText(fileItem.getName());
        holder.imgMountedSource.setImageResource(
                FileIconProvider.getInstance().getFileIcon(root));
        // Placeholder text shown until this bind's space result arrives.
        holder.tvMountedRootFiles.setText(activity.getResources().getText(R.string.str_calculating));
        ResultCallback<SpanResult> callback =
                new ResultCallback<SpanResult>() {
                    @Override
                    public void onSuccess(SpanResult result) {
                        // The id carried in the result finds the waiting view; an id already
                        // removed yields null, and the result is ignored.
                        String tabId = result.getRequestId();
                        // Results whose id is no longer pending are ignored, so a stale or
                        // repeated result does not overwrite a view. The map is shared with
                        // binding on the main thread, so it is taken under its lock.
                        final TextViewCustomFont filesView;
                        synchronized (filesViews) {
                            filesView = filesViews.remove(tabId);
                        }
                        if (filesView != null) {
                            Span span = result.getSpan();
                            // The span start is shown as used space and the span end as total,
                            // both formatted with the root's KB unit size.
                            final String used =
                                    FileSizeFormatter.getInstance().formatSize(span.getStart(), root.getMemorySourceUnitKBSize());
                            final String total =
                                    FileSizeFormatter.getInstance().formatSize(span.getEnd(), root.getMemorySourceUnitKBSize());
                            // The callback may run off the main thread, so the text change is
                            // posted to the UI thread.
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            filesView.setText(
                                                    activity
                                                            .getResources()
                                                            .getString(R.string.str_used_of, used, total));
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(TreeNode node) {
                        // On error, the node's name is used as the request id and only the pending
                        // entry is dropped, so the view keeps showing the calculating placeholder.
                        String tabId = node.getName();
                        synchronized (filesViews) {
                            filesViews.remove(tabId);
                        }
                    }
                };
        // The returned id keys the view that receives the result
        String tabId =
                taskHelper.requestStorageSpace(callback, root);
        // A recycled holder's view may still be waiting under an older request. Removing that
        // entry first means the older result finds nothing and is ignored, so only this bind's
        // result reaches the view.
        synchronized (filesViews) {
            filesViews.values().remove(holder.tvMountedRootFiles);
            filesViews.put(tabId, holder.tvMountedRootFiles);
        }
    }

    @Override
    public MountedRootsAdapterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mounted_roots, parent, false);
        return new MountedRootsAdapterItemViewHolder(view);
    }

    /**
     * Replaces the map and rebinds every row, which starts a new space request for each bound row.
     */
    public void setRoots(HashMap<StorageLocation, FileItem> roots) {
        this.roots = roots;
        notifyDataSetChanged();
    }

    /**
     * Receives the root's FileItem, its layout position and its storage location.
     */
    public interface OnMountedRootClickListener {
        void onRootSelected2(FileItem fileItem, int position, StorageLocation root);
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
            // The position is mapped back to a root through the same key-set order that binding
            // used.
            int pos = getLayoutPosition();
            StorageLocation root = getRootAt(pos);
            FileItem fileItem = roots.get(root);
            listener.onRootSelected2(fileItem, pos, root);
        }
    }
}
