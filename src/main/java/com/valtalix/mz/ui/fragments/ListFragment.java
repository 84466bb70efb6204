/*
 * Shows a list of files backed by either a database cursor or an in-memory list, and turns taps,
 * long presses and bottom-bar buttons into navigation, selection and file actions. onCreateView
 * reads the view mode and sort settings from preferences and then calls showState, which builds
 * the adapter and layout manager from the viewMode field, so the data source must be set before
 * the view is created. A long press starts a support action mode whose callback switches between
 * the normal bottom bar and the copy/move bar. Share, open-with and rename requests go to
 * StorageManager and come back through callbacks that only act while their request id is still a
 * key in pendingRequests. Copy, move and delete pass the selection on to other activities through
 * FileSelectionHelper.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.data.database.MediaQuery;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileOperationInitiationType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.ListScreen;
import com.valtalix.mz.enums.ViewMode;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewState;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.results.ArtistResult;
import com.valtalix.mz.backend.results.file.RenameResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.common.FileSelectionHelper;
import com.valtalix.mz.backend.common.InternalStorage;
import com.valtalix.mz.backend.common.RecentFileEntry;
import com.valtalix.mz.backend.common.errors.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.settings.AppPreferences;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.activity.FolderContentActivity;
import com.valtalix.mz.ui.activity.InfoActivity;
import com.valtalix.mz.ui.activity.SearchActivity;
import com.valtalix.mz.ui.adapter.FilesRecyclerViewAdapter;
import com.valtalix.mz.ui.listeners.FileActionListener;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.widget.GridSpacingDecoration;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Subclasses describe the screen through the abstract methods: file type, memory source, defaults
 * and mode flags. The hosting activity must implement FileActionListener, or onAttach throws.
 */
public abstract class ListFragment extends BaseFragment implements FilesRecyclerViewAdapter.ItemActionListener
{
	/**
	 * Views bound by ButterKnife in onCreateView; they stay null until then, so every method that
	 * touches them needs the view to exist.
	 */
	@BindView(R.id.tVEmptyDesc)
	TextViewCustomFont tVEmptyDesc;
	@BindView(R.id.rvFile)
	RecyclerView rvFile;
	@BindView(R.id.swipeToRefreshFiles)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.ll_bottom_menu)
	LinearLayout llBottomMenu;
	@BindView(R.id.imgLoadingFiles)
	ImageView imgLoadingFiles;
	@BindView(R.id.tv_share)
	TextViewCustomFont tvShare;
	@BindView(R.id.llBottomMenuFileOperation)
	RelativeLayout llBottomMenuFileOperation;
	@BindView(R.id.btnFileOperation)
	TextViewCustomFont btnFileOperation;
    @BindView(R.id.rlListFiles)
    RelativeLayout rlListFiles;
	@BindView(R.id.llEmpty)
	LinearLayout llEmptyLayout;
	/**
	 * viewMode, sortOrder and sortField are resolved in onCreateView and then passed to the
	 * adapter and the media viewers. listScreen is part of every preference lookup and is null
	 * unless a subclass sets it.
	 */
	protected ViewMode viewMode;
	protected SortOrder sortOrder;
	protected SortField sortField;
	protected ListScreen listScreen;
	/**
	 * When cursor is non-null it is used in place of fileList in showState, getSelectedItems and
	 * the share loop.
	 */
	private Cursor cursor;
	private List<FileMetaData> fileList;
	/**
	 * Maps each request id returned by StorageManager to the item it was made for. A callback acts
	 * only while its id is still present, so clearing the map in finishSelection makes late
	 * replies do nothing.
	 */
	private HashMap<String, FileMetaData> pendingRequests = new HashMap<>();
	private FileActionListener listener;
	private FilesRecyclerViewAdapter adapter;
	/**
	 * One callback instance is reused for every action mode this fragment starts.
	 */
	private ActionModeCallback actionModeCallback = new ActionModeCallback();
	/**
	 * Non-null while selection action mode is active. onItemClick uses it to choose between
	 * opening an item and toggling it, and onDestroyActionMode sets it back to null.
	 */
	private ActionMode actionMode;
	/**
	 * Holds the first fully visible position and is updated on every scroll. It is passed on when
	 * a folder is opened, and it is saved to preferences before a delete so the list can return to
	 * the same place.
	 */
	private int scrollPosition;
	// Number of share links still awaited; -1 while no share is in progress
	private int pendingShareCount = -1;

	/**
	 * URIs gathered during a multi-item share. They are sent in one share intent once
	 * pendingShareCount reaches zero, then cleared.
	 */
	private ArrayList<Uri> shareUris = new ArrayList<>();
	/**
	 * Handles the multi-select More popup. Only SAFETY_VAULT has a case, which ends selection mode
	 * and shows a placeholder toast; any other action does nothing.
	 */
	private ListPopupWindowDialog.ActionListener popupListener = new ListPopupWindowDialog.ActionListener() {
		@Override
		public void onActionSelected(FileAction action, List<FileMetaData> items) {
			switch (action)
			{
				case SAFETY_VAULT:
                    if(actionMode != null)
                    {
                        actionMode.finish();
                    }
					Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared on detach. The action mode destroy callback checks it for null before notifying
		// the host.
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		ButterKnife.bind(this, view);

		// File-operation mode always starts in the default view mode. Otherwise a mode saved under
		// file type, memory source and list screen is used, with the default taking over when
		// nothing is saved.
		viewMode = isFileOperationMode() ? getDefaultViewMode() : AppPreferences.getInstance().getViewMode(getFileType(), getMemorySource(), listScreen) == null ? getDefaultViewMode() : AppPreferences.getInstance().getViewMode(getFileType(), getMemorySource(), listScreen);
		// Sort order and sort field use the same lookup: the saved value if there is one, else the
		// subclass default.
		sortOrder = AppPreferences.getInstance().getSortOrder(getFileType(), getMemorySource(), listScreen) == null ? getDefaultSortOrder() : AppPreferences.getInstance().getSortOrder(getFileType(), getMemorySource(), listScreen);
		sortField = AppPreferences.getInstance().getSortField(getFileType(), getMemorySource(), listScreen) == null ? getDefaultSortField() : AppPreferences.getInstance().getSortField(getFileType(), getMemorySource(), listScreen);
		MemorySource memorySource = getMemorySource();
		// The internal storage root is a special case: its sort field is read with a null file
		// type, and DEFAULT is kept as the fallback. Everywhere else a DEFAULT sort field is
		// replaced by DATE_MODIFIED, so a saved or default DEFAULT for an image folder sorts by
		// date modified.
		if (memorySource != null && memorySource == MemorySource.INTERNAL && getCurrentFolder() != null && getCurrentFolder() instanceof InternalStorage)
		{
			sortField = AppPreferences.getInstance().getSortField(null, memorySource, listScreen) == null ? SortField.DEFAULT : AppPreferences.getInstance().getSortField(null, memorySource, listScreen);
		} else if (sortField == SortField.DEFAULT)
		{
			sortField = SortField.DATE_MODIFIED;
		}

		// Turning off change animations removes the cross-fade RecyclerView would otherwise run on
		// each notifyItemChanged from toggleSelection.
		RecyclerView.ItemAnimator itemAnimator = rvFile.getItemAnimator();
		if (itemAnimator instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}
		rvFile.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// GridLayoutManager extends LinearLayoutManager, so this first branch covers every
				// manager that createLayoutManager returns. The value is -1 when no item is fully
				// visible.
				if (rvFile.getLayoutManager() instanceof LinearLayoutManager)
				{
					scrollPosition = ((LinearLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				} else
				{
					scrollPosition = ((GridLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				}
			}
		});
		// A cursor with zero rows always gives EMPTY. Otherwise EMPTY is chosen only when fileList
		// is a non-null empty list. Every other case, including both sources being null, gives
		// FILES.
		if (cursor == null || cursor.getCount() != 0)
		{
			if (fileList == null || fileList.size() != 0)
			{
				showState(ViewState.FILES);
			} else
			{
				showState(ViewState.EMPTY);
			}
		} else
		{
			showState(ViewState.EMPTY);
		}
		// Pull-to-refresh is disabled inside SearchActivity. Elsewhere the spinner is hidden at
		// once, and the list is reloaded only when no selection is active and the host is
		// FolderContentActivity. The saved scroll position is reset to 0 first, so the rebuilt
		// list does not jump to an old saved spot.
		if (!(getActivity() instanceof SearchActivity))
		{
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					swipeRefreshLayout.setRefreshing(false);
					if (actionMode == null) {
						if (getActivity() instanceof FolderContentActivity) {
							AppPreferences.getInstance().setSavedScrollPosition(0);
							((FolderContentActivity) getActivity()).refreshList();
						}
					}
				}
			});
		} else
		{
			swipeRefreshLayout.setEnabled(false);
		}
		return view;
	}

	/**
	 * Maps a view mode to a layout manager, and the grids take their column count from
	 * ViewMode.getValue. A mode without a case gives null.
	 */
	private RecyclerView.LayoutManager createLayoutManager(ViewMode mode)
	{
		RecyclerView.LayoutManager manager = null;
		switch (mode)
		{
			case LIST_VIEW:
				manager = new LinearLayoutManager(getActivity());
				break;
			case TWO_COLUMN_VIEW:
				manager = new GridLayoutManager(getActivity(), ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW));
				break;
			case FOUR_COLUMN_VIEW:
				manager = new GridLayoutManager(getActivity(), ViewMode.getValue(ViewMode.FOUR_COLUMN_VIEW));
				break;
		}
		return manager;
	}

	@Override
	public int getLayoutId()
	{
		// Returns 0 because this fragment inflates fragment_list itself in onCreateView.
		return 0;
	}

	/**
	 * EMPTY closes the cursor and drops the adapter. FILES builds a new adapter and layout manager
	 * every time, using the viewMode field.
	 */
	private void showState(ViewState state)
	{
		switch (state)
		{
			case EMPTY:
				rvFile.setVisibility(View.GONE);
				llEmptyLayout.setVisibility(View.VISIBLE);
				if (getMemorySource() == MemorySource.INTERNAL)
				{
					tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
				} else
				{
					tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
				}
				// The adapter is dropped as well. setViewMode checks for an adapter before
				// rebuilding, so changing the view mode while the list is empty only stores the
				// new mode.
				releaseCursor();
				break;
			case FILES:
				rvFile.setVisibility(View.VISIBLE);
				llEmptyLayout.setVisibility(View.GONE);
				// The cursor-backed adapter receives the file-operation flag, while the
				// list-backed one receives listScreen instead.
				if (cursor != null)
				{
					adapter = new FilesRecyclerViewAdapter(cursor, getActivity(), viewMode, getMemorySource(), isFileOperationMode(), this);
				} else
				{
					adapter = new FilesRecyclerViewAdapter(fileList, getActivity(), viewMode, listScreen, getMemorySource(), this);
				}
				rvFile.setLayoutManager(createLayoutManager(viewMode));
				// Old decorations are removed first because this runs again on every view mode
				// change. Without this, grid spacing would stack up with each rebuild.
				while (rvFile.getItemDecorationCount() > 0)
				{
					rvFile.removeItemDecorationAt(0);
				}
				if (viewMode == ViewMode.TWO_COLUMN_VIEW)
				{
					int spanCount = ViewMode.getValue(viewMode);
					int spacing = getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing);
					rvFile.addItemDecoration(new GridSpacingDecoration(spacing, spanCount));
				} else if (viewMode == ViewMode.FOUR_COLUMN_VIEW)
				{
					int spanCount = ViewMode.getValue(viewMode);
					int spacing = getResources().getDimensionPixelSize(R.dimen.file_item_grid_spacing_four_column);
					rvFile.addItemDecoration(new GridSpacingDecoration(spacing, spanCount));
				}
				// Scroll target order: a saved preference position wins and is used up (reset to
				// 0). Next comes a positive subclass initial position, then the last tracked
				// scroll position. For example, a saved value of 12 scrolls to 12 and clears it;
				// with a saved 0 and an initial value of 5, the list scrolls to 5.
				if (getInitialScrollPosition() > 0)
				{
					scrollPosition = getInitialScrollPosition();
				}
				// If reading the preference throws, the list falls back to the tracked
				// scrollPosition.
				try {
					if (AppPreferences.getInstance().getSavedScrollPosition() > 0) {
						rvFile.scrollToPosition(AppPreferences.getInstance().getSavedScrollPosition());
						AppPreferences.getInstance().setSavedScrollPosition(0);
					} else {
						rvFile.scrollToPosition(scrollPosition);
					}
				} catch (Exception ignored) {
					rvFile.scrollToPosition(scrollPosition);
				}
				// The adapter is attached after the scroll is requested; the layout manager
				// applies the pending position on its next layout pass.
				rvFile.setAdapter(adapter);
				break;
		}
	}

	/**
	 * These hooks are queried again and again, from onCreateView, showState and the click
	 * handlers, and are not cached here.
	 */
	protected abstract boolean isMultiSelectDisabled();
	protected abstract boolean isFileOperationMode();
	protected abstract FileAction getFileOperation();
	protected abstract FileMetaData getCurrentFolder();
	protected abstract MemorySource getMemorySource();
	protected abstract ViewMode getDefaultViewMode();

	/**
	 * A positive value overrides the tracked scroll position each time showState builds the list.
	 */
	protected abstract int getInitialScrollPosition();
	protected abstract SortOrder getDefaultSortOrder();
	protected abstract SortField getDefaultSortField();
	protected abstract FileType getFileType();

	/**
	 * Read when onCreateView runs showState, so a later call takes effect only when setViewMode
	 * rebuilds an existing adapter. releaseCursor closes it.
	 */
	public void setCursor(Cursor cursor)
	{
		this.cursor = cursor;
	}

	/**
	 * Used only while cursor is null.
	 */
	public void setFileList(List<FileMetaData> fileList)
	{
		this.fileList = fileList;
	}

	/**
	 * Only AUDIO items give true; the result is passed to both the viewer and the player calls.
	 */
	private boolean isAudioItem(FileMetaData fileMetaData)
	{
		return fileMetaData.getType() == FileType.AUDIO;
	}
	@Override
	public void onItemClick(FileMetaData fileMetaData, int position, MemorySource memorySource)
	{
		// Outside selection mode, a tap opens the item according to its type. Every type except
		// folders is also recorded in recent files. Inside selection mode, a tap only toggles the
		// item.
		if (actionMode == null)
		{
			StorageManager.getInstance().getMediaQuery();
			switch (fileMetaData.getType())
			{
				case FOLDER:
					// Folders open with the subclass default view mode, not the mode this list is
					// currently showing, and carry the current scroll position.
					listener.openFolder(fileMetaData, memorySource, getDefaultViewMode(), scrollPosition);
					break;
				case VIDEO:
					listener.openMediaViewer(fileMetaData, getCurrentFolder(), sortOrder, sortField, getFileType(), memorySource, isAudioItem(fileMetaData), position);
					saveToRecent(fileMetaData);
					break;
				case AUDIO:
					listener.openAudioPlayer(fileMetaData, getCurrentFolder(), sortOrder, sortField, getFileType(), memorySource, isAudioItem(fileMetaData), position);
					saveToRecent(fileMetaData);
					break;
				case IMAGE:
					listener.openMediaViewer(fileMetaData, getCurrentFolder(), sortOrder, sortField, getFileType(), memorySource, isAudioItem(fileMetaData), position);
					saveToRecent(fileMetaData);
					break;
				default:
					listener.openFile(fileMetaData);
					saveToRecent(fileMetaData);
					break;
			}
		} else
		{
			toggleSelection(position);
		}
	}

	@Override
	public void onItemLongClick(FileMetaData fileMetaData, int position, MemorySource memorySource)
	{
		// The first long press starts action mode and then toggles the pressed item. The mode has
		// to exist first because toggleSelection sets its title.
		if (!isMultiSelectDisabled())
		{
			if (actionMode == null)
			{
				actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
			}
			toggleSelection(position);
		}
	}

	@Override
	public void onItemOpenClick(FileMetaData fileMetaData, int position, MemorySource memorySource)
	{
		// Acts only in file-operation mode and only on folders: it opens the folder and reports
		// UNCHECKED to the host.
		if (isFileOperationMode())
		{
			if (fileMetaData.getType() == FileType.FOLDER)
			{
				listener.openFolder(fileMetaData, memorySource, getDefaultViewMode(), scrollPosition);
				listener.onCheckStateChanged(CheckState.UNCHECKED);
			}
		}
	}

	@Override
	public void onShare(final FileMetaData fileMetaData)
	{
		// The share happens only if this reply's id is still pending and the reply carries the
		// same FileMetaData instance that was requested, compared by reference. The id is removed
		// either way.
		ResultCallback callback = new ResultCallback<ArtistResult>()
		{
			@Override
			public void onSuccess(ArtistResult result)
			{
				String key = result.getRequestId();
				if (pendingRequests.isEmpty())
				{
					return;
				}
				if (pendingRequests.containsKey(key))
				{
					FileMetaData responseMetaData = result.getFileMetaData();
					if (fileMetaData == responseMetaData)
					{
						// On API 22 and above, the analytics list is reset so it holds just this
						// file.
						if (Build.VERSION.SDK_INT >= 22 && Analytics.sharedFiles != null)
						{
							if (!Analytics.sharedFiles.isEmpty())
							{
								Analytics.sharedFiles.clear();
							}
							Analytics.sharedFiles.add(fileMetaData);
						}
						FileShareHelper.getInstance().shareFile(result.getUri(), getActivity());
					}
					pendingRequests.remove(key);
				}
			}

			@Override
			public void onError(OperationError operationError)
			{
				String key = operationError.getRequestId();
				if (pendingRequests.isEmpty())
				{
					return;
				}
				if (pendingRequests.containsKey(key))
				{
					FileMetaData responseMetaData = operationError.getFileMetaData();
					if (fileMetaData == responseMetaData)
					{
						if (getActivity() != null)
						{
							// Posted through runOnUiThread because the snackbar touches views.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									showSnackbar(operationError.getMessage());
								}
							});
						}
					}
					pendingRequests.remove(key);
				}
			}
		};
		// The id is stored only after fetchShareUri returns. A callback that runs before this put
		// finds no entry and does nothing.
		String pendingTask = StorageManager.getInstance().fetchShareUri(fileMetaData, callback);
		pendingRequests.put(pendingTask, fileMetaData);
	}

	@Override
	public void onInfo(FileMetaData fileMetaData)
	{
		// The item goes to InfoActivity as a serializable extra under the key fileMetaData.
		Intent intent = new Intent(getActivity(), InfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fileMetaData", fileMetaData);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Attaching fails with a RuntimeException unless the host implements FileActionListener.
		if (context instanceof FileActionListener)
		{
			listener = (FileActionListener) context;
		} else
		{
			throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
		}
	}
	/**
	 * Stores the mode and rebuilds the list only when an adapter exists. If there is no adapter,
	 * the mode is used the next time onCreateView builds the list.
	 */
	public void setViewMode(ViewMode mode)
	{
		viewMode = mode;
		if (adapter != null)
		{
			showState(ViewState.FILES);
		}
	}

	private void releaseCursor()
	{
		if (cursor != null)
		{
			cursor.close();
		}
		adapter = null;
	}

	private void showSnackbar(String message)
	{
		Snackbar.make(rlListFiles, message, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * The selection state reported to the host through onCheckStateChanged. CHECKED means the
	 * selected count equals the adapter item count, PARTIAL_CHECKED means some items are selected,
	 * and UNCHECKED means none are.
	 */
	public enum CheckState
	{
		CHECKED(0), PARTIAL_CHECKED(1), UNCHECKED(2);

		private int mValue;

		CheckState(int value)
		{
			mValue = value;
		}
	}

	/**
	 * The file-operation mode shows only the copy/move bar and keeps the adapter out of selection
	 * mode. The normal mode shows the action bar and hides share on FENNEDEX.
	 */
	private class ActionModeCallback implements ActionMode.Callback
	{

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			if (isFileOperationMode())
			{
				llBottomMenuFileOperation.setVisibility(View.VISIBLE);
				llBottomMenu.setVisibility(View.INVISIBLE);
			} else
			{
				llBottomMenu.setVisibility(View.VISIBLE);
				llBottomMenuFileOperation.setVisibility(View.GONE);
				if (MemorySource.FENNEDEX.equals(getMemorySource()))
				{
					tvShare.setVisibility(View.GONE);
				}
				if (adapter != null)
				{
					adapter.setSelectionMode( true);
				}
			}
			// The host is told that selection mode began, in both modes.
			listener.onSelectionModeChanged(true);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			// Applies the bar visibility for the current mode again and returns false, leaving the
			// menu item unhandled.
			if (isFileOperationMode())
			{
				llBottomMenuFileOperation.setVisibility(View.VISIBLE);
				llBottomMenu.setVisibility(View.INVISIBLE);
			} else
			{
				llBottomMenu.setVisibility(View.VISIBLE);
				llBottomMenuFileOperation.setVisibility(View.GONE);
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// File-operation mode never puts the adapter into selection mode, so only the host is
			// notified. Normal mode also hides both bars and clears the adapter's selection.
			if (isFileOperationMode())
			{
				if (listener != null)
				{
					listener.onSelectionModeChanged(false);
				}
			} else
			{
				llBottomMenu.setVisibility(View.GONE);
				llBottomMenuFileOperation.setVisibility(View.GONE);

				if (listener != null)
				{
					listener.onSelectionModeChanged(false);
				}
				if (adapter != null)
				{
					adapter.resetSelection();
					adapter.setSelectionMode(false);
					adapter.notifyDataSetChanged();
				}
			}
			// Cleared last so that onItemClick goes back to opening items.
			actionMode = null;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return true;
		}
	}

	/**
	 * Toggles one row, then updates the title, the bottom bars and the host check state to match
	 * the new count. With 10 items, going from 0 to 1 selected shows a bar and reports
	 * PARTIAL_CHECKED, and selecting all 10 reports CHECKED. Deselecting the last item reports
	 * UNCHECKED and hides both bars, while action mode stays open.
	 */
	private void toggleSelection(int position)
	{
		adapter.toggleSelection(position);
		adapter.notifyItemChanged(position);
		int selectedCount = adapter.getSelectedCount();
		if (selectedCount == 0)
		{
			// The title uses the custom font applied by FontManager.
			actionMode.setTitle(FontManager.getInstance().applyFont(getActivity(), getString(R.string.selected_count, 0), "common_sans_regular.otf"));
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			llBottomMenu.setVisibility(View.GONE);
			llBottomMenuFileOperation.setVisibility(View.GONE);
			listener.onCheckStateChanged(CheckState.UNCHECKED);
		} else
		{
			actionMode.setTitle(FontManager.getInstance().applyFont(getActivity(), getString(R.string.selected_count, selectedCount), "common_sans_regular.otf"));
			if (isFileOperationMode())
			{
				llBottomMenuFileOperation.setVisibility(View.VISIBLE);
				// The button text combines the label from getActionLabel with the count, such as
				// the copy label with 3 items.
				btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(getFileOperation()), selectedCount));
				llBottomMenu.setVisibility(View.INVISIBLE);
			} else
			{
				llBottomMenu.setVisibility(View.VISIBLE);
				llBottomMenuFileOperation.setVisibility(View.GONE);
			}
			if (selectedCount == adapter.getItemCount())
			{
				listener.onCheckStateChanged(CheckState.CHECKED);
			} else
			{
				listener.onCheckStateChanged(CheckState.PARTIAL_CHECKED);
			}
			scrollToItem(position);
		}
	}

	private void scrollToItem(int position)
	{
		if(null!=rvFile)
		{
			rvFile.scrollToPosition(position);
		}
	}

	/**
	 * Selects every row through the adapter and reports CHECKED. It needs an active action mode
	 * for the title, and unlike toggleSelection it sets that title without the custom font.
	 */
	public void selectAll()
	{
		if (adapter != null)
		{
			adapter.selectAll();
			int selectedCount = adapter.getSelectedCount();
			actionMode.setTitle(getString(R.string.selected_count, selectedCount));
			if (isFileOperationMode())
			{
				llBottomMenu.setVisibility(View.INVISIBLE);
				llBottomMenuFileOperation.setVisibility(View.VISIBLE);
				btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(getFileOperation()), selectedCount));
			} else
			{
				llBottomMenu.setVisibility(View.VISIBLE);
				llBottomMenuFileOperation.setVisibility(View.GONE);
			}
			listener.onCheckStateChanged(CheckState.CHECKED);
		}
	}

	/**
	 * Empties the selection but keeps action mode open, with both bars hidden.
	 */
	public void clearSelection()
	{
		if (adapter != null)
		{
			adapter.clearSelection();
			int selectedCount = adapter.getSelectedCount();
			actionMode.setTitle(getString(R.string.selected_count, selectedCount));
			llBottomMenu.setVisibility(View.GONE);
			llBottomMenuFileOperation.setVisibility(View.GONE);
			listener.onCheckStateChanged(CheckState.UNCHECKED);
		}
	}

	public void startSelection()
	{
		// In file-operation mode the empty selection opens even when there is no adapter or no
		// items; otherwise the list must have at least one row.
		if ((adapter != null && adapter.getItemCount() > 0) || isFileOperationMode())
		{
			if (actionMode == null)
			{
				actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
			}
			listener.onCheckStateChanged(CheckState.UNCHECKED);
			actionMode.setTitle(getString(R.string.selected_count, 0));
			llBottomMenu.setVisibility(View.GONE);
			llBottomMenuFileOperation.setVisibility(View.GONE);
		}
	}

	/**
	 * pendingShareCount starts at the selected count, and every item, whether fetched or skipped,
	 * counts it down once; reaching zero ends the batch. With 3 selected and the second not
	 * shareable, the skip takes the count to 2, and the two replies then bring it to 0 and share 2
	 * URIs. If the count reaches zero on a skipped item, an error message is shown instead.
	 */
	@OnClick(R.id.tv_share)
	public void onMultiSelectShareClick(View view)
	{
		// On API 22 and above, the analytics list is emptied first so that it ends up holding only
		// the files shared in this batch.
		if (Build.VERSION.SDK_INT >= 22)
		{
			if (Analytics.sharedFiles != null && !Analytics.sharedFiles.isEmpty())
			{
				Analytics.sharedFiles.clear();
			}
		}
		pendingShareCount = adapter.getSelectedCount();
		FileMetaData fileMetaData;
		for (Integer position : adapter.getSelectedPositions())
		{
			if (cursor != null)
			{
				// The cursor is moved to each selected row, and the row is mapped to a new
				// FileMetaData.
				cursor.moveToPosition(position);
				fileMetaData = CursorFileMapper.getInstance().fromCursor(cursor);
			} else
			{
				fileMetaData = fileList.get(position);
			}
			// The 100 limit is checked against the count that was set before the loop. A selection
			// above 100 therefore fails at the first item, and a smaller one never hits the limit.
			if (pendingShareCount <= 100 && StorageManager.getInstance().isShareable(fileMetaData))
			{
				final FileMetaData shareItem = fileMetaData;
				ResultCallback callback = new ResultCallback<ArtistResult>()
				{
					@Override
					public void onSuccess(ArtistResult result)
					{
						String key = result.getRequestId();
						if (pendingRequests.isEmpty())
						{
							return;
						}
						if (pendingRequests.containsKey(key))
						{
							FileMetaData responseMetaData = result.getFileMetaData();
							// Compared by reference: the reply must carry the very object captured
							// for this request.
							if (shareItem == responseMetaData)
							{
								shareUris.add(result.getUri());
								pendingShareCount--;
								if (Build.VERSION.SDK_INT >= 22 && Analytics.sharedFiles != null)
								{
									Analytics.sharedFiles.add(shareItem);
								}
								// When the last reply arrives, all collected URIs go out in one
								// share intent and the counter resets to -1.
								if (pendingShareCount == 0)
								{
									FileShareHelper.getInstance().shareFiles(shareUris, getActivity());
									pendingShareCount = -1;
									shareUris.clear();
									finishSelection();
								}
							}
							pendingRequests.remove(key);
						}
					}

					@Override
					public void onError(OperationError operationError)
					{
						String key = operationError.getRequestId();
						if (pendingRequests.isEmpty())
						{
							return;
						}
						if (pendingRequests.containsKey(key))
						{
							FileMetaData responseMetaData = operationError.getFileMetaData();
							if (shareItem == responseMetaData)
							{
								pendingShareCount--;
								// A failure that completes the countdown ends the batch with only
								// the error message. URIs already collected are discarded and
								// are not shared.
								if (pendingShareCount == 0)
								{
									pendingShareCount = -1;
									shareUris.clear();
									if (getActivity() != null)
									{
										getActivity().runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												showSnackbar(operationError.getMessage());
												finishSelection();
											}
										});
									}
								}
							}
							pendingRequests.remove(key);
						}
					}
				};
				String pendingTask = StorageManager.getInstance().fetchShareUri(fileMetaData, callback);
				pendingRequests.put(pendingTask, fileMetaData);
			} else
			{
				// Over the limit, the whole batch stops at once with a message, and selection mode
				// ends.
				if (pendingShareCount > 100)
				{
					pendingShareCount = -1;
					showSnackbar(getResources().getString(R.string.error_share_more_items));
					finishSelection();
					return;
				} else if (--pendingShareCount == 0)
				{
					pendingShareCount = -1;
					showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
					finishSelection();
				}
			}
		}
	}

	/**
	 * Posted to the UI thread so the share callbacks can call it. It drops every pending request
	 * id, which makes replies still in flight do nothing, and then closes action mode.
	 */
	public void finishSelection()
	{
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (pendingRequests != null)
					{
						pendingRequests.clear();
					}
					if (actionMode != null)
					{
						actionMode.finish();
					}
				}
			});
		}
	}

	@OnClick(R.id.tv_copy)
	public void onCopyClick(View view)
	{
		// The selection is resolved before openFileOperation finishes action mode, which clears
		// the adapter's selection.
		List<FileMetaData> fileMetaDataList = getSelectedItems();
		if (!fileMetaDataList.isEmpty())
		{
			openFileOperation(FileAction.COPY_TO, fileMetaDataList);
		}
	}

	@Override
	public void onMove(FileMetaData fileMetaData)
	{
		// Wraps the single item in a one-element list and reuses the same path as the bottom-bar
		// move button.
		List<FileMetaData> fileMetaDataList = new ArrayList<>();
		fileMetaDataList.add(fileMetaData);
		if (!fileMetaDataList.isEmpty())
		{
			openFileOperation(FileAction.MOVE_TO, fileMetaDataList);
		}
	}

	@Override
	public void onUnsupportedAction(FileMetaData fileMetaData)
	{
		Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
	}

	@OnClick(R.id.tv_move)
	public void onMoveClick(View view)
	{
		List<FileMetaData> fileMetaDataList = getSelectedItems();
		if (!fileMetaDataList.isEmpty())
		{
			openFileOperation(FileAction.MOVE_TO, fileMetaDataList);
		}
	}

	@OnClick(R.id.tv_more)
	public void onMultiSelectMoreClick(View view)
	{
		// Shows a popup of extra actions for the selection; the chosen action goes to
		// popupListener.
		final List<FileMetaData> fileMetaDataList = getSelectedItems();
		if (!fileMetaDataList.isEmpty())
		{
			String[] actions = getResources().getStringArray(R.array.action_multi_select_more_items);
			ListPopupWindowDialog dialog = new ListPopupWindowDialog(getActivity(), actions, getResources().obtainTypedArray(R.array.action_multi_select_more_items_drawable),popupListener, fileMetaDataList);
			dialog.show();
		}
	}

	@OnClick(R.id.tv_delete)
	public void onDeleteClick(View view)
	{
		// The item list is built before the dialog opens, so finishing action mode in onOk does
		// not change what gets deleted.
		final List<FileMetaData> fileMetaDataList = getSelectedItems();
		if (!fileMetaDataList.isEmpty())
		{
			MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, fileMetaDataList.size()), getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(getMemorySource()))), getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
			dialog.setListener(new MessageDialog.MessageListener()
			{
				@Override
				public void onOk()
				{
					if (actionMode != null)
					{
						actionMode.finish();
					}
					// Saved so the list can scroll back to the same place when it is rebuilt after
					// the delete.
					AppPreferences.getInstance().setSavedScrollPosition(scrollPosition);
					Intent intent = new Intent(getActivity(), FileTransferActivity.class);
					Bundle args = new Bundle();
					args.putSerializable("memorySourceString", getMemorySource());
					args.putSerializable("fileAction", FileAction.DELETE);
					// The selection is stored through FileSelectionHelper, and only the value it
					// returns goes into the intent.
					intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().saveSelection(fileMetaDataList));
					args.putSerializable("fileMetaData", null);
					intent.putExtra("fileMetaDataList", -1);
					intent.putExtras(args);
					startActivity(intent);
				}

				@Override
				public void onCancel()
				{
					// Cancel empties the local list and leaves selection mode.
					fileMetaDataList.clear();
					if (actionMode != null)
					{
						actionMode.finish();
					}
				}
			});
			dialog.show(getFragmentManager(), "");
		}
	}

	private List<FileMetaData> getSelectedItems()
	{
		// Builds a FileMetaData for each position in the order getSelectedPositions returns. When
		// a cursor is used, it is left on the last selected row.
		List<FileMetaData> selectedItems = new ArrayList<>();
		FileMetaData fileMetaData;
		for (Integer item : adapter.getSelectedPositions())
		{
			if (cursor != null)
			{
				cursor.moveToPosition(item);
				fileMetaData = CursorFileMapper.getInstance().fromCursor(cursor);
			} else
			{
				fileMetaData = fileList.get(item);
			}
			selectedItems.add(fileMetaData);
		}
		return selectedItems;
	}

	/**
	 * Sends the action, the stored selection and the FOLDER initiation type to
	 * FileOperationActivity. Action mode is finished after the activity is started.
	 */
	private void openFileOperation(FileAction fileAction, List<FileMetaData> fileMetaDataList)
	{
		Intent intent = new Intent(getActivity(), FileOperationActivity.class);
		intent.putExtra("fileAction", fileAction);
		intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().saveSelection(fileMetaDataList));
		intent.putExtra("isFileSelection", false);
		intent.putExtra("fileOperationInitiationType", FileOperationInitiationType.FOLDER);
		startActivity(intent);
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}

	private void saveToRecent(FileMetaData fileMetaData)
	{
		// Adds a recent entry the first time a path is opened, then updates it on every open. Any
		// failure is only logged, so opening the file is not affected.
		try
		{
			MediaQuery mediaQuery = StorageManager.getInstance().getMediaQuery();
			RecentFileEntry recentFileEntry = mediaQuery.findRecentFile(fileMetaData.getPath());
			if (recentFileEntry == null)
			{
				recentFileEntry = new RecentFileEntry(fileMetaData);
				mediaQuery.addRecentFile(recentFileEntry);
			}
			mediaQuery.updateRecentFile(fileMetaData);
		} catch (Exception e)
		{
			Timber.e(e, e.getMessage());
		}
	}

	@Override
	public void onOpenWith(FileMetaData fileMetaData)
	{
		// Unlike share, the reply is matched by request id alone, and an empty id is ignored. The
		// file is opened through FileShareHelper on the UI thread.
		ResultCallback<AlbumResult> callback = new ResultCallback<AlbumResult>()
		{
			@Override
			public void onSuccess(final AlbumResult albumMetaDataReceivedResult)
			{
				final String key = albumMetaDataReceivedResult.getRequestId();
				if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key) && getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							FileShareHelper.getInstance().openFile(albumMetaDataReceivedResult.getUri(), getActivity());
							pendingRequests.remove(key);
						}
					});
				}
			}

			@Override
			public void onError(final OperationError operationError)
			{
				final String key = operationError.getRequestId();
				if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key))
				{
					pendingRequests.remove(key);
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showSnackbar(operationError.getMessage());
							}
						});
					}
				}
			}
		};
		// The request id returned by fetchFileUri becomes the pendingRequests key.
		pendingRequests.put(StorageManager.getInstance().fetchFileUri(fileMetaData, callback), fileMetaData);
	}

	@Override
	public void onCopy(FileMetaData fileMetaData)
	{
		List<FileMetaData> fileMetaDataList = new ArrayList<>();
		fileMetaDataList.add(fileMetaData);
		if (!fileMetaDataList.isEmpty())
		{
			openFileOperation(FileAction.COPY_TO, fileMetaDataList);
		}
	}

	@Override
	public void onRename(final FileMetaData fileMetaData)
	{
		final TextInputFileActionDialog dialog;
		// The dialog is prefilled with the current name and uses the RENAME action.
		dialog = TextInputFileActionDialog.newInstance(getResources().getString(R.string.str_rename_file, fileMetaData.getName()), getString(R.string.str_rename), getString(R.string.str_cancel), R.layout.dialog_text_input, fileMetaData.getName(), FileAction.RENAME, null);
		dialog.setListener(new TextInputFileActionDialog.TextInputListener()
		{
			@Override
			public void onCancel()
			{
			}

			@Override
			public void onConfirm(final String newName)
			{
				// On confirm, the keyboard is hidden and the loading indicator is shown before the
				// rename starts. Every reply that still has a pending id hides the indicator
				// again.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog.getInputView().getWindowToken(), 0);
				showLoading();
				ResultCallback callback = new ResultCallback<RenameResult>()
				{
					@Override
					public void onSuccess(final RenameResult renameResult)
					{
						String key = renameResult.getRequestId();
						if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key))
						{
							pendingRequests.remove(key);
							if(getActivity() != null)
							{
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										hideLoading();
										// A successful reply either shows a message in
										// FolderContentActivity, using the old name from
										// fileMetaData and the typed new name with separate
										// strings for folders and files, or refreshes the results
										// in SearchActivity.
										if (getActivity() instanceof FolderContentActivity)
										{
											if (fileMetaData.getType() == FileType.FOLDER)
											{
												((FolderContentActivity) getActivity()).showMessage(getResources().getString(R.string.str_rename_folder_notification, fileMetaData.getName(), newName));
											} else
											{
												((FolderContentActivity) getActivity()).showMessage(getResources().getString(R.string.str_rename_file_notification, fileMetaData.getName(), newName));
											}
										} else if (getActivity() instanceof SearchActivity)
										{
											((SearchActivity) getActivity()).refreshSearch();
										}
									}
								});
							}
						}
					}

					@Override
					public void onError(final OperationError operationError)
					{
						String key = operationError.getRequestId();
						if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key))
						{
							pendingRequests.remove(key);
							if (getActivity() != null)
							{
								getActivity().runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										hideLoading();
										showSnackbar(operationError.getMessage());
									}
								});
							}
						}
					}
				};
				// The rename also receives the host activity as an AppCompatActivity, and the
				// request id it returns is kept in pendingRequests.
				String pendingTask = StorageManager.getInstance().rename(fileMetaData, newName, callback, (AppCompatActivity) getActivity());
				pendingRequests.put(pendingTask, fileMetaData);
			}
		});
		dialog.show(getFragmentManager(), "");
	}

	private void showLoading()
	{
		LoadingIndicator.getInstance().show(imgLoadingFiles, getActivity());
	}

	private void hideLoading()
	{
		LoadingIndicator.getInstance().hide(imgLoadingFiles, getActivity());
	}

	@Override
	public void onDelete(FileMetaData fileMetaData)
	{
		final List<FileMetaData> fileMetaDataList = new ArrayList<>();
		fileMetaDataList.add(fileMetaData);
		if (!fileMetaDataList.isEmpty())
		{
			// This follows the same confirmation flow as onDeleteClick, but for one item from its
			// menu. A null memory source uses a description without it, and the activity is
			// checked before the transfer starts.
			MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, fileMetaDataList.size()), getMemorySource() != null ? getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(getMemorySource()))) : getString(R.string.str_delete_desc_without_memory_source), getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
			dialog.setListener(new MessageDialog.MessageListener()
			{
				@Override
				public void onOk()
				{
					if (actionMode != null)
					{
						actionMode.finish();
					}
					if (getActivity() != null)
					{
						// The scroll position is saved before the transfer screen opens, as in
						// onDeleteClick.
						AppPreferences.getInstance().setSavedScrollPosition(scrollPosition);
						Intent intent = new Intent(getActivity(), FileTransferActivity.class);
						Bundle args = new Bundle();
						args.putSerializable("memorySourceString", getMemorySource());
						args.putSerializable("fileAction", FileAction.DELETE);
						intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().saveSelection(fileMetaDataList));
						args.putSerializable("fileMetaData", null);
						intent.putExtra("fileMetaDataList", -1);
						intent.putExtras(args);
						startActivity(intent);
					}
				}

				@Override
				public void onCancel()
				{
					fileMetaDataList.clear();
					if (actionMode != null)
					{
						actionMode.finish();
					}
				}
			});
			dialog.show(getFragmentManager(), "");
		}
	}

	/**
	 * Only COPY_TO and MOVE_TO have labels; any other action puts an empty string into the button
	 * text.
	 */
	private String getActionLabel(FileAction fileAction)
	{
		switch (fileAction)
		{
			case COPY_TO:
				return getResources().getString(R.string.str_copy);
			case MOVE_TO:
				return getResources().getString(R.string.str_move);
			default:
				break;
		}
		return "";
	}

	@OnClick(R.id.btnFileOperation)
	public void onFileOperationClick(View view)
	{
		// Runs the subclass file operation on the selection. Nothing happens when the selection is
		// empty or getFileOperation returns null.
		List<FileMetaData> fileMetaDataList = getSelectedItems();
		FileAction fileAction = getFileOperation();
		if (!fileMetaDataList.isEmpty() && fileAction != null)
		{
			openFileOperation(fileAction, fileMetaDataList);
		}
	}

	@OnClick(R.id.btnCancelFileOperationTransferProgress)
	public void onCancelClick(View view)
	{
		// Cancel closes the whole host activity, not just this list.
		getActivity().finish();
	}

}
