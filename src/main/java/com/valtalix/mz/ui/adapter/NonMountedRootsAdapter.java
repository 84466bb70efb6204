/*
 * Shows storage roots that are not mounted as rows with a name and a source icon, with no space
 * figures. Row order follows the key set of the roots map, both when a row is bound and when a
 * click is turned back into a root. The listener receives that root's metadata, the row's layout
 * position and its memory source. setRoots swaps the whole map and refreshes every row.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.common.MemorySource;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.HashMap;

public class NonMountedRootsAdapter extends RecyclerView.Adapter<NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder> {

    private HashMap<MemorySource, FileMetaData> roots;
    private OnNonMountedRootSelectedListener listener;
    private Context context;

    public interface OnNonMountedRootSelectedListener {
        void onRootSelected(FileMetaData fileMetaData, int index, MemorySource memorySource);
    }

    public NonMountedRootsAdapter(HashMap<MemorySource, FileMetaData> roots, Context context,
                                  OnNonMountedRootSelectedListener listener) {
        super();
        this.roots = roots;
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public NonMountedRootsAdapterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_non_mounted_roots, parent, false);
        return new NonMountedRootsAdapterItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NonMountedRootsAdapterItemViewHolder holder, int position) {

        // Each bind copies the full key set to find one root, so binding n rows walks all keys n
        // times.
        MemorySource source = getRootAt(position);
        FileMetaData fileMetaData = roots.get(source);

        holder.tvMountedRootName.setText(fileMetaData.getName());
        holder.imgMountedSource.setImageResource(MemorySourceHelper.getInstance().getIconResource(source));

    }

    @Override
    public int getItemCount() {
        return this.roots.size();
    }


    /**
     * A position outside 0 to size-1 throws on the array index. Otherwise it returns the key at
     * that index of the current map's iteration order.
     */
    public MemorySource getRootAt(int position) {
        return (MemorySource) (this.roots.keySet()).toArray()[position];
    }

    /**
     * The new map is used as given and every row is rebound, since no finer change notification is
     * sent.
     */
    public void setRoots(HashMap<MemorySource, FileMetaData> rootsList) {
        this.roots = rootsList;
        this.notifyDataSetChanged();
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
            // The layout position is mapped back through getRootAt, the same lookup used in
            // binding, so the reported root matches the row on screen.
            int position = getLayoutPosition();
            MemorySource source = getRootAt(position);
            FileMetaData fileMetaData = roots.get(source);

            // index is the layout position, which is also the key-set index getRootAt used to find
            // source.
            listener.onRootSelected(fileMetaData, position, source);

        }

    }

}
