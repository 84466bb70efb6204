/*
 * Shows how much each media type would add to a manual backup, lets the user toggle types, and
 * then hands off to the backup screen. onCreate asks DataManager for backup info and records the
 * request id. The callback applies only a result whose id is still pending, and populateItems then
 * fills selectedItems, sums the enabled sizes and builds the adapter. Toggles from the adapter and
 * contact permission results adjust totalSelectedSize through updateBackupSize. BackupPreferences
 * under BackupType.MANUAL holds which types are on, and isNothingSelected reads that store rather
 * than selectedItems.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.DataManager;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.BackupInfo;
import com.valtalix.mz.backend.model.BackupResult;
import com.valtalix.mz.backend.model.error.ErrorInfo;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.preferences.BackupPreferences;
import com.valtalix.mz.ui.adapter.ManualBackupFileTypeAdapter;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManualBackupSettingsActivity extends BaseActivity
    implements ManualBackupFileTypeAdapter.FileTypeToggleListener {

  /**
   * Request code that ties the contacts permission request in onFileTypeChecked to its result in
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_CODE_CONTACTS_PERMISSION = 2222;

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

  /**
   * Null until populateItems runs after the backup info arrives; onRequestPermissionsResult checks
   * for null before using it.
   */
  ManualBackupFileTypeAdapter adapter;

  /**
   * Row order for the adapter and the set of types isNothingSelected checks; populateItems keeps
   * only these five types from the result.
   */
  FileType[] fileTypes =
      new FileType[] {
        FileType.IMAGE, FileType.AUDIO, FileType.VIDEO, FileType.DOCUMENTS, FileType.CONTACTS
      };

  /**
   * Formatted text of totalSelectedSize, shown in the size label and the button and passed on as
   * the free-space description; stays null until populateItems runs.
   */
  private String backupSize = null;

  /**
   * Sum of getSize() over the enabled types, treated as bytes because Formatter.formatFileSize is
   * given it.
   */
  private long totalSelectedSize = 0;
  /**
   * Ids of fetch requests still awaited, so a result is applied once and only for a request this
   * screen made.
   */
  private List<String> pendingIds = new ArrayList<>();
  /**
   * Holds info for every listed type, enabled or not, so a later toggle can add or subtract that
   * type's size.
   */
  private Map<FileType, BackupInfo> selectedItems = new HashMap<>();

  @Override
  public boolean isDrawerEnabled() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_manual_backup;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocalyticsManager.getInstance().tagScreen("Manual Backup");
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .getStyledText(
                    ManualBackupSettingsActivity.this,
                    getResources().getString(R.string.str_manual_backup),
                    "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The indicator keeps spinning until the callback's onSuccess or onError stops it.
    startLoadingIndicator();

    ResultCallback resultCallback =
        new ResultCallback<BackupResult>() {
          @Override
          public void onSuccess(final BackupResult result) {
            String id = result.getRequestId();
            // Removing the id before applying the result means a repeated delivery of the same
            // request is ignored instead of counting the sizes twice.
            if (pendingIds.contains(id)) {
              pendingIds.remove(id);
              // populateItems touches views, so it is posted to the UI thread; runOnUiThread runs
              // it at once if the callback is already on that thread.
              runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      populateItems(result);
                    }
                  });
            }
            stopLoadingIndicator();
          }

          @Override
          public void onError(ErrorInfo error) {
            if (pendingIds.isEmpty()) {

              pendingIds.clear();
            }
            stopLoadingIndicator();
          }
        };
    String id =
        DataManager.getInstance()
            .fetchBackupInfo(resultCallback, MemorySource.INTERNAL, true);
    // The returned id is what onSuccess compares against getRequestId().
    pendingIds.add(id);
  }

  @Override
  public void readIntentExtras() {}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onFileTypeChecked(FileType fileType, boolean isChecked, int position) {
    // Every type, contacts included, calls updateBackupSize; a contacts check that still awaits
    // permission is counted from onRequestPermissionsResult instead.
    boolean refreshList = true;
    // Contacts on API 23 and above need a runtime grant. If it is missing, the preference is
    // forced off and the size is left unchanged; the grant callback later enables it and adds the
    // size. For example, a first check without permission adds nothing here.
    if (fileType == FileType.CONTACTS) {
      if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(ManualBackupSettingsActivity.this, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED) {
          BackupPreferences.getInstance().setFileTypeEnabled(BackupType.MANUAL, fileType, false);
          ActivityCompat.requestPermissions(
              ManualBackupSettingsActivity.this,
              new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
              REQUEST_CODE_CONTACTS_PERMISSION);
          refreshList = false;
        }
      }
    }
    if (refreshList) {
      updateBackupSize(isChecked, selectedItems.get(fileType));
      adapter.notifyItemChanged(position);
    }
  }

  private void startLoadingIndicator() {
    LoadingIndicator.getInstance().startAnimation(imgLoadingFiles, ManualBackupSettingsActivity.this);
  }

  private void stopLoadingIndicator() {
    LoadingIndicator.getInstance().stopAnimation(imgLoadingFiles, ManualBackupSettingsActivity.this);
  }

  /**
   * For example, if IMAGE (200 MB) and AUDIO (50 MB) are enabled and VIDEO (1 GB) is not, all
   * three go into selectedItems but the total is 250 MB. The method adds to totalSelectedSize
   * rather than resetting it, so it relies on the pending-id check to run once.
   */
  private void populateItems(BackupResult result) {
    for (BackupInfo item : result.getBackupInfoList()) {
      FileType fileType = item.getFileType();
      switch (fileType) {
        case IMAGE:
        case AUDIO:
        case VIDEO:
        case DOCUMENTS:
        case CONTACTS:
          if (BackupPreferences.getInstance()
              .isFileTypeEnabled(BackupType.MANUAL, fileType)) {
            totalSelectedSize += item.getSize();
          }
          selectedItems.put(fileType, item);
          break;
        default:
          break;
      }
    }

    backupSize = Formatter.formatFileSize(this, totalSelectedSize);
    tvBackupSize.setText(getResources().getString(R.string.str_backUp_size, backupSize));
    btnBackupNow.setText((getString(R.string.str_backup_all, backupSize)));
    rvBackup.setLayoutManager(new LinearLayoutManager(this));
    adapter =
        new ManualBackupFileTypeAdapter(
            fileTypes, ManualBackupSettingsActivity.this, this, selectedItems);
    rvBackup.setAdapter(adapter);
    // The backup button's parent stays in its layout state until the list is ready, so the user
    // cannot start a backup before sizes are known.
    btnBackupNowParent.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.btnBackupNow)
  public void onBackUpClick(View view) {

    // The check reads the saved preferences, so a contacts toggle that was rolled back while
    // waiting for permission counts as not selected.
    if (isNothingSelected()) {
      Snackbar.make(
              nsManualBackupContainer, getString(R.string.error_no_items_selected_for_backup), Snackbar.LENGTH_SHORT)
          .show();
      return;
    }
    Intent intent = new Intent(ManualBackupSettingsActivity.this, FileOperationActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileAction", FileAction.BACKUP);
    bundle.putSerializable("fileSelectionAction", -1);
    bundle.putBoolean("isFileSelection", false);
    bundle.putBoolean("isFileSelectionBackup", true);
    bundle.putString("FileBackupDescription",
        getString(R.string.s_of_free_space_required, backupSize));
    bundle.putSerializable("backupType", BackupType.MANUAL);
    intent.putExtras(bundle);
    ManualBackupSettingsActivity.this.startActivity(intent);
    // Finishing removes this screen, so Back from FileOperationActivity does not return here.
    ManualBackupSettingsActivity.this.finish();
  }

  /**
   * Returns true when none of the five types is enabled in BackupPreferences for MANUAL, including
   * when no preference has been set yet.
   */
  private boolean isNothingSelected() {
    for (FileType type : fileTypes) {
      if (BackupPreferences.getInstance()
          .isFileTypeEnabled(BackupType.MANUAL, type)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A null backupInfo, for a type absent from the fetched list, leaves the total alone but still
   * redraws both labels. For example, with a total of 250 MB, unchecking AUDIO (50 MB) gives 200
   * MB, which is reformatted into the label and the button text.
   */
  public void updateBackupSize(boolean isChecked, BackupInfo backupInfo) {
    if (backupInfo != null) {
      if (isChecked) {
        totalSelectedSize = totalSelectedSize + backupInfo.getSize();
        backupSize = Formatter.formatFileSize(this, totalSelectedSize);
      } else {
        totalSelectedSize = totalSelectedSize - backupInfo.getSize();
        backupSize = Formatter.formatFileSize(this, totalSelectedSize);
      }
    }
    tvBackupSize.setText(getResources().getString(R.string.str_backUp_size, backupSize));
    btnBackupNow.setText((getString(R.string.str_backup_all, backupSize)));
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_CODE_CONTACTS_PERMISSION) {
      // Only the first result is checked; READ_CONTACTS is the first permission requested in
      // onFileTypeChecked.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        BackupPreferences.getInstance()
            .setFileTypeEnabled(BackupType.MANUAL, FileType.CONTACTS, true);
        if (adapter != null) {
          updateBackupSize(true, selectedItems.get(FileType.CONTACTS));
          // A full refresh redraws the contacts row from the now-saved preference, since the row
          // position is not kept here.
          adapter.notifyDataSetChanged();
        }
      } else {
        BackupPreferences.getInstance()
            .setFileTypeEnabled(BackupType.MANUAL, FileType.CONTACTS, false);
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
