/*
 * Renders the timeline as one flat list of header and media items. The items after a header, up to
 * the next header, are treated as that header's group. Headers show a date label, a count and an
 * optional place; media rows show a file-type icon and load a thumbnail over it with Picasso.
 * Selection is kept in each TimelineItem's checked flag in the list passed in. Row taps in
 * ViewHolder.onClick keep header and media flags in step within a group, and countSelected and
 * getSelectedItems read the media flags back. Taps and long presses on qualifying rows go to the
 * ExpandedListener.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icon.FileIconProvider;
import com.valtalix.mz.ui.fragments.PhotoTimelineExpandedFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineExpandedAdapter extends RecyclerView.Adapter {
  List<PhotoTimelineExpandedFragment.TimelineItem> items;

  private ExpandedListener listener;
  private boolean selectionMode = false, showPlaces = false;
  private Context context;

  public PhotoTimelineExpandedAdapter(
      Context context,
      List<PhotoTimelineExpandedFragment.TimelineItem> items,
      boolean showPlaces,
      ExpandedListener listener) {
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

  public void bindHolder(ViewHolder holder, int position) {
    PhotoTimelineExpandedFragment.TimelineItem item = items.get(position);
    if (selectionMode) {
      holder.cbSelect.setVisibility(View.VISIBLE);
      // In selection mode both headers and media rows show the checkbox, each reflecting its own
      // checked flag.
      holder.cbSelect.setChecked(items.get(position).isChecked());
    } else {
      holder.cbSelect.setVisibility(View.GONE);
    }

    if (item.isHeader()) {
      if (selectionMode) {
        holder.tvSelect.setVisibility(View.VISIBLE);
      } else {
        holder.tvSelect.setVisibility(View.GONE);
      }
      holder.tvDate.setText(item.getDateLabel());
      // A header's count comes from the header item itself, not from counting the rows that follow
      // it.
      holder.tvNoOfItems.setText(context.getString(R.string.d_items, item.getItemCount()));

      // Only the first key in the collection's iteration order is shown; a null or empty
      // collection hides the place line.
      if (showPlaces && item.getKeys() != null && item.getKeys().size() > 0) {
        holder.tvPlace.setVisibility(View.VISIBLE);
        holder.tvPlace.setText((String) item.getKeys().toArray()[0]);
      } else {
        holder.tvPlace.setVisibility(View.GONE);
      }
    } else {
      FileMetaData media = item.getMedia();
      // A recycled holder may still have a load pending for an earlier item, so that load is
      // cancelled before the row is set up. This keeps a late result from landing in this row.
      Picasso.with(context).cancelRequest(holder.imgFile);
      // The file-type icon shows and the thumbnail view stays hidden until a load succeeds.
      // Zero-size media never start a load and keep the icon.
      holder.imgFile.setVisibility(View.INVISIBLE);
      holder.imgFileErrorDef.setVisibility(View.VISIBLE);
      holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResId(media));
      if (media.getSize() > 0)
        Picasso.with(context)
            .load(StorageManager.getInstance().getThumbnail(media))
            .fit()
            .centerCrop()
            .priority(Picasso.Priority.HIGH)
            .tag("MemoryZone")
            .into(
                holder.imgFile,
                new Callback() {
                  @Override
                  public void onSuccess() {
                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onError() {
                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                  }
                });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // 0 marks a header row and 1 a media row; getLayoutForType maps them back to layouts.
    if (items.get(position).isHeader()) return 0;
    else return 1;
  }

  public ViewHolder createHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(getLayoutForType(viewType), parent, false);

    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Leaving selection mode clears every checked flag before the full refresh hides the checkboxes.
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
   * Headers are skipped even when checked, so only media count: a header plus three checked photos
   * gives 3.
   */
  public int countSelected() {
    int count = 0;
    for (PhotoTimelineExpandedFragment.TimelineItem item : items) {
      if (!item.isHeader() && item.isChecked()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Headers are checked too, so their checkboxes also appear selected after the refresh.
   */
  public void selectAll() {
    for (PhotoTimelineExpandedFragment.TimelineItem item : items) {
      item.setChecked(true);
    }
    notifyDataSetChanged();
  }

  /**
   * Does not notify; callers refresh afterwards.
   */
  private void deselectAll() {
    for (PhotoTimelineExpandedFragment.TimelineItem item : items) {
      item.setChecked(false);
    }
  }

  /**
   * Returns media in list order, leaving out headers.
   */
  public List<FileMetaData> getSelectedItems() {
    List<FileMetaData> selectedItems = new ArrayList<>();
    for (PhotoTimelineExpandedFragment.TimelineItem item : items) {
      if (!item.isHeader() && item.isChecked()) {
        selectedItems.add(item.getMedia());
      }
    }
    return selectedItems;
  }

  public interface ExpandedListener {
    void onItemClick(
        int position, int groupPosition, PhotoTimelineExpandedFragment.TimelineItem item);

    void onItemLongClick(int groupPosition, PhotoTimelineExpandedFragment.TimelineItem item);
  }

  /**
   * Any type other than 0 falls back to the media layout.
   */
  private int getLayoutForType(int itemType) {
    switch (itemType) {
      case 0:
        return R.layout.item_photo_video_header;
      case 1:
        return R.layout.item_photo_video_expanded;
    }
    return R.layout.item_photo_video_expanded;
  }

  /**
   * One holder class serves both row types; fields whose view is absent from a row's layout stay
   * null.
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

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // The checkbox never toggles itself; its state comes only from bindHolder.
      cbSelect.setClickable(false);

      // The whole row is the tap target, for headers and media alike.
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
      int position = getLayoutPosition();
      PhotoTimelineExpandedFragment.TimelineItem item = items.get(position);
      int parentPosition = position;
      int lastPosition = position;
      // Example: a header at 0, media at 1 to 3, and the next header at 4. Tapping the unchecked
      // header checks 0 through 3 and sets lastPosition to 3. Tapping the media at 2 flips it,
      // takes parentPosition from item.getPosition() (0 here) and checks the header only if 1 to 3
      // are all checked. Outside selection mode both positions stay at the tapped index.
      if (selectionMode) {
        boolean newState = !item.isChecked();
        if (item.isHeader()) {
          item.setChecked(newState);
          for (int i = position + 1; i < items.size(); i++) {
            PhotoTimelineExpandedFragment.TimelineItem nextItem = items.get(i);
            if (nextItem.isHeader()) {
              // reached the end of this group
              break;
            } else {
              nextItem.setChecked(newState);
              lastPosition = i;
            }
          }
        } else {
          item.setChecked(newState);
          parentPosition = item.getPosition();
          PhotoTimelineExpandedFragment.TimelineItem header = items.get(parentPosition);
          boolean allChecked = true;
          // The scan starts after the header rather than after the tapped item, so the whole group
          // is checked. It stops at the first unchecked item.
          for (int i = item.getPosition() + 1; i < items.size(); i++) {
            PhotoTimelineExpandedFragment.TimelineItem nextItem = items.get(i);
            if (nextItem.isHeader()) {
              // reached the end of this group
              break;
            } else if (!nextItem.isChecked()) {
              allChecked = false;
              break;
            }
          }
          header.setChecked(allChecked);
        }
      }
      // The listener receives the header or tapped index and the last index touched, in its
      // position and groupPosition slots. Rows are not rebound here, so changed flags reach the
      // views on the next bind.
      listener.onItemClick(parentPosition, lastPosition, item);
    }

    @Override
    public boolean onLongClick(View view) {
      // In selection mode the long press is not consumed.
      if (selectionMode) return false;

      else {
        // Only rows whose layout has no clHeader view act: the item is checked and reported. The
        // press is consumed either way.
        if (clHeader == null) {
          int position = getLayoutPosition();
          PhotoTimelineExpandedFragment.TimelineItem item = items.get(position);
          item.setChecked(true);
          listener.onItemLongClick(position, item);
        }
      }
      return true;
    }
  }
}
