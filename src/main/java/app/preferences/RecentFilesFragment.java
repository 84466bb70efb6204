/*
 * Shows recent files grouped by storage source, with a horizontal row of source filters above a
 * vertical list of the files from the selected source. The cursor either comes from newInstance
 * or, if it is missing or closed, from LoadRecentsTask. buildGroups then turns each row into a
 * FileItem keyed by the StorageLocation of its URI scheme, and setupAdapters binds both lists,
 * first showing the first source. A source click swaps the files in the list. File actions either
 * start other activities or send asynchronous StorageManager2 requests, whose keys are kept in
 * pendingRequests so that each callback acts only on a request that is still outstanding.
 */
package app.preferences;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.adapter.LocalizedRecentsRVAdapter;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.fragments.BaseFragment2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import album.QueryCache;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.util.FileIconProvider;
import app.util.FileOpener;

import app.browse.TreeNode;

import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;

import app.storage2.ImageAudioArgs;
import app.storage2.SourceItem;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import operations.RenameResult;

import cursors.CursorProvider;

import results.DownloadResult;
import results.ShareLinkResult;

import clipboard.ClipboardState;

import timber.log.Timber;

/**
 * Acts as the item-action listener for the recents adapter and the click listener for the source
 * adapter, so both adapters call back into this fragment.
 */
public class RecentFilesFragment extends BaseFragment2
        implements FileActionListener, SourceRecyclerViewAdapter.SourceClickListener {

    RecyclerView recentFilesList;
    RecyclerView sourceFilterList;
    RelativeLayout recentFilesLayout;

    /**
     * Rows are read by position from 0 to getCount() - 1 in buildGroups; set by newInstance or by
     * LoadRecentsTask on a background thread.
     */
    Cursor cursor;
    /**
     * Rebuilt from scratch on every buildGroups call; each list holds that location's files in
     * cursor order.
     */
    Map<StorageLocation, List<FileItem>> filesByScheme;
    private SourceRecyclerViewAdapter sourceAdapter;
    private LocalizedRecentsRVAdapter recentsAdapter;
    /**
     * Maps the key returned by a StorageManager2 request to the file it concerns; callbacks whose
     * key is empty or absent do nothing, and each handled result removes its entry.
     */
    private HashMap<String, FileItem> pendingRequests = new HashMap<>();
    /**
     * Refilled in place by buildGroups; the selected flag on its entries marks which source the
     * file list shows.
     */
    List<SourceItem> sourceItems = new ArrayList<>();
    /**
     * When true, LoadRecentsTask reads the non-media cursor map instead of the general file cursor
     * map.
     */
    private boolean alternateSource = false;
    /**
     * Key used to pick one cursor out of the map loaded by LoadRecentsTask.
     */
    private FileCategory fileType;

    /**
     * Returns the items whose name is a StorageLocation constant, ordered by the enum's
     * declaration order rather than input order. For example, input [B, A] with constants declared
     * A then B yields [A, B]. The break keeps at most one item per constant, and valueOf throws
     * IllegalArgumentException for a name that is not a constant.
     */
    private List<SourceItem> filterSupportedSchemes(final List<SourceItem> sourceItems) {
        final List<SourceItem> filtered = new ArrayList<>();
        for (final StorageLocation location : StorageLocation.values()) {
            for (final SourceItem sourceItem : sourceItems) {
                if (location.equals(StorageLocation.valueOf(sourceItem.name))) {
                    filtered.add(sourceItem);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * The cursor may be null or already closed; onViewCreated then starts LoadRecentsTask instead
     * of grouping it directly.
     */
    public static RecentFilesFragment newInstance(
            final Bundle settings, final Cursor cursor, final boolean isAlternate, final FileCategory fileCategory) {
        final RecentFilesFragment fragment = new RecentFilesFragment();
        fragment.cursor = cursor;
        fragment.setArguments(settings);
        fragment.alternateSource = isAlternate;
        fragment.fileType = fileCategory;
        return fragment;
    }

    // Groups the cursor's files by storage source and builds the source filter items.
    private void buildGroups (final int selectedIndex) {
        // The list is cleared rather than replaced, so any holder of this list sees the new
        // sources.
        if (!sourceItems.isEmpty()) {
            sourceItems.clear();
        }
        // A fresh map each call, so groups from an earlier cursor never survive a rebuild.
        filesByScheme = new HashMap<>();
        final Cursor cursor = this.cursor;
        for (int i = 0; i < cursor.getCount(); i++) {
            // Positions the shared cursor on each row in turn; readItem reads the current row, so
            // this move must come first.
            cursor.moveToPosition(i);
            final FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
            // The grouping key comes only from the URI scheme; two files with the same scheme land
            // in the same list.
            final StorageLocation scheme = StorageLocation.fromScheme(item.getUri().getScheme());
            // An existing list is appended to; otherwise a one-item list is created, and either
            // way the list is stored back under the same key.
            List<FileItem> files = filesByScheme.get(scheme);
            if (files != null) {
                files.add(item);
                filesByScheme.remove(scheme);
            } else {
                files = new ArrayList<>();
                files.add(item);
            }
            filesByScheme.put(scheme, files);
        }
        // This local list shadows the field; its order follows HashMap key iteration, which
        // filterSupportedSchemes replaces with enum order.
        final List<SourceItem> sourceItems = new ArrayList<>();
        for (final StorageLocation scheme : filesByScheme.keySet()) {
            final SourceItem item = new SourceItem(scheme.name());
            sourceItems.add(item);
        }
        this.sourceItems.addAll(filterSupportedSchemes(sourceItems));
        // The index must be within the filtered list; an empty cursor leaves it empty and nothing
        // is selected.
        if (selectedIndex < this.sourceItems.size()) {
            // With buildGroups(0) and at least one source, the first source in enum order becomes
            // the selected one.
            this.sourceItems.get(selectedIndex).selected = true;
        }
    }

    /**
     * Run before marking a clicked source, so exactly one source chip shows as selected.
     */
    private void clearSelection() {
        for (final SourceItem sourceItem : sourceItems) {
            sourceItem.selected = false;
        }
    }

    /**
     * The selected items go into QueryCache, and the value returned by setItemList is passed as
     * the extra that FileOperationActivity receives; ClipboardState.requestCode is set before
     * launching.
     */
    private void startFileOperation (final FileAction action, final List<FileItem> selectedItems) {
        ClipboardState.requestCode = 1115;
        final Intent intent = new Intent(getActivity(), FileOperationActivity.class);
        intent.putExtra("fileAction", action);
        intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(selectedItems));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
    }

    /**
     * Must run after buildGroups, since it reads filesByScheme. The file list starts with the
     * files of sourceItems.get(0), matching the selection made by buildGroups(0); with no sources
     * it gets an empty list.
     */
    private void setupAdapters() {
        sourceAdapter = new SourceRecyclerViewAdapter(getActivity(), sourceItems, this);
        sourceFilterList.setAdapter(sourceAdapter);
        recentsAdapter =
                new LocalizedRecentsRVAdapter(
                        getActivity(),
                        sourceItems.isEmpty() ? new ArrayList<FileItem>()
                                : filesByScheme.get(StorageLocation.valueOf(sourceItems.get(0).name)),
                        this);
        recentFilesList.setAdapter(recentsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and binds views; layout managers and data are attached in onViewCreated.
        final View view = inflater.inflate(R.layout.fragment_all_recents, container, false);
        recentFilesList = view.findViewById(R.id.rv_all_recents);
        sourceFilterList = view.findViewById(R.id.rv_source_filters);
        recentFilesLayout = view.findViewById(R.id.rlRecentFiles);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recentFilesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A horizontal GridLayoutManager with span count 1 lays the source filters out as a single
        // scrolling row.
        sourceFilterList.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false));
        // A usable cursor is grouped at once; otherwise loading runs off the main thread and
        // grouping happens in onPostExecute.
        if (cursor == null || cursor.isClosed()) {
            new LoadRecentsTask().execute();
        } else {
            buildGroups(0);
            setupAdapters();
        }
    }

    @Override
    public void onItemClick(final FileItem fileItem, final int position) {
        // Images and videos open in MediaViewerActivity, audio in AudioPlayActivity, and every
        // other category in AppZipDocumentMiscActivity.
        if (fileItem.getType() == FileCategory.IMAGE || fileItem.getType() == FileCategory.VIDEO) {
            final Intent intent = new Intent(getContext(), MediaViewerActivity.class);
            final ImageAudioArgs imageAudioArgs = new ImageAudioArgs(
                    fileItem,
                    fileItem,
                    SortOrder.ASCENDING,
                    SortField.NAME,
                    FileCategory.IMAGE,
                    StorageLocation.fromScheme(fileItem.getUri().getScheme()),
                    false, false, 0, false, "Recent");
            final Bundle args = new Bundle();
            args.putSerializable("imageAudioArgs", imageAudioArgs);
            intent.putExtras(args);
            intent.putExtra("isFromRecents", true);
            // Request code 1 is the one onActivityResult checks for a refresh after a rename in
            // the viewer.
            startActivityForResult(intent, 1);
        } else if(fileItem.getType() == FileCategory.AUDIO) {
            Intent intent = new Intent(getContext(), AudioPlayActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("fileMetaData", fileItem);
            args.putBoolean("showOneItem", true);
            args.putString("localyticsSource", "Recent");
            intent.putExtras(args);
            // Started without a result, so returning from audio playback never triggers
            // onActivityResult.
            startActivity(intent);
        }else {
            Intent intent = new Intent(getActivity(), AppZipDocumentMiscActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("fileMetaData", fileItem);
            args.putSerializable("fileType",fileItem.getType());
            args.putString("localyticsSource", "Recent");
            intent.putExtras(args);
            // Also uses request code 1, so a rename made in this viewer can refresh the recents
            // list as well.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onSafetyVault(final FileItem fileItem) {
        Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDelete(final FileItem fileItem) {
        final List<FileItem> fileItems = new ArrayList<>();
        // The location is resolved once, before the dialog, and is used both in the description
        // text and as the source passed to FileTransferActivity.
        final StorageLocation location = StorageManager2.getInstance().resolveStorageType(fileItem);
        fileItems.add(fileItem);
        if (!fileItems.isEmpty()) {
            // The title is formatted with the list size, which here is always 1.
            MessageDialog.newInstanceWithListener(
                    getString(R.string.str_delete_title, fileItems.size()),
                    getString(
                            R.string.str_delete_desc,
                            getString(FileIconProvider.getInstance().getStorageNameRes(location))),
                    getResources().getString(R.string.file_action_delete),
                    getResources().getString(R.string.str_cancel),
                    new MessageDialog.ResultListener() {
                        @Override
                        public void onConfirm() {
                            final Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                            Bundle args = new Bundle();
                            args.putSerializable("memorySourceString", location);
                            args.putSerializable("fileAction", FileAction.DELETE);
                            // The single-item list is stored in QueryCache only on confirm, and
                            // the returned value is what FileTransferActivity receives.
                            intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(fileItems));
                            args.putSerializable("fileMetaData", null);
                            intent.putExtra("fileMetaDataList", -1);
                            intent.putExtras(args);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling empties the list that the confirm path would otherwise
                            // have handed over.
                            fileItems.clear();
                        }
                    })
                    .show(getFragmentManager(), "");
        }
    }

    @Override
    public void onInfo(final FileItem fileItem) {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("fileMetaData", fileItem);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onMoveTo(final FileItem fileItem) {
        // Wraps the single file in a list because startFileOperation works on selections; onCopyTo
        // does the same with COPY_TO.
        final List<FileItem> selectedItems = new ArrayList<>();
        selectedItems.add(fileItem);
        if (!selectedItems.isEmpty()) {
            startFileOperation(FileAction.MOVE_TO, selectedItems);
        }
    }

    @Override
    public void onCopyTo(final FileItem fileItem) {
        final List<FileItem> selectedItems = new ArrayList<>();
        selectedItems.add(fileItem);
        if (!selectedItems.isEmpty()) {
            startFileOperation(FileAction.COPY_TO, selectedItems);
        }
    }

    @Override
    public void onRename (final FileItem fileItem) {
        // The dialog's input is prefilled with the file's current name, and the RENAME action is
        // passed through to it.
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
                    public void onConfirm(String name) {
                        ((InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE)).
                                hideSoftInputFromWindow(dialog.getInputField().
                                        getWindowToken(), 0);
                        ResultCallback<RenameResult> callback = new ResultCallback<RenameResult>() {
                            @Override
                            public void onError(TreeNode node) {
                                // Failures are matched by the node's name, while successes are
                                // matched by the result's key.
                                final String key = node.getName();
                                synchronized (pendingRequests) {
                                    if (TextUtils.isEmpty(key) ||
                                            !pendingRequests.containsKey(key))
                                        return;
                                    pendingRequests.remove(key);
                                }
                                // Without an attached activity nothing is shown, but the entry has
                                // already been removed above.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() instanceof RecentFilesActivity) {
                                                ((RecentFilesActivity) getActivity()).showSnackbar(node.getKey());
                                            }
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onSuccess(RenameResult result) {
                                String rKey = result.getKey();
                                synchronized (pendingRequests) {
                                    if (TextUtils.isEmpty(rKey) ||
                                            !pendingRequests.containsKey(rKey))
                                        return;
                                    pendingRequests.remove(rKey);
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A notification is shown only in
                                            // FolderContentActivity; RecentFilesActivity instead
                                            // reloads its list.
                                            if (getActivity() instanceof FolderContentActivity) {
                                                String message = getResources().
                                                        getString(R.string.str_rename_file_notification, fileItem.getName(), name);
                                                ((FolderContentActivity) getActivity()).showNotification(message);
                                            }
                                            if (getActivity() instanceof RecentFilesActivity) {
                                                ((RecentFilesActivity) getActivity()).refreshList();
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Registers the request under the returned key so that its callbacks are
                        // accepted; each callback removes the entry, so a repeated result for the
                        // same key is ignored.
                        String reqKey = StorageManager2.
                                getInstance().requestRenameFile(fileItem, name, callback, (AppCompatActivity) getActivity());
                        synchronized (pendingRequests) {
                            pendingRequests.put(reqKey, fileItem);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
        dialog.show(getFragmentManager(), "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 from onItemClick that set the rename-refresh extra to
        // true reload the list.
        if ((1 == requestCode) && (null != data)) {
            if (data.getBooleanExtra("com.valtalix.mz.refresh_on_file_rename", false)) {
                if (getActivity() instanceof RecentFilesActivity) {
                    ((RecentFilesActivity) getActivity()).refreshList();
                }
            }
        }
    }

    @Override
    public void onOpenIn(final FileItem fileItem) {
        // Resolves a URI that another app can open; on success that URI goes to
        // FileOpener.openWith.
        ResultCallback<DownloadResult> callback = new ResultCallback<DownloadResult>() {
            @Override
            public void onError(TreeNode node) {
                // As in onRename, the failure path removes the entry before posting, so a later
                // result for the same key is dropped.
                final String key = node.getName();
                synchronized (pendingRequests) {
                    if (TextUtils.isEmpty(key) || !pendingRequests.containsKey(key))
                        return;
                    pendingRequests.remove(key);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() instanceof RecentFilesActivity) {
                                ((RecentFilesActivity) getActivity()).showSnackbar(node.getKey());
                            }
                        }
                    });
                }
            }
            @Override
            public void onSuccess(DownloadResult result) {
                String rKey = result.getKey();
                synchronized (pendingRequests) {
                    if (TextUtils.isEmpty(rKey) || !pendingRequests.containsKey(rKey))
                        return;
                }
                // As on the failure path, nothing is posted without an activity; the entry is
                // removed only once the UI task runs.
                final FragmentActivity activity = getActivity();
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileOpener.getInstance().openWith(result.getUri(), activity);
                        synchronized (pendingRequests) {
                            pendingRequests.remove(rKey);
                        }
                    }
                });
            }
        };
        // The returned id is stored after the request is issued, and the callbacks look it up by
        // the key they receive.
        String reqId = StorageManager2.getInstance().requestUsableFileUri(fileItem, callback);
        synchronized (pendingRequests) {
            pendingRequests.put(reqId, fileItem);
        }
    }

    /**
     * The position indexes sourceItems, and the scheme is that item's name, which is a
     * StorageLocation constant name.
     */
    @Override
    public void onSourceClicked(View view, int position, String scheme) {
        clearSelection();
        sourceItems.get(position).selected = true;
        sourceFilterList.getAdapter().notifyDataSetChanged();
        // The first three positions scroll to the start; position 5, for example, scrolls to 5
        // itself.
        sourceFilterList.scrollToPosition(position <= 2 ? 0 : position);
        final StorageLocation location = StorageLocation.valueOf(scheme);
        // The location comes from a map key in buildGroups, so the lookup finds that source's
        // list.
        recentsAdapter.setFiles(filesByScheme.get(location));
    }

    public void onDataChanged() {}

    @Override
    public void onShare(FileItem file) {
        // Unlike the other actions, both share callbacks also check that the reported file is this
        // same FileItem object.
        ResultCallback<ShareLinkResult> callback = new ResultCallback<ShareLinkResult>() {
            @Override
            public void onError(TreeNode node) {
                final String key = node.getName();
                synchronized (pendingRequests) {
                    // The entry is removed whenever its key is present, even if no snackbar is
                    // shown because the provider differs or no activity is attached.
                    if (!pendingRequests.isEmpty() &&
                            (pendingRequests.containsKey(key))) {
                        // Reference comparison: only the node whose provider is this exact object
                        // triggers the snackbar.
                        if ((file == node.getProvider()) && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(getActivity() instanceof RecentFilesActivity) {
                                        ((RecentFilesActivity)getActivity()).showSnackbar(node.getKey());
                                    }
                                }
                            });
                        }
                        pendingRequests.remove(key);
                    }
                }
            }
            @Override
            public void onSuccess(ShareLinkResult result) {
                String rKey = result.getKey();
                synchronized (pendingRequests) {
                    if (pendingRequests.isEmpty() ||
                            (!pendingRequests.containsKey(rKey))) {
                        return;
                    }
                }
                // For a matching file, the clipboard list, if it exists, is replaced by this one
                // file, and the link is shared; the key is removed either way.
                if (file == result.getFile()) {
                    if(ClipboardState.items != null) {
                        if (!ClipboardState.items.isEmpty()) {
                            ClipboardState.items.clear();
                        }
                        ClipboardState.items.add(file);
                    }
                    FileOpener.getInstance().shareLink(result.getLink(), getActivity());
                }
                synchronized (pendingRequests) {
                    pendingRequests.remove(rKey);
                }
            }
        };
        String key = StorageManager2.getInstance().
                requestShareLink(file, callback);
        synchronized (pendingRequests) {
            pendingRequests.put(key, file);
        }
    }

    /**
     * Loads the cursor off the main thread, then groups and binds on the main thread.
     */
    private class LoadRecentsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Timber.d("RecentFilesCall: onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The map is chosen by alternateSource, and the cursor for fileType is taken from it
            // and written to the fragment's field.
            final Map<FileCategory, Cursor> cursorMap = isAlternateSource(RecentFilesFragment.this) ?
                    CursorProvider.
                            getInstance().
                            getNonMediaFileCursors() :
                    CursorProvider.
                            getInstance().
                            getFileCursors();
            cursor = cursorMap.get(getFileType(RecentFilesFragment.this));
            // A null or closed cursor reports failure, and the views stay without adapters.
            return (cursor != null && !cursor.isClosed());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Timber.d("RecentFilesCall: onPostExecute()");
            super.onPostExecute(success);
            // Null-checked before unboxing, so a missing result is treated as failure.
            if ((null != success) && (success)) {
                // Grouping must come before refreshAdapters, which reads filesByScheme and the
                // selected first source.
                loadGroupsAt(RecentFilesFragment.this, 0);
                refreshAdapters(RecentFilesFragment.this);
            }
        }
    }

    /**
     * These static helpers pass the enclosing fragment in explicitly so the nested task can reach
     * its private members.
     */
    static void refreshAdapters(final RecentFilesFragment instance) {
        instance.setupAdapters();
    }

    static void loadGroupsAt(final RecentFilesFragment instance, final int selectedIndex) {
        instance.buildGroups(selectedIndex);
    }

    static FileCategory getFileType(final RecentFilesFragment instance) {
        return instance.fileType;
    }

    static boolean isAlternateSource(final RecentFilesFragment instance) {
        return instance.alternateSource;
    }

    static HashMap getPendingRequests(final RecentFilesFragment instance) {
        return instance.pendingRequests;
    }

}
