/*
 * Runs a files home screen with three parts: a list of mounted storage locations, a three-column
 * grid of up to three recent files, and per-file actions started from that grid. loadStorages
 * rebuilds the storage list on every onStart. Tapping a storage entry opens FolderContentActivity,
 * or AddCloudStorageActivity when the entry has no location. Share, open-in and rename run
 * asynchronously through StorageManager2: each returned request id goes into pendingOperations
 * with its item, and each callback acts only if its id is still there, then removes it. Opening a
 * file or folder sets recentsNeedRefresh, so onResume reloads the recent files cursor.
 */
package com.valtalix.mz.appui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.AddCloudStorageActivity;
import com.valtalix.mz.appui.activity.CopyOrMoveActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.adapter.HomeScreenRecentsRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.MyFilesStorageViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.preferences.LayoutFragment;
import app.browse.TreeNode;
import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.util.FileIconProvider;
import app.util.FileOpener;

import album.QueryCache;

import results.DownloadResult;
import results.ShareLinkResult;
import operations.RenameResult;
import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;
import app.storage2.ImageAudioArgs;
import storage.StorageItem;
import clipboard.ClipboardState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import decoration.GridSpacingItemDecoration;

/**
 * Receives three kinds of events: storage row clicks from MyFilesStorageViewAdapter, per-file
 * action calls through FileActionListener, and recent-grid taps from
 * HomeScreenRecentsRecyclerViewAdapter.
 */
public class MyFilesFragment extends LayoutFragment
    implements MyFilesStorageViewAdapter.OnStorageItemClickListener,
        FileActionListener,
        HomeScreenRecentsRecyclerViewAdapter.OnRecentItemListener {
  /**
   * The adapter for this grid is created in onCreateView, and onResume swaps in a new cursor.
   */
  @BindView(R.id.rvRecentFiles)
  RecyclerView rvRecentFiles;

  /**
   * loadStorages makes this visible once at least one mounted storage is listed. Tapping it goes
   * through onAddStorageClick.
   */
  @BindView(R.id.btnAddCloudParent)
  FrameLayout btnAddCloudParent;

  /**
   * Shows the mounted storage locations, using the vertical LinearLayoutManager that loadStorages
   * sets on it.
   */
  @BindView(R.id.gridLayout)
  RecyclerView rvGridLayout;

  /**
   * Opens RecentFilesActivity only when the recents grid holds at least one item.
   */
  @BindView(R.id.btnMoreFiles)
  TextViewCustomFont btnMoreFiles;

  @BindView(R.id.recentsLayout)
  RelativeLayout recentsLayout;

  /**
   * The anchor view for every snackbar that showSnackbar shows.
   */
  @BindView(R.id.nestedScrollView)
  NestedScrollView nestedScrollView;

  private MyFilesStorageViewAdapter storageAdapter;
  /**
   * Maps each in-flight request id returned by StorageManager2 to the item it was issued for. The
   * callbacks ignore ids that are not in the map and remove the ones they handle, so each tracked
   * result is acted on at most once.
   */
  private HashMap<String, FileItem> pendingOperations = new HashMap<>();

  /**
   * The rows that storageAdapter shows. loadStorages clears and refills it, and onStorageItemClick
   * reads it by position to get the folder title.
   */
  private List<StorageItem> storageItems = new ArrayList<>();

  private OnFragmentInteractionListener listener;
  /**
   * Set when a file or folder is opened from this screen. onResume reloads the recents only while
   * it is true.
   */
  private boolean recentsNeedRefresh = false;

  /**
   * The category of the file most recently opened: AUDIO, DOCUMENTS for other files routed to
   * onOtherItemClick, or the tapped media item's own type.
   */
  private FileCategory lastFileType = FileCategory.FOLDER;

  /**
   * Maps a storage location to its drawable. Any location not listed in the switch, including
   * internal storage, gets the internal storage icon.
   */
  private int getStorageIcon(StorageLocation storageLocation) {
    int iconResId = R.drawable.storage_location_internal;
    switch (storageLocation) {
      case SDCARD:
        iconResId = R.drawable.storage_location_sdcard;
        break;
      case FENNEDEX:
        iconResId = R.drawable.storage_location_dual_drive;
        break;
      case BOX:
        iconResId = R.drawable.storage_location_box;
        break;
      case DROPBOX:
        iconResId = R.drawable.storage_location_dropbox;
        break;
      case ONEDRIVE:
        iconResId = R.drawable.storage_location_one_drive;
        break;
    }
    return iconResId;
  }

  /**
   * Returns the string resource for the location's display name. Locations not listed get the
   * internal storage name.
   */
  private int getStorageName(StorageLocation storageLocation) {
    int iconResId = R.string.internal_storage_name;
    switch (storageLocation) {
      case SDCARD:
        iconResId = R.string.external_storage_name;
        break;
      case FENNEDEX:
        iconResId = R.string.dual_drive_storage_name;
        break;
      case BOX:
        iconResId = R.string.box_storage_name;
        break;
      case DROPBOX:
        iconResId = R.string.dropbox_storage_name;
        break;
      case ONEDRIVE:
        iconResId = R.string.one_drive_storage_name;
        break;
    }
    return iconResId;
  }

  private void showSnackbar(String message) {
    Snackbar.make(nestedScrollView, message, Snackbar.LENGTH_SHORT).show();
  }

  /**
   * QueryCache stores the items and returns an int key. The intent carries only that key, not the
   * list, and FileOperationActivity starts with isFileSelection false.
   */
  private void startFileOperation(FileAction fileAction, List<FileItem> itemList) {
    ClipboardState.requestCode = 1115;
    Intent intent = new Intent(getActivity(), FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    int fileSelectionKey = QueryCache.getInstance().setItemList(itemList);
    intent.putExtra("fileSelectionAction", fileSelectionKey);
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
  }

  @Override
  public void onOtherItemClick(FileItem fileItem) {
    recentsNeedRefresh = true;
    if (fileItem.getType().equals(FileCategory.AUDIO)) {
      lastFileType = FileCategory.AUDIO;
      Intent intent = new Intent(getContext(), AudioPlayActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileMetaData", fileItem);
      bundle.putBoolean("showOneItem", true);
      // Localytics attribute to gather the source - In this case, "My Files".
      bundle.putString("localyticsSource", "My Files");
      intent.putExtras(bundle);
      getActivity().startActivity(intent);
    } else {
      lastFileType = FileCategory.DOCUMENTS;
      Intent intent = new Intent(getContext(), AppZipDocumentMiscActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileMetaData", fileItem);
      bundle.putSerializable("fileType", fileItem.getType());
      // Localytics attribute to gather the source - In this case, "My Files".
      bundle.putString("localyticsSource", "My Files");
      intent.putExtras(bundle);
      getActivity().startActivity(intent);
    }
  }

  /** Storage items click implementation */
  @Override
  public void onStorageItemClick(View view, int position, StorageLocation storageLocation) {
    // A null location marks the add-cloud entry, not a real storage.
    if (storageLocation == null) {
      // Click on add cloud
      startActivity(new Intent(getActivity(), AddCloudStorageActivity.class));
    } else {
      // If the location's root is no longer mounted, the storage list is reloaded instead of
      // opening the folder.
      if (!StorageManager2.getInstance()
          .isMounted(StorageManager2.getInstance().findRootOfType(storageLocation))) {
        loadStorages(false);
        return;
      }
      // Files opened in the folder join the recent files, which onResume reloads on the way back.
      recentsNeedRefresh = true;
      Intent intent = new Intent(getActivity(), FolderContentActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("memorySourceString", storageLocation);
      bundle.putBoolean("isFileOperation", false);
      bundle.putSerializable("fileAction", null);
      // Passes -1 in place of a QueryCache key, together with isFileOperation false and a null
      // fileAction, so the folder opens for plain browsing.
      intent.putExtra("fileSelectionAction", -1);
      // The title is set only when position is a valid index into storageItems. Otherwise
      // FolderContentActivity gets no appBarTitle.
      if (!storageItems.isEmpty() && position < storageItems.size()) {
        StorageItem storageItem = storageItems.get(position);
        bundle.putSerializable(
            "appBarTitle",
            getResources().getString(storageItem.getNameResId()));
      }
      bundle.putBoolean("isFileOperationComplete", false);
      bundle.putString("isFileOperationCompleteCount", "");

      // Initialize file meta data as null
      bundle.putSerializable("fileMetaData", null);
      intent.putExtra("fileMetaDataList", -1);

      bundle.putBoolean("isFileSelection", false);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  public void loadStorages(boolean isnotificationEnabled) {
    // A new layout manager is set on each call.
    rvGridLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
    final StorageManager2 storageManager = StorageManager2.getInstance();
    if (storageItems != null && !storageItems.isEmpty()) storageItems.clear();
    // Walks every StorageLocation except APPS, and also skips FENNEDEX when isnotificationEnabled
    // is true. It keeps only locations whose root is mounted. For example, with internal storage
    // and SDCARD mounted and the flag false, two items are added in enum order.
    for (StorageLocation storageLocation : StorageLocation.values()) {
      if (storageLocation == StorageLocation.APPS) {
        continue;
      }

      if (isnotificationEnabled && storageLocation == StorageLocation.FENNEDEX) {
        continue;
      }

      if (storageManager.isMounted(storageManager.findRootOfType(storageLocation))) {
        StorageItem storageItem =
            new StorageItem(
                getStorageIcon(storageLocation), getStorageName(storageLocation), storageLocation);
        storageItems.add(storageItem);
      }
    }

    // When no storage is mounted, the adapter and the add-cloud button are left as they were.
    if (!storageItems.isEmpty()) {
      storageAdapter = new MyFilesStorageViewAdapter(getActivity(), storageItems, this);
      rvGridLayout.setAdapter(storageAdapter);
      btnAddCloudParent.setVisibility(View.VISIBLE);
    }
  }

  public void onRefreshComplete() {
  }

  @Override
  public int getLayoutResId() {
    return 0;
  }

  @Override
  public void onShare(FileItem fileItem) {
    ResultCallback<ShareLinkResult> shareLinkResultCallback =
        new ResultCallback<ShareLinkResult>() {
          @Override
          public void onError(TreeNode error) {
            String key = error.getRequestId();

            if (!pendingOperations.isEmpty() && pendingOperations.containsKey(key)) {
              FileItem errorItem = error.getFileItem();
              // This is an identity comparison: the message is shown only when the error carries
              // the very FileItem object this call was made with. The id is removed either way.
              if (fileItem == errorItem) {
                showMessage(MyFilesFragment.this, error.getMessage());
              }
              pendingOperations.remove(key);
            }
          }

          @Override
          public void onSuccess(ShareLinkResult result) {
            String key = result.getKey();

            if (!pendingOperations.isEmpty() && pendingOperations.containsKey(key)) {
              FileItem resultItem = result.getFileItem();
              if (fileItem == resultItem) {
                // Before sharing, the clipboard list is replaced by this one item. If
                // ClipboardState.items is null it is left alone, and the link is still shared.
                List<FileItem> selectedFiles = ClipboardState.items;
                if (selectedFiles != null) {
                  if (!selectedFiles.isEmpty()) {
                    ClipboardState.items.clear();
                  }
                  ClipboardState.items.add(fileItem);
                }
                FileOpener.getInstance().shareLink(result.getLink(), getActivity());
              }
              pendingOperations.remove(key);
            }
          }
        };
    // Registers the request id so the callback above accepts its result.
    pendingOperations.put(
        StorageManager2.getInstance().requestShareLink(fileItem, shareLinkResultCallback),
        fileItem);
  }

  @Override
  public void onOpenIn(FileItem fileItem) {
    ResultCallback<DownloadResult> downloadResultCallback =
        new ResultCallback<DownloadResult>() {
          @Override
          public void onSuccess(DownloadResult result) {
            String key = result.getKey();

            // Opening the file runs on the UI thread because this callback may arrive on another
            // thread. The key is checked and removed inside that runnable.
            final Activity activity = getActivity();
            if (!TextUtils.isEmpty(key) && activity != null) {
              activity
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (pendingOperations.containsKey(key)) {
                            FileOpener.getInstance().openWithApp(result.getUri(), activity);
                            pendingOperations.remove(key);
                          }
                        }
                      });
            }
          }

          @Override
          public void onError(TreeNode error) {
            String key = error.getRequestId();

            // An empty or untracked id is ignored, so no message appears for a request this
            // fragment does not track.
            if (!TextUtils.isEmpty(key) && pendingOperations.containsKey(key)) {
              pendingOperations.remove(key);
              showMessage(MyFilesFragment.this, error.getMessage());
            }
          }
        };
    String requestId =
        StorageManager2.getInstance().requestUsableFileUri(fileItem, downloadResultCallback);
    pendingOperations.put(requestId, fileItem);
  }

  @Override
  public void onRename(FileItem fileItem) {
    // The title string is formatted with an empty argument, and the input is prefilled with the
    // file's current name.
    TextInputFileActionDialog dialog =
        TextInputFileActionDialog.newInstance(
            getResources().getString(R.string.str_rename_file, ""),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            fileItem.getName(),
            FileAction.RENAME,
            null);
    dialog.setCallback(
        new TextInputFileActionDialog.TextInputCallback() {
          @Override
          public void onConfirm(String newName) {
            // The keyboard is hidden, using the dialog input's window token, before the rename
            // request starts.
            InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);
            ResultCallback<RenameResult> callback =
                new ResultCallback<RenameResult>() {
                  @Override
                  public void onSuccess(RenameResult result) {
                    String key = result.getKey();
                    // The id is removed before the UI work. A success message appears only when
                    // the host is a FolderContentActivity; in any other host the result is dropped
                    // silently.
                    if (!TextUtils.isEmpty(key) && pendingOperations.containsKey(key)) {
                      pendingOperations.remove(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    if (getActivity() instanceof FolderContentActivity) {
                                      String messageString =
                                          getResources()
                                              .getString(
                                                  R.string.str_rename_file_notification,
                                                  fileItem.getName(),
                                                  newName);
                                      ((FolderContentActivity) getActivity())
                                          .showMessage(messageString);
                                    }
                                  }
                                });
                      }
                    }
                  }

                  @Override
                  public void onError(TreeNode error) {
                    String key = error.getRequestId();
                    // The error message is posted to the UI thread because the callback may run on
                    // another thread.
                    if (!TextUtils.isEmpty(key) && pendingOperations.containsKey(key)) {
                      pendingOperations.remove(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    showMessage(MyFilesFragment.this, error.getMessage());
                                  }
                                });
                      }
                    }
                  }
                };
            String requestId =
                StorageManager2.getInstance()
                    .requestRenameFile(fileItem, newName, callback, (AppCompatActivity) getActivity());
            // Tracks the rename request so that only its own callbacks act on the result.
            pendingOperations.put(requestId, fileItem);
          }

          @Override
          public void onCancel() {
          }
        });
    // The dialog is shown with an empty tag, and nothing happens until the user confirms or
    // cancels.
    dialog.show(getFragmentManager(), "");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Queries up to three recent files of any category. A non-empty cursor goes to the grid's
    // adapter; an empty one is closed, and the grid keeps its previous rows.
    if (recentsNeedRefresh) {
      Cursor result =
          StorageManager2.getInstance()
              .getMetadataStore()
              .getRecentFiles(FileCategory.ALL, 3);
      if (result.getCount() > 0) {
        HomeScreenRecentsRecyclerViewAdapter adapter =
            (HomeScreenRecentsRecyclerViewAdapter) rvRecentFiles.getAdapter();
        adapter.swapCursor(result);
      } else {
        result.close();
      }
    }
  }

  @Override
  public void onMediaItemClick(FileItem fileItem, Cursor cursor, int filePosition) {
    recentsNeedRefresh = true;

    final Intent intent;
    ImageAudioArgs currentState;
    Bundle bundle = new Bundle();
    int fileSelectionKey;

    lastFileType = fileItem.getType();

    List<FileItem> imageFileList = new ArrayList<>();
    cursor.moveToFirst();
    // Only images and videos are kept. filePosition indexes the whole cursor, so it is mapped to
    // the tapped file's index in the filtered list.
    int viewerPosition = 0;
    // For example, cursor rows [image, audio, video, image] with filePosition 2 give a three-item
    // list. viewerPosition is 1, because one kept item comes before the video. If the tapped row
    // is neither an image nor a video, viewerPosition stays 0.
    for (int i = 0; i < cursor.getCount(); i++) {
      cursor.moveToPosition(i);
      FileItem md = MediaQueryBuilder.getInstance().readItem(cursor);
      if (md.getType() == FileCategory.IMAGE || md.getType() == FileCategory.VIDEO) {
        if (i == filePosition) viewerPosition = imageFileList.size();
        imageFileList.add(md);
      }
    }
    // Only the QueryCache key for the filtered list travels to the viewer, inside ImageAudioArgs.
    fileSelectionKey = QueryCache.getInstance().setItemList(imageFileList);

    intent = new Intent(getActivity(), MediaViewerActivity.class);
    // The tapped item is passed twice. The list is described as images sorted by date modified,
    // newest first, and the storage location comes from the file URI's scheme.
    currentState =
        new ImageAudioArgs(
            fileItem,
            fileItem,
            SortOrder.DESCENDING,
            SortField.DATE_MODIFIED,
            FileCategory.IMAGE,
            StorageLocation.fromScheme(fileItem.getUri().getScheme()),
            0,
            -1,
            fileSelectionKey,
            viewerPosition,
            // Localytics attribute to gather the source - In this case, "My Files".
            "My Files");
    bundle.putSerializable("imageAudioArgs", currentState);
    intent.putExtras(bundle);
    getActivity().startActivity(intent);
  }

  @Override
  public void onCopyTo(FileItem fileItem) {
    List<FileItem> itemList = new ArrayList<>();
    itemList.add(fileItem);
    if (!itemList.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, itemList);
    }
  }

  @Override
  public void onMoveTo(FileItem fileItem) {
    List<FileItem> itemList = new ArrayList<>();
    itemList.add(fileItem);
    if (!itemList.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, itemList);
    }
  }

  /**
   * Lets the anonymous callbacks show a message in a snackbar anchored to nestedScrollView.
   */
  static void showMessage(MyFilesFragment fragment, String message) {
    fragment.showSnackbar(message);
  }

  /**
   * Returns the fragment's own map, so callers see and change the live set of pending requests.
   */
  static HashMap getPendingOperations(MyFilesFragment fragment) {
    return fragment.pendingOperations;
  }

  @Override
  public void onInfo(FileItem fileItem) {
    Intent intent = new Intent(getActivity(), InfoActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileMetaData", fileItem);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onDelete(FileItem fileItem) {
    final List<FileItem> itemList = new ArrayList<>();
    StorageLocation storageLocation = StorageManager2.getInstance().resolveStorageType(fileItem);
    itemList.add(fileItem);
    if (!itemList.isEmpty()) {
      // The title is formatted with the list size, which here is always 1.
      MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, itemList.size()),
              getString(
                  R.string.str_delete_desc,
                  getString(FileIconProvider.getInstance().getStorageNameResId(storageLocation))),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  final Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("memorySourceString", storageLocation);
                  bundle.putSerializable("fileAction", FileAction.DELETE);
                  // The item list is cached in QueryCache only on confirm. Cancelling just clears
                  // the local list.
                  int fileSelectionKey = QueryCache.getInstance().setItemList(itemList);
                  intent.putExtra("fileSelectionAction", fileSelectionKey);
                  bundle.putSerializable("fileMetaData", null);
                  intent.putExtra("fileMetaDataList", -1);
                  intent.putExtras(bundle);
                  startActivity(intent);
                }

                @Override
                public void onCancel() {
                  itemList.clear();
                }
              })
          .show(getFragmentManager(), "");
    }
  }

  @Override
  public void onSafetyVault(FileItem fileItem) {
    Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onItemClick(FileItem fileItem, int position) {
    Toast.makeText(getActivity(), fileItem.getName(), Toast.LENGTH_SHORT).show();
  }

  @OnClick(R.id.btnAddCloudParent)
  public void onAddStorageClick(View v) {
    startActivity(new Intent(getActivity(), AddCloudStorageActivity.class));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement OnFragmentInteractionListener. Attaching to any other context throws
    // RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @OnClick(R.id.btnCopy)
  public void onCopyClick(View view) {
    Intent intent = new Intent(getActivity(), CopyOrMoveActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileAction", FileAction.COPY_TO);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed for onCreateOptionsMenu to be called at all.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // This method inflates nothing, so action_search_files must already be in the menu for
    // findItem to return it.
    MenuItem mSearchItem = menu.findItem(R.id.action_search_files);
    mSearchItem.setVisible(true);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_myfiles_main_layout, container, false);
    // Binding has to come before the setup below, because it is what fills rvRecentFiles and
    // btnMoreFiles.
    ButterKnife.bind(this, rootView);
    // Three columns, matching the three recent files queried here and in onResume.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    rvRecentFiles.addItemDecoration(
        new GridSpacingItemDecoration(
            getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));
    rvRecentFiles.setLayoutManager(layoutManager);
    rvRecentFiles.setAdapter(new HomeScreenRecentsRecyclerViewAdapter(getActivity(),
        StorageManager2.getInstance().getMetadataStore().getRecentFiles(FileCategory.ALL, 3), this));
    btnMoreFiles.setOnClickListener(v -> {
      // The recent screen needs at least one recent file, as Home's card shows its More only then.
      if (rvRecentFiles.getAdapter().getItemCount() > 0) {
        startActivity(new Intent(getActivity(), RecentFilesActivity.class));
      }
    });
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment stops referencing the activity it was attached to.
    listener = null;
  }

  @OnClick(R.id.btnMove)
  public void onMoveClick(View v) {
    Intent intent = new Intent(getActivity(), CopyOrMoveActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileAction", FileAction.MOVE_TO);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the screen picks up storages mounted or removed in the
    // meantime.
    loadStorages(false);
  }

  /**
   * An interface with no methods. onAttach requires the host context to implement it.
   */
  public interface OnFragmentInteractionListener {
  }
}
