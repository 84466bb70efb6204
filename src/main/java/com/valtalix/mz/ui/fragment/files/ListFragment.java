/*
 * Shows one file listing in a RecyclerView and drives sorting, layout switching, multi-select and
 * file actions on it; subclasses supply the file type, memory source, defaults and data request
 * through the abstract hooks. Each DataManager call is wrapped in BusCallback.request, and its id
 * is kept in mOperationIdList. The main-thread EventBus handlers accept an event whose id is in
 * that list and then remove it; a few also react to changes made elsewhere. A fetched cursor goes
 * through updateScreen, which picks the unmounted, empty, loading or files view and builds or
 * rebinds the adapter. Selection helpers share mCursor, moving it before each read.
 */
package com.valtalix.mz.ui.fragment.files;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import app.backup.BackupSessionService;
import app.preferences.LayoutFragment;
import app.util.LoadingAnimator;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.OnActivityResultEvent;
import com.valtalix.mz.backend.events.PreviewFileUpdatedEvent;
import com.valtalix.mz.backend.events.RefreshEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.ShowFileTransferScreenEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.events.fileupdate.CompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DecompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.FavoritedFileEvent;
import com.valtalix.mz.cache.callbacks.fileupdate.MovedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.UnfavoritedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.UpdatedFilesEvent;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.FileRootMetadataKitkat;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewPlace;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewType;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.SAFEducationalWalkThroughActivity;
import com.valtalix.mz.appui.activity.SearchActivity;
import com.valtalix.mz.ui.adapter.timelineview.FilesRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.timelineview.SectionedView;
import com.valtalix.mz.ui.events.DismissPopupEvent;
import com.valtalix.mz.ui.events.RefreshNavBarItem;
import com.valtalix.mz.ui.events.TabSelectionChangedEvent;
import com.valtalix.mz.ui.events.UpdateFileViewTypeEvent;
import com.valtalix.mz.ui.events.UserOperationStartedEvent;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.ui.fragment.dialog.SelectDestinationFolderDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.CustomLayoutPopUpWindow;
import com.valtalix.mz.ui.fragment.dialog.popup.ListPopUpWindow;
import com.valtalix.mz.ui.interfaces.OnListFragmentInteractionListener;
import com.valtalix.mz.ui.uiutils.FileActionMoreUtilities;
import com.valtalix.mz.ui.uiutils.FileTransferProgress;
import com.valtalix.mz.ui.uiutils.ShareOpenFileAction;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

/**
 * Concrete subclasses decide what is listed through the abstract hooks near the end, such as
 * getFileType, getMemorySource, isSourceMounted and refreshData; sort state, screen state and
 * action-mode selection live here. The host must implement OnListFragmentInteractionListener, or
 * onAttach throws. As the EasyPermissions callback, the fragment turns a granted permission into
 * an OnActivityResultEvent.
 */
public abstract class ListFragment extends LayoutFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Offsets and sizes handed to the two popup classes. The negative Y offset is used for the
     * more-actions list before Nougat. ACTION_BAR_ADD_POPUP_NOUGAT_Y_OFFSET replaces it when
     * SystemUtils reports Nougat, where the list popup also gets an explicit height.
     */
    public static final int ACTION_BAR_ADD_POPUP_Y_OFFSET = -50;

    public static final int ACTION_BAR_ADD_POPUP_NOUGAT_Y_OFFSET = 50;

    /**
     * Width shared by the sort/view popup opened from the action bar and by the multi-select
     * more-actions list. The height below is used only for the sort/view popup.
     */
    public static final int ACTION_BAR_MORE_POPUP_WIDTH = 160;

    public static final int ACTION_BAR_MORE_POPUP_HEIGHT = 180;

    /**
     * X and Y offsets of the sort/view popup, relative to the action_more menu view it is anchored
     * to.
     */
    public static final int ACTION_BAR_MORE_POPUP_X_OFFSET = -115;

    public static final int ACTION_BAR_MORE_POPUP_Y_OFFSET = -35;

    /**
     * ButterKnife fills these fields in onCreateView, so they are null until then. Every view
     * handler below assumes that binding has already run.
     */
    @BindView(R.id.rv_file)
    RecyclerView rvFile;
    @BindView(R.id.swipe_to_refresh_files)
    SwipeRefreshLayout swipeToRefreshFiles;
    @BindView(R.id.ll_empty)
    ScrollView llEmpty;
    @BindView(R.id.img_loading_files)
    ImageView imgLoadingFiles;
    @BindView(R.id.rl_list_files)
    RelativeLayout rlListFiles;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.rl_unmounted)
    RelativeLayout rlUnmounted;
    @BindView(R.id.tv_fav_unfav)
    TextViewCustomFont tvFavUnfav;
    @BindView(R.id.tv_share)
    TextViewCustomFont tvShare;
    @BindView(R.id.tv_delete)
    TextViewCustomFont tvDelete;
    @BindView(R.id.tv_move_to)
    TextViewCustomFont tvMoveTo;
    /**
     * These count views sit in llFileCountInfo, which is shown only when getMemorySource() is
     * null. Each per-storage view is hidden when its count is zero.
     */
    @BindView(R.id.tv_all_file_count)
    TextViewCustomFont tvTotalFileCount;
    @BindView(R.id.tv_cloud_file_count)
    TextViewCustomFont tvCloudFilesCount;
    @BindView(R.id.tv_dd_file_count)
    TextViewCustomFont tvDdFileCount;
    @BindView(R.id.tv_internal_phone_file_count)
    TextViewCustomFont tvInternalFileCount;
    @BindView(R.id.tv_sd_file_count)
    TextViewCustomFont tvSdFileCount;
    @BindView(R.id.rl_files_container)
    RelativeLayout rlFilesContainer;
    @BindView(R.id.ll_file_count_info)
    LinearLayout llFileCountInfo;
    /**
     * One callback instance is reused for each action mode the fragment starts, whether from the
     * select entry or from a long press.
     */
    private ActionModeCallback mActionModeCallback = new ActionModeCallback();
    private OnListFragmentInteractionListener mListener;

    /**
     * Ids of the requests this fragment is waiting on. A handler that finds an event's id here
     * treats the result as its own and removes the id. refreshScreen also adds the id returned by
     * the subclass's refreshData.
     */
    protected List<String> mOperationIdList = new ArrayList<>();
    /**
     * Built for the first FILES view and set to null by cleanup, so code outside updateScreen
     * checks it for null before use.
     */
    protected FilesRecyclerViewAdapter mFilesAdapter;
    /**
     * Current sort field and order. They are loaded from preferences in onCreateView and saved
     * again whenever the overflow dialog reports a choice.
     */
    protected SortField mSortField;
    protected SortOrder mSortOrder;
    private ActionMode mActionMode;
    /**
     * Cursor from the latest FetchedFilesEvent. Adapter positions index into it, so the selection
     * helpers move it to each selected position before reading that row's metadata. cleanup closes
     * it.
     */
    private SourceCountCursor mCursor;
    /**
     * Folder metadata for which an empty result has already triggered one cache-only retry.
     * updateScreen compares against it by reference, so a folder is retried once and is then shown
     * as empty.
     */
    private IFileMetadata prevFileMetadata;
    /**
     * Radio button ids preselected in the overflow dialog. They are set from the enums in
     * setDefaultSelectedViewTypeAndSort and updated whenever the dialog reports a choice.
     */
    private int mRbSortFieldId;
    private int mRbSortOrderId;
    private int mRbViewId;
    private FileViewType mFileViewType;
    /**
     * Subclass view shown when the source is not mounted. It is attached to rlUnmounted once,
     * which mIsAddedUnmountedView tracks.
     */
    private View mUnmountedView;
    private boolean mIsAddedUnmountedView = false;
    /**
     * Number of share URI replies still awaited for a multi-select share. The value -1 means no
     * multi-share is in progress, which also makes ShareableFilePathEvent share a single file.
     * Example: sharing 3 files sets 3, and each URI or failure subtracts 1. At 0 the collected
     * URIs are shared and the value returns to -1.
     */
    private int mSelectedFilesCountForMultipleShareOrOpenIn = -1;
    /**
     * URIs collected for the current multi-share; the list is cleared after sharing.
     */
    private ArrayList<Uri> mUriList = new ArrayList<>();
    /**
     * Ids of the share URI requests that belong to the current multi-select share.
     */
    private List<String> mMultipleShareOperationIdList = new ArrayList<>();
    /**
     * Set when a folder made from the copy/move picker has been created; onDestroyActionMode then
     * refreshes the list. updateScreen(ViewType) resets it on any screen change.
     */
    private boolean mRefreshAfterFolderCreation = false;
    /**
     * Countdown of the memory-information replies requested by refreshScreenAfterPropertyUpdates;
     * reaching zero posts RefreshNavBarItem.
     */
    private int mMountedSourcesCount = 0;
    /**
     * Maps each memory-information request id to the source it asked about, so
     * MemoryInformationEvent knows where to store the figures.
     */
    private LinkedHashMap<String, MemorySource> mOperationIdMemorySourceList = new LinkedHashMap<>();
    private boolean mIsHandlingShowFileTransferEvent = false;
    /**
     * File action and destination name for the transfer progress screen.
     * ShowFileTransferScreenEvent opens the screen only when both are non-null, and then clears
     * both.
     */
    private FileAction mTransferScreenFileAction = null;
    private String mTransferScreenDestination = null;

    /**
     * Set by the per-item favourite toggle, so the matching favourite or unfavourite result skips
     * the full refresh. The multi-select path leaves it false and refreshes.
     */
    private boolean isFavoriteSingle = false;
    /**
     * Shown while a folder rename runs. RenamedFileEvent or ErrorEvent for a pending id dismisses
     * it.
     */
    private ProgressDialog renameProgressDialog;
    /**
     * First completely visible adapter position, updated on every scroll. It is passed on folder
     * clicks and used by setAdapterWithViewType to restore the scroll.
     */
    private int mFirstVisibleItem;
    /**
     * Saved while the new-folder dialog is open from the copy/move destination picker: the single
     * file being transferred (null for a selection), the action that opened the picker, and the
     * destination folder. CreatedFileEvent or the name dialog's cancel reopens the picker from
     * these fields.
     */
    private IFileMetadata mFileMetaDataToTransfer;
    private FileAction mNewFolderClickedFromCopyOrMove;
    private IFileMetadata mFileMetaDataDestinationForNewFolder;
    /**
     * The destination picker's back-navigation list, passed back when the picker is reopened after
     * folder creation.
     */
    private List<IFileMetadata> fileMetadataListForBackButton;
    /**
     * Drawer view from DrawerActivity. Its top margin is toggled between zero and the toolbar
     * height to hide or show the bar. It is null under any other host.
     */
    private DrawerLayout appBarBottomLayout;
    private Toolbar mToolbar;
    private TextView appBarLayoutTiTle;
    private ListPopUpWindow listPopUpWindow;
    private String TAG = ListFragment.class.getCanonicalName();

    /**
     * Opens a name dialog and creates a folder. If a destination is already chosen, as from the
     * copy/move picker's new-folder button, the folder is created there straight away. With null,
     * as from the more menu, a destination picker is shown first. The result comes back as
     * CreatedFileEvent.
     */
    private void handleNewFolderActionClick(IFileMetadata selectedFileMetadataDestination,
                                            List<IFileMetadata> mFileMetadataListForBackButton) {
        final TextInputFileActionDialog addNewFolderDialog = TextInputFileActionDialog.newInstance(getResources()
                .getString(R.string.str_folder_name), getResources().getString(R.string
                .str_ok), getString(R.string.str_cancel), R.layout.dialog_text_input, null, model.FileAction.NEW_FOLDER, null);
        addNewFolderDialog.setCallback(new TextInputFileActionDialog.TextInputCallback() {

            @Override
            public void onConfirm(final String dialogInput) {
                // With a null destination, the typed name is captured by the lambdas and the
                // picker supplies the parent folder.
                if (selectedFileMetadataDestination == null) {
                    final SelectDestinationFolderDialog selectFolderLocationDialog = SelectDestinationFolderDialog
                            .newInstance(getResources().getString(R.string
                                    .str_choose_folder_loc), getResources()
                                    .getString(R.string.str_ok),
                                    getString(R.string.str_cancel), R.layout
                                            .dialog_select_destination_folder,
                                            null, FileAction.NEW_FOLDER);
                    selectFolderLocationDialog.setListener(new SelectDestinationFolderDialog
                            .DialogMoveToActionListener() {

                        @Override
                        public void onConfirmClick(IFileMetadata fileMetaDataDestination) {
                            // A null pick shows a toast and keeps the picker open, so the user can
                            // choose again.
                            if (fileMetaDataDestination != null) {
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance()
                                        .createFile(fileMetaDataDestination, dialogInput, cb, (AppCompatActivity) getActivity(), FileAction.NEW_FOLDER)));
                                selectFolderLocationDialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string
                                        .select_folder), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onNewFolderClick(IFileMetadata fileMetaDataDestination,
                                                     List<IFileMetadata>
                                                             mFileMetadataListForBackButton) {

                        }

                    });
                    selectFolderLocationDialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    // When called from the copy/move picker, mFileMetaDataDestinationForNewFolder
                    // is non-null, so CreatedFileEvent reopens that picker inside the new folder.
                    mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().createFile
                            (selectedFileMetadataDestination, dialogInput, cb, (AppCompatActivity) getActivity(), FileAction.NEW_FOLDER)));
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the name dialog during a copy/move flow reopens the destination
                // picker at the earlier folder and back stack. The fields are then cleared, so
                // later folder creations do not reopen it.
                if (mFileMetaDataDestinationForNewFolder != null) {
                    copyToMoveToCompressFileAction(mFileMetaDataToTransfer, mFileMetaDataDestinationForNewFolder,
                            mNewFolderClickedFromCopyOrMove, fileMetadataListForBackButton);
                    mFileMetaDataDestinationForNewFolder = null;
                    fileMetadataListForBackButton = null;
                }
            }

        });
        addNewFolderDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Favourites the whole selection unless every selected item is already a favourite, in which
     * case all are unfavourited. Example: with three selected and two of them favourites,
     * allFavorite ends false and all three are favourited. With nothing selected, allFavorite
     * stays true and unfavourite is requested with an empty list.
     */
    @OnClick(R.id.tv_fav_unfav)
    public void onMultiSelectFavUnFavClick(final View view) {
        boolean allFavorite = true;
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
            // Adapter positions index the shared cursor, so it is moved before each read.
            mCursor.moveToPosition(selectItemPosition);
            IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
            fileMetadataList.add(fileMetadata);
            allFavorite &= fileMetadata.isFavorite();
        }
        if (allFavorite) {
            mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().unfavoriteFile(fileMetadataList, cb)));
        } else {
            mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().favoriteFile(fileMetadataList, cb)));
        }
        // Selection and action mode end at once. The list refreshes when the result event arrives,
        // since isFavoriteSingle is false on this path.
        mFilesAdapter.clearSelections();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Shares the selection only when isAllSelectedFilesMimeTypeSameAndShareable agrees; otherwise
     * the click does nothing, matching the greyed icon. The countdown is set to the selected count
     * before any request, so each reply, success or error, can subtract from it.
     */
    @OnClick(R.id.tv_share)
    public void onMultiSelectShareClick(final View view) {
        if (isAllSelectedFilesMimeTypeSameAndShareable()) {
            mSelectedFilesCountForMultipleShareOrOpenIn = mFilesAdapter.getSelectedItemCount();
            for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                mCursor.moveToPosition(selectItemPosition);
                IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
                // Records each shared file once in the static analytics list, when that list
                // exists.
                if ((null != LocalyticsConstants.localytics_sharedFileDetails) && !LocalyticsConstants
                        .localytics_sharedFileDetails.contains(fileMetadata)) {
                    LocalyticsConstants.localytics_sharedFileDetails.add(fileMetadata);
                }
                // The id goes into both lists. mOperationIdList lets the handlers accept the
                // reply, and mMultipleShareOperationIdList lets ErrorEvent recognise a failed
                // share and still count it down.
                String shareId = BusCallback.request(cb -> DataManager.getInstance().getShareableFileUri(fileMetadata, cb));
                mMultipleShareOperationIdList.add(shareId);
                mOperationIdList.add(shareId);
            }
        }
    }

    /**
     * Asks for confirmation and reads the selection only on confirm, so the items deleted are the
     * ones selected when OK is pressed.
     */
    @OnClick(R.id.tv_delete)
    public void onMultiSelectDeleteClick(final View view) {
        final MessageDialog messageDialog = MessageDialog.newInstance(getResources().getString(R
                        .string.delete_backup_title),
                getResources().getString(R.string.delete_backup_message), getResources().getString
                        (R.string.str_ok),
                getResources().getString(R.string.str_cancel));
        messageDialog.setListener(new MessageDialog.ResultListener() {

            @Override
            public void onConfirm() {
                List<IFileMetadata> fileMetadataList = new ArrayList<>();
                for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                    mCursor.moveToPosition(selectItemPosition);
                    IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    fileMetadataList.add(fileMetadata);
                }
                // DELETE with an empty destination name makes both transfer-screen fields
                // non-null, so the progress screen can open for this request.
                mTransferScreenFileAction = FileAction.DELETE;
                mTransferScreenDestination = "";
                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().deleteFile(fileMetadataList, CopyOperationTransferStatusType.USER, cb, (AppCompatActivity) getActivity(), null)));
                mFilesAdapter.clearSelections();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                messageDialog.dismiss();
            }

            // Cancelling also ends the selection, so the user starts over.
            @Override
            public void onCancel() {
                mFilesAdapter.clearSelections();
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                messageDialog.dismiss();
            }
        });
        messageDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Passing a null file makes the picker act on the current selection when confirmed.
     */
    @OnClick(R.id.tv_move_to)
    public void onMultiSelectMoveToClick(final View view) {
        copyToMoveToCompressFileAction(null, null, FileAction.MOVE_TO, null);
    }

    /**
     * Chooses the popup's entries from the selection. If every item is a zip and compressible on
     * one source, the decompress arrays are used; if compressible alone, the compress arrays;
     * otherwise the without-compress arrays. The single or multi variant follows the selected
     * count.
     */
    @OnClick(R.id.tv_more)
    public void onMultiSelectMoreClick(final View view) {
        String[] moreItems;
        boolean showCompressOption = isAllSelectedFilesCompressibleAndHaveSameMemorySource();
        if (isAllSelectedFilesZipFiles() && showCompressOption) {
            if (mFilesAdapter.getSelectedItemCount() == 1) {
                moreItems = getResources().getStringArray(R.array
                        .action_multi_select_more_items_with_decompress_single_item);
            } else {
                moreItems = getResources().getStringArray(R.array
                        .action_multi_select_more_items_with_decompress);
            }
        } else if (showCompressOption) {
            if (mFilesAdapter.getSelectedItemCount() == 1) {
                moreItems = getResources().getStringArray(R.array
                        .action_multi_select_more_items_with_compress_single_item);
            } else {
                moreItems = getResources().getStringArray(R.array
                        .action_multi_select_more_items_with_compress);
            }
        } else {
            // A single SD card item on KitKat without write permission gets the
            // ..._rename_single_item array, unless its path lies inside the app's external storage
            // path. Any exception here, such as reading a missing row, also falls back to that
            // array.
            try {
                if (mFilesAdapter.getSelectedItemCount() == 1) {
                    mCursor.moveToPosition(mFilesAdapter.getSelectedItems().get(0));
                    final IFileMetadata fileMetadataFirstSelected = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    if (DataManager.getInstance().getMemorySourceForFile(fileMetadataFirstSelected) ==
                            MemorySource.SDCARD && SystemUtils.getInstance().isKitKat()
                            && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
                        if (fileMetadataFirstSelected.getUri().getPath()
                                .contains(SystemUtils.getInstance().getExternalStorageApplicationPath())) {
                            moreItems = getResources().getStringArray(R.array
                                    .action_multi_select_more_items_without_compress_single_item);
                        } else {
                            moreItems = getResources().getStringArray(R.array
                                    .action_multi_select_more_items_without_compress_rename_single_item);
                        }
                    } else {
                        moreItems = getResources().getStringArray(R.array
                                .action_multi_select_more_items_without_compress_single_item);
                    }
                } else {
                    moreItems = getResources().getStringArray(R.array
                            .action_multi_select_more_items_without_compress);
                }
            } catch (Exception e) {
                moreItems = getResources().getStringArray(R.array
                        .action_multi_select_more_items_without_compress_rename_single_item);
            }
        }

        // On Nougat the height comes from getPopUpHeight for the entry count, and the Y offset is
        // positive. Earlier versions pass 0 for the height and use the negative offset.
        if (SystemUtils.getInstance().isNougat()) {
            listPopUpWindow = new ListPopUpWindow(FileActionMoreUtilities.getPopUpHeight
                    (moreItems.length),
                    ACTION_BAR_MORE_POPUP_WIDTH,
                    R.layout.list_popup_file_actions, getActivity(), view, 0,
                    ACTION_BAR_ADD_POPUP_NOUGAT_Y_OFFSET, moreItems, R.layout.item_list_popup_add_more,
                    mListPopUpWindowListener);

        } else {
            listPopUpWindow = new ListPopUpWindow(0,
                    ACTION_BAR_MORE_POPUP_WIDTH,
                    R.layout.list_popup_file_actions, getActivity(), view, 0, ACTION_BAR_ADD_POPUP_Y_OFFSET,
                    moreItems, R.layout.item_list_popup_add_more, mListPopUpWindowListener);
        }
        listPopUpWindow.showPopUp();
    }

    /**
     * Runs the action chosen in the more-actions popup. OPEN_IN, RENAME and DECOMPRESS read the
     * first selected position, so they rely on a non-empty selection.
     */
    private ListPopUpWindow.ListPopUpWindowListener mListPopUpWindowListener = new ListPopUpWindow
            .ListPopUpWindowListener() {

        @Override
        public void listAction(FileAction fileAction) {
            switch (fileAction) {
                case NEW_FOLDER:
                    handleNewFolderActionClick(null, null);
                    break;
                case OPEN_IN:
                    mCursor.moveToPosition(mFilesAdapter.getSelectedItems().get(0));
                    IFileMetadata fileMetadataToOpen = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    // The file URI comes back as UsableFilePathEvent, which opens it.
                    mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().getMediaFileUri(fileMetadataToOpen, cb)));
                    mFilesAdapter.clearSelections();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    break;
                case RENAME:
                    mCursor.moveToPosition(mFilesAdapter.getSelectedItems().get(0));
                    IFileMetadata fileMetadataToRename = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    // renameFileAction is given one file, so only the first selected item is
                    // renamed.
                    renameFileAction(fileMetadataToRename);
                    mFilesAdapter.clearSelections();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    break;
                case COPY_TO:
                    copyToMoveToCompressFileAction(null, null, FileAction.COPY_TO, null);
                    break;
                case COMPRESS:
                    copyToMoveToCompressFileAction(null, null, FileAction.COMPRESS, null);
                    break;
                case DECOMPRESS:
                    mCursor.moveToPosition(mFilesAdapter.getSelectedItems().get(0));
                    IFileMetadata fileMetadataDestinationForRootName = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    List<IFileMetadata> fileMetadataList = new ArrayList<>();
                    for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                        mCursor.moveToPosition(selectItemPosition);
                        IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                                .getFileMetadataAtCurrentCursorPosition(mCursor);
                        fileMetadataList.add(fileMetadata);
                    }
                    // The progress screen names the root of the first selected file's source as
                    // the destination, while every selected archive is decompressed.
                    mTransferScreenFileAction = FileAction.DECOMPRESS;
                    mTransferScreenDestination = DataManager.getInstance().
                            getRootForMemorySource(DataManager.getInstance().getMemorySourceForFile
                                    (fileMetadataDestinationForRootName)).getName();
                    mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().decompressFile(fileMetadataList, cb)));
                    mFilesAdapter.clearSelections();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Subscribing here and unsubscribing in onDestroy keeps the handlers registered for the
     * fragment's whole life, across re-creation of its view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_list, container, false);
        // Binding has to happen before any bound view is touched below.
        ButterKnife.bind(this, rootView);
        mToolbar = getToolbar();
        appBarBottomLayout=getDrawerView();
        appBarLayoutTiTle=getToolbarText();
        // Each of the three settings is looked up for this file type and source under MY_FILES. A
        // null stored value falls back to the subclass default.
        mSortField = PreferencesManager.getInstance().getFileSortField(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES) == null ?
                getDefaultSortField() : PreferencesManager.getInstance().getFileSortField(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES);
        mSortOrder = PreferencesManager.getInstance().getFileSortOrder(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES) == null ?
                getDefaultSortOrder() : PreferencesManager.getInstance().getFileSortOrder(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES);
        mFileViewType = PreferencesManager.getInstance().getFileViewType(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES) == null ?
                getDefaultViewType() : PreferencesManager.getInstance().getFileViewType(getFileType(),
                getMemorySource(), FileViewPlace.MY_FILES);
        mUnmountedView = getUnmountedView();
        // Turning off change animations keeps rows from animating when toggleSelection calls
        // notifyItemChanged.
        final RecyclerView.ItemAnimator animator = rvFile.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        rvFile.setLayoutManager(getLayoutManager(mFileViewType));
        // Tracks the summed scroll distance and the sign of the last step. On idle it decides
        // whether the toolbar drawer view slides out or back in.
        rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean scrollingUp;
            int verticalOffset;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isScrollBarToBeTuckedIn()) {
                    // Example with a toolbar 56 high: after the content has moved 200 with dy >=
                    // 0, the bar hides; with a summed offset of 30, it shows.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (scrollingUp) {
                            if (verticalOffset > mToolbar.getHeight())
                                toolbarAnimateHide();
                            else
                                toolbarAnimateShow();
                        } else {
                            // Otherwise the bar hides only if it is already pulled up by more than
                            // 60% of its height and the summed offset exceeds that height. Example
                            // with height 100: translation -70 and offset 150 hide it; translation
                            // -50 shows it.
                            if (mToolbar.getTranslationY() < mToolbar.getHeight() * -0.6 && verticalOffset > mToolbar.getHeight())
                                toolbarAnimateHide();
                            else
                                toolbarAnimateShow();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (rvFile.getLayoutManager() instanceof LinearLayoutManager) {
                    mFirstVisibleItem = ((LinearLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else {
                    mFirstVisibleItem = ((GridLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }
                verticalOffset += dy;
                // A dy of zero or more, including a zero step, counts as scrollingUp.
                scrollingUp = dy >= 0;
            }
        });
        // The swipe spinner stops at once; the LOADING view's animator shows progress instead.
        // Cloud sources are queued for indexing, unless indexing is already running, in which case
        // a normal refresh runs. A null source refreshes from cache only.
        swipeToRefreshFiles.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeToRefreshFiles.setRefreshing(false);
                if (getMemorySource() != null) {
                    switch (getMemorySource()) {
                        case DROPBOX:
                        case BOX:
                        case GOOGLEDRIVE:
                        case ONEDRIVE:
                            if (Indexer.getInstance().isIndexing()) {
                                refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
                            } else {
                                updateScreen(ViewType.LOADING);
                                Indexer.getInstance().addSourceToBeIndexed(getMemorySource());
                            }
                            break;
                        default:
                            refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
                            break;
                    }
                } else {
                    callIndexerOnRefresh();
                }
            }

        });
        // Radio ids are derived before the first refresh, so the overflow dialog opens with the
        // loaded settings checked.
        setDefaultSelectedViewTypeAndSort();
        // The first load shows the loading view and asks refreshData for data that may be updated
        // if expired.
        refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
        return rootView;
    }

    /**
     * Clearing before inflating replaces whatever items the menu held with this fragment's own
     * set.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_search_add_more, menu);
    }

    /**
     * The more item opens the sort/view popup anchored to the action_more view. Search starts
     * SearchActivity and still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean onOptionsItemSelected;
        switch (item.getItemId()) {
            case R.id.action_more:
                // ViewMode.valueOf needs a constant with the same name as mFileViewType; otherwise
                // it throws IllegalArgumentException.
                sortAndViewPopUp = new CustomLayoutPopUpWindow(ACTION_BAR_MORE_POPUP_WIDTH,
                        ACTION_BAR_MORE_POPUP_HEIGHT, R.layout
                        .action_bar_more, getActivity(), getActivity()
                        .findViewById(R.id.action_more),
                        ACTION_BAR_MORE_POPUP_X_OFFSET,
                        ACTION_BAR_MORE_POPUP_Y_OFFSET, mCustomLayoutPopupListener, model.ViewMode.valueOf(mFileViewType.name()));
                sortAndViewPopUp.showPopup();
                sortAndViewPopUp.bindClickListeners();
                onOptionsItemSelected = true;
                break;
            case R.id.action_search_files:
                Intent intent=new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return onOptionsItemSelected;
    }

    private CustomLayoutPopUpWindow sortAndViewPopUp;

    /**
     * Handles the sort/view popup. The layout entry toggles only between list and two columns, so
     * from FOUR_COLUMN_VIEW it goes to LIST_VIEW.
     */
    private CustomLayoutPopUpWindow.ClickListener mCustomLayoutPopupListener = new
            CustomLayoutPopUpWindow.ClickListener() {

                @Override
                public void onClick(final View view) {
                    switch (view.getId()) {
                        case R.id.sort:
                            showOverFlowMenuOptions(getResources().getString(R.string.appbar_text_sort),
                                    R.id.sort, mRbSortFieldId);
                            break;
                        // The layout entry switches between the list and the grid.
                        case R.id.layout:
                            switchViewType(mFileViewType == FileViewType.LIST_VIEW
                                    ? FileViewType.TWO_COLUMN_VIEW : FileViewType.LIST_VIEW);
                            break;
                        case R.id.select:
                            // Select starts action mode only when there are items to pick. The
                            // bottom menu stays hidden until toggleSelection shows it for a first
                            // item.
                            if (mFilesAdapter != null && mFilesAdapter.getItemCount() > 0) {
                                if (mActionMode == null) {
                                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode
                                            (mActionModeCallback);
                                }
                                mActionMode.setTitle(getString(R.string.selected_count, 0));
                                llBottomMenu.setVisibility(View.GONE);
                            }
                            break;
                    }
                }

            };

    /**
     * Both attach overloads enforce the listener interface, so either entry point sets mListener
     * or throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The view is inflated directly in onCreateView from fragment_file_list, and this hook returns
     * 0.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Ends action mode while the adapter still exists, then closes the cursor and drops the
     * adapter, and only then stops receiving events.
     */
    @Override
    public void onDestroy() {
        tryDismissActionMode();
        cleanup();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one onFileActionUninstallClicked passes with the uninstall intent.
        // Only the apps listing refreshes.
        if (requestCode == 3) {
            if (getFileType() == FileType.APPS) {
                refreshScreenAfterPropertyUpdates();
            }
        }
    }


    /**
     * Opens the progress screen once per recorded action. It needs pending requests and both
     * transfer fields set, and it clears both fields afterwards. The flag is set and reset within
     * this one main-thread call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowFileTransferScreenEvent event) {
        if (!mOperationIdList.isEmpty() && !mIsHandlingShowFileTransferEvent && null != mTransferScreenFileAction
                && null != mTransferScreenDestination) {
            mIsHandlingShowFileTransferEvent = true;
            FileTransferProgress.showFileTransferProgressScreen(getActivity(), mTransferScreenFileAction, mTransferScreenDestination);
            mTransferScreenFileAction = null;
            mTransferScreenDestination = null;
            mIsHandlingShowFileTransferEvent = false;
        }
    }

    /**
     * Adopts the cursor only for this fragment's own fetch, then picks the screen state from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchedFilesEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mCursor = event.getCursor();
            updateScreen();
            mOperationIdList.remove(id);
        }
    }

    /**
     * A rename result also closes the folder-rename progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RenamedFileEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            showMessage(getResources().getString(R.string.msg_rename_file));
            refreshScreenAfterPropertyUpdates();
            mOperationIdList.remove(id);
            if (renameProgressDialog != null && renameProgressDialog.isShowing()) {
                renameProgressDialog.dismiss();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeletedFileEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mOperationIdList.remove(id);
            boolean refresh = true;
            if (refresh) {
                showMessage(getResources().getString(R.string.msg_delete_file));
                refreshScreenAfterPropertyUpdates();
            }
        }
    }

    /**
     * A move requested here always refreshes the list. Moves from elsewhere refresh it when
     * shouldRefresh finds an affected file in this source or file type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MovedFileEvent event) {
        boolean refresh = false;
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mOperationIdList.remove(id);
            refresh = true;
        }
        if (!refresh && shouldRefresh(event)) {
            refresh = true;
        }
        if (refresh) {
            showMessage(getResources().getString(R.string.msg_moved_file));
            refreshScreenAfterPropertyUpdates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CopiedFileEvent event) {
        boolean refresh = false;
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mOperationIdList.remove(id);
            refresh = true;
        }
        if (!refresh && shouldRefresh(event)) {
            refresh = true;
        }
        if (refresh) {
            showMessage(getResources().getString(R.string.msg_copied_file));
            refreshScreenAfterPropertyUpdates();
        }
    }

    /**
     * Besides this fragment's own requests, a folder created elsewhere refreshes the list when it
     * is in this source or file type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CreatedFileEvent event) {
        boolean refresh = false;
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            refresh = true;
            mOperationIdList.remove(id);
        }
        if (!refresh) {
            if (isSameMemorySource(event.getUpdatedFileMetadata())
                    || isSameFileType(event.getUpdatedFileMetadata())
                    ) {
                refresh = true;
            }
        }
        if (refresh) {
            // For a folder created from the copy/move picker, the picker reopens with the new
            // folder as destination. The list refresh waits until action mode ends, through
            // mRefreshAfterFolderCreation.
            if (mFileMetaDataDestinationForNewFolder != null) {
                mFileMetaDataDestinationForNewFolder = event.getUpdatedFileMetadata();
                copyToMoveToCompressFileAction(mFileMetaDataToTransfer, mFileMetaDataDestinationForNewFolder, mNewFolderClickedFromCopyOrMove,
                        fileMetadataListForBackButton);
                Toast.makeText(getActivity(), getResources().getString(R.string.str_created_folder),
                        Toast.LENGTH_SHORT).show();
                mFileMetaDataDestinationForNewFolder = null;
                fileMetadataListForBackButton = null;
                mRefreshAfterFolderCreation = true;
            } else {
                showMessage(getResources().getString(R.string.str_created_folder));
                refreshScreenAfterPropertyUpdates();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CompressFileEvent event) {
        boolean refresh = false;
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mOperationIdList.remove(id);
            refresh = true;
        }
        if (refresh) {
            showMessage(getResources().getString(R.string.msg_compressed_file));
            refreshScreenAfterPropertyUpdates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DecompressFileEvent event) {
        boolean refresh = false;
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mOperationIdList.remove(id);
            refresh = true;
        }
        if (refresh) {
            showMessage(getResources().getString(R.string.msg_decompressed_file));
            refreshScreenAfterPropertyUpdates();
        }
    }

    /**
     * Only errors for this fragment's requests are handled; any rename progress dialog is closed
     * first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            if (renameProgressDialog != null && renameProgressDialog.isShowing()) {
                renameProgressDialog.dismiss();
            }
            com.valtalix.mz.backend.model.error.Error error = event.getLastError();
            // For an authorization error, a document-tree request opens the SAF walkthrough with
            // the request code passed as "showSdCardPermission"; any other request launches the
            // error's intent for a result. The id stays in mOperationIdList on this branch.
            if (error != null && error instanceof NeedsExternalAuthorizationError) {
                final NeedsExternalAuthorizationError needsExternalAuthorizationError =
                        (NeedsExternalAuthorizationError) error;
                if (needsExternalAuthorizationError.getIntent().getAction().equals(Intent.ACTION_OPEN_DOCUMENT_TREE)) {
                    Intent showWalkThroughIntent = new Intent(getActivity(),
                            SAFEducationalWalkThroughActivity.class);
                    showWalkThroughIntent.putExtra("showSdCardPermission",  needsExternalAuthorizationError.getRequestCode());
                    getActivity().startActivity(showWalkThroughIntent);
                } else {
                    getActivity().startActivityForResult(needsExternalAuthorizationError.getIntent(),
                            needsExternalAuthorizationError.getRequestCode());
                }
            } else {
                // Stopping the animator keeps a failed fetch from leaving the loading image
                // running.
                LoadingAnimator.getInstance().stop(imgLoadingFiles, getActivity());
                if (error != null) {
                    Timber.d("Number of files %s - Error", error.getMessage());
                    showMessage(error.getMessage());
                } else {
                    Timber.wtf("Error is null");
                }
                mOperationIdList.remove(id);
                // A failed share still counts down, so the others go out. Example: with 3
                // selected, one fails and two URIs arrive; the count reaches 0 and the two are
                // shared. If all fail, nothing is shared, but the counter and the list are reset.
                if (mMultipleShareOperationIdList.remove(id) && mSelectedFilesCountForMultipleShareOrOpenIn > 0) {
                    mSelectedFilesCountForMultipleShareOrOpenIn--;
                    if (mSelectedFilesCountForMultipleShareOrOpenIn == 0) {
                        if (!mUriList.isEmpty()) {
                            ShareOpenFileAction.getInstance().shareMultipleFiles(mUriList, getActivity());
                        }
                        mSelectedFilesCountForMultipleShareOrOpenIn = -1;
                        mUriList.clear();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * The per-item toggle only clears isFavoriteSingle, while a multi-select favourite refreshes
     * the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoritedFileEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            if (isFavoriteSingle) {
                isFavoriteSingle = false;
            } else {
                refreshScreenAfterPropertyUpdates();
            }
            mOperationIdList.remove(id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnfavoritedFileEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            if (isFavoriteSingle) {
                isFavoriteSingle = false;
            } else {
                refreshScreenAfterPropertyUpdates();
            }
            mOperationIdList.remove(id);
        }
    }

    /**
     * Remounting this fragment's source reloads its listing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSourceEvent event) {
        final MemorySource memorySource = getMemorySource();
        if (memorySource != null && memorySource.equals(event.getMemorySource())) {
            refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
        }
    }

    /**
     * Tells the host when this fragment's source is reported but is no longer mounted. The listing
     * refreshes for any RefreshEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        final MemorySource memorySource = getMemorySource();
        if (memorySource != null && memorySource.equals(event.getMemorySource())
                && !isSourceMounted()) {
            mListener.onUnmountedDevice(getMemorySource());
        }
        refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
    }

    /**
     * The favourites listing refreshes on any view-type change. Other listings adopt the new type
     * only for their own source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFileViewTypeEvent event) {
        if (isFavoritesFragment()) {
            refreshScreenAfterPropertyUpdates();
        } else {
            final MemorySource memorySource = getMemorySource();
            if (memorySource != null && memorySource.equals(event.getMemorySource())) {
                mFileViewType = event.getFileViewType();
                switchViewType(mFileViewType);
                refreshScreenAfterPropertyUpdates();
            }
        }
    }

    /**
     * Opens the single file whose URI this fragment requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsableFilePathEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            ShareOpenFileAction.getInstance().openSingleFile(event.getUri(), getActivity());
            mOperationIdList.remove(id);
        }
    }

    /**
     * During a multi-share, each URI is collected until the count reaches 0. Example with 2 files:
     * the first URI leaves 1, the second leaves 0 and both are shared, and the count returns to
     * -1. Outside a multi-share, the URI is shared on its own if nothing is being collected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareableFilePathEvent event) {
        final String id = event.getId();
        if (mOperationIdList.contains(id)) {
            if (mSelectedFilesCountForMultipleShareOrOpenIn > 0) {
                mUriList.add(event.getUri());
                mSelectedFilesCountForMultipleShareOrOpenIn--;
                if (mSelectedFilesCountForMultipleShareOrOpenIn == 0) {
                    ShareOpenFileAction.getInstance().shareMultipleFiles(mUriList, getActivity());
                    mSelectedFilesCountForMultipleShareOrOpenIn = -1;
                    mUriList.clear();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                }
            } else if (mUriList.isEmpty()) {
                ShareOpenFileAction.getInstance().shareSingleFile(event.getUri(), getActivity());
            }
            mOperationIdList.remove(id);
            mMultipleShareOperationIdList.remove(id);
        }
    }

    /**
     * The favourites listing refreshes on any preview change. Other listings refresh only when the
     * file matches their type or source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PreviewFileUpdatedEvent event) {
        if (isFavoritesFragment()) {
            refreshScreenAfterPropertyUpdates();
        } else {
            if (isSameFileType(event.getUpdatedFileMetaData())
                    || isSameMemorySource(event.getUpdatedFileMetaData())) {
                refreshScreenAfterPropertyUpdates();
            }
        }
    }

    /**
     * Changing tabs ends action mode. For image, video and audio tabs the stored view type is read
     * again. If it differs, the fragment adopts it and tells the host; when an adapter exists, it
     * also reloads from cache and updates the view radio id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabSelectionChangedEvent event) {
        tryDismissActionMode();
        FileType fileType = getFileType();
        if (fileType == FileType.IMAGE || fileType == FileType.VIDEO || fileType == FileType.AUDIO) {
            FileViewType fileViewType;
            if (PreferencesManager.getInstance().getFileViewType(fileType,
                    getMemorySource(), FileViewPlace.MY_FILES) == null) {
                fileViewType = getDefaultViewType();
            } else {
                fileViewType = PreferencesManager.getInstance().getFileViewType(fileType, getMemorySource(), FileViewPlace.MY_FILES);
            }
            if (mFileViewType != fileViewType) {
                mFileViewType = fileViewType;
                mListener.onViewTypeChanged(fileViewType);
                if (mFilesAdapter != null) {
                    callIndexerOnRefresh();
                    if (fileViewType == FileViewType.LIST_VIEW) {
                        mRbViewId = R.id.rb_view_list;
                    } else if (fileViewType == FileViewType.TWO_COLUMN_VIEW) {
                        mRbViewId = R.id.rb_view_two_column_grid;
                    } else if (fileViewType == FileViewType.FOUR_COLUMN_VIEW) {
                        mRbViewId = R.id.rb_view_four_column_grid;
                    }
                }
            }
        }

        // Puts the drawer view back below the toolbar when its top margin is 0 or less, as after
        // toolbarAnimateHide.
        if (appBarBottomLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appBarBottomLayout.getLayoutParams();
            int topMargin = getToolbarHeight(getActivity());
            if (layoutParams.topMargin <= 0) {
                layoutParams.setMargins(0, topMargin, 0, 0);
                appBarBottomLayout.setLayoutParams(layoutParams);
            }
        }
    }

    private boolean isAudioFile(IFileMetadata fileMetaData) {
        return fileMetaData.getType() == FileType.AUDIO;
    }

    /**
     * Fills the per-storage counts of a cross-source listing; each label shows only for a count
     * above zero. Example: with cloud 0 and SD 12, the cloud label is hidden and the SD label
     * shows 12.
     */
    private void setFileCountOfStorageTypes() {

        int cloudFileCount = mCursor.getCloudCount();
        if (cloudFileCount > 0) {
            tvCloudFilesCount.setVisibility(View.VISIBLE);
            tvCloudFilesCount.setText(String.valueOf(cloudFileCount));
        } else {
            tvCloudFilesCount.setVisibility(View.GONE);
        }
        int ddFileCount = mCursor.getFenneDexCount();
        if (ddFileCount > 0) {
            tvDdFileCount.setVisibility(View.VISIBLE);
            tvDdFileCount.setText(String.valueOf(ddFileCount));
        } else {
            tvDdFileCount.setVisibility(View.GONE);
        }
        int internalFileCount = mCursor.getInternalPhoneStorageCount();
        if (internalFileCount > 0) {
            tvInternalFileCount.setVisibility(View.VISIBLE);
            tvInternalFileCount.setText(String.valueOf(internalFileCount));
        } else {
            tvInternalFileCount.setVisibility(View.GONE);
        }
        int sdCardFileCount = mCursor.getSDCardCount();
        if (sdCardFileCount > 0) {
            tvSdFileCount.setVisibility(View.VISIBLE);
            tvSdFileCount.setText(String.valueOf(sdCardFileCount));
        } else {
            tvSdFileCount.setVisibility(View.GONE);
        }
    }

    /**
     * The first selected file must be shareable, and it sets the reference MIME type. Later files
     * are only compared by that type. Example: jpg, jpg, png fails at the png. An empty selection
     * returns true.
     */
    private boolean isAllSelectedFilesMimeTypeSameAndShareable() {
        boolean result = true;
        String mimeTypeOfFirstFile = null;
        for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
            mCursor.moveToPosition(selectItemPosition);
            IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                    .getFileMetadataAtCurrentCursorPosition(mCursor);
            if (mimeTypeOfFirstFile == null) {
                if (DataManager.getInstance().isShareable(fileMetadata)) {
                    mimeTypeOfFirstFile = DataManager.getInstance().getShareableFileMimeType
                            (fileMetadata);
                } else {
                    result = false;
                    break;
                }
            } else if (mimeTypeOfFirstFile.equals(DataManager.getInstance().getShareableFileMimeType
                    (fileMetadata))) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * An SD card file counts as deletable only under the app's external storage path; files on
     * other sources always pass. An exception stops the loop, and the method returns true.
     */
    private boolean isAllSelectedFilesDeletable() {
        try {

            for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                mCursor.moveToPosition(selectItemPosition);
                IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                        .getFileMetadataAtCurrentCursorPosition(mCursor);
                if (DataManager.getInstance().getMemorySourceForFile(fileMetadata) ==
                        MemorySource.SDCARD) {
                    if (!fileMetadata.getUri().getPath().contains(SystemUtils.getInstance().getExternalStorageApplicationPath())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same rule as for deletion: an SD card file outside the app's external storage path blocks
     * the move. An exception yields true.
     */
    private boolean isAllSelectedFilesMovable() {
        try {

            for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                mCursor.moveToPosition(selectItemPosition);
                IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                        .getFileMetadataAtCurrentCursorPosition(mCursor);
                if (DataManager.getInstance().getMemorySourceForFile(fileMetadata) ==
                        MemorySource.SDCARD) {
                    if (!fileMetadata.getUri().getPath().contains(SystemUtils.getInstance().getExternalStorageApplicationPath())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void tryDismissActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }


    /**
     * Every selected item must have type ZIP; an empty selection returns true.
     */
    private boolean isAllSelectedFilesZipFiles() {
        boolean result = true;
        for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
            mCursor.moveToPosition(selectItemPosition);
            IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                    .getFileMetadataAtCurrentCursorPosition(mCursor);
            if (!fileMetadata.getType().equals(FileType.ZIP)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The first selected file must be compressible, and every file must share its memory source.
     * On KitKat without write permission, SD card files must also lie under the app's external
     * path. Compressibility is checked for the first file only. An exception, such as get(0) on an
     * empty selection, yields false.
     */
    private boolean isAllSelectedFilesCompressibleAndHaveSameMemorySource() {
        try {
            mCursor.moveToPosition((int) mFilesAdapter.getSelectedItems().get(0));
            IFileMetadata fileMetadataFirstSelected = DatabaseUtils.getInstance()
                    .getFileMetadataAtCurrentCursorPosition(mCursor);
            if (DataManager.getInstance().isCompressible(fileMetadataFirstSelected)) {
                MemorySource memorySource = DataManager.getInstance().
                        getMemorySourceForFile(fileMetadataFirstSelected);
                for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                    mCursor.moveToPosition(selectItemPosition);
                    IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                            .getFileMetadataAtCurrentCursorPosition(mCursor);
                    if (memorySource == DataManager.getInstance().getMemorySourceForFile(fileMetadata)) {
                        if (DataManager.getInstance().getMemorySourceForFile(fileMetadata) ==
                                MemorySource.SDCARD && SystemUtils.getInstance().isKitKat() &&
                                !PreferencesManager.getInstance().isKitkatWritePermissionEnabled() &&
                                !(fileMetadata.getUri().getPath().contains(SystemUtils.getInstance().getExternalStorageApplicationPath()))) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * A null source never matches, so cross-source listings rely on the file-type test.
     */
    private boolean isSameMemorySource(IFileMetadata fileMetaData) {
        return getMemorySource() != null && DataManager.getInstance().getMemorySourceForFile
                (fileMetaData) == getMemorySource();
    }

    /**
     * A null file type never matches.
     */
    private boolean isSameFileType(IFileMetadata fileMetaData) {
        return getFileType() != null && fileMetaData.getType() == getFileType();
    }

    /**
     * Reloads from cache only, with the loading view shown.
     */
    private void callIndexerOnRefresh() {
        refreshScreen(CacheFetchPolicy.USE_CACHE_ONLY);
    }

    /**
     * The snackbar is anchored on rlListFiles.
     */
    private void showMessage(String message) {
        Snackbar.make(rlListFiles, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Stays false while a backup, backup session or restore is running. Otherwise it is true once
     * any updated file falls in this source or file type and its original is not a mapper file. An
     * empty list gives false.
     */
    private boolean shouldRefresh(UpdatedFilesEvent updatedFileEvent) {
        boolean result = false;
        for (UpdatedFileModel copyFileModel : updatedFileEvent.getCopyFileList()) {
            if (!BackupService.isBackupRunning()
                    && !BackupSessionService.isBackupRunning()
                    && !RestoreService.isRestoreRunning()) {
                if (isSameMemorySource(copyFileModel.getUpdatedFileMetadata())
                        || isSameFileType(copyFileModel.getUpdatedFileMetadata())
                        ) {
                    if (!FileMetadataUtils.getInstance().isMapperFile(copyFileModel.getOriginalFileMetadata())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Opens the destination picker for a copy, move or compress. A null file acts on the selection
     * at confirm time; a non-null file is acted on alone.
     * previouslySelectedFileMetadataDestination presets the picker.
     */
    private void copyToMoveToCompressFileAction(final IFileMetadata fileMetadata, IFileMetadata previouslySelectedFileMetadataDestination,
                                                final FileAction fileAction, final List<IFileMetadata> mFileMetadataListForBackButton) {
        // Kept so the picker can be reopened with the same file after the new-folder dialog.
        mFileMetaDataToTransfer = fileMetadata;
        String title = null;
        switch (fileAction) {
            case COPY_TO:
                title = getResources().getString(R.string.str_copy_to);
                break;
            case COMPRESS:
                title = getResources().getString(R.string.str_compress_to);
                // A destination that is already given is kept. Otherwise the first selected file,
                // or the single file, decides the default below.
                if (previouslySelectedFileMetadataDestination == null) {
                    if (fileMetadata == null) {
                        mCursor.moveToPosition((int) mFilesAdapter.getSelectedItems().get(0));
                        IFileMetadata fileMetadataToGetDestination = DatabaseUtils.getInstance()
                                .getFileMetadataAtCurrentCursorPosition(mCursor);
                        /**
                         * set previouslySelectedFileMetadataDestination
                         * to nearest source accessible without SAF
                         */
                        if (SystemUtils.getInstance().isKitKat() &&
                                !PreferencesManager.getInstance().isKitkatWritePermissionEnabled() &&
                                DataManager.getInstance().getMemorySourceForFile(fileMetadataToGetDestination) ==
                                        MemorySource.SDCARD) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme("external");
                            builder.path(SystemUtils.getInstance().getExternalStorageApplicationPath());
                            previouslySelectedFileMetadataDestination = new FileRootMetadataKitkat
                                    (builder.build());
                        } else {
                            previouslySelectedFileMetadataDestination = DataManager.getInstance().
                                    getRootForMemorySource(DataManager.getInstance().getMemorySourceForFile
                                            (fileMetadataToGetDestination));
                        }
                    } else {
                        if (SystemUtils.getInstance().isKitKat() &&
                                !PreferencesManager.getInstance().isKitkatWritePermissionEnabled() &&
                                DataManager.getInstance().getMemorySourceForFile(fileMetadata) ==
                                        MemorySource.SDCARD) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme("external");
                            builder.path(SystemUtils.getInstance().getExternalStorageApplicationPath());
                            previouslySelectedFileMetadataDestination = new FileRootMetadataKitkat
                                    (builder.build());
                        } else {
                            previouslySelectedFileMetadataDestination = DataManager.getInstance().
                                    getRootForMemorySource(DataManager.getInstance().getMemorySourceForFile
                                            (fileMetadata));
                        }
                    }
                }
                break;
            case MOVE_TO:
                title = getResources().getString(R.string.str_move_to);
                break;
        }
        // The title stays null for actions other than copy, compress and move.
        final SelectDestinationFolderDialog copyOrMoveFileActionDialog =
                SelectDestinationFolderDialog.newInstance(title, getResources()
                .getString(R.string.str_ok), getString(R.string
                .str_cancel), R.layout.dialog_select_destination_folder, null, fileAction);
        copyOrMoveFileActionDialog.setListener(new SelectDestinationFolderDialog
                .DialogMoveToActionListener() {

            @Override
            public void onConfirmClick(IFileMetadata fileMetaDataDestination) {
                // If the fragment is no longer added, the picker is only dismissed.
                if (!isAdded()) {
                    copyOrMoveFileActionDialog.dismiss();
                } else if (fileMetaDataDestination != null && mFilesAdapter != null) {
                    mTransferScreenFileAction = fileAction;
                    // The progress screen names the root of the destination's source, or "" when
                    // there is no root.
                    IFileMetadata iFileMetadata =	DataManager.getInstance()
                            .getRootForMemorySource(DataManager.getInstance().
                                    getMemorySourceForFile(fileMetaDataDestination));
                    mTransferScreenDestination = iFileMetadata == null ?
                            "" : iFileMetadata.getName();
                    // Copying or moving to the root named by str_dual_drive while a backup runs
                    // posts UserOperationStartedEvent.
                    if(mTransferScreenDestination.equalsIgnoreCase(getResources().
                            getString(R.string.str_dual_drive)) &&
                            BackupService.isBackupRunning()) {
                        EventBus.getDefault().post(new UserOperationStartedEvent());
                    }
                    // The selection is read at this point, and action mode ends once all requests
                    // are queued.
                    if (fileMetadata == null) {
                        List<IFileMetadata> fileMetadataList = new ArrayList<>();
                        for (Integer selectItemPosition : mFilesAdapter.getSelectedItems()) {
                            mCursor.moveToPosition(selectItemPosition);
                            IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                                    .getFileMetadataAtCurrentCursorPosition(mCursor);
                            fileMetadataList.add(fileMetadata);
                        }
                        switch (fileAction) {
                            case COPY_TO:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().copyFile(toDestination(fileMetadataList,
                                        fileMetaDataDestination),
                                        CopyOperationTransferStatusType.USER, cb, (AppCompatActivity) getActivity(), null)));
                                break;
                            case COMPRESS:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().compressFile(fileMetadataList,
                                        fileMetaDataDestination, cb)));
                                break;
                            case MOVE_TO:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().moveFile(toDestination(fileMetadataList,
                                        fileMetaDataDestination), CopyOperationTransferStatusType.USER, cb, null, null, null)));
                                break;
                        }
                        mFilesAdapter.clearSelections();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    } else {
                        // A single file leaves the selection and action mode untouched.
                        switch (fileAction) {
                            case COPY_TO:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().copyFile(toDestination(Collections.singletonList(fileMetadata), fileMetaDataDestination),
                                        CopyOperationTransferStatusType.USER, cb, (AppCompatActivity) getActivity(), null)));
                                break;
                            case COMPRESS:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().compressFile(Collections.singletonList(fileMetadata),  fileMetaDataDestination, cb)));
                                break;
                            case MOVE_TO:
                                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().moveFile(toDestination(Collections.singletonList(fileMetadata), fileMetaDataDestination), CopyOperationTransferStatusType.USER, cb, null, null, null)));
                                break;
                        }
                    }
                    copyOrMoveFileActionDialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.select_folder),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClick() {

            }

            // Saves the action, the current destination and the back stack, then asks for a folder
            // name. CreatedFileEvent or the name dialog's cancel reopens this picker from the
            // saved state.
            @Override
            public void onNewFolderClick(IFileMetadata fileMetaDataDestination, List<IFileMetadata>
                    mFileMetadataListForBackButton) {
                mNewFolderClickedFromCopyOrMove = fileAction;
                mFileMetaDataDestinationForNewFolder = fileMetaDataDestination;
                fileMetadataListForBackButton = mFileMetadataListForBackButton;
                handleNewFolderActionClick(fileMetaDataDestination, mFileMetadataListForBackButton);
            }

        });
        // The back stack is applied only together with a preset destination.
        if ((previouslySelectedFileMetadataDestination != null)) {
            copyOrMoveFileActionDialog.setPreviousFileDestination(previouslySelectedFileMetadataDestination);
            copyOrMoveFileActionDialog.setCompressList(previouslySelectedFileMetadataDestination);
            if (mFileMetadataListForBackButton != null) {
                copyOrMoveFileActionDialog.setPreviousFileDestinationFolderList(
                        previouslySelectedFileMetadataDestination, mFileMetadataListForBackButton);
            }
        }
        copyOrMoveFileActionDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Pairs each file with the folder it goes to, as DataManager takes a copy or move.
     */
    private static LinkedHashMap<IFileMetadata, IFileMetadata> toDestination(List<IFileMetadata> fileMetadataList,
                                                                             IFileMetadata destination) {
        // LinkedHashMap keeps the list order. A file equal to an earlier one overwrites its entry,
        // so duplicates collapse into one pair.
        LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
        for (IFileMetadata fileMetadata : fileMetadataList) {
            pairs.put(fileMetadata, destination);
        }
        return pairs;
    }

    /**
     * Asks for a new name, preset to the file's name, or "" for a selection. A null file renames
     * every selected item to the same input, each as its own request.
     */
    private void renameFileAction(final IFileMetadata fileMetadata) {
        final TextInputFileActionDialog renameFileDialog = TextInputFileActionDialog.newInstance
                (getResources()
                .getString(R.string.str_file_name), getResources().getString(R.string
                .str_ok), getString(R.string.str_cancel), R.layout.dialog_text_input,
                fileMetadata == null ? "" : fileMetadata.getName(), model.FileAction.RENAME, null);
        renameFileDialog.setCallback(new TextInputFileActionDialog.TextInputCallback() {

            @Override
            public void onConfirm(String dialogInput) {
                // A new progress dialog replaces the field on every confirm; it is shown only for
                // folders.
                renameProgressDialog = new ProgressDialog(getActivity());
                if (fileMetadata == null) {
                    final List<Integer> selectedItemPos = mFilesAdapter.getSelectedItems();
                    for (int i = 0; i < selectedItemPos.size(); i++) {
                        mCursor.moveToPosition(selectedItemPos.get(i));
                        final IFileMetadata selectedFileMetadata = DatabaseUtils.getInstance()
                                .getFileMetadataAtCurrentCursorPosition(mCursor);
                        mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().renameFile(selectedFileMetadata,
                                dialogInput, cb, (AppCompatActivity) getActivity())));
                        // The dialog is shown once per confirm, because later folders find it
                        // already showing. The keyboard is hidden before the dialog appears.
                        if (selectedFileMetadata.getType() == FileType.FOLDER && renameProgressDialog != null && !renameProgressDialog.isShowing()) {

                            renameProgressDialog.setMessage(getResources().getString(R.string.str_please_wait));
                            renameProgressDialog.setCancelable(false);
                            InputMethodManager imm = (InputMethodManager) getActivity().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(renameFileDialog.getInputField().getWindowToken(), 0);
                            renameProgressDialog.show();
                        }
                    }
                    mFilesAdapter.clearSelections();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                } else {
                    mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().renameFile(fileMetadata, dialogInput, cb, (AppCompatActivity) getActivity())));
                    if (fileMetadata.getType() == FileType.FOLDER && renameProgressDialog != null && !renameProgressDialog.isShowing()) {
                        renameProgressDialog.setMessage(getResources().getString(R.string.str_please_wait));
                        renameProgressDialog.setCancelable(false);
                        InputMethodManager imm = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(renameFileDialog.getInputField().getWindowToken(), 0);
                        renameProgressDialog.show();
                    }
                }
            }

            @Override
            public void onCancel() {

            }

        });
        renameFileDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Toggles one item and refreshes the action bar. A count of 0 keeps action mode with title 0,
     * rebinds all rows and hides the bottom menu. Otherwise the icon states are refreshed, the
     * menu shows and the list scrolls to the item. mActionMode must be non-null, which both
     * callers ensure.
     */
    private void toggleSelection(int position) {
        mFilesAdapter.toggleSelection(position);
        mFilesAdapter.notifyItemChanged(position);
        int count = mFilesAdapter.getSelectedItemCount();
        if (count == 0) {
            mActionMode.setTitle(getString(R.string.selected_count, 0));
            if (mFilesAdapter != null) {
                mFilesAdapter.notifyDataSetChanged();
            }
            llBottomMenu.setVisibility(View.GONE);
        } else {
            updateFavUnFavIconToShow(mFilesAdapter.getSelectedItems());
            setIconIfAllSelectedFilesShareableAndHaveSameMimeType();
            setIconIfAllSelectedFilesMovable();
            setIconIfAllSelectedFilesDeletable();
            mActionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            scrollListView(position);
        }
    }

    /**
     * Only the icon and colour change; onMultiSelectShareClick checks again before sharing.
     */
    private void setIconIfAllSelectedFilesShareableAndHaveSameMimeType() {
        if (isAllSelectedFilesMimeTypeSameAndShareable()) {
            tvShare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share, 0, 0);
            tvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_text_color));
        } else {
            tvShare.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.disabled_share, 0, 0);
            tvShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_text_color));
        }
    }

    /**
     * The enable state changes only on KitKat without write permission; otherwise it keeps its
     * last value.
     */
    private void setIconIfAllSelectedFilesDeletable() {
        if (SystemUtils.getInstance().isKitKat() && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
            if (isAllSelectedFilesDeletable()) {
                tvDelete.setEnabled(true);
                tvDelete.setAlpha(1.0f);
            } else {
                tvDelete.setEnabled(false);
                tvDelete.setAlpha(0.5f);
            }
        }
    }

    private void setIconIfAllSelectedFilesMovable() {
        if (SystemUtils.getInstance().isKitKat() && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
            if (isAllSelectedFilesMovable()) {
                tvMoveTo.setEnabled(true);
                tvMoveTo.setAlpha(1.0f);
            } else {
                tvMoveTo.setEnabled(false);
                tvMoveTo.setAlpha(0.5f);
            }
        }
    }

    /**
     * Maps the current enums to the radio ids the overflow dialog preselects.
     */
    private void setDefaultSelectedViewTypeAndSort() {
        switch (mFileViewType) {
            case LIST_VIEW:
                mRbViewId = R.id.rb_view_list;
                break;
            case TWO_COLUMN_VIEW:
                mRbViewId = R.id.rb_view_two_column_grid;
                break;
            case FOUR_COLUMN_VIEW:
                mRbViewId = R.id.rb_view_four_column_grid;
                break;
        }
        switch (mSortField) {
            case DATE_MODIFIED:
                mRbSortFieldId = R.id.rb_sort_date_modified;
                break;
            case NAME:
                mRbSortFieldId = R.id.rb_sort_name;
                break;
            case SIZE:
                mRbSortFieldId = R.id.rb_sort_size;
                break;
        }
        switch (mSortOrder) {
            case ASCENDING:
                mRbSortOrderId = R.id.rb_sort_order_ascending;
                break;
            case DESCENDING:
                mRbSortOrderId = R.id.rb_sort_order_descending;
                break;
        }
    }

    /**
     * Chooses the screen from the mount state and the cursor. An empty cursor for a folder not yet
     * retried posts one cache-only reload; a second empty result for the same folder shows the
     * empty view.
     */
    private void updateScreen() {
        EventBus.getDefault().post(new RefreshNavBarItem());
        if (!isSourceMounted()) {
            updateScreen(ViewType.UNMOUNTED);
        } else if(mCursor==null||mCursor.getCount() == 0) {
            // Example: on the first empty result for folder A, prevFileMetadata is null, so it
            // becomes A and a retry is posted. The retry's empty result finds A again and shows
            // EMPTY. When both values are null, the empty view shows at once.
            if ((prevFileMetadata == null && getFileMetaData() != null) ||
                    prevFileMetadata != getFileMetaData()) {
                prevFileMetadata = getFileMetaData();
                // Posting queues the reload on the UI thread instead of starting a fetch from
                // inside the current handler.
                swipeToRefreshFiles.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getMemorySource() != null) {
                            refreshScreen(CacheFetchPolicy.USE_CACHE_ONLY);
                        } else {
                            callIndexerOnRefresh();
                        }
                    }
                });
            } else {
                updateScreen(ViewType.EMPTY);
            }
        } else {
            updateScreen(ViewType.FILES);
        }
    }

    /**
     * Applies one screen state. EMPTY and UNMOUNTED close the cursor and drop the adapter, so the
     * next FILES state builds a new adapter. Otherwise FILES reuses the adapter with the new
     * cursor.
     */
    private void updateScreen(ViewType viewType) {
        // Any screen change cancels a pending refresh after folder creation.
        mRefreshAfterFolderCreation = false;
        switch (viewType) {
            case EMPTY:
                rlFilesContainer.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                if (mUnmountedView != null) {
                    mUnmountedView.setVisibility(View.INVISIBLE);
                }
                cleanup();
                break;
            case FILES:
                LoadingAnimator.getInstance().stop(imgLoadingFiles, getActivity());
                rvFile.setVisibility(View.VISIBLE);
                if (mFilesAdapter == null) {
                    mFilesAdapter = new FilesRecyclerViewAdapter(mCursor, mFileViewType,
                            getLayoutResourceId(), getMemorySource(), getActivity(), mFileItemActionListener);
                    // A TimelineCursor supplies sections; other cursors are laid out as one
                    // unsectioned block of getCount() rows.
                    if(mCursor instanceof TimelineCursor) {
                        mFilesAdapter.createOrUpdateSections(((TimelineCursor) mCursor).getSections(), mCursor);
                    } else {
                        mFilesAdapter.setNoSection(mCursor.getCount(), mCursor);
                    }
                    setAdapterWithViewType();
                } else {
                    if(mCursor instanceof TimelineCursor) {
                        mFilesAdapter.createOrUpdateSections(((TimelineCursor) mCursor).getSections(), mCursor);
                    } else {
                        mFilesAdapter.setNoSection(mCursor.getCount(), mCursor);
                    }
                    mFilesAdapter.changeToCursor(mCursor);
                    setAdapterWithViewType();
                }
                // A null source means a cross-source listing, which shows the total and the
                // per-storage counts.
                if (getMemorySource() == null) {
                    llFileCountInfo.setVisibility(View.VISIBLE);
                    tvTotalFileCount.setText(String.valueOf(mCursor.getCount()));
                    setFileCountOfStorageTypes();
                } else {
                    llFileCountInfo.setVisibility(View.GONE);
                }
                rlFilesContainer.setVisibility(View.VISIBLE);
                rlUnmounted.setVisibility(View.GONE);
                llEmpty.setVisibility(View.GONE);
                if (mUnmountedView != null) {
                    mUnmountedView.setVisibility(View.INVISIBLE);
                }
                break;
            case UNMOUNTED:
                if (mUnmountedView != null) {
                    mUnmountedView.setVisibility(View.VISIBLE);
                }
                // The subclass view is added to rlUnmounted once; later calls only change its
                // visibility.
                if (!mIsAddedUnmountedView && mUnmountedView != null) {
                    LinearLayout.LayoutParams paramsUnmounted = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rlUnmounted.addView(getUnmountedView(), paramsUnmounted);
                    mIsAddedUnmountedView = true;
                }
                rlUnmounted.setVisibility(View.VISIBLE);
                rlFilesContainer.setVisibility(View.GONE);
                llEmpty.setVisibility(View.GONE);
                cleanup();
                break;
            // LOADING hides the list and the counts but keeps the container, where the animated
            // image runs.
            case LOADING:
                rlFilesContainer.setVisibility(View.VISIBLE);
                rlUnmounted.setVisibility(View.GONE);
                llEmpty.setVisibility(View.GONE);
                LoadingAnimator.getInstance().start(imgLoadingFiles, getActivity());
                rvFile.setVisibility(View.GONE);
                llFileCountInfo.setVisibility(View.GONE);
                if (mUnmountedView != null) {
                    mUnmountedView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Dropping the adapter makes updateScreen build a fresh one around the next cursor.
     */
    private void cleanup() {
        if (mCursor != null) {
            mCursor.close();
        }
        mFilesAdapter = null;
    }

    /**
     * Row layout for each view type; any other value gives -1.
     */
    private int getLayoutResourceId() {
        int layoutResId;
        switch (mFileViewType) {
            case LIST_VIEW:
                layoutResId = R.layout.item_file_list_linear;
                break;
            case TWO_COLUMN_VIEW:
                layoutResId = R.layout.item_file_grid_two_column;
                break;
            case FOUR_COLUMN_VIEW:
                layoutResId = R.layout.item_file_grid_four_column;
                break;
            default:
                layoutResId = -1;
                break;
        }
        return layoutResId;
    }

    /**
     * Saves the new view type for this file type and source, and tells the host. It refetches when
     * the old or the new type is a timeline; otherwise it only rebinds. Example: images going from
     * TWO_COLUMN to LIST refetch, while documents going from LIST to TWO_COLUMN rebind. Without an
     * adapter, nothing reloads now.
     */
    private void switchViewType(FileViewType fileViewType) {
        boolean wasTimeline = isTimeline();
        mListener.onViewTypeChanged(fileViewType);
        mFileViewType = fileViewType;
        PreferencesManager.getInstance().setViewType(getFileType(), getMemorySource(), mFileViewType, FileViewPlace.MY_FILES);
        if (mFilesAdapter != null) {
            if (isTimeline() || (!isTimeline() && isTimeline() != wasTimeline)) {
                refreshScreenAfterPropertyUpdates();
            } else {
                updateScreen();
            }
        }
    }

    /**
     * Receives row events from the adapter.
     */
    private final SectionedView.FileItemActionListener mFileItemActionListener = new SectionedView.FileItemActionListener() {
        @Override
        public void onFavoriteChangeClick(final IFileMetadata fileMetadata, final int position, boolean isFavorite) {
            // Marks the result as per-item, so the favourite handlers skip the full refresh.
            isFavoriteSingle = true;
            if (isFavorite) {
                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().unfavoriteFile(Collections.singletonList(fileMetadata), cb)));
            } else {
                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().favoriteFile(Collections.singletonList(fileMetadata), cb)));
            }
        }

        @Override
        public void onItemLongClick(final int position) {
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            }
            toggleSelection(position);
        }

        // With action mode active, a click toggles selection; otherwise it is routed by file type.
        // Folder clicks carry the first visible position. Audio and image share one host call,
        // told apart by isAudioFile.
        @Override
        public void onItemClick(final IFileMetadata fileMetadata, final int position, MemorySource memorySource) {
            if (mActionMode != null) {
                toggleSelection(position);
            } else {
                switch (fileMetadata.getType()) {
                    case FOLDER:
                        mListener.onFolderListItemClicked(fileMetadata, memorySource, mFileViewType, mFirstVisibleItem);
                        break;
                    case VIDEO:
                        mListener.onVideoFileClicked(fileMetadata);
                        break;
                    case AUDIO:
                        mListener.onImgOrAudioFileClicked(fileMetadata, mSortOrder, mSortField,
                                getFileMetaData(), getMemorySource(), getFileType(), isTimeline(),
                                isAudioFile(fileMetadata), position, isFavoritesFragment());
                        break;
                    case IMAGE:
                        mListener.onImgOrAudioFileClicked(fileMetadata, mSortOrder, mSortField,
                                getFileMetaData(), getMemorySource(), getFileType(), isTimeline(),
                                isAudioFile(fileMetadata), position, isFavoritesFragment());
                        break;
                    default:
                        mListener.onPreviewFileClicked(fileMetadata);
                        break;
                }
            }
        }

        @Override
        public void onFileActionRenameClicked(final IFileMetadata fileMetadata) {
            renameFileAction(fileMetadata);
        }

        // Deletes a single file after confirmation. The progress screen names the root of the
        // file's source, or "" when there is none.
        @Override
        public void onFileActionDeleteClicked(final IFileMetadata fileMetadata) {
            final MessageDialog messageDialog = MessageDialog.newInstance(getResources().getString(R
                            .string.delete_backup_title),
                    getResources().getString(R.string.delete_backup_message), getResources().getString
                            (R.string.str_ok),
                    getResources().getString(R.string.str_cancel));
            messageDialog.setListener(new MessageDialog.ResultListener() {

                @Override
                public void onConfirm() {
                    // A failure while building the request is logged, and the dialog still closes.
                    try {

                        mTransferScreenFileAction = FileAction.DELETE;
                        IFileMetadata rootMetadata = DataManager.getInstance().
                                getRootForMemorySource(DataManager.getInstance().getMemorySourceForFile
                                        (fileMetadata));
                        mTransferScreenDestination = rootMetadata == null ? "" : rootMetadata.getName();
                        mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().deleteFile(Collections.singletonList(fileMetadata), CopyOperationTransferStatusType.USER, cb, (AppCompatActivity) getActivity(), null)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    messageDialog.dismiss();
                }

                @Override
                public void onCancel() {

                }
            });
            messageDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        public void onFileActionCompressClicked(final IFileMetadata fileMetadata) {
            copyToMoveToCompressFileAction(fileMetadata, null, FileAction.COMPRESS, null);
        }

        // Decompresses without a picker; the progress screen names the root of the file's source.
        @Override
        public void onFileActionDecompressClicked(final IFileMetadata fileMetadata) {
            mTransferScreenFileAction = FileAction.DECOMPRESS;
            mTransferScreenDestination = DataManager.getInstance().
                    getRootForMemorySource(DataManager.getInstance().getMemorySourceForFile
                            (fileMetadata)).getName();
            mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().decompressFile(Collections.singletonList(fileMetadata), cb)));
        }

        // Turns the app item's URI into a package URI by replacing "apps:/" with "package:"; for
        // example, "apps:/org.sample.app" becomes "package:org.sample.app". Request code 3 makes
        // onActivityResult refresh the apps listing.
        @Override
        public void onFileActionUninstallClicked(final IFileMetadata fileMetadata) {
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                    Uri.parse(fileMetadata.getUri().toString()
                            .replace("apps:/",
                                    "package:")));
            // If no activity handles the intent, the user gets a message instead.
            if (uninstallIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(uninstallIntent, 3);
            } else {
                showMessage(getResources().getString(R.string.str_cannot_uninstall_app));
            }
        }

        @Override
        public void onFileActionMoveToClicked(final IFileMetadata fileMetadata) {
            copyToMoveToCompressFileAction(fileMetadata, null, FileAction.MOVE_TO, null);
        }

        @Override
        public void onFileActionCopyToClicked(final IFileMetadata fileMetadata) {
            copyToMoveToCompressFileAction(fileMetadata, null, FileAction.COPY_TO, null);
        }

        // Files that are not shareable are ignored. The URI comes back as ShareableFilePathEvent,
        // and with no multi-share running it is shared on its own.
        @Override
        public void onShareFileClicked(final IFileMetadata fileMetadata) {
            if (DataManager.getInstance().isShareable(fileMetadata)) {
                if ((null != LocalyticsConstants.localytics_sharedFileDetails) && !LocalyticsConstants
                        .localytics_sharedFileDetails.contains(fileMetadata)) {
                    LocalyticsConstants.localytics_sharedFileDetails.add(fileMetadata);
                }
                mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().getShareableFileUri(fileMetadata, cb)));
            }
        }

        @Override
        public void onOpenInFileClicked(final IFileMetadata fileMetadata) {
            // The URI returns as UsableFilePathEvent, which opens the file.
            mOperationIdList.add(BusCallback.request(cb -> DataManager.getInstance().getMediaFileUri(fileMetadata, cb)));
        }
    };

    /**
     * The timeline applies to images and videos in either grid layout. Audio and list view never
     * use it.
     */
    protected boolean isTimeline() {
        FileType fileType = getFileType();

        boolean isTimelineFileType = fileType != null && (fileType == FileType.IMAGE ||
                fileType == FileType.VIDEO);

        return isTimelineFileType
                && mFileViewType != null &&
                (mFileViewType == FileViewType.FOUR_COLUMN_VIEW ||
                        mFileViewType == FileViewType.TWO_COLUMN_VIEW);
    }

    /**
     * Replaces the layout manager, attaches the adapter and restores the scroll. A positive
     * subclass scroll position overrides the remembered one.
     */
    private void setAdapterWithViewType() {
        mFilesAdapter.setViewType(mFileViewType);
        rvFile.setLayoutManager(getLayoutManager(mFileViewType));
        rvFile.setAdapter(mFilesAdapter);
        if (getScrollPosition() > 0) {
            mFirstVisibleItem = getScrollPosition();
        }
        rvFile.scrollToPosition(mFirstVisibleItem);
        rvFile.setAdapter(mFilesAdapter);
    }

    /**
     * Returns a linear manager for lists and a grid with the column count from
     * FileViewType.getValue for the grids. Any other value gives null.
     */
    private RecyclerView.LayoutManager getLayoutManager(FileViewType fileViewType) {
        RecyclerView.LayoutManager manager = null;
        switch (fileViewType) {
            case LIST_VIEW:
                manager = new LinearLayoutManager(getActivity());
                break;
            case TWO_COLUMN_VIEW:
                manager = new GridLayoutManager(getActivity(),
                        FileViewType.getValue(FileViewType.TWO_COLUMN_VIEW));
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager
                        .SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        // Ordinary cells span one column, and without an adapter every position
                        // does.
                        int spanSize = 1;
                        if (mFilesAdapter != null) {
                            switch (mFilesAdapter.getSectionItemViewType(position)) {
                                // section rows take the whole row width
                                case 0:
                                case 1:
                                    spanSize = FileViewType.getValue(FileViewType.TWO_COLUMN_VIEW);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return spanSize;
                    }

                });
                break;
            case FOUR_COLUMN_VIEW:
                GridLayoutManager glmFourColumn = new GridLayoutManager(getActivity(),
                        FileViewType.getValue(FileViewType.FOUR_COLUMN_VIEW));
                glmFourColumn.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanSize = 1;
                        if (mFilesAdapter != null) {
                            switch (mFilesAdapter.getSectionItemViewType(position)) {
                                // section rows take the whole row width
                                case 0:
                                case 1:
                                    spanSize = FileViewType.getValue(FileViewType.FOUR_COLUMN_VIEW);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return spanSize;
                    }
                });
                manager = glmFourColumn;
                break;
        }
        return manager;
    }

    /**
     * Reloads from cache without the loading view, then asks for memory information on each
     * mounted source except APPS. The counter starts from the replies still pending in
     * mOperationIdMemorySourceList and adds one per new request. Example: 1 pending and 3 mounted
     * give 4; MemoryInformationEvent subtracts 1 per reply and posts RefreshNavBarItem at 0.
     */
    private void refreshScreenAfterPropertyUpdates() {
        refreshScreen(CacheFetchPolicy.USE_CACHE_ONLY, false);
        mMountedSourcesCount = mOperationIdMemorySourceList.size();
        DataManager mDataManager = DataManager.getInstance();
        MemorySource[] sources = MemorySource.values();
        for (MemorySource memorySource : sources) {
            if (memorySource != MemorySource.APPS && mDataManager.isMounted(mDataManager
                    .getRootForMemorySource(memorySource))) {
                mMountedSourcesCount++;
                mOperationIdMemorySourceList.put(BusCallback.request(cb -> mDataManager.getMemorySourceInformation
                        (cb, memorySource)), memorySource);
            }
        }
    }

    /**
     * Shows the favourite action if any selected item is not a favourite, and the unfavourite
     * action otherwise, matching the rule in onMultiSelectFavUnFavClick. The scan stops at the
     * first item that is not a favourite.
     */
    private void updateFavUnFavIconToShow(List<Integer> selectedItemPos) {
        boolean showFavIcon = false;
        for (int count = 0; count < selectedItemPos.size(); count++) {
            mCursor.moveToPosition(selectedItemPos.get(count));
            IFileMetadata fileMetadata = DatabaseUtils.getInstance()
                    .getFileMetadataAtCurrentCursorPosition(mCursor);
            if (!fileMetadata.isFavorite()) {
                showFavIcon = true;
                break;
            }
        }
        if (showFavIcon) {
            tvFavUnfav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.heart, 0, 0);
            tvFavUnfav.setText(getResources().getString(R.string.action_favorite));
        } else {
            tvFavUnfav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .appbar_heart_unselected
                    , 0, 0);
            tvFavUnfav.setText(getResources().getString(R.string.action_unfavorite));
        }
    }

    /**
     * The default refresh shows the loading view.
     */
    protected void refreshScreen(CacheFetchPolicy fetchPolicy) {
        refreshScreen(fetchPolicy, true);
    }


    /**
     * If the source is unmounted, the cursor and adapter are dropped and updateScreen shows the
     * unmounted view. If mounted, the loading view and the end of action mode depend on
     * showLoading. The subclass's request id is recorded so its FetchedFilesEvent is accepted.
     */
    protected void refreshScreen(CacheFetchPolicy fetchPolicy, boolean showLoading) {
        if (!isSourceMounted()) {
            cleanup();
            updateScreen();
            tryDismissActionMode();
        } else {
            if (showLoading) {
                updateScreen(ViewType.LOADING);
                tryDismissActionMode();
            }
            mOperationIdList.add(refreshData(fetchPolicy));
        }
    }

    /**
     * Uses the update-if-expired policy with the loading view.
     */
    protected void refreshScreen() {
        refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
    }

    /**
     * Stores and saves the type without rebinding the list.
     */
    public void setViewType(final FileViewType fileViewType) {
        mFileViewType = fileViewType;
        PreferencesManager.getInstance().setViewType(getFileType(), getMemorySource(), mFileViewType, FileViewPlace.MY_FILES);
    }

    protected abstract FileType getFileType();

    protected abstract View getUnmountedView();

    protected abstract IFileMetadata getFileMetaData();

    /**
     * Returning false sends refreshScreen and updateScreen to the unmounted view.
     */
    protected abstract boolean isSourceMounted();

    /**
     * Starts the data request and returns the id that the FetchedFilesEvent must carry for its
     * cursor to be shown.
     */
    protected abstract String refreshData(CacheFetchPolicy fetchPolicy);

    /**
     * Null marks a listing across sources: it shows the count panel, refreshes from cache on
     * swipe, and matches no source in event filters.
     */
    protected abstract MemorySource getMemorySource();

    protected abstract SortField getDefaultSortField();

    protected abstract SortOrder getDefaultSortOrder();

    protected abstract FileViewType getDefaultViewType();

    /**
     * True makes preview and view-type events refresh the list whatever their source.
     */
    protected abstract boolean isFavoritesFragment();

    /**
     * A positive value overrides the remembered first visible item when the adapter is set.
     */
    protected abstract int getScrollPosition();


    /**
     * Forwards the results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * A grant is posted as an OnActivityResultEvent with RESULT_OK and no data.
     */
    @Override
    public void onPermissionsGranted(final int requestCode, final List<String> perms) {
        EventBus.getDefault().post(new OnActivityResultEvent(requestCode, Activity.RESULT_OK, null));
    }


    @Override
    public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        Toast.makeText(getActivity(), getResources().getString(R.string.str_no_permission),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the sort dialog with checkedId preselected. Every choice first sets the order from the
     * dialog's order buttons, stores the group's radio id and applies the checked option. It then
     * saves both order and field to preferences.
     */
    private void showOverFlowMenuOptions(final String title, final int parentId, final int
            checkedId) {
        final OverFlowOptionsDialog overFlowOptionsDialog = OverFlowOptionsDialog.newInstance(title,
                parentId, checkedId, false, true, false);
        overFlowOptionsDialog.setListener(new OverFlowOptionsDialog
                .SortOptionListener() {

            @Override
            public void onOptionSelected(final RadioGroup group, final int checkedId, final int selectedSortOrder) {
                // The dialog's order buttons give the sort order with the field.
                mSortOrder = selectedSortOrder == R.id.btn_asc ? SortOrder.ASCENDING : SortOrder.DESCENDING;
                switch (group.getId()) {
                    case R.id.rg_sort:
                        mRbSortFieldId = checkedId;
                        break;
                    case R.id.rg_view:
                        mRbViewId = checkedId;
                        break;
                    case R.id.rg_sort_order:
                        mRbSortOrderId = checkedId;
                        break;
                }
                // Example: choosing Size with the descending button refreshes once with SIZE and
                // DESCENDING. View choices go through switchViewType instead of refreshScreen.
                switch (checkedId) {
                    //Sort
                    case R.id.rb_sort_date_modified:
                        mSortField = SortField.DATE_MODIFIED;
                        refreshScreen();
                        LocalyticsManager.getInstance().tagSortByChangedEvent(mSortField);
                        break;
                    case R.id.rb_sort_name:
                        mSortField = SortField.NAME;
                        refreshScreen();
                        LocalyticsManager.getInstance().tagSortByChangedEvent(mSortField);
                        break;
                    case R.id.rb_sort_size:
                        mSortField = SortField.SIZE;
                        refreshScreen();
                        LocalyticsManager.getInstance().tagSortByChangedEvent(mSortField);
                        break;
                    //View
                    case R.id.rb_view_list:
                        switchViewType(FileViewType.LIST_VIEW);
                        LocalyticsManager.getInstance().tagViewChangedEvent(FileViewType.LIST_VIEW);
                        break;
                    case R.id.rb_view_two_column_grid:
                        switchViewType(FileViewType.TWO_COLUMN_VIEW);
                        LocalyticsManager.getInstance().tagViewChangedEvent(FileViewType
                                .TWO_COLUMN_VIEW);
                        break;
                    case R.id.rb_view_four_column_grid:
                        switchViewType(FileViewType.FOUR_COLUMN_VIEW);
                        LocalyticsManager.getInstance().tagViewChangedEvent(FileViewType
                                .FOUR_COLUMN_VIEW);
                        break;
                    //Sort order
                    case R.id.rb_sort_order_ascending:
                        mSortOrder = SortOrder.ASCENDING;
                        refreshScreen();
                        LocalyticsManager.getInstance().tagSortOrderChangedEvent(mSortOrder);
                        break;
                    case R.id.rb_sort_order_descending:
                        mSortOrder = SortOrder.DESCENDING;
                        refreshScreen();
                        LocalyticsManager.getInstance().tagSortOrderChangedEvent(mSortOrder);
                        break;
                }
                PreferencesManager.getInstance().setFileSortOrder(getFileType(), getMemorySource(), mSortOrder, FileViewPlace.MY_FILES);
                PreferencesManager.getInstance().setFileSortField(getFileType(), getMemorySource(), mSortField, FileViewPlace.MY_FILES);
            }
        });
        overFlowOptionsDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Stores used and total space for the source this request asked about, then counts down. The
     * last pending reply posts RefreshNavBarItem.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MemoryInformationEvent event) {
        if (mOperationIdMemorySourceList.containsKey(event.getId())) {
            MemorySource memorySource = mOperationIdMemorySourceList.get(event.getId());
            MemoryInformation memoryInformation = event.getMemoryInformation();
            PreferencesManager.getInstance().setUsedMemory(memorySource, memoryInformation.getUsedSpace());
            PreferencesManager.getInstance().setTotalMemory(memorySource, memoryInformation.getTotalSpace());
            mMountedSourcesCount--;
            if (mMountedSourcesCount == 0) {
                EventBus.getDefault().post(new RefreshNavBarItem());
            }
            mOperationIdMemorySourceList.remove(event.getId());
        }
    }

    /**
     * Drives multi-select. The bottom menu and the host are told when action mode starts and ends,
     * and select all is handled both by its action view and by the menu item.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            llBottomMenu.setVisibility(View.VISIBLE);
            mListener.onContextualModeActivatedOrDismissed(true);
            mode.getMenuInflater().inflate(R.menu.menu_share_fav_more, menu);
            MenuItem itemSelectAll = menu.findItem(R.id.action_select_all);
            // The select-all item shows a custom view, so its taps go to the listener set on that
            // view.
            itemSelectAll.setActionView(R.layout.action_bar_selectall);
            TextView doneTextView = (TextView) itemSelectAll.getActionView();
            doneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mFilesAdapter != null) {
                        mFilesAdapter.selectAll();
                    }
                    setIconIfAllSelectedFilesShareableAndHaveSameMimeType();
                    setIconIfAllSelectedFilesMovable();
                    setIconIfAllSelectedFilesDeletable();
                    if (mActionMode != null && mCursor != null) {
                        // The title uses the cursor's row count as the selected number.
                        mActionMode.setTitle(getString(R.string.selected_count, mCursor.getCount()));
                    }
                    llBottomMenu.setVisibility(View.VISIBLE);
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            llBottomMenu.setVisibility(View.VISIBLE);
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    if (mFilesAdapter != null) {
                        mFilesAdapter.selectAll();
                    }
                    setIconIfAllSelectedFilesShareableAndHaveSameMimeType();
                    setIconIfAllSelectedFilesMovable();
                    setIconIfAllSelectedFilesDeletable();
                    // The same select-all steps for the menu-item path; mCursor must be non-null
                    // here.
                    mActionMode.setTitle(getString(R.string.selected_count, mCursor.getCount()));
                    break;
                case R.id.action_cancel:
                    mode.finish();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        /**
         * Clears the selections and sets mActionMode to null, so the next start creates a new
         * mode. A refresh held back after folder creation runs now.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            mListener.onContextualModeActivatedOrDismissed(false);
            if(mFilesAdapter != null){
            mFilesAdapter.clearSelections();
            mFilesAdapter.notifyDataSetChanged();
        }
            mActionMode = null;
            if (mRefreshAfterFolderCreation) {
                refreshScreenAfterPropertyUpdates();
            }
        }
    }

    /**
     * Closes whichever popups are showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissPopupEvent event) {
        if (sortAndViewPopUp != null && sortAndViewPopUp.isShowing()) {
            sortAndViewPopUp.dismiss();
        }
        if (listPopUpWindow != null && listPopUpWindow.isShowing()) {
            listPopUpWindow.dismiss();
        }
    }

    /**
     * Keeps the toggled item in view; nothing happens when the list view is absent.
     */
    private void scrollListView(int mSelectedPosition) {

        if (this.rvFile != null) {
            rvFile.scrollToPosition(mSelectedPosition);

        }
    }

    /**
     * Null unless the host is a DrawerActivity; any exception also gives null.
     */
    private Toolbar getToolbar(){
        Toolbar toolbar =null;
        try{
            toolbar = (getActivity() != null && getActivity() instanceof DrawerActivity ? ((DrawerActivity) getActivity()).getToolbar() : null);
        }catch (Exception e){

        }
        return toolbar;
    }

    private DrawerLayout getDrawerView(){
        DrawerLayout layout =null;
        try {
            layout =  (getActivity() instanceof DrawerActivity && getActivity() != null ? ((DrawerActivity) getActivity()).getDrawerView() : null);

        }catch (Exception e){

        }
        return layout;

    }

    private TextView getToolbarText(){
        TextView view =null;
        try{
            view =(getActivity() instanceof DrawerActivity && getActivity() != null ? ((DrawerActivity) getActivity()).getToolbarText() : null);
        }catch (Exception e){

        }
        return view;
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 if it is not set. The TypedArray is
     * recycled after reading.
     */
    private int getToolbarHeight(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return toolbarHeight;
    }

    /**
     * Hides only a bar that is shown, with a top margin above 0. It slides up by the toolbar
     * height over 200 ms, then clears the animation and sets the top margin to 0, so the layout
     * matches the end position.
     */
    private void toolbarAnimateHide() {
        if (appBarBottomLayout != null) {
            int topMargin = getToolbarHeight(getActivity());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appBarBottomLayout.getLayoutParams();

            if (layoutParams != null && layoutParams.topMargin > 0) {
                Animation slideUp = new TranslateAnimation(0, 0, 0, -topMargin);
                slideUp.setDuration(200);
                slideUp.setFillAfter(false);
                slideUp.setFillEnabled(true);
                appBarBottomLayout.startAnimation(slideUp);
                slideUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        appBarBottomLayout.clearAnimation();
                        layoutParams.setMargins(0, 0, 0, 0);
                        appBarBottomLayout.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }


    /**
     * The reverse: only a hidden bar, with a top margin of 0 or less, slides down by the toolbar
     * height and ends with that height as its top margin.
     */
    private void toolbarAnimateShow() {
        if (appBarBottomLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appBarBottomLayout.getLayoutParams();
            int topMargin = getToolbarHeight(getActivity());
            if (layoutParams != null && layoutParams.topMargin <= 0) {
                Animation slideDown = new TranslateAnimation(0, 0, 0, topMargin);
                slideDown.setDuration(200);
                slideDown.setFillAfter(false);
                slideDown.setFillEnabled(true);
                appBarBottomLayout.startAnimation(slideDown);
                slideDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        appBarBottomLayout.clearAnimation();
                        layoutParams.setMargins(0, topMargin, 0, 0);
                        appBarBottomLayout.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    /**
     * True only when the host DrawerActivity reports its flag and the title matches, ignoring
     * case, one of the five storage-location labels. An empty title or another host gives false.
     */
    private boolean isScrollBarToBeTuckedIn(){
        if(appBarLayoutTiTle != null &&!TextUtils.isEmpty(appBarLayoutTiTle.getText())){
            String mTitle= appBarLayoutTiTle.getText().toString();
            String myMemoryZoneText = getResources().getString(R.string.action_my_memory_zone);
            String cloud = getResources().getString(R.string.str_storage_location_cloud_storage);
            String internalStorage = getResources().getString(R.string.str_storage_location_phone);
            String externalStorage = getResources().getString(R.string.str_storage_location_sd_card);
            String fenneDex = getResources().getString(R.string.str_storage_location_dual_drive);
 if(getActivity() instanceof DrawerActivity) {
     boolean isContextualActionModeActive=((DrawerActivity) getActivity()).isScrollBarToBeTuckedIn();

     if (isContextualActionModeActive && (mTitle.equalsIgnoreCase(myMemoryZoneText) ||
             mTitle.equalsIgnoreCase(cloud) ||
             mTitle.equalsIgnoreCase(internalStorage) ||
             mTitle.equalsIgnoreCase(externalStorage) ||
             mTitle.equalsIgnoreCase(fenneDex))) {
         return true;
     }
 }
            }
        return false;
    }
    }
