/*
 * Shows recent files grouped by memory source. The cursor passed to newInstance is read in
 * onViewCreated, where each row becomes file metadata that is bucketed by the scheme of its URI.
 * The buckets are listed as selectable source chips in enum order, and tapping a chip swaps the
 * file list for that source's bucket. Item actions open preview, info, copy/move or delete
 * screens, or start DataManager calls that return an operation id. Each id is stored with its file
 * in mOperationIdList, and callbacks act only on ids still in that map, removing them once
 * handled.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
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
import com.valtalix.mz.backend.model.SelectedItems;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.adapter.LocalizedRecentsRVAdapter;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.model.ImageBrowserAndAudioPlayerArgs;
import com.valtalix.mz.ui.model.MemorySourceStringWithSelection;
import com.valtalix.mz.ui.uiutils.IconUtils;
import com.valtalix.mz.ui.uiutils.ShareOpenFileAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllRecentFilesFragment extends RecentFilesFragment implements FileItemActionListener,
        SourceRecyclerViewAdapter.SourceOnClickListener
{
    /**
     * Request code for the preview screens; onActivityResult reacts only to this code.
     */
    public final static int REQUEST_CODE_FILE_PREVIEW = 1;
    /**
     * Operation ids returned by DataManager calls, mapped to the file each was issued for;
     * callbacks ignore ids not present here.
     */
    private HashMap<String, IFileMetadata> mOperationIdList = new HashMap<>();
    private SourceRecyclerViewAdapter sourceRecyclerViewAdapter;
    private LocalizedRecentsRVAdapter localizedRecentsRVAdapter;
    RecyclerView rv_all_recents, rv_source_filters;
    RelativeLayout rlRecentFiles;
    /**
     * Recent-files cursor, set only through newInstance rather than the arguments bundle; a null
     * cursor gives no sources and an empty list.
     */
    Cursor mCursor;
    /**
     * Source chips for the filter row, kept in MemorySource declaration order; the same list
     * object is given to SourceRecyclerViewAdapter and its isSelected flags are changed in place.
     */
    List<MemorySourceStringWithSelection> sources = new ArrayList<>();
    /**
     * Files per source, rebuilt by populateSources; a source is a key only if at least one cursor
     * row maps to it.
     */
    Map<MemorySource, List<IFileMetadata>> fileMetadataMap;

    /**
     * The cursor travels in a field, not in the bundle, so this factory is the way to give the
     * fragment its data.
     */
    public static AllRecentFilesFragment newInstance(Bundle bundle, Cursor recentFilesCursor)
    {
        AllRecentFilesFragment frag = new AllRecentFilesFragment();
        frag.mCursor = recentFilesCursor;
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void loadIntentExtras()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_all_recents, container, false);

        rv_all_recents = v.findViewById(R.id.rv_all_recents);
        rv_source_filters = v.findViewById(R.id.rv_source_filters);
        rlRecentFiles = v.findViewById(R.id.rlRecentFiles);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        rv_all_recents.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One-row horizontal grid, so the source chips scroll sideways.
        rv_source_filters.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        int sourceIndex = 0;

        // Index 0 is selected first when the cursor has at least one row; with an empty cursor no
        // source is selected and the list starts empty.
        populateSources(sourceIndex);

        // The adapter shares the sources list, so selection changes made later become visible
        // after notifyDataSetChanged.
        sourceRecyclerViewAdapter = new SourceRecyclerViewAdapter(getActivity(), sources, this);
        rv_source_filters.setAdapter(sourceRecyclerViewAdapter);

        // With sources present, the list starts with the bucket of the chip at sourceIndex, which
        // is the one populateSources marked selected.
        localizedRecentsRVAdapter = new LocalizedRecentsRVAdapter(getActivity(), sources.isEmpty() ? new ArrayList<IFileMetadata>() : fileMetadataMap.get(MemorySource.valueOf(sources.get(sourceIndex).memorySourceString)), this);
        rv_all_recents.setAdapter(localizedRecentsRVAdapter);
    }

    /**
     * Reads every cursor row by absolute position, converts it through DatabaseUtils and groups
     * the files by the MemorySource derived from the URI scheme, keeping cursor order inside each
     * group. For example, if rows 0 and 2 share a source and row 1 has another, two buckets result
     * and the first holds rows 0 then 2. The chips are then rebuilt from the map keys and the chip
     * at sourceIndex is selected.
     */
    private void populateSources(int sourceIndex)
    {
        sources.clear();
        fileMetadataMap = new HashMap<>();

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance();

        Cursor cursor = mCursor;
        // The null check sits in the loop condition, so a missing cursor simply yields an empty
        // map.
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            List<IFileMetadata> fileMetadataList;
            cursor.moveToPosition(i);

            IFileMetadata fileMetadata = databaseUtils.getFileMetadataAtCurrentCursorPosition(cursor);
            MemorySource memorySource = MemorySource.fromScheme(fileMetadata.getUri().getScheme());

            fileMetadataList = fileMetadataMap.get(memorySource);

            // The list was already extended in place, so removing and re-putting it leaves the map
            // holding the same list under the same key.
            if (fileMetadataList != null) {
                fileMetadataList.add(fileMetadata);
                fileMetadataMap.remove(memorySource);
            } else {
                fileMetadataList = new ArrayList<>();
                fileMetadataList.add(fileMetadata);
            }

            fileMetadataMap.put(memorySource, fileMetadataList);
        }

        List<MemorySourceStringWithSelection> sourcesToAdd = new ArrayList<>();
        // HashMap key order is unspecified, which is why the chips are passed through
        // getOrderedList before use.
        for (MemorySource memorySource : fileMetadataMap.keySet()) {
            sourcesToAdd.add(new MemorySourceStringWithSelection(memorySource.name()));
        }
        sources.addAll(getOrderedList(sourcesToAdd));
        // sourceIndex has to be a valid index when the list is non-empty; the only caller passes
        // 0.
        if (!sources.isEmpty()) {
            sources.get(sourceIndex).isSelected = true;
        }

    }

    /**
     * Orders chips by MemorySource declaration order. The outer loop walks the enum values and the
     * inner loop adds the first chip matching each one, so if the enum declares X before Y and the
     * input is [Y, X], the result is [X, Y]. A source appearing twice in the input would be kept
     * once. valueOf matches here because the strings were produced by name().
     */
    private List<MemorySourceStringWithSelection> getOrderedList(List<MemorySourceStringWithSelection> mountedSources)
    {
        List<MemorySourceStringWithSelection> orderedStorageUsageList = new ArrayList<>();

        for (MemorySource memorySource : MemorySource.values()) {
            for (MemorySourceStringWithSelection m : mountedSources) {
                MemorySource sourceString = MemorySource.valueOf(m.memorySourceString);
                if (memorySource.equals(sourceString)) {
                    orderedStorageUsageList.add(m);
                    break;
                }
            }
        }
        return orderedStorageUsageList;
    }

    /**
     * Clears every flag so that exactly one chip is selected after onSourceItemClicked marks the
     * tapped one.
     */
    private void resetSourceSelection()
    {
        for (MemorySourceStringWithSelection source : sources) {
            source.isSelected = false;
        }
    }

    @Override
    public void onItemClick(IFileMetadata fileMetadata, int position)
    {

        // Images and videos both open MediaViewerActivity for a result, with args built from this
        // single file, so a rename there can trigger a refresh.
        if (fileMetadata.getType() == FileType.IMAGE || fileMetadata.getType() == FileType.VIDEO) {
            Intent imageBrowser = new Intent(getContext(), MediaViewerActivity.class);
            ImageBrowserAndAudioPlayerArgs args = new
                    ImageBrowserAndAudioPlayerArgs(fileMetadata, fileMetadata, SortOrder.ASCENDING, SortField.NAME,
                    FileType.IMAGE, MemorySource.fromScheme(fileMetadata.getUri().getScheme()), false, false, 0, false, "Recent");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageAudioArgs", args);
            imageBrowser.putExtras(bundle);
            imageBrowser.putExtra("isFromRecents", true);
            startActivityForResult(imageBrowser, REQUEST_CODE_FILE_PREVIEW);
        } else if (fileMetadata.getType() == FileType.AUDIO) {
            // Audio is started without a result, so nothing is refreshed when it returns.
            Intent intent = new Intent(getContext(), AudioPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileMetaData", fileMetadata);
            bundle.putBoolean("showOneItem", true);
            bundle.putString("localyticsSource", "Recent");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Every other type goes to AppZipDocumentMiscActivity for a result, with the file type
            // passed alongside the file.
            Intent intent = new Intent(getActivity(), AppZipDocumentMiscActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileMetaData", fileMetadata);
            bundle.putSerializable("fileType", fileMetadata.getType());
            bundle.putString("localyticsSource", "Recent");
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_FILE_PREVIEW);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Refreshes only for a preview result that carries the rename flag set to true; a missing
        // extra reads as false, and a host other than RecentFilesActivity is left alone.
        if (REQUEST_CODE_FILE_PREVIEW == requestCode && data != null) {
            if (data.getBooleanExtra("com.valtalix.mz.refresh_on_file_rename", false)) {
                if (getActivity() instanceof RecentFilesActivity) {
                    ((RecentFilesActivity) getActivity()).refreshTabsAndData();
                }
            }
        }
    }

    @Override
    public void onInfoViewClicked(IFileMetadata fileMetadata)
    {
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetadata);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks DataManager for a shareable URI and stores the returned id with the file. When the
     * callback arrives, it checks that the id is still pending and that the response carries this
     * same file instance, compared by reference. It then records the file for analytics and shares
     * the URI. The id is removed even when the file does not match.
     */
    @Override
    public void onShareFileClicked(final IFileMetadata fileMetadata)
    {
        ISDCallback<ShareableFilePathEvent> pathEventISDCallback = new ISDCallback<ShareableFilePathEvent>()
        {
            @Override
            public void onSuccess(ShareableFilePathEvent response)
            {
                String id = response.getId();
                if (!mOperationIdList.isEmpty() && mOperationIdList.containsKey(id)) {
                    IFileMetadata metadata = response.getFileMetadata();
                    if (fileMetadata == metadata) {
                        // The analytics share list is reset to hold just this file, only on API
                        // level LOLLIPOP_MR1 and above and only when the list exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && LocalyticsConstants.sShareFileList != null) {
                            if (!LocalyticsConstants.sShareFileList.isEmpty())
                                LocalyticsConstants.sShareFileList.clear();
                            LocalyticsConstants.sShareFileList.add(fileMetadata);
                        }
                        ShareOpenFileAction.getInstance().shareSingleFile(response.getUri(), getActivity());
                    }

                    mOperationIdList.remove(id);
                }
            }

            @Override
            public void onError(final com.valtalix.mz.backend.model.error.Error error)
            {

                // Shows the error message on the UI thread, but only while the fragment is
                // attached to a RecentFilesActivity; the pending id is dropped either way.
                String id = error.getId();
                if (!mOperationIdList.isEmpty() && mOperationIdList.containsKey(id)) {
                    IFileMetadata metadata = error.getFileMetadata();
                    if (fileMetadata == metadata) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {

                                    if (getActivity() instanceof RecentFilesActivity) {
                                        ((RecentFilesActivity) getActivity()).showMessage(error.getMessage());
                                    }

                                }
                            });
                        }
                    }
                    mOperationIdList.remove(id);
                }

            }
        };
        mOperationIdList.put(DataManager.getInstance().getShareableFileUri(fileMetadata, pathEventISDCallback), fileMetadata);

    }

    /**
     * Requests a usable URI for the file and opens it. Unlike share, success does not compare the
     * file, only the pending id.
     */
    @Override
    public void onOpenInFileClicked(final IFileMetadata fileMetadata)
    {
        ISDCallback<UsableFilePathEvent> uriISDCallback = new ISDCallback<UsableFilePathEvent>()
        {
            @Override
            public void onSuccess(final UsableFilePathEvent response)
            {
                // An empty id or one no longer pending is ignored. On success the id is removed
                // inside the posted runnable, after the file has been opened.
                final String id = response.getId();
                if (!TextUtils.isEmpty(id) && mOperationIdList.containsKey(id) && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShareOpenFileAction.getInstance().openSingleFile(response.getUri(), getActivity());

                            mOperationIdList.remove(id);
                        }
                    });

                }

            }

            @Override
            public void onError(final com.valtalix.mz.backend.model.error.Error error)
            {
                // On error the id is removed before the message is posted, so a late duplicate
                // error is ignored.
                String id = error.getId();
                if (!TextUtils.isEmpty(id) && mOperationIdList.containsKey(id)) {
                    mOperationIdList.remove(id);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getActivity() instanceof RecentFilesActivity) {
                                    ((RecentFilesActivity) getActivity()).showMessage(error.getMessage());
                                }

                            }
                        });
                    }
                }
            }
        };

        mOperationIdList.put(DataManager.getInstance().getMediaFileUri(fileMetadata, uriISDCallback), fileMetadata);
    }

    /**
     * Wraps the single file in a one-item list and opens the selection screen for COPY_TO.
     */
    @Override
    public void onCopyItemClick(IFileMetadata fileMetadata)
    {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        fileMetadataList.add(fileMetadata);
        if (!fileMetadataList.isEmpty()) {
            startSelectionScreen(FileAction.COPY_TO, fileMetadataList);
        }
    }

    /**
     * Same flow as copy, using MOVE_TO.
     */
    @Override
    public void onMoveItemClick(IFileMetadata fileMetadata)
    {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        fileMetadataList.add(fileMetadata);
        if (!fileMetadataList.isEmpty())
            startSelectionScreen(FileAction.MOVE_TO, fileMetadataList);
    }

    @Override
    public void onSafetyVaultItemClick(IFileMetadata fileMetadata)
    {

        Toast.makeText(getActivity(),getString(R.string.todo),Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens a text-input dialog prefilled with the current name. Confirming hides the keyboard and
     * starts DataManager.renameFile, whose returned id is stored with the file. Success refreshes
     * the host screen, and errors show a message in a RecentFilesActivity host. Cancel does
     * nothing.
     */
    @Override
    public void onFileActionRenameClicked(final IFileMetadata fileMetadata)
    {
        final TextInputFileActionDialog inputFileActionDialog = TextInputFileActionDialog.newInstance(getResources().getString(R.string.str_rename_file, fileMetadata.getName()), getString(R.string.str_rename), getString(R.string.str_cancel),
                R.layout.dialog_text_input, fileMetadata.getName(), FileAction.RENAME, null);
        inputFileActionDialog.setListener(new TextInputFileActionDialog.DialogRenameActionListener()
        {
            @Override
            public void onConfirmClick(final String dialogInput)
            {
                // The keyboard is dismissed using the dialog input's window token before the
                // rename is started.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputFileActionDialog.getEtDialogInput().getWindowToken(), 0);

                ISDCallback<RenamedFileEvent> renamedFileEventISDCallback = new ISDCallback<RenamedFileEvent>()
                {
                    @Override
                    public void onSuccess(RenamedFileEvent response)
                    {
                        String id = response.getId();
                        if (!TextUtils.isEmpty(id) && mOperationIdList.containsKey(id)) {
                            mOperationIdList.remove(id);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (getActivity() instanceof FolderContentActivity) {
                                            // The notification pairs the name held before the
                                            // rename with the text typed into the dialog.
                                            String renameNotification = getResources().getString(R.string.str_rename_file_notification, fileMetadata.getName(), dialogInput);
                                            ((FolderContentActivity) getActivity()).refreshScreen(renameNotification);
                                        }
                                        // A RecentFilesActivity host reloads its tabs and data so
                                        // the renamed entry is re-read.
                                        if (getActivity() instanceof RecentFilesActivity) {
                                            ((RecentFilesActivity) getActivity()).refreshTabsAndData();
                                        }

                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onError(final com.valtalix.mz.backend.model.error.Error error)
                    {
                        String id = error.getId();
                        if (!TextUtils.isEmpty(id) && mOperationIdList.containsKey(id)) {
                            mOperationIdList.remove(id);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (getActivity() instanceof RecentFilesActivity) {
                                            ((RecentFilesActivity) getActivity()).showMessage(error.getMessage());
                                        }

                                    }
                                });
                            }


                        }
                    }
                };
                // renameFile receives the host activity cast to AppCompatActivity, and its
                // returned id is registered so the callbacks above will accept it.
                mOperationIdList.put(DataManager.getInstance().renameFile(fileMetadata, dialogInput, renamedFileEventISDCallback, (AppCompatActivity) getActivity()), fileMetadata);
            }

            @Override
            public void onCancelClick()
            {

            }
        });

        inputFileActionDialog.show(getFragmentManager(), "");

    }

    /**
     * Builds a one-item list, resolves the file's memory source through DataManager and asks for
     * confirmation. The dialog title is formatted with the list size (1 here), and the description
     * names the source's string resource. Confirming hands the list to FileTransferActivity with
     * the DELETE action; cancelling empties the list.
     */
    @Override
    public void onFileActionDeleteClicked(final IFileMetadata fileMetadata)
    {
        final List<IFileMetadata> fileMetadataList = new ArrayList<>();
        final MemorySource memorySource = DataManager.getInstance().getMemorySourceForFile(fileMetadata);

        fileMetadataList.add(fileMetadata);

        if (!fileMetadataList.isEmpty()) {
            final MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.str_delete_title, fileMetadataList.size()),
                    getString(R.string.str_delete_desc, getString(IconUtils.getInstance().getStringResId(memorySource))),
                    getResources().getString(R.string.file_action_delete),
                    getResources().getString(R.string.str_cancel));
            messageDialog.setMessageDialogListener(new MessageDialog.MessageDialogListener()
            {
                @Override
                public void onConfirmClicked()
                {
                    Intent fileTransferScreen = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    // The list is handed over through SelectedItems, and only the returned int id
                    // travels in the intent as fileSelectionAction.
                    int id = SelectedItems.get().setSelectedItems(fileMetadataList);
                    fileTransferScreen.putExtra("fileSelectionAction", id);
                    bundle.putSerializable("fileMetaData", null);
                    // The single-file extra is null and the list extra is -1, so the receiving
                    // screen works from the SelectedItems id.
                    fileTransferScreen.putExtra("fileMetaDataList", -1);
                    fileTransferScreen.putExtras(bundle);
                    startActivity(fileTransferScreen);
                }

                @Override
                public void onCancelClicked()
                {
                    fileMetadataList.clear();
                }
            });
            messageDialog.show(getFragmentManager(), "");
        }

    }

    /**
     * Moves the selection to the tapped chip, redraws the whole chip row and shows that source's
     * bucket. Positions 0 to 2 scroll the row back to its start, and later ones scroll to the
     * chip; for example, position 1 scrolls to 0 and position 4 scrolls to 4. position and
     * sourceString are expected to describe the same chip.
     */
    @Override
    public void onSourceItemClicked(View v, int position, String sourceString)
    {
        resetSourceSelection();
        sources.get(position).isSelected = true;
        rv_source_filters.getAdapter().notifyDataSetChanged();
        rv_source_filters.scrollToPosition((position <= 2) ? 0 : position);
        MemorySource memorySource = MemorySource.valueOf(sourceString);
        // sourceString comes from a MemorySource name, so valueOf matches and the bucket exists
        // for any listed chip.
        localizedRecentsRVAdapter.setRecentList(fileMetadataMap.get(memorySource));
    }

    /**
     * Sets the shared analytics transfer type, registers the files with SelectedItems and opens
     * FileOperationActivity with the action and the returned id, with isFileSelection set to
     * false.
     */
    private void startSelectionScreen(FileAction fileAction, List<IFileMetadata> fileMetadataList)
    {
        LocalyticsConstants.sTranferType = 1115;
        Intent intent = new Intent(getActivity(), FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        int id = SelectedItems.get().setSelectedItems(fileMetadataList);
        intent.putExtra("fileSelectionAction", id);
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
    }
}
