/*
 * Shows media files as selectable cells, each with a file-type icon and, for non-empty files, a
 * Picasso thumbnail shown in place of it once loaded. setItems swaps in the list together with one
 * outer position, and every holder receives that same position and passes it to SelectionListener
 * when its cell is tapped. Selection lives in the items themselves, which must also implement
 * ItemStatus, so each bind sets the checkbox from the item's flag.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.selection.ItemStatus;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WhatsAppMediaRVAdapter extends RecyclerView.Adapter<WhatsAppMediaRVAdapter.ViewHolder> {

  /**
   * Assigned only by setItems, and getItemCount and binding read it, so setItems has to be called
   * before the adapter is asked for items.
   */
  List<FileMetaData> items;
  private SelectionListener listener;
  /**
   * The outer position given to setItems, not a cell index: after setItems(list, 3) every cell
   * reports 3 when clicked.
   */
  private int position;
  private Context context;

  public WhatsAppMediaRVAdapter(Context context,
      WhatsAppCleanTimelineCollapsedAdapter mWhatsAppCleanTimelineCollapsedAdapter,
      SelectionListener listener) {
    this.listener = listener;
    this.context = context;
  }

  public void setItems(List<FileMetaData> items, int position) {
    this.items = items;
    this.position = position;
    notifyDataSetChanged();
  }

  /**
   * Only updates each item's selected flag; the visible checkboxes change the next time cells are
   * bound.
   */
  public void setAllSelected(boolean selected) {
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      ((ItemStatus) items.get(i)).setSelected(selected);
    }
  }

  @NonNull
  @Override
  public WhatsAppMediaRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
      int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(@NonNull WhatsAppMediaRVAdapter.ViewHolder holder, int position) {
    bindHolder(holder, position);
  }

  public void bindHolder(WhatsAppMediaRVAdapter.ViewHolder holder, int position) {
    holder.bind(items.get(position), this.position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public WhatsAppMediaRVAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    return new WhatsAppMediaRVAdapter.ViewHolder(view);

  }

  private int getLayoutId() {
    return R.layout.item_whatsapp_media_cell;
  }

  public interface SelectionListener {

    void onSelectionChanged(boolean isSelected, int position);
  }

  public class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    @BindView(R.id.flMediaCell)
    FrameLayout flMediaCell;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    @BindView(R.id.cbSelect)
    CheckBox cbSelect;

    FileMetaData item;
    int position;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // The checkbox takes no clicks itself, so a tap anywhere in the cell reaches onClick and the
      // box only mirrors the item's flag.
      cbSelect.setClickable(false);
      itemView.setOnClickListener(this);
    }

    public void bind(FileMetaData item, int position) {
      this.item = item;
      this.position = position;
      cbSelect.setChecked(((ItemStatus) this.item).isSelected());
      // The type icon is shown on every bind and stays as the fallback until a thumbnail load
      // succeeds.
      imgFileErrorDef.setVisibility(View.VISIBLE);
      imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResId(this.item));
      // Zero-size files skip thumbnail loading; imgFile is cleared so a recycled holder shows only
      // the file-type icon.
      if ((this.item).getSize() > 0) {

        // Cancels any load still pending for the item this recycled holder showed before, so a
        // late result cannot land on the new item's cell.
        Picasso.with(context).cancelRequest(imgFile);
        Picasso.with(context).load(StorageManager.getInstance().getThumbnailUri(this.item)).fit().centerCrop()
            .priority(Picasso.Priority.HIGH)
            .tag("MemoryZone")
            .into(imgFile, new Callback() {
              @Override
              public void onSuccess() {
                // On success the thumbnail replaces the type icon; onError keeps the icon and
                // hides the image view.
                imgFileErrorDef.setVisibility(View.INVISIBLE);
                imgFile.setVisibility(View.VISIBLE);
              }

              @Override
              public void onError() {
                imgFileErrorDef.setVisibility(View.VISIBLE);
                imgFile.setVisibility(View.INVISIBLE);
              }
            });
      } else {
        Picasso.with(context).cancelRequest(imgFile);
        imgFile.setImageDrawable(null);
      }

    }

    @Override
    public void onClick(View v) {
      // Flips the model flag directly; the checkbox is redrawn on the next bind, and the listener
      // gets the adapter-wide position.
      boolean isSelected = !((ItemStatus) item).isSelected();
      ((ItemStatus) item).setSelected(isSelected);
      listener.onSelectionChanged(isSelected, position);
    }
  }
}
