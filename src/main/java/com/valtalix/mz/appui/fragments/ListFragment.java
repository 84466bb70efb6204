/*
 * Shows a folder's or category's files as a list or grid, fed by either a Cursor or a
 * List<FileItem> given through setCursor or setFileList before the view is built; subclasses
 * supply the mode, defaults, storage location and current folder through abstract hooks.
 * onCreateView reads the saved view and sort settings, then updateContentState builds the adapter,
 * layout manager and spacing. Taps, long presses and the host's select-all calls drive a support
 * ActionMode that toggles two bottom menus and reports a CheckState to the host, which must
 * implement ListCallbacks. Share, open-in and rename requests go to StorageManager2, whose
 * returned operation id is kept in pendingTasks, and each callback acts only while its id is still
 * there. Copy, move and delete pass the selection to other activities through QueryCache.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import album.QueryCache;
import album.RecentEntry;
import album.StorageRootItem;

import app.preferences.LayoutFragment;

import app.browse.TreeNode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import clipboard.ClipboardState;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.SearchActivity;
import com.valtalix.mz.appui.adapter.FilesRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import decoration.GridSpacingDecoration;

import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listener.ListCallbacks;

import app.files.metadata.FileMetadataStore;

import model.ContentKind;
import model.FileAction;
import model.FileCategory;
import model.FileListSource;
import model.ListState;
import model.StorageLocation;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.ViewMode;

import operations.RenameResult;

import app.backup2.AppPreferences;

import app.media.query.MediaQueryBuilder;

import results.DownloadResult;
import results.ShareLinkResult;

import app.permission.StorageManager2;

import timber.log.Timber;

import app.util.FileIconProvider;
import app.util.FileOpener;
import app.util.FontManager;
import app.util.LoadingAnimator;

/**
 * Besides being the base for concrete list screens, this class is the adapter's
 * FileActionListener, so row taps, long presses, folder navigation and the per-item menu actions
 * (share, open in, rename, copy, move, info, delete) all arrive here with the row's item and
 * position.
 */
public abstract class ListFragment extends LayoutFragment implements FilesRecyclerViewAdapter.FileActionListener {

  @BindView(R.id.swipeToRefreshFiles)
  SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.rlListFiles)
  RelativeLayout rlListFiles;

  @BindView(R.id.llEmpty)
  LinearLayout llEmptyLayout;

  @BindView(R.id.ll_bottom_menu)
  LinearLayout llBottomMenu;

  @BindView(R.id.rvFile)
  RecyclerView rvFile;

  @BindView(R.id.tVEmptyDesc)
  TextViewCustomFont tVEmptyDesc;

  @BindView(R.id.tv_share)
  TextViewCustomFont tvShare;

  @BindView(R.id.llBottomMenuFileOperation)
  RelativeLayout llBottomMenuFileOperation;

  @BindView(R.id.btnFileOperation)
  TextViewCustomFont btnFileOperation;

  /**
   * sortOrder, sortField and viewMode are resolved in onCreateView. The sort pair is handed to the
   * host when media is opened; viewMode picks the layout manager and spacing in
   * updateContentState.
   */
  protected SortOrder sortOrder;
  protected SortField sortField;
  protected ViewMode viewMode;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  /**
   * Set in onAttach and cleared in onDetach. Only onDestroyActionMode checks it for null, so every
   * other use has to happen while the fragment is attached.
   */
  private ListCallbacks interactionListener;
  /**
   * Forms the third part of every view and sort preference key and is passed to the list-backed
   * adapter.
   */
  protected FileListSource displayCategory;
  private FilesRecyclerViewAdapter adapter;
  /**
   * Only one data source is used at a time: wherever both could apply, a non-null cursor wins over
   * this list. Adapter positions index cursor rows or list elements directly.
   */
  private List<FileItem> fileList;
  private Cursor cursor;
  /**
   * Non-null only while selection mode is on; onDestroyActionMode sets it back to null.
   * updateSelection, selectAll, deselectAll and startActionMode call setTitle on it without a
   * check, so they need an active mode.
   */
  private ActionMode actionMode;
  /**
   * Maps each operation id returned by StorageManager2 to its file. Callbacks drop any result
   * whose id is missing, so clearing this map in resetPendingState makes late results of an
   * abandoned request do nothing.
   */
  private HashMap<String, FileItem> pendingTasks = new HashMap<>();
  private MultiSelectActionCallback actionModeCallback = new MultiSelectActionCallback();
  /**
   * -1 means no multi-item share is running. Otherwise it counts selected items whose link has not
   * yet resolved, whether by success, failure or being unshareable; the batch finishes when it
   * reaches 0.
   */
  private int pendingShareCount = -1;
  /**
   * Updated by the scroll listener. It is saved to preferences before a delete and passed to
   * openFolder, so the list can return to the same place.
   */
  private int scrollPosition;
  /**
   * Collects the link URIs of a multi-item share until every item has resolved; it is cleared when
   * the batch ends.
   */
  private ArrayList<Uri> shareUris = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, rootView);
    // In file-operation mode the subclass default always applies. Otherwise the saved view type
    // for the (category, source, displayCategory) key is used, falling back to the default when
    // nothing is stored.
    viewMode =
        isFileOperationMode() ? getDefaultViewMode() :
            AppPreferences.getInstance().getMemorySourceViewType(getFileCategory(), getMemorySource(), displayCategory) == null
                ? getDefaultViewMode()
                : AppPreferences.getInstance().getMemorySourceViewType(getFileCategory(), getMemorySource(), displayCategory);

    // Same pattern as the view mode: the saved order for the key, or the subclass default when
    // none is stored.
    sortOrder =
        AppPreferences.getInstance().getFileSortOrder(getFileCategory(), getMemorySource(), displayCategory) == null
            ? getDefaultSortOrder()
            : AppPreferences.getInstance().getFileSortOrder(getFileCategory(), getMemorySource(), displayCategory);

    // Initial field from the same key; the block below can replace it.
    sortField =
        AppPreferences.getInstance().getFileSortField(getFileCategory(), getMemorySource(), displayCategory) == null
            ? getDefaultSortField()
            : AppPreferences.getInstance().getFileSortField(getFileCategory(), getMemorySource(), displayCategory);
    StorageLocation memorySource = getMemorySource();

    // At the internal storage root the field is read again with a null category key and falls back
    // to DEFAULT. Everywhere else DEFAULT becomes DATE_MODIFIED, so DEFAULT ordering survives only
    // at the internal root.
    if (memorySource != null && memorySource == StorageLocation.INTERNAL
        && getCurrentFolder() != null && getCurrentFolder() instanceof StorageRootItem) {
      sortField = AppPreferences.getInstance().getFileSortField(null, memorySource, displayCategory) == null
          ? SortField.DEFAULT
          : AppPreferences.getInstance().getFileSortField(null, memorySource, displayCategory);
    }else {
      if (sortField == SortField.DEFAULT) {
        sortField = SortField.DATE_MODIFIED;
      }
    }

    // Turning off change animations makes notifyItemChanged, called on every selection toggle,
    // redraw the row in place instead of cross-fading it.
    RecyclerView.ItemAnimator itemAnimator = rvFile.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }

    // Keeps scrollPosition at the first fully visible item; the manager returns
    // RecyclerView.NO_POSITION (-1) when no item is fully visible. GridLayoutManager extends
    // LinearLayoutManager, so grid layouts also take the first branch.
    rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(rvFile.getLayoutManager() instanceof LinearLayoutManager) {
          scrollPosition = ((LinearLayoutManager)rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
          scrollPosition = ((GridLayoutManager)rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
      }
    });

    // A closed or row-less cursor, or an empty list, shows the empty layout. Any other case builds
    // the adapter, including when neither source was set.
    if (cursor != null && (cursor.isClosed() || cursor.getCount() == 0)) {
      updateContentState(ListState.EMPTY);
    } else if (fileList != null && fileList.size() == 0) {
      updateContentState(ListState.EMPTY);
    } else {
      updateContentState(ListState.FILES);
    }

    // Search results cannot be pulled to refresh. Elsewhere the spinner is dismissed at once, and
    // a reload is asked of FolderContentActivity only when no selection mode is open. The saved
    // scroll position is zeroed first so the rebuilt list does not jump back to it.
    if (getActivity() instanceof SearchActivity) {
      swipeRefreshLayout.setEnabled(false);
    } else {
      swipeRefreshLayout.setOnRefreshListener(
          new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
              swipeRefreshLayout.setRefreshing(false);
              if (actionMode == null && getActivity() instanceof FolderContentActivity) {
                AppPreferences.getInstance().setScrollViewPosition(0);
                ((FolderContentActivity) getActivity()).refreshFiles();
              }
            }
          });
    }
    return rootView;
  }

  /**
   * Column counts come from ViewMode.getValue. Any mode other than the three listed returns null.
   */
  private RecyclerView.LayoutManager createLayoutManager(ViewMode viewMode) {
    switch (viewMode) {
      case LIST_VIEW:
        return new LinearLayoutManager(getActivity());
      case TWO_COLUMN_VIEW:
        return new GridLayoutManager(getActivity(), ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW));
      case FOUR_COLUMN_VIEW:
        return new GridLayoutManager(getActivity(), ViewMode.getValue(ViewMode.FOUR_COLUMN_VIEW));
    }
    return null;
  }

  /**
   * Verb used in the file-operation button text; any action other than copy or move gives an empty
   * label.
   */
  private String getActionLabel(FileAction fileSelectionAction) {
    switch (fileSelectionAction) {
      case COPY_TO:
        return getResources().getString(R.string.str_copy);
      case MOVE_TO:
        return getResources().getString(R.string.str_move);
    }
    return "";
  }

  /**
   * Cancel in the file-operation bar closes the whole host activity.
   */
  @OnClick(R.id.tvCancel)
  public void onCancelClick(View view) {
    getActivity().finish();
  }

  /**
   * Confirm button in file-operation mode. It runs the subclass's action on the selection and does
   * nothing when nothing is selected or getFileAction returns null.
   */
  @OnClick(R.id.btnFileOperation)
  public void onFileOperationClick(View view) {
    List<FileItem> selectedItemList = getSelectedFiles();
    FileAction fileAction = getFileAction();
    if (!selectedItemList.isEmpty() && fileAction != null) startFileOperation(fileAction, selectedItemList);
  }

  /**
   * Shares every selected item as one batch: each link is requested separately and the share sheet
   * opens only after the countdown reaches 0.
   */
  @OnClick(R.id.tv_share)
  public void onMultiSelectShareClick(View view) {
    // The shared clipboard list is emptied first, so afterwards it holds only the items whose
    // links succeeded.
    if (ClipboardState.items != null && !ClipboardState.items.isEmpty()) {
      ClipboardState.items.clear();
    }
    // Countdown starts at the selection size. Example: 3 selected with one unshareable gives 3,
    // the unshareable item brings it to 2, and two successes bring it to 0, opening the sheet with
    // 2 URIs.
    pendingShareCount = adapter.getSelectedCount();
    for (Integer position : adapter.getSelectedPositions()) {
      FileItem selectedFile;
      if (cursor != null) {
        cursor.moveToPosition(position);
        selectedFile = MediaQueryBuilder.getInstance().readItem(cursor);
      } else {
        selectedFile = fileList.get(position);
      }
      FileItem file = selectedFile;
      // With more than 100 items selected, the first item already fails this test and drops to the
      // next branch, which reports the limit and stops the loop before any request is made.
      if (pendingShareCount <= 100 && StorageManager2.getInstance().isShareable(file)) {
        ResultCallback<ShareLinkResult> shareCallback =
            new ResultCallback<ShareLinkResult>() {
              @Override
              public void onSuccess(ShareLinkResult result) {
                // handled on the UI thread, after the click has recorded the request
                if (getActivity() != null) getActivity().runOnUiThread(() -> shareLinkReady(result));
              }

              // Matches by object identity with the file captured for this request. When the count
              // reaches 0 the collected URIs are shared, the counter goes back to -1 and the
              // selection mode is closed.
              private void shareLinkReady(ShareLinkResult result) {
                String operationId = result.getTaskId();
                if (pendingTasks.isEmpty() || !pendingTasks.containsKey(operationId)) return;
                FileItem matchedItem = result.getFile();
                if (file == matchedItem) {
                  shareUris.add(result.getUri());
                  pendingShareCount--;
                  if (ClipboardState.items != null) {
                    ClipboardState.items.add(file);
                  }
                  if (pendingShareCount == 0) {
                    FileOpener.getInstance().shareFiles(shareUris, getActivity());
                    pendingShareCount = -1;
                    shareUris.clear();
                    resetPendingState();
                  }
                }
                pendingTasks.remove(operationId);
              }

              @Override
              public void onError(TreeNode node) {
                if (getActivity() != null) getActivity().runOnUiThread(() -> shareLinkFailed(node));
              }

              // A failure counts as resolved. If it is the last outstanding item, the collected
              // URIs are dropped and the error text is shown instead of a share sheet.
              private void shareLinkFailed(TreeNode node) {
                String operationId = node.getTaskId();
                if (pendingTasks.isEmpty()) return;
                if (!pendingTasks.containsKey(operationId)) return;
                FileItem matchedItem = node.getFileItem();
                if (file == matchedItem) {
                  pendingShareCount--;
                  if (pendingShareCount == 0) {
                    pendingShareCount = -1;
                    shareUris.clear();
                    if (getActivity() != null) {
                      getActivity()
                          .runOnUiThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  showSnackbar(node.getMessage());
                                  resetPendingState();
                                }
                              });
                    }
                  }
                }
                pendingTasks.remove(operationId);
              }
            };
        // The id is stored after the request returns. Both success and error handling are posted
        // to the UI thread, so they run after the put below has been done on that thread.
        String operationId = StorageManager2.getInstance().requestShareLink(file, shareCallback);
        pendingTasks.put(operationId, file);
      } else if (pendingShareCount > 100) {
        pendingShareCount = -1;
        showSnackbar(getResources().getString(R.string.error_share_more_items));
        resetPendingState();
        break;
      } else {
        pendingShareCount--;
        if (pendingShareCount == 0) {
          pendingShareCount = -1;
          showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
          resetPendingState();
        }
      }
    }

  }

  /**
   * Copy and move from the multi-select bar both go through startFileOperation, which also ends
   * the selection mode.
   */
  @OnClick(R.id.tv_copy)
  public void onCopyClick(View view) {
    List<FileItem> selectedItemList = getSelectedFiles();
    if (!selectedItemList.isEmpty()) startFileOperation(FileAction.COPY_TO, selectedItemList);
  }

  @OnClick(R.id.tv_move)
  public void onMoveClick(View view) {
    List<FileItem> selectedItemList = getSelectedFiles();
    if (!selectedItemList.isEmpty()) startFileOperation(FileAction.MOVE_TO, selectedItemList);
  }

  /**
   * Opens a popup whose labels and icons come from two parallel resource arrays; the chosen action
   * goes to popupListener together with the selected files.
   */
  @OnClick(R.id.tv_more)
  public void onMultiSelectMoreClick(View view) {
    List<FileItem> selectedFiles = getSelectedFiles();
    if (!selectedFiles.isEmpty()) {
      String[] items = getResources().getStringArray(R.array.action_multi_select_more_items);

      ListPopupWindowDialog listPopupWindow =
          new ListPopupWindowDialog(
              getActivity(),
              items,
              getResources().obtainTypedArray(R.array.action_multi_select_more_items_drawable),
              popupListener,
              selectedFiles);
      listPopupWindow.show();
    }
  }

  /**
   * Deletion asks for confirmation first; the title carries the selection count and the text names
   * the storage location.
   */
  @OnClick(R.id.tv_delete)
  public void onDeleteClick(View view) {
    List<FileItem> selectedItemList = getSelectedFiles();
    if (!selectedItemList.isEmpty()) {
      MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, selectedItemList.size()),
              getString(
                  R.string.str_delete_desc,
                  getString(FileIconProvider.getInstance().getMemorySourceName(getMemorySource()))),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  // Selection mode is ended before the transfer screen starts. The current scroll
                  // position is stored so that the next list build in updateContentState scrolls
                  // back to it once.
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                  AppPreferences.getInstance().setScrollViewPosition(scrollPosition);
                  Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable(
                      "memorySourceString", getMemorySource());
                  bundle.putSerializable("fileAction", FileAction.DELETE);
                  // The selection is placed in QueryCache, and the value setItemList returns is
                  // what this extra carries to the transfer activity.
                  intent.putExtra(
                      "fileSelectionAction",
                      QueryCache.getInstance().setItemList(selectedItemList));
                  bundle.putSerializable("fileMetaData", null);
                  intent.putExtra("fileMetaDataList", -1);
                  intent.putExtras(bundle);
                  startActivity(intent);
                }

                @Override
                public void onCancel() {
                  // Cancelling empties the local list and leaves selection mode.
                  selectedItemList.clear();
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                }
              })
          .show(getFragmentManager(), "");
    }
  }

  /**
   * The loading animation is shown while a rename is pending and hidden by whichever rename
   * callback claims the request.
   */
  private void showLoading() {
    LoadingAnimator.getInstance().show(imgLoadingFiles, getActivity());
  }

  private void hideLoading() {
    LoadingAnimator.getInstance().hide(imgLoadingFiles, getActivity());
  }

  /**
   * Opens the copy or move flow for the given items, marked as started from a folder view and not
   * as a file selection, then ends any open selection mode.
   */
  private void startFileOperation(final FileAction fileAction, List<FileItem> selectedItemList) {
    Intent intent = new Intent(getActivity(), FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    intent.putExtra(
        "fileSelectionAction",
        QueryCache.getInstance().setItemList(selectedItemList));
    intent.putExtra("isFileSelection", false);
    intent.putExtra(
        "fileOperationInitiationType", ContentKind.FOLDER);
    startActivity(intent);
    if (actionMode != null) actionMode.finish();
  }

  /**
   * Only SAFETY_VAULT is acted on; every other action from the more popup is ignored here.
   */
  private ListPopupWindowDialog.ListActionListener popupListener =
      new ListPopupWindowDialog.ListActionListener() {
        @Override
        public void onAction(FileAction action, List<FileItem> files) {
          switch (action) {
            case SAFETY_VAULT:
              if (actionMode != null) {
                actionMode.finish();
              }
              Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
              break;
          }
        }
      };

  /**
   * When true, selection drives the single confirm button labelled from getFileAction instead of
   * the share/copy/move/delete bar. In that mode folder navigation goes through onNavigate, and
   * saved view types are ignored.
   */
  protected abstract boolean isFileOperationMode();

  /**
   * Turns the adapter's selected positions into items. With a cursor each row is read after moving
   * to its position, so the cursor is left on the last selected row. Returns an empty list when
   * nothing is selected.
   */
  private List<FileItem> getSelectedFiles() {
    List<FileItem> selectedItemList = new ArrayList<>();
    for (Integer position : adapter.getSelectedPositions()) {
      FileItem selectedFile;
      if (cursor != null) {
        cursor.moveToPosition(position);
        selectedFile = MediaQueryBuilder.getInstance().readItem(cursor);
      } else {
        selectedFile = fileList.get(position);
      }
      selectedItemList.add(selectedFile);
    }
    return selectedItemList;
  }

  /**
   * Shared by every ActionMode this fragment starts. It shows the menu that fits the mode and
   * tells the host when selection mode begins and ends.
   */
  private class MultiSelectActionCallback implements ActionMode.Callback {

    /**
     * In file-operation mode the normal bar is made INVISIBLE, not GONE, so it still takes up
     * layout space. The share entry is hidden for the FENNEDEX source, and rows become selectable
     * only in normal mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      if (isFileOperationMode()) {
        llBottomMenuFileOperation.setVisibility(View.VISIBLE);
        llBottomMenu.setVisibility(View.INVISIBLE);
      } else {
        llBottomMenu.setVisibility(View.VISIBLE);
        llBottomMenuFileOperation.setVisibility(View.GONE);
        if (StorageLocation.FENNEDEX.equals(getMemorySource())) {
          tvShare.setVisibility(View.GONE);
        }
        if (adapter != null) adapter.setSelectable(true);
      }
      interactionListener.setActionModeActive(true);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return true;
    }

    /**
     * Repeats the menu visibility for the current mode; returning false reports the click as not
     * handled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (isFileOperationMode()) {
        llBottomMenuFileOperation.setVisibility(View.VISIBLE);
        llBottomMenu.setVisibility(View.INVISIBLE);
      } else {
        llBottomMenu.setVisibility(View.VISIBLE);
        llBottomMenuFileOperation.setVisibility(View.GONE);
      }
      return false;
    }

    /**
     * In file-operation mode the selection and menus are left as they are. In normal mode both
     * bars are hidden, the selection is cleared and every row is redrawn without selection state.
     * Nulling actionMode lets the next long press start a fresh mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      if (isFileOperationMode()) {
        if (interactionListener != null) {
          interactionListener.setActionModeActive(false);
        }
      } else {
        llBottomMenu.setVisibility(View.GONE);
        llBottomMenuFileOperation.setVisibility(View.GONE);
        if (interactionListener != null) {
          interactionListener.setActionModeActive(false);
        }

        if (adapter != null) {
          adapter.clearSelection();
          adapter.setSelectable(false);
          adapter.notifyDataSetChanged();
        }
      }
      actionMode = null;
    }
  }

  /**
   * Java reads the test as (adapter exists and has rows) or file-operation mode. When it passes,
   * an existing mode is reused, and the title and check state are reset to zero with both bars
   * hidden.
   */
  public void startActionMode() {
    if (adapter != null && adapter.getItemCount() > 0 || isFileOperationMode()) {
      if (actionMode == null) {
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
      }
      interactionListener.onCheckStateChanged(CheckState.UNCHECKED);
      actionMode.setTitle(getString(R.string.selected_count, 0));
      llBottomMenu.setVisibility(View.GONE);
      llBottomMenuFileOperation.setVisibility(View.GONE);
    }
  }

  /**
   * Toggles one row and syncs the title, bars and host check state. Example with 10 rows: 3
   * selected reports PARTIAL_CHECKED, 10 reports CHECKED, and 0 hides both bars and reports
   * UNCHECKED while the mode stays open.
   */
  private void updateSelection(int position) {
    adapter.toggleSelection(position);
    adapter.notifyItemChanged(position);
    int selectedCount = adapter.getSelectedCount();
    if (selectedCount == 0) {
      actionMode.setTitle(
          FontManager.getInstance()
              .applyFont(getActivity(), getString(R.string.selected_count, 0), "common_sans_regular.otf"));
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      llBottomMenu.setVisibility(View.GONE);
      llBottomMenuFileOperation.setVisibility(View.GONE);
      interactionListener.onCheckStateChanged(CheckState.UNCHECKED);
    } else {
      actionMode.setTitle(
          FontManager.getInstance()
              .applyFont(
                  getActivity(),
                  getString(R.string.selected_count, selectedCount),
                  "common_sans_regular.otf"));
      if (isFileOperationMode()) {
        llBottomMenuFileOperation.setVisibility(View.VISIBLE);
        btnFileOperation.setText(
            getString(
                R.string.str_file_copy_move_desc,
                getActionLabel(getFileAction()),
                selectedCount));
        llBottomMenu.setVisibility(View.INVISIBLE);
      } else {
        llBottomMenu.setVisibility(View.VISIBLE);
        llBottomMenuFileOperation.setVisibility(View.GONE);
      }
      // All rows selected counts as CHECKED; any smaller non-zero count is PARTIAL_CHECKED.
      if (selectedCount == adapter.getItemCount()) {
        interactionListener.onCheckStateChanged(CheckState.CHECKED);
      } else{
        interactionListener.onCheckStateChanged(CheckState.PARTIAL_CHECKED);
      }
      // Keeps the row that was just toggled on screen.
      scrollToItem(position);
    }
  }

  private void scrollToItem(int position) {
    if (rvFile != null) {
      rvFile.scrollToPosition(position);
    }
  }

  /**
   * Called by the host; it needs an active action mode because the title is set without a check.
   * The bar shown depends on the mode, as in updateSelection.
   */
  public void selectAll() {
    if (adapter != null) {
      adapter.selectAll();
      int selectedCount = adapter.getSelectedCount();
      actionMode.setTitle(getString(R.string.selected_count, selectedCount));
      if (isFileOperationMode()) {
        llBottomMenu.setVisibility(View.INVISIBLE);
        llBottomMenuFileOperation.setVisibility(View.VISIBLE);
        btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(getFileAction()), selectedCount));
      } else {
        llBottomMenu.setVisibility(View.VISIBLE);
        llBottomMenuFileOperation.setVisibility(View.GONE);
      }
      interactionListener.onCheckStateChanged(CheckState.CHECKED);
    }
  }

  /**
   * Clears the selection but keeps the action mode open, so the title then shows 0.
   */
  public void deselectAll() {
    if (adapter != null) {
      adapter.clearSelectionAndNotify();
      actionMode.setTitle(getString(R.string.selected_count, adapter.getSelectedCount()));
      llBottomMenu.setVisibility(View.GONE);
      llBottomMenuFileOperation.setVisibility(View.GONE);
      interactionListener.onCheckStateChanged(CheckState.UNCHECKED);
    }
  }

  /**
   * Passed to the host's media openers. In onItemClick it is false in the IMAGE and VIDEO branches
   * and true for AUDIO.
   */
  private boolean isAudioFile(FileItem fileMedia) {
    return fileMedia.getType() == FileCategory.AUDIO;
  }

  /**
   * FILES builds a new adapter from the cursor if one is set, otherwise from the list. Layout and
   * spacing come from the viewMode field.
   */
  private void updateContentState(ListState state) {
    switch (state) {
      case FILES:
        rvFile.setVisibility(View.VISIBLE);
        llEmptyLayout.setVisibility(View.GONE);
        // The cursor adapter receives the file-operation flag, while the list adapter receives
        // displayCategory instead.
        if (cursor != null) {
          adapter =
            new FilesRecyclerViewAdapter(
                cursor,
                getActivity(),
                viewMode,
                getMemorySource(),
                isFileOperationMode(),
                this);
        } else {
          adapter =
              new FilesRecyclerViewAdapter(
                  fileList,
                  getActivity(),
                  viewMode,
                  displayCategory,
                  getMemorySource(),
                  this);
        }
        // A new layout manager is set on every build, which is how setViewMode switches between
        // list and grid.
        rvFile.setLayoutManager(createLayoutManager(viewMode));
        // All existing decorations are removed first, so repeated builds do not stack grid
        // spacing; list view gets no decoration at all.
        while (rvFile.getItemDecorationCount() > 0) {
          rvFile.removeItemDecorationAt(0);
        }
        if (viewMode == ViewMode.TWO_COLUMN_VIEW) {
          int spacing = getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing);
          rvFile.addItemDecoration(
              new GridSpacingDecoration(spacing, ViewMode.getValue(viewMode)));
        } else if (viewMode == ViewMode.FOUR_COLUMN_VIEW) {
          int spacing =
              getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing_four_column);
          rvFile.addItemDecoration(
              new GridSpacingDecoration(spacing, ViewMode.getValue(viewMode)));
        }
        // A positive position from the subclass overrides the one tracked by the scroll listener.
        if (getSavedScrollPosition() > 0) {
          scrollPosition = getSavedScrollPosition();
        }
        // A position saved in preferences, for example before a delete, wins once and is then
        // reset to 0 so later builds ignore it. If the preference read throws, the local position
        // is used instead.
        try {
          if (AppPreferences.getInstance().getScrollViewPosition() > 0) {
            rvFile.scrollToPosition(AppPreferences.getInstance().getScrollViewPosition());
            AppPreferences.getInstance().setScrollViewPosition(0);
          } else {
            rvFile.scrollToPosition(scrollPosition);
          }
        } catch (Exception e) {
          rvFile.scrollToPosition(scrollPosition);
        }
        rvFile.setAdapter(adapter);
        break;
      // Shows the empty message, with separate wording for internal storage, and releases the
      // cursor and adapter.
      case EMPTY:
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.VISIBLE);
        if (getMemorySource() == StorageLocation.INTERNAL) {
          tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
        } else {
          tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
        }
        releaseCursor();
        break;
    }
  }

  /**
   * Closes the cursor but keeps the field. A later onCreateView then sees a closed cursor and
   * shows the empty layout again until setCursor gives a new one.
   */
  private void releaseCursor() {
    if (cursor != null) {
      cursor.close();
    }
    adapter = null;
  }

  /**
   * Anchored to the list container, so the fragment's view must exist when this is called.
   */
  private void showSnackbar(String message){
    Snackbar.make(rlListFiles, message, Snackbar.LENGTH_SHORT).show();
  }

  /**
   * Posted to the UI thread: it forgets every pending id, so late results are ignored, and ends
   * selection mode. Nothing happens while detached.
   */
  public void resetPendingState() {
    if (getActivity() != null) {
      getActivity()
          .runOnUiThread(
              new Runnable() {
                @Override
                public void run() {
                  if (pendingTasks != null) pendingTasks.clear();
                  if (actionMode != null) actionMode.finish();
                }
              });
    }
  }

  /**
   * Single-item share: one link request, whose result replaces the clipboard contents and opens
   * the share sheet with that one URI.
   */
  @Override
  public void share(final FileItem file) {
    ResultCallback<ShareLinkResult> shareCallback =
        new ResultCallback<ShareLinkResult>() {
          @Override
          public void onSuccess(ShareLinkResult result) {
            // handled on the UI thread, after share() has recorded the request
            if (getActivity() != null) getActivity().runOnUiThread(() -> shareLinkReady(result));
          }

          private void shareLinkReady(ShareLinkResult result) {
            String operationId = result.getTaskId();
            if (pendingTasks.isEmpty() || !pendingTasks.containsKey(operationId)) return;
            FileItem matchedItem = result.getFile();
            if (file == matchedItem) {
              if (ClipboardState.items != null) {
                if (!ClipboardState.items.isEmpty()) {
                  ClipboardState.items.clear();
                }
                ClipboardState.items.add(file);
              }
              FileOpener.getInstance().share(result.getUri(), getActivity());
            }
            pendingTasks.remove(operationId);
          }

          // Unlike the success path, the pending-id checks and the removal run directly in
          // onError; only the snackbar is posted to the UI thread.
          @Override
          public void onError(TreeNode node) {
            String operationId = node.getTaskId();
            if (pendingTasks.isEmpty()) return;
            if (!pendingTasks.containsKey(operationId)) return;

            FileItem matchedItem = node.getFileItem();
            if (file == matchedItem && getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          showSnackbar(node.getMessage());
                        }
                      });
            }
            pendingTasks.remove(operationId);
          }
        };
    String operationId = StorageManager2.getInstance().requestShareLink(file, shareCallback);
    pendingTasks.put(operationId, file);
  }

  /**
   * Adds a recent entry only when the store has none for the file's URI, then marks the file
   * opened. Any failure is logged and swallowed, so opening the file still goes ahead.
   */
  private void recordRecentFile(FileItem file) {
    try {
      FileMetadataStore fileMetaHelper = StorageManager2.getInstance().getMetadataStore();
      if (fileMetaHelper.getByUri(file.getUri()) == null)
        fileMetaHelper.insert2(new RecentEntry(file));
      fileMetaHelper.markOpened(file);
    } catch (Exception e) {
      Timber.e(e, e.getMessage());
    }
  }

  /**
   * Asks for a URI another app can open, then shows the system open-with chooser. Results with an
   * empty or unknown id are dropped; on success the id is removed only after the chooser is
   * launched on the UI thread.
   */
  @Override
  public void openIn(final FileItem file) {
    ResultCallback<DownloadResult> downloadCallback =
        new ResultCallback<DownloadResult>() {
          @Override
          public void onSuccess(DownloadResult result) {
            String operationId = result.getTaskId();
            if (TextUtils.isEmpty(operationId) || !pendingTasks.containsKey(operationId)) return;
            if (getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          FileOpener.getInstance().openWith(result.getUri(), getActivity());
                          pendingTasks.remove(operationId);
                        }
                      });
            }
          }

          @Override
          public void onError(TreeNode node) {

            String operationId = node.getTaskId();
            if (TextUtils.isEmpty(operationId) || !pendingTasks.containsKey(operationId)) return;
            pendingTasks.remove(operationId);
            if (getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          showSnackbar(node.getMessage());
                        }
                      });
            }
          }
        };
    String operationId = StorageManager2.getInstance().requestUsableFileUri(file, downloadCallback);
    pendingTasks.put(operationId, file);
  }

  /**
   * The rename dialog is pre-filled with the current name; its title uses an empty argument for
   * the name placeholder.
   */
  @Override
  public void rename(final FileItem file) {
    final TextInputFileActionDialog dialog =
        TextInputFileActionDialog.newInstance(
            getResources()
                .getString(
                    R.string.str_rename_file, ""),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            file.getName(),
            FileAction.RENAME,
            null);
    dialog.setCallback(
        new TextInputFileActionDialog.TextInputCallback() {
          @Override
          public void onConfirm(final String inputText) {
            // The keyboard is hidden before the loading animation appears.
            InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);
            showLoading();
            // Both outcomes claim the request by removing its id on the UI thread. A null result
            // from remove means the id is unknown or was already handled, so loading is hidden
            // only for the matching request.
            ResultCallback<RenameResult> renameCallback =
                new ResultCallback<RenameResult>() {
                  @Override
                  public void onSuccess(final RenameResult result) {
                    String operationId = result.getTaskId();
                    if (getActivity() != null) {
                      getActivity()
                          .runOnUiThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  // checked here, after rename() has recorded the request
                                  if (TextUtils.isEmpty(operationId) || pendingTasks.remove(operationId) == null)
                                    return;
                                  hideLoading();
                                  // Folder screens report the old and new names in a snackbar, and
                                  // the wording depends on whether the item is a folder; they and
                                  // search screens reload their lists.
                                  if (getActivity() instanceof FolderContentActivity) {
                                    String msg = file.getType() == FileCategory.FOLDER
                                        ? getResources().getString(R.string.str_rename_folder_notification, file.getName(), inputText)
                                        : getResources().getString(R.string.str_rename_file_notification, file.getName(), inputText);
                                    ((FolderContentActivity) getActivity()).showSnackbarMessage(msg);
                                    ((FolderContentActivity) getActivity()).refreshFiles();
                                  } else if(getActivity() instanceof SearchActivity) {
                                    ((SearchActivity) getActivity()).refreshSearch();
                                  }
                                }
                              });
                    }
                  }

                  @Override
                  public void onError(final TreeNode node) {
                    String operationId = node.getTaskId();
                    if (getActivity() != null) {
                      getActivity()
                          .runOnUiThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  if (TextUtils.isEmpty(operationId) || pendingTasks.remove(operationId) == null)
                                    return;
                                  hideLoading();
                                  showSnackbar(node.getMessage());
                                }
                              });
                    }
                  }
                };

            // The rename request also receives the host activity, cast to AppCompatActivity.
            String operationId =
                StorageManager2.getInstance()
                    .requestRenameFile(file, inputText, renameCallback, (AppCompatActivity) getActivity());

            pendingTasks.put(operationId, file);
          }

          // Cancelling the dialog starts no request and leaves everything unchanged.
          @Override
          public void onCancel() {
          }
        });
    dialog.show(getFragmentManager(), "");
  }

  /**
   * Wraps the single file in a one-item list and reuses the shared copy path, which also ends any
   * open selection mode.
   */
  @Override
  public void copyTo(final FileItem file) {
    List<FileItem> selectedFiles = new ArrayList<>();
    selectedFiles.add(file);
    if (!selectedFiles.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, selectedFiles);
    }
  }

  /**
   * Same as copyTo, but starts the move flow.
   */
  @Override
  public void moveTo(final FileItem file) {
    List<FileItem> selectedFiles = new ArrayList<>();
    selectedFiles.add(file);
    if (!selectedFiles.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, selectedFiles);
    }
  }

  /**
   * The item travels to the info screen as a Serializable extra.
   */
  @Override
  public void showInfo(FileItem fileMetaData) {
    Intent intent = new Intent(getActivity(), InfoActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("fileMetaData", fileMetaData);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Single-item delete follows the multi-select flow, except that the text falls back to a wording
   * without the location when getMemorySource is null, and the transfer starts only while an
   * activity is attached.
   */
  @Override
  public void delete(final FileItem file) {
    final List<FileItem> selectedFiles = new ArrayList<>();
    selectedFiles.add(file);
    if (!selectedFiles.isEmpty()) {
      MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, selectedFiles.size()),
              getMemorySource() != null
                  ? getString(
                      R.string.str_delete_desc,
                      getString(FileIconProvider.getInstance().getMemorySourceName(getMemorySource())))
                  : getString(R.string.str_delete_desc_without_memory_source),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                  if (getActivity() != null) {
                    AppPreferences.getInstance().setScrollViewPosition(scrollPosition);
                    Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", getMemorySource());
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra(
                        "fileSelectionAction",
                        QueryCache.getInstance().setItemList(selectedFiles));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                  }
                }

                @Override
                public void onCancel() {
                  selectedFiles.clear();
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                }
              })
          .show(getFragmentManager(), "");
    }
  }

  /**
   * Only stores the list; it is read at the next updateContentState, from onCreateView or
   * setViewMode.
   */
  public void setFileList(List<FileItem> fileList) {
    this.fileList = fileList;
  }

  /**
   * Rebuilds at once only while an adapter exists, that is while files are shown. A value set
   * before onCreateView is replaced there by the saved preference or the default.
   */
  public void setViewMode(ViewMode mode) {
    this.viewMode = mode;
    if (adapter != null) updateContentState(ListState.FILES);
  }

  /**
   * Per-item counterpart of the popup's SAFETY_VAULT entry, with the same toast.
   */
  @Override
  public void safetyVault(FileItem file) {
    Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  /**
   * The host activity must implement ListCallbacks, otherwise attaching throws.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ListCallbacks) {
      interactionListener = (ListCallbacks) context;
    } else {
      throw new RuntimeException(
          context.toString() + " must implement OnListFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    interactionListener = null;
  }

  /**
   * While selection mode is open, a tap toggles the row instead of opening it; null items are
   * ignored otherwise.
   */
  @Override
  public void onItemClick(final FileItem item, int position, StorageLocation source) {
    if (actionMode != null) {
      updateSelection(position);
      return;
    }

    if (item == null) {
      return;
    }

    StorageManager2.getInstance().getMetadataStore();
    // Images and videos go to openMedia and audio to playAudio, each with the folder, sort
    // settings and position. Folders open with the subclass default view mode and the current
    // scroll position; any other type goes to openFile. Every type except folders is recorded as
    // recently opened.
    switch (item.getType()) {
      case IMAGE:
        interactionListener.openMedia(
            item,
            getCurrentFolder(),
            sortOrder,
            sortField,
            getFileCategory(),
            source,
            isAudioFile(item),
            position);
        recordRecentFile(item);
        break;
      case AUDIO:
        interactionListener.playAudio(
            item,
            getCurrentFolder(),
            sortOrder,
            sortField,
            getFileCategory(),
            source,
            isAudioFile(item),
            position);
        recordRecentFile(item);
        break;
      case VIDEO:
        interactionListener.openMedia(
            item,
            getCurrentFolder(),
            sortOrder,
            sortField,
            getFileCategory(),
            source,
            isAudioFile(item),
            position);
        recordRecentFile(item);
        break;
      case FOLDER:
        interactionListener.openFolder(item, source, getDefaultViewMode(), scrollPosition);
        break;
      default:
        interactionListener.openFile(item);
        recordRecentFile(item);
        break;
    }
  }

  /**
   * Subclasses can turn long press off. Otherwise it starts selection mode if needed and toggles
   * the pressed row.
   */
  @Override
  public void onItemLongClick(FileItem fileMetaData, int position, StorageLocation memorySource) {
    if (isLongPressDisabled()) return;
    if (actionMode == null) {
      actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }
    updateSelection(position);
  }

  /**
   * Acts only in file-operation mode and only on folders: the host opens the folder and its check
   * state is reset to UNCHECKED.
   */
  @Override
  public void onNavigate(FileItem file, int position, StorageLocation source) {
    if (isFileOperationMode() && file.getType() == FileCategory.FOLDER) {
      interactionListener.openFolder(file, source, getDefaultViewMode(), scrollPosition);
      interactionListener.onCheckStateChanged(CheckState.UNCHECKED);
    }
  }

  /**
   * Only stores the cursor; the adapter is built from it at the next updateContentState.
   */
  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  /**
   * onCreateView inflates fragment_list itself, so no layout id is returned here.
   */
  @Override
  public int getLayoutResId() {
    return 0;
  }

  /**
   * Action named on the confirm button in file-operation mode; null stops the confirm click from
   * doing anything.
   */
  protected abstract FileAction getFileAction();

  protected abstract ViewMode getDefaultViewMode();

  protected abstract SortOrder getDefaultSortOrder();

  protected abstract SortField getDefaultSortField();

  protected abstract boolean isLongPressDisabled();

  /**
   * A value above 0 overrides the tracked scroll position when the list is built.
   */
  protected abstract int getSavedScrollPosition();

  protected abstract FileCategory getFileCategory();

  /**
   * May be null: delete checks for it, and the multi-select share bar is hidden for the FENNEDEX
   * source.
   */
  protected abstract StorageLocation getMemorySource();

  /**
   * Passed to the media openers; at internal storage a StorageRootItem here selects the root sort
   * key.
   */
  protected abstract FileItem getCurrentFolder();

  /**
   * Reported to the host through onCheckStateChanged: CHECKED when every row is selected,
   * PARTIAL_CHECKED for some, UNCHECKED for none.
   */
  public enum CheckState {
    CHECKED(0),
    PARTIAL_CHECKED(1),
    UNCHECKED(2);
    private int mValue;

    CheckState(int value) {
      mValue = value;
    }
  }
}
