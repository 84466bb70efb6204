/*
 * Shows the songs of one album from a chosen memory source, with its album art and artist name,
 * and lets the user play, share, open, copy, move, rename, delete or inspect each song. onCreate
 * binds the views, starts an asynchronous song query through StorageManager and registers a
 * broadcast receiver; the query's callback hands the resulting cursor to a new adapter on the UI
 * thread. Each asynchronous request returns an id that is kept in loadingAlbumIds or
 * pendingRequests, and a callback acts only while its id is still kept. onDestroy clears both
 * collections, so results that arrive later are ignored, and song cursors that arrive late are
 * closed. The receiver either reloads the list or closes the screen when a file operation starts.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import com.valtalix.mz.backend.c.StorageManager;
import com.valtalix.mz.backend.d.AlbumResult;
import com.valtalix.mz.backend.d.ArtistResult;
import com.valtalix.mz.backend.d.CursorResult;
import operations.RenameResult;
import com.valtalix.mz.backend.e.FileMetaData;
import files.ResultCallback;
import com.valtalix.mz.backend.f.FileSelectionHelper;
import com.valtalix.mz.backend.f.a.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import app.backup2.AppPreferences;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.adapter.AlbumsSongRecyclerViewAdapter;
import app.storage2.ImageAudioArgs;
import app.util.FontManager;
import com.valtalix.mz.ui.d.FileShareHelper;
import com.valtalix.mz.ui.d.LoadingIndicator;
import com.valtalix.mz.ui.d.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumDetailActivity extends BaseActivity implements AlbumsSongRecyclerViewAdapter.SongListener {

    @BindView(R.id.imgAlbum)
    ImageView imgAlbum;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvArtistName)
    TextViewCustomFont tvArtistName;
    @BindView(R.id.rvAlbumSongs)
    RecyclerView rvAlbumSongs;
    private AlbumsSongRecyclerViewAdapter songsAdapter;
    private Cursor songsCursor;
    /**
     * Filled from intent extras with -1 when an extra is absent; an artistId above zero narrows
     * the song query to that artist.
     */
    private Long albumId, artistId;
    private String albumName, artistName;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    private MemorySource memorySource;
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Ids of song queries still in flight; a cursor result is shown only when its id is in this
     * list, otherwise its cursor is closed.
     */
    private List<String> loadingAlbumIds = new ArrayList<>();
    /**
     * Maps the request id of a share, open-in or rename call to its file; callbacks whose id is
     * missing here do nothing.
     */
    private HashMap<String, FileMetaData> pendingRequests = new HashMap<>();

    @Override
    public void loadIntentExtras() {
        albumId = getIntent().getLongExtra("albumId", -1);
        albumName = getIntent().getStringExtra("albumName");
        artistId = getIntent().getLongExtra("artistId", -1);
        artistName = getIntent().getStringExtra("artistName");
        // The cast yields null when the extra is absent; that null is then passed on as the memory
        // source to every query and action.
        memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_detail;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // The title is set only for a non-empty album name; otherwise the toolbar keeps its
        // default title.
        if (!TextUtils.isEmpty(albumName))
            getSupportActionBar()
                    .setTitle(FontManager.getInstance().applyFont(this, albumName, "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        reloadSongs();
        // Cancels any earlier load bound to this view and every load tagged "MemoryZone" before
        // starting a new one with the same tag.
        Picasso.with(this).cancelRequest(imgAlbum);
        Picasso.with(this).cancelTag("MemoryZone");
        Uri pictureUri = ContentUris.withAppendedId(albumArtUri, albumId);
        // The music drawable is shown while the art loads; the art is scaled to fill the view and
        // cropped at the centre.
        Picasso.with(this)
                .load(pictureUri)
                .placeholder(R.drawable.music)
                .fit()
                .centerCrop()
                .priority(Picasso.Priority.HIGH)
                .tag("MemoryZone")
                .into(imgAlbum,
                        new com.squareup.picasso.Callback() {
                            // Both outcomes are ignored; the placeholder and Picasso's own
                            // handling decide what is shown.
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
        tvArtistName.setText(artistName);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void reloadSongs() {
        // Always reloads from the memorySource read from the intent, so a rename or delete refresh
        // queries the same source again.
        loadAlbumSongs(memorySource);
    }

    private void loadAlbumSongs(MemorySource memorySource) {
        // The root of the memory source is the scope the album query runs in.
        FileMetaData currentPathFileModel = StorageManager.getInstance().getRootFile(memorySource);
        // Falls back to NAME ascending when no sort preference is stored; onItemClick applies the
        // same fallback, so list positions match the player's.
        SortField sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME
                : AppPreferences.getInstance().getSortField();
        SortOrder sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING
                : AppPreferences.getInstance().getSortOrder();
        ResultCallback resultCallback = new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult cursorResult) {
                // The request id lets this shared callback tell the current query apart from stale
                // ones.
                String requestedAlbumId = cursorResult.getRequestId();
                if (loadingAlbumIds.contains(requestedAlbumId)) {
                    Cursor cursor = cursorResult.getCursor();
                    // A null or already closed cursor shows nothing, but the id is still removed
                    // below.
                    if (cursor != null && !cursor.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An album with no songs closes the screen; this happens, for
                                // example, when a reload after deleting the last song returns zero
                                // rows.
                                if (cursor.getCount() == 0) {
                                    cursor.close();
                                    finish();
                                } else {
                                    hideLoading();
                                    // A new adapter is built for every successful load; the layout
                                    // manager is also replaced each time.
                                    songsAdapter = new AlbumsSongRecyclerViewAdapter(cursor, AlbumDetailActivity.this, memorySource, AlbumDetailActivity.this);
                                    rvAlbumSongs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    rvAlbumSongs.setAdapter(songsAdapter);
                                    // The previous cursor is closed only after the new adapter has
                                    // been attached, so the list never reads a closed cursor; this
                                    // is skipped when the same cursor comes back.
                                    if (songsCursor != null && songsCursor != cursor && !songsCursor.isClosed()) {
                                        songsCursor.close();
                                    }
                                    // Kept so that the next load or onDestroy can close it.
                                    songsCursor = cursor;
                                }
                            }
                        });
                    }
                    // Removed on the callback's thread, before the posted UI work runs.
                    loadingAlbumIds.remove(requestedAlbumId);
                } else if (cursorResult.getCursor() != null && !cursorResult.getCursor().isClosed()) {
                    cursorResult.getCursor().close();
                }
            }

            @Override
            public void onError(OperationError operationError) {
                // Errors only drop the id; the list and loading indicator are left as they are.
                String requestedAlbumId = operationError.getRequestId();
                if (!TextUtils.isEmpty(
                        requestedAlbumId) && loadingAlbumIds.contains(requestedAlbumId)) {
                    loadingAlbumIds.remove(requestedAlbumId);
                }
            }
        };
        // Songs of the album, narrowed to the artist when one was passed in
        if (artistId > 0) {
            // The request id returned by StorageManager is recorded so that the callback accepts
            // this query's result.
            loadingAlbumIds.add(StorageManager.getInstance()
                    .getArtistAlbumSongs(currentPathFileModel, artistId, albumId, sortField, sortOrder,
                            resultCallback));
        } else {
            loadingAlbumIds.add(StorageManager.getInstance()
                    .getAlbumSongs(currentPathFileModel, albumId, sortField, sortOrder, resultCallback));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the ids makes every callback that arrives after the activity is gone ignore its
        // result.
        if (!loadingAlbumIds.isEmpty()) {
            loadingAlbumIds.clear();
        }
        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }
        // Closes the cursor the adapter was reading from.
        if (songsCursor != null && !songsCursor.isClosed()) {
            songsCursor.close();
        }
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemClick(FileMetaData fileElement, int position, MemorySource memorySource) {
        Intent intent = new Intent(AlbumDetailActivity.this, AudioPlayActivity.class);
        SortField sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
        SortOrder sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
        // Carries the tapped song, its position, the audio type, the memory source and the same
        // sort settings used for the list, so the player can work through the album in the same
        // order.
        ImageAudioArgs imageViewerArgs = new ImageAudioArgs(fileElement, null, sortOrder, sortField, FileType.AUDIO,
                memorySource, true, false, position, true, "Media");
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageAudioArgs", imageViewerArgs);
        // The album and artist ids are passed on as well; artistId is -1 when none was given.
        bundle.putLong("albumId", albumId);
        bundle.putLong("artistId", artistId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onShare(FileMetaData fileMetaData) {
        // Invoked once the storage layer has prepared the content to share.
        ResultCallback resultCallback = new ResultCallback<ArtistResult>() {
            @Override
            public void onSuccess(ArtistResult artistResult) {
                String requestedId = artistResult.getRequestId();
                if (!pendingRequests.isEmpty() && pendingRequests.containsKey(requestedId)) {
                    // On API 22 and above, Analytics.sharedFiles is reset to hold only the file
                    // being shared, before the share sheet opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (Analytics.sharedFiles != null) {
                            if (!Analytics.sharedFiles.isEmpty()) {
                                Analytics.sharedFiles.clear();
                            }
                            Analytics.sharedFiles.add(fileMetaData);
                        }
                    }
                    FileShareHelper.getInstance().share(artistResult.getContent(), AlbumDetailActivity.this);
                    // Drops the id so that a repeated callback for the same request does nothing.
                    pendingRequests.remove(requestedId);
                }
            }

            @Override
            public void onError(OperationError operationError) {
                String requestedId = operationError.getRequestId();
                if (!pendingRequests.isEmpty() && pendingRequests.containsKey(requestedId)) {
                    pendingRequests.remove(requestedId);
                }
            }
        };
        // The id returned here is what lets the callback recognise its own result.
        String requestId = StorageManager.getInstance().prepareShare(fileMetaData, resultCallback);
        pendingRequests.put(requestId, fileMetaData);
    }

    @Override
    public void onSafetyVault(FileMetaData fileMetaData) {

    }

    @Override
    public void onInfo(FileMetaData fileMetaData) {
        // Opens the info screen with the file passed as a serializable extra.
        Intent intent = new Intent(this, InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetaData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onOpenIn(FileMetaData fileMetaData) {
        ResultCallback resultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(AlbumResult albumResult) {
                String requestId = albumResult.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingRequests.containsKey(requestId)) {
                    // The chooser is opened and the id removed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileShareHelper.getInstance().openIn(albumResult.getContent(), AlbumDetailActivity.this);
                            pendingRequests.remove(requestId);
                        }
                    });
                }
            }

            @Override
            public void onError(OperationError operationError) {
                String requestId = operationError.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingRequests.containsKey(requestId)) {
                    pendingRequests.remove(requestId);
                }
            }
        };
        String requestId = StorageManager.getInstance().prepareOpenIn(fileMetaData, resultCallback);
        pendingRequests.put(requestId, fileMetaData);
    }

    @Override
    public void onCopyTo(FileMetaData fileMetaData) {
        // Wraps the single file in a list because the file operation screen takes a selection of
        // files.
        List<FileMetaData> list = new ArrayList<>();
        list.add(fileMetaData);
        if (!list.isEmpty())
            startFileOperation(FileAction.COPY_TO, list);
    }

    @Override
    public void onMoveTo(FileMetaData fileMetaData) {
        List<FileMetaData> list = new ArrayList<>();
        list.add(fileMetaData);
        if (!list.isEmpty())
            startFileOperation(FileAction.MOVE_TO, list);
    }

    @Override
    public void onRename(FileMetaData fileMetaData) {
        // The input field is pre-filled with the current name, and RENAME tells the dialog which
        // action it serves.
        TextInputFileActionDialog renameDialog =
                TextInputFileActionDialog
                        .newInstance(getResources().getString(R.string.str_rename_file, fileMetaData.getName()), getString(R.string.str_rename), getString(R.string.str_cancel),
                                R.layout.dialog_text_input, fileMetaData.getName(), FileAction.RENAME, null);
        renameDialog.setListener(new TextInputFileActionDialog.TextInputListener() {
            @Override
            public void onConfirm(String newName) {
                // Hides the soft keyboard before the loading indicator appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(renameDialog.getInputField().getWindowToken(), 0);
                // On success the indicator is hidden by the reload, once the reload returns rows;
                // on error it is hidden directly.
                showLoading();
                ResultCallback resultCallback = new ResultCallback<RenameResult>() {
                    @Override
                    public void onSuccess(RenameResult renameResult) {
                        String requestedId = renameResult.getRequestId();
                        if (!TextUtils.isEmpty(requestedId) && pendingRequests.containsKey(requestedId)) {
                            pendingRequests.remove(requestedId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads the whole list instead of one row, so the new name
                                    // is placed according to the current sort order.
                                    reloadSongs();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(OperationError operationError) {
                        String requestedId = operationError.getRequestId();
                        if (!TextUtils.isEmpty(requestedId) && pendingRequests.containsKey(requestedId)) {
                            pendingRequests.remove(requestedId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    }
                };
                // The activity is passed as the context for the rename; the returned id is tracked
                // below.
                String requestId =
                        StorageManager.getInstance().rename(fileMetaData, newName, resultCallback, AlbumDetailActivity.this);
                pendingRequests.put(requestId, fileMetaData);
            }

            @Override
            public void onCancel() {

            }
        });
        renameDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onDelete(FileMetaData fileMetaData) {
        List<FileMetaData> list = new ArrayList<>();
        list.add(fileMetaData);
        if (!list.isEmpty()) {
            // Asks for confirmation first: the title gets the count of one, and the description
            // names the memory source.
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, list.size()),
                    getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(memorySource))),
                    getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
            dialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    // On confirmation, deletion is handed to FileTransferActivity with the DELETE
                    // action, the memory source and a selection built from the list.
                    Intent intent = new Intent(AlbumDetailActivity.this, FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().createSelection(list));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Cancelling drops the captured file from the list, so nothing is left
                    // selected.
                    list.clear();
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    private void startFileOperation(FileAction action, List<FileMetaData> list) {
        // Records this screen in a shared analytics field before the operation screen opens.
        Analytics.sourceScreenId = 1115;
        Intent intent = new Intent(this, FileOperationActivity.class);
        intent.putExtra("fileAction", action);
        intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().createSelection(list));
        // Tells the operation screen that this is a single-item action rather than a
        // multi-selection.
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
    }

    /**
     * Listens for the started-operation broadcast that is registered in onCreate.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                // A true refresh extra reloads the songs; otherwise the screen closes, because its
                // list may no longer match storage.
                if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
                    reloadSongs();
                } else {
                    AlbumDetailActivity.this.finish();
                }
            }
        }
    };

    /**
     * Both helpers drive the shared LoadingIndicator on imgLoadingFiles.
     */
    private void showLoading() {
        LoadingIndicator.getInstance().show(imgLoadingFiles, this);
    }

    private void hideLoading() {
        LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
    }

}
