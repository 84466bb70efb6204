/*
 * Scans each WhatsApp media type folder in turn, shows the cleanable size of each type in a list,
 * and hands the chosen files to either a copy screen or a clean process screen. The scans are
 * chained: each result callback advances currentIndex and starts the next scan, and
 * updateScanProgress marks the scan finished once the index passes the last type. The running
 * totals totalSize, selectedCount and itemCount are kept in step with each FileSelection in
 * cleanItemsByType as the user checks types or edits one on the timeline screen. A registered
 * broadcast either closes the screen or removes cleaned items after a clean.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.WhatsAppCleanFileTypeAdapter;
import com.valtalix.mz.appui.dialog.BackupAndDeleteDialog;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.browse.TreeNode;

import album.FileItem;
import files.ResultCallback;

import clipboard.ClipboardState;
import path.PathResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.FontManager;

import album.SelectableFileItem;
import album.FileSelection;
import album.SelectionException;
import album.QueryCache;

import model.FileAction;
import model.StorageLocation;
import model.WhatsAppMediaType;

import base.BaseActivity;

public class WhatsAppCleanSettingsActivity extends BaseActivity
    implements WhatsAppCleanFileTypeAdapter.ItemClickListener {

  /**
   * Request codes that onActivityResult uses to tell a timeline result apart from a clean-process
   * result.
   */
  private static final int WHATSAPP_TIMELINE_REQUEST = 2224;
  private static final int WHATSAPP_PROCESS_REQUEST = 2225;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.tvWCleanSize)
  TextViewCustomFont tvWCleanSize;

  @BindView(R.id.tvWCleanText)
  TextViewCustomFont tvWCleanText;

  @BindView(R.id.tvSelectItems)
  TextViewCustomFont tvSelectItems;

  @BindView(R.id.rvWClean)
  RecyclerView rvWClean;

  @BindView(R.id.btnWCleanParent)
  LinearLayout btnWCleanParent;

  @BindView(R.id.btnWClean)
  ButtonCustomFont btnWClean;

  @BindView(R.id.imgWCleanEmpty)
  ImageView imgWCleanEmpty;

  WhatsAppCleanFileTypeAdapter adapter;

  /**
   * Sets the scan order. currentIndex walks this array, and since it holds values() in order, a
   * type's index equals its ordinal; refreshMediaTypeSelection uses that ordinal as the row
   * position.
   */
  WhatsAppMediaType[] mediaTypes = WhatsAppMediaType.values();

  /**
   * Index into mediaTypes of the type being scanned. When it reaches mediaTypes.length, every type
   * has either reported or been skipped.
   */
  private int currentIndex = 0;

  private List<String> pendingPaths =
      new ArrayList<>(); // Keys of scan requests that are still waiting for a result
  /**
   * Holds scan results keyed by media type. Only types whose scan succeeded get an entry, and the
   * adapter reads this same map.
   */
  private Map<WhatsAppMediaType, FileSelection> cleanItemsByType =
      new HashMap<>();

  /**
   * These are running totals over all scanned types. totalSize and selectedCount cover only
   * selected files, while itemCount counts all files. formattedSize is totalSize as display text
   * and is reused by the label, the button and both dialogs.
   */
  private String formattedSize = null;
  private long totalSize = 0;
  private int selectedCount = 0;
  private int itemCount = 0;
  /**
   * Set once the last type has been handled. Until then, item clicks are ignored and the clean
   * button stays disabled.
   */
  private boolean scanFinished = false;
  /**
   * Holds text from PathResolver for each type. A type gets an entry only if it had selected files
   * when its scan arrived, and the map is passed to every screen this one opens.
   */
  private HashMap<WhatsAppMediaType, String> appSuggestions = new HashMap<>();

  /**
   * Registered in onCreate and unregistered in onDestroy. On the clean-done action it closes this
   * screen when the broadcast's clear-stack extra is true; otherwise it removes cleaned items and
   * recomputes the totals.
   */
  public BroadcastReceiver cleanDoneReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE")) {
            boolean clearWhatsAppStack =
                intent.getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
            if (clearWhatsAppStack) {
              finish();
            } else {
              removeUnselectedItems();
            }
          }
        }
      };

  /** Opens the timeline screen for a specific file type. */
  @Override
  public void onItemClick(WhatsAppMediaType whatsAppMediaType, int position) {
    // Clicks during the scan do nothing, because cleanItemsByType is still being filled.
    if (scanFinished) {
      FileSelection fileSelection = cleanItemsByType.get(whatsAppMediaType);
      Intent intent = new Intent(this, WhatsAppCleanTimelineActivity.class);
      // The item list is handed to QueryCache, and only the value returned by setItemList travels
      // in the intent.
      intent.putExtra(
          "fileSelectionAction",
          QueryCache.getInstance().setItemList(fileSelection.getItems()));
      intent.putExtra("EXTRA_WHATSAPP_MEDIA_TYPE", fileSelection.getSource());
      intent.putExtra("AppSuggestion", appSuggestions);
      // The timeline screen sends the media type back, so onActivityResult can recount just that
      // type.
      startActivityForResult(intent, WHATSAPP_TIMELINE_REQUEST);
    }
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  /** Adds or removes the selected file type size from the total cleanable size. */
  public void updateSelection(boolean isChecked, int adapterPos, FileSelection fileSelection) {
    // Checking a type selects all of its files and then adds its selected size and count.
    // Unchecking subtracts them first and then clears the selection, so the subtraction uses the
    // amounts before the clear. Example: totals of 30 MB and 12 files, minus an unchecked type
    // with 10 MB and 4 files, give 20 MB and 8 files.
    if (fileSelection != null) {
      if (isChecked) {
        fileSelection.setAllSelected(true);
        totalSize += fileSelection.getSelectedSize();
        selectedCount += fileSelection.getSelectedCount();
      } else {
        totalSize -= fileSelection.getSelectedSize();
        selectedCount -= fileSelection.getSelectedCount();
        fileSelection.setAllSelected(false);
      }
      formattedSize = Formatter.formatFileSize(this, totalSize);
    }
    // Runs even when fileSelection is null, which refreshes the label, the button and the row with
    // the current totals.
    tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, formattedSize));
    updateCleanButton();
    adapter.notifyItemChanged(adapterPos);
  }

  /** Shows the backup-or-delete choice dialog for the selected WhatsApp files. */
  @OnClick(R.id.btnWClean)
  public void cleanWhatsAppMedia() {
    showCleanConfirmation();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A timeline result without data changes nothing. A successful clean process closes this
    // screen as well.
    if (requestCode == WHATSAPP_TIMELINE_REQUEST && resultCode == RESULT_OK) {
      if (data != null) {
        WhatsAppMediaType mediaType =
            (WhatsAppMediaType) data.getSerializableExtra("EXTRA_WHATSAPP_MEDIA_TYPE");
        refreshMediaTypeSelection(mediaType);
      }
    } else if (requestCode == WHATSAPP_PROCESS_REQUEST && resultCode == RESULT_OK) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding must happen before setSupportActionBar and setupViews, because both use the bound
    // views.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    CharSequence charSequence =
        FontManager.getInstance()
            .createStyledText(
                this,
                getResources().getString(R.string.str_whatsapp_clean),
                "common_sans_regular.otf");

    getSupportActionBar().setTitle(charSequence);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setupViews();

    // Starts the chain of scans at index 0. Each scan answer then starts the next one.
    scanNextMediaType();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");
    // The export-flag overload of registerReceiver and RECEIVER_NOT_EXPORTED exist only from API
    // 33 (TIRAMISU), so older versions use the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(cleanDoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(cleanDoneReceiver, filter);
    }
  }

  @Override
  protected void onDestroy() {
    // Clearing the pending keys makes any scan answer that arrives later fail the contains check
    // in onScanDone, so it no longer advances the chain or touches the views.
    if (!pendingPaths.isEmpty()) {
      pendingPaths.clear();
    }
    super.onDestroy();
    unregisterReceiver(cleanDoneReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow behaves like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /** Scans the next WhatsApp media type folder after the previous scan result arrives. */
  private void scanNextMediaType() {
    // Once currentIndex reaches mediaTypes.length, no new scan starts, and the previous
    // updateScanProgress call has already switched the screen to its finished state.
    if (currentIndex < mediaTypes.length) {
      ResultCallback<SelectionException> callback =
          new ResultCallback<SelectionException>() {
            @Override
            public void onError(TreeNode error) {
              // A type whose scan fails is skipped so the remaining types are still scanned.
              runOnUiThread(
                  () -> {
                    // A failure clears every pending key, skips the current type and updates the
                    // progress text. If no key is pending, as after onDestroy, the error is
                    // ignored.
                    if (!pendingPaths.isEmpty()) {
                      pendingPaths.clear();
                      currentIndex++;
                      scanNextMediaType();
                      updateScanProgress();
                    }
                  });
            }

            @Override
            public void onSuccess(SelectionException result) {
              // The scan can answer before its key is added below, so the key is checked on the
              // UI thread, where the add has already happened.
              runOnUiThread(() -> onScanDone(result));
            }

            private void onScanDone(SelectionException result) {
              String path = result.getKey();
              // Answers whose key is not pending are dropped, for example those that arrive after
              // onDestroy cleared the list.
              if (pendingPaths.contains(path)) {
                pendingPaths.remove(path); // Done with this request
                currentIndex++;
                // currentIndex is advanced before onScanResult, so the progress update inside it
                // names the next type, or finishes the scan after the last one.
                scanNextMediaType();
                onScanResult(result);
              }
            }
          };
      String path = WhatsAppMediaType.getWhatsAppMediaTypePath(mediaTypes[currentIndex]);
      // requestWhatsAppFiles returns the key that the result later reports through getKey. Storing
      // it here lets onScanDone match the answer to this request.
      pendingPaths.add(
          StorageManager2.getInstance()
              .requestWhatsAppFiles(path, callback, StorageLocation.INTERNAL));
    }
  }

  private void setupViews() {
    // The totals start at zero, and the scanning label names the first media type because
    // currentIndex is still 0 here.
    selectedCount = 0;
    itemCount = 0;
    totalSize = 0;
    formattedSize = Formatter.formatFileSize(this, 0);
    tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, formattedSize));
    tvWCleanText.setText(
        getResources()
            .getString(
                R.string.str_scanning,
                new Object[] {
                  getString(
                      WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaTypes[currentIndex]))
                }));
    updateCleanButton();

    rvWClean.setLayoutManager(new LinearLayoutManager(this));
    // The adapter gets the live cleanItemsByType map, so rows fill in as scan results are put into
    // it and the adapter is notified.
    adapter = new WhatsAppCleanFileTypeAdapter(mediaTypes, this, this, cleanItemsByType);
    rvWClean.setAdapter(adapter);
  }

  /** Checks whether any scanned file type has cleanable items. */
  private boolean hasCleanableItems() {
    // Returns false for an empty map, and also when every stored selection has no items.
    for (FileSelection fileSelection : cleanItemsByType.values()) {
      if (fileSelection.getItems().size() > 0) {
        return true;
      }
    }
    return false;
  }

  private void showCleanConfirmation() {
    // Cancel only dismisses the dialog. Delete goes through a second confirmation before the clean
    // process starts, and backup-and-delete opens the copy destination flow.
    BackupAndDeleteDialog dialog = BackupAndDeleteDialog.newInstance();
    dialog.setCancelable(true);
    dialog.setListener(
        new BackupAndDeleteDialog.ActionListener() {
          @Override
          public void onCancel() {
            dialog.dismiss();
          }

          @Override
          public void onDelete() {
            dialog.dismiss();
            startCleanProcess();
          }

          @Override
          public void onBackupAndDelete() {
            dialog.dismiss();
            openDestinationScreen();
          }
        });
    dialog.show(getSupportFragmentManager(), "");
  }

  /** Sends selected WhatsApp media files to the destination copy flow from the clean settings. */
  private void openDestinationScreen() {
    Log.d(WhatsAppCleanSettingsActivity.class.getSimpleName(), "startDestinationSelectionScreen");

    List<FileItem> selectedItems = new ArrayList<>();

    // Each type that has any selection adds its whole item list, and each item keeps its own
    // isSelected flag.
    for (FileSelection fileSelection : cleanItemsByType.values()) {
      if (fileSelection.hasSelected()) {
        selectedItems.addAll(fileSelection.getItems());
      }
    }

    Intent intent = new Intent(this, FileOperationActivity.class);
    intent.putExtra(
        "fileSelectionAction",
        QueryCache.getInstance().setItemList(selectedItems));
    intent.putExtra("fileAction", FileAction.COPY_TO);
    intent.putExtra("isFileSelectionWhatsappCopy", true);
    // The free space shown as required and the size passed along both equal the selected total.
    intent.putExtra(
        "FileSelectionWhatsappCopyDescription",
        getString(R.string.s_of_free_space_required, formattedSize));
    intent.putExtra("FileSelectionWhatsappCopyTotalSizeRequired", totalSize);
    // The clean-done receiver reads an extra with this same name from the broadcast to decide
    // whether to close this screen.
    intent.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", true);
    ClipboardState.requestCode = 1115;
    intent.putExtra("AppSuggestion", appSuggestions);
    startActivity(intent);
  }

  private void updateCleanButton() {
    // The button has three states. It is hidden when the finished scan found nothing, visible but
    // dimmed and disabled while scanning or when nothing is selected, and enabled at full opacity
    // otherwise. In every state its text shows the current formatted size.
    if (scanFinished) {
      if (itemCount == 0) {
        btnWCleanParent.setVisibility(View.GONE);
      } else if (selectedCount == 0) {
        btnWClean.setEnabled(false);
        btnWClean.setAlpha(0.1F);
        btnWCleanParent.setVisibility(View.VISIBLE);
      } else {
        btnWClean.setEnabled(true);
        btnWClean.setAlpha(1.0F);
        btnWCleanParent.setVisibility(View.VISIBLE);
      }
    } else {
      btnWClean.setEnabled(false);
      btnWClean.setAlpha(0.1F);
      btnWCleanParent.setVisibility(View.VISIBLE);
    }
    btnWClean.setText(getString(R.string.str_clean_size, formattedSize));
  }

  private void onScanResult(SelectionException result) {
    FileSelection fileSelection = result.getSelection();
    // Stores the selection under its source type, then adds its item count and selected amounts to
    // the totals. Example: 5 MB with 2 selected, plus a result with 3 MB and 1 selected, gives 8
    // MB with 3 selected.
    cleanItemsByType.put(fileSelection.getSource(), fileSelection);
    itemCount += fileSelection.getItemCount();
    selectedCount += fileSelection.getSelectedCount();
    totalSize += fileSelection.getSelectedSize();
    formattedSize = Formatter.formatFileSize(this, totalSize);
    tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, formattedSize));
    // An app suggestion is looked up only for types that come back with something already
    // selected.
    if (fileSelection.getSelectedCount() > 0) {
      String appSuggestion = PathResolver.getInstance().resolvePath(fileSelection.getSource());
      appSuggestions.put(fileSelection.getSource(), appSuggestion);
    }
    updateScanProgress();
  }

  private void updateScanProgress() {
    // While types remain, the label names the one now being scanned. After the last type, the scan
    // is marked finished and the screen switches to either the results view or the empty view.
    if (currentIndex < mediaTypes.length) {
      tvWCleanText.setText(
          getResources()
              .getString(
                  R.string.str_scanning,
                  new Object[] {
                    getString(
                        WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaTypes[currentIndex]))
                  }));
    } else {
      scanFinished = true;
      tvWCleanText.setText(getResources().getString(R.string.str_can_be_cleaned));
      if (itemCount == 0) {
        tvWCleanText.setVisibility(View.INVISIBLE);
        rvWClean.setVisibility(View.GONE);
        imgWCleanEmpty.setVisibility(View.VISIBLE);
        tvSelectItems.setText(
            getResources().getString(R.string.str_whatsapp_no_items_to_clean));
      } else {
        tvWCleanText.setVisibility(View.VISIBLE);
        rvWClean.setVisibility(View.VISIBLE);
        imgWCleanEmpty.setVisibility(View.GONE);
        tvSelectItems.setText(
            getResources().getString(R.string.str_select_items_clean));
      }

      updateCleanButton();
    }
    // Runs in both branches, so the rows redraw after every result and every skipped type.
    adapter.notifyDataSetChanged();
  }

  private void recalculateSelection() {
    // Closes the screen if no type has items left. Otherwise every total is rebuilt from the items
    // themselves rather than adjusted.
    if (!hasCleanableItems()) {
      finish();
    } else {
      itemCount = 0;
      selectedCount = 0;
      totalSize = 0;
      for (FileSelection fileSelection : cleanItemsByType.values()) {
        itemCount += fileSelection.getItemCount();
        // Types without a selection add only to itemCount, and their stored selected count and
        // size are left unchanged.
        if (fileSelection.hasSelected()) {
          // This local shadows the field, which is why the field is updated through
          // this.selectedCount below.
          int selectedCount = 0;
          long size = 0;
          for (FileItem fileItem : fileSelection.getItems()) {
            SelectableFileItem selectableFileItem = (SelectableFileItem) fileItem;
            if (selectableFileItem.isSelected()) {
              selectedCount++;
              size += selectableFileItem.getSize();
            }
          }
          this.selectedCount += selectedCount;
          totalSize += size;
          fileSelection.setSelectedCount(selectedCount);
          fileSelection.setSelectedSize(size);
        }
      }
      formattedSize = Formatter.formatFileSize(this, totalSize);
      tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, formattedSize));
      updateCleanButton();
      adapter.notifyDataSetChanged();
    }
  }

  /** Recalculates totals after returning from a media type timeline screen. */
  private void refreshMediaTypeSelection(WhatsAppMediaType mediaType) {
    // Closes the screen if no type has any items left.
    if (!hasCleanableItems()) {
      finish();
    } else {
      // The totals change by the difference between the type's new selection and its stored one.
      // Example: stored 4 files and 10 MB, now 1 file and 2 MB, so selectedCount drops by 3 and
      // totalSize by 8 MB.
      FileSelection fileSelection = cleanItemsByType.get(mediaType);
      List<FileItem> items = fileSelection.getItems();
      int selectedCount = 0;
      long size = 0;
      for (FileItem fileItem : items) {
        SelectableFileItem selectableFileItem = (SelectableFileItem) fileItem;
        if (selectableFileItem.isSelected()) {
          selectedCount++;
          size += selectableFileItem.getSize();
        }
      }
      // A type that was emptied on the timeline loses its app suggestion.
      if (items.isEmpty()) {
        appSuggestions.remove(fileSelection.getSource());
      }
      this.selectedCount += selectedCount - fileSelection.getSelectedCount();
      totalSize += size - fileSelection.getSelectedSize();
      fileSelection.setSelectedCount(selectedCount);
      fileSelection.setSelectedSize(size);
      formattedSize = Formatter.formatFileSize(this, totalSize);
      tvWCleanSize.setText(getResources().getString(R.string.str_backUp_size, formattedSize));
      updateCleanButton();
      // Only the edited type's row is redrawn, at the position given by its ordinal.
      adapter.notifyItemChanged(mediaType.ordinal());
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_whatsapp_clean;
  }

  public void startCleanProcess() {
    // On confirm, the whole item list of each type with a selection is gathered, and the clean
    // process is started for a result. Cancel does nothing further.
    DialogFragment confirmDialog =
        MessageDialog.newInstanceWithListener(
            getResources().getString(R.string.str_wclean_dialog_title, formattedSize),
            getResources().getString(R.string.str_wclean_dialog_msg),
            getResources().getString(R.string.str_clean),
            getResources().getString(R.string.str_cancel),
            new MessageDialog.ResultListener() {
              @Override
              public void onConfirm() {
                List<FileItem> selectedItems = new ArrayList<>();
                for (FileSelection fileSelection : cleanItemsByType.values()) {
                  if (fileSelection.hasSelected()) {
                    selectedItems.addAll(fileSelection.getItems());
                  }
                }
                Intent intent = new Intent(WhatsAppCleanSettingsActivity.this, WhatsAppCleanProcessActivity.class);
                intent.putExtra(
                    "fileSelectionAction",
                    QueryCache.getInstance().setItemList(selectedItems));
                intent.putExtra("AppSuggestion", appSuggestions);

                // A RESULT_OK from the clean process makes onActivityResult finish this screen.
                startActivityForResult(intent, WHATSAPP_PROCESS_REQUEST);
              }

              @Override
              public void onCancel() {}
            });
    confirmDialog.setCancelable(true);
    confirmDialog.show(getSupportFragmentManager(), "");
  }

  /**
   * This adapter callback has no effect on this screen.
   */
  @Override
  public void onSelectionCleared() {}

  /** Removes flagged items from the selected file types after a clean, then recalculates totals. */
  private void removeUnselectedItems() {
    for (FileSelection fileSelection : cleanItemsByType.values()) {
      if (fileSelection.hasSelected()) {
        // The loop iterates over a copy, because removing from the live list while iterating it
        // would throw ConcurrentModificationException. Only items with isScanned set are removed,
        // and types without a selection are left alone.
        ArrayList<FileItem> items = new ArrayList<>(fileSelection.getItems());
        for (FileItem fileItem : items) {
          final SelectableFileItem selectableFileItem = (SelectableFileItem) fileItem;
          if (selectableFileItem.isScanned()) {
            fileSelection.getItems().remove(fileItem);
          }
        }
      }
    }
    // Recomputes every total from the remaining items, or closes the screen if none remain.
    recalculateSelection();
  }
}
