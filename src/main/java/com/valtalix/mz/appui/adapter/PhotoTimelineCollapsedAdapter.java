/*
 * Shows one row per date group, each made of a header (date, item count, optional place and a
 * select checkbox) and a horizontal nested list of that group's photos driven by its own
 * PhotosRVAdapter. This adapter owns the selection mode and the sections list. The flags
 * themselves live on the DateGroup and SelectableMedia objects, which this adapter, the nested
 * adapters and header taps all change. Clicks inside the nested lists come back through the
 * PhotoItemListener methods and are passed on to the CollapsedItemListener. Mode switches and bulk
 * selection changes rebind every row with notifyDataSetChanged.
 */
package com.valtalix.mz.appui.adapter;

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
import com.valtalix.mz.appui.fragments.PhotoTimelineCollapsedFragment;

import album.FileItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineCollapsedAdapter
    extends RecyclerView.Adapter<PhotoTimelineCollapsedAdapter.ViewHolder>
    implements PhotosRVAdapter.PhotoItemListener {

  RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
  private CollapsedItemListener listener;
  /**
   * selectionMode starts off false; showPlace is fixed at construction and decides whether any
   * header may show a place.
   */
  private boolean selectionMode = false, showPlace;
  private Context context;
  /**
   * The caller's list is kept by reference, so changes made to it elsewhere need a notify call on
   * this adapter before they show.
   */
  List<PhotoTimelineCollapsedFragment.DateGroup> sections;

  public PhotoTimelineCollapsedAdapter(
      Context context,
      List<PhotoTimelineCollapsedFragment.DateGroup> sections,
      boolean showPlace,
      CollapsedItemListener listener) {
    this.sections = sections;
    this.listener = listener;
    this.showPlace = showPlace;
    this.context = context;
  }

  /**
   * Clears the per-item flags and the group flag together but does not notify; each caller
   * refreshes the list itself.
   */
  private void deselectAll() {
    for (PhotoTimelineCollapsedFragment.DateGroup group : sections) {
      for (PhotoTimelineCollapsedFragment.SelectableMedia selectableMedia : group.getItems()) {
        selectableMedia.setSelected(false);
      }
      group.setAllSelected(false);
    }
  }

  private int getItemLayout() {
    return R.layout.item_photo_video_collapsed;
  }

  @Override
  public void onItemLongClick(FileItem fileItem, int position, int pos) {
    // A long click from a nested list reaches the outer listener as onPhotoClick, carrying only
    // the group position pos.
    listener.onPhotoClick(pos);
  }

  @Override
  public int getItemCount() {
    // A null sections list counts as empty, giving zero rows.
    return sections != null ? sections.size() : 0;
  }

  public void clearSelection() {
    deselectAll();
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    int selectedCount = 0;
    for (PhotoTimelineCollapsedFragment.DateGroup group : sections) {
      if (group.isAllSelected()) {
        // Add total size of items i.e. group is completely selected
        selectedCount += group.getItems().size();
      } else {
        // Only groups that are not flagged as fully selected are counted item by item. For
        // example, a group of 12 with 3 items flagged adds 3, while a fully flagged group of 12
        // adds 12 without looping.
        for (PhotoTimelineCollapsedFragment.SelectableMedia selectableMedia : group.getItems()) {
          if (selectableMedia.isSelected()) {
            selectedCount++;
          }
        }
      }
    }
    return selectedCount;
  }

  @Override
  public void onItemClick(FileItem fileItem, int position, int absolutePosition) {
    if (selectionMode) {
      // absolutePosition is used as the outer group index. The group is updated only in selection
      // mode, before the listener is told.
      sections.get(absolutePosition).updateAllSelected();
    }
    listener.onPhotoLongClick(fileItem, position, absolutePosition);
  }

  public List<FileItem> getSelectedPhotos() {
    // Reads only the per-item flags, unlike getSelectedCount, which trusts the group flag. The
    // result keeps group order, then item order.
    List<FileItem> selectedMedia = new ArrayList<>();
    for (PhotoTimelineCollapsedFragment.DateGroup group : sections) {
      for (PhotoTimelineCollapsedFragment.SelectableMedia selectableMedia : group.getItems()) {
        if (selectableMedia.isSelected()) selectedMedia.add(selectableMedia.getMedia());
      }
    }
    return selectedMedia;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    PhotoTimelineCollapsedFragment.DateGroup group = sections.get(position);
    holder.tvDate.setText(group.getName());
    holder.tvNoOfItems.setText(
        context.getString(R.string.d_items, group.getItems().size()));
    if (selectionMode) {
      holder.cbSelect.setVisibility(View.VISIBLE);
      holder.tvSelect.setVisibility(View.VISIBLE);
      // The header checkbox mirrors the group flag, not a count of its selected items.
      holder.cbSelect.setChecked(sections.get(position).isAllSelected());
    } else {
      holder.cbSelect.setVisibility(View.GONE);
      holder.tvSelect.setVisibility(View.GONE);
    }
    if (showPlace) {
      if (group.getLocations() != null && group.getLocations().size() > 0) {
        holder.tvPlace.setVisibility(View.VISIBLE);
        // Only the first element of the locations collection is shown, so which place appears
        // depends on that collection's iteration order.
        holder.tvPlace.setText((String) group.getLocations().toArray()[0]);
      } else {
        holder.tvPlace.setVisibility(View.GONE);
      }
    } else {
      holder.tvPlace.setVisibility(View.GONE);
    }
    // Reuses the nested adapter attached in onCreateViewHolder. setData hands it this group's
    // items, the current mode and the outer position, so a recycled row switches to the new
    // group's photos.
    PhotosRVAdapter adapter =
        ((PhotosRVAdapter) holder.rvPhotosCollapsed.getAdapter());
    adapter.setData(sections.get(position).getItems(),selectionMode,position);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
     // Each row gets its own horizontal LinearLayoutManager and PhotosRVAdapter once, when it is
     // created, with this adapter as the listener. onBindViewHolder relies on that adapter being
     // present.
     RecyclerView rv=(RecyclerView) view.findViewById(R.id.rvPhotosCollapsed);
    rv.setLayoutManager(
        new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    // With no item animator, the nested list's rebinds after selection changes do not animate.
    rv.setItemAnimator(null);
    rv.setAdapter(new PhotosRVAdapter(context,this));
    return new ViewHolder(view);
  }

  /**
   * Sets every item flag and every group flag, then rebinds all rows so the checkboxes update.
   */
  public void selectAll() {
    for (PhotoTimelineCollapsedFragment.DateGroup group : sections) {
      for (PhotoTimelineCollapsedFragment.SelectableMedia selectableMedia : group.getItems()) {
        selectableMedia.setSelected(true);
      }
      group.setAllSelected(true);
    }
    notifyDataSetChanged();
  }

  public void setSelectionMode(boolean mode) {
    selectionMode = mode;
    // Leaving selection mode wipes all flags, so entering it again starts with nothing selected.
    if (!mode) deselectAll();
    notifyDataSetChanged();
  }

  public interface CollapsedItemListener {
    void onPhotoClick(int position);

    void onPhotoLongClick(FileItem fileItem, int position, int pos);

    void onHeaderClick(int position);
  }

  /**
   * This is an inner class, so it reads the outer adapter's sections, selectionMode and listener
   * directly.
   */
  public class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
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

      // The checkbox only displays state; taps on the header layout do the toggling in onClick.
      cbSelect.setClickable(false);
      clHeader.setOnClickListener(this);
      clHeader.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The layout position indexes sections directly, because each outer row is one group.
      int position = getLayoutPosition();
      PhotoTimelineCollapsedFragment.DateGroup group = sections.get(position);
      if (selectionMode) {
        // Select all items in group
        boolean selectAll = !group.isAllSelected();
        ((PhotosRVAdapter) rvPhotosCollapsed.getAdapter()).selectAll(selectAll);
        // The group flag is set after the nested adapter has updated its items. Outside selection
        // mode a tap only reaches the listener.
        group.setAllSelected(selectAll);
      }
      listener.onHeaderClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
      // Consumes the long press only outside selection mode, and does nothing else with it. In
      // selection mode it returns false so the event is not consumed.
      if (selectionMode) return false;
      return true;
    }
  }
}
