/*
 * Shows a flat timeline in which header rows and photo rows share one list: each header is
 * followed by its photos, up to the next header. Header rows show the date, a count and an
 * optional place. Photo rows load a thumbnail with Picasso over a file-type icon. Selection flags
 * live on the TimelineRow objects. Tapping a header toggles its whole run of photos, while tapping
 * a photo toggles it and recomputes its header's flag by scanning forward. Bulk changes and mode
 * switches refresh every row with notifyDataSetChanged.
 */
package com.valtalix.mz.appui.adapter;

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
import com.valtalix.mz.appui.fragments.PhotoTimelineExpandedFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.util.FileIconProvider;

import album.FileItem;

import app.permission.StorageManager2;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineExpandedAdapter
    extends RecyclerView.Adapter<PhotoTimelineExpandedAdapter.ViewHolder> {

  private OnItemActionListener listener;
  private boolean selectionMode = false, showPlace;
  private Context context;
  List<PhotoTimelineExpandedFragment.TimelineRow> sections;

  public PhotoTimelineExpandedAdapter(
      Context context,
      List<PhotoTimelineExpandedFragment.TimelineRow> sections,
      boolean showPlace,
      OnItemActionListener listener) {
    this.sections = sections;
    this.listener = listener;
    this.showPlace = showPlace;
    this.context = context;
  }

  /**
   * Clears header rows and photo rows alike and does not notify.
   */
  private void deselectAll() {
    for (PhotoTimelineExpandedFragment.TimelineRow row : sections) {
      row.setSelected(false);
    }
  }

  /**
   * View type 0 means a header, and any other value a photo row, matching getItemViewType.
   */
  private int getItemLayout(int viewType) {
    if (viewType == 0) return R.layout.item_photo_video_header;
    return R.layout.item_photo_video_expanded;
  }

  @Override
  public int getItemCount() {
    return sections != null ? sections.size() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    return sections.get(position).isHeader() ? 0 : 1;
  }

  public void clearSelection() {
    deselectAll();
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    int selectedCount = 0;
    for (PhotoTimelineExpandedFragment.TimelineRow row : sections) {
      // Headers are skipped, so a selected header adds nothing. For example, a header with 4
      // selected photos gives 4.
      if (!row.isHeader() && row.isSelected()) {
        selectedCount++;
      }
    }
    return selectedCount;
  }

  public List<FileItem> getSelectedItems() {
    List<FileItem> fileItems = new ArrayList<>();
    for (PhotoTimelineExpandedFragment.TimelineRow row : sections) {
      if (!row.isHeader() && row.isSelected()) {
        fileItems.add(row.getMedia());
      }
    }
    return fileItems;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    PhotoTimelineExpandedFragment.TimelineRow row = sections.get(position);
    if (selectionMode) {
      holder.cbSelect.setVisibility(View.VISIBLE);
      // Both header and photo rows show a checkbox reflecting that row's own flag.
      holder.cbSelect.setChecked(sections.get(position).isSelected());
    } else {
      holder.cbSelect.setVisibility(View.GONE);
    }
    if (row.isHeader()) {
      if (selectionMode) {
        holder.tvSelect.setVisibility(View.VISIBLE);
      } else {
        holder.tvSelect.setVisibility(View.GONE);
      }
      holder.tvDate.setText(row.getName());
      holder.tvNoOfItems.setText(context.getString(R.string.d_items, row.getCount()));
      if (showPlace) {
        if (row.getLocations() != null && row.getLocations().size() > 0) {
          holder.tvPlace.setVisibility(View.VISIBLE);
          holder.tvPlace.setText((String) row.getLocations().toArray()[0]);
        } else {
          holder.tvPlace.setVisibility(View.GONE);
        }
      } else {
        holder.tvPlace.setVisibility(View.GONE);
      }
    } else {
      FileItem fileItem = row.getMedia();
      // Cancels any load still pending on this recycled ImageView so an earlier row's image cannot
      // land here. The file-type icon then shows until a new load succeeds.
      Picasso.with(context).cancelRequest(holder.imgFile);
      holder.imgFile.setVisibility(View.INVISIBLE);
      holder.imgFileErrorDef.setVisibility(View.VISIBLE);
      holder.imgFileErrorDef.setImageResource(
          FileIconProvider.getInstance().getIconResource(fileItem));
      // Files of size zero skip loading and keep the icon. Otherwise the callback swaps the icon
      // and thumbnail visibility once Picasso finishes or fails.
      if(fileItem.getSize()>0)
      Picasso.with(context)
          .load(StorageManager2.getInstance().getFileUri(fileItem))
          .fit()
          .centerCrop()
          .priority(Picasso.Priority.HIGH)
          .tag("MemoryZone")
          .into(
              holder.imgFile,
              new Callback() {
                @Override
                public void onError() {
                  holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                  holder.imgFile.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onSuccess() {
                  holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                  holder.imgFile.setVisibility(View.VISIBLE);
                }
              });
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(getItemLayout(viewType), parent, false);
    return new ViewHolder(view);
  }

  public void selectAll() {
    for (PhotoTimelineExpandedFragment.TimelineRow row : sections) {
      // Flags headers as well as photos, so every header checkbox shows as checked.
      row.setSelected(true);
    }
    notifyDataSetChanged();
  }

  public void setSelectionMode(boolean mode) {
    selectionMode = mode;
    if (!mode) deselectAll();
    notifyDataSetChanged();
  }

  public interface OnItemActionListener {
    /**
     * From onClick, both numbers are the tapped position outside selection mode. In selection mode
     * the first number is the header's position, and the second is the last row changed, or the
     * tapped photo's position.
     */
    void onItemClick(int position, int index, PhotoTimelineExpandedFragment.TimelineRow row);

    void onItemLongClick(int position, PhotoTimelineExpandedFragment.TimelineRow row);
  }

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

      cbSelect.setClickable(false);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
      int position = getLayoutPosition();
      PhotoTimelineExpandedFragment.TimelineRow row = sections.get(position);
      // index and position start as the tapped row, and selection handling may change them.
      int index = position;
      if (selectionMode) {
        boolean selected = row.isSelected();
        selected = !selected;
        if (row.isHeader()) {
          position = index;
          row.setSelected(selected);
          // Rows [H0, P1, P2, H3]: tapping H0 sets H0, P1 and P2, stops at H3 with position 2, and
          // the listener gets (0, 2, H0). A header with no photos leaves position equal to index.
          for (int i = index + 1; i < sections.size(); i++) {
            PhotoTimelineExpandedFragment.TimelineRow nextRow = sections.get(i);
            if (nextRow.isHeader()) {
              position = i - 1;
              break;
            } else {
              nextRow.setSelected(selected);
              position = i;
            }
          }
        } else {
          // getIndex() is used as the list position of this photo's header, both to fetch the
          // header and to start the scan.
          index = row.getIndex();
          row.setSelected(selected);
          PhotoTimelineExpandedFragment.TimelineRow headerRow = sections.get(index);
          boolean selectAllCheck = true;
          // Scans all photos under the header until the next header or the end of the list. One
          // unselected photo makes the header flag false; with [H0, P1, P2], deselecting P1 clears
          // H0.
          for (int i = row.getIndex() + 1; i < sections.size(); i++) {
            PhotoTimelineExpandedFragment.TimelineRow nextRow = sections.get(i);
            if (nextRow.isHeader()) {
              break;
            } else {
              if (!nextRow.isSelected()) {
                selectAllCheck = false;
                break;
              }
            }
          }
          headerRow.setSelected(selectAllCheck);
        }
      }
      // Flags are changed here without a notify call, so refreshing rows is left to the listener.
      listener.onItemClick(index, position, row);
    }

    @Override
    public boolean onLongClick(View v) {
      if (selectionMode) return false;
      // Returns true without selecting whenever clHeader was bound for this holder, so only
      // holders without that view reach the selection below.
      if (clHeader != null) return true; // Ignore if header is long clicked
      int position = getLayoutPosition();
      PhotoTimelineExpandedFragment.TimelineRow row = sections.get(position);
      // Select the long-clicked item
      row.setSelected(true);
      listener.onItemLongClick(position, row);
      return true;
    }
  }
}
