/*
 * Shows a screen for choosing which file categories go into a manual backup, along with the
 * combined size of the chosen ones. onCreate starts a loading animation and asks the storage
 * manager for per-category sizes on internal storage, recording the key it returns. The callback
 * accepts only results whose key was recorded, then hands them to the UI thread, where
 * onFilesLoaded sums the sizes of categories the preferences mark for manual backup and fills the
 * list. Each row toggle adjusts that running total through updateBackupSize. A contacts toggle
 * first needs a runtime permission, and its result adds the contacts size.
 */
package com.valtalix.mz.appui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.ManualBackupFileTypeAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import album.CategorizedResult;
import album.SizeCounter;
import base.BaseActivity;
import app.browse.TreeNode;
import files.ResultCallback;
import model.BackupMode;
import model.FileAction;
import model.FileCategory;
import model.StorageLocation;
import app.backup2.AppPreferences;
import app.permission.StorageManager2;
import app.util.FontManager;
import app.util.LoadingAnimator;

/**
 * The activity is passed to the adapter as its check listener, so row toggles come back through
 * onBackupTypeChecked.
 */
public class ManualBackupSettingsActivity extends BaseActivity
    implements ManualBackupFileTypeAdapter.OnBackupTypeCheckListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.tvBackupSize)
  TextViewCustomFont tvBackupSize;

  @BindView(R.id.rvBackup)
  RecyclerView rvBackup;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  @BindView(R.id.btnBackupNow)
  TextViewCustomFont btnBackupNow;

  @BindView(R.id.btnBackupNowParent)
  LinearLayout btnBackupNowParent;

  @BindView(R.id.nsManualBackupContainer)
  NestedScrollView nsManualBackupContainer;
  ManualBackupFileTypeAdapter fileTypeAdapter;

  /**
   * Fixed order of list rows; hasNoSelection scans these five and the adapter receives the same
   * array.
   */
  FileCategory[] categories =
      new FileCategory[] {
        FileCategory.IMAGE,
        FileCategory.AUDIO,
        FileCategory.VIDEO,
        FileCategory.DOCUMENTS,
        FileCategory.CONTACTS
      };
  /**
   * Formatted form of totalBackupBytes, reused in the size label, the button label and the
   * description sent to the next screen; stays null until sizes load.
   */
  private String backupSizeText = null;
  private long totalBackupBytes = 0l;

  /**
   * Reads stored preferences rather than the adapter and stops at the first category selected for
   * manual backup.
   */
  private boolean hasNoSelection() {
    boolean isNoSelectedForBackup = true;
    for (FileCategory fileCategory : categories) {
      if (AppPreferences.getInstance()
          .isBackupValueFor(BackupMode.MANUAL, fileCategory))
      {
        isNoSelectedForBackup = false;
        break;
      }
    }
    return isNoSelectedForBackup;
  }

  /**
   * Keys of outstanding size requests; a result is shown only if its key is listed here.
   */
  private List<String> pendingKeys = new ArrayList<>();

  private void showLoading() {
    LoadingAnimator.getInstance().start(imgLoadingFiles, this);
  }

  /**
   * Filled by onFilesLoaded and shared with the adapter; toggles look up a category's counter here
   * to add or subtract it, and an absent category yields null.
   */
  private Map<FileCategory, SizeCounter> categoryInfoMap = new HashMap<>();

  /**
   * Categories outside the five are skipped; the sum is added onto the current total rather than
   * reset. Example: IMAGE 3,000,000 selected and VIDEO 2,000,000 unselected give 3,000,000.
   */
  private void onFilesLoaded(CategorizedResult result) {
    for (SizeCounter info : result.getEntries()) {
      FileCategory fileCategory = info.getFileType();
      switch (fileCategory) {
        case IMAGE:
        case VIDEO:
        case AUDIO:
        case DOCUMENTS:
        case CONTACTS:
          {
            if (AppPreferences.getInstance()
                .isBackupValueFor(BackupMode.MANUAL, fileCategory))
            {
              // If Preference is TRUE, consider the file size for Overall backup calculation
              totalBackupBytes += info.getCount();
            }
            categoryInfoMap.put(fileCategory, info);
          }
          break;

        default:
          break;
      }
    }
    backupSizeText = Formatter.formatFileSize(this, totalBackupBytes);
    tvBackupSize.setText(getResources().getString(R.string.str_backUp_size, backupSizeText));
    btnBackupNow.setText(getString(R.string.str_backup_all, backupSizeText));

    // The adapter is created only here, so fileTypeAdapter is null until sizes arrive.
    rvBackup.setLayoutManager(new LinearLayoutManager(this));
    fileTypeAdapter = new ManualBackupFileTypeAdapter(categories, this, this, categoryInfoMap);
    rvBackup.setAdapter(fileTypeAdapter);
    // The backup button appears only once sizes are known.
    btnBackupNowParent.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
  }

  /**
   * True adds the counter's count, false subtracts it: 5,000,000 minus an unchecked 2,000,000
   * gives 3,000,000. A null counter leaves the total unchanged but still rewrites both labels.
   */
  public void updateBackupSize(boolean isUpdate, SizeCounter info) {
    if (info != null) {
      if (isUpdate) {
        totalBackupBytes = totalBackupBytes + info.getCount();
        backupSizeText = Formatter.formatFileSize(this, totalBackupBytes);
      } else {
        totalBackupBytes = totalBackupBytes - info.getCount();
        backupSizeText = Formatter.formatFileSize(this, totalBackupBytes);
      }
    }
    tvBackupSize.setText(getResources().getString(R.string.str_backUp_size, backupSizeText));
    btnBackupNow.setText(getString(R.string.str_backup_all, backupSizeText));
  }

  @Override
  public void onBackupTypeChecked(FileCategory category, boolean isChecked, int position) {
    // Checking contacts without READ_CONTACTS stores false, requests both contacts permissions
    // under code 2222 and returns before changing the size; unchecking contacts needs no
    // permission.
    if (category == FileCategory.CONTACTS) {
      if (isChecked) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED)
        {
          AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, category, false);
          ActivityCompat.requestPermissions(
              this,
              new String[] {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
              },
              2222);
          return;
        }
      }
    }
    // Every row, contacts included, adds or subtracts its counter's count. A contacts check that
    // still awaits permission is counted from onRequestPermissionsResult instead.
    updateBackupSize(isChecked, categoryInfoMap.get(category));
    // Redraws only the toggled row so it shows the stored preference.
    fileTypeAdapter.notifyItemChanged(position);
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  public void onSelectionChanged() {}

  @Override
  public int getLayoutResId() {
    return R.layout.activity_manual_backup;
  }

  @OnClick(R.id.btnBackupNow)
  public void onBackUpClick(View view) {
    // An empty choice shows a snackbar and keeps the user on this screen.
    if (hasNoSelection()) {
      Snackbar.make(
              nsManualBackupContainer,
              getString(R.string.error_no_items_selected_for_backup),
              Snackbar.LENGTH_SHORT)
          .show();
    } else {
      // Launches a backup that is not a file selection; the description embeds the formatted size.
      Intent intent = new Intent(this, FileOperationActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileAction", FileAction.BACKUP);
      bundle.putSerializable("fileSelectionAction", -1);
      bundle.putBoolean("isFileSelection", false);
      bundle.putBoolean("isFileSelectionBackup", true);
      bundle.putString(
          "FileBackupDescription",
          getString(R.string.s_of_free_space_required, backupSizeText));
      bundle.putSerializable("backupType", BackupMode.MANUAL);
      intent.putExtras(bundle);
      startActivity(intent);
      // Finishing removes this screen, so back from the operation screen does not return here.
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(
            FontManager.getInstance()
                .applyFont(this, getResources().getString(R.string.str_manual_backup), "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Runs until the callback fires; both onSuccess and onError stop it.
    showLoading();

    ResultCallback callback =
        new ResultCallback<CategorizedResult>() {
          @Override
          public void onSuccess(final CategorizedResult result) {
            synchronized (pendingKeys) {} // waits until the request below has recorded its key
            String key = result.getKey();
            // Removing the key means a later result with the same key is ignored.
            if (pendingKeys.contains(key)) {
              pendingKeys.remove(key);
              runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      onFilesLoaded(result);
                    }
                  });
            }
            // Stops the animation whether or not the result was accepted.
            hideLoading();
          }

          @Override
          public void onError(TreeNode error) {
            if (pendingKeys.isEmpty()) {
              pendingKeys.clear();
            }
            hideLoading();
          }
        };
    // The returned key is registered after the request is issued; the success handler waits for it.
    synchronized (pendingKeys) {
      pendingKeys.add(
          StorageManager2.getInstance().requestCategorySizes(callback, StorageLocation.INTERNAL, true));
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar's up arrow behaves like the back button.
    if (id == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    // Matches the request code used in onBackupTypeChecked.
    if (requestCode == 2222) {
      // Only the first result, READ_CONTACTS, decides. On grant, contacts is stored as selected
      // and its size is added once the list exists.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.CONTACTS, true);
        if (fileTypeAdapter != null) {
          updateBackupSize(true, categoryInfoMap.get(FileCategory.CONTACTS));
          fileTypeAdapter.notifyDataSetChanged();
        }
      } else {
        // On denial, the preference stays false and every row is redrawn.
        AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.CONTACTS, false);
        if (fileTypeAdapter != null) {
          fileTypeAdapter.notifyDataSetChanged();
        }
      }
    }
  }
}
