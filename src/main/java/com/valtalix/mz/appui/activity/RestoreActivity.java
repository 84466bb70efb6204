/*
 * Shows one backup job, found by an integer id from the intent, and lets the user restore, browse
 * or delete it. Restore starts RestoreService only when no backup, restore or social-media backup
 * is running and, if the backup holds contacts, once contact access is granted. Delete first runs
 * a write-permission test on the backup folder, then deletes the file for the folder's parent URI
 * when one exists; success returns RESULT_OK with a message and closes the screen. pendingTaskIds
 * holds outstanding request ids, and callbacks act only on ids still listed.
 */
package com.valtalix.mz.appui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import album.BackupReport;
import album.JobRegistry;
import album.QueryCache;

import base.BaseActivity;

import app.browse.TreeNode;

import app.permission.StorageManager2;

import album.FileItem;
import files.ResultCallback;

import d3.CreatedFolder;

import indexing.Indexer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.OperationType;
import model.StorageLocation;

import e3.DeleteResult;

import app.backup.BackupSessionService;

import app.storage.UriPathHelper;

import app.util.DateFormatter;
import app.util.FileIconProvider;
import app.util.LoadingAnimator;

public class RestoreActivity extends BaseActivity {
  /*
  field injections
   */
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

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  @BindView(R.id.clParent)
  ConstraintLayout constraintLayout;

  @BindView(R.id.tvDelete)
  TextViewCustomFont tvDelete;
  /*
  instance fields
   */
  private BackupReport backupModel;
  /**
   * File for the parent URI of the backup folder, set in onCreate; it stays null when no job was
   * found, which makes delete skip its second step and view-files do nothing.
   */
  private FileItem backupFile;
  /**
   * Ids returned by the storage requests below; the adds and the empty waits in the callbacks use
   * this list as their lock.
   */
  private List<String> pendingTaskIds = new ArrayList<>();

  /*
  class methods - override and implementations
   */
  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_restore;
  }

  @Override
  public void readIntentExtras() {
    int jobId = getIntent().getIntExtra("backupModel", -1);
    // A missing extra gives -1; when no job comes back, onCreate leaves the text fields blank and
    // backupFile null.
    backupModel = JobRegistry.getInstance().getJob(jobId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    getSupportActionBar().setTitle(getString(R.string.str_restore_backup));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (backupModel != null) {
      tvDeviceId.setText(backupModel.getDeviceId());
      FileItem backupFolder = backupModel.getFolder();
      // The location line shows the path of the folder's parent, not of the folder itself.
      Uri parentUri = UriPathHelper.getInstance().getParentUri(backupFolder.getUri());
      tvLocation.setText(parentUri.getPath());
      tvLastBackup.setText(
          DateFormatter.getInstance().formatDateTime(backupFolder.getDateModified()));
      // Reads as the formatted total size, a comma, the file count and the files label.
      tvllSize.setText(
          Formatter.formatFileSize(this, backupModel.getTotalSize())
              + ", "
              + backupModel.getTotalFiles()
              + " "
              + getString(R.string.str_files));
      backupFile = StorageManager2.getInstance().getFileForUri(parentUri);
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

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // 2222 is the code passed to requestPermissions in onRestoreClick. Only the first result,
    // READ_CONTACTS, decides; an empty array, which Android returns when the request is
    // interrupted, counts as refused.
    if (requestCode == 2222) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startRestore();
      } else {
        showSnackbar(getResources().getString(R.string.str_no_permission));
      }
    }
  }

  //region on click events

  @OnClick(R.id.btnRestoreNow)
  public void onRestoreClick(View v) {
    // Checks run in this order and only the first matching message shows; a restore starts only
    // when none of the four jobs is running.
    if (BackupService.isBackupRunning() || AutoBackupWorker.Companion.isRunning()) {
      showSnackbar(getString(R.string.backup_in_progress));
    } else if (RestoreService.isRestoreRunning()) {
      showSnackbar(getString(R.string.restore_in_progress));
    } else if (BackupSessionService.isBackupRunning()) {
      showSnackbar(getString(R.string.social_media_backup_in_progress));
    } else {
      // contacts in the backup need contact permissions before restoring
      if (backupModel != null
          && backupModel.getContacts() != null
          && !backupModel.getContacts().isEmpty()
          && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
              != PackageManager.PERMISSION_GRANTED) {
        // Returns without restoring; onRequestPermissionsResult calls startRestore once access is
        // granted. Read and write are both requested, but only read is checked beforehand.
        ActivityCompat.requestPermissions(
            this,
            new String[] {
              Manifest.permission.READ_CONTACTS,
              Manifest.permission.WRITE_CONTACTS
            },
            2222);
        return;
      }

      startRestore();
    }
  }

  @OnClick(R.id.tvDelete)
  public void onRestoreDeleteClick(View v) {
    // Checked before the dialog opens and again before the second delete step, since the storage
    // may be removed in between.
    if (!isDeviceConnected()) {
      showSnackbar(getString(R.string.error_device_not_detected));
      return;
    }

    // The description names the storage type of the backup folder through its label resource.
    DialogFragment deleteDialogFragment =
        MessageDialog.newInstanceWithListener(
            getResources().getString(R.string.str_delete_backup),
            getResources().getString(
                R.string.str_delete_backup_desc,
                getString(
                    FileIconProvider.getInstance()
                        .getLabelResource(
                            StorageManager2.getInstance()
                                .resolveStorageType(backupModel.getFolder())))),
            getResources().getString(R.string.str_delete),
            getResources().getString(R.string.str_cancel),
            new MessageDialog.ResultListener() {
              @Override
              public void onConfirm() {
                // First step: a write-permission test on the backup folder. Its success either
                // drops the index settings directly or starts deleting the parent file.
                ResultCallback<CreatedFolder> callback =
                    new ResultCallback<CreatedFolder>() {
                      @Override
                      public void onError(TreeNode root) {
                        // The error node's name carries the task id and its key the message shown;
                        // an empty name leaves the list untouched.
                        String taskId = root.getName();
                        if (!TextUtils.isEmpty(taskId)) {
                          if (pendingTaskIds.contains(taskId)) {
                            pendingTaskIds.remove(taskId);
                          }
                        }
                        stopLoadingAnimation();
                        showSnackbar(root.getKey());
                      }

                      @Override
                      public void onSuccess(CreatedFolder result) {
                        String taskId = result.getId();
                        synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                        // A result whose id is no longer listed, for example after onDestroy
                        // cleared the list, is dropped without further action.
                        if(pendingTaskIds.contains(taskId)){
                          pendingTaskIds.remove(taskId);
                          // With no parent file there is nothing more to delete, so the index
                          // settings for the folder's storage type are removed and the screen
                          // closes with the success message.
                          if (backupFile == null) {
                            StorageLocation sourceType =
                                StorageManager2.getInstance().resolveStorageType(backupModel.getFolder());
                            Indexer.getInstance().removeSourceSettings(sourceType);
                            stopLoadingAnimation();
                            Intent backupDeleteIntent = new Intent();
                            backupDeleteIntent.putExtra(
                                "backupDeleteSuccess",
                                getString(
                                    R.string.str_backup_delete_success,
                                    Formatter.formatFileSize(RestoreActivity.this, backupModel.getTotalSize())));
                            setResult(RESULT_OK, backupDeleteIntent);
                            finish();
                          } else {
                            // Failure here stops the spinner and nothing is deleted.
                            if (!isDeviceConnected()) {
                              stopLoadingAnimation();
                              showSnackbar(getString(R.string.error_device_not_detected));
                            } else {
                              ResultCallback<DeleteResult> callback =
                                  new ResultCallback<DeleteResult>() {
                                    @Override
                                    public void onError(TreeNode root) {
                                      String taskId = root.getName();
                                      if(!TextUtils.isEmpty(taskId)){
                                        if(pendingTaskIds.contains(taskId)){
                                          pendingTaskIds.remove(taskId);
                                        }
                                      }
                                      stopLoadingAnimation();
                                      // Unlike the first step, this path shows the message from
                                      // the error's leaf node, and only when that key is
                                      // non-empty.
                                      TreeNode leaf = root.getLeaf();
                                      if (leaf != null && !TextUtils.isEmpty(leaf.getKey())) {
                                        showSnackbar(leaf.getKey());
                                      }
                                    }

                                    @Override
                                    public void onSuccess(DeleteResult result) {
                                      String taskId = result.getTaskId();
                                      synchronized (pendingTaskIds) {} // waits until the request below has recorded its id
                                      if (pendingTaskIds.contains(taskId)) {
                                        pendingTaskIds.remove(taskId);
                                      } else {
                                        return;
                                      }
                                      stopLoadingAnimation();
                                      Intent backupDeleteIntent = new Intent();
                                      // The extra carries the total size formatted into the
                                      // success string, for the calling screen to show.
                                      backupDeleteIntent.putExtra(
                                          "backupDeleteSuccess",
                                          getString(
                                              R.string.str_backup_delete_success,
                                              Formatter.formatFileSize(
                                                  RestoreActivity.this, backupModel.getTotalSize())));
                                      setResult(RESULT_OK, backupDeleteIntent);
                                      finish();
                                    }
                                  };
                              // Holding the lock across the request call and the add means a
                              // callback on another thread cannot check the list before the id is
                              // in it.
                              synchronized (pendingTaskIds) {
                              pendingTaskIds.add(
                                  StorageManager2.getInstance()
                                      .requestDeleteFiles(
                                          Collections.singletonList(backupFile),
                                          OperationType.NONE,
                                          callback,
                                          RestoreActivity.this,
                                          null));
                              }
                            }
                          }
                        }

                      }
                    };
                // The spinner starts after the request is queued and stops in each result path.
                synchronized (pendingTaskIds) {
                // The first request's id is recorded under the same lock before the spinner
                // starts.
                pendingTaskIds.add(
                    StorageManager2.getInstance()
                        .requestWritePermissionTest(backupModel.getFolder(), callback, RestoreActivity.this));
                }
                startLoadingAnimation();
              }

              @Override
              public void onCancel() {}
            });

    // Not cancelable, so the dialog closes only through its confirm or cancel action.
    deleteDialogFragment.setCancelable(false);
    deleteDialogFragment.show(getSupportFragmentManager(), "");
  }

  @OnClick(R.id.llViewFiles)
  public void onViewFilesClick(View v) {
    // Nothing to browse when onCreate resolved no parent file.
    if (backupFile == null) {
      return;
    }

    if (!isDeviceConnected()) {
      showSnackbar(getString(R.string.error_device_not_detected));
      return;
    }

    List<FileItem> selectionList = new ArrayList<>();
    List<FileItem> sources = StorageManager2.getInstance().listAvailableSources();
    StorageLocation sourceType = StorageManager2.getInstance().resolveStorageType(backupFile);

    // The list forms a path of nodes from the storage root down to backupFile, which
    // FolderContentActivity receives through QueryCache.
    FileItem sourceForBackupNode = StorageManager2.getInstance().findFirstOfType(sources, sourceType);
    selectionList.add(sourceForBackupNode);
    Uri parentUri = UriPathHelper.getInstance().getParentUri(backupFile.getUri());
    FileItem parentForBackupNode = StorageManager2.getInstance().getFileForUri(parentUri);
    String externalRootPath = BaseApp.getInstance().getComponent().getExternalRootPath();
    // The parent is added as a middle step only for an external URI whose parent path differs,
    // ignoring case, from a non-empty external root path, or for a non-external URI whose parent
    // path is not the separator. E.g. an external backup whose parent path equals the external
    // root gives root, backupFile.
    if (!TextUtils.isEmpty(externalRootPath)
        && !externalRootPath.equalsIgnoreCase(parentUri.getPath())
        && backupFile.getUri().getScheme().equals("external")) {
      selectionList.add(parentForBackupNode);
    } else if (!parentUri.getPath().equalsIgnoreCase(File.separator)
        && !backupFile.getUri().getScheme().equals("external")) {
      selectionList.add(parentForBackupNode);
    }
    selectionList.add(backupFile);

    Intent intent = new Intent(this, FolderContentActivity.class);
    Bundle bundle = new Bundle();

    // These extras open the folder screen in plain browsing mode, with no selection and no pending
    // file operation.
    bundle.putSerializable("memorySourceString", sourceType);
    bundle.putBoolean("isFileOperation", false);
    bundle.putBoolean("isFileSelection", false);
    bundle.putSerializable("fileAction", null);
    bundle.putInt("fileSelectionAction", -1);
    bundle.putString(
        "appBarTitle",
        getResources().getString(FileIconProvider.getInstance().getLabelResource(sourceType)));
    bundle.putBoolean("isFileOperationComplete", true);

    // The intent carries whatever the cache returns after storing the list, not the list itself.
    intent.putExtra(
        "fileMetaDataList",
        QueryCache.getInstance().setSelectionList(selectionList));
    bundle.putSerializable("fileMetaData", backupFile);
    intent.putExtras(bundle);
    startActivity(intent);
  }
  //endregion

  private void stopLoadingAnimation() {
    LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
  }

  private boolean isDeviceConnected() {
    // Uses backupFile's storage type, so the answer reflects whether the storage holding that file
    // is mounted.
    StorageLocation sourceType = StorageManager2.getInstance().resolveStorageType(backupFile);
    FileItem root = StorageManager2.getInstance().findRootOfType(sourceType);
    return StorageManager2.getInstance().isMounted(root);
  }

  private void startLoadingAnimation() {
    LoadingAnimator.getInstance().start(imgLoadingFiles, this);
  }

  private void showSnackbar(String msg) {
    // Posts to the UI thread so request callbacks can call it from any thread.
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Snackbar.make(constraintLayout, msg, Snackbar.LENGTH_SHORT).show();
          }
        });
  }

  private void startRestore() {
    if (!isDeviceConnected()) {
      showSnackbar(getString(R.string.error_device_not_detected));
    } else {
      // The screen closes as soon as the service is started; progress is not followed here.
      RestoreService.start(this, backupModel);
      finish();
    }
  }
}
