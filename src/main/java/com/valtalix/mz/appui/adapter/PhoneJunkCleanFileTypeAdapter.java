/*
 * Shows one RecyclerView row per junk type, each with a select-all checkbox, a total size and an
 * expandable nested list of that type's files. Each row's look comes from `itemsByType`: with no
 * batch for the type, only the title and description show; with a batch, the size and loading
 * animation show; with a non-empty batch, the checkbox and the expand header also work. The
 * batch's flagged bit stores whether the row is expanded, so a rebind restores it. Each holder
 * owns a nested `PhoneJunkCleanFileTypeItemAdapter`, created once and refilled on every bind. Row
 * and item checks both go to `FileTypeCheckListener` with the row's position.
 */
package com.valtalix.mz.appui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.LoadingAnimator;

import album.ItemBatch;

import model.JunkType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneJunkCleanFileTypeAdapter extends RecyclerView.Adapter<PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder>
    implements PhoneJunkCleanFileTypeItemAdapter.ItemCheckListener {
  /**
   * Row order: adapter positions index straight into this list, and that same index is sent to the
   * listener as the group position.
   */
  List<JunkType> fileTypes;

  private FileTypeCheckListener listener;
  /**
   * Read on every bind and click; a type with no entry is drawn as a header without size, checkbox
   * or expansion.
   */
  private Map<JunkType, ItemBatch> itemsByType;

  /**
   * Context for string lookup, size formatting, the loading animator and the nested list's layout
   * manager.
   */
  PhoneJunkCleanSettingsActivity activity;

  public PhoneJunkCleanFileTypeAdapter(
      List<JunkType> fileTypes,
      PhoneJunkCleanSettingsActivity activity,
      FileTypeCheckListener listener,
      Map<JunkType, ItemBatch> itemsByType) {
    this.fileTypes = fileTypes;
    this.activity = activity;
    this.listener = listener;
    this.itemsByType = itemsByType;
  }

  /**
   * The header click handler is attached only to rows whose batch has items, so `onClick` never
   * runs for empty or absent batches.
   */
  public class PhoneJunkCleanFileTypeAdapterItemViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    @BindView(R.id.clJCleanHeader)
    ConstraintLayout clJCleanHeader;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.cbJClean)
    CheckBox cBJClean;

    @BindView(R.id.tvJCleanType)
    TextViewCustomFont tvJCleanType;

    @BindView(R.id.tvJCleanSize)
    TextViewCustomFont tvJCleanSize;

    @BindView(R.id.imgDropDown)
    ImageView imgDropDown;

    @BindView(R.id.imgArrowUp)
    ImageView imgArrowUp;

    @BindView(R.id.clJCleanTypeDetail)
    ConstraintLayout clJCleanTypeDetail;

    @BindView(R.id.tvJCleanTypeDesc)
    TextViewCustomFont tvJCleanTypeDesc;

    @BindView(R.id.rvJCleanTypeItems)
    RecyclerView rvJCleanTypeItems;

    public PhoneJunkCleanFileTypeAdapterItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    private void showLoadingAnimation() {
      LoadingAnimator.getInstance().show(imgLoadingFiles, activity);
    }

    private void hideLoadingAnimation() {
      LoadingAnimator.getInstance().hide(imgLoadingFiles, activity);
    }

    // Expands or collapses the item list of the tapped file type
    @Override
    public void onClick(View v) {
      // The layout position is used as the `fileTypes` index, the same way `onBindViewHolder`
      // reads its position.
      int position = getLayoutPosition();
      JunkType junkType = fileTypes.get(position);

      // Not null here, because `onBindViewHolder` registers this click handler only after finding
      // a batch with items.
      ItemBatch itemBatch = itemsByType.get(junkType);

      // The flagged bit is the expanded state; it flips here and the views are set to match, using
      // the same mapping as the bind code.
      if (itemBatch.isFlagged()) {
        itemBatch.setFlagged(false);
        imgDropDown.setVisibility(View.VISIBLE);
        imgArrowUp.setVisibility(View.INVISIBLE);
        clJCleanTypeDetail.setVisibility(View.GONE);
      } else {
        itemBatch.setFlagged(true);
        imgDropDown.setVisibility(View.INVISIBLE);
        imgArrowUp.setVisibility(View.VISIBLE);
        clJCleanTypeDetail.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * The item's own position is dropped; the listener only learns which group changed and must
   * re-read that group's batch.
   */
  @Override
  public void onItemChecked(int position, int groupPosition) {
    listener.onFileTypeItemChanged(groupPosition);
  }

  @Override
  public int getItemCount() {
    return fileTypes.size();
  }

  @Override
  public void onBindViewHolder(
      PhoneJunkCleanFileTypeAdapterItemViewHolder holder, int position) {
    JunkType junkType = fileTypes.get(position);
    // Holders are recycled, so every view is first reset to the empty state; otherwise a row
    // without a batch would keep the previous row's size, check and expansion.
    holder.hideLoadingAnimation();
    holder.cBJClean.setVisibility(View.INVISIBLE);
    // The listener is removed before `setChecked(false)`, or the reset would report an uncheck for
    // whichever row this holder showed before.
    holder.cBJClean.setOnCheckedChangeListener(null);
    holder.cBJClean.setChecked(false);
    holder.cBJClean.setEnabled(false);
    holder.tvJCleanSize.setVisibility(View.INVISIBLE);
    holder.imgDropDown.setVisibility(View.INVISIBLE);
    holder.imgArrowUp.setVisibility(View.INVISIBLE);
    holder.tvJCleanType.setText(
        activity.getString(junkType.getPhoneJunkFileTypeTitleText(junkType)));
    holder.tvJCleanTypeDesc.setText(
        activity.getString(junkType.getPhoneJunkFileTypeDescriptionText(junkType)));
    // A stale header click handler is removed too, so an empty row cannot be expanded.
    holder.clJCleanHeader.setOnClickListener(null);
    holder.clJCleanTypeDetail.setVisibility(View.GONE);

    ItemBatch itemBatch = itemsByType.get(junkType);
    if (itemBatch != null) {
      // The loading animation starts as soon as a batch exists, whether or not it has any items.
      holder.showLoadingAnimation();
      holder.cBJClean.setVisibility(View.VISIBLE);
      holder.tvJCleanSize.setVisibility(View.VISIBLE);
      holder.tvJCleanSize.setText(
          String.format(
              Locale.getDefault(),
              "%s",
              Formatter.formatFileSize(activity, itemBatch.getTotalSize())));
      // A batch with zero items leaves the checkbox visible but disabled and unchecked, with no
      // arrow and no click handler.
      if (itemBatch.getItemCount() > 0) {
        holder.cBJClean.setEnabled(true);
        // The check is set while no listener is attached, so showing the batch's `isComplete`
        // state does not fire `onFileTypeChecked`.
        holder.cBJClean.setChecked(itemBatch.isComplete());

        if (itemBatch.isFlagged()) {
          holder.imgDropDown.setVisibility(View.INVISIBLE);
          holder.imgArrowUp.setVisibility(View.VISIBLE);
          holder.clJCleanTypeDetail.setVisibility(View.VISIBLE);
        } else {
          holder.imgDropDown.setVisibility(View.VISIBLE);
          holder.imgArrowUp.setVisibility(View.INVISIBLE);
          holder.clJCleanTypeDetail.setVisibility(View.GONE);
        }
        // The listener reports the position captured at this bind, after the initial check state
        // has been applied.
        holder.cBJClean.setOnCheckedChangeListener(
            (buttonView, isChecked) -> listener.onFileTypeChecked(isChecked, position));
        // The cast holds because `onCreateViewHolder` installs this adapter type on every row's
        // nested list.
        PhoneJunkCleanFileTypeItemAdapter itemAdapter =
            (PhoneJunkCleanFileTypeItemAdapter) holder.rvJCleanTypeItems.getAdapter();
        // The row position is passed as the group position, so item checks in the nested list
        // report back which row they belong to.
        itemAdapter.setItems(itemBatch.getItems(), position);
        holder.clJCleanHeader.setOnClickListener(holder);
      }
    }
  }

  @Override
  public PhoneJunkCleanFileTypeAdapterItemViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_phonejunk_clean, parent, false);

    // The nested list is set up once per holder; later binds only swap its items through
    // `setItems`.
    RecyclerView recyclerView = itemView.findViewById(R.id.rvJCleanTypeItems);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.setAdapter(new PhoneJunkCleanFileTypeItemAdapter(activity, this));
    return new PhoneJunkCleanFileTypeAdapterItemViewHolder(itemView);
  }

  /**
   * Receives both single-item changes within a group and whole-group check changes, keyed by the
   * row position.
   */
  public interface FileTypeCheckListener {
    void onFileTypeItemChanged(int groupPosition);

    void onFileTypeChecked(boolean isChecked, int groupPosition);
  }
}
