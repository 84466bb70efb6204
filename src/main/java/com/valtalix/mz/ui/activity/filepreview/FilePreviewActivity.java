package com.valtalix.mz.ui.activity.filepreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.FileItemActionListener;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.SelectedItems;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.activity.InfoActivity;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.service.FileTransferService;
import com.valtalix.mz.ui.uiutils.IconUtils;
import com.valtalix.mz.ui.uiutils.ShareOpenFileAction;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base for file preview screens. It keeps a list of pending backend request ids so that each async
 * reply is acted on only while its id is still in mOperationList; subclasses supply layout,
 * progress UI and file refresh.
 */
public abstract class FilePreviewActivity extends BaseActivity
        implements FileItemActionListener {
  protected FileType mFileType;
  protected SortField mSortField;
  protected SortOrder mSortOrder;
  protected IFileMetadata mFileMetadata;
  protected Intent mResultIntent;
  protected MemorySource mMemorySource;
  protected boolean mViewSingle;
  protected ImageView progressImage;
  /**
   * List and cursor ids start at 0 and positions at -1; nothing in this class reads or changes
   * them.
   */
  protected int mListId = 0, mListPosition = -1, mCursorId = 0, mCursorPosition = -1;
  protected List<String> mOperationList = new ArrayList<>();
  protected boolean mRenameSuccess = false;
  /**
   * The file whose preview is on screen. Title, open-in and rename act on this rather than the
   * metadata passed to the action callbacks.
   */
  protected IFileMetadata mCurrentlyShownPreviewFileMetadata;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver is registered here and unregistered in onDestroy, so the two must stay paired
    // or the receiver leaks or the unregister throws.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    registerReceiver(mEventsReceiver, filter);
  }

  /**
   * The recents database is only touched when asked and when metadata is present; the title always
   * comes from the currently shown file.
   */
  public void setPreviewFileUi(IFileMetadata fileMetaData, boolean updateRecents) {
    initUi();
    if (updateRecents && fileMetaData != null){
      updateRecents(fileMetaData);
    }
  }

  private void initUi() {
    // The title stays unchanged until a previewed file has been set.
    if (mCurrentlyShownPreviewFileMetadata != null) {
      getSupportActionBar().setTitle(mCurrentlyShownPreviewFileMetadata.getName());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_file_preview;
  }

  /**
   * Resolves a usable URI for the shown file and opens it. The id returned by getMediaFileUri is
   * added to mOperationList, and the callback acts only if that id is still listed.
   */
  protected void openFileIntent() {
    ISDCallback<UsableFilePathEvent> uriISDCallback =
            new ISDCallback<UsableFilePathEvent>() {
              @Override
              public void onSuccess(UsableFilePathEvent response) {
                String id = response.getId();
                // A reply whose id is empty or no longer tracked is dropped silently.
                if (!TextUtils.isEmpty(id) && mOperationList.contains(id)) {
                  runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          ShareOpenFileAction.getInstance()
                              .openSingleFile(response.getUri(), FilePreviewActivity.this);
                          // The id is removed on the UI thread after opening, so a repeated reply
                          // for the same id does nothing.
                          mOperationList.remove(id);
                        }
                      });
                }
              }

              @Override
              public void onError(com.valtalix.mz.backend.model.error.Error error) {
                String id = error.getId();
                // An error with an empty id shows no message at all.
                if (!TextUtils.isEmpty(id)) {
                  if (mOperationList.contains(id)) {
                    mOperationList.remove(id);
                  }
                  // If the backend message equals the download-error text, the user is told about
                  // connectivity instead; any other error shows the generic download error.
                  if (error.getMessage()
                      .equalsIgnoreCase(getString(R.string.error_file_download))) {
                    showSnackBarMessage(getString(R.string.no_internet_connection));
                  } else {
                    showSnackBarMessage(getString(R.string.error_file_download));
                  }
                }
              }
            };
    // The callback may run before this add completes, in which case the id is not yet listed and
    // the reply is ignored.
    mOperationList.add(
        DataManager.getInstance().getMediaFileUri(mCurrentlyShownPreviewFileMetadata, uriISDCallback));
  }

  public abstract View getParentLayout();

  private void showMessage(final String message) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            Toast.makeText(FilePreviewActivity.this, message, Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Nothing is shown when the subclass has no parent layout; the view is captured before posting
   * to the UI thread.
   */
  public void showSnackBarMessage(final String message) {
    final View parentView = getParentLayout();
    if (parentView != null) {
      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT).show();
            }
          });
    }
  }

  /**
   * Audio and video get a menu without rename as well as without share/select; every other type
   * keeps rename.
   */
  protected void showMoreActions() {
    // Throws if no previewed file is set yet.
    switch (mCurrentlyShownPreviewFileMetadata.getType()) {
      case AUDIO:
      case VIDEO:
        infoDialog =
                new InfoDialog(
                        this,
                        getResources()
                                .getStringArray(R.array.file_more_action_items_without_share_select_rename),
                        getResources()
                                .obtainTypedArray(
                                        R.array.file_more_action_items_drawable_without_share_select_rename),
                        listPopUpWindowListener,
                        mCurrentlyShownPreviewFileMetadata,
                        0);
        infoDialog.show();
        break;
      default:
        infoDialog =
                new InfoDialog(
                        this,
                        getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                        getResources()
                                .obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                        listPopUpWindowListener,
                        mCurrentlyShownPreviewFileMetadata,
                        0);
        infoDialog.show();
        break;
    }
  }

  @Override
  public void onItemClick(IFileMetadata fileMetadata, int position) {
  }

  @Override
  public void onInfoViewClicked(IFileMetadata fileMetadata) {
    Intent intent = new Intent(this, InfoActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileMetaData", fileMetadata);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onShareFileClicked(IFileMetadata fileMetadata) {
    ISDCallback<ShareableFilePathEvent> pathEventISDCallback =
            new ISDCallback<ShareableFilePathEvent>() {
              @Override
              public void onSuccess(ShareableFilePathEvent response) {
                String id = response.getId();
                // The result is used only when the request is still pending and the reply concerns
                // the file currently shown. Identity comparison is used, so an equal but distinct
                // metadata object is not shared, though its id is still removed.
                if (!mOperationList.isEmpty() && mOperationList.contains(id)) {
                  IFileMetadata metadata = response.getFileMetadata();
                  if (mCurrentlyShownPreviewFileMetadata == metadata) {
                    // The analytics share list is refreshed only on API 22 and above and always
                    // holds just this one file.
                    if (Build.VERSION.SDK_INT >= 22) {
                      if (LocalyticsConstants.sShareFileList != null) {
                        if (!LocalyticsConstants.sShareFileList.isEmpty()) {
                          LocalyticsConstants.sShareFileList.clear();
                        }
                        LocalyticsConstants.sShareFileList.add(metadata);
                      }
                    }
                    ShareOpenFileAction.getInstance().shareSingleFile(response.getUri(), FilePreviewActivity.this);
                  }
                  mOperationList.remove(id);
                }
              }

              @Override
              public void onError(com.valtalix.mz.backend.model.error.Error error) {
                String id = error.getId();
                if (!mOperationList.isEmpty() && mOperationList.contains(id)) {
                  IFileMetadata metadata = error.getFileMetadata();
                  if (mCurrentlyShownPreviewFileMetadata == metadata) {
                    // The error is shown only for the shown file; the id is removed either way.
                    showMessage(error.getMessage());
                  }
                  mOperationList.remove(id);
                }
              }
            };
    mOperationList.add(DataManager.getInstance().getShareableFileUri(fileMetadata, pathEventISDCallback));
  }

  private void startSelectionScreen(
          final FileAction fileAction, List<IFileMetadata> fileMetadataList) {
    // Sets a shared analytics transfer type before the operation screen starts.
    LocalyticsConstants.sTranferType = 1115;
    Intent intent = new Intent(this, FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    // The selection travels through the SelectedItems singleton; only the returned int key goes in
    // the intent.
    int sync = SelectedItems.get().setSelectedItems(fileMetadataList);
    intent.putExtra("fileSelectionAction", sync);
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
  }

  @Override
  public void onOpenInFileClicked(IFileMetadata fileMetadata) {
    openFileIntent();
  }

  @Override
  public void onCopyItemClick(IFileMetadata fileMetaData) {
    // Copy, move and delete are refused while a file transfer service is running, to avoid
    // overlapping operations.
    if (!FileTransferService.isFileTransferServiceRunning) {
      List<IFileMetadata> fileMetadataList = new ArrayList<>();
      fileMetadataList.add(fileMetaData);
      // The list was just given one element, so this check always passes.
      if (!fileMetadataList.isEmpty()) {
        startSelectionScreen(FileAction.COPY_TO, fileMetadataList);
      }
    }else{
      showSnackBarMessage(getString(R.string.file_operation_in_progress));
    }
  }

  @Override
  public void onMoveItemClick(IFileMetadata fileMetaData) {
    if (!FileTransferService.isFileTransferServiceRunning) {
      List<IFileMetadata> fileMetadataList = new ArrayList<>();
      fileMetadataList.add(fileMetaData);
      if (!fileMetadataList.isEmpty()) {
        startSelectionScreen(FileAction.MOVE_TO, fileMetadataList);
      }
    }else{
      showSnackBarMessage(getString(R.string.file_operation_in_progress));
    }
  }

  @Override
  public void onSafetyVaultItemClick(IFileMetadata fileMetaData) {
    Toast.makeText(FilePreviewActivity.this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onFileActionRenameClicked(final IFileMetadata fileMetadata) {
    final TextInputFileActionDialog inputFileActionDialog =
        TextInputFileActionDialog.newInstance(
            getResources().getString(R.string.str_rename_file, fileMetadata.getName()),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            fileMetadata.getName(),
            FileAction.RENAME,
            null);
    inputFileActionDialog.setListener(
        new TextInputFileActionDialog.DialogRenameActionListener() {
          @Override
          public void onConfirmClick(final String dialogInput) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before progress is shown so the spinner is not covered.
            imm.hideSoftInputFromWindow(inputFileActionDialog.getEtDialogInput().getWindowToken(), 0);
            showLoadingProgress();
            ISDCallback<RenamedFileEvent> renamedFileEventISDCallback =
                new ISDCallback<RenamedFileEvent>() {
                  @Override
                  public void onSuccess(RenamedFileEvent response) {
                    String id = response.getId();
                    final IFileMetadata fileMetadata = response.getUpdatedFileMetadata();
                    if (!TextUtils.isEmpty(id) && mOperationList.contains(id)) {
                      mOperationList.remove(id);
                      // This condition is always true, so the Runnable is always posted.
                      if (FilePreviewActivity.this != null) {
                        runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                // The rename is marked successful and a result intent flagging a
                                // refresh is built; both are set on the UI thread together with
                                // updateFile.
                                mRenameSuccess = true;
                                updateFile(fileMetadata);
                                // A new intent replaces any earlier one on each successful rename.
                                mResultIntent = new Intent();
                                mResultIntent.putExtra("com.valtalix.mz.refresh_on_file_rename",true);
                                hideLoadingProgress();
                              }
                            });
                      }
                    }
                  }

                  @Override
                  public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    String id = error.getId();
                    if (!TextUtils.isEmpty(id) && mOperationList.contains(id)) {
                      mOperationList.remove(id);
                      runOnUiThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  hideLoadingProgress();
                                  showMessage(error.getMessage());
                                }
                              });
                    }
                  }
                };
            // Renames the currently shown file, not the dialog's fileMetadata argument; the two
            // differ if the action came from another item.
            mOperationList.add(
                DataManager.getInstance()
                    .renameFile(
                        mCurrentlyShownPreviewFileMetadata,
                        dialogInput,
                        renamedFileEventISDCallback,
                        FilePreviewActivity.this));
          }

          @Override
          public void onCancelClick() {}
        });
    inputFileActionDialog.show(getSupportFragmentManager(), "");
  }

  @Override
  public void onFileActionDeleteClicked(final IFileMetadata fileMetadata) {
    // The delete dialog text uses the list size, which here is always 1, and the memory source of
    // the file.
    final List<IFileMetadata> fileMetadataList = new ArrayList<>();
    final MemorySource memorySource = DataManager.getInstance().getMemorySourceForFile(fileMetadata);
    fileMetadataList.add(fileMetadata);
    if (!fileMetadataList.isEmpty()) {
      MessageDialog messageDialog =
          MessageDialog.newInstance(
              getString(R.string.str_delete_title, fileMetadataList.size()),
              getString(
                  R.string.str_delete_desc,
                  getString(IconUtils.getInstance().getStringResId(memorySource))),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel));
      messageDialog.setMessageDialogListener(
          new MessageDialog.MessageDialogListener() {
            @Override
            public void onConfirmClicked() {
              if (!FileTransferService.isFileTransferServiceRunning) {
                Intent intent = new Intent(FilePreviewActivity.this, FileTransferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putSerializable("fileAction", FileAction.DELETE);
                int sync = SelectedItems.get().setSelectedItems(fileMetadataList);
                intent.putExtra("fileSelectionAction", sync);
                // Explicitly null metadata and -1 tell the transfer screen that no single file or
                // list extra is given, so the selection comes from the sync key.
                bundle.putSerializable("fileMetaData", null);
                intent.putExtra("fileMetaDataList", -1);
                intent.putExtras(bundle);
                startActivity(intent);
              }else {
                showSnackBarMessage(getString(R.string.file_operation_in_progress));
              }
            }

            @Override
            public void onCancelClicked() {
              // Clearing the captured list means a later confirm on this dialog would pass an
              // empty selection.
              fileMetadataList.clear();
            }
          });
      messageDialog.show(getSupportFragmentManager(), "");
    }
  }

  public abstract FileType getFileType();

  public abstract void updateFile(IFileMetadata updatedFileMetadata);

  public abstract void onMemorySourceUnmounted();

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mEventsReceiver);
  }

  public BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // USB detach only unmounts the preview when the file lives on a FENNEDEX source; other
      // sources ignore it.
      if (intent
              .getAction()
              .equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")
              && mMemorySource != null
              && mMemorySource == MemorySource.FENNEDEX) {
        onMemorySourceUnmounted();
      }
      // Both actions are tested independently, without else, so one intent could trigger both
      // handlers.
      if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
        onFileOperationEvent(intent);
      }
    }
  };

  public abstract void showLoadingProgress();

  public abstract void hideLoadingProgress();

  public abstract void onFileOperationEvent(Intent intent);

  /**
   * Adds the file to the cache table if absent, then stamps its open time. Any failure, including
   * a null URI or database errors, is only logged and the preview goes on.
   */
  protected void updateRecents(IFileMetadata iFileMetaData) {
    try {
      DatabaseHelper databaseHelper = DataManager.getInstance().getDatabase();
      Uri uri = iFileMetaData.getUri();
      CacheItem cacheItem = databaseHelper.fetchCacheItem(uri);
      if (cacheItem == null) {
        CacheItem cacheItem1 = new CacheItem(iFileMetaData);
        databaseHelper.insertCacheItem(cacheItem1);
      }
      databaseHelper.updateFileOpenTime(iFileMetaData);
    } catch (Exception e) {
      Timber.e(e,e.getMessage());
    }
  }

  public abstract void fetchedCursor(Cursor cursor);

  /**
   * Routes each popup menu choice to the matching action handler; unlisted actions do nothing.
   */
  InfoDialog.ListPopUpWindowListener listPopUpWindowListener =
          new InfoDialog.ListPopUpWindowListener() {
            @Override
            public void listAction(
                    FileAction fileAction, IFileMetadata actionFileMetadata, int position) {
              switch (fileAction) {
                case SHARE:
                  onShareFileClicked(actionFileMetadata);
                  break;
                case INFO:
                  onInfoViewClicked(actionFileMetadata);
                  break;
                case OPEN_IN:
                  onOpenInFileClicked(actionFileMetadata);
                  break;
                case COPY_TO:
                  onCopyItemClick(actionFileMetadata);
                  break;
                case MOVE_TO:
                  onMoveItemClick(actionFileMetadata);
                  break;
                case RENAME:
                  onFileActionRenameClicked(actionFileMetadata);
                  break;
                case DELETE:
                  onFileActionDeleteClicked(actionFileMetadata);
                  break;
                case SAFETY_VAULT:
                  onSafetyVaultItemClick(actionFileMetadata);
                  break;
              }
            }
          };
  /**
   * Holds the last shown menu dialog and is replaced on each showMoreActions call.
   */
  private InfoDialog infoDialog;
}
