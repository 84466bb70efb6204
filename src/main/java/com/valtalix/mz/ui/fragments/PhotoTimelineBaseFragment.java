/*
 * Implements shared multi-select for photo timeline screens. An overflow popup either swaps this
 * fragment for createAlternateFragment() or enters selection mode, which starts a support
 * ActionMode whose title shows the selected count and whose lifetime controls the bottom menu.
 * Subclasses supply the items, the selection and the counts, and call updateSelectionState() after
 * each change. Copy and move go to FileOperationActivity. Delete confirms in a dialog, then opens
 * FileTransferActivity. Share requests one link per file and opens the share sheet when
 * pendingCount reaches zero. Every path that ends an action calls finishActionMode(), and
 * onDestroyActionMode resets the selection state.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.ViewMode2;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.ArtistResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.helpers.FileSelectionHelper;
import com.valtalix.mz.backend.helpers.errors.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.common.AppPreferences;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.dialog.popup.PhotoTimelinePopUpWindow;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PhotoTimelineBaseFragment extends BaseFragment {

    protected @BindView(R.id.cbSelectSelectAll)
    CheckBox cbSelectSelectAll;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;
    @BindView(R.id.tv_share)
    TextViewCustomFont tvShare;
    @BindView(R.id.llSelectSelectAll) protected LinearLayout llSelectSelectAll;
    /**
     * When this is FENNEDEX, the share entry in the bottom menu stays hidden.
     */
    protected MemorySource memorySource;
    /**
     * Non-null only while selection mode runs: set in setMultiSelectMode and cleared in
     * onDestroyActionMode, so it also serves as the flag read by isActionModeActive().
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    // Share-link requests still waiting for an answer, keyed by request id
    private HashMap<String, FileMetaData> pendingShareRequests = new HashMap<>();
    /**
     * Share answers still awaited, with -1 meaning no share in progress; set to the selection size
     * when a share starts and decremented for each skipped file, success or error.
     */
    private int pendingCount = -1;
    /**
     * URIs from successful link requests, handed to FileShareHelper together when the count
     * reaches zero and then cleared.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private PhotoTimelinePopUpWindow popUpWindow;
    /**
     * Saved as the last source id before a delete starts; this class itself never assigns it after
     * initialisation.
     */
    int sourceId =0;


    /**
     * Passed to the overflow popup; stays null until setViewType is called.
     */
    private ViewMode2 viewType;
    /**
     * Layout replaces this fragment in content_frame with the subclass's alternate fragment;
     * select enters selection mode as a long click would, so the title reads 0 and the bottom menu
     * stays hidden until something is picked.
     */
    private PhotoTimelinePopUpWindow.ActionListener popUpListener = new PhotoTimelinePopUpWindow.ActionListener() {
        @Override
        public void onAction(View view) {
            int i = view.getId();
             if (i ==R.id.layout) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createAlternateFragment()).commit();
            } else if (i== R.id.select) {
                setMultiSelectMode(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Clears first so repeated inflation doesn't stack items, then hides new folder and search
     * from the shared menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        menu.findItem(R.id.action_search_files).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The more item builds a fresh popup anchored on the action_more view on each tap, and both
     * initView and setClickListeners must run before it works; whatever the item, the result comes
     * from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_more:
                popUpWindow = new PhotoTimelinePopUpWindow(112,
                        224, R.layout.action_bar_photo_timeline,
                        getActivity(),
                        getActivity().findViewById(R.id.action_more), -183, -45, popUpListener, viewType);
                popUpWindow.initView();
                popUpWindow.setClickListeners();
                break;
            case R.id.action_search_files:
                Toast.makeText(getContext(),
                        "Search Icon clicked", Toast.LENGTH_LONG).show();
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    public abstract void setSelectionEnabled(boolean isSingleSelectEnabled);

    public abstract int getItemCount();


    /**
     * Does nothing when the subclass reports no items. Starting the ActionMode triggers
     * onCreateActionMode, which enables selection in the subclass. With isLongClick true the title
     * resets to 0 and the bottom menu hides; otherwise both follow the current selection count.
     */
    public void setMultiSelectMode(boolean isLongClick) {
        if (getItemCount() > 0) {
            if (actionMode == null) {
                // Needs the host to be an AppCompatActivity; a second call reuses the running mode
                // instead of starting another.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            }
            if (isLongClick) {
                onHeaderClick(0);
                onHeaderLongClick(View.GONE);
            } else {
                updateSelectionState();
            }
        }

    }


    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Only flips the checkbox and does not call selectAll() itself; skipped when the layout has no
     * such checkbox, since that view is bound as optional.
     */
    @OnClick(R.id.tvSelectAll)
    public void onSelectAllItemsClick(View view) {
        if (cbSelectSelectAll != null) {
            if (cbSelectSelectAll.isChecked())
                cbSelectSelectAll.setChecked(false);
            else
                cbSelectSelectAll.setChecked(true);

        }
    }


    public abstract void selectAll();


    /**
     * Must run only while the ActionMode is active, since onHeaderClick uses actionMode. Example:
     * 3 selected gives the selected_count title for 3 and a visible bottom menu; 0 selected hides
     * the menu.
     */
    public void updateSelectionState() {
        int selectedCount = getSelectedCount();
        onHeaderClick(selectedCount);
        if (selectedCount > 0) {
            onHeaderLongClick(View.VISIBLE);
        } else {
            onHeaderLongClick(View.GONE);
        }
        refreshSelectionUi();
    }

    public abstract void refreshSelectionUi();


    public void setViewType(ViewMode2 viewType){
        this.viewType = viewType;
    }

    /**
     * Ties subclass selection to the mode's lifetime: creation enables selection, and destruction,
     * from finish() or the user closing the bar, hides the bottom menu, disables selection,
     * unchecks select all and clears actionMode.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            setSelectionEnabled(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Nothing is inflated into the mode's own menu, so there is nothing to handle; actions
            // come from the bottom menu.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            onHeaderLongClick(View.GONE);
            setSelectionEnabled(false);
            if (cbSelectSelectAll != null) {
                cbSelectSelectAll.setChecked(false);
            }
            actionMode = null;
        }
    }

    private void onHeaderClick(int selectedCount) {
        actionMode.setTitle(getString(R.string.selected_count, selectedCount));
    }

    /**
     * Takes a View visibility constant; for FENNEDEX the share entry is hidden again on each call,
     * so showing the menu never reveals it.
     */
    private void onHeaderLongClick(int visibility) {
            llBottomMenu.setVisibility(visibility);
        if (MemorySource.FENNEDEX.equals(memorySource)) {
            tvShare.setVisibility(View.GONE);

        }

    }

    public abstract PhotoTimelineBaseFragment createAlternateFragment();

    public abstract int getSelectedCount();

    public abstract List<FileMetaData> getSelectedItems();

    /**
     * An empty selection is ignored and the action mode stays open; the same holds for move.
     */
    @OnClick(R.id.tv_copy)
    public void onCopyClick(View v) {
        List<FileMetaData> fileList = getSelectedItems();
        if (!fileList.isEmpty()) {
            startFileOperation(FileAction.COPY_TO, fileList);
        }
    }

    @OnClick(R.id.tv_move)
    public void onMoveClick(View v) {
        List<FileMetaData> fileList = getSelectedItems();
        if (!fileList.isEmpty()) {
            startFileOperation(FileAction.MOVE_TO, fileList);
        }
    }

    /**
     * On API 22 and up, Analytics.selectedFiles is emptied first and then refilled with each file
     * whose link arrives.
     */
    @OnClick(R.id.tv_share)
    public void onMultiSelectShareClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (Analytics.selectedFiles != null && !Analytics.selectedFiles.isEmpty()) {
                Analytics.selectedFiles.clear();
            }
        }
        List<FileMetaData> fileList = getSelectedItems();
        // An empty selection leaves pendingCount at 0 and sends nothing. Over 100 files, the first
        // iteration takes the else branch: for 150 files pendingCount is 150, the check fails at
        // once, the too-many-items snackbar shows and the loop stops before any request.
        pendingCount = fileList.size();
        // Links are fetched asynchronously; the share sheet opens once every request has answered
        for (FileMetaData file : fileList) {
            if (pendingCount <= 100 && StorageManager.getInstance().isShareable(file)) {
                ResultCallback<ArtistResult> callback = new ResultCallback<ArtistResult>() {
                    @Override
                    public void onSuccess(ArtistResult result) {
                        // Answers are matched by the key from requestShareLink; a key not in the
                        // map, for example after onDestroyView emptied it, is ignored.
                        String requestId = result.getKey();
                        if (!pendingShareRequests.isEmpty() && pendingShareRequests.containsKey(requestId)) {
                            FileMetaData metaData = result.getFileMetaData();
                            // Compared by reference, so the answer must carry the same
                            // FileMetaData object that was requested.
                            if (file == metaData) {
                                selectedUris.add(result.getUri());
                                pendingCount--;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    if (Analytics.selectedFiles != null) {
                                        Analytics.selectedFiles.add(file);
                                    }
                                }
                                // Example: three files whose links all arrive count 3, 2, 1, 0;
                                // then the share sheet opens with three URIs and the state resets
                                // to -1 and an empty list.
                                if (pendingCount == 0) {
                                    FileShareHelper.getInstance().shareFiles(selectedUris, getActivity());
                                    pendingCount = -1;
                                    selectedUris.clear();
                                    finishActionMode();
                                }
                            }
                            // Removing the key means any later answer with the same key is
                            // ignored.
                            pendingShareRequests.remove(requestId);
                        }
                    }

                    @Override
                    public void onError(OperationError error) {
                        String requestId = error.getKey();
                        if (!pendingShareRequests.isEmpty() && pendingShareRequests.containsKey(requestId)) {
                            FileMetaData metaData = error.getFileMetaData();
                            if (file == metaData) {
                                pendingCount--;
                                // If earlier links arrived, the last failure still shares those;
                                // the error message shows only when none did.
                                if (pendingCount == 0) {
                                    pendingCount = -1;
                                    if (!selectedUris.isEmpty()) {
                                        FileShareHelper.getInstance().shareFiles(selectedUris, getActivity());
                                        selectedUris.clear();
                                    } else {
                                        showSnackbar(error.getMessage());
                                    }
                                    finishActionMode();
                                }
                            }
                            pendingShareRequests.remove(requestId);
                        }
                    }
                };

                // The returned key is how onSuccess and onError find this request in
                // pendingShareRequests.
                String requestId = StorageManager.getInstance().requestShareLink(file, callback);
                pendingShareRequests.put(requestId, file);

            } else {

                // Reached only by over-limit selections, on the first file; the loop ends here
                // with no request sent.
                if (pendingCount > 100) {
                    pendingCount = -1;
                    showSnackbar(getResources().getString(R.string.error_share_more_items));
                    finishActionMode();
                    break;

                } else {
                    // An unshareable file counts as answered. Example: two files, neither
                    // shareable, count 2, 1, 0, and the fetching-link error shows.
                    pendingCount--;
                    if (pendingCount == 0) {
                        pendingCount = -1;
                        showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
                        finishActionMode();
                    }
                }
            }
        }
    }

    /**
     * The dialog title carries the selection count. Confirming closes selection mode, stores
     * sourceId and opens FileTransferActivity with a DELETE action and the selection from
     * FileSelectionHelper; the memory source and single-file extras go as null and
     * fileMetaDataList as -1.
     */
    @OnClick(R.id.tv_delete)
    public void onDeleteClick(View view) {

        final List<FileMetaData> selectedFiles = getSelectedItems();

        if (!selectedFiles.isEmpty()) {

            MessageDialog deleteDialog = MessageDialog.newInstance(getString(R.string.str_delete_title, selectedFiles.size()),
                    getString(R.string.str_delete_desc_without_memory_source),
                    getResources().getString(R.string.file_action_delete),
                    getResources().getString(R.string.str_cancel));
            deleteDialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    AppPreferences.getInstance().setLastSourceId(sourceId);
                    Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", null);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().buildSelection(selectedFiles));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Clears the list captured when the dialog was built, then closes selection
                    // mode.
                    selectedFiles.clear();
                    finishActionMode();

                }
            });
            deleteDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Shows the more-actions strings with their drawables and passes the selection along; the
     * chosen action comes back through listPopupListener.
     */
    @OnClick(R.id.tv_more)
    public void onMultiSelectMoreClick(View v) {

        List<FileMetaData> list = getSelectedItems();
        if (!list.isEmpty()) {
            String[] menuItems = this.getResources().getStringArray(R.array.photo_timeline_more_action_items);

            ListPopupWindowDialog listPopUpWindow = new ListPopupWindowDialog(getActivity(), menuItems,
                    getResources().obtainTypedArray(R.array.photo_timeline_more_action_items_drawables), listPopupListener, list);
            listPopUpWindow.show();
        }

    }


    /**
     * Shared by copy and move: passes the selection to FileOperationActivity with isFileSelection
     * false and closes selection mode straight after starting it.
     */
    private void startFileOperation(FileAction fileAction, List<FileMetaData> fileList) {
        Analytics.eventCode = 1115;
        Intent intent = new Intent(getActivity(), FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().buildSelection(fileList));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        finishActionMode();
    }

    /**
     * Posting to the UI thread lets the share-link callbacks call this whatever thread they run
     * on; nothing happens once the fragment is detached or the mode has already ended.
     */
    private void finishActionMode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
        }
    }

    /**
     * Needs the bound cLParent view as the snackbar's parent.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Forgetting the outstanding requests makes late share answers fail the key check and do
     * nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!pendingShareRequests.isEmpty()) {
            pendingShareRequests.clear();
        }
    }

    /**
     * Acts only on SELECT_ALL and only while selection mode is active; the list argument is not
     * read.
     */
    private ListPopupWindowDialog.ActionListener listPopupListener = new ListPopupWindowDialog.ActionListener() {
        @Override
        public void onAction(FileAction fileAction, List<FileMetaData> list) {
            switch (fileAction) {
                case SELECT_ALL:
                    if (actionMode != null) {
                        selectAll();
                    }
                    break;
                default:
                    break;
            }
        }

    };
}
