/*
 * Lets the user pick a destination storage for a move, copy, backup or isFileSelectionWhatsappCopy
 * transfer, then hands off to the matching screen or service. The mode flags and selection ids
 * come from readIntentExtras. onCreate uses them to set the title and which panels show.
 * populateStorageList builds a two-column grid of mounted, writable storages, dropping some per
 * mode, and each tap reaches onItemClick, which starts a backup, opens the copy process screen or
 * forwards the selection ids to a folder browser. SD card targets in backup and copy modes first
 * go through a write-permission request whose key is tracked in selectedPaths, and a broadcast
 * that an operation has started closes the screen.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;
import app.util.FileIconProvider;
import app.util.FontManager;
import app.util.WebLinkLauncher;
import app.backup.BackupSessionService;
import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;
import app.browse.TreeNode;
import album.QueryCache;
import album.StorageFolder;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.FileOperationStorageViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.backend.backup.BackupService;

import storage.StorageItem;
import album.FileItem;
import files.ResultCallback;
import d3.CreatedFolder;
import decoration.GridSpacingDecoration;

import model.BackupMode;
import model.ContentKind;
import model.FileAction;
import model.StorageLocation;
import model.WhatsAppMediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.BaseActivity;

/**
 * Serves as the click listener for its own storage adapter, so each tile tap arrives in
 * onItemClick with that tile's location and free space.
 */
public class FileOperationActivity extends BaseActivity
    implements FileOperationStorageViewAdapter.OnStorageClickListener {

  /**
   * Request code for the add-cloud screen: onActivityResult hides the empty-state panel only for
   * this code, but rebuilds the grid after any result.
   */
  private static final int ADD_CLOUD_REQUEST = 1909;
  /**
   * Tiles shown in the grid, in StorageLocation declaration order after filtering;
   * populateStorageList rebuilds it, and onItemClick indexes it by position.
   */
  private List<StorageItem> storageList = new ArrayList<>();
  private FileAction fileAction;
  /**
   * Mode flags. Both onCreate and onItemClick treat backup, then isFileSelectionWhatsappCopy, then
   * plain selection as taking priority, and fall back to the move/copy flow when none is set.
   */
  private boolean isFileSelection;
  private boolean isFileSelectionBackup;
  private boolean isFileSelectionWhatsappCopy;
  /**
   * Closes the picker once a file operation reports that it has started; it is registered in
   * onCreate and unregistered in onDestroy.
   */
  public BroadcastReceiver operationStartedReceiver =
      new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

          if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {

            finish();
          }
        }
      };
  private FileOperationStorageViewAdapter storageAdapter;
  private String backupDescription;
  private String whatsappCopyDescription;
  // keys of pending SD card requests
  private List<String> selectedPaths = new ArrayList<>();
  private BackupMode backupType;
  private ContentKind initiationType;
  /**
   * Storage of the first selected item, or null; used only to drop ONEDRIVE as a COPY_TO target
   * when the selection already lives there.
   */
  private StorageLocation selectedStorage;
  /**
   * Defaults to -1 when the extra is absent and is forwarded unchanged to the next screen.
   */
  private Long artistId;
  private StorageLocation albumMemorySource;
  private boolean clearWhatsappStack;
  /**
   * Media type to suggestion text, forwarded unchanged to the copy process screen; null when the
   * extra is absent.
   */
  private HashMap<WhatsAppMediaType, String> appSuggestions;
  @BindView(R.id.cLParent)
  ConstraintLayout cLParent;
  @BindView(R.id.gridLayout)
  RecyclerView rvGridLayout;
  @BindView(R.id.tvBackupDescription)
  TextViewCustomFont tvBackupDescription;
  @BindView(R.id.bottomLayout)
  LinearLayout bottomLayout;
  /**
   * Ids of selections held in QueryCache, -1 when the extra is missing; fileSelectionAction is
   * also the id findSelectedStorage reads.
   */
  private int fileSelectionAction;
  private int fileSelectionActionAlbum;
  private int fileSelectionActionArtist;
  /**
   * Bytes the copy needs; a tile's free space must be strictly greater than this, and it is 0 when
   * the extra is absent.
   */
  private long whatsappRequiredSize = 0;
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  /**
   * Resets selectedStorage and then derives it from the first cached item only, so a mixed
   * selection is judged by its first entry; if the cache returns null or an empty list it stays
   * null.
   */
  private void findSelectedStorage() {
    selectedStorage = null;
    List<FileItem> selectedFileItems = QueryCache.getInstance().getItemList(fileSelectionAction);
    if (selectedFileItems != null && !selectedFileItems.isEmpty()) {
      FileItem item = selectedFileItems.get(0);
      selectedStorage = StorageManager2.getInstance().resolveStorageType(item);
    }
  }

  /**
   * Returns the lower-cased localized verb for MOVE_TO or COPY_TO, and an empty string for any
   * other action, so a title built from it then has no verb.
   */
  private String getActionVerb(FileAction action) {
    String verb = "";
    switch (action) {
      case MOVE_TO:
        verb = getResources().getString(R.string.str_move).toLowerCase();
        break;
      case COPY_TO:
        verb = getResources().getString(R.string.str_copy).toLowerCase();
        break;
    }

    return verb;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  /**
   * Copies the extras into fields. Absent ints and longs default to -1, except the required size,
   * which defaults to 0. Absent booleans default to false and absent objects to null. The
   * AppSuggestion cast assumes a HashMap keyed by WhatsAppMediaType.
   */
  @Override
  public void readIntentExtras() {
    fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
    fileSelectionAction = getIntent().getIntExtra("fileSelectionAction", -1);
    fileSelectionActionAlbum = getIntent().getIntExtra("fileSelectionActionAlbum", -1);
    artistId = getIntent().getLongExtra("artistId", -1);
    fileSelectionActionArtist = getIntent().getIntExtra("fileSelectionActionArtist", -1);
    albumMemorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceStringAlbum");
    isFileSelection = getIntent().getBooleanExtra("isFileSelection", false);
    isFileSelectionBackup = getIntent().getBooleanExtra("isFileSelectionBackup", false);
    isFileSelectionWhatsappCopy = getIntent().getBooleanExtra("isFileSelectionWhatsappCopy", false);
    backupDescription = getIntent().getStringExtra("FileBackupDescription");
    whatsappCopyDescription = getIntent().getStringExtra("FileSelectionWhatsappCopyDescription");
    whatsappRequiredSize = getIntent().getLongExtra("FileSelectionWhatsappCopyTotalSizeRequired", 0);
    backupType =
        (BackupMode)
            getIntent().getSerializableExtra("backupType");
    initiationType =
        (ContentKind)
            getIntent().getSerializableExtra("fileOperationInitiationType");
    clearWhatsappStack =
        getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
    appSuggestions =
        (HashMap<WhatsAppMediaType, String>)
            getIntent().getSerializableExtra("AppSuggestion");
  }

  /**
   * On OK, opens FileTransferActivity with the current selection ids and the given destination
   * root; Cancel does nothing, so the picker stays open for another choice.
   */
  private void showDestinationWarning(FileItem fileMetaData, StorageLocation memorySource) {
    DialogFragment resultDialog = MessageDialog.newInstanceWithListener(
        getResources().getString(R.string.kitkat_warning_title),
        getResources().getString(R.string.kitkat_warning, getResources().getString(R.string.str_destination), DeviceInfo.getInstance().getDeviceId()),
        getResources().getString(R.string.str_ok),
        getResources().getString(R.string.str_cancel),
        new MessageDialog.ResultListener() {
          @Override
          public void onConfirm() {
            Intent intent = new Intent(FileOperationActivity.this, FileTransferActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("memorySourceString", memorySource);
            bundle.putSerializable("fileAction", fileAction);
            bundle.putInt("fileSelectionAction", fileSelectionAction);
            bundle.putInt("fileSelectionActionAlbum", fileSelectionActionAlbum);
            bundle.putLong("artistId", artistId);
            bundle.putInt("fileSelectionActionArtist", fileSelectionActionArtist);
            bundle.putSerializable("memorySourceStringAlbum", albumMemorySource);
            bundle.putSerializable("fileMetaData", fileMetaData);
            // Set on the intent directly; putExtras below merges the bundle's entries next to it.
            intent.putExtra("fileMetaDataList", -1);
            intent.putExtras(bundle);
            startActivity(intent);
          }

          @Override
          public void onCancel() {

          }
        });
    // Back presses and outside taps do not dismiss the dialog, so the user has to press one of the
    // two buttons.
    resultDialog.setCancelable(false);
    resultDialog.show(getSupportFragmentManager(), "");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Binding has to happen before any annotated view field is touched, including the toolbar on
    // the next line.
    ButterKnife.bind(this);
    // The toolbar must be set as the action bar before getSupportActionBar() is used below.
    setSupportActionBar(toolbar);

    // Android 13+ requires receivers to declare whether they are exported
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(operationStartedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(operationStartedReceiver, filter);
    }

    String actionVerb = "";
    // Plain selection uses the where-to-copy-from title and hides the cancel bar. Backup shows its
    // description. isFileSelectionWhatsappCopy shows its description plus the cancel bar. The
    // default move/copy flow shows only the cancel bar.
    if (isFileSelection && !isFileSelectionBackup && !isFileSelectionWhatsappCopy) {
      actionVerb = getString(R.string.str_where_to_copy_from, getActionVerb(fileAction));
      bottomLayout.setVisibility(View.GONE);
      tvBackupDescription.setVisibility(View.INVISIBLE);
    } else if (isFileSelectionBackup) {
      actionVerb = getString(R.string.str_backup_to);
      tvBackupDescription.setVisibility(View.VISIBLE);
      tvBackupDescription.setText(backupDescription);
      bottomLayout.setVisibility(View.GONE);
    } else if (isFileSelectionWhatsappCopy) {
      tvBackupDescription.setVisibility(View.VISIBLE);
      tvBackupDescription.setText(whatsappCopyDescription);
      actionVerb = getString(R.string.str_file_operation_title, getActionVerb(fileAction));
      bottomLayout.setVisibility(View.VISIBLE);
    } else {
      tvBackupDescription.setVisibility(View.INVISIBLE);
      actionVerb = getString(R.string.str_file_operation_title, getActionVerb(fileAction));
      bottomLayout.setVisibility(View.VISIBLE);
    }
    // The empty-state panel starts hidden; populateStorageList reveals it only when no tile
    // survives in backup or isFileSelectionWhatsappCopy mode.
    cLParent.setVisibility(View.GONE);
    getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, actionVerb, "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    populateStorageList();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_file_operations;
  }

  public void populateStorageList() {
    // Two columns; the spacing decoration is added only once, so repeated calls from
    // onActivityResult do not stack extra gaps.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
    rvGridLayout.setLayoutManager(gridLayoutManager);
    int fileItemGridItemSpacing = getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing);

    if (rvGridLayout.getItemDecorationCount() < 1) {
      rvGridLayout.addItemDecoration(new GridSpacingDecoration(fileItemGridItemSpacing, 2));
    }

    StorageManager2 storageManager = StorageManager2.getInstance();
    FileIconProvider iconProvider = FileIconProvider.getInstance();

    // Emptied before rebuilding, so repeated calls do not duplicate tiles.
    if (null != storageList && !storageList.isEmpty()) {
      storageList.clear();
    }

    // Has to run before the loop, which compares each location against selectedStorage.
    findSelectedStorage();

    // Skips, in order: INTERNAL for isFileSelectionWhatsappCopy, APPS always, SDCARD for MOVE_TO
    // or BACKUP on a legacy device without the stored write grant, INTERNAL for BACKUP, and
    // ONEDRIVE for COPY_TO when the selection is already there. Example: a plain COPY_TO from
    // ONEDRIVE drops only APPS and ONEDRIVE before the mount check.
    for (StorageLocation location : StorageLocation.values()) {
      if (location == StorageLocation.INTERNAL && isFileSelectionWhatsappCopy) {
        continue;
      }

      if (location == StorageLocation.APPS) {
        continue;
      }

      if ((this.fileAction == FileAction.MOVE_TO || this.fileAction == FileAction.BACKUP)
          && DeviceInfo.getInstance().isLegacyDevice()
          && location == StorageLocation.SDCARD
          && !AppPreferences.getInstance().hasWritePermissionKitkat()) {
        continue;
      }

      if (this.fileAction == FileAction.BACKUP && location == StorageLocation.INTERNAL) {
        continue;
      }

      if (selectedStorage == location && location == StorageLocation.ONEDRIVE) {
        if (this.fileAction == FileAction.COPY_TO) {
          continue;
        }
      }

      FileItem rootOfStorage = storageManager.findRootOfType(location);

      // A tile is added only if its root is both mounted and writable, so an absent or read-only
      // root is left out without notice.
      if (storageManager.isMounted(rootOfStorage) && storageManager.canWriteTo(rootOfStorage)) {
        StorageItem storageItem = new StorageItem(iconProvider.getDrawableRes(location), iconProvider.getLabelRes(location), location);
        storageList.add(storageItem);
      }
    }

    // With no tiles no adapter is set. The empty-state panel appears only for BACKUP or
    // isFileSelectionWhatsappCopy, and other modes leave the grid empty.
    if (!storageList.isEmpty()) {
      // The adapter receives the required size and reports each tile's free space back through
      // onItemClick.
      storageAdapter = new FileOperationStorageViewAdapter(this, storageList, whatsappRequiredSize, this);
      rvGridLayout.setAdapter(storageAdapter);
    } else {
      if (this.fileAction == FileAction.BACKUP || isFileSelectionWhatsappCopy) {
        cLParent.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Dispatches by mode: backup, then isFileSelectionWhatsappCopy, then plain selection, then
   * move/copy. position indexes storageList and is range-checked before use, while memorySource
   * comes from the tile itself.
   */
  @Override
  public void onItemClick(View view, int position, StorageLocation memorySource, long freeSpaceInBytes) {
    if (isFileSelectionBackup) {
      // Without a backup mode the tap is ignored and the picker stays open.
      if (null != this.backupType) {
        // SD card targets first go through requestWritePermissionTest on the card root. The backup proceeds
        // only in onSuccess, once the returned folder id matches a tracked key.
        if (memorySource == StorageLocation.SDCARD) {
          ResultCallback<CreatedFolder> res =
              new ResultCallback<CreatedFolder>() {
                @Override
                public void onError(TreeNode node) {
                  // Request failed: stop tracking it
                  String folderName = node.getName();
                  if (selectedPaths.contains(folderName)) {
                    selectedPaths.remove(folderName);
                  }
                }

                @Override
                public void onSuccess(CreatedFolder createdFolder) {
                  String folderId = createdFolder.getId();
                  synchronized (selectedPaths) {} // waits until the request below has recorded its key

                  if (selectedPaths.contains(folderId)) {
                    selectedPaths.remove(folderId);

                    // MANUAL and SOCIAL_MEDIA store the target and then start their own service;
                    // any other mode only stores it.
                    if (backupType == BackupMode.MANUAL) {
                      AppPreferences.getInstance().setBackupValue(backupType, memorySource);
                      BackupService.start(getApplicationContext(), backupType, memorySource);
                    } else if (backupType == BackupMode.SOCIAL_MEDIA) {
                      AppPreferences.getInstance().setBackupValue(backupType, memorySource);
                      BackupSessionService.launchBackup(getApplicationContext(), backupType, memorySource);
                    } else {
                      AppPreferences.getInstance().setBackupValue(backupType, memorySource);
                    }
                    // The picker closes only after a matching success, so after an error it stays
                    // open for another choice.
                    finish();
                  }
                }
              };

          StorageManager2 storageManager = StorageManager2.getInstance();
          FileItem parentDirectory = storageManager.findRootOfType(StorageLocation.SDCARD);
          // The key that requestWritePermissionTest returns is what onSuccess later compares with
          // the created folder's id.
          synchronized (selectedPaths) {
            String key = storageManager.requestWritePermissionTest(parentDirectory, res, this);
            selectedPaths.add(key);
          }

        } else {
          // As on the SD card path, all three backup modes store the chosen target.
          if (backupType == BackupMode.MANUAL) {
            AppPreferences.getInstance().setBackupValue(backupType, memorySource);
            BackupService.start(getApplicationContext(), backupType, memorySource);
          } else if (backupType == BackupMode.SOCIAL_MEDIA) {
            AppPreferences.getInstance().setBackupValue(backupType, memorySource);
            BackupSessionService.launchBackup(getApplicationContext(), backupType, memorySource);
          } else {
            AppPreferences.getInstance().setBackupValue(backupType, memorySource);
          }
          // Non-SD targets skip the write request, so the picker closes straight away.
          finish();
        }
      }
    } else if (isFileSelectionWhatsappCopy) {
      // -1 means the tile has not reported its free space yet, so the user is asked to wait.
      if (freeSpaceInBytes == -1L) {
        Toast.makeText(this, getString(R.string.str_please_wait), Toast.LENGTH_LONG).show();
      } else if (freeSpaceInBytes <= whatsappRequiredSize) {
        Toast.makeText(this, getString(R.string.no_space), Toast.LENGTH_LONG).show();
      } else {
        // SD card uses the same tracked write request as backup, but a success here opens the copy
        // process screen instead of starting a service.
        if (memorySource == StorageLocation.SDCARD) {
          ResultCallback<CreatedFolder> res =
              new ResultCallback<CreatedFolder>() {
                @Override
                public void onError(TreeNode node) {
                  // Request failed: stop tracking it
                  String folderName = node.getName();
                  if (selectedPaths.contains(folderName)) {
                    selectedPaths.remove(folderName);
                  }
                }

                @Override
                public void onSuccess(CreatedFolder createdFolder) {
                  String folderId = createdFolder.getId();
                  synchronized (selectedPaths) {} // waits until the request below has recorded its key

                  if (selectedPaths.contains(folderId)) {
                    selectedPaths.remove(folderId);
                    // finish() only schedules the close, so the startActivity below still runs
                    // from this instance.
                    finish();

                    Intent intent =
                        new Intent(FileOperationActivity.this, WhatsAppCopyProcessActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putSerializable("fileAction", fileAction);
                    bundle.putBoolean("isFileSelectionWhatsappCopy", true);
                    bundle.putInt("fileSelectionAction", fileSelectionAction);
                    bundle.putBoolean(
                        "com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsappStack);
                    // The suggestions map goes on the intent itself rather than in the bundle;
                    // putExtras then adds the bundle's entries beside it.
                    intent.putExtra("AppSuggestion", appSuggestions);
                    intent.putExtras(bundle);
                    startActivity(intent);
                  }
                }
              };

          StorageManager2 storageManager = StorageManager2.getInstance();
          FileItem parentDirectory = storageManager.findRootOfType(StorageLocation.SDCARD);
          synchronized (selectedPaths) {
            String key = storageManager.requestWritePermissionTest(parentDirectory, res, this);
            selectedPaths.add(key);
          }

        } else {
          finish();
          Intent intent = new Intent(this, WhatsAppCopyProcessActivity.class);

          Bundle bundle = new Bundle();
          bundle.putSerializable("memorySourceString", memorySource);
          bundle.putSerializable("fileAction", fileAction);
          bundle.putBoolean("isFileSelectionWhatsappCopy", true);
          bundle.putInt("fileSelectionAction", fileSelectionAction);
          bundle.putBoolean("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsappStack);
          intent.putExtra("AppSuggestion", appSuggestions);
          intent.putExtras(bundle);
          startActivity(intent);
        }
      }
    } else if (isFileSelection) {
      // Plain selection browses the chosen storage with selection id -1 and isFileOperation false,
      // so no transfer is pending.
      Intent intent = new Intent(this, FolderContentActivity.class);

      Bundle bundle = new Bundle();
      bundle.putSerializable("memorySourceString", memorySource);
      bundle.putBoolean("isFileOperation", false);
      bundle.putSerializable("fileAction", fileAction);
      intent.putExtra("fileSelectionAction", -1);

      // appBarTitle is set only for an in-range position; otherwise FolderContentActivity gets no
      // title extra.
      if (!storageList.isEmpty() && position < storageList.size()) {
        StorageItem storageItem = storageList.get(position);
        bundle.putSerializable("appBarTitle", getResources().getString(storageItem.getTitleRes()));
      }
      bundle.putBoolean("isFileOperationComplete", false);
      bundle.putString("isFileOperationCompleteCount", "");
      bundle.putSerializable("fileMetaData", null);
      bundle.putBoolean("isFileSelection", true);
      intent.putExtra("fileMetaDataList", -1);
      intent.putExtras(bundle);
      startActivity(intent);
    } else {
      // Legacy devices without the stored write grant get the warning dialog instead of the
      // browser, using an external-scheme URI built from the device id as the destination root;
      // with an empty device id the tap does nothing. Only non-MOVE_TO, non-BACKUP actions can
      // reach this with SDCARD, since populateStorageList already drops that tile for those two.
      if (DeviceInfo.getInstance().isLegacyDevice() && memorySource == StorageLocation.SDCARD && !AppPreferences.getInstance().hasWritePermissionKitkat()) {

        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceId())) {
          Uri.Builder builder = new Uri.Builder();
          builder.scheme("external");
          builder.path(DeviceInfo.getInstance().getDeviceId());

          FileItem destinationRoot = new StorageFolder(builder.build());
          showDestinationWarning(destinationRoot, memorySource);
        }
      } else {
        // The move/copy flow forwards every selection id, the album source and the initiation type
        // to the folder browser with isFileOperation set.
        Intent intent = new Intent(this, FolderContentActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putBoolean("isFileOperation", true);
        bundle.putSerializable("fileAction", fileAction);
        bundle.putInt("fileSelectionAction", fileSelectionAction);
        bundle.putInt("fileSelectionActionAlbum", fileSelectionActionAlbum);
        bundle.putLong("artistId", artistId);
        bundle.putInt("fileSelectionActionArtist", fileSelectionActionArtist);
        bundle.putBoolean("isFileSelection", false);
        bundle.putSerializable("memorySourceStringAlbum", albumMemorySource);
        if (!storageList.isEmpty() && position < storageList.size()) {
          StorageItem storageItem = storageList.get(position);
          bundle.putSerializable("appBarTitle", getResources().getString(storageItem.getTitleRes()));
        }
        bundle.putBoolean("isFileOperationComplete", false);
        bundle.putString("isFileOperationCompleteCount", "");
        bundle.putSerializable("fileMetaData", null);
        intent.putExtra("fileMetaDataList", -1);
        bundle.putSerializable(
            "fileOperationInitiationType", initiationType);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    }
  }

  /**
   * Rebuilds the grid after any returned activity. For the add-cloud result the empty panel is
   * hidden first, and it reappears only if the list is still empty in backup or
   * isFileSelectionWhatsappCopy mode.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == ADD_CLOUD_REQUEST) {
      cLParent.setVisibility(View.GONE);
    }
    populateStorageList();
  }

  /**
   * Forwards both mode flags and uses ADD_CLOUD_REQUEST, so the grid refreshes when the screen
   * returns.
   */
  @OnClick(R.id.btnAddCloud)
  public void onAddCloudClick(View view) {
    Intent intent = new Intent(this, AddCloudStorageActivity.class);
    intent.putExtra("isFileSelectionBackup", this.isFileSelectionBackup);
    intent.putExtra("isFileSelectionWhatsappCopy", this.isFileSelectionWhatsappCopy);
    startActivityForResult(intent, ADD_CLOUD_REQUEST);
  }

  /**
   * The whole bottom bar acts as the cancel button.
   */
  @OnClick(R.id.bottomLayout)
  public void onCancelClick(View view) {
    onBackPressed();
  }

  /**
   * Opens the storage website that WebLinkLauncher maps to FENNEDEX.
   */
  @OnClick(R.id.btnGetSandiskDevices)
  public void onBuyNowlick(View view) {
    WebLinkLauncher.getInstance().openStorageWebsite(this, StorageLocation.FENNEDEX);
  }

  /**
   * Pairs with the registration in onCreate; unregistering a receiver that was never registered
   * throws.
   */
  @Override
  protected void onDestroy() {
    unregisterReceiver(operationStartedReceiver);
    super.onDestroy();
  }

  /**
   * The toolbar's up arrow acts like back, and the call still falls through to super for the
   * return value.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
    }

    return super.onOptionsItemSelected(item);
  }
}
