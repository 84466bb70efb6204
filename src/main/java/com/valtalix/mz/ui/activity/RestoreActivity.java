/*
 * Shows the details of one stored backup, chosen by an id passed in the launching intent, and
 * offers three actions on it: browsing its files, restoring it and deleting it. onCreate fills the
 * labels from the backup model and resolves backupFile, the metadata of the backup folder's
 * parent, which the browse, connection check and delete steps then rely on. Restore is refused
 * while any backup, restore or social media backup runs, and it may first ask for contacts
 * permission before handing off to RestoreService. Deletion is asynchronous: each started task id
 * goes into pendingTaskIds, callbacks act only on ids still listed, and onDestroy clears the list.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.events.BackupDeleteEvent;
import com.valtalix.mz.backend.events.file.FileDeleteEvent;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.managers.BackupItem;
import com.valtalix.mz.backend.managers.BackupModelManager;
import com.valtalix.mz.backend.managers.FileSelectionHelper;
import com.valtalix.mz.backend.managers.errors.OperationError;
import com.valtalix.mz.backend.indexing.IndexingManager;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.helpers.UriHelper;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoreActivity extends BaseActivity {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.tvDeviceId)
  TextViewCustomFont tvDeviceId;
  @BindView(R.id.tvLocation)
  TextViewCustomFont tvLocation;
  @BindView(R.id.tvLastBackup)
  TextViewCustomFont tvLastBackup;
  @BindView(R.id.tvllSize)
  TextViewCustomFont tvllSize;
  @BindView(R.id.llViewFiles)
  LinearLayout llViewFiles;
  @BindView(R.id.btnRestoreParent)
  LinearLayout btnRestoreParent;
  @BindView(R.id.tvDelete)
  TextViewCustomFont tvDelete;
  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;
  @BindView(R.id.clParent)
  ConstraintLayout constraintLayout;
  /**
   * May be null; onCreate and the delete handler skip their work in that case.
   */
  private BackupItem backupModel;
  /**
   * Ids returned by StorageManager for delete tasks still awaiting a result; a callback whose id
   * is absent does nothing, which is how results arriving after onDestroy are dropped.
   */
  private List<String> pendingTaskIds = new ArrayList<>();
  /**
   * Metadata of the parent of the backup folder, resolved in onCreate; it stays null when
   * backupModel is null, which makes onViewFilesClick do nothing and makes the delete flow end
   * after its first step.
   */
  private FileMetaData backupFile;

  @Override
  public boolean useToolbar() {
    return false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_restore;
  }

  @Override
  public void readIntentExtras() {
    // A missing extra yields -1, which is still passed to the manager; the returned model is
    // checked for null in onCreate.
    int backupModelId = getIntent().getIntExtra("backupModel", -1);
    backupModel = BackupModelManager.getInstance().getBackupModel(backupModelId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    getSupportActionBar().setTitle(getString(R.string.str_restore_backup));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Everything below needs the model; without one the labels keep their layout defaults and
    // backupFile stays null.
    if (backupModel != null) {
      if (AppPreferences.getInstance().isApptentiveEnabled()) {
        // The engagement event is only sent when the preference enables it.
        Apptentive.engage(BaseApp.getAppContext(), "event_backup_restore");
      }
      tvDeviceId.setText(backupModel.getDeviceId());
      FileMetaData sourceFolderMetaData = backupModel.getBackupFolder();
      // The displayed location is the folder containing the backup folder, not the backup folder
      // itself: a backup at /Backups/dev1 shows /Backups.
      Uri sourceUri = UriHelper.getInstance()
        .getParentUri(sourceFolderMetaData.getUri());
      tvLocation.setText(sourceUri.getPath());

      tvLastBackup.setText(DateFormatter.getInstance()
        .formatDate(sourceFolderMetaData.getLastModified()));

      // Example: a backup of 2 MB holding 40 files shows the formatted size, a comma, 40 and the
      // localized word for files.
      tvllSize.setText(Formatter.formatFileSize(this, backupModel.getSize()) + ", " + backupModel.getFileCount() + " " + getString(R.string.str_files));
      backupFile = StorageManager.getInstance()
        .getFileMetaData(sourceUri);

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Going back does not return early, so the method returns the superclass result for every
        // item, home included.
        onBackPressed();

    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Maps backupFile to its memory source, that source to its root URI, and asks whether that root
   * is available; browsing, restoring and deleting all check this first.
   */
  private boolean isDeviceConnected() {
    MemorySource sourceType = StorageManager.getInstance()
      .getMemorySource(backupFile);
    Uri uri = StorageManager.getInstance()
      .getRootUri(sourceType);

    return StorageManager.getInstance()
      .isAvailable(uri);
  }

  @OnClick(R.id.llViewFiles)
  public void onViewFilesClick(View view) {

    if (backupFile != null) {
      if (isDeviceConnected()) {
        // Builds an ordered folder chain for the browser: the storage root first, then possibly
        // the folder above backupFile, then backupFile itself.
        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        List<FileMetaData> storages = StorageManager.getInstance()
          .getStorages();
        MemorySource sourceType = StorageManager.getInstance()
          .getMemorySource(backupFile);
        FileMetaData storage =
          StorageManager.getInstance()
            .getStorage(storages, sourceType);

        fileMetaDataList.add(storage);
        Uri uriBackFolder = UriHelper.getInstance()
          .getParentUri(backupFile.getUri());
        FileMetaData backupFrolder = StorageManager.getInstance()
          .getFileMetaData(uriBackFolder);

        String excludePath = BaseApp.getInstance().getStoragePaths().getExternalStoragePath();

        // For the "external" scheme the folder above backupFile is added only when the external
        // storage path is known and differs from it ignoring case; for other schemes it is added
        // unless it is the filesystem root. Example: external scheme, external path
        // /storage/emulated/0 and an upper folder with that same path gives root then backupFile.
        if (!TextUtils.isEmpty(excludePath) && !excludePath.equalsIgnoreCase(uriBackFolder.getPath()) &&
          backupFile.getUri().getScheme().equals("external")) {
          fileMetaDataList.add(backupFrolder);
        } else if (!uriBackFolder.getPath().equalsIgnoreCase(File.separator) &&
          !backupFile.getUri().getScheme().equals("external")) {
          fileMetaDataList.add(backupFrolder);
        }
        fileMetaDataList.add(backupFile);
        Intent intent = new Intent(this, FolderContentActivity.class);
        Bundle bundle = new Bundle();
        // These extras open the folder browser for plain viewing, with no file operation or
        // selection pending.
        bundle.putSerializable("memorySourceString", sourceType);
        bundle.putBoolean("isFileOperation", false);
        bundle.putBoolean("isFileSelection", false);
        bundle.putSerializable("fileAction", null);
        bundle.putInt("fileSelectionAction", -1);
        bundle.putString("appBarTitle", getResources().getString(MemorySourceHelper.getInstance()
          .getNameRes(sourceType)));
        bundle.putBoolean("isFileOperationComplete", true);
        // The list goes through FileSelectionHelper, and only the value it returns travels in the
        // intent.
        intent.putExtra("fileMetaDataList", FileSelectionHelper.getInstance()
          .saveFileList(fileMetaDataList));
        bundle.putSerializable("fileMetaData", backupFile);
        intent.putExtras(bundle);
        startActivity(intent);
      } else {
        showSnackbar(getString(R.string.error_device_not_detected));
      }
    }
  }

  @OnClick(R.id.btnRestoreNow)
  public void onRestoreClick(View view) {
    // The checks run in this order, so a running backup is reported before a running restore or
    // social media backup; permission and restore are considered only when none runs.
    if (BackupService.isBackupInProgress()) {
      showSnackbar(getString(R.string.backup_in_progress));
    } else if (RestoreService.isRestoreInProgress()) {
      showSnackbar(getString(R.string.restore_in_progress));
    } else if (SocialMediaBackupService.isBackupInProgress()) {
      showSnackbar(getString(R.string.social_media_backup_in_progress));
    } else if (backupModel != null
      && backupModel.getContacts() != null
      && !backupModel.getContacts()
      .isEmpty()
      && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
      && ContextCompat.checkSelfPermission(this,
      Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      // Asked only when the backup holds contacts, the platform uses runtime permissions (API 23
      // and up) and read access is missing; restore then continues in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this,
        new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
        ConstantUtils.REQUEST_CONTACT);
    } else {
      startRestore();
    }
  }

  @OnClick(R.id.tvDelete)
  public void onRestoreDeleteClick(View view) {

    // This branch dereferences backupModel, so it does nothing when no model was found.
    if (backupModel == null) {
      return;
    }
    if (!isDeviceConnected()) {
      showSnackbar(getString(R.string.error_device_not_detected));
    } else {
      // Confirmation names the storage holding the backup folder; setCancelable(false) means the
      // user must pick delete or cancel.
      MessageDialog dialog =
        MessageDialog.newInstance(getResources().getString(R.string.str_delete_backup),
          getResources().getString(R.string.str_delete_backup_desc, getString(MemorySourceHelper.getInstance()
            .getNameRes(StorageManager.getInstance()
              .getMemorySource(backupModel.getBackupFolder())))),
          getResources().getString(R.string.str_delete),
          getResources().getString(R.string.str_cancel));
      dialog.setCancelable(false);
      dialog.setListener(new MessageDialog.MessageListener() {
        @Override
        public void onOk() {
          // Deletion runs in up to two steps: deleteBackup on the backup folder, then, when
          // backupFile is set, deleting backupFile itself; the screen finishes with RESULT_OK
          // after the last step succeeds.
          ResultCallback fileMetaDataCallback = new ResultCallback<BackupDeleteEvent>() {
            @Override
            public void onSuccess(BackupDeleteEvent success) {
              String id = success.getId();
              if (pendingTaskIds.contains(id)) {
                pendingTaskIds.remove(id);
                // With no backupFile there is no second step, so the source storage's index is
                // refreshed and the activity returns its result at once.
                if (backupFile == null) {
                  // backup deleted
                  MemorySource sourceType = StorageManager.getInstance()
                    .getMemorySource(backupModel.getBackupFolder());
                  IndexingManager.getInstance()
                    .refreshIndex(sourceType);
                  hideLoadingIndicator();
                  Intent intent = new Intent();
                  // The caller receives a message built from the backup's size under the
                  // "backupDeleteSuccess" extra.
                  intent.putExtra("backupDeleteSuccess",
                    getString(R.string.str_backup_delete_success, Formatter.formatFileSize(RestoreActivity.this, backupModel.getSize())));
                  setResult(RESULT_OK, intent);
                  finish();
                } else if (!isDeviceConnected()) {
                  hideLoadingIndicator();
                  showSnackbar(getString(R.string.error_device_not_detected));
                } else {
                  ResultCallback deleteCallback = new ResultCallback<FileDeleteEvent>() {
                    @Override
                    public void onSuccess(FileDeleteEvent success) {
                      String id = success.getId();
                      if (pendingTaskIds.contains(id)) {
                        pendingTaskIds.remove(id);
                        hideLoadingIndicator();
                        Intent intent = new Intent();
                        intent.putExtra("backupDeleteSuccess",
                          getString(R.string.str_backup_delete_success, Formatter.formatFileSize(RestoreActivity.this, backupModel.getSize())));
                        setResult(RESULT_OK, intent);
                        finish();
                      }
                    }

                    @Override
                    public void onError(OperationError e) {
                      String id = e.getId();
                      // The id is removed when tracked, but the indicator is hidden and the
                      // message shown even when it was not.
                      if (!TextUtils.isEmpty(id) && pendingTaskIds.contains(id)) {
                        pendingTaskIds.remove(id);
                      }
                      hideLoadingIndicator();
                      OperationError cause = e.getInnerError();
                      // The inner error's message is shown when present; otherwise the outer
                      // error's message is shown.
                      if (cause != null && !TextUtils.isEmpty(cause.getErrorMessage())) {
                        showSnackbar(cause.getErrorMessage());
                      } else {
                        showSnackbar(e.getErrorMessage());
                      }
                    }
                  };
                  String deleteTaskId =
                    StorageManager.getInstance()
                      .deleteFiles(Collections.singletonList(backupFile), CleanType.NONE, deleteCallback,
                        RestoreActivity.this, null);
                  // Tracking the new id lets deleteCallback recognize its own result.
                  pendingTaskIds.add(deleteTaskId);
                }
              }
            }

            @Override
            public void onError(OperationError e) {
              String id = e.getId();
              if (!TextUtils.isEmpty(id) && pendingTaskIds.contains(id)) {
                pendingTaskIds.remove(id);
              }
              hideLoadingIndicator();
              showSnackbar(e.getErrorMessage());
            }
          };
          // The indicator shown next stays until one of the callbacks hides it.
          String requestId = StorageManager.getInstance()
            .deleteBackup(backupModel.getBackupFolder(), fileMetaDataCallback, RestoreActivity.this);
          pendingTaskIds.add(requestId);
          showLoadingIndicator();
        }

        @Override
        public void onCancel() {
        }
      });
      dialog.show(getSupportFragmentManager(), "");
    }

  }

  private void showLoadingIndicator() {
    LoadingIndicator.getInstance()
      .show(imgLoadingFiles, this);
  }

  private void hideLoadingIndicator() {
    LoadingIndicator.getInstance()
      .hide(imgLoadingFiles, this);
  }

  private void showSnackbar(String description) {
    // runOnUiThread lets callers on any thread, such as storage callbacks, show a Snackbar; on the
    // UI thread it runs at once.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Snackbar.make(constraintLayout, description, Snackbar.LENGTH_SHORT)
          .show();

      }
    });
  }

  /**
   * Restore is handed to RestoreService and this screen closes right after; when storage is
   * unavailable only a message is shown.
   */
  private void startRestore() {
    if (!isDeviceConnected()) {
      showSnackbar(getString(R.string.error_device_not_detected));
    } else {
      RestoreService.startRestore(this, backupModel);
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == ConstantUtils.REQUEST_CONTACT) {
      // Only the first result, READ_CONTACTS, decides; with read granted and write denied the
      // restore still starts.
      if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startRestore();
      } else {
        showSnackbar(getResources().getString(R.string.str_no_permission));
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clears in-flight ids so late results are ignored.
    if (pendingTaskIds != null) {
      pendingTaskIds.clear();
    }
  }

}
