/*
 * Lists the audio files of one storage source at a time, with a horizontal row of source chips
 * above the list. On the first load a cursor handed over through FileSelectionHelper is shown
 * directly. Otherwise StorageManager is asked asynchronously for an AUDIO cursor, and a reply is
 * used only if its request id is still in pendingRequestIds, which every refresh clears. Per-item
 * actions and the multi-select bar of an ActionMode turn adapter positions back into FileMetaData
 * by moving the shared cursor. A broadcast receiver reloads or closes the screen after a detach or
 * file-operation broadcast.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.data.database.MediaQuery;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewMode;
import com.valtalix.mz.enums.ViewState;
import com.valtalix.mz.backend.cursor.FilterableCursor;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.results.ArtistResult;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.results.action.RenameResult;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.helper.FileSelectionHelper;
import com.valtalix.mz.backend.helper.RecentFileEntry;
import com.valtalix.mz.backend.helper.error.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.timeline.SectionedView;
import com.valtalix.mz.ui.adapter.timeline.TimelineAdapter;
import com.valtalix.mz.ui.model.ImageAudioArgs;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.dialog.popup.MusicCustomLayoutPopUpWindow;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * The activity is its own callback for the chip adapter and for the file adapter, so chip clicks,
 * item clicks, long clicks and the per-item menu actions all arrive here.
 */
public class SongsActivity extends BaseActivity implements SourceRecyclerViewAdapter.OnSourceClickListener, SectionedView.ItemActionListener {

    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;
    @BindView(R.id.rvFile)
    RecyclerView rvFile;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;
    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;
    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.tv_share)
    TextViewCustomFont tvShare;
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;

    private StorageManager storageManager;
    private SourceRecyclerViewAdapter sourceAdapter;
    protected TimelineAdapter fileAdapter;
    /**
     * The cursor behind the file list, read by the adapter, onItemClick, getSelectedFiles and the
     * multi-share loop. showFiles installs it, and closeCursor closes it and sets it to null when
     * a list turns out empty or a handed-over cursor's source is gone.
     */
    private Cursor cursor = null;
    private MemorySource memorySource;
    private ActionMode actionMode;

    private List<SourceItem> sourceFilters = new ArrayList<>();

    protected SortField sortBy;
    protected SortOrder sortOrder;

    /**
     * Ids of file-list requests still awaited. A reply whose id is absent is ignored, so clearing
     * this list in refresh or onDestroy silently drops answers to older requests.
     */
    private List<String> pendingRequestIds = new ArrayList<>();
    /**
     * Maps request id to file for pending share, open-in and rename calls. Each callback acts only
     * if its id is still a key, and it removes the id once handled.
     */
    private HashMap<String, FileMetaData> pendingFiles = new HashMap<>();

    /**
     * Position in sourceFilters of the chip whose files are shown. refresh reads it to pick
     * memorySource when no handed-over cursor is used.
     */
    private int selectedSourceIndex = 0;
    /**
     * The value -1 means no multi-share is running. onMultiSelectShareClick loads the selection
     * size into it and puts it back to -1 on completion or abort.
     */
    private int pendingShareCount = -1;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Collects share URIs from the multi-share callbacks until the countdown finishes, then is
     * handed to shareFiles and emptied.
     */
    private ArrayList<Uri> shareUris = new ArrayList<>();
    /**
     * Radio button id pre-checked in the sort dialog. updateSortCheckedId derives it from sortBy,
     * and the dialog updates it when a sort-field button is picked.
     */
    private int sortCheckedId;


    @Override
    public void readIntentExtras() {
        // The int extra is a key into FileSelectionHelper's cursor store, -1 when absent. refresh
        // treats a null cursor as nothing handed over and loads from storage instead.
        int cursorId = getIntent().getIntExtra("extraCursor", -1);
        cursor = FileSelectionHelper.getInstance().getCursor(cursorId);
        memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_more:

                // Builds the custom overflow popup anchored on the more action. Its select and
                // sort entries are routed to popupListener.
                MusicCustomLayoutPopUpWindow musicCustomLayoutPopUpWindow = new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music, this, findViewById(R.id.action_more), -115, -35, popupListener);
                musicCustomLayoutPopUpWindow.initView();
                musicCustomLayoutPopUpWindow.setClickListeners();
                return true;
            // Up navigation goes through onBackPressed so pending image loads tagged MemoryZone
            // are cancelled. The break then lets the superclass see the item too.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @BindView fields stay null until bind runs, so it must come before the toolbar and
        // lists below are touched.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(
                FontManager.getInstance().getStyledText(this, getString(R.string.songs), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageManager = StorageManager.getInstance();

        // A one-row horizontal grid, so the source chips scroll sideways.
        rvSourceFilters.setLayoutManager(
                new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        sourceAdapter = new SourceRecyclerViewAdapter(this, sourceFilters, this);
        rvSourceFilters.setAdapter(sourceAdapter);

        // The adapter starts with no cursor. showFiles later supplies data through setSections and
        // swapCursor.
        fileAdapter = new TimelineAdapter(null, ViewMode.LIST_VIEW, R.layout.item_linear_file_list, this, this);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        rvFile.setAdapter(fileAdapter);

        // With no stored preference the list sorts by NAME ascending. updateSortCheckedId then
        // maps sortBy to the radio id the sort dialog pre-checks.
        sortBy = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
        sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
        updateSortCheckedId();

        // The first load passes checkCursor so a cursor handed over in the intent is shown without
        // querying storage again.
        refresh(true, false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once because the list shows its own loading
                // indicator. Reloading is skipped during selection mode so selected positions keep
                // pointing into the same cursor.
                swipeRefreshLayout.setRefreshing(false);
                if (actionMode == null)
                    refresh(false, false);
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        registerReceiver(usbReceiver, intentFilter);
        // Hides the share action when the starting source is FENNEDEX.
        updateShareVisibility(memorySource.name());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_songs;
    }

    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

    /**
     * Reloads the sources and then the files. checkCursor reuses a handed-over cursor, and
     * hideFenneDex leaves FENNEDEX out.
     */
    public void refresh(boolean checkCursor, boolean hideFenneDex) {

        // Clearing both maps makes callbacks still in flight from earlier loads, shares, opens or
        // renames find no matching id and do nothing.
        if (!pendingRequestIds.isEmpty()) pendingRequestIds.clear();
        if (!pendingFiles.isEmpty()) pendingFiles.clear();

        // Hides the list and the empty view and starts the loading indicator. showFiles or an
        // error callback later hides the indicator again through showLoading.
        showLoadingState();
        // The chips must be rebuilt first because this settles selectedSourceIndex. It may also
        // close the handed-over cursor when that cursor's source is no longer listed, which sends
        // control to the else branch.
        updateSourceFilters(checkCursor, hideFenneDex);
        if (checkCursor && cursor != null) {
            showFiles();
        } else {
            // The chip name round-trips through valueOf because each SourceItem is built from
            // MemorySource.name(). For example, with chips INTERNAL and FENNEDEX and index 1, the
            // audio files under the FENNEDEX root are requested.
            memorySource = MemorySource.valueOf(sourceFilters.get(selectedSourceIndex).sourceName);
            loadAudioFiles(memorySource);
        }
    }

    private void updateSourceFilters(boolean checkCursor, boolean removeFenneDex) {
        // The old selection is captured before clearing so it can be found again by equality among
        // the newly built items.
        SourceItem selectedSource = sourceFilters.size() > selectedSourceIndex ? sourceFilters.get(selectedSourceIndex) : null;
        sourceFilters.clear();
        List<SourceItem> sources = new ArrayList<>();
        for (MemorySource memorySource : MemorySource.values()) {
            // APPS is never listed. FENNEDEX is left out when removeFenneDex is set, and any
            // source whose root is not available is skipped.
            if (memorySource != MemorySource.APPS &&
                    (!removeFenneDex || memorySource != MemorySource.FENNEDEX) &&
                    storageManager.isAvailable(storageManager.getRoot(memorySource)))
                sources.add(new SourceItem(memorySource.name()));
        }

        // Sources are kept in enum declaration order whatever order they were collected in.
        sourceFilters.addAll(orderSources(sources));

        // With checkCursor set and a source from the intent, that source's chip is selected if it
        // is still listed. If it is not listed, index 0 is used and the handed-over cursor is
        // closed, so refresh loads the first chip's files instead.
        if (checkCursor && memorySource != null) {
            SourceItem s = new SourceItem(memorySource.name());
            if (sourceFilters.contains(s)) {
                selectedSourceIndex = sourceFilters.indexOf(s);
            } else {
                selectedSourceIndex = 0;
                closeCursor();

            }
        } else if (selectedSource != null && sourceFilters.contains(selectedSource)) {
            selectedSourceIndex = sourceFilters.indexOf(selectedSource);
        } else {
            selectedSourceIndex = 0;
        }
        // Every rebuild creates fresh SourceItem objects, so only this one carries the selected
        // flag.
        sourceFilters.get(selectedSourceIndex).selected = true;
        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Indices 0 and 1 scroll to the start and larger ones scroll to the chip itself. For
        // example, index 1 scrolls to 0 while index 3 scrolls to 3.
        rvSourceFilters.scrollToPosition(selectedSourceIndex > 1 ? selectedSourceIndex : 0);
    }

    /**
     * Asks StorageManager for an AUDIO cursor under the source root using the current sort
     * settings, and records the returned id in pendingRequestIds. Replies are matched by that id.
     */
    private void loadAudioFiles(MemorySource memorySource) {
        FileMetaData fileMetaData = StorageManager.getInstance().getRoot(memorySource);
        String requestId = StorageManager.getInstance().getFilesByType(fileMetaData, sortBy, sortOrder, FileType.AUDIO, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                String requestId = result.getRequestId();
                // Replies to requests cleared by a later refresh or by onDestroy are dropped here.
                if (pendingRequestIds.contains(requestId)) {
                    Cursor mediaCursor = result.getCursor();
                    // Only an open cursor is installed. The id is removed whether or not the
                    // cursor was usable.
                    if (!(mediaCursor == null || mediaCursor.isClosed()))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is assigned on the UI thread together with showFiles,
                                // so the adapter and the cursor change in the same step.
                                cursor = mediaCursor;
                                showFiles();
                            }
                        });
                    pendingRequestIds.remove(requestId);
                }
            }

            @Override
            public void onError(OperationError result) {
                String requestId = result.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showLoading calls LoadingIndicator.hide, so a failed load stops the
                            // indicator and leaves the list and the empty view hidden.
                            showLoading();
                        }
                    });
                }
            }
        });
        pendingRequestIds.add(requestId);
    }

    /**
     * A null cursor counts as FILES, not EMPTY. Only a cursor with zero rows shows the empty
     * layout.
     */
    private void showFiles() {
        ViewState state;
        if (cursor != null && cursor.getCount() == 0)
            state = ViewState.EMPTY;
        else
            state = ViewState.FILES;
        switch (state) {

            case FILES:
                showLoading();
                rvFile.setVisibility(View.VISIBLE);
                llEmptyLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
                // Section headers are only available from a FilterableCursor, and they are set
                // before the cursor is swapped in.
                if (cursor instanceof FilterableCursor) {
                    fileAdapter.setSections(((FilterableCursor) cursor).getSections(), cursor, true);

                }
                fileAdapter.swapCursor(cursor);
                break;
            case EMPTY:
                showLoading();
                rvFile.setVisibility(View.GONE);
                llEmptyLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
                // INTERNAL gets its own empty-state text. Every other source, or a null source,
                // gets the generic one.
                if (memorySource != null && memorySource == MemorySource.INTERNAL)
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
                else
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
                // An empty cursor is closed and set to null, so the next refresh queries storage
                // again.
                closeCursor();
                break;
        }

    }

    /**
     * Walks the enum values in order and takes the first item whose name matches each one, so
     * duplicates of a name are dropped. For example, the input SD-like item, INTERNAL comes out as
     * INTERNAL followed by the other item whenever INTERNAL is declared first.
     */
    private List<SourceItem> orderSources(List<SourceItem> list) {
        List<SourceItem> orderedSources = new ArrayList<>();
        for (MemorySource memorySource : MemorySource.values()) {
            for (SourceItem item : list) {
                if (memorySource.equals(MemorySource.valueOf(item.sourceName))) {
                    orderedSources.add(item);
                    break;
                }
            }
        }
        return orderedSources;
    }

    @Override
    public void onSourceClick(View view, int position, String memorySource) {
        // Selection mode ends first because its positions belong to the cursor about to be
        // replaced. updateSourceFilters then keeps the new position by matching the clicked chip
        // after rebuilding.
        closeActionMode();
        selectedSourceIndex = position;
        updateShareVisibility(memorySource);
        // Cancels image loads tagged MemoryZone that were started for the previous list.
        Picasso.with(this).cancelTag("MemoryZone");
        refresh(false, false);

    }

    /**
     * Sharing is hidden for FENNEDEX and shown for every other source.
     */
    private void updateShareVisibility(String memorySource) {
        if (MemorySource.FENNEDEX.name().equals(memorySource))
            tvShare.setVisibility(View.GONE);
        else
            tvShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(FileMetaData item, int position, MemorySource mSource) {
        // Outside selection mode a tap opens the player. Inside selection mode it only toggles
        // that row's selection.
        if (actionMode == null) {

            FileMetaData parent = null;
            // The parent root is looked up only when the activity has a memorySource, but it uses
            // the clicked item's own source.
            if (memorySource != null) {
                parent = StorageManager.getInstance().getRoot(mSource);
            }
            // position ends up as the last value returned by getSelectedPositions, and the player
            // receives it as its starting index. The selection is cleared again once the player
            // has been started.
            fileAdapter.selectPosition(position);
            for (Integer posd : fileAdapter.getSelectedPositions()) {
                position = posd;
            }

            Intent intent = new Intent(this, AudioPlayActivity.class);
            ImageAudioArgs imageAudioArgs = new ImageAudioArgs(item, parent, sortOrder, sortBy, FileType.AUDIO, mSource, true, false, position, true, "Media");
            Bundle bundle = new Bundle();
            // A cursor cannot travel in an Intent, so it is parked in FileSelectionHelper. The
            // player gets back the returned key under cursor_id.
            intent.putExtra("cursor_id", FileSelectionHelper.getInstance().putCursor(cursor));
            bundle.putSerializable("imageAudioArgs", imageAudioArgs);
            intent.putExtras(bundle);
            startActivity(intent);
            fileAdapter.clearSelection();
            // Runs after startActivity, so a failure while recording the recent entry cannot stop
            // playback from opening.
            recordFileAccess(item);
        } else {
            updateSelection(position);
        }
    }

    @Override
    public void onItemLongClick(FileMetaData item, int position, MemorySource mSource) {
        // The action mode must exist before updateSelection, which writes its title.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        updateSelection(position);
    }

    @Override
    public void onShare(final FileMetaData file) {
        ResultCallback<ArtistResult> resultCallback = new ResultCallback<ArtistResult>() {


            @Override
            public void onSuccess(ArtistResult result) {
                String requestId = result.getRequestId();
                if (!pendingFiles.isEmpty() && pendingFiles.containsKey(requestId)) {
                    FileMetaData selectedFile = result.getFileMetaData();
                    // This is reference equality: the reply must carry the very object passed in,
                    // not just an equal file.
                    if (file == selectedFile) {
                        // On API 22 and above the analytics list is reset to hold just this file
                        // before the share sheet opens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (Analytics.sharedFiles != null) {
                                if (!Analytics.sharedFiles.isEmpty()) Analytics.sharedFiles.clear();
                                Analytics.sharedFiles.add(file);
                            }
                        }
                        FileShareHelper.getInstance().shareFile(result.getUri(), SongsActivity.this);
                    }
                    pendingFiles.remove(requestId);
                }
            }

            @Override
            public void onError(OperationError result) {
                String requestId = result.getRequestId();
                if (!pendingFiles.isEmpty() && pendingFiles.containsKey(requestId)) {
                    FileMetaData selectedFile = result.getFileMetaData();
                    if (file == selectedFile) {
                        showSnackbar(result.getMessage());
                    }
                    pendingFiles.remove(requestId);
                }
            }
        };

        String requestId = StorageManager.getInstance().getShareLink(file, resultCallback);
        pendingFiles.put(requestId, file);

    }

    @Override
    public void onInfo(FileMetaData file) {
        Intent intent = new Intent(this, InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", file);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onOpenIn(FileMetaData file) {

        // Resolves an open-in URI asynchronously. On success the chooser is launched and the id
        // removed on the UI thread, while an error shows its message in a snackbar.
        ResultCallback<AlbumResult> resultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(final AlbumResult result) {
                final String requestId = result.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingFiles.containsKey(requestId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileShareHelper.getInstance().openWith(result.getUri(), SongsActivity.this);
                            pendingFiles.remove(requestId);
                        }
                    });
                }
            }

            @Override
            public void onError(OperationError result) {
                String requestId = result.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingFiles.containsKey(requestId)) {
                    pendingFiles.remove(requestId);
                    showSnackbar(result.getMessage());
                }
            }
        };
        String requestId = StorageManager.getInstance().getOpenInUri(file, resultCallback);
        pendingFiles.put(requestId, file);
    }

    @Override
    public void onCopyTo(FileMetaData file) {
        // Single-file copy and move reuse the multi-select path, wrapping the file in a
        // one-element list.
        List<FileMetaData> files = new ArrayList<>();
        files.add(file);
        if (!files.isEmpty())
            startFileOperation(FileAction.COPY_TO, files);
    }

    @Override
    public void onMoveTo(FileMetaData file) {
        List<FileMetaData> files = new ArrayList<>();
        files.add(file);
        if (!files.isEmpty())
            startFileOperation(FileAction.MOVE_TO, files);
    }

    @Override
    public void onSafetyVault(FileMetaData file) {
        Toast.makeText(this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRename(FileMetaData file) {
        // The rename dialog is prefilled with the current name and also shows it in the title.
        TextInputFileActionDialog dialog = TextInputFileActionDialog.newInstance(getResources().getString(R.string.str_rename_file, file.getName()), getString(R.string.str_rename), getString(R.string.str_cancel), R.layout.dialog_text_input, file.getName(), FileAction.RENAME, null);
        dialog.setListener(new TextInputFileActionDialog.TextInputListener() {
            @Override
            public void onConfirm(String text) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.getInputView().getWindowToken(), 0);
                showLoadingState();
                ResultCallback<RenameResult> resultCallback = new ResultCallback<RenameResult>() {
                    @Override
                    public void onSuccess(RenameResult result) {
                        String requestId = result.getRequestId();
                        if (!TextUtils.isEmpty(requestId) && pendingFiles.containsKey(requestId)) {
                            pendingFiles.remove(requestId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                    // A successful rename reloads the whole list so the new name
                                    // appears in its sorted place.
                                    refresh(false, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final OperationError result) {
                        String requestId = result.getRequestId();
                        if (!TextUtils.isEmpty(requestId) && pendingFiles.containsKey(requestId)) {
                            pendingFiles.remove(requestId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                    showSnackbar(result.getMessage());
                                }
                            });
                        }

                    }
                };

                // The rename is keyed by its request id so the callbacks above can tell it was not
                // cancelled by a refresh.
                String requestId = StorageManager.getInstance().rename(file, text, resultCallback, SongsActivity.this);
                pendingFiles.put(requestId, file);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onDelete(FileMetaData file) {
        List<FileMetaData> files = new ArrayList<>();
        files.add(file);
        MemorySource memorySource = StorageManager.getInstance().getMemorySource(file);
        if (!files.isEmpty()) {
            MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.str_delete_title, files.size()), getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(memorySource))), getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
            messageDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    Intent intent = new Intent(SongsActivity.this, FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().putFiles(files));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Cancelling empties the list captured by the dialog and also ends selection
                    // mode.
                    files.clear();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
            messageDialog.show(getSupportFragmentManager(), "");
        }
    }


    @Override
    public void onBackPressed() {
        Picasso.with(this).cancelTag("MemoryZone");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the pending maps makes any late reply find no matching id, so it touches no
        // views after destruction.
        if (!pendingRequestIds.isEmpty()) pendingRequestIds.clear();
        if (!pendingFiles.isEmpty()) pendingFiles.clear();
        unregisterReceiver(usbReceiver);
    }

    /**
     * Despite its name, this hides the loading indicator.
     */
    private void showLoading() {
        LoadingIndicator.getInstance().hide(imgLoadingFiles, this);

    }

    private void showLoadingState() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingIndicator.getInstance().show(imgLoadingFiles, SongsActivity.this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the more action is shown; search and new folder are hidden on this screen.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_new_folder).setVisible(false);

        return true;
    }

    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Refreshes only if FENNEDEX is listed. refresh(false, true) rebuilds the sources
            // without it.
            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                for (SourceItem item : sourceFilters) {
                    if (MemorySource.valueOf(item.sourceName) == MemorySource.FENNEDEX) {
                        refresh(false, true);
                        return;
                    }
                }

            } else if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                // A FILE_OPERATION_STARTED broadcast that asks for a refresh after delete reloads
                // the list. Any other such broadcast, including one missing the extra, closes the
                // screen.
                boolean isDeleteOperation = intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
                if (isDeleteOperation)
                    refresh(false, false);
                else
                    finish();
            }
        }
    };

    /**
     * Attached only while selection mode is active. updateSelection detaches it around its own
     * setChecked calls so they do not cause a select-all or deselect-all.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectAllItems();
            } else {
                deselectAllItems();
            }
        }
    };

    private MusicCustomLayoutPopUpWindow.ActionListener popupListener = new MusicCustomLayoutPopUpWindow.ActionListener() {
        @Override
        public void onAction(View view) {
            // Select enters selection mode with nothing chosen yet. Sort opens the sort dialog
            // with the current field pre-checked.
            switch (view.getId()) {
                case R.id.select:
                    startSelectionMode();
                    break;
                case R.id.sort:
                    showSortDialog(getString(R.string.sort_by), R.id.sort, sortCheckedId);
                    break;
            }
        }
    };

    private void showSortDialog(String title, int orderOptions, int checkedId) {
        OverFlowOptionsDialog dialog = OverFlowOptionsDialog.newInstance(title, orderOptions, checkedId, false, false, false);
        dialog.setSortListener(new OverFlowOptionsDialog.OnSortChangeListener() {
            @Override
            public void onSortChanged(RadioGroup group, int checkedId, int checkedOrderId) {

                // The remembered radio id changes only for the sort-field group, not for the order
                // buttons.
                if (group.getId() == R.id.rg_sort) {
                    sortCheckedId = checkedId;
                }
                switch (checkedId) {
                    case R.id.rb_sort_date:
                        sortBy = SortField.DATE_MODIFIED;
                        break;
                    case R.id.rb_sort_name:
                        sortBy = SortField.NAME;
                        break;
                    case R.id.rb_sort_size:
                        sortBy = SortField.SIZE;
                        break;
                }

                // The list reloads only when one of the order buttons is reported. For example,
                // rb_sort_size with btn_desc gives SIZE and DESCENDING and reloads. The new field
                // and order are saved in both cases.
                switch (checkedOrderId) {
                    case R.id.btn_asc:
                        sortOrder = SortOrder.ASCENDING;
                        refresh(false, false);
                        break;
                    case R.id.btn_desc:
                        sortOrder = SortOrder.DESCENDING;
                        refresh(false, false);
                        break;
                }
                AppPreferences.getInstance().setSortField(sortBy);
                AppPreferences.getInstance().setSortOrder(sortOrder);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Closing and setting the field to null together keeps later null checks on cursor meaningful.
     */
    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }


    /**
     * Adds a recent-file entry the first time a path is opened, then updates it on every open. Any
     * exception is only logged.
     */
    private void recordFileAccess(FileMetaData file) {

        try {
            MediaQuery mediaQuery = StorageManager.getInstance().getMediaQuery();
            if (mediaQuery.findRecentFile(file.getPath()) == null) {
                mediaQuery.addRecentFile(new RecentFileEntry(file));
            }
            mediaQuery.updateRecentFile(file);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

    }


    /**
     * actionMode must be non-null here. This holds because selectAllListener is attached only in
     * onCreateActionMode and detached when the mode is destroyed.
     */
    public void selectAllItems() {
        if (fileAdapter != null) {
            fileAdapter.selectAll();
            int count = fileAdapter.getSelectedCount();
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        }
    }

    public void deselectAllItems() {
        if (fileAdapter != null) {
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
            int count = fileAdapter.getSelectedCount();
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        }
    }

    /**
     * Toggles one row and then sets the select-all box from the count. With 0 selected it is
     * unchecked, with all rows of the cursor selected it is checked, and otherwise it shows
     * half_check. For example, 3 of 10 selected gives half_check with the bottom menu visible.
     */
    private void updateSelection(int position) {
        selectioAllLayout.setOnCheckedChangeListener(null);
        fileAdapter.toggleSelection(position);
        fileAdapter.notifyItemChanged(position);
        int count = fileAdapter.getSelectedCount();
        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if (fileAdapter != null) fileAdapter.notifyDataSetChanged();
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            if (count == cursor.getCount()) {
                selectioAllLayout.setButtonDrawable(R.drawable.check_small);
                selectioAllLayout.setChecked(true);
            } else {
                selectioAllLayout.setButtonDrawable(R.drawable.half_check);
                selectioAllLayout.setChecked(false);
            }
        }
        selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
        // The list scrolls so the toggled row stays in view.
        scrollFileTo(position);

    }

    private void scrollFileTo(int position) {
        if (rvFile != null) {
            rvFile.scrollToPosition(position);
        }
    }


    private void showSnackbar(String title) {
        Snackbar snackbar = Snackbar.make(cLParent, title, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public void startSelectionMode() {
        // Selection mode starts only when the list has items. The title starts at zero, and the
        // bottom menu is hidden again after onCreateActionMode showed it.
        if (fileAdapter != null && fileAdapter.getItemCount() > 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            actionMode.setTitle(getString(R.string.selected_count, 0));
            llBottomMenu.setVisibility(View.GONE);

        }

    }


    /**
     * Maps the stored sort field to the radio button the sort dialog pre-checks, including
     * rb_sort_type for TYPE.
     */
    private void updateSortCheckedId() {
        switch (sortBy) {
            case DATE_MODIFIED:
                sortCheckedId = R.id.rb_sort_date;
                break;
            case NAME:
                sortCheckedId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortCheckedId = R.id.rb_sort_size;
                break;
            case TYPE:
                sortCheckedId = R.id.rb_sort_type;
                break;
        }
    }

    /**
     * Shows and hides the multi-select controls around the ActionMode. Destroying the mode also
     * clears the adapter's selection and sets actionMode back to null.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        // Shows the selection controls
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            llBottomMenu.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the normal header so the list does not
            // shift while selecting.
            selectionLayout.setVisibility(View.INVISIBLE);

            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setOnCheckedChangeListener(selectAllListener);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            llBottomMenu.setVisibility(View.VISIBLE);
            // Returning false leaves menu item clicks unconsumed; the bottom-menu buttons below do
            // the actual work.
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setSelected(false);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setVisibility(View.INVISIBLE);
            if (fileAdapter != null) {
                fileAdapter.clearSelection();
                fileAdapter.notifyDataSetChanged();
            }
            // Setting this back to null is what lets taps open files and swipe-to-refresh reload
            // again.
            actionMode = null;


        }
    }

    @OnClick(R.id.tv_copy)
    public void onCopyClick(View view) {
        // Copy and move hand the selected files to FileOperationActivity, and startFileOperation
        // then ends selection mode.
        List<FileMetaData> files = getSelectedFiles();
        if (!files.isEmpty())
            startFileOperation(FileAction.COPY_TO, files);
    }

    @OnClick(R.id.tv_move)
    public void onMoveClick(View view) {
        List<FileMetaData> files = getSelectedFiles();
        if (!files.isEmpty())
            startFileOperation(FileAction.MOVE_TO, files);
    }

    @OnClick(R.id.tv_delete)
    public void onDeleteClick(View view) {
        final List<FileMetaData> files = getSelectedFiles();
        if (!files.isEmpty()) {
            // Multi-select delete uses the description without a source name and passes a null
            // memory source to FileTransferActivity.
            MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.str_delete_title, files.size()), getString(R.string.str_delete_desc_without_memory_source), getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
            messageDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    Intent intent = new Intent(SongsActivity.this, FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", null);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().putFiles(files));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    files.clear();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
            messageDialog.show(this.getSupportFragmentManager(), "");
        }
    }

    @OnClick(R.id.tv_share)
    public void onMultiSelectShareClick(View view) {

        // On API 22 and above the analytics share list is emptied first, then refilled by each
        // successful link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Analytics.sharedFiles != null) {
                if (!Analytics.sharedFiles.isEmpty()) Analytics.sharedFiles.clear();
            }

        }
        FileMetaData selectedFile;
        // Counts down the outstanding share links; the files are shared once it reaches zero
        pendingShareCount = fileAdapter.getSelectedCount();
        for (Integer posd : fileAdapter.getSelectedPositions()) {
            selectedFile = null;
            if (cursor != null) {
                cursor.moveToPosition(posd);
                selectedFile = CursorFileMapper.getInstance().fromCursor(cursor);
            }
            final FileMetaData shareFile = selectedFile;
            // Each shareable file gets its own link request, and every reply or skipped file
            // decrements the countdown; the share sheet opens when it hits zero. For example, with
            // 2 selected and one not shareable, the count drops 2 to 1 at once, and the one
            // successful link brings it to 0 and shares a single URI.
            if (pendingShareCount <= 100 && StorageManager.getInstance().isShareable(selectedFile)) {
                ResultCallback<ArtistResult> resultCallback = new ResultCallback<ArtistResult>() {
                    @Override
                    public void onSuccess(ArtistResult result) {
                        String requestId = result.getRequestId();
                        if (!pendingFiles.isEmpty() && pendingFiles.containsKey(requestId)) {
                            FileMetaData fileMetaData = result.getFileMetaData();
                            if (shareFile == fileMetaData) {
                                shareUris.add(result.getUri());
                                pendingShareCount--;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (Analytics.sharedFiles != null) {

                                        Analytics.sharedFiles.add(shareFile);
                                    }

                                }
                                if (pendingShareCount == 0) {

                                    FileShareHelper.getInstance().shareFiles(shareUris, SongsActivity.this);
                                    pendingShareCount = -1;
                                    shareUris.clear();
                                    closeActionMode();
                                }
                            }
                            pendingFiles.remove(requestId);
                        }
                    }

                    @Override
                    public void onError(OperationError result) {
                        String requestId = result.getRequestId();
                        if (!pendingFiles.isEmpty() && pendingFiles.containsKey(requestId)) {
                            FileMetaData fileMetaData = result.getFileMetaData();
                            // A failed link still counts down. Only when it is the last
                            // outstanding request is the snackbar shown, and any URIs collected so
                            // far are discarded.
                            if (shareFile == fileMetaData) {
                                pendingShareCount--;
                                if (pendingShareCount == 0) {
                                    pendingShareCount = -1;
                                    shareUris.clear();
                                    showSnackbar(result.getMessage());
                                    closeActionMode();
                                }
                            }
                            pendingFiles.remove(requestId);
                        }
                    }
                };

                String requestId = StorageManager.getInstance().getShareLink(selectedFile, resultCallback);
                pendingFiles.put(requestId, selectedFile);

            } else if (pendingShareCount > 100) {
                pendingShareCount = -1;
                showSnackbar(getResources().getString(R.string.error_share_more_items));
                closeActionMode();
                break;
            } else {
                // A file that is not shareable is counted as done without a URI. If every selected
                // file is unshareable, the last one shows the fetch-link error.
                pendingShareCount--;
                if (pendingShareCount == 0) {
                    pendingShareCount = -1;
                    showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
                    closeActionMode();
                }
            }
        }
    }

    @OnClick(R.id.tv_more)
    public void onMultiSelectMoreClick(View view) {
        final List<FileMetaData> files = getSelectedFiles();
        if (!files.isEmpty()) {
            // The popup pairs each label with its drawable by index. Its choices come back through
            // popupDialogListener, where only SAFETY_VAULT has a case, which ends selection mode
            // and shows a toast.
            String contentList[] = getResources().getStringArray(R.array.action_multi_select_more_items);
            TypedArray drawableArray = getResources().obtainTypedArray(R.array.action_multi_select_more_items_drawable);
            ListPopupWindowDialog popupWindowDialog = new ListPopupWindowDialog(this, contentList, drawableArray, popupDialogListener, files);
            popupWindowDialog.show();
        }
    }

    private ListPopupWindowDialog.ActionListener popupDialogListener = new ListPopupWindowDialog.ActionListener() {
        @Override
        public void onAction(FileAction fileAction, List<FileMetaData> files) {
            switch (fileAction) {
                case SAFETY_VAULT:
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private List<FileMetaData> getSelectedFiles() {
        List<FileMetaData> selectedFiles = new ArrayList<>();
        // Moves the shared list cursor to each selected position, so cursor must be non-null. The
        // cursor is left on the last selected row.
        for (Integer position : fileAdapter.getSelectedPositions()) {
            cursor.moveToPosition(position);
            FileMetaData file = CursorFileMapper.getInstance().fromCursor(cursor);
            selectedFiles.add(file);
        }
        return selectedFiles;
    }

    private void startFileOperation(FileAction fileAction, List<FileMetaData> fileMetaDataList) {
        // The analytics entry point is set before the operation screen starts, and selection mode
        // ends after it is launched.
        Analytics.entryPoint = 1115;
        Intent intent = new Intent(this, FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().putFiles(fileMetaDataList));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    public void closeActionMode() {
        // Posted to the UI thread because it is also called from share callbacks, which do not
        // switch threads themselves.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });
    }

}
