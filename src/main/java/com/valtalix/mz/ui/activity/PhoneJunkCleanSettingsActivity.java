/*
 * Scans every JunkType one after another, shows the grouped results in a list whose rows can be
 * checked, and starts the cleaning screen with the chosen files. Each finished scan stores its
 * JunkGroup in resultsByType, which the adapter shares, and adds to the running totals itemCount,
 * selectedCount and totalBytes. Toggle handlers adjust those totals by removing the group's stored
 * selection and adding the recount. After cleaning returns OK, onActivityResult removes deleted
 * files and refreshSelectionTotals rebuilds every total from scratch, closing the screen if no
 * files remain.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.JunkType;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.common.FileMetaData;
import com.valtalix.mz.backend.common.ResultCallback;
import com.valtalix.mz.backend.data.FileSelectionHelper;
import com.valtalix.mz.backend.data.JunkFileItem;
import com.valtalix.mz.backend.data.JunkGroup;
import com.valtalix.mz.backend.data.JunkScanResult;
import com.valtalix.mz.backend.data.error.OperationError;
import com.valtalix.mz.ui.adapter.PhoneJunkCleanFileTypeAdapter;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneJunkCleanSettingsActivity extends BaseActivity
    implements PhoneJunkCleanFileTypeAdapter.FileTypeListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.tvJCleanSize)
  TextViewCustomFont tvJCleanSize;

  @BindView(R.id.tvJCleanText)
  TextViewCustomFont tvJCleanText;

  @BindView(R.id.tvSelectItems)
  TextViewCustomFont tvSelectItems;

  @BindView(R.id.rvJClean)
  RecyclerView rvJClean;

  @BindView(R.id.btnJCleanParent)
  LinearLayout btnJCleanParent;

  @BindView(R.id.btnJClean)
  ButtonCustomFont btnJClean;

  @BindView(R.id.imgJCleanEmpty)
  ImageView imgJCleanEmpty;

  PhoneJunkCleanFileTypeAdapter fileTypeAdapter;
  /**
   * The array order is both the scan order and the adapter's row order, so a row position maps
   * directly to fileTypes[position].
   */
  JunkType[] fileTypes = JunkType.values();
  /**
   * Index of the type being scanned; it equals fileTypes.length once every scan has succeeded.
   */
  private int scanIndex = 0;
  private List<String> pendingScanIds = new ArrayList<>();
  /**
   * Shared with the adapter; types not yet scanned have no entry here.
   */
  private Map<JunkType, JunkGroup> resultsByType = new HashMap<>();
  private String sizeText = null;
  private long totalBytes = 0;
  private int selectedCount = 0;
  private int itemCount = 0;
  /**
   * Set only when the last scan's result is applied; the clean button stays disabled until then.
   */
  private boolean scanComplete = false;

  @Override
  public void onPrepareData() {}

  @Override
  public boolean isToolbarEnabled() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .applyFont(
                    this,
                    getResources().getString(R.string.str_junk_clean),
                    "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setupList();
    scanNextType();
  }

  private void setupList() {
    itemCount = 0;
    selectedCount = 0;
    totalBytes = 0;
    sizeText = Formatter.formatFileSize(this, totalBytes);
    tvJCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeText));
    // scanIndex is 0 here, so this shows the first type's title and needs JunkType to have at
    // least one value.
    String title = getString(JunkType.getPhoneJunkFileTypeTitleText(fileTypes[scanIndex]));
    tvJCleanText.setText(getResources().getString(R.string.str_scanning, title));
    updateCleanButton();
    rvJClean.setLayoutManager(new LinearLayoutManager(this));
    fileTypeAdapter =
        new PhoneJunkCleanFileTypeAdapter(fileTypes, this, this, resultsByType);
    rvJClean.setAdapter(fileTypeAdapter);
  }

  /**
   * Before the scan finishes the button is disabled and dimmed to 0.1 alpha. Afterwards the whole
   * button container is hidden if nothing was found, otherwise the button is enabled only while at
   * least one file is selected. The label always shows the current sizeText.
   */
  private void updateCleanButton() {
    if (scanComplete) {
      if (itemCount == 0) {
        btnJCleanParent.setVisibility(View.GONE);
      } else {
        if (selectedCount == 0) {
          btnJClean.setEnabled(false);
          btnJClean.setAlpha(0.1f);
        } else {
          btnJClean.setEnabled(true);
          btnJClean.setAlpha(1f);
        }
      }
    } else {
      btnJClean.setEnabled(false);
      btnJClean.setAlpha(0.1f);
    }

    btnJClean.setText(getString(R.string.str_clean_size, sizeText));
  }

  // Scans one junk type at a time; each finished scan starts the next one
  private void scanNextType() {
    // When scanIndex reaches the end nothing more is started; completion is detected in
    // handleScanResult instead.
    if (scanIndex < fileTypes.length) {
      ResultCallback callback =
          new ResultCallback<JunkScanResult>() {
            @Override
            public void onSuccess(JunkScanResult result) {
              String taskId = result.getTaskId();
              // Ids not pending, such as after an error cleared the list or after onDestroy, are
              // ignored.
              if (pendingScanIds.contains(taskId)) {
                pendingScanIds.remove(taskId);
                // The next scan is started before this result is applied on the UI thread, so
                // handleScanResult sees scanIndex already advanced: it shows the next type's
                // title, or marks completion when scanIndex equals fileTypes.length.
                scanIndex++;
                scanNextType();

                runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        handleScanResult(result);
                      }
                    });
              }
            }

            @Override
            public void onError(OperationError error) {
              // An error only clears the pending ids; no further type is scanned, scanComplete
              // stays false and the clean button stays disabled.
              if (!pendingScanIds.isEmpty()) {
                pendingScanIds.clear();
              }
            }
          };

      String taskId =
          StorageManager.getInstance()
              .scanJunk(fileTypes[scanIndex], callback);
      pendingScanIds.add(taskId);
      // The id is added before runTask, so even a callback that arrives immediately finds it
      // pending.
      StorageManager.getInstance().runTask(taskId);
    }
  }

  private void handleScanResult(JunkScanResult result) {
    JunkGroup junkGroup = result.getJunkGroup();
    // A later result for the same type replaces the stored group.
    resultsByType.put(junkGroup.getJunkType(), junkGroup);
    itemCount += junkGroup.getItemCount();
    selectedCount += junkGroup.getSelectedCount();
    // Only the size of files the scan left selected counts toward the total to clean.
    totalBytes += junkGroup.getSelectedSize();
    sizeText = Formatter.formatFileSize(this, totalBytes);
    tvJCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeText));
    if (scanIndex < fileTypes.length) {
      String title =
          getString(JunkType.getPhoneJunkFileTypeTitleText(fileTypes[scanIndex]));
      tvJCleanText.setText(getResources().getString(R.string.str_scanning, title));
    } else {
      scanComplete = true;
      if (itemCount == 0) {
        tvJCleanText.setVisibility(View.INVISIBLE);
        rvJClean.setVisibility(View.GONE);
        imgJCleanEmpty.setVisibility(View.VISIBLE);
        tvSelectItems.setText(getResources().getString(R.string.str_junk_no_items_to_clean));
      } else {
        tvJCleanText.setText(getResources().getString(R.string.str_can_be_cleaned));
        tvSelectItems.setText(getResources().getString(R.string.str_junk_select_items_clean));
      }

      updateCleanButton();
    }
    // A whole new group may have arrived, so every row is refreshed.
    fileTypeAdapter.notifyDataSetChanged();
  }

  @Override
  public void onTypeCheckToggled(boolean isChecked, int position) {
    setGroupChecked(isChecked, position);
    fileTypeAdapter.notifyItemChanged(position);
  }

  @Override
  public void onHeaderToggled(int position) {
    recountGroupSelection(position);
    fileTypeAdapter.notifyItemChanged(position);
  }

  private void setGroupChecked(boolean isChecked, int position) {
    JunkGroup junkGroup = resultsByType.get(fileTypes[position]);
    List<FileMetaData> fileMetaDataList = junkGroup.getFiles();
    int typeCount = 0;
    long typeSize = 0;
    for (FileMetaData fd : fileMetaDataList) {
      JunkFileItem jfi = (JunkFileItem) fd;
      jfi.setSelected(isChecked);
      if (isChecked) {
        typeCount++;
        typeSize += jfi.getSize();
      }
    }

    // The group's old selection is swapped for the new one; for example 10 selected in total, 3 in
    // this group before and 5 now gives 10 - 3 + 5 = 12. This only stays right if the group's
    // stored count matches what was added to the total earlier.
    selectedCount = selectedCount - junkGroup.getSelectedCount() + typeCount;
    totalBytes = totalBytes - junkGroup.getSelectedSize() + typeSize;
    junkGroup.setSelectedCount(typeCount);
    junkGroup.setSelectedSize(typeSize);

    sizeText = Formatter.formatFileSize(this, totalBytes);
    tvJCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeText));
    updateCleanButton();
    fileTypeAdapter.notifyItemChanged(position);
  }

  private void recountGroupSelection(int position) {
    JunkGroup junkGroup = resultsByType.get(fileTypes[position]);
    List<FileMetaData> fileMetaDataList = junkGroup.getFiles();
    int typeCount = 0;
    long typeSize = 0;
    for (FileMetaData fd : fileMetaDataList) {
      JunkFileItem jfi = (JunkFileItem) fd;
      if (jfi.isSelected()) {
        typeCount++;
        typeSize += jfi.getSize();
      }
    }

    // Same swap as setGroupChecked, but typeCount comes from the files' existing flags.
    selectedCount = selectedCount - junkGroup.getSelectedCount() + typeCount;
    totalBytes = totalBytes - junkGroup.getSelectedSize() + typeSize;
    junkGroup.setSelectedCount(typeCount);
    junkGroup.setSelectedSize(typeSize);

    sizeText = Formatter.formatFileSize(this, totalBytes);
    tvJCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeText));
    updateCleanButton();
    fileTypeAdapter.notifyItemChanged(position);
  }

  private void refreshSelectionTotals() {
    // If every group is now empty, there is nothing left to show and the screen closes.
    if (!hasAnyScannedItems()) {
      finish();
      return;
    }

    itemCount = 0;
    selectedCount = 0;
    totalBytes = 0;

    // itemCount includes excluded groups, but their files add nothing to the selection and their
    // stored selection is left unchanged.
    for (JunkGroup junkGroup : resultsByType.values()) {
      itemCount += junkGroup.getItemCount();
      if (junkGroup.isExcluded()) {
        continue;
      }

      long typeSize = 0;
      int typeSelection = 0;
      List<FileMetaData> fileMetaDataList = junkGroup.getFiles();
      for (FileMetaData fd : fileMetaDataList) {
        JunkFileItem jfi = (JunkFileItem) fd;
        if (jfi.isSelected()) {
          typeSelection++;
          typeSize += jfi.getSize();
        }
      }

      selectedCount += typeSelection;
      totalBytes += typeSize;
      junkGroup.setSelectedCount(typeSelection);
      junkGroup.setSelectedSize(typeSize);
    }

    sizeText = Formatter.formatFileSize(this, totalBytes);
    tvJCleanSize.setText(getResources().getString(R.string.str_backUp_size, sizeText));
    updateCleanButton();
    fileTypeAdapter.notifyDataSetChanged();
  }

  private boolean hasAnyScannedItems() {
    for (JunkGroup junkGroup : resultsByType.values()) {
      if (junkGroup.getFiles().size() > 0) {
        return true;
      }
    }
    return false;
  }

  @OnClick(R.id.btnJClean)
  public void cleanPhoneJunkFiles() {
    // Only selected files from groups that are not excluded are passed on to be cleaned.
    List<FileMetaData> selectedItems = new ArrayList<>();
    for (JunkGroup junkGroup : resultsByType.values()) {
      if (junkGroup.isExcluded()) {
        continue;
      }

      for (FileMetaData fd : junkGroup.getFiles()) {
        FileMetaData fileMetaData = fd;
        JunkFileItem jfi = (JunkFileItem) fileMetaData;
        if (jfi.isSelected()) {
          selectedItems.add(fileMetaData);
        }
      }
    }

    Intent intent = new Intent(this, PhoneJunkCleanProcessActivity.class);
    // putSelectedFiles returns an integer key; the process activity reads the same list back with
    // getSelectedFiles.
    intent.putExtra(
        "fileSelectionAction",
        FileSelectionHelper.getInstance().putSelectedFiles(selectedItems));
    startActivityForResult(intent, ConstantUtils.REQUEST_PHONE_JUNK_CLEANUP);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The toolbar's Up arrow behaves exactly like the back button.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ConstantUtils.REQUEST_PHONE_JUNK_CLEANUP && resultCode == RESULT_OK) {
      for (JunkGroup junkGroup : resultsByType.values()) {
        if (junkGroup.isExcluded()) {
          continue;
        }

        List<FileMetaData> fileMetaDataList = junkGroup.getFiles();
        // Iterating over a copy lets files be removed from the group's own list without a
        // ConcurrentModificationException.
        List<FileMetaData> copy = new ArrayList<>(fileMetaDataList);
        for (FileMetaData fd : copy) {
          FileMetaData fileMetaData = fd;
          JunkFileItem jfi = (JunkFileItem) fileMetaData;
          // Only files both selected and marked processed by the cleaning screen are removed;
          // failed deletions stay in the list.
          if (jfi.isSelected() && jfi.isProcessed()) {
            fileMetaDataList.remove(fileMetaData);
          }
        }
      }
      refreshSelectionTotals();
    }
  }

  @Override
  protected void onDestroy() {
    // Scans still running are cancelled so their callbacks do not start further scans after the
    // screen is gone.
    if (!pendingScanIds.isEmpty()) {
      for (String taskId : pendingScanIds) {
        if (taskId != null) {
          StorageManager.getInstance().cancelTask(taskId);
        }
      }
      pendingScanIds.clear();
    }
    super.onDestroy();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_phonejunk_clean;
  }
}
