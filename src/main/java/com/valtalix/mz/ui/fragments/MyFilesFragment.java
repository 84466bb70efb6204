/*
 * Lists the storage locations that are currently available, opens a tapped location in a folder
 * browser, and handles the per-file actions and open events that reach it through the three
 * listener interfaces it implements. Share, send and rename go to StorageManager, which returns a
 * request id; the id is stored in pendingCallbacks, and each callback acts only if its id is still
 * there, then removes it. Copy, move and delete put their one-item selection into
 * FileSelectionHelper and pass the returned key to another activity, not the list itself. onStart
 * rebuilds the storage list. onResume refreshes the recents grid, but only after a file or media
 * item has been opened.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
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

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.AlbumResult;
import com.valtalix.mz.backend.model.ArtistResult;
import com.valtalix.mz.backend.model.actions.RenameResult;
import com.valtalix.mz.backend.interfaces.FileActionListener;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.utils.errors.OperationError;
import com.valtalix.mz.backend.utils.FileSelectionHelper;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.common.AppPreferences;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.ui.activity.AddCloudStorageActivity;
import com.valtalix.mz.ui.activity.CopyOrMoveActivity;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.activity.FolderContentActivity;
import com.valtalix.mz.ui.activity.InfoActivity;
import com.valtalix.mz.ui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.adapter.HomeScreenRecentsRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.MyFilesStorageViewAdapter;
import com.valtalix.mz.ui.model.ImageAudioArgs;
import com.valtalix.mz.ui.model.StorageItem;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.widget.RecentGridDecoration;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The hosting context must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class MyFilesFragment extends BaseFragment implements FileActionListener,
        HomeScreenRecentsRecyclerViewAdapter.RecentsListener, MyFilesStorageViewAdapter.StorageListener {

    /**
     * loadStorages gives this list a vertical LinearLayoutManager and a new adapter on every call.
     */
    @BindView(R.id.gridLayout)
    RecyclerView rvGridLayout;

    /**
     * The recents grid is set up in onCreateView; onResume swaps its adapter's cursor.
     */
    @BindView(R.id.rvRecentFiles)
    RecyclerView rvRecentFiles;

    @BindView(R.id.btnMoreFiles)
    TextViewCustomFont btnMoreFiles;

    /**
     * loadStorages makes this visible once at least one storage is listed; a click opens
     * AddCloudStorageActivity.
     */
    @BindView(R.id.btnAddCloudParent)
    FrameLayout btnAddCloudParent;

    @BindView(R.id.recentsLayout)
    RelativeLayout recentsLayout;

    /**
     * This view anchors every snackbar that showSnackbar shows.
     */
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so it is only
     * kept as a reference.
     */
    private OnFragmentInteractionListener listener;

    // Backend requests still waiting for a result, keyed by request id.
    private HashMap<String, FileMetaData> pendingCallbacks = new HashMap<>();

    /**
     * Replaced with a new instance on each loadStorages call that finds at least one available
     * storage.
     */
    private MyFilesStorageViewAdapter storageAdapter;

    /**
     * The position passed to onItemClick indexes into this list. loadStorages clears and refills
     * this same list object rather than reassigning it.
     */
    private List<StorageItem> storageItems = new ArrayList<>();

    /**
     * Stays false until a media item or file is opened; while false, onResume does not query
     * recents.
     */
    private boolean hasRecents = false;

    /**
     * Records the type of the last opened item: the file's own type for media, AUDIO for audio,
     * and DOCUMENTS for any other file.
     */
    private FileType currentCategory = FileType.FOLDER;

    @OnClick(R.id.btnAddCloudParent)
    public void onAddStorageClick(View v) {
        startActivity(new Intent(getActivity(), AddCloudStorageActivity.class));
    }

    /**
     * Opens the copy/move picker with COPY_TO and no preselected files; onMoveClick does the same
     * with MOVE_TO.
     */
    @OnClick(R.id.tvCopyParent)
    public void onCopyClick(View v) {
        Intent intent = new Intent(getActivity(), CopyOrMoveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileAction", FileAction.COPY_TO);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.tvMoveParent)
    public void onMoveClick(View v) {
        Intent intent = new Intent(getActivity(), CopyOrMoveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileAction", FileAction.MOVE_TO);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myfiles_main_layout, container, false);
        // Binding must happen before any bound view field is touched, including rvRecentFiles just
        // below.
        ButterKnife.bind(this, v);
        // Three columns for the recents grid; the decoration spacing comes from the
        // storage_gridline_margin dimension.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rvRecentFiles.addItemDecoration(new RecentGridDecoration(getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));
        rvRecentFiles.setLayoutManager(layoutManager);
        // The engagement event is sent only when the preference enables it; the screen tag below
        // is sent on every view creation.
        if (AppPreferences.getInstance().isApptentiveEnabled()) {
            Apptentive.engage(BaseApp.getInstance(), "event_files_main");
        }
        AnalyticsTracker.getInstance().tagScreen("My Files");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment and the search
        // action would stay hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public int getTitleResId() {
        // Returns 0, so this fragment supplies no title resource.
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list on every start, so a storage that appeared or disappeared while the
        // fragment was stopped is reflected when it returns.
        loadStorages(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here ensures listener is non-null for the whole attached lifetime.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(View v, int postion, MemorySource memorySource) {
        // A null source stands for the add-storage row and opens the add-cloud-storage screen
        // instead of a folder.
        if (memorySource == null) {
            startActivity(new Intent(getActivity(), AddCloudStorageActivity.class));
            return;
        }

        // The source is checked again at tap time. If its provider is no longer available, the
        // list is rebuilt instead, which drops the stale row because loadStorages only adds
        // available providers.
        if (StorageManager.getInstance().isStorageAvailable(StorageManager.getInstance().getStorageProvider(memorySource))) {
            Intent intent = new Intent(getActivity(), FolderContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("memorySourceString", memorySource);
            bundle.putBoolean("isFileOperation", false);
            bundle.putSerializable("fileAction", null);
            // The -1 keys and null values mark a plain browse, with no pending file operation and
            // no stored selection.
            intent.putExtra("fileSelectionAction", -1);
            // appBarTitle is only added when the position is inside storageItems; otherwise the
            // extra is absent.
            if (!storageItems.isEmpty() && postion < storageItems.size()) {
                StorageItem mStorage = storageItems.get(postion);
                bundle.putSerializable("appBarTitle", getResources().getString(mStorage.getNameResId()));
            }
            bundle.putBoolean("isFileOperationComplete", false);
            bundle.putString("isFileOperationCompleteCount", "");
            bundle.putSerializable("fileMetaData", null);
            intent.putExtra("fileMetaDataList", -1);
            bundle.putBoolean("isFileSelection", false);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            loadStorages(false);
        }
    }

    @Override
    public void onFilesRefresh() {
    }

    @Override
    public void onFileError(FileMetaData mFileMetaData, int position) {
        // The toast shows only the file's name, not an error text.
        Toast.makeText(getActivity(), mFileMetaData.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileInfo(FileMetaData mFileMetaData) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        Bundle bundle = new Bundle();
        // The whole metadata object is passed as a serializable extra for the info screen.
        bundle.putSerializable("fileMetaData", mFileMetaData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onFileShare(FileMetaData fileMetaData) {
        // The callback captures fileMetaData so it can compare it with the object carried back in
        // the result.
        ResultCallback<ArtistResult> resultCallback = new ResultCallback<ArtistResult>() {
            @Override
            public void onSuccess(ArtistResult artistResult) {
                String requestId = artistResult.getRequestId();
                // Results whose id was never registered, or was already handled, are ignored.
                if (pendingCallbacks.isEmpty() || !pendingCallbacks.containsKey(requestId)) {
                    return;
                }
                FileMetaData fetchedFileMetaData = artistResult.getFileMetaData();
                // Sharing happens only when the result carries the very same object that was
                // requested (reference comparison); the id is removed in every case that gets past
                // the check above.
                if (fileMetaData == fetchedFileMetaData) {
                    // On API 22 and higher, trackedFiles is reset to hold just this file before
                    // sharing, provided the list exists.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (Analytics.trackedFiles != null) {
                            if (!Analytics.trackedFiles.isEmpty()) {
                                Analytics.trackedFiles.clear();
                            }
                            Analytics.trackedFiles.add(fileMetaData);
                        }
                    }
                    FileShareHelper.getInstance().share(artistResult.getShareContent(), getActivity());
                }
                pendingCallbacks.remove(requestId);
            }

            @Override
            public void onError(OperationError operationError) {
                String requestId = operationError.getRequestId();
                if (pendingCallbacks.isEmpty() || !pendingCallbacks.containsKey(requestId)) {
                    return;
                }
                FileMetaData fetchedFileMetaData = operationError.getFileMetaData();
                if (fileMetaData == fetchedFileMetaData) {
                    showSnackbar(operationError.getErrorMessage());
                }
                pendingCallbacks.remove(requestId);
            }
        };
        // The id returned by shareFile is the key both callbacks look up, so registering it here
        // is what lets them act on the result.
        String requestId = StorageManager.getInstance().shareFile(fileMetaData, resultCallback);
        pendingCallbacks.put(requestId, fileMetaData);
    }

    @Override
    public void onFileSend(FileMetaData mFileMetaData) {
        ResultCallback<AlbumResult> resultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(AlbumResult albumResult) {
                String requestId = albumResult.getRequestId();
                // An empty id, an unregistered id or a missing activity ends with no action.
                // Otherwise the send and the removal of the id run together on the UI thread.
                if (!TextUtils.isEmpty(requestId) && pendingCallbacks.containsKey(requestId)
                        && getActivity() != null) {
                    // A result that arrives after the fragment has detached is dropped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileShareHelper.getInstance().send(albumResult.getSendContent(), getActivity());
                            // Removal happens inside the posted runnable, so the id stays
                            // registered until the UI thread runs it.
                            pendingCallbacks.remove(requestId);
                        }
                    });
                }
            }

            @Override
            public void onError(OperationError operationError) {
                String requestId = operationError.getRequestId();
                // The id is removed before the snackbar is shown, so a repeated error for the same
                // id is ignored.
                if (!TextUtils.isEmpty(requestId) && pendingCallbacks.containsKey(requestId)) {
                    pendingCallbacks.remove(requestId);
                    showSnackbar(operationError.getErrorMessage());
                }
            }
        };
        // sendFile returns the request id that the callbacks above look up.
        String requestId = StorageManager.getInstance().sendFile(mFileMetaData, resultCallback);
        pendingCallbacks.put(requestId, mFileMetaData);

    }

    @Override
    public void onFileCopy(FileMetaData mFileMetaData) {
        // The single file is wrapped in a list so it can go through startFileOperation, which
        // works on selections.
        List<FileMetaData> selectedItemList = new ArrayList<>();
        selectedItemList.add(mFileMetaData);
        if (!selectedItemList.isEmpty()) {
            startFileOperation(FileAction.COPY_TO, selectedItemList);
        }
    }

    @Override
    public void onFileMove(FileMetaData mFileMetaData) {
        // Same wrapping as onFileCopy, with MOVE_TO as the action.
        List<FileMetaData> selectedItemList = new ArrayList<>();
        selectedItemList.add(mFileMetaData);
        if (!selectedItemList.isEmpty()) {
            startFileOperation(FileAction.MOVE_TO, selectedItemList);
        }
    }

    @Override
    public void onTodoClick(FileMetaData mFileMetaData) {
        Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileRename(FileMetaData mFmd) {
        // The dialog title includes the current name, and the input field is prefilled with that
        // name.
        TextInputFileActionDialog renameDialog = TextInputFileActionDialog
                .newInstance(getResources()
                                .getString(R.string.str_rename_file,
                                        mFmd.getName()), getString(R.string.str_rename),
                        getString(R.string.str_cancel),
                        R.layout.dialog_text_input,
                        mFmd.getName(), FileAction.RENAME, null);
        renameDialog.setListener(new TextInputFileActionDialog.TextInputListener() {
            @Override
            public void onConfirm(String newFilePath) {
                // The keyboard is hidden before the rename starts, using the dialog input field's
                // window token.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(renameDialog.getInputField().getWindowToken(), 0);
                ResultCallback<RenameResult> resultCallback = new ResultCallback<RenameResult>() {
                    @Override
                    public void onSuccess(final RenameResult renameResult) {
                        String requestId = renameResult.getRequestId();
                        // Results with an empty or unregistered id are dropped before anything is
                        // removed or shown.
                        if (TextUtils.isEmpty(requestId) || !pendingCallbacks.containsKey(requestId)) {
                            return;
                        }
                        pendingCallbacks.remove(requestId);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The success message names the old and new names, but it is
                                    // shown only when the host activity is a
                                    // FolderContentActivity.
                                    if (getActivity() instanceof FolderContentActivity) {
                                        String message = getResources().getString(R.string.str_rename_file_notification, mFmd.getName(), newFilePath);
                                        ((FolderContentActivity) getActivity()).showSnackbar(message);
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(final OperationError operationError) {
                        String requestId = operationError.getRequestId();
                        // The same id check as onSuccess; the error text then goes to this
                        // fragment's own snackbar on the UI thread.
                        if (TextUtils.isEmpty(requestId) || !pendingCallbacks.containsKey(requestId)) {
                            return;
                        }
                        pendingCallbacks.remove(requestId);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSnackbar(operationError.getErrorMessage());
                                }
                            });
                        }
                    }
                };
                // The host activity is passed to the rename call, cast to AppCompatActivity; the
                // returned id is registered just below.
                String requestId = StorageManager.getInstance().renameFile(mFmd, newFilePath, resultCallback, (AppCompatActivity) getActivity());
                pendingCallbacks.put(requestId, mFmd);
            }

            @Override
            public void onCancel() {

            }
        });
        // The dialog runs asynchronously; nothing is renamed until onConfirm gets the new name.
        renameDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onFileDelete(FileMetaData fileMetaData) {
        List<FileMetaData> selectedItemList = new ArrayList<>();
        // The source is resolved once and captured, so the dialog text and the delete request use
        // the same source.
        final MemorySource source = StorageManager.getInstance().getMemorySource(fileMetaData);
        selectedItemList.add(fileMetaData);
        if (!selectedItemList.isEmpty()) {
            // The title is formatted with the selection size, which is 1 for this single-file
            // path.
            String mDialogTitle = getString(R.string.str_delete_title, selectedItemList.size());
            MessageDialog deleteFilesDialog = MessageDialog
                    .newInstance(mDialogTitle,
                            getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(source))),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel));
            deleteFilesDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    // On confirm, the delete runs in FileTransferActivity. The list is stored in
                    // FileSelectionHelper only at this point and passed by its key.
                    Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", source);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeFileList
                            (selectedItemList));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Cancelling clears the captured list, so nothing from it is stored.
                    selectedItemList.clear();
                }
            });
            deleteFilesDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasRecents) {
            // Queries recents of every file type. The cursor is either handed to the adapter or
            // closed, in every branch.
            Cursor mCursor = StorageManager.getInstance().getDatabase().queryRecents(FileType.ALL, 3);
            // The new cursor replaces the adapter's only when it has rows and an adapter is
            // attached; otherwise it is closed here.
            if (mCursor.getCount() > 0 && rvRecentFiles.getAdapter() != null) {
                ((HomeScreenRecentsRecyclerViewAdapter) rvRecentFiles.getAdapter()).changeCursor(mCursor);
            } else {
                mCursor.close();
            }
        }
    }

    @Override
    public void onMediaOpened(FileMetaData mFileMetaData, Cursor mCursor, int position) {
        hasRecents = true;
        // For media, the category is the file's own type (image or video) rather than a fixed
        // value.
        currentCategory = mFileMetaData.getFileType();
        List<FileMetaData> mediaMetaData = new ArrayList<>();
        // Every row is mapped, but only IMAGE and VIDEO rows are passed to the viewer. The
        // cursor position is translated to its index in mediaMetaData.
        int mediaPosition = 0;
        // Every row is read through moveToPosition(i), so mediaPosition counts only the
        // IMAGE/VIDEO rows before the tapped one. For example, with rows [IMAGE, AUDIO, VIDEO,
        // IMAGE] and position 3, the list gets rows 0, 2 and 3 and mediaPosition becomes 2, the
        // tapped image's index in that list.
        mCursor.moveToFirst();
        for (int i = 0; i < mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            FileMetaData fmd = CursorFileMapper.getInstance().fromCursor(mCursor);
            if (fmd.getFileType() == FileType.IMAGE || fmd.getFileType() == FileType.VIDEO) {
                if (i < position) {
                    mediaPosition++;
                }
                mediaMetaData.add(fmd);
            }
        }
        // The viewer receives the media list through this key rather than as an extra.
        int mKey = FileSelectionHelper.getInstance().storeFileList(mediaMetaData);
        Intent mIntent = new Intent(getActivity(), MediaViewerActivity.class);
        // The memory source comes from the tapped file's URI scheme; the key and mediaPosition
        // computed above are passed with it.
        ImageAudioArgs imageAudioArgs = new ImageAudioArgs(mFileMetaData, mFileMetaData, SortOrder.DESCENDING,
                SortField.DATE_MODIFIED, FileType.IMAGE, MemorySource.fromScheme(mFileMetaData.getUri().getScheme()), 0,
                -1, mKey, mediaPosition, "My Files");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("imageAudioArgs", imageAudioArgs);
        mIntent.putExtras(mBundle);
        getActivity().startActivity(mIntent);
    }

    @Override
    public void onFileOpened(FileMetaData mFileMetaData) {
        hasRecents = true;
        // Audio opens a single-item player; every other type opens the generic document viewer
        // with the file's own type.
        if (mFileMetaData.getFileType().equals(FileType.AUDIO)) {
            currentCategory = FileType.AUDIO;
            Intent mIntent = new Intent(getContext(), AudioPlayActivity.class);
            Bundle fileBundle = new Bundle();
            fileBundle.putSerializable("fileMetaData", mFileMetaData);
            fileBundle.putBoolean("showOneItem", true);
            fileBundle.putString("localyticsSource", "My Files");
            mIntent.putExtras(fileBundle);
            getActivity().startActivity(mIntent);
        } else {
            currentCategory = FileType.DOCUMENTS;

            Intent mIntent = new Intent(getContext(), AppZipDocumentMiscActivity.class);
            Bundle fileBundle = new Bundle();
            fileBundle.putSerializable("fileMetaData", mFileMetaData);
            fileBundle.putSerializable("fileType",
                    mFileMetaData.getFileType());
            fileBundle.putString("localyticsSource", "My Files");
            mIntent.putExtras(fileBundle);
            getActivity().startActivity(mIntent);
        }
    }

    /**
     * The host context must implement this interface; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
    }

    /**
     * Maps each listed source to its drawable; any other value, such as APPS, falls back to the
     * internal storage icon.
     */
    private int getStorageIconRes(MemorySource source) {
        switch (source) {
            case INTERNAL:
                return R.drawable.storage_location_internal;
            case SDCARD:
                return R.drawable.storage_location_sdcard;
            case FENNEDEX:
                return R.drawable.storage_location_dual_drive;
            case GOOGLEDRIVE:
                return R.drawable.storage_location_google_drive;
            case ONEDRIVE:
                return R.drawable.storage_location_one_drive;
            case DROPBOX:
                return R.drawable.storage_location_dropbox;
            case BOX:
                return R.drawable.storage_location_box;
            default:
                return R.drawable.storage_location_internal;
        }
    }

    /**
     * Maps each listed source to its display-name string; any other value falls back to the
     * internal storage name.
     */
    private int getStorageNameRes(MemorySource source) {
        switch (source) {
            case INTERNAL:
                return R.string.internal_storage_name;
            case SDCARD:
                return R.string.external_storage_name;
            case FENNEDEX:
                return R.string.dual_drive_storage_name;
            case GOOGLEDRIVE:
                return R.string.google_drive_storage_name;
            case ONEDRIVE:
                return R.string.one_drive_storage_name;
            case DROPBOX:
                return R.string.dropbox_storage_name;
            case BOX:
                return R.string.box_storage_name;
            default:
                return R.string.internal_storage_name;
        }
    }

    /**
     * This rebuilds the list from scratch on every call. APPS is always skipped, and FENNEDEX is
     * skipped when the flag is set. Only available providers are added.
     */
    public void loadStorages(boolean shouldRemoveFenneDexStorage) {
        // A new LinearLayoutManager is set on every call.
        rvGridLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        StorageManager storageManager = StorageManager.getInstance();
        if (storageItems != null && !storageItems.isEmpty()) {
            storageItems.clear();
        }
        // Rows follow the declaration order of MemorySource, so the enum order decides the list
        // order.
        for (MemorySource source : MemorySource.values()) {
            if (source == MemorySource.APPS
                    || (shouldRemoveFenneDexStorage && source == MemorySource.FENNEDEX)) {
                continue;
            }
            // Availability is checked per provider at load time; onItemClick checks it again when
            // a row is tapped.
            if (storageManager.isStorageAvailable(storageManager.getStorageProvider(source))) {
                StorageItem storageItem = new StorageItem(getStorageIconRes(source),
                        getStorageNameRes(source), source);
                storageItems.add(storageItem);
            }
        }
        // When nothing is available, neither the adapter nor the add-cloud button visibility is
        // changed.
        if (!storageItems.isEmpty()) {
            storageAdapter = new MyFilesStorageViewAdapter(getActivity(), storageItems, this);
            rvGridLayout.setAdapter(storageAdapter);
            btnAddCloudParent.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is inflated here; this only makes the search action visible in the menu the host
        // has already built.
        MenuItem mSearchItem = menu.findItem(R.id.action_search_files);
        mSearchItem.setVisible(true);
    }

    private void showSnackbar(String message) {
        // Short snackbar anchored on the scroll view.
        Snackbar snackbar = Snackbar.make(nestedScrollView, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private void startFileOperation(FileAction fileAction, List<FileMetaData> selectedItemList) {
        // The analytics source id is set before the operation screen is launched.
        Analytics.sourceId = 1115;
        Intent intent = new Intent(getActivity(), FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        // The selection reaches FileOperationActivity only as the key returned by storeFileList.
        intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().storeFileList(selectedItemList));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
    }
}
