/*
 * Shows the songs of one album, optionally narrowed to one artist, and runs the per-song actions:
 * share, open, rename, copy, move, delete, info and playback. Song lists are requested
 * asynchronously from StorageManager2. Each request returns a key that is stored in pendingIds
 * (for loads) or pendingItems (for share, open and rename); callbacks act only on keys still
 * recorded there. AlbumSongsCallback and SongsCursorUpdater receive the resulting cursor and
 * install a fresh adapter on the UI thread. Renames and broadcast file operations reload the list
 * by calling reloadSongs again.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.adapter.AlbumsSongRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.FileIconProvider;
import app.util.FileOpener;
import app.util.FontManager;
import app.util.LoadingAnimator;

import album.QueryCache;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import app.backup2.AppPreferences;

import app.browse.TreeNode;

import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;

import operations.RenameResult;

import album.FileItem;
import files.ResultCallback;

import app.storage2.ImageAudioArgs;

import clipboard.ClipboardState;

import base.BaseActivity;

public class AlbumDetailActivity extends BaseActivity
    implements AlbumsSongRecyclerViewAdapter.AlbumSongActionListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.imgAlbum)
  ImageView imgAlbum;

  @BindView(R.id.tvArtistName)
  TextViewCustomFont tvArtistName;

  @BindView(R.id.rvAlbumSongs)
  RecyclerView rvAlbumSongs;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  private Uri albumArtUri;

  /**
   * Keys of song-list load requests that are still outstanding. AlbumSongsCallback checks this
   * list and so ignores results that are stale or arrive after destroy. loadAlbumSongs and the
   * callback also lock on it.
   */
  private List<String> pendingIds;

  private StorageLocation memorySource;
  private String artistName;
  private Long artistId;

  private Long albumId;
  private String albumName;
  private AlbumsSongRecyclerViewAdapter adapter;

  /**
   * Maps the request key returned by StorageManager2 to the song it concerns, for share, open and
   * rename requests that are still pending.
   */
  private HashMap<String, FileItem> pendingItems;

  /**
   * A FILE_OPERATION_STARTED broadcast with the refresh extra set re-queries the album. Without
   * that extra the screen closes, because the shown list may no longer be valid.
   */
  public BroadcastReceiver fileOperationReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
            boolean shouldRefresh =
                intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
            if (shouldRefresh) {
              reloadSongs();
            } else {
              finish();
            }
          }
        }
      };

  public AlbumDetailActivity() {
    albumArtUri = Uri.parse("content://media/external/audio/albumart");
    pendingIds = new ArrayList<>();
    pendingItems = new HashMap<>();
  }

  /**
   * These static accessors let AlbumSongsCallback and SongsCursorUpdater, separate classes in this
   * package, reach the private load state and the adapter.
   */
  static List<String> getPendingIds(AlbumDetailActivity activity) {
    return activity.pendingIds;
  }

  static void setAdapter(AlbumDetailActivity activity, AlbumsSongRecyclerViewAdapter adapter) {
    activity.adapter = adapter;
  }

  static AlbumsSongRecyclerViewAdapter getAdapter(AlbumDetailActivity activity) {
    return activity.adapter;
  }

  static void hideLoadingFrom(AlbumDetailActivity activity) {
    activity.hideLoadingIndicator();
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_album_detail;
  }

  @Override
  public void readIntentExtras() {
    // Missing ids default to -1. An artistId of -1 makes loadAlbumSongs take the album-only query.
    // onCreate reads albumName, albumId and artistName, so these fields must be filled before it
    // runs.
    albumId = getIntent().getLongExtra("albumId", -1);
    albumName = getIntent().getStringExtra("albumName");
    artistId = getIntent().getLongExtra("artistId", -1);
    artistName = getIntent().getStringExtra("artistName");
    memorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
  }

  @Override
  public void onShare(FileItem item) {
    // On success, the clipboard contents are replaced with just this song before the share sheet
    // opens. Results whose key is no longer pending (for example after onDestroy cleared the map)
    // are ignored.
    ResultCallback<ShareLinkResult> callback =
        new ResultCallback<ShareLinkResult>() {
          @Override
          public void onError(TreeNode requestKey) {
            String key = requestKey.getName();
            if (!pendingItems.isEmpty() && pendingItems.containsKey(key)) {
              pendingItems.remove(key);
            }
          }

          @Override
          public void onSuccess(ShareLinkResult result) {
            String key = result.getKey();
            if (!pendingItems.isEmpty() && pendingItems.containsKey(key)) {
              if (ClipboardState.items != null) {
                if (!ClipboardState.items.isEmpty()) {
                  ClipboardState.items.clear();
                }
                ClipboardState.items.add(item);
              }
              FileOpener.getInstance().shareFile(result.getFileItem().getUri(), AlbumDetailActivity.this);
              pendingItems.remove(key);
            }
          }
        };
    // The key is stored only after requestShareLink returns, so a result delivered before that
    // point finds no entry and is dropped.
    pendingItems.put(StorageManager2.getInstance().requestShareLink(item, callback), item);
  }

  @Override
  public void onOpenIn(FileItem item) {
    ResultCallback<DownloadResult> callback =
        new ResultCallback<DownloadResult>() {
          @Override
          public void onError(TreeNode requestKey) {
            String key = requestKey.getName();
            if (!TextUtils.isEmpty(key) && pendingItems.containsKey(key)) {
              pendingItems.remove(key);
            }
          }

          @Override
          public void onSuccess(DownloadResult result) {
            String key = result.getKey();
            if (!TextUtils.isEmpty(key) && pendingItems.containsKey(key)) {
              // Opening is posted to the UI thread, and the key is removed there, only after the
              // file has been started.
              runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      FileOpener.getInstance().openFileWithMimeType(result.getFileItem().getUri(), AlbumDetailActivity.this);
                      pendingItems.remove(key);
                    }
                  });
            }
          }
        };

    pendingItems.put(StorageManager2.getInstance().requestUsableFileUri(item, callback), item);
  }

  @Override
  public void onRename(FileItem item) {
    // The dialog is pre-filled with the song's current name.
    TextInputFileActionDialog dialog =
        TextInputFileActionDialog.newInstance(
            getResources().getString(R.string.str_rename_file, ""),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            item.getName(),
            FileAction.RENAME,
            null);
    dialog.setCallback(
        new TextInputFileActionDialog.TextInputCallback() {
          @Override
          public void onCancel() {}

          @Override
          public void onConfirm(String fileName) {

            InputMethodManager imm =
                (InputMethodManager) AlbumDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden using the dialog's input field window token before the
            // loading indicator appears over the list.
            imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

            showLoadingIndicator();
            ResultCallback<RenameResult> renameFileCallback =
                new ResultCallback<RenameResult>() {
                  @Override
                  public void onError(TreeNode requestKey) {
                    synchronized (pendingItems) {} // waits until onConfirm has recorded the key
                    String key = requestKey.getName();
                    if (!TextUtils.isEmpty(key) && pendingItems.containsKey(key)) {
                      pendingItems.remove(key);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              // The error path must hide the indicator itself, because no reload
                              // follows that would replace the list.
                              hideLoadingIndicator();
                            }
                          });
                    }
                  }

                  @Override
                  public void onSuccess(RenameResult result) {
                    synchronized (pendingItems) {} // waits until onConfirm has recorded the key
                    String key = result.getKey();
                    if (!TextUtils.isEmpty(key) && pendingItems.containsKey(key)) {
                      pendingItems.remove(key);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              // The reload runs on the UI thread. The indicator shown in onConfirm
                              // is hidden by SongsCursorUpdater once the new non-empty cursor is
                              // installed.
                              reloadSongs();
                            }
                          });
                    }
                  }
                };
            // The lock is held across both the request call and the put. A callback arriving on
            // another thread before the key is stored therefore blocks in its empty synchronized
            // block until the entry exists.
            synchronized (pendingItems) {
              pendingItems.put(
                  StorageManager2.getInstance()
                      .requestRenameFile(
                          item, fileName, renameFileCallback, AlbumDetailActivity.this),
                  item);
            }
          }
        });
    dialog.show(getSupportFragmentManager(), "");
  }

  @Override
  public void onCopyTo(FileItem item) {
    // startFileOperation takes a list, so the single song is wrapped in a one-element list.
    List<FileItem> items = new ArrayList<>();
    items.add(item);
    if (!items.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, items);
    }
  }

  @Override
  public void onMoveTo(FileItem item) {
    List<FileItem> items = new ArrayList<>();
    items.add(item);
    if (!items.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, items);
    }
  }

  @Override
  public void onShowInfo(FileItem fileItem) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileMetaData", fileItem);

    Intent i = new Intent(this, InfoActivity.class);
    i.putExtras(bundle);
    startActivity(i);
  }

  @Override
  public void onDelete(FileItem item) {
    List<FileItem> items = new ArrayList<>();
    items.add(item);
    if (!items.isEmpty()) {
      // The storage source is turned into a string resource that is shown in the confirmation
      // text.
      String sourceTitle = getString(FileIconProvider.getInstance().getIconResource(memorySource));
      MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, items.size()),
              getString(R.string.str_delete_desc, sourceTitle),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  Intent intentFileOperation =
                          new Intent(AlbumDetailActivity.this, FileTransferActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("memorySourceString", memorySource);
                  bundle.putSerializable("fileAction", FileAction.DELETE);
                  // The list is handed to QueryCache, and the value it returns travels in the
                  // intent in place of the items themselves. The single-item metadata is
                  // explicitly null and the index is -1.
                  intentFileOperation.putExtra(
                          "fileSelectionAction",
                          QueryCache.getInstance().setItemList(items));
                  bundle.putSerializable("fileMetaData", null);
                  intentFileOperation.putExtra("fileMetaDataList", -1);
                  intentFileOperation.putExtras(bundle);
                  startActivity(intentFileOperation);
                }

                @Override
                public void onCancel() {
                  // Cancelling discards the one-element list so the dialog keeps no selection.
                  items.clear();
                }
              })
          .show(getSupportFragmentManager(), "");
    }
  }

  @Override
  public void onSafetyVault(FileItem item) {}

  @Override
  public void onItemClick(FileItem item, int position, StorageLocation memorySource) {
    Intent i = new Intent(this, AudioPlayActivity.class);
    SortField field;
    // Missing music sort preferences fall back to NAME ascending, the same defaults loadAlbumSongs
    // uses.
    if (AppPreferences.getInstance().getMusicFileSortField() == null) {
      field = SortField.NAME;
    } else {
      field = AppPreferences.getInstance().getMusicFileSortField();
    }

    SortOrder order;
    if (AppPreferences.getInstance().getMusicFileSortOrder() == null) {
      order = SortOrder.ASCENDING;
    } else {
      order = AppPreferences.getInstance().getMusicFileSortOrder();
    }
    ImageAudioArgs params =
        new ImageAudioArgs(
            item, null, order, field, FileCategory.AUDIO, memorySource, true, false, position, true,"Media");

    Bundle bundle = new Bundle();
    bundle.putSerializable("imageAudioArgs", params);
    // albumId and artistId are passed so the player can work from the same album, and the same
    // artist when one was given.
    bundle.putLong("albumId", albumId);
    bundle.putLong("artistId", artistId);
    i.putExtras(bundle);
    startActivity(i);
  }

  /**
   * Called when the activity is first created.
   *
   * @param savedInstanceState the previously saved state, if any
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    // The custom-font title is set only for a non-empty album name; otherwise the toolbar keeps
    // its default title.
    if (!TextUtils.isEmpty(albumName)) {
      getSupportActionBar()
          .setTitle(FontManager.getInstance().createStyledText(this, albumName, "common_sans_regular.otf"));
    }
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    reloadSongs();

    // Any earlier load into imgAlbum and any request carrying the shared tag are cancelled before
    // the art for this album is requested. If no art exists, the music placeholder stays in place.
    Picasso.with(this).cancelRequest(imgAlbum);
    Picasso.with(this).cancelTag("MemoryZone");
    Uri uri = ContentUris.withAppendedId(albumArtUri, albumId);
    Picasso.with(this)
        .load(uri)
        .placeholder(R.drawable.music)
        .fit()
        .centerCrop()
        .priority(Picasso.Priority.HIGH)
        .tag("MemoryZone")
        .into(
            imgAlbum,
            new Callback() {
              @Override
              public void onSuccess() {}

              @Override
              public void onError() {}
            });
    tvArtistName.setText(artistName);

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    // From API 33 on, the receiver is registered as not exported, so only broadcasts from this app
    // reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(fileOperationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(fileOperationReceiver, filter);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Emptying both maps makes callbacks that arrive late fall into their "not pending" branch.
    // Load results in that branch have their cursors closed by AlbumSongsCallback.
    if (!pendingIds.isEmpty()) {
      pendingIds.clear();
    }
    if (!pendingItems.isEmpty()) {
      pendingItems.clear();
    }
    unregisterReceiver(fileOperationReceiver);
    // The adapter owns the cursor of the list currently shown, so it is closed here with the
    // screen.
    if (adapter != null && adapter.getCursor() != null) {
      adapter.getCursor().close();
    }
  }

  private void reloadSongs() {
    loadAlbumSongs(memorySource);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home acts as back. The event is still passed to super afterwards.
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void loadAlbumSongs(StorageLocation memorySource) {
    // The query runs against the root node of the screen's storage source.
    FileItem root = StorageManager2.getInstance().findRootOfType(memorySource);
    SortField field = null;
    SortOrder order = null;
    if (AppPreferences.getInstance().getMusicFileSortField() == null) {
      field = SortField.NAME;
    } else {
      field = AppPreferences.getInstance().getMusicFileSortField();
    }

    if (AppPreferences.getInstance().getMusicFileSortOrder() == null) {
      order = SortOrder.ASCENDING;
    } else {
      order = AppPreferences.getInstance().getMusicFileSortOrder();
    }

    ResultCallback<LoadResult> callback = new AlbumSongsCallback(this,memorySource);

    // Holding the lock while the request is issued and its tag recorded makes
    // AlbumSongsCallback.onSuccess wait until the tag is in pendingIds.
    synchronized (pendingIds) {
      // A positive artistId limits the songs to that artist within the album; -1 or 0 selects all
      // songs of the album.
      if (artistId > 0) {
        String tag =
            StorageManager2.getInstance()
                .requestMusicArtistAlbumSongs(root, artistId, albumId, field, order, callback);
        pendingIds.add(tag);
      } else {
        String tag = StorageManager2.getInstance().requestMusicAlbumSongs(root, albumId, field, order, callback);
        pendingIds.add(tag);
      }
    }
  }

  private void showLoadingIndicator() {
    LoadingAnimator.getInstance().show(imgLoadingFiles, this);
  }

  private void hideLoadingIndicator() {
    LoadingAnimator.getInstance().hide(imgLoadingFiles, this);
  }

  // Files Operations
  private void startFileOperation(FileAction operation, List<FileItem> items) {

    // A fixed request code is stored in the shared clipboard state before FileOperationActivity
    // starts.
    ClipboardState.requestCode = 1115;
    Intent i = new Intent(this, FileOperationActivity.class);
    i.putExtra("fileAction", operation);
    i.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
    i.putExtra("isFileSelection", false);

    startActivity(i);
  }
}
