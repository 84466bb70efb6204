/*
 * Shows a music overview for one storage source: a row of available sources, a song count, album
 * and artist counts for some sources, and up to three recent audio files with per-file actions.
 * reload rebuilds the source list, resolves the selected source, and starts background queries in
 * StorageManager. Each query's request id goes into pendingRequestIds, and a result is applied
 * only while its id is still listed, so clearing the list discards the answers of superseded
 * loads. Share, open-in and rename results are filtered the same way through pendingCallbacks. A
 * detach receiver registered in onViewCreated and unregistered in onDestroyView reloads the view
 * with FENNEDEX left out.
 */
package com.valtalix.mz.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.results.ArtistResult;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.results.actions.RenameResult;
import com.valtalix.mz.backend.interfaces.FileActionListener;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.helpers.errors.OperationError;
import com.valtalix.mz.backend.helpers.FileSelectionHelper;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.activity.AlbumsActivity;
import com.valtalix.mz.ui.activity.ArtistsActivity;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.activity.FolderContentActivity;
import com.valtalix.mz.ui.activity.InfoActivity;
import com.valtalix.mz.ui.activity.SongsActivity;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.adapter.RecentMusicFilesAdapter;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.helpers.FileShareHelper;
import com.valtalix.mz.ui.helpers.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that acts as the file-action listener for the recent-files list and as the click
 * listener for the source chips, so both adapters call back into this class.
 */
public class MusicFragment extends BaseFragment implements FileActionListener, SourceRecyclerViewAdapter.OnSourceClickListener {

    /**
     * Single horizontal row of source chips backed by sourceList; a tap comes back through
     * onItemClick.
     */
    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    @BindView(R.id.tvRecents)
    TextViewCustomFont tvRecents;
    @BindView(R.id.rvRecentFiles)
    RecyclerView rvRecentFiles;
    @BindView(R.id.llAlbums)
    LinearLayout llAlbums;
    @BindView(R.id.llArtists)
    LinearLayout llArtists;
    @BindView(R.id.tvSongCount)
    TextViewCustomFont tvSongCount;
    /**
     * Its visibility also serves as the "songs still loading" flag that onSongsClick checks before
     * opening the list.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.dividerAlbums)
    ImageView dividerAlbums;
    @BindView(R.id.tvAlbumsCount)
    TextViewCustomFont tvAlbumsCount;
    /**
     * Like progressBar, these albums and artists spinners act as loading flags for onAlbumsClick
     * and onArtistsClick.
     */
    @BindView(R.id.progressBarAlbums)
    ProgressBar progressBarAlbums;
    @BindView(R.id.dividerArtists)
    ImageView dividerArtists;
    @BindView(R.id.tvArtistCount)
    TextViewCustomFont tvArtistCount;
    @BindView(R.id.progressBarArtist)
    ProgressBar progressBarArtist;

    /**
     * Set only by newInstance and read once by loadSourceList, which nulls it on a match so later
     * reloads keep the user's own choice.
     */
    private MemorySource initialSource;
    /**
     * Source of the selected chip, resolved on each reload and passed to the category activities
     * as "memorySourceString".
     */
    private MemorySource memorySource;

    /**
     * Read again from AppPreferences on every reload, falling back to NAME and ASCENDING when no
     * preference is stored.
     */
    protected SortField sortField;
    protected SortOrder sortOrder;

    private RecentMusicFilesAdapter recentAdapter;

    /**
     * Closed before it is replaced in reload, so only one recents cursor is open at a time.
     */
    private Cursor recentCursor;

    private SourceRecyclerViewAdapter sourceAdapter;
    /**
     * Maps the request id of a share, open-in or rename call to its file. A callback acts only
     * while its id is still a key here, and reload and onDestroyView empty the map, which turns
     * late results into no-ops.
     */
    private HashMap<String, FileMetaData> pendingCallbacks = new HashMap<>();
    /**
     * Synchronized because the storage callbacks read and remove ids outside the UI thread; they
     * post their UI work back with runOnUiThread.
     */
    private List<String> pendingRequestIds = Collections.synchronizedList(new ArrayList<>());
    private StorageManager storageManager;
    /**
     * These three cursors are assigned only inside UI-thread runnables once a query succeeds. They
     * stay null until then and are handed to the category activities on click.
     */
    private Cursor songsCursor = null;
    private Cursor albumsCursor = null;
    private Cursor artistsCursor = null;
    /**
     * The same list instance is held by sourceAdapter, so it is changed in place and the adapter
     * learns of the change only through notifyDataSetChanged.
     */
    private List<SourceItem> sourceList = new ArrayList<>();
    /**
     * Index into sourceList of the highlighted chip. onItemClick sets it, and loadSourceList moves
     * it so the same source stays selected after the list is rebuilt.
     */
    private int selectedSourceIndex = 0;

    /**
     * Opens the fragment with the given source pre-selected on its first load, if that source
     * turns out to be available.
     */
    public static MusicFragment newInstance(MemorySource initialSource) {
        MusicFragment musicFragment = new MusicFragment();
        musicFragment.initialSource = initialSource;
        return musicFragment;
    }

    /**
     * With no initial source, the first load selects index 0 of the sorted source list.
     */
    public static MusicFragment create() {
        return new MusicFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Cancels Picasso requests tagged "MemoryZone" so that image loads stop while the fragment
        // is not visible.
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        super.onPause();
    }

    @Override
    public int getFragmentType() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before reload runs, because loadSourceList calls storageManager for each
        // source.
        storageManager = StorageManager.getInstance();

        rvRecentFiles.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A one-span horizontal grid gives a single row of chips that scrolls sideways.
        rvSourceFilters.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        // The adapter is built once here; reload changes only the list contents and does not
        // replace the adapter.
        sourceAdapter = new SourceRecyclerViewAdapter(getActivity(), sourceList, this);
        rvSourceFilters.setAdapter(sourceAdapter);

        // The receiver is registered on the activity, so onDestroyView has to unregister it to
        // keep it from outliving the view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        getActivity().registerReceiver(usbDetachReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so counts, recents and the source list are rebuilt each time the
        // fragment returns to the foreground.
        reload(false);
    }

    @Override
    public void onRefreshData() {
    }

    /**
     * isUSBAttached is true only when called from usbDetachReceiver; it makes loadSourceList drop
     * FENNEDEX.
     */
    private void reload(boolean isUSBAttached) {
        // Clearing both collections first makes any callback of an earlier load skip its work,
        // because its id is no longer listed.
        if (!pendingRequestIds.isEmpty()) pendingRequestIds.clear();
        if (!pendingCallbacks.isEmpty()) pendingCallbacks.clear();

        progressBar.setVisibility(View.VISIBLE);
        tvSongCount.setVisibility(View.INVISIBLE);

        // Each getter is called twice, once for the null check and once for the value.
        sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
        sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
        // loadSourceList must run before the next line, because it fixes selectedSourceIndex. The
        // lookup assumes at least one source was found available.
        loadSourceList(isUSBAttached);
        memorySource = MemorySource.valueOf(sourceList.get(selectedSourceIndex).name);
        loadSongs(memorySource);

        // Load recents
        if (recentCursor != null && !recentCursor.isClosed()) recentCursor.close();
        // Asks the recent-files store for at most three audio entries.
        recentCursor = StorageManager.getInstance().getRecentFilesStore().getRecentFiles(FileType.AUDIO, 3);
        if (recentCursor != null && recentCursor.getCount() > 0) {
            tvRecents.setVisibility(View.VISIBLE);
            rvRecentFiles.setVisibility(View.VISIBLE);
            // A new adapter is built for the new cursor, with this fragment as the listener for
            // play, info, share and the other actions.
            recentAdapter = new RecentMusicFilesAdapter(getActivity(), recentCursor, this);
            rvRecentFiles.setAdapter(recentAdapter);
        } else {
            tvRecents.setVisibility(View.GONE);
            rvRecentFiles.setVisibility(View.GONE);
        }

        // Album and artist sections are shown and queried only for INTERNAL and SDCARD. For other
        // sources they are hidden, and their cursors keep whatever they held before.
        if (memorySource == MemorySource.INTERNAL ||
                memorySource == MemorySource.SDCARD) {
            llArtists.setVisibility(View.VISIBLE);
            llAlbums.setVisibility(View.VISIBLE);
            dividerArtists.setVisibility(View.VISIBLE);
            dividerAlbums.setVisibility(View.VISIBLE);
            progressBarAlbums.setVisibility(View.VISIBLE);
            tvAlbumsCount.setVisibility(View.INVISIBLE);
            progressBarArtist.setVisibility(View.VISIBLE);
            tvArtistCount.setVisibility(View.INVISIBLE);

            loadAlbums(memorySource);
            loadArtists(memorySource);
        }else {
            llArtists.setVisibility(View.GONE);
            llAlbums.setVisibility(View.GONE);
            dividerArtists.setVisibility(View.GONE);
            dividerAlbums.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds sourceList from the enum and then restores a selection. The order of preference is
     * the pending initialSource, then the chip that was selected before, then index 0.
     */
    private void loadSourceList(boolean isUSBAttached) {
        // The selected item is captured before the list is cleared. The size check covers the
        // first call, when the list is still empty.
        SourceItem previousSelectedSource = null;
        if (sourceList.size() > selectedSourceIndex)
            previousSelectedSource = sourceList.get(selectedSourceIndex);
        sourceList.clear();
        List<SourceItem> newSourceList = new ArrayList<>();
        for (MemorySource source : MemorySource.values()) {
            // APPS is never offered here. When reloading after a detach broadcast, FENNEDEX is
            // skipped even if it still reports as available.
            if (source == MemorySource.APPS || (isUSBAttached && source == MemorySource.FENNEDEX))
                continue;
            // A source is listed only if StorageManager reports its root as available.
            FileMetaData dir = storageManager.getRootFile(source);
            if (storageManager.isSourceAvailable(dir))
                newSourceList.add(new SourceItem(source.name()));
        }
        // Puts the available sources into enum declaration order, so the chip order does not
        // depend on the order of the checks.
        newSourceList = sortSourcesByMemory(newSourceList);
        sourceList.addAll(newSourceList);
        // initialSource is matched by name, ignoring case. On a match it is cleared, so it applies
        // to one reload only.
        if (initialSource != null) {
            for (int i = 0; i < sourceList.size(); i++) {
                SourceItem item = sourceList.get(i);
                if (item.name.equalsIgnoreCase(initialSource.name())) {
                    selectedSourceIndex = i;
                    initialSource = null;
                    break;
                }
            }
        } else if (previousSelectedSource != null && sourceList.contains(previousSelectedSource)) {
            selectedSourceIndex = sourceList.indexOf(previousSelectedSource);
        } else {
            selectedSourceIndex = 0;
        }
        // Marks the new item at the chosen index as the one the adapter draws as selected.
        sourceList.get(selectedSourceIndex).selected = true;
        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Indexes 0 and 1 scroll to the start, while index 3, for example, scrolls to position 3.
        rvSourceFilters.scrollToPosition(selectedSourceIndex > 1 ? selectedSourceIndex : 0);


    }

    /**
     * Queries the audio files under the source root with the current sort. The returned request id
     * is added to pendingRequestIds once the call returns.
     */
    private void loadSongs(MemorySource source) {
        FileMetaData rootFile = StorageManager.getInstance().getRootFile(source);
        String requestId = StorageManager.getInstance().getFiles(rootFile, sortField, sortOrder, FileType.AUDIO, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult sdCardResult) {
                String cursorRequestId = sdCardResult.getRequestId();
                // A result whose id is no longer listed comes from a load that a later reload
                // replaced, and it is ignored.
                if (pendingRequestIds.contains(cursorRequestId)) {
                    Cursor cursor = sdCardResult.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        // The cursor is stored and the count shown on the UI thread. If the cursor
                        // is null or closed, the spinner stays visible and onSongsClick keeps
                        // refusing to open.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                songsCursor = cursor;
                                progressBar.setVisibility(View.GONE);
                                tvSongCount.setVisibility(View.VISIBLE);
                                int count = songsCursor.getCount();
                                tvSongCount.setText(String.valueOf(count));
                            }
                        });

                    }
                    // The id is removed whether or not a usable cursor came back, so each request
                    // is handled at most once.
                    pendingRequestIds.remove(cursorRequestId);
                }
            }

            @Override
            public void onError(OperationError e) {
                String cursorRequestId = e.getRequestId();
                // An error with an empty request id cannot be matched to a request and is dropped.
                if (!TextUtils.isEmpty(cursorRequestId) && pendingRequestIds.contains(cursorRequestId)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // showToast posts to the UI thread itself, so it can be called from this
                    // callback directly.
                    showToast(e.getErrorMessage());
                    pendingRequestIds.remove(cursorRequestId);
                }
            }
        });
        pendingRequestIds.add(requestId);
    }

    /**
     * Same request-id pattern as loadSongs, but for album groups. An error only removes the id and
     * leaves the albums spinner visible.
     */
    private void loadAlbums(MemorySource source) {
        FileMetaData rootFile = StorageManager.getInstance().getRootFile(source);
        String requestId = StorageManager.getInstance().getAlbums(rootFile, sortField, sortOrder, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult sdCardResult) {
                String cursorRequestId = sdCardResult.getRequestId();
                if (pendingRequestIds.contains(cursorRequestId)) {
                    Cursor cursor = sdCardResult.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                albumsCursor = cursor;
                                progressBarAlbums.setVisibility(View.GONE);
                                tvAlbumsCount.setVisibility(View.VISIBLE);
                                int count = albumsCursor.getCount();
                                tvAlbumsCount.setText(String.valueOf(count));
                            }
                        });

                    }
                    pendingRequestIds.remove(cursorRequestId);
                }
            }

            @Override
            public void onError(OperationError e) {
                String cursorRequestId = e.getRequestId();
                if (!TextUtils.isEmpty(cursorRequestId) && pendingRequestIds.contains(cursorRequestId)) {
                    pendingRequestIds.remove(cursorRequestId);
                }
            }
        });
        pendingRequestIds.add(requestId);
    }
    /**
     * Same pattern for artist groups. As with albums, an error leaves progressBarArtist visible,
     * so onArtistsClick keeps showing the in-progress toast.
     */
    private void loadArtists(MemorySource source) {
        FileMetaData rootFile = StorageManager.getInstance().getRootFile(source);
        String requestId = StorageManager.getInstance().getArtists(rootFile, sortField, sortOrder, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult sdCardResult) {
                String cursorRequestId = sdCardResult.getRequestId();
                if (pendingRequestIds.contains(cursorRequestId)) {
                    Cursor cursor = sdCardResult.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                artistsCursor = cursor;
                                progressBarArtist.setVisibility(View.GONE);
                                tvArtistCount.setVisibility(View.VISIBLE);
                                int count = artistsCursor.getCount();
                                tvArtistCount.setText(String.valueOf(count));
                            }
                        });

                    }
                    pendingRequestIds.remove(cursorRequestId);
                }
            }

            @Override
            public void onError(OperationError e) {
                String cursorRequestId = e.getRequestId();
                if (!TextUtils.isEmpty(cursorRequestId) && pendingRequestIds.contains(cursorRequestId)) {
                    pendingRequestIds.remove(cursorRequestId);
                }
            }
        });
        pendingRequestIds.add(requestId);
    }

    /**
     * The tapped position becomes selectedSourceIndex. The full reload then treats it as the
     * previous selection and queries the counts for the new source.
     */
    @Override
    public void onItemClick(View view, int position, String newActionTitle) {
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        selectedSourceIndex = position;
        reload(false);
    }

    /**
     * Opens the player with just this file and marks the start as coming from recents, for
     * analytics.
     */
    @Override
    public void onPlayRecent(FileMetaData fileMetaData, int position) {
        Intent i = new Intent(getContext(), AudioPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetaData);
        bundle.putString("localyticsSource", "Recent");
        bundle.putBoolean("showOneItem", true);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onInfo(FileMetaData fileMetaData) {
        Intent i = new Intent(getActivity(), InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetaData);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Asks StorageManager to prepare the file for sharing and records the returned request id, so
     * the callback can tell that the result is still wanted.
     */
    @Override
    public void onShare(FileMetaData fileMetaData) {
        // The callback shares only if the result
        // carries the same FileMetaData instance (reference equality) as the one requested.
        ResultCallback<ArtistResult> albumResultCallback = new ResultCallback<ArtistResult>() {
            @Override
            public void onSuccess(ArtistResult ArtistResult) {
                String cursorRequestId = ArtistResult.getRequestId();
                if (!pendingCallbacks.isEmpty() && pendingCallbacks.containsKey(cursorRequestId)) {
                    FileMetaData fmd = ArtistResult.getFileMetaData();
                    if (fileMetaData == fmd) {
                        // The shared file is recorded for analytics only on API 22 and above, and
                        // only when the list exists. The list is cleared first so that it holds
                        // just this file.
                        final boolean localyticsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 &&
                                Analytics.sharedFiles != null;
                        if (localyticsEnabled) {
                            if (!Analytics.sharedFiles.isEmpty()) {
                                Analytics.sharedFiles.clear();
                            }
                            Analytics.sharedFiles.add(fileMetaData);
                        }
                        FileShareHelper.getInstance().share(ArtistResult.getData(), getActivity());

                    }
                    // The id is removed even when the file reference does not match, so a stray
                    // result cannot be matched again.
                    pendingCallbacks.remove(cursorRequestId);
                }
            }

            @Override
            public void onError(OperationError e) {
                String cursorRequestId = e.getRequestId();
                if (!pendingCallbacks.isEmpty() && pendingCallbacks.containsKey(cursorRequestId)) {
                    FileMetaData fmd = e.getFileMetaData();
                    if (fileMetaData == fmd) {
                        showToast(e.getErrorMessage());
                    }
                    pendingCallbacks.remove(cursorRequestId);
                }
            }
        };
        String cursorRequestId = StorageManager.getInstance().prepareShare(fileMetaData, albumResultCallback);
        pendingCallbacks.put(cursorRequestId, fileMetaData);
    }

    /**
     * Prepares the file for an "open in" chooser. The id stays pending until the UI-thread
     * runnable has launched the chooser.
     */
    @Override
    public void onOpenIn(FileMetaData fileMetaData) {
        ResultCallback<AlbumResult> albumResultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(AlbumResult albumResult) {
                String cursorRequestId = albumResult.getRequestId();
                if (!TextUtils.isEmpty(cursorRequestId) && pendingCallbacks.containsKey(cursorRequestId)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileShareHelper.getInstance().openIn(albumResult.getData(), getActivity());
                            pendingCallbacks.remove(cursorRequestId);
                        }
                    });

                }
            }

            @Override
            public void onError(OperationError e) {
                String cursorRequestId = e.getRequestId();
                if (!TextUtils.isEmpty(cursorRequestId) && pendingCallbacks.containsKey(cursorRequestId)) {
                    // The id is removed before the toast, so a repeated error for the same request
                    // is ignored.
                    pendingCallbacks.remove(cursorRequestId);
                    showToast(e.getErrorMessage());
                }
            }
        };
        String cursorRequestId = StorageManager.getInstance().prepareOpenIn(fileMetaData, albumResultCallback);
        pendingCallbacks.put(cursorRequestId, fileMetaData);
    }

    /**
     * Copy and move both go through startFileOperation with a one-element list.
     */
    @Override
    public void onCopyTo(FileMetaData fileMetaData) {
        startFileOperation(FileAction.COPY_TO, Collections.singletonList(fileMetaData));
    }

    @Override
    public void onMoveTo(FileMetaData fileMetaData) {
        startFileOperation(FileAction.MOVE_TO, Collections.singletonList(fileMetaData));
    }

    @Override
    public void onDelete(FileMetaData fileMetaData) {
        Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a text-input dialog with the current name filled in. On confirm, it hides the
     * keyboard, asks StorageManager to rename the file, and tracks the request in
     * pendingCallbacks.
     */
    @Override
    public void onRename(FileMetaData fileMetaData) {
        final TextInputFileActionDialog dialog = TextInputFileActionDialog.newInstance(getResources().getString(R.string.str_rename_file, fileMetaData.getName()),
                getString(R.string.str_rename), getString(R.string.str_cancel),
                R.layout.dialog_text_input, fileMetaData.getName(), FileAction.RENAME, null);
        dialog.setListener(new TextInputFileActionDialog.TextInputListener() {
            @Override
            public void onConfirm(final String newName) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);
                ResultCallback<RenameResult> callback = new ResultCallback<RenameResult>() {
                    @Override
                    public void onSuccess(final RenameResult result) {
                        String cursorRequestId = result.getRequestId();
                        if (!TextUtils.isEmpty(cursorRequestId) && pendingCallbacks.containsKey(cursorRequestId)) {
                            pendingCallbacks.remove(cursorRequestId);
                            // getActivity is checked because the rename can finish after the
                            // fragment has been detached.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rename notice appears only when the host is a
                                        // FolderContentActivity. The reload runs in either case
                                        // and refreshes the counts and recents.
                                        if (getActivity() instanceof FolderContentActivity) {
                                            String message = getResources().getString(R.string.str_rename_file_notification, fileMetaData.getName(), newName);
                                            ((FolderContentActivity) getActivity()).showMessage(message);
                                        }
                                        reload(false);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(final OperationError e) {
                        String cursorRequestId = e.getRequestId();
                        if (!TextUtils.isEmpty(cursorRequestId) && pendingCallbacks.containsKey(cursorRequestId)) {
                            pendingCallbacks.remove(cursorRequestId);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(e.getErrorMessage());
                                    }
                                });
                            }
                        }
                    }
                };
                String cursorRequestId = StorageManager.getInstance().rename(fileMetaData, newName, callback, (AppCompatActivity) getActivity());
                // The id is recorded only after rename returns. The callbacks look it up in
                // pendingCallbacks to decide whether to act.
                pendingCallbacks.put(cursorRequestId, fileMetaData);

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * Despite the name, this builds a one-file list and asks the user to confirm a delete, naming
     * the file's storage source. On OK it starts FileTransferActivity with FileAction.DELETE and a
     * FileSelectionHelper handle to the list.
     */
    @Override
    public void onSafetyVault(FileMetaData fileMetaData) {
        List<FileMetaData> selectedFiles = new ArrayList<>();
        MemorySource memorySource = StorageManager.getInstance().getMemorySource(fileMetaData);
        selectedFiles.add(fileMetaData);
        if (!selectedFiles.isEmpty()) {
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, selectedFiles.size()),
                    getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getDisplayNameRes(memorySource))),
                    getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
            dialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    Intent i = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    i.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeFileList(selectedFiles));
                    bundle.putSerializable("fileMetaData", null);
                    i.putExtra("fileMetaDataList", -1);
                    i.putExtras(bundle);
                    startActivity(i);
                }

                @Override
                public void onCancel() {
                    // Empties the captured list when the delete is cancelled.
                    selectedFiles.clear();
                }
            });
            dialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Safe to call from any thread, because the toast is always shown from a posted UI-thread
     * runnable.
     */
    private void showToast(String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The file list is stored in FileSelectionHelper, and only the returned handle goes in the
     * Intent. FileOperationActivity gets the action and that handle, with isFileSelection set to
     * false.
     */
    private void startFileOperation(FileAction fileAction, List<FileMetaData> fileMetaDataList) {
        Analytics.actionSource = 1115;
        Intent i = new Intent(getActivity(), FileOperationActivity.class);
        i.putExtra("fileAction", fileAction);
        i.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeFileList(fileMetaDataList));
        i.putExtra("isFileSelection", false);
        startActivity(i);
    }

    /**
     * A visible spinner means the songs cursor is not ready, so a toast is shown instead of
     * opening the list. Otherwise the cursor is passed by a FileSelectionHelper handle, since a
     * Cursor cannot be placed in an Intent.
     */
    @OnClick(R.id.llSongs)
    void onSongsClick(View v) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent i = new Intent(getActivity(), SongsActivity.class);
            i.putExtra("extraCursor", FileSelectionHelper.getInstance().storeCursor(songsCursor));
            i.putExtra("memorySourceString", memorySource);
            startActivity(i);
            AnalyticsTracker.getInstance().tagMusicCategory("Songs");
        }
    }

    /**
     * Same readiness check and cursor handoff as onSongsClick, for albums.
     */
    @OnClick(R.id.llAlbums)
    void onAlbumsClick(View v) {
        if (progressBarAlbums.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent i = new Intent(getActivity(), AlbumsActivity.class);
            i.putExtra("extraCursor", FileSelectionHelper.getInstance().storeCursor(albumsCursor));
            i.putExtra("memorySourceString", memorySource);
            startActivity(i);
            AnalyticsTracker.getInstance().tagMusicCategory("Album");
        }
    }
    /**
     * Same readiness check and cursor handoff, for artists.
     */
    @OnClick(R.id.llArtists)
    void onArtistsClick(View v) {
        if (progressBarArtist.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent i = new Intent(getActivity(), ArtistsActivity.class);
            i.putExtra("extraCursor", FileSelectionHelper.getInstance().storeCursor(artistsCursor));
            i.putExtra("memorySourceString", memorySource);
            startActivity(i);
            AnalyticsTracker.getInstance().tagMusicCategory("Artist");
        }
    }

    /**
     * Orders items by enum declaration. For example, if the enum declares A before B, the input
     * [B, A] becomes [A, B]. The inner break keeps only the first item for each source, so
     * duplicate names collapse to one.
     */
    private List<SourceItem> sortSourcesByMemory(List<SourceItem> newSourceList) {
        List<SourceItem> sortedList = new ArrayList<>();
        for (MemorySource source : MemorySource.values()) {
            for (SourceItem sItem : newSourceList) {
                if (source.equals(MemorySource.valueOf(sItem.name))) {
                    sortedList.add(sItem);
                    break;
                }
            }

        }
        return sortedList;
    }

    /**
     * Unregisters the receiver registered in onViewCreated and empties both pending collections,
     * so callbacks that arrive later do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(usbDetachReceiver);
        if (!pendingCallbacks.isEmpty()) pendingCallbacks.clear();
        if (!pendingRequestIds.isEmpty()) pendingRequestIds.clear();
    }


    /**
     * Listens for the app's own USB-detach action, registered in onViewCreated.
     */
    public BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only if FENNEDEX is currently listed. reload(true) then rebuilds the list
            // without it and runs the loads for whichever source ends up selected.
            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                // Scans the current chips and reloads at most once, on the first FENNEDEX entry
                // found.
                for (SourceItem item : sourceList) {
                    MemorySource memorySource = MemorySource.valueOf(item.name);
                    if (memorySource == MemorySource.FENNEDEX) {
                        reload(true);
                        break;
                    }
                }
            }
        }
    };


}
