/*
 * Lists the files of one junk type, with a checkbox, label and formatted size for each. The parent
 * row fills it through `setItems` with the file list and the row's group position. Each file's
 * selection is stored on the file object itself, and every toggle goes to `ItemCheckListener` with
 * the file's position and the stored group position.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;

import java.util.List;
import java.util.Locale;

import album.QueuedItem;

public class PhoneJunkCleanFileTypeItemAdapter
    extends RecyclerView.Adapter<
        PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder> {

  Context context;

  /**
   * Null until `setItems` runs; `getItemCount` reports zero in that case, so no bind reads it
   * early.
   */
  private List<FileItem> items;

  private ItemCheckListener listener;

  /**
   * Parent row's position, sent back with every item check so the listener knows which group
   * changed.
   */
  private int groupPosition;

  public PhoneJunkCleanFileTypeItemAdapter(Context context, ItemCheckListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public class PhoneJunkCleanFileTypeItemAdapterViewHolder
      extends RecyclerView.ViewHolder {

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

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public void onBindViewHolder(
      PhoneJunkCleanFileTypeItemAdapterViewHolder holder, int position) {

    // Every element must be a `QueuedItem`, or this cast throws when the row is bound.
    QueuedItem fileItem = (QueuedItem) items.get(position);

    // The old listener is removed first, so restoring this file's selection at the `setChecked`
    // call below does not fire the previous file's toggle on a recycled holder.
    holder.cbJCleanItem.setOnCheckedChangeListener(null);
    holder.tvJCleanItemTitle.setText(fileItem.getLabel());
    holder.tvJCleanItemSize.setText(
        String.format(
            Locale.getDefault(),
            "%s",
            Formatter.formatFileSize(context, fileItem.getSize())));

    holder.cbJCleanItem.setChecked(fileItem.isSelected());
    // Toggles the item's own selection state, then reports the change for its group
    holder.cbJCleanItem.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          // The new state comes from flipping the stored flag rather than from `isChecked`; the
          // two match only because the box was just set from `isSelected`.
          boolean checked = !fileItem.isSelected();
          fileItem.setSelected(checked);
          listener.onItemChecked(position, groupPosition);
        });
  }

  @Override
  public PhoneJunkCleanFileTypeItemAdapterViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_phonejunk_clean_item, parent, false);

    return new PhoneJunkCleanFileTypeItemAdapterViewHolder(itemView);
  }

  public interface ItemCheckListener {
    void onItemChecked(int position, int groupPosition);
  }

  /**
   * The list is shared, not copied, and both values are replaced together before a full refresh,
   * so rebound rows capture the new group position.
   */
  public void setItems(List<FileItem> items, int groupPosition) {
    this.items = items;
    this.groupPosition = groupPosition;

    notifyDataSetChanged();
  }
}
