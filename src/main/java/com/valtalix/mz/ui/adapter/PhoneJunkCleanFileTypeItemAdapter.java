/*
 * Lists the files of one junk type inside an expanded row, each with a checkbox, title and size.
 * The parent row hands it a file list and its own position through setItems. Each checkbox change
 * updates the file's selected flag and reports both the file's and the group's position to the
 * ItemCheckListener. Items are stored as FileMetaData but must be JunkFileItem when bound.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.junk.JunkFileItem;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;
import java.util.Locale;

public class PhoneJunkCleanFileTypeItemAdapter
    extends RecyclerView.Adapter<
        PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder> {

  Context context;
  private List<FileMetaData> items;
  private ItemCheckListener listener;
  /**
   * Position of the parent type row, refreshed on every setItems and passed back with each check
   * so the listener can tell which type changed.
   */
  private int groupPosition;

  public PhoneJunkCleanFileTypeItemAdapter(Context context, ItemCheckListener itemCheckListener) {
    this.context = context;
    this.listener = itemCheckListener;
  }

  /**
   * Replaces the whole list and redraws every row with no per-item diff; the parent adapter calls
   * this on each bind of a row that has files.
   */
  public void setItems(List<FileMetaData> items, int groupPosition) {
    this.items = items;
    this.groupPosition = groupPosition;
    this.notifyDataSetChanged();
  }

  @Override
  public PhoneJunkCleanFileTypeItemAdapterViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_phonejunk_clean_item, parent, false);
    return new PhoneJunkCleanFileTypeItemAdapterViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(
      PhoneJunkCleanFileTypeItemAdapterViewHolder holder, final int position) {
    // The cast fails unless the element at this position is a JunkFileItem.
    final JunkFileItem item = (JunkFileItem) items.get(position);

    // Cleared before setChecked so that showing the saved selection on a reused holder does not
    // toggle any item.
    holder.cbJCleanItem.setOnCheckedChangeListener(null);

    holder.tvJCleanItemTitle.setText(item.getTitle());
    holder.tvJCleanItemSize.setText(
        String.format(
            Locale.getDefault(), "%s", Formatter.formatFileSize(context, (item).getSize())));
    holder.cbJCleanItem.setChecked(item.isSelected());

    holder.cbJCleanItem.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Flips the stored flag rather than copying isChecked, then reports the bound position
            // and the group position recorded by the last setItems.
            item.setSelected(!item.isSelected());
            listener.onItemCheckedChanged(position, groupPosition);
          }
        });
  }

  @Override
  public int getItemCount() {
    // A null list, before the first setItems, counts as empty.
    return items != null ? items.size() : 0;
  }

  public class PhoneJunkCleanFileTypeItemAdapterViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.clJCleanItemContainer)
    ConstraintLayout clJCleanItemContainer;

    @BindView(R.id.cbJCleanItem)
    CheckBox cbJCleanItem;

    @BindView(R.id.tvJCleanItemTitle)
    TextViewCustomFont tvJCleanItemTitle;

    @BindView(R.id.tvJCleanItemSize)
    TextViewCustomFont tvJCleanItemSize;

    public PhoneJunkCleanFileTypeItemAdapterViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public interface ItemCheckListener {
    void onItemCheckedChanged(int childPosition, int groupPosition);
  }
}
