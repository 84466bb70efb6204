/*
 * Lists the files of one file type on one memory source at a time, with a horizontal row of source
 * filters above a timeline list, and lets the user select files and pass them on for copy, move,
 * delete, share, open-in or rename. onCreate reads the sort preferences, wires both adapters,
 * calls reload and registers a broadcast receiver. reload rebuilds the filters, then loadSource
 * asks StorageManager for a cursor and keeps the returned key in pendingLoads. Share, open-in and
 * rename use the same key check with pendingOperations, so clearing those collections in reload or
 * onDestroy makes late callbacks return early. Each reload starts the selection action mode, and
 * destroying that mode finishes the activity.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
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

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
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
import com.valtalix.mz.backend.results.file.RenameResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.operation.FileSelectionHelper;
import com.valtalix.mz.backend.operation.error.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.timeline.SectionedView;
import com.valtalix.mz.ui.adapter.timeline.TimelineAdapter;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File: FileTypeActivity.java
 * Description: View for accessing photos, videos, music and documents contained in a {@link MemorySource}
 * By category: {@code IMAGE}, {@code VIDEO}, {@code AUDIO}, {@code DOCUMENTS}
 */
public class FileTypeActivity extends BaseActivity implements SourceRecyclerViewAdapter.OnSourceClickListener,
		SectionedView.ItemActionListener {

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.rvSourceFilters)
	RecyclerView rvSourceFilters;
	@BindView(R.id.rvFile)
	RecyclerView rvFile;
	@BindView(R.id.llEmpty)
	LinearLayout llEmptyLayout;
	@BindView(R.id.selectionLayout)
	LinearLayout selectionLayout;
	@BindView(R.id.swipeToRefreshFiles)
	SwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.imgLoadingFiles)
	ImageView imgLoadingFiles;
	@BindView(R.id.selectioAllLayout)
	CheckBox selectioAllLayout;
	@BindView(R.id.btnFileOperation)
	TextViewCustomFont btnFileOperation;
	@BindView(R.id.tVEmptyDesc)
	TextViewCustomFont tVEmptyDesc;
	@BindView(R.id.ll_bottom_menu)
	RelativeLayout llBottomMenu;
	@BindView(R.id.cLParent)
	ConstraintLayout cLParent;
	/**
	 * Category of files to list; read from the "fileType" intent extra, passed to every listFiles
	 * call and used for the toolbar title.
	 */
	private FileType fileType;
	private SourceRecyclerViewAdapter sourceAdapter;
	/**
	 * Source whose files are listed; set by reload from the selected filter and read by the empty
	 * state to pick its message.
	 */
	private MemorySource currentSource;
	/**
	 * Non-null while the selection action mode is active; onDestroyActionMode sets it back to
	 * null.
	 */
	private ActionMode actionMode;
	/**
	 * Latest listing result, assigned only on the UI thread. Adapter selection positions are row
	 * indexes into this cursor, which getSelectedFiles and updateSelection rely on.
	 */
	private Cursor cursor = null;
	/**
	 * The same list object is handed to sourceAdapter, so updateSourceFilters clears and refills
	 * it in place instead of assigning a new list.
	 */
	private List<SourceItem> sourceItems = new ArrayList<>();
	/**
	 * Keys of outstanding listFiles requests; a result whose key is no longer here is dropped,
	 * which is how reload discards earlier listings.
	 */
	private List<String> pendingLoads = new ArrayList<>();
	/**
	 * Operation key to file for share, open-in and rename; the callbacks act only while their key
	 * is present and remove it when done.
	 */
	private HashMap<String, FileMetaData> pendingOperations = new HashMap<>();
	/**
	 * Index into sourceItems of the selected filter; a filter click writes it before calling
	 * reload.
	 */
	private int selectedSourceIndex = 0;
	protected TimelineAdapter timelineAdapter;
	protected SortField sortField;
	protected SortOrder sortOrder;
	private int sortOptionId;
	/**
	 * Action from the "fileAction" intent extra; it sets the bottom button label and what
	 * onFileOperationClick starts. When null, the button starts nothing.
	 */
	private FileAction fileAction;
	/**
	 * Callback of the selection action mode.
	 */
	private FileTypeActivity.ActionModeCallback actionModeCallback = new FileTypeActivity.ActionModeCallback();
	private StorageManager fileManager;
	/**
	 * A detach only reloads when FENNEDEX is currently listed. When a file operation has started,
	 * this screen closes instead.
	 */
	public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver is registered for exactly these two actions in onCreate.
			if (action.equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
				for (SourceItem sourceItem : sourceItems) {
					// Item keys are enum constant names, as set in updateSourceFilters, so valueOf
					// maps each back to its source.
					if (MemorySource.valueOf(sourceItem.key) == MemorySource.FENNEDEX) {
						// the dual drive source is listed, reload without it
						reload( true);
						return;
					}

				}
			} else if (action.equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
				// Another screen has begun a file operation, so this listing is closed.
				finish();
			}
		}
	};


	@Override
	public void readIntentExtras() {
		// Both extras are read as Serializable enums; an absent extra leaves the field null.
		this.fileType =
				(FileType) getIntent().getSerializableExtra("fileType");
		fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				// The Apptentive event fires only when the preference reports a backed-up file.
				if (AppPreferences.getInstance().hasBackuppedFile()) {
					Apptentive.engage(BaseApp.getAppContext(), "event_back_button");
				}
				onBackPressed();
				break;
			}
			default:
				break;
		}
		// The superclass result is returned for every item, home included.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @BindView fields; every view access below needs this to come first.
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getFileTypeLabel(fileType));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fileManager = StorageManager.getInstance();
		// Falls back to NAME and ASCENDING when no preference is stored; these two values are
		// passed to every listFiles call.
		sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences
				.getInstance()
				.getSortField();
		sortOrder =
				AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
		applySortOption();

		selectionLayout.setVisibility(View.GONE);

		// A span count of 1 with horizontal orientation lays the filters out as a single scrolling
		// row.
		rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL,
				false));
		sourceAdapter = new SourceRecyclerViewAdapter(this,sourceItems, this);
		rvSourceFilters.setAdapter(sourceAdapter);

		// create the adapter that lists the files
		timelineAdapter =
				new TimelineAdapter(cursor, ViewMode.LIST_VIEW, R.layout.item_linear_file_list, this, this);
		// The adapter starts with a null cursor; showViewState supplies the listing once it
		// arrives.
		rvFile.setLayoutManager(new LinearLayoutManager(this));
		rvFile.setAdapter(timelineAdapter);
		// Must run after both adapters are set, because updateSourceFilters notifies the filter
		// RecyclerView's adapter.
		reload( false);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is stopped at once; reload shows the activity's own loading
				// indicator instead. A pull reloads only while no action mode is active.
				swipeRefreshLayout.setRefreshing(false);
				if (actionMode == null) {
					reload( false);
				}
			}
		});
		// listen for USB detach and for started file operations
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
		filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
		// Registered here and unregistered in onDestroy; the two calls are paired over the
		// activity's lifetime.
		registerReceiver(usbReceiver, filter);
	}

	/**
	 * Reload the source filters and the files of the selected source.
	 *
	 * @param onDetach true when a USB device was detached, so the dual drive source is left out.
	 */
	public void reload(boolean onDetach) {
		// Dropping the keys makes callbacks from any earlier listing or operation return without
		// touching the UI.
		if (!pendingLoads.isEmpty()) {
			pendingLoads.clear();
		}

		if (!pendingOperations.isEmpty()) {
			pendingOperations.clear();
		}

		// Hides both the list and the empty view; only showViewState makes one of them visible
		// again.
		showLoadingIndicator();
		startSelectionMode();
		// Select-all stays hidden until a non-empty listing reaches the FILES state.
		setSelectAllVisible(false);
		// Initialize source filters
		updateSourceFilters(onDetach);

		// selectedSourceIndex has just been fixed by updateSourceFilters, so this reads the source
		// that is marked as selected.
		currentSource = MemorySource.valueOf(sourceItems.get(selectedSourceIndex).key);
		loadSource(currentSource);
	}

	/**
	 * Update and scroll to (if needed) current selected source.
	 * @param onDetach true when a USB device was detached, so the dual drive source is left out.
	 */
	private void updateSourceFilters(boolean onDetach) {
		// Remember the previously selected source item
		SourceItem previousSource = sourceItems.size() > this.selectedSourceIndex
				? sourceItems.get(this.selectedSourceIndex) : null;
		sourceItems.clear();

		// Create source items for the currently available sources
		List<SourceItem> sourceItems = new ArrayList<>();
		// Sources are checked in enum declaration order; each one needs an available root to
		// appear.
		for (MemorySource memorySource : MemorySource.values()) {
			// APPS is never offered as a filter. After a detach, FENNEDEX is left out even if its
			// root still reports as available.
			if (memorySource != MemorySource.APPS
					&& (!onDetach || memorySource != MemorySource.FENNEDEX)
					&& fileManager.isAvailable(fileManager.getRoot(memorySource))) {
				sourceItems.add(new SourceItem(memorySource.name()));
			}
		}

		// Initialize the list of available source filters
		this.sourceItems.addAll(filterAvailableSources(sourceItems));

		// Select source
		// 1. Keep the previously selected source if it is still available
		if (previousSource != null && this.sourceItems.contains(previousSource)) {
			this.selectedSourceIndex = this.sourceItems.indexOf(previousSource);
		}
		// 2. Otherwise choose the first source
		else {
			this.selectedSourceIndex = 0;
		}

		// Mark source item as selected
		this.sourceItems.get(this.selectedSourceIndex).selected = true;
		this.rvSourceFilters.getAdapter().notifyDataSetChanged();

		// Scroll to the selected source, or to the start for the first two
		int position = this.selectedSourceIndex <= 1 ? 0 : this.selectedSourceIndex;
		this.rvSourceFilters.scrollToPosition(position);
	}

	/**
	 * Load all the files to a cursor based on their source categories.
	 *
	 * @param source the memory source to load
	 */
	private void loadSource( MemorySource source) {
		// get the root of the memory source
		FileMetaData root = StorageManager.getInstance().getRoot(source);

		// list the files of the current file type under the root
		String operationKey = StorageManager.getInstance().listFiles(root, sortField, sortOrder, fileType, null, false, true,
				new ResultCallback<CursorResult>() {
					@Override
					public void onResult(final CursorResult result) {
						String key = result.getKey();
						// A result from a load that reload or onDestroy has already abandoned is
						// ignored.
						if (!pendingLoads.contains(key)) {
							return;
						}

						final Cursor resultCursor = result.getCursor();

						// A null or already closed cursor changes nothing, so the loading
						// indicator stays visible and both views stay hidden.
						if (resultCursor != null && !resultCursor.isClosed()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cursor = resultCursor;

									// if the list of files is empty, show empty view
									// otherwise, show list of files
									if (cursor != null && cursor.getCount() == 0) {
										showViewState(ViewState.EMPTY);
									} else {
										showViewState(ViewState.FILES);
									}
								}
							});
						}

						// The key is removed on the callback thread, before the posted runnable
						// has necessarily run.
						pendingLoads.remove(key);
					}

					@Override
					public void onError(final OperationError error) {
						String key = error.getKey();
						// Errors without a key, or from abandoned loads, are ignored.
						if (TextUtils.isEmpty(key) || !pendingLoads.contains(key)) {
							return;
						}

						pendingLoads.remove(key);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After a failed load only the indicator is hidden; the list and
								// empty views stay hidden.
								hideLoadingIndicator();
							}
						});
					}
				});

		// Added only after listFiles returns its key; the callbacks above drop any result whose
		// key is not in this list.
		pendingLoads.add(operationKey);
	}

	/**
	 * Set the view state, under different conditions.
	 *
	 * Conditions are:
	 * 1: Empty view
	 * 2: Files view
	 * @param viewState
	 */
	private void showViewState( ViewState viewState) {
		switch (viewState) {
			case EMPTY:
				hideLoadingIndicator();
				// show the empty folder image and hide the list of files
				rvFile.setVisibility(View.GONE);
				llEmptyLayout.setVisibility(View.VISIBLE);
				selectionLayout.setVisibility(View.GONE);

				// Internal storage gets its own empty-state text; every other source, or a null
				// source, gets the generic text.
				if (currentSource != null && currentSource == MemorySource.INTERNAL) {
					tVEmptyDesc.setText(getString(R.string
							.str_no_content_available_desc_internal));
				} else {
					tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
				}
				// An empty listing has no rows to select, so the cursor is closed right away. The
				// field keeps pointing at the closed cursor.
				closeCursor();
				break;
			case FILES:
				hideLoadingIndicator();
				// show the list of files and hide the empty folder image
				rvFile.setVisibility(View.VISIBLE);
				llEmptyLayout.setVisibility(View.GONE);
				// Select-all is reset and shown only when there are files to select.
				setSelectAllVisible(true);
				// A FilterableCursor first hands its filter to the adapter; every cursor is then
				// set on the adapter.
				if (cursor instanceof FilterableCursor) {
					timelineAdapter.updateCursor(((FilterableCursor) cursor).getFilter(), cursor, false);
				}
				timelineAdapter.setCursor(cursor);
				break;

			default:
				break;
		}
	}

	/**
	 * Apply a filtered list of sources from a non filtered list of sources.
	 *
	 * @param sourceItems a non filtered list of source items.
	 * @return a filtered list of sources.
	 */
	private List<SourceItem> filterAvailableSources( List<SourceItem> sourceItems) {
		// Outer loop in enum order and break after the first match: duplicate keys keep only their
		// first item, and a key that is not an enum name makes valueOf throw
		// IllegalArgumentException.
		List<SourceItem> result = new ArrayList<>();
		for (MemorySource memorySource: MemorySource.values()) {
			for (SourceItem sourceItem: sourceItems) {
				if (memorySource.equals(MemorySource.valueOf(sourceItem.key))) {
					result.add(sourceItem);
					break;
				}
			}
		}

		return result;
	}

	@Override
	public void onItemClick( View itemView, int position,   String key) {
		// reload treats the item at this index as the previous selection, so the clicked filter
		// stays selected if its source is still available; otherwise the first filter is used.
		this.selectedSourceIndex = position;
		reload(false);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_type;
	}

	@Override
	public void onItemClick( FileMetaData fileMetaData,
							 int position,
							  MemorySource memorySource) {
		// A tap and a long press do the same thing: start the action mode if needed, then toggle
		// the row.
		if (actionMode == null) {
			actionMode = startSupportActionMode(actionModeCallback);
		}
		updateSelection(position);
	}

	@Override
	public boolean isSearchEnabled() {
		return false;
	}

	@Override
	public void onItemLongClick( FileMetaData fileMetaData,
								 int position,
								  MemorySource memorySource) {
		if (actionMode == null) {
			actionMode = startSupportActionMode(actionModeCallback);
		}
		updateSelection(position);
	}

	@Override
	public void onShare( final FileMetaData file) {
		// The result is used only while its key is pending, and the file is shared only when the
		// backend returns this same object (reference comparison).
		ResultCallback<ArtistResult> callback = new ResultCallback<ArtistResult>() {
			@Override
			public void onResult( ArtistResult result) {
				String key = result.getKey();

				if (pendingOperations.isEmpty() || !pendingOperations.containsKey(key)) {
					return;
				}
				FileMetaData fmd = result.getFile();
				if (file == fmd) {
					// On API 22 and above, Analytics.selectedFiles is emptied and then holds just
					// the shared file.
					if (Build.VERSION.SDK_INT >= 22) {
						// collect files shared for analytics
						if (Analytics.selectedFiles != null) {
							if (!Analytics.selectedFiles.isEmpty()) {
								Analytics.selectedFiles.clear();
							}
							FileMetaData analyticsFmd = file;
							Analytics.selectedFiles.add(analyticsFmd);
						}
					}
					FileShareHelper.getInstance().share(result.getShareFile(), FileTypeActivity.this);
				}
				// The key is removed whether or not the returned file matched.
				pendingOperations.remove(key);
			}

			@Override
			public void onError( OperationError error) {
				String key = error.getKey();
				if (pendingOperations.isEmpty() || !pendingOperations.containsKey(key)) {
					return;
				}
				FileMetaData fileMetaData = error.getFileMetaData();
				if ( file == fileMetaData) {
					showSnackbar(error.getMessage());
				}
				pendingOperations.remove(key);
			}
		};
		String operationKey = StorageManager.getInstance().share(file, callback);
		// The key is stored after share returns and is checked by both callbacks above.
		pendingOperations.put(operationKey, file);
	}

	@Override
	public void onInfo( final FileMetaData file) {
		Intent infoIntent = new Intent(this, InfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fileMetaData", file);
		infoIntent.putExtras(bundle);
		startActivity(infoIntent);
	}


	@Override
	public void onOpenIn( final FileMetaData file) {
		ResultCallback<AlbumResult> callback = new ResultCallback<AlbumResult>() {
			@Override
			public void onResult( final AlbumResult result) {
				final String key = result.getKey();
				// Open-in removes its key only after the posted runnable has opened the target.
				if (TextUtils.isEmpty(key) || !pendingOperations.containsKey(key)) {
					return;
				}
				// open the file once it is ready
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FileShareHelper.getInstance().openIn(result.getTarget(), FileTypeActivity.this);
						pendingOperations.remove(key);
					}
				});
			}

			@Override
			public void onError(final OperationError error) {
				final String key = error.getKey();
				if (TextUtils.isEmpty(key) || !pendingOperations.containsKey(key)) {
					return;
				}
				// On failure the key is removed before the error message is shown.
				pendingOperations.remove(key);
				showSnackbar(error.getMessage());
			}
		};
		String operationKey = StorageManager.getInstance().openIn(file, callback);
		pendingOperations.put(operationKey, file);
	}

	@Override
	public void onCopyTo( FileMetaData fileMetaData) {
		// The single file is wrapped in a one-item list so it goes through the same
		// startFileAction path as a multi-selection.
		List<FileMetaData> selection = new ArrayList<>();
		selection.add(fileMetaData);
		if (!selection.isEmpty()) {
			startFileAction(FileAction.COPY_TO, selection);
		}
	}

	@Override
	public void onRename( final FileMetaData file) {
		// The dialog is pre-filled with the current name, which also appears in the prompt.
		String message = getResources().getString(R.string.str_rename_file, file.getName());
		final TextInputFileActionDialog dialog = TextInputFileActionDialog.newInstance(message,
				getString(R.string.str_rename),
				getString(R.string.str_cancel),
				R.layout.dialog_text_input,
				file.getName(),
				FileAction.RENAME,
				null);
		dialog.setListener(new TextInputFileActionDialog.TextInputListener() {
			@Override
			public void onConfirm(String text) {
				InputMethodManager imm =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// The keyboard is hidden before the rename starts and the loading indicator covers
				// the list.
				imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

				showLoadingIndicator();
				ResultCallback<RenameResult> callback = new ResultCallback<RenameResult>() {
					@Override
					public void onResult(RenameResult result) {
						final String key = result.getKey();
						if (TextUtils.isEmpty(key) || !pendingOperations.containsKey(key)) {
							return;
						}

						pendingOperations.remove(key);

						// reload the files once the rename is done
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingIndicator();
								// On success the whole listing is reloaded, which also resets the
								// selection mode and clears the pending collections.
								reload(false);
							}
						});
					}

					@Override
					public void onError(final OperationError error) {
						final String key = error.getKey();
						if (TextUtils.isEmpty(key) || !pendingOperations.containsKey(key)) {
							return;
						}

						pendingOperations.remove(key);

						// show the error of the failed rename
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingIndicator();
								showSnackbar(error.getMessage());
							}
						});
					}
				};


				// Unlike share and open-in, rename also receives this activity.
				String operationKey = StorageManager.getInstance().rename(file, text, callback, FileTypeActivity.this);
				pendingOperations.put(operationKey, file);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show(getSupportFragmentManager(),"");
	}

	@Override
	protected void onDestroy() {
		// Clearing the pending collections makes in-flight callbacks return early; then the
		// receiver is unregistered and the cursor closed.
		super.onDestroy();
		if (!pendingLoads.isEmpty()) {
			pendingLoads.clear();
		}

		if (!pendingOperations.isEmpty()) {
			pendingOperations.clear();
		}

		unregisterReceiver(usbReceiver);
		closeCursor();
	}

	@Override
	public void onDelete( final FileMetaData fileMetaData) {
		// the file to delete
		final List<FileMetaData> selection = new ArrayList<>();
		selection.add(fileMetaData);

		// The file's source names the storage in the confirmation text and is passed on to
		// FileTransferActivity.
		final MemorySource source = StorageManager.getInstance().getSource(fileMetaData);

		if (!selection.isEmpty()) {
			// The title count is the selection size, which is always 1 here.
			final MessageDialog dialog = MessageDialog.newInstance(
					getString(R.string.str_delete_title, selection.size()),
					getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getLabel(source))),
					getResources().getString(R.string.file_action_delete),
					getResources().getString(R.string.str_cancel));
			dialog.setListener(new MessageDialog.MessageListener() {
				@Override
				public void onOk() {
					// finish the selection action mode
					if (actionMode != null) {
						// Finishing the action mode runs onDestroyActionMode, which finishes this
						// activity, so FileTransferActivity replaces this screen.
						actionMode.finish();
					}
					// launch the delete operation
					Intent intent = new Intent(FileTypeActivity.this, FileTransferActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("memorySourceString", source);
					extras.putSerializable("fileAction", FileAction.DELETE);
					intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance()
							.createSelection(selection));
					extras.putSerializable("fileMetaData", null);
					intent.putExtra("fileMetaDataList", -1);
					intent.putExtras(extras);
					startActivity(intent);
				}

				@Override
				public void onCancel() {
					// Cancelling also ends the action mode, which closes this screen.
					selection.clear();
					// check action mode valid
					if (actionMode != null) {
						actionMode.finish();
					}
				}
			});

			dialog.show(getSupportFragmentManager(),"");
		}
	}

	/**
	 * hide the progress indicator, we're done with files listing
	 */
	private void hideLoadingIndicator() {
		LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
	}

	/**
	 * show a progress indicator while we're performing async operations
	 */
	private void showLoadingIndicator() {
		// Both content views are hidden while the indicator runs; showViewState decides which one
		// comes back.
		rvFile.setVisibility(View.GONE);
		llEmptyLayout.setVisibility(View.GONE);
		LoadingIndicator.getInstance().show(imgLoadingFiles, this);
	}

	/**
	 * Close the current cursor, if any.
	 */
	private void closeCursor() {
		// The field still holds the closed cursor afterwards.
		if (cursor != null) {
			cursor.close();
		}
	}


	/**
	 * Called when "select all" is unchecked: clears the selection and hides the bottom menu.
	 */
	public void hideSelectionMenu() {

		// Called from selectAllListener when the box is unchecked; the title shows the adapter's
		// count after disableSelection.
		if (timelineAdapter != null) {
			timelineAdapter.disableSelection();
			timelineAdapter.notifyDataSetChanged();
			int count = timelineAdapter.getSelectedCount();
			actionMode.setTitle(getString(R.string.selected_count, count));
			llBottomMenu.setVisibility(View.GONE);
			selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
		}
	}

	/**
	 * Called when "select all" is checked: selects the files and shows the bottom menu.
	 */
	public void showSelectionMenu() {

		if (timelineAdapter != null) {
			// Called when the box is checked; the count after enableSelection drives both the
			// title and the bottom button text.
			timelineAdapter.enableSelection();

			int count = timelineAdapter.getSelectedCount();
			actionMode.setTitle(getString(R.string.selected_count, count));
			llBottomMenu.setVisibility(View.VISIBLE);
			btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(fileAction), count));
			selectioAllLayout.setButtonDrawable(R.drawable.check_small);
		}
	}

	/**
	 * Update the adapter image to a check particular row
	 * @param position
	 */
	private void updateSelection( int position) {
		// Disable checkbox events while configuring it.
		selectioAllLayout.setOnCheckedChangeListener(null);

		// The listener was detached just above, so the setChecked calls below do not call
		// showSelectionMenu or hideSelectionMenu.
		timelineAdapter.toggleSelection(position);
		timelineAdapter.notifyItemChanged(position);

		int count = timelineAdapter.getSelectedCount();
		// With nothing selected, the bottom menu is hidden and select-all is unchecked.
		if (count == 0) {
			actionMode.setTitle(getString(R.string.selected_count, 0));
			if (timelineAdapter != null) {
				timelineAdapter.notifyDataSetChanged();
			}
			llBottomMenu.setVisibility(View.GONE);
			selectioAllLayout.setChecked(false);
			selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
		} else {
			actionMode.setTitle(getString(R.string.selected_count, count));
			btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(fileAction), count));
			llBottomMenu.setVisibility(View.VISIBLE);
			// Compares against the cursor's row count. For example, 3 of 10 rows shows the
			// half-check and leaves the box unchecked; 10 of 10 shows the full check and checks
			// it.
			if (count == cursor.getCount()) {
				selectioAllLayout.setButtonDrawable(R.drawable.check_small);
				selectioAllLayout.setChecked(true);
			} else {
				selectioAllLayout.setButtonDrawable(R.drawable.half_check);
				selectioAllLayout.setChecked(false);
			}
		}

		// Enable checkbox onChange Event
		selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
		// Keeps the toggled row in view.
		scrollToItem(position);
	}

	/**
	 * Scroll to a particular position item.
	 * @param position
	 */
	private void scrollToItem( int position) {
		if (rvFile != null) {
			rvFile.scrollToPosition(position);
		}
	}

	@Override
	public void onMoveTo( FileMetaData fileMetaData) {
		List<FileMetaData> selection = new ArrayList<>();
		selection.add(fileMetaData);

		if (!selection.isEmpty()) {
			startFileAction(FileAction.MOVE_TO, selection);

		}
	}

	@Override
	public void onSafetyVault(FileMetaData fileMetaData) {
		Toast.makeText(this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reacts to both user taps and programmatic setChecked calls, which is why the code above
	 * detaches it while it sets the box.
	 */
	private CompoundButton.OnCheckedChangeListener selectAllListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						showSelectionMenu();
					} else {
						hideSelectionMenu();
					}
				}
			};

	/**
	 * Start the selection action mode with nothing selected.
	 */
	public void startSelectionMode() {
		// Each reload starts the action mode with a count of 0 and the bottom menu hidden.
		if (actionMode == null) {
			actionMode = startSupportActionMode(actionModeCallback);
		}
		actionMode.setTitle(getString(R.string.selected_count, 0));
		llBottomMenu.setVisibility(View.GONE);

	}

	/**
	 * get the files selected for the particular action that has been selected
	 *
	 * @return list of modified files based on the selection
	 */
	private List<FileMetaData> getSelectedFiles() {
		// get the file selection based on click actions
		List<FileMetaData> selection = new ArrayList<>();
		// Each selected position moves the shared cursor to that row, which is then mapped to a
		// file; the cursor must still be open.
		for (Integer selected : timelineAdapter.getSelectedPositions()) {
			cursor.moveToPosition(selected);
			selection.add(CursorFileMapper.getInstance().mapCursor(cursor));
		}
		return selection;
	}

	private void setSelectAllVisible(boolean isVisible) {
		if (isVisible) {
			// The listener is detached while the box is reset, so setChecked(false) does not call
			// hideSelectionMenu.
			selectioAllLayout.setOnCheckedChangeListener(null);
			selectioAllLayout.setSelected(false);
			selectioAllLayout.setChecked(false);
			String text = getString(R.string.select_all_items);
			selectioAllLayout.setText(text);
			selectioAllLayout.setVisibility(View.VISIBLE);
			selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
			selectioAllLayout.setOnCheckedChangeListener(selectAllListener);

		} else {
			selectioAllLayout.setVisibility(View.GONE);
		}
	}


	private String getFileTypeLabel(FileType fileType) {
		// Any other type gives an empty title.
		switch(fileType) {
			case IMAGE:
				return getResources().getString(R.string.photos);
			case AUDIO:
				return getResources().getString(R.string.str_music);
			case VIDEO:
				return getResources().getString(R.string.videos);
			case DOCUMENTS:
				return getResources().getString(R.string.documents);
			default:
				return "";

		}
	}

	@OnClick(R.id.btnCancelOperation)
	public void onCancelClick(View view) {
		// The cancel button simply closes the screen.
		finish();
	}

	private String getActionLabel(FileAction fileAction) {
		// A null action, or any action other than copy or move, gives an empty label in the button
		// text.
		if (fileAction == null) {
			return "";
		}
		switch(fileAction) {
			case COPY_TO:
				return getResources().getString(R.string.str_copy);
			case MOVE_TO:
				return getResources().getString(R.string.str_move);
			default:
				return "";

		}
	}

	@OnClick(R.id.btnFileOperation)
	public void onFileOperationClick(View view) {
		List<FileMetaData> selection = getSelectedFiles();

		// Starts nothing when no rows are selected or when no fileAction was passed in.
		if (!selection.isEmpty() && fileAction != null) {
			startFileAction(fileAction, selection);
		}
	}

	private void startFileAction(FileAction fileAction, List<FileMetaData> selection) {
		// COPY_TO sets one analytics operation code; every other action, move included, sets the
		// other.
		if (fileAction == FileAction.COPY_TO) {
			Analytics.operationCode = 1112;
		} else {
			Analytics.operationCode = 1114;
		}

		Intent intent = new Intent(this, FileOperationActivity.class);
		intent.putExtra("fileAction", fileAction);
		intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().createSelection(selection));
		intent.putExtra("isFileSelection", false);
		startActivity(intent);

		// Ending the action mode finishes this activity, so FileOperationActivity takes its place.
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Map the stored sort field to its sort option id.
	 */
	private void applySortOption() {
		// Unlisted fields hit the default branch and leave sortOptionId as it was.
		switch (sortField) {
			case DATE_MODIFIED:
				sortOptionId = R.id.rb_sort_date;
				break;
			case NAME:
				sortOptionId = R.id.rb_sort_name;
				break;
			case SIZE:
				sortOptionId = R.id.rb_sort_size;
				break;
			case TYPE:
				sortOptionId = R.id.rb_sort_type;
				break;
			default:
				break;
		}
	}

	/**
	 * Selection action mode; destroying it also closes the activity.
	 */
	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Select-all is shown and wired as soon as the mode is created.
			selectioAllLayout.setVisibility(View.VISIBLE);
			selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
			return true;
		}

		@Override
		public boolean onActionItemClicked( ActionMode mode, MenuItem item) {
			llBottomMenu.setVisibility(View.VISIBLE);
			// Shows the bottom menu and returns false, so the click is not reported as handled.
			return false;
		}

		@Override
		public void onDestroyActionMode( ActionMode mode) {
			// Every way the mode ends (back, actionMode.finish in startFileAction or onDelete)
			// comes through here and closes the screen.
			actionMode = null;
			finish();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
	}

	private void showSnackbar( String message) {
		// Anchored on the root ConstraintLayout with a short duration.
		Snackbar snack = Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT);
		snack.show();
	}

	private ListPopupWindowDialog.ActionListener popupListener = new ListPopupWindowDialog.ActionListener() {
		@Override
		public void onAction( FileAction action,  List<FileMetaData> selection) {
			// Only SAFETY_VAULT is handled; it ends the action mode, which closes this screen.
			// Other actions are ignored.
			switch (action) {
				case SAFETY_VAULT:
					if (actionMode != null) {
						actionMode.finish();
					}
					Toast.makeText(getApplicationContext(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
