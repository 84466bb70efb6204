/*
 * Shows one row per PhotoGroup: a header with the group title, item count, optional place name and
 * a selection checkbox, above a horizontal strip of the group's photos driven by its own
 * PhotosRVAdapter. Selection lives in flags on the PhotoGroup and SelectableItem objects of the
 * list passed in, which the adapter keeps as given, and the counting and collecting methods read
 * those flags back. Header taps arrive through ViewHolder.onClick and photo taps come back through
 * onItemClick, and both are handed to the CollapsedListener. The select and deselect methods end
 * with notifyDataSetChanged, so every row is rebound and its checkbox and strip match the flags.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.fragments.PhotoTimelineCollapsedFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineCollapsedAdapter extends RecyclerView.Adapter implements PhotosRVAdapter.OnPhotoClickListener {

    List<PhotoTimelineCollapsedFragment.PhotoGroup> items;

    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private CollapsedListener listener;

    /**
     * When true, headers show the checkbox and its label, and each strip is bound with selection
     * enabled.
     */
    private boolean selectionMode = false;
    private Context context;
    private boolean showPlaces = false;

    public PhotoTimelineCollapsedAdapter(Context context, List<PhotoTimelineCollapsedFragment.PhotoGroup> items, boolean showPlaces, CollapsedListener listener) {
        this.items = items;
        this.listener = listener;
        this.showPlaces = showPlaces;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    /**
     * Fills the header from the group at this position, then passes the group's items, the current
     * mode and the position to the row's strip adapter, so the position travels along as the group
     * index.
     */
    public void bindHolder(ViewHolder holder, int position) {
        PhotoTimelineCollapsedFragment.PhotoGroup photoItems = items.get(position);
        holder.tvDate.setText(photoItems.getTitle());
        holder.tvNoOfItems.setText(context.getString(R.string.d_items, photoItems.getItems().size()));
        if (selectionMode) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.tvSelect.setVisibility(View.VISIBLE);
            // The checkbox mirrors the group's all-selected flag, not a count of its selected
            // items.
            holder.cbSelect.setChecked(items.get(position).isAllSelected());
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.tvSelect.setVisibility(View.GONE);
        }
        // Only the first element of the keys collection, in its iteration order, is shown; a null
        // or empty collection hides the place line.
        if (showPlaces && photoItems.getKeys() != null && photoItems.getKeys().size() > 0) {
            holder.tvPlace.setVisibility(View.VISIBLE);
            holder.tvPlace.setText((String) photoItems.getKeys().toArray()[0]);
        } else {
            holder.tvPlace.setVisibility(View.GONE);
        }

        ((PhotosRVAdapter) holder.rvPhotosCollapsed.getAdapter()).setItems(items.get(position).getItems(), selectionMode, position);
    }

    /**
     * Each row gets its own horizontal PhotosRVAdapter with this adapter as its click listener, so
     * photo clicks from any group funnel through onItemClick. Removing the item animator turns off
     * the strip's default change animations.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);

        RecyclerView rvPhotosCollapsed = view.findViewById(R.id.rvPhotosCollapsed);
        rvPhotosCollapsed.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rvPhotosCollapsed.setItemAnimator(null);
        rvPhotosCollapsed.setAdapter(new PhotosRVAdapter(context, this));
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Leaving selection mode clears every flag first, so re-entering starts with nothing selected.
     * The full refresh then shows or hides the checkboxes on all rows.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        deselectAll();
        notifyDataSetChanged();
    }

    /**
     * A group flagged all-selected adds its full size without looking at its items; other groups
     * add their selected items one by one. Example: a group of 3 flagged all-selected and a group
     * of 4 with one selected photo give 3 + 1 = 4.
     */
    public int countSelected() {
        int count = 0;
        for (PhotoTimelineCollapsedFragment.PhotoGroup item : items) {
            if (item.isAllSelected()) {
                count += item.getItems().size();
            } else {
                for (PhotoTimelineCollapsedFragment.SelectableItem selectableItem : item.getItems()) {
                    if (selectableItem.isSelected()) count++;
                }
            }
        }
        return count;
    }

    /**
     * Unlike countSelected, this ignores the group flag and collects media only from items whose
     * own flag is set, in group order and then item order.
     */
    public List<FileMetaData> getSelectedItems() {
        List<FileMetaData> selectedItems = new ArrayList<>();
        for (PhotoTimelineCollapsedFragment.PhotoGroup item : items) {
            for (PhotoTimelineCollapsedFragment.SelectableItem selectableItem : item.getItems()) {
                if (selectableItem.isSelected()) selectedItems.add(selectableItem.getMedia());
            }
        }
        return selectedItems;
    }

    public void selectAll() {
        for (PhotoTimelineCollapsedFragment.PhotoGroup item : items) {
            for (PhotoTimelineCollapsedFragment.SelectableItem selectableItem : item.getItems()) {
                selectableItem.setSelected(true);
            }
            item.setAllSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify; each caller refreshes the list afterwards.
     */
    private void deselectAll() {
        for (PhotoTimelineCollapsedFragment.PhotoGroup item : items) {
            for (PhotoTimelineCollapsedFragment.SelectableItem selectableItem : item.getItems()) {
                selectableItem.setSelected(false);
            }
            item.setAllSelected(false);
        }
    }

    /**
     * In selection mode the group's all-selected flag is recomputed before the listener runs, so
     * the listener sees the group state after the tap.
     */
    @Override
    public void onItemClick(FileMetaData media, int position, int groupPosition) {
        if (selectionMode) {
            items.get(groupPosition).updateAllSelected();
        }
        listener.onPhotoClick(media, position, groupPosition);
    }

    /**
     * A long press on any photo is reported as a long press on its group's header.
     */
    @Override
    public void onItemLongClick(FileMetaData media, int position, int groupPosition) {
        listener.onHeaderLongClick(groupPosition);
    }

    private int getItemLayout() {
        return R.layout.item_photo_video_collapsed;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        @BindView(R.id.tvSelect)
        TextView tvSelect;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.tvNoOfItems)
        TextView tvNoOfItems;

        @BindView(R.id.tvPlace)
        TextView tvPlace;

        @BindView(R.id.rvPhotosCollapsed)
        RecyclerView rvPhotosCollapsed;

        @BindView(R.id.clHeader)
        ConstraintLayout clHeader;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The checkbox is made non-clickable so it never toggles itself; its checked state
            // comes only from bindHolder.
            cbSelect.setClickable(false);

            clHeader.setOnClickListener(this);
            clHeader.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The layout position indexes straight into items, one row per group.
            int position = getLayoutPosition();
            PhotoTimelineCollapsedFragment.PhotoGroup item = items.get(position);
            if (selectionMode) {
                // Toggles the whole group: the strip's adapter sets every photo to the new state,
                // then the group flag follows. The listener hears of the header click in either
                // mode.
                boolean newState = !item.isAllSelected();
                ((PhotosRVAdapter) rvPhotosCollapsed.getAdapter()).selectAll(newState);
                item.setAllSelected(newState);
            }
            listener.onHeaderClick(position);
        }

        @Override
        public boolean onLongClick(View v) {
            // Consumes the long press outside selection mode and lets it pass in selection mode;
            // the header never calls onHeaderLongClick itself.
            return !selectionMode;
        }
    }


    public interface CollapsedListener {
        void onHeaderClick(int position);

        void onHeaderLongClick(int position);

        void onPhotoClick(FileMetaData media, int position, int groupPosition);
    }

}
