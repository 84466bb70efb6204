/*
 * Base for photo-timeline fragments: it supplies the multi-select flow, while subclasses own the
 * items and the selection state through the abstract methods. The overflow popup either swaps in a
 * new content fragment or calls startActionMode. That mode's callback turns selection mode on, and
 * on close it hides the bottom menu and resets the selection UI. Bottom-menu clicks read
 * getSelectedItems and pass the list to a file-operation screen, a delete confirmation, a list
 * popup or the share flow. Sharing keeps shareCount, shareUris and pendingShareItems across
 * asynchronous link callbacks and opens the share sheet once every counted request has answered.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Intent;
import android.net.Uri;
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
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.dialog.popup.PhotoTimelinePopUpWindow;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.preferences.LayoutFragment;
import app.browse.TreeNode;
import album.QueryCache;
import clipboard.ClipboardState;
import album.FileItem;
import files.ResultCallback;
import model.DisplayMode;
import model.FileAction;
import model.StorageLocation;
import app.backup2.AppPreferences;
import results.ShareLinkResult;
import app.permission.StorageManager2;
import app.util.FileOpener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PhotoTimelineBaseFragment extends LayoutFragment {

  /**
   * Compared against FENNEDEX in updateBottomMenu to keep the share entry hidden.
   */
  protected StorageLocation storageType;
  @BindView(R.id.ll_bottom_menu)
  LinearLayout llBottomMenu;
  @BindView(R.id.cLParent)
  ConstraintLayout cLParent;
  @BindView(R.id.tv_share)
  TextViewCustomFont tvShare;
  /**
   * Bound as optional, so it may be null; every use in this class checks for that.
   */
  @BindView(R.id.cbSelectSelectAll)
  protected CheckBox cbSelectSelectAll;
  @BindView(R.id.llSelectSelectAll)
  protected LinearLayout llSelectSelectAll;
  @BindView(R.id.tvSelectAll)
  TextView tvSelectAll;
  /**
   * One callback instance is reused each time startActionMode begins a new mode.
   */
  private ActionModeCallback actionModeCallback = new ActionModeCallback();
  /**
   * Non-null only between startActionMode and onDestroyActionMode; isActionModeActive and several
   * handlers test it.
   */
  private ActionMode actionMode;
  /**
   * Passed to each new PhotoTimelinePopUpWindow; set through setMenuListener.
   */
  private DisplayMode menuListener;
  private PhotoTimelinePopUpWindow popUpWindow;
  /**
   * Maps each request key returned by requestShareLink to its item. A callback only counts when
   * its key is still here, so callbacks that arrive after onDestroyView clears the map are
   * ignored.
   */
  private HashMap<String, FileItem> pendingShareItems = new HashMap<>();
  // Share links still to be resolved; -1 while no share is running.
  private int shareCount = -1;
  /**
   * Collects links from successful callbacks until shareCount reaches zero, then is copied out and
   * cleared.
   */
  private ArrayList<Uri> shareUris = new ArrayList<>();
  /**
   * Saved as the scroll position before a confirmed delete; it stays 0 unless assigned elsewhere.
   */
  int fileSourceId = 0;
  private PhotoTimelinePopUpWindow.ClickListener popUpClickListener =
      new PhotoTimelinePopUpWindow.ClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case R.id.layout:
              // Replaces whatever is in content_frame with a fresh fragment from the subclass, so
              // this fragment is removed by the replace.
              getActivity()
                  .getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.content_frame, createContentFragment())
                  .commit();
              break;
            case R.id.select:
              // Passing true resets the title to 0 and hides the bottom menu, rather than reading
              // the current selection.
              startActionMode(true);
              break;
          }
        }
      };

  private ListPopupWindowDialog.ListActionListener listPopupListener =
      (action, selectedItems) -> {
        switch (action) {
          case SELECT_ALL:
            // Select-all from the list popup only applies while an action mode is running.
            if (actionMode != null) {
              selectAllItems();
            }
            break;
          default:
            break;
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first keeps items already in the menu from being duplicated by the inflate below.
    menu.clear();
    inflater.inflate(R.menu.menu_search_add_more, menu);

    menu.findItem(R.id.action_new_folder).setVisible(false);
    menu.findItem(R.id.action_search_files).setVisible(false);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_search_files:
        Toast.makeText(getContext(), "Search Icon clicked", Toast.LENGTH_LONG).show();
        break;
      case R.id.action_more:
        // Each tap builds a new popup and overwrites the previous reference; showPopup runs before
        // bindClickListeners.
        popUpWindow =
            new PhotoTimelinePopUpWindow(
                112,
                224,
                R.layout.action_bar_photo_timeline,
                getActivity(),
                getActivity().findViewById(R.id.action_more),
                -183,
                -45,
                popUpClickListener,
                menuListener);
        popUpWindow.showPopup();
        popUpWindow.bindClickListeners();
        break;
      case android.R.id.home:
        getActivity().onBackPressed();
        break;
    }

    // Handled items also fall through here, so the result is whatever the superclass returns.
    return super.onOptionsItemSelected(item);
  }

  @OnClick(R.id.tvSelectAll)
  public void onSelectAllItemsClick(View view) {
    // With no checkbox bound, the label click does nothing; this method only flips the checked
    // state and selects no items itself.
    if (cbSelectSelectAll != null) {
      if (cbSelectSelectAll.isChecked()) {
        cbSelectSelectAll.setChecked(false);
      } else {
        cbSelectSelectAll.setChecked(true);
      }
    }
  }

  public abstract int getItemCount();

  /**
   * Posts to the UI thread so share callbacks can call it as well as click handlers. actionMode is
   * read when the Runnable runs, so a mode already finished by then is skipped.
   */
  private void finishActionMode() {
    if (getActivity() != null) {
      getActivity()
          .runOnUiThread(
              new Runnable() {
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
   * On FENNEDEX storage the share entry stays hidden even when the menu is made visible.
   */
  private void updateBottomMenu(int visible) {
    llBottomMenu.setVisibility(visible);

    if (StorageLocation.FENNEDEX.equals(storageType)) {
      tvShare.setVisibility(View.GONE);
    }
  }

  private void updateSelectedCount(int count) {
    // Uses actionMode without a null check, so callers must have a mode running.
    actionMode.setTitle(getString(R.string.selected_count, count));
  }

  private void showSnackbar(String message) {
    Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT).show();
  }

  private class ActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      // Entering the mode turns on the subclass's selection mode; returning true lets the mode
      // start.
      setSelectionMode(true);
      return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem) {
      // Returns false, so menu items of the mode are not handled here.
      return false;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
      // Tear-down undoes startActionMode: the menu is hidden, selection mode is off and select-all
      // is unchecked. Nulling actionMode lets the next startActionMode create a new mode.
      updateBottomMenu(View.GONE);
      setSelectionMode(false);
      if (cbSelectSelectAll != null) {
        cbSelectSelectAll.setChecked(false);
      }
      actionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      return true;
    }
  }

  @OnClick(R.id.tv_copy)
  public void onCopyClick(View view) {
    // An empty selection makes copy a no-op; move and delete below follow the same rule.
    List<FileItem> fileItems = getSelectedItems();
    if (!fileItems.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, fileItems);
    }
  }

  @OnClick(R.id.tv_move)
  public void onMoveClick(View view) {
    List<FileItem> fileItems = getSelectedItems();
    if (!fileItems.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, fileItems);
    }
  }

  @OnClick(R.id.tv_delete)
  public void onDeleteClick(View view) {
    List<FileItem> fileItems = getSelectedItems();
    if (!fileItems.isEmpty()) {
      // The title is formatted with the number of selected items.
      MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, fileItems.size()),
              getString(R.string.str_delete_desc_without_memory_source),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {

                @Override
                public void onConfirm() {
                  // Finishing the mode triggers onDestroyActionMode, which resets the selection UI
                  // before the transfer screen starts.
                  if (actionMode != null) {
                    actionMode.finish();
                  }
                  AppPreferences.getInstance().setScrollViewPosition(fileSourceId);
                  Intent intent =
                      new Intent(getActivity(), FileTransferActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("memorySourceString", null);
                  bundle.putSerializable("fileAction", FileAction.DELETE);
                  // The intent carries what QueryCache.setItemList returns for the list, not the
                  // list itself.
                  intent.putExtra(
                      "fileSelectionAction",
                      QueryCache.getInstance().setItemList(fileItems));
                  bundle.putSerializable("fileMetaData", null);
                  intent.putExtra("fileMetaDataList", -1);
                  intent.putExtras(bundle);
                  startActivity(intent);
                }

                @Override
                public void onCancel() {
                  // Clears the list returned by getSelectedItems, then ends the mode.
                  fileItems.clear();
                  finishActionMode();
                }
              })
          .show(getFragmentManager(), "");
    }
  }

  @OnClick(R.id.tv_more)
  public void onMultiSelectMoreClick(View view) {
    List<FileItem> fileItems = getSelectedItems();
    if (!fileItems.isEmpty()) {
      // The popup receives the selected items along with the labels and their drawables; its
      // SELECT_ALL answer reaches listPopupListener.
      String[] actions = getResources().getStringArray(R.array.photo_timeline_more_action_items);
      ListPopupWindowDialog popupWindowDialog =
          new ListPopupWindowDialog(
              getActivity(),
              actions,
              getResources().obtainTypedArray(R.array.photo_timeline_more_action_items_drawables),
              listPopupListener,
              fileItems);
      popupWindowDialog.show();
    }
  }

  @OnClick(R.id.tv_share)
  public void onMultiSelectShareClick(View view) {
    // Clipboard items are emptied at the start, and each successful share callback adds its item
    // back.
    if (ClipboardState.items != null && !ClipboardState.items.isEmpty()) {
      ClipboardState.items.clear();
    }
    List<FileItem> fileItems = getSelectedItems();
    // shareCount starts at the selection size, and each item's outcome lowers it by one, whichever
    // branch settles it. Example: with 3 items where the second is not shareable, the loop lowers
    // it to 2, then two callbacks bring it to 0 and the share sheet opens with 2 links.
    shareCount = fileItems.size();
    for (FileItem item : fileItems) {
      // Selections over 100 items, and items that isShareable rejects, take the else branch.
      if (shareCount <= 100 && StorageManager2.getInstance().isShareable(item)) {
        ResultCallback requestFolderResultCallBack =
            new ResultCallback<ShareLinkResult>() {
              @Override
              public void onSuccess(ShareLinkResult result) {
                String key = result.getKey();

                // A key not in the map belongs to a request already settled or dropped by
                // onDestroyView, so it changes nothing.
                if (!pendingShareItems.isEmpty() && pendingShareItems.containsKey(key)) {
                  FileItem fileItem = result.getFileItem();

                  // Compared by reference: the result must carry the same FileItem object captured
                  // for this request.
                  if (item == fileItem) {
                    shareUris.add(result.getLink());
                    shareCount--;
                    if (ClipboardState.items != null) {
                      ClipboardState.items.add(item);
                    }

                    // Reached by whichever request finishes last; items that failed earlier are
                    // simply absent from the shared links.
                    if (shareCount == 0) {
                      // A copy is passed so that clearing shareUris right after does not empty the
                      // list being shared; -1 then marks that no share is running.
                      FileOpener.getInstance()
                          .shareFiles(new ArrayList<>(shareUris), getActivity());
                      shareCount = -1;
                      shareUris.clear();
                      finishActionMode();
                    }
                  }

                  // The key is removed even when the items do not match, so each key is consumed
                  // once.
                  pendingShareItems.remove(key);
                }
              }

              @Override
              public void onError(TreeNode data) {
                String key = data.getName();

                if (!pendingShareItems.isEmpty() && pendingShareItems.containsKey(key)) {
                  // Errors lower the count but add no link. If an error settles the last request,
                  // the snackbar shows data.getKey() and nothing is shared, even when earlier
                  // requests succeeded.
                  FileItem fileItem = data.getProvider();

                  if (item == fileItem) {
                    shareCount--;

                    if (shareCount == 0) {
                      shareCount = -1;
                      shareUris.clear();
                      showSnackbar(data.getKey());
                      finishActionMode();
                    }
                  }

                  pendingShareItems.remove(key);
                }
              }
            };
        // The key is stored only after the request returns it. A callback that runs inside
        // requestShareLink, before the put, does not find its key and is not counted.
        String key =
            StorageManager2.getInstance()
                .requestShareLink(
                    item, requestFolderResultCallBack);
        pendingShareItems.put(key, item);
      } else {
        // With more than 100 items the first item already lands here, so the whole share is
        // refused and the loop stops.
        if (shareCount > 100) {
          shareCount = -1;
          showSnackbar(getResources().getString(R.string.error_share_more_items));
          finishActionMode();
          break;
        }
        shareCount--;
        // When every item is rejected, the count reaches zero here and the share ends with an
        // error snackbar.
        if (shareCount == 0) {
          shareCount = -1;
          showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
          finishActionMode();
        }
      }
    }
  }

  /**
   * Launches FileOperationActivity with the action and the selection as returned by QueryCache,
   * then ends the action mode on the UI thread.
   */
  private void startFileOperation(FileAction action, List<FileItem> fileItems) {
    ClipboardState.requestCode = 1115;
    Intent intent =
        new Intent(getActivity(), FileOperationActivity.class);
    intent.putExtra("fileAction", action);
    intent.putExtra(
        "fileSelectionAction",
        QueryCache.getInstance().setItemList(fileItems));
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
    finishActionMode();
  }

  public void startActionMode(boolean isLoaded) {
    // With no items the call does nothing and no mode starts.
    if (getItemCount() > 0) {
      // An existing mode is reused, so repeated calls only refresh the title and bottom menu.
      if (actionMode == null) {
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
      }
      if (isLoaded) {
        updateSelectedCount(0);
        updateBottomMenu(View.GONE);
      } else {
        // Passing false recomputes the title and the menu from the subclass's current selection.
        updateSelection();
      }
    }
  }

  public boolean isActionModeActive() {
    return this.actionMode != null;
  }

  public void setMenuListener(DisplayMode menuListener) {
    this.menuListener = menuListener;
  }

  /**
   * Refreshes the title and the bottom-menu visibility from getSelectedCount, then lets the
   * subclass react; it needs a running mode because updateSelectedCount uses it.
   */
  public void updateSelection() {
    int count = getSelectedCount();
    updateSelectedCount(count);
    if (count > 0) {
      updateBottomMenu(View.VISIBLE);
    } else {
      updateBottomMenu(View.GONE);
    }
    onSelectionUpdated();
  }

  public abstract int getSelectedCount();

  /**
   * Called with true when a mode is created and with false when it is destroyed.
   */
  public abstract void setSelectionMode(boolean mode);

  public abstract void selectAllItems();

  public abstract List<FileItem> getSelectedItems();

  public abstract void onSelectionUpdated();

  public abstract void onSelectionReset();

  /**
   * Used by the layout entry of the overflow popup to build the fragment that replaces this one.
   */
  public abstract PhotoTimelineBaseFragment createContentFragment();

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (!pendingShareItems.isEmpty()) {
      pendingShareItems.clear();
    }
  }
}
