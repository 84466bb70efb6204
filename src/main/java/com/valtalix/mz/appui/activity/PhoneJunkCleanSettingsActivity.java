/*
 * Scans for phone junk one type at a time, lets the user choose items per type, and passes the
 * choice to PhoneJunkCleanProcessActivity. onCreate runs setupList and then startNextScan. Each
 * scan answer advances currentTypeIndex, starts the next scan, and, on the UI thread, stores the
 * batch in resultsByType and adds it to the running totals. Adapter callbacks update one type's
 * selected count and size by the difference from its old values. A clean click starts the process
 * screen, and when it returns RESULT_OK, the selected items marked done are removed and every
 * total is rebuilt.
 */
package com.valtalix.mz.appui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.PhoneJunkCleanFileTypeAdapter;
import com.valtalix.mz.appui.adapter.PhoneJunkCleanFileTypeAdapter.FileTypeCheckListener;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.browse.TreeNode;

import app.util.FontManager;

import album.FileItem;
import files.ResultCallback;

import path.PathResolver;

import album.BatchResult;
import album.ItemBatch;
import album.QueryCache;
import album.QueuedItem;

import model.JunkType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivity;

public class PhoneJunkCleanSettingsActivity extends BaseActivity implements FileTypeCheckListener {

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

  /**
   * Starts with every JunkType in declaration order, and setupList then adjusts the list according
   * to the Android version.
   */
  List<model.JunkType> fileTypes = new ArrayList<>(EnumSet.allOf(model.JunkType.class));
  PhoneJunkCleanFileTypeAdapter adapter;

  /**
   * Position in fileTypes of the type being scanned. When it reaches fileTypes.size(),
   * addScanResult treats scanning as finished.
   */
  private int currentTypeIndex = 0;
  private List<String> scanTaskIds = new ArrayList<>();
  /**
   * One batch per scanned type. Each batch's count and totalSize hold its selected items, and
   * selectedCount and selectedSize are kept equal to their sums.
   */
  private Map<model.JunkType, ItemBatch> resultsByType = new HashMap<>();
  private String sizeText = null;
  private long selectedSize = 0;
  private int selectedCount = 0;
  private int totalCount = 0;
  private boolean scanFinished = false;
  /**
   * A resolved path for each type that had selected items when its scan arrived, sent to the
   * process screen as "AppSuggestion".
   */
  private HashMap<model.JunkType, String> suggestions = new HashMap<>();

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {

  }

  private void startNextScan() {
    if (currentTypeIndex >= fileTypes.size()) {
      return;
    }

    // Types are scanned one after another; each finished scan starts the next one.
    ResultCallback callback = new ResultCallback<BatchResult>() {
      @Override
      public void onError(TreeNode t) {
        // Drops every pending id without advancing the index, so no further scan starts and any
        // later answer fails the contains check.
        if (!scanTaskIds.isEmpty()) {
          scanTaskIds.clear();
        }
      }

      @Override
      public void onSuccess(BatchResult result) {
        String taskId = result.getTaskId();
        // Answers for ids no longer pending, such as after an error or after onDestroy, are
        // ignored.
        if (!scanTaskIds.contains(taskId)) {
          return;
        }
        scanTaskIds.remove(taskId);
        // The index moves on before addScanResult runs, so addScanResult sees the next type, or
        // fileTypes.size() after the last scan. For example, with three types the third answer
        // leaves it at 3, which ends scanning.
        currentTypeIndex++;
        startNextScan();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            addScanResult(result);
          }
        });
      }
    };

    // The id is recorded before resumeTask is called, so the onSuccess check can match it.
    String taskId = StorageManager2.getInstance().requestJunkScan(fileTypes.get(currentTypeIndex), callback);
    scanTaskIds.add(taskId);
    StorageManager2.getInstance().resumeTask(taskId);
  }

  /**
   * Resets the totals and, because scanFinished is still false, shows the clean button disabled
   * and dimmed. The label names the first type to be scanned.
   */
  private void setupList() {
    totalCount = 0;
    selectedCount = 0;
    selectedSize = 0;
    sizeText = Formatter.formatFileSize(this, selectedSize);
    tvJCleanSize.setText(this.getResources().getString(R.string.str_backUp_size, sizeText));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      fileTypes.remove(model.JunkType.RESIDUAL_JUNK.getValue());
    } else {
      fileTypes.remove(model.JunkType.TEMP_FILES.getValue());
    }

    String fileTypeName = getString(JunkType.getPhoneJunkFileTypeTitleText(fileTypes.get(currentTypeIndex)));
    tvJCleanText.setText(this.getResources().getString(R.string.str_scanning, fileTypeName));
    updateCleanButton();
    rvJClean.setLayoutManager(new LinearLayoutManager(this));
    // The adapter is given fileTypes and resultsByType, and the activity notifies it after each
    // change to them.
    adapter = new PhoneJunkCleanFileTypeAdapter(fileTypes, this, this, resultsByType);
    rvJClean.setAdapter(adapter);
  }

  /**
   * Returns true if any batch still has items. recalculateSelection uses it to close the screen
   * once everything has been cleaned.
   */
  private boolean hasAnyItems() {
    for (ItemBatch batch : resultsByType.values()) {
      if (batch.getItems().size() > 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * When scanning is done with nothing found, the button area is hidden. The button is disabled
   * and dimmed at 0.1 alpha while scanning or when nothing is selected. Its label always shows the
   * current sizeText.
   */
  private void updateCleanButton() {
    if (scanFinished) {
      if (totalCount == 0) {
        btnJCleanParent.setVisibility(View.GONE);
      } else {
        if (selectedCount == 0) {
          btnJClean.setEnabled(false);
          btnJClean.setAlpha(0.1f);
        } else {
          btnJClean.setEnabled(true);
          btnJClean.setAlpha(1);
        }
      }
    } else {
      btnJClean.setEnabled(false);
      btnJClean.setAlpha(0.1f);
    }
    btnJClean.setText(getString(R.string.str_clean_size, sizeText));
  }

  /**
   * Adds one type's batch to the totals. For example, totals of 4 items with 4 selected plus a
   * batch of 6 items with a count of 2 give totalCount 10 and selectedCount 6.
   */
  private void addScanResult(BatchResult result) {
    ItemBatch batch = result.getBatch();

    resultsByType.put(batch.getType(), batch);
    totalCount += batch.getItemCount();
    selectedCount += batch.getCount();
    selectedSize += batch.getTotalSize();

    sizeText = Formatter.formatFileSize(this, selectedSize);
    tvJCleanSize.setText(this.getResources().getString(R.string.str_backUp_size, sizeText));
    if (batch.getCount() > 0) {
      String suggestion = PathResolver.getInstance().resolvePath(batch.getType());
      suggestions.put(batch.getType(), suggestion);
    }

    // The index was already advanced in onSuccess, so it names the type now being scanned.
    if (currentTypeIndex < fileTypes.size()) {
      String fileTypeName = getString(JunkType.getPhoneJunkFileTypeTitleText(fileTypes.get(currentTypeIndex)));
      tvJCleanText.setText(this.getResources().getString(R.string.str_scanning, fileTypeName));
    } else {
      // All scanning has finished.
      scanFinished = true;

      if (totalCount == 0) {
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

    adapter.notifyDataSetChanged();
  }

  /**
   * Rebuilds every total from the items' selected flags and rewrites each batch's count and size.
   * This keeps the later difference-based updates in selectAllInType and recountType correct.
   */
  private void recalculateSelection() {
    if (!hasAnyItems()) {
      finish();
    } else {
      totalCount = 0;
      selectedCount = 0;
      selectedSize = 0;

      for (ItemBatch batch : resultsByType.values()) {
        totalCount += batch.getItemCount();
        if (!batch.isEmpty()) {
          int removeCount = 0;
          long removeSize = 0;
          for (FileItem item : batch.getItems()) {
            QueuedItem itemp = (QueuedItem) item;
            if (itemp.isSelected()) {
              removeCount++;
              removeSize += itemp.getSize();
            }
          }
          selectedCount += removeCount;
          selectedSize += removeSize;
          batch.setCount(removeCount);
          batch.setTotalSize(removeSize);
        } else {
          batch.setCount(0);
          batch.setTotalSize(0);
        }
      }

      sizeText = Formatter.formatFileSize(this, selectedSize);
      tvJCleanSize.setText(this.getResources().getString(R.string.str_backUp_size, sizeText));
      updateCleanButton();
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Collects the selected items of every batch, in HashMap iteration order, and passes them
   * through QueryCache.
   */
  @OnClick(R.id.btnJClean)
  public void cleanPhoneJunkFiles() {

    List<FileItem> selectedItems = new ArrayList<>();

    for (ItemBatch batch : resultsByType.values()) {
      if (!batch.isEmpty()) {
        for (FileItem item : batch.getItems()) {
          QueuedItem itemp = (QueuedItem) item;
          if (itemp.isSelected()) {
            selectedItems.add(item);
          }
        }
      }
    }

    Intent intent = new Intent(PhoneJunkCleanSettingsActivity.this, PhoneJunkCleanProcessActivity.class);
    int queryNumber = QueryCache.getInstance().setItemList(selectedItems);
    intent.putExtra("fileSelectionAction", queryNumber);
    intent.putExtra("AppSuggestion", suggestions);

    // Request code 2226 is matched in onActivityResult.
    startActivityForResult(intent, 2226);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2226) {
      if (resultCode == Activity.RESULT_OK) {
        for (ItemBatch batch : resultsByType.values()) {
          if (!batch.isEmpty()) {
            List<FileItem> items = batch.getItems();
            // The loop runs over a copy because removing from the list during a for-each over it
            // would throw ConcurrentModificationException.
            for (FileItem item : new ArrayList<>(items)) {
              QueuedItem itemp = (QueuedItem) item;
              if (itemp.isSelected() && itemp.isDone()) {
                items.remove(item);
              }
            }
          }
        }
        recalculateSelection();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    // The title text is styled with a typeface loaded from the named font file.
    getSupportActionBar().setTitle(
        FontManager.getInstance().createTypeface(this, getResources().getString(R.string.str_junk_clean), "common_sans_regular.otf"));

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setupList();

    startNextScan();
  }

  @Override
  protected void onDestroy() {
    // Cancels any scan still pending so that no callback arrives for a destroyed screen.
    if (!scanTaskIds.isEmpty()) {
      for (String id : scanTaskIds) {
        if (id != null)
          StorageManager2.getInstance().cancelTask(id);
      }
      scanTaskIds.clear();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onFileTypeChecked(boolean b, int position) {
    selectAllInType(b, position);
    adapter.notifyItemChanged(position);
  }

  /**
   * Sets every item of the type at position to b, then swaps the batch's old selected count and
   * size for the new ones. For example, with selectedCount 10 and a batch count of 4 out of 7
   * items, checking gives 10-4+7=13 and unchecking gives 6. The type must already have a batch.
   */
  private void selectAllInType(boolean b, int position) {
    ItemBatch batch = resultsByType.get(fileTypes.get(position));

    int addCount = 0;
    long addSize = 0;
    for (FileItem fitem : batch.getItems()) {
      QueuedItem item = (QueuedItem) fitem;
      item.setSelected(b);
      if (b) {
        addCount++;
        addSize += item.getSize();
      }
    }

    selectedCount = selectedCount - batch.getCount() + addCount;
    selectedSize = selectedSize - batch.getTotalSize() + addSize;
    batch.setCount(addCount);
    batch.setTotalSize(addSize);

    sizeText = Formatter.formatFileSize(this, selectedSize);
    tvJCleanSize.setText(this.getResources().getString(R.string.str_backUp_size, sizeText));
    updateCleanButton();
    adapter.notifyItemChanged(position);
  }

  @Override
  public void onFileTypeItemChanged(int position) {
    recountType(position);
    adapter.notifyItemChanged(position);
  }

  /**
   * Recounts the selected items of one type after a single item changed, and adjusts the totals by
   * the difference in the same way as selectAllInType.
   */
  private void recountType(int position) {
    ItemBatch batch = resultsByType.get(fileTypes.get(position));
    int count = 0;
    long size = 0;
    for (FileItem fitem : batch.getItems()) {
      QueuedItem item = (QueuedItem) fitem;
      if (item.isSelected()) {
        count++;
        size += item.getSize();
      }
    }

    selectedCount = selectedCount - batch.getCount() + count;
    selectedSize = selectedSize - batch.getTotalSize() + size;
    batch.setCount(count);
    batch.setTotalSize(size);

    sizeText = Formatter.formatFileSize(this, selectedSize);
    tvJCleanSize.setText(this.getResources().getString(R.string.str_backUp_size, sizeText));
    updateCleanButton();
    adapter.notifyItemChanged(position);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_phonejunk_clean;
  }
}
