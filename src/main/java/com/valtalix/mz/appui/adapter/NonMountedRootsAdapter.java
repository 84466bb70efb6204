/*
 * Lists storage roots that are not mounted, each row showing the root's name and icon, and passes
 * taps to a listener with the root's FileItem, position and location. Binding and clicks both turn
 * a position into a root through getRootAt, which uses the key-set iteration order of the roots
 * map. setRoots replaces the map and rebinds every row.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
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

import app.util.FileIconProvider;

import album.FileItem;

import java.util.HashMap;

import model.StorageLocation;

public class NonMountedRootsAdapter
        extends RecyclerView.Adapter<NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder> {
    private HashMap<StorageLocation, FileItem> roots;
    private OnNonMountedRootClickListener listener;
    private AppCompatActivity activity;

    public NonMountedRootsAdapter(
            HashMap<StorageLocation, FileItem> roots,
            Context context,
            OnNonMountedRootClickListener listener) {
        this.roots = roots;
        this.listener = listener;
        // The context is cast to AppCompatActivity, so any other context makes construction fail
        // with ClassCastException.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public int getItemCount() {
        return roots.size();
    }

    public StorageLocation getRootAt(int position) {
        // Copies the keys into a new array each call; position 0 is the first key in the map's
        // iteration order.
        return (StorageLocation) roots.keySet().toArray()[position];
    }

    @Override
    public void onBindViewHolder(NonMountedRootsAdapterItemViewHolder holder, int position) {
        StorageLocation root = getRootAt(position);
        final FileItem fileItem = roots.get(root);
        holder.tvMountedRootName.setText(fileItem.getName());
        holder.imgMountedSource.setImageResource(
                FileIconProvider.getInstance().getFileIcon(root));
    }

    @Override
    public NonMountedRootsAdapterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_non_mounted_roots, parent, false);
        return new NonMountedRootsAdapterItemViewHolder(view);
    }

    /**
     * The new map's iteration order decides the positions of all rows after the redraw.
     */
    public void setRoots(HashMap<StorageLocation, FileItem> roots) {
        this.roots = roots;
        notifyDataSetChanged();
    }

    public interface OnNonMountedRootClickListener {
        void onRootSelected(FileItem fileItem, int position, StorageLocation root);
    }

    public class NonMountedRootsAdapterItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        @BindView(R.id.imgMountedSource)
        ImageView imgMountedSource;

        @BindView(R.id.tvMountedRootName)
        TextViewCustomFont tvMountedRootName;

        public NonMountedRootsAdapterItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // The layout position is resolved to a root in the same way binding does it, so the
            // reported FileItem matches the row that was drawn.
            int pos = getLayoutPosition();
            StorageLocation root = getRootAt(pos);
            FileItem fileItem = roots.get(root);
            listener.onRootSelected(fileItem, pos, root);
        }
    }
}
