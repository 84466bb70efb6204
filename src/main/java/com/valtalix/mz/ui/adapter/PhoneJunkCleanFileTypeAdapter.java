/*
 * Shows one expandable row per junk type, each with a checkbox, a total size and a nested list of
 * that type's files. Row order comes from the fileTypes array, while each row's data comes from
 * the shared map keyed by type; a type with no map entry is drawn in a loading state. Every row
 * owns a nested file-list adapter, created with the holder and refilled on each bind, which
 * reports file checks back here to be forwarded to the FileTypeListener. Expand state lives on the
 * JunkGroup, so header taps and later rebinds agree.
 */
package com.valtalix.mz.ui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.common.JunkType;
import com.valtalix.mz.backend.junk.JunkGroup;
import com.valtalix.mz.ui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.ui.util.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.Locale;
import java.util.Map;

public class PhoneJunkCleanFileTypeAdapter
    extends RecyclerView.Adapter<
        PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder>
    implements PhoneJunkCleanFileTypeItemAdapter.ItemCheckListener {

  PhoneJunkCleanSettingsActivity activity;
  /**
   * Fixes row order and count; a row's position indexes this array, and the type found there is
   * the key into the group map.
   */
  JunkType[] fileTypes;
  /**
   * Read on each bind and header tap rather than copied, so entries the caller adds appear the
   * next time a row is bound.
   */
  private Map<JunkType, JunkGroup> typeInfoMap;

  private FileTypeListener listener;

  @Override
  public PhoneJunkCleanFileTypeAdapterItemViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_phonejunk_clean, parent, false);
    // The nested list is set up once per holder here, not per bind; onBindViewHolder only swaps
    // its items. Passing this adapter as the listener routes file checks through
    // onItemCheckedChanged.
    RecyclerView rvItems = itemView.findViewById(R.id.rvJCleanTypeItems);
    rvItems.setLayoutManager(new LinearLayoutManager(this.activity));
    rvItems.setAdapter(new PhoneJunkCleanFileTypeItemAdapter(this.activity, this));
    return new PhoneJunkCleanFileTypeAdapterItemViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(
      PhoneJunkCleanFileTypeAdapterItemViewHolder holder, int position) {
    JunkType fileType = this.fileTypes[position];

    // Holders are reused, so every view is first put back into the loading state; without this a
    // row could keep the checkbox, size or expanded detail of the type it showed before.
    holder.startLoadingAnimation();
    holder.cBJClean.setVisibility(View.INVISIBLE);
    // The listener is removed before setChecked so that resetting the box does not report a toggle
    // for the position an old listener captured.
    holder.cBJClean.setOnCheckedChangeListener(null);
    holder.cBJClean.setChecked(false);
    holder.cBJClean.setEnabled(false);
    holder.tvJCleanSize.setVisibility(View.INVISIBLE);
    holder.imgDropDown.setVisibility(View.INVISIBLE);
    holder.imgArrowUp.setVisibility(View.INVISIBLE);
    holder.tvJCleanType.setText(
        this.activity.getString(JunkType.getPhoneJunkFileTypeTitleText(fileType)));
    holder.tvJCleanTypeDesc.setText(
        this.activity.getString(JunkType.getPhoneJunkFileTypeDescriptionText(fileType)));
    holder.clJCleanHeader.setOnClickListener(null);
    holder.clJCleanTypeDetail.setVisibility(View.GONE);

    JunkGroup junkGroup = this.typeInfoMap.get(fileType);
    // No group yet means this type's data is not ready; the row keeps its spinner and stays
    // non-interactive until it is bound again with data.
    if (junkGroup == null) {
      return; // Loading animation not stopped so wait for data
    }

    holder.stopLoadingAnimation();

    holder.cBJClean.setVisibility(View.VISIBLE);
    holder.tvJCleanSize.setVisibility(View.VISIBLE);
    holder.tvJCleanSize.setText(
        String.format(Locale.getDefault(), "%s", Formatter.formatFileSize(activity, junkGroup.getTotalSize())));

    // A group with no files still shows its size, but its checkbox stays disabled and the header
    // gets no click listener, so it can be neither selected nor expanded.
    if (junkGroup.getFileCount() > 0) {
      holder.cBJClean.setEnabled(true);
      holder.cBJClean.setChecked(junkGroup.isSelected());

      if (junkGroup.isExpanded()) {
        holder.imgDropDown.setVisibility(View.INVISIBLE);
        holder.imgArrowUp.setVisibility(View.VISIBLE);
        holder.clJCleanTypeDetail.setVisibility(View.VISIBLE);
      } else {
        holder.imgDropDown.setVisibility(View.VISIBLE);
        holder.imgArrowUp.setVisibility(View.INVISIBLE);
        holder.clJCleanTypeDetail.setVisibility(View.GONE);
      }

      // Attached only after setChecked above, so restoring the saved selection does not fire it;
      // later user toggles report this row's position.
      holder.cBJClean.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              listener.onTypeCheckToggled(isChecked, position);
            }
          });

      ((PhoneJunkCleanFileTypeItemAdapter) holder.rvJCleanTypeItems.getAdapter())
          .setItems(junkGroup.getFiles(), position);
      // Registered last, after the nested list has been given this group's files and group
      // position.
      holder.clJCleanHeader.setOnClickListener(holder);
    }
  }

  @Override
  public int getItemCount() {
    return this.fileTypes.length;
  }

  public PhoneJunkCleanFileTypeAdapter(
      JunkType[] fileTypes,
      PhoneJunkCleanSettingsActivity phoneJunkCleanSettingsActivity,
      FileTypeListener fileTypeListener,
      Map<JunkType, JunkGroup> junkGroups) {
    this.fileTypes = fileTypes;
    this.activity = phoneJunkCleanSettingsActivity;
    this.listener = fileTypeListener;
    this.typeInfoMap = junkGroups;
  }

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

    @Override
    public void onClick(View v) {
      // Layout position picks the type, and its group's expanded flag is flipped with the arrows
      // and detail panel updated directly, without a rebind. Example: a collapsed group becomes
      // expanded, the up arrow and detail show, and a later bind of the same position reads
      // isExpanded as true and draws it the same way.
      int position = getLayoutPosition();
      JunkType fileType = fileTypes[position];
      JunkGroup junkGroup = typeInfoMap.get(fileType);
      if (junkGroup.isExpanded()) {
        junkGroup.setExpanded(false);
        imgDropDown.setVisibility(View.VISIBLE);
        imgArrowUp.setVisibility(View.INVISIBLE);
        clJCleanTypeDetail.setVisibility(View.GONE);
      } else {
        junkGroup.setExpanded(true);
        imgDropDown.setVisibility(View.INVISIBLE);
        imgArrowUp.setVisibility(View.VISIBLE);
        clJCleanTypeDetail.setVisibility(View.VISIBLE);
      }
    }

    private void startLoadingAnimation() {
      LoadingIndicator.getInstance().start(imgLoadingFiles, activity);
    }

    private void stopLoadingAnimation() {
      LoadingIndicator.getInstance().stop(imgLoadingFiles, activity);
    }
  }

  @Override
  public void onItemCheckedChanged(int childPosition, int groupPosition) {
    listener.onHeaderToggled(groupPosition);
  }

  /**
   * Implemented by the adapter's owner: onTypeCheckToggled reports a type checkbox change,
   * onHeaderToggled a file check inside a type.
   */
  public interface FileTypeListener {

    void onTypeCheckToggled(boolean isChecked, int position);

    void onHeaderToggled(int groupPosition);
  }
}
