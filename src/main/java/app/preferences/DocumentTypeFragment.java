/*
 * Shows the document files of one storage location, chosen from a horizontal row of mounted
 * sources, and routes per-file actions (share, open in, rename, copy, move, info, delete, open) to
 * storage requests or other activities. reloadDocuments is the central path: it forgets awaited
 * request keys, shows the loading state, rebuilds the source row, records the chosen location and
 * calls loadDocuments, which asks StorageManager2 for a recursive, filtered, sorted cursor.
 * Asynchronous results count only while their key is still in pendingIds or callbacks, so results
 * of requests made before a reload are dropped. Sort changes from the activity and broadcasts for
 * a detached USB device or a started file operation all lead back to reloadDocuments. The host
 * activity has to be a DocumentsActivity, since it is cast to one for sort settings and listener
 * registration.
 */
package app.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DocumentsActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.adapter.DocumentTypeRVAdapter;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.fragments.BaseFragment;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.QueryCache;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;
import operations.RenameResult;
import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;
import app.storage2.SourceItem;
import clipboard.ClipboardState;
import app.util.FileIconProvider;
import app.util.FileOpener;
import app.util.LoadingAnimator;
import model.DocumentType;
import model.FileAction;
import model.FileCategory;
import model.ListState;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import app.files.FileExtensions;

public class DocumentTypeFragment extends BaseFragment
		implements
		FileActionListener,
		SourceRecyclerViewAdapter.SourceClickListener,
		DocumentsActivity.SortListener
{
	/**
	 * Bound in onCreateView; sourceRecyclerView shows the storage sources and
	 * documentTypeRecyclerView the files of the selected one.
	 */
	RecyclerView		sourceRecyclerView, documentTypeRecyclerView;
	RelativeLayout		rootLayout;
	ImageView			loadingImage;
	LinearLayout		emptyLayout;
	TextViewCustomFont	emptyDescription;

	private DocumentTypeRVAdapter		documentTypeAdapter;
	private SourceRecyclerViewAdapter	sourceAdapter;
	/**
	 * Cursor currently shown by documentTypeAdapter; a successful load replaces it, and
	 * closeCursor releases it on an empty result or on destroy.
	 */
	private Cursor						cursor						= null;
	/**
	 * Chooses the extension list and whether the load filters by type; it is set only in
	 * newInstance.
	 */
	private DocumentType				documentFilter;
	/**
	 * Starting location from newInstance; after that reloadDocuments overwrites it with each
	 * selected source, and the empty-view text depends on it.
	 */
	private StorageLocation				memorySource;
	/**
	 * Index into sources of the highlighted source; populateSources falls back to 0 when the
	 * earlier choice is gone.
	 */
	private int							selectedPosition			= 0;
	private SortField					sortField;
	private SortOrder					sortOrder;
	private FileCategory				fileCategory				= FileCategory.DOCUMENTS;
	private List<SourceItem>			sources						= new ArrayList<>();
	/**
	 * Keys of file-list loads still awaited; a result whose key was cleared by a reload or by
	 * onDestroy is dropped.
	 */
	private List<String>				pendingIds					= new ArrayList<>();
	/**
	 * Keys of share, open-in and rename requests mapped to their file; each callback acts only
	 * while its key is present and removes it once handled.
	 */
	private HashMap<String, FileItem>	callbacks					= new HashMap<>();


	/**
	 * The field is set to null after closing, so later calls do nothing until a new cursor
	 * arrives.
	 */
	private void closeCursor()
	{
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Requests every document under the root of the given location and records the returned key.
	 * The method holds the fragment's monitor, and the callbacks enter the same monitor first, so
	 * a callback on another thread cannot check pendingIds before the key is added, even when the
	 * result comes back before requestFilesRecursively returns.
	 */
	private synchronized void loadDocuments(StorageLocation storageLocation)
	{

		StorageManager2 storageManager2 = StorageManager2.getInstance();

		FileItem root = storageManager2.findRootOfType(storageLocation);

		// Sort settings are re-read from the activity on every load, so the activity's values win
		// over those given to newInstance or onSortChanged.
		SortField tempSortField = ((DocumentsActivity) getActivity())
				.getSortField();
		if (sortField != tempSortField)
			sortField = tempSortField;

		SortOrder tempSortOrder = ((DocumentsActivity) getActivity())
				.getSortOrder();

		if (sortOrder != tempSortOrder)
			sortOrder = tempSortOrder;

		// Null for ALL or a null filter, and the union of the four extension lists for OTHER.
		List<String> extensions = getExtensionsForFilter(documentFilter);

		// Filtering is on only for DOC, PDF, XLS and PPT; OTHER still passes the combined list,
		// but with this flag false.
		boolean filterByType = (documentFilter != DocumentType.ALL
				&& documentFilter != DocumentType.OTHER);

		// The returned key is what both callbacks later look for in pendingIds.
		String key = storageManager2.requestFilesRecursively(
				root,
				sortField,
				sortOrder,
				fileCategory,
				extensions,
				filterByType,
				false,
				false,
				-1L,
				new ResultCallback<LoadResult>()
				{
					@Override
					public void onError(TreeNode error)
					{
						synchronized (DocumentTypeFragment.this) {} // waits until loadDocuments has recorded the key
						// On errors the request key comes back as the node's name.
						String key = error.getName();
						if (!TextUtils.isEmpty(key) && pendingIds
								.contains(key))
						{
							pendingIds.remove(key);

							// Only the loading animation is hidden; hideContent already hid the
							// list and the empty view, so neither shows after a failed load.
							getActivity().runOnUiThread(
									new Runnable()
									{
										@Override
										public void run()
										{
											LoadingAnimator.getInstance().hide(loadingImage, getActivity());
										}
									}
							);
						}
					}

					@Override
					public void onSuccess(LoadResult result)
					{
						synchronized (DocumentTypeFragment.this) {} // waits until loadDocuments has recorded the key
						String key = result.getKey();
						if (pendingIds.contains(key))
						{

							pendingIds.remove(key);
							Cursor c = result.getCursor();

							// A null or already closed cursor is ignored, which leaves the loading
							// animation running.
							if (null != c && !c.isClosed())
							{

								getActivity().runOnUiThread(
										new Runnable()
										{
											@Override
											public void run()
											{
												// The field is set on the UI thread, the same thread
												// on which applyViewState and the adapter read it.
												cursor = c;

												// The count check picks the view: 0 rows shows the
												// empty view and closes the cursor, any other count
												// hands the cursor to the adapter.
												if (cursor != null && cursor
														.getCount() == 0)
													applyViewState(
															ListState.EMPTY);
												else
													applyViewState(
															ListState.FILES);
											}
										}
								);
							}
						}
					}
				}
		);

		// The key is added after requestFilesRecursively returns; a result waits for it (the method holds the lock).
		pendingIds.add(key);
	}

	/**
	 * Maps a document type to the extensions a load should match: one list each for DOC, PDF, XLS
	 * and PPT, all four joined for OTHER, and null for any other value or for null.
	 */
	private List<String> getExtensionsForFilter(DocumentType documentType)
	{
		if (documentType != null)
		{
			switch (documentType)
			{
				case DOC:
					return FileExtensions.getDocExtensions();
				case PDF:
					return FileExtensions.getPdfExtensions();
				case XLS:
					return FileExtensions.getXlsExtensions();
				case PPT:
					return FileExtensions.getPptExtensions();
				case OTHER:
					// addAll onto a fresh list joins the four lists without changing any of them.
					List<String> extensions = new ArrayList<>();
					extensions.addAll(FileExtensions.getDocExtensions());
					extensions.addAll(FileExtensions.getPdfExtensions());
					extensions.addAll(FileExtensions.getXlsExtensions());
					extensions.addAll(FileExtensions.getPptExtensions());
					return extensions;
				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * Reorders the given items into StorageLocation declaration order, keeping at most one item
	 * per location because of the break. Given [B, A] where A is declared before B, the result is
	 * [A, B]. valueOf throws IllegalArgumentException for a name that is not a constant.
	 */
	private List<SourceItem> filterAvailableSources(List<SourceItem> sources)
	{
		List<SourceItem> availableSources = new ArrayList<>();
		for (StorageLocation storageLocationEnum : StorageLocation.values())
		{
			for (SourceItem item : sources)
			{
				if (storageLocationEnum
						.equals(StorageLocation.valueOf(item.name)))
				{
					availableSources.add(item);
					break;
				}
			}
		}
		return availableSources;
	}

	private void showLoading()
	{
		LoadingAnimator.getInstance().show(loadingImage, getActivity());
	}

	/**
	 * A file counts as supported while the storage holding it is mounted.
	 */
	private boolean isSupported(FileItem item)
	{
		return StorageManager2.getInstance().isMounted(item);
	}

	/**
	 * Only bundle becomes the fragment arguments; the filter, sort settings and starting location
	 * are written straight into fields.
	 */
	public static DocumentTypeFragment newInstance(
			Bundle bundle,
			DocumentType documentFilter,
			SortField sortField,
			SortOrder sortOrder,
			StorageLocation memorySource
	)
	{
		DocumentTypeFragment fragment = new DocumentTypeFragment();

		fragment.documentFilter = documentFilter;
		fragment.sortField = sortField;
		fragment.sortOrder = sortOrder;
		fragment.memorySource = memorySource;

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Rebuilds sources from every mounted location except APPS, and also except FENNEDEX when
	 * shouldExcludeFenneDex is true. It then picks selectedPosition: the memorySource location
	 * when isExternal is true, otherwise the earlier selection if still listed, else 0. Finally it
	 * flags that item, redraws the row and scrolls to it.
	 */
	private void populateSources(
			boolean shouldExcludeFenneDex,
			boolean isExternal)
	{
		// Taken before clear() so the earlier choice can be found again; the rebuilt list holds
		// new objects, so contains and indexOf match through SourceItem.equals.
		SourceItem previousSelected = null;
		if (sources.size() > selectedPosition)
			previousSelected = sources.get(selectedPosition);
		sources.clear();
		List<SourceItem> sourceItems = new ArrayList<>();
		for (StorageLocation storageLocation : StorageLocation.values())
		{
			if (storageLocation != StorageLocation.APPS)
			{
				if ((!shouldExcludeFenneDex
						|| storageLocation != StorageLocation.FENNEDEX) && StorageManager2
								.getInstance().isMounted(
										StorageManager2.getInstance()
												.findRootOfType(
														storageLocation)))
				{
					sourceItems.add(new SourceItem(storageLocation.name()));
				}
			}
		}
		sources.addAll(filterAvailableSources(sourceItems));

		if (isExternal && memorySource != null)
		{
			SourceItem goToSource = new SourceItem(memorySource.name());
			// A memorySource that is not mounted falls back to the first source.
			if (sources.contains(goToSource))
				selectedPosition = sources.indexOf(goToSource);
			else
				selectedPosition = 0;
		}
		else if (previousSelected != null && sources
				.contains(previousSelected))
		{
			selectedPosition = sources.indexOf(previousSelected);
		}
		else
		{
			selectedPosition = 0;
		}
		// Flags the chosen item; notifyDataSetChanged then redraws the whole row.
		sources.get(selectedPosition).selected = true;
		sourceRecyclerView.getAdapter().notifyDataSetChanged();
		// Positions 0 and 1 both scroll to the start; from 2 on, for example 3, the row scrolls to
		// that item.
		sourceRecyclerView.scrollToPosition(
				selectedPosition > 1 ? selectedPosition : 0);
	}

	/**
	 * Puts the screen into its loading state; applyViewState or a load error ends it by hiding the
	 * animation.
	 */
	private void hideContent()
	{
		documentTypeRecyclerView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		showLoading();
	}

	private void showSnackbar(String message)
	{
		Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Both cases stop the loading animation before showing either the empty view or the list.
	 */
	private void applyViewState(ListState listState)
	{

		switch (listState)
		{
			case EMPTY:
				LoadingAnimator.getInstance().hide(loadingImage, getActivity());
				documentTypeRecyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);

				// Internal storage gets its own empty message; every other location shares one.
				if (memorySource != null && memorySource == StorageLocation.INTERNAL)
					emptyDescription.setText(getString(R.string.str_no_content_available_desc_internal));
				else
					emptyDescription.setText(getString(R.string.str_no_content_available_desc));
				// Nothing will display an empty cursor, so it is released here.
				closeCursor();
				break;

			case FILES:
			{
				LoadingAnimator.getInstance().hide(loadingImage, getActivity());
				documentTypeRecyclerView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				// The adapter reads its rows from the cursor the load callback stored.
				documentTypeAdapter.changeCursor(cursor);
			}
			break;
		}
	}

	public void onRefresh()
	{

	}

	@Override
	public void onSourceClicked(
			View view,
			int position,
			String operationName)
	{
		// The tapped index survives the reload: populateSources captures the item at this index
		// and finds it again in the rebuilt list.
		selectedPosition = position;
		reloadDocuments(false, false);
	}

	/*
	 * Action listener impl
	 */

	@Override
	public void onSafetyVault(FileItem item)
	{
	}

	/**
	 * Asks storage for a share link; on success the clipboard holds only this file and the link
	 * goes to the share sheet, on error the error text is shown.
	 */
	@Override
	public void onShare(FileItem item)
	{
		ResultCallback<ShareLinkResult> callback = new ResultCallback<ShareLinkResult>() {
			@Override
			public void onError(TreeNode error)
			{
				// On errors getName holds the request key and getKey the text shown to the user.
				String key = error.getName();
				// Results are ignored once a reload or onDestroy has cleared callbacks.
				if (!callbacks.isEmpty() && callbacks.containsKey(key))
				{
					FileItem file = error.getProvider();
					// The reference check ties the result to this exact FileItem, while the key is
					// removed in either case.
					if (item == file)
					{
						if (getActivity() != null)
						{
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									showSnackbar(error.getKey());
								}
							});
						}
					}
					callbacks.remove(key);
				}
			}

			@Override
			public void onSuccess(ShareLinkResult result)
			{
				String key = result.getKey();
				if (!callbacks.isEmpty() && callbacks.containsKey(key))
				{
					FileItem file = result.getItem();
					if (item == file)
					{
						// The clipboard list is replaced with this file only when the list exists.
						if (ClipboardState.items != null)
						{
							if (!ClipboardState.items.isEmpty())
								ClipboardState.items.clear();
							ClipboardState.items.add(item);
						}
						FileOpener.getInstance().share(result.getUri(),
								getActivity()
						);
					}
					callbacks.remove(key);
				}
			}
		};

		String key = StorageManager2.getInstance().requestShareLink(item, callback);
		callbacks.put(key, item);
	}

	/**
	 * Requests a usable file for the item, then hands its path to FileOpener.openWith on the UI
	 * thread; errors show the returned text.
	 */
	@Override
	public void onOpenIn(FileItem item)
	{
		ResultCallback<DownloadResult> callback = new ResultCallback<DownloadResult>() {
			public void onError(TreeNode error)
			{

				String key = error.getName();
				if (!TextUtils.isEmpty(key) && callbacks.containsKey(key))
				{
					callbacks.remove(key);

					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showSnackbar(error.getKey());
							}
						});
					}
				}
			}

			public void onSuccess(DownloadResult result)
			{
				String key = result.getKey();
				if (!TextUtils.isEmpty(key) && callbacks.containsKey(key))
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							FileOpener.getInstance().openWith(result.getPath(), getActivity());
							// The key is removed inside the Runnable, so it stays in callbacks
							// until the UI thread runs it.
							callbacks.remove(key);
						}
					});
				}
			}
		};
		String key = StorageManager2.getInstance().requestUsableFileUri(item, callback);
		callbacks.put(key, item);
	}

	/**
	 * Opens a text dialog prefilled with the current name; confirming hides the keyboard, shows
	 * the loading state and sends the rename request.
	 */
	@Override
	public void onRename(FileItem item)
	{
		TextInputFileActionDialog dialog = TextInputFileActionDialog
				.newInstance(
						getResources().getString(R.string.str_rename_file, ""),
						getString(R.string.str_rename),
						getString(R.string.str_cancel),
						R.layout.dialog_text_input,
						item.getName(),
						FileAction.RENAME,
						null
				);

		dialog
				.setCallback(new TextInputFileActionDialog.TextInputCallback()
				{

					@Override
					public void onConfirm(String newName)
					{
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE
								);
						// Uses the window token of the dialog's input field so the keyboard closes
						// before the list is hidden.
						imm
								.hideSoftInputFromWindow(
										dialog.getInputField().getWindowToken(),
										0
								);
						// The list is hidden while the rename runs. Success and error both trigger
						// notifySortListeners, which reloads the list.
						hideContent();

						ResultCallback<RenameResult> callback = new ResultCallback<RenameResult>() {
							@Override
							public void onError(TreeNode error) {
								String key = error.getName();
								if (!TextUtils.isEmpty(key) && callbacks.containsKey(key)) {
									callbacks.remove(key);

									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingAnimator.getInstance().hide(loadingImage, getActivity());
												showSnackbar(error.getKey());
												((DocumentsActivity) getActivity()).notifySortListeners();
											}
										});
									}
								}
							}

							@Override
							public void onSuccess(RenameResult result) {
								String key = result.getKey();
								if (!TextUtils.isEmpty(key) && callbacks.containsKey(key)) {
									callbacks.remove(key);

									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingAnimator.getInstance().hide(loadingImage, getActivity());
												((DocumentsActivity) getActivity()).notifySortListeners();
											}
										});
									}
								}
							}
						};

						// The key is recorded right after the request so the callbacks above can
						// match it.
						String key = StorageManager2.getInstance().requestRenameFile(item, newName, callback, (AppCompatActivity) getActivity());
						callbacks.put(key, item);
					}


					// Cancelling leaves the list and any pending requests untouched.
					@Override
					public void onCancel()
					{
					}
				});

		dialog.show(getFragmentManager(), "");
	}

	/**
	 * Copy and move both pass a one-item list to showFileAction.
	 */
	@Override
	public void onCopyTo(FileItem item)
	{
		List<FileItem> items = new ArrayList<>();
		items.add(item);
		if (!items.isEmpty())
			showFileAction(FileAction.COPY_TO, items);

	}

	/**
	 * Stores a request code in the shared ClipboardState, one value for COPY_TO and another for
	 * every other action, then starts FileOperationActivity. The items go through QueryCache, and
	 * the intent carries only the value setItemList returns.
	 */
	private void showFileAction(FileAction fileAction, List<FileItem> items)
	{
		if (fileAction == FileAction.COPY_TO)
			ClipboardState.requestCode = 1112;
		else
			ClipboardState.requestCode = 1114;
		Intent intent = new Intent(getActivity(), FileOperationActivity.class);
		intent.putExtra("fileAction", fileAction);
		intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
		intent.putExtra("isFileSelection", false);
		getActivity().startActivity(intent);
	}

	@Override
	public void onMoveTo(FileItem item)
	{
		List<FileItem> items = new ArrayList<>();
		items.add(item);
		if (!items.isEmpty())
			showFileAction(FileAction.MOVE_TO, items);
	}


	/**
	 * The file travels to InfoActivity as a serializable extra.
	 */
	@Override
	public void onInfo(FileItem item)
	{
		Intent intent = new Intent(getActivity(), InfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fileMetaData", item);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Asks for confirmation with the item count and the storage label; confirming starts
	 * FileTransferActivity with DELETE, the location and the item list held in QueryCache.
	 */
	@Override
	public void onDelete(FileItem item)
	{
		final List<FileItem> fileItems = new ArrayList<>();
		// Resolved before the dialog is built because the description names the storage label.
		StorageLocation storageLocation = StorageManager2.getInstance().
				resolveStorageType(item);
		fileItems.add(item);
		if (!fileItems.isEmpty())
		{
			MessageDialog deleteDialog = MessageDialog
					.newInstanceWithListener(
							getActivity()
									.getString(
											R.string.str_delete_title,
											fileItems.size()
									),
							getActivity().getString(
									R.string.str_delete_desc,
									getString(
											FileIconProvider.getInstance()
													.getLabelRes(
															storageLocation
													)
									)
							),
							getResources().getString(
									R.string.file_action_delete
							),
							getResources().getString(
									R.string.str_cancel
							),
							new MessageDialog.ResultListener()
							{
								@Override
								public void onConfirm()
								{
									Intent intent = new Intent(
											getActivity(),
											FileTransferActivity.class
									);

									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"memorySourceString",
											storageLocation
									);
									bundle.putSerializable(
											"fileAction", FileAction.DELETE
									);
									intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(fileItems));
									bundle.putSerializable(
											"fileMetaData",
											null
									);

									intent.putExtra("fileMetaDataList", -1);
									intent.putExtras(bundle);

									startActivity(intent);
								}

								@Override
								public void onCancel()
								{
									// Cancelling only empties the captured list; nothing has been
									// requested yet.
									fileItems.clear();
								}
							}
					);
			deleteDialog.show(getFragmentManager(), "");
		}
	}

	/**
	 * If the item's storage is no longer mounted, the activity notifies sort listeners, which
	 * reloads this fragment, instead of opening the file. Otherwise the preview opens through the
	 * activity's startActivityForResult, so the result goes to the activity, not to this fragment.
	 */
	@Override
	public void onItemClick(FileItem item, int position)
	{
		if (!isSupported(item))
		{
			((DocumentsActivity) getActivity()).notifySortListeners();
			return;
		}
		Intent intent = new Intent(getActivity(), AppZipDocumentMiscActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("fileMetaData", item);
		bundle.putSerializable("fileType", item.getType());
		bundle.putString("localyticsSource", "Media");
		intent.putExtras(bundle);
		getActivity().startActivityForResult(intent, 3333);
	}

	@Nullable
	@Override
	public View onCreateView(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// Inflates the layout and binds views only; adapters, the first load and registrations
		// wait for onViewCreated.
		View rootLayout = inflater
				.inflate(
						R.layout.fragment_document_type,
						container,
						false
				);
		documentTypeRecyclerView = rootLayout
				.findViewById(R.id.rv_document_type);
		sourceRecyclerView = rootLayout
				.findViewById(R.id.rv_source_filters);
		// this. is needed because the local view variable shares the field's name.
		this.rootLayout = rootLayout
				.findViewById(R.id.rl_document_type);
		loadingImage = rootLayout
				.findViewById(R.id.imgLoadingDocuments);
		emptyLayout = rootLayout
				.findViewById(R.id.llEmpty);
		emptyDescription = rootLayout
				.findViewById(R.id.tVEmptyDesc);
		return rootLayout;
	}

	/**
	 * Clears awaited keys so late callbacks are ignored, closes the cursor, and undoes the sort
	 * listener and receiver registrations made in onViewCreated.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (!pendingIds.isEmpty())
			pendingIds.clear();

		if (!callbacks.isEmpty())
			callbacks.clear();

		closeCursor();

		((DocumentsActivity) getActivity()).removeSortListener(this);
		getActivity().unregisterReceiver(usbReceiver);
	}

	/**
	 * Sets up both lists, runs the first load with isExternal true so the memorySource from
	 * newInstance picks the starting source, then subscribes to sort changes and to the two
	 * broadcasts.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		documentTypeRecyclerView
				.setLayoutManager(new LinearLayoutManager(getActivity()));
		// A one-row horizontal grid lays the sources side by side.
		sourceRecyclerView
				.setLayoutManager(
						new GridLayoutManager(
								getActivity(),
								1,
								GridLayoutManager.HORIZONTAL,
								false
						)
				);
		sourceAdapter = new SourceRecyclerViewAdapter(getActivity(), sources,
				this);
		sourceRecyclerView.setAdapter(sourceAdapter);
		// The adapter starts with the current cursor, which is null on first creation; rows arrive
		// later through changeCursor.
		documentTypeAdapter = new DocumentTypeRVAdapter(
				getActivity(),
				cursor,
				this);
		documentTypeRecyclerView.setAdapter(documentTypeAdapter);
		// Must come after both adapters are set, because populateSources and applyViewState use
		// them.
		reloadDocuments(false, true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
		intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
		((DocumentsActivity) getActivity()).addSortListener(this);
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			getActivity().registerReceiver(usbReceiver, intentFilter);
		}
	}

	/**
	 * Stores the new sort and reloads; loadDocuments then re-reads the sort from the activity.
	 */
	@Override
	public void onSortChanged(SortField field, SortOrder order) {

		sortField = field;
		sortOrder = order;
		reloadDocuments(false, false);
	}

	/**
	 * Starts a fresh load: forgets every awaited key so older list, share, open and rename results
	 * are ignored, shows the loading state, rebuilds the source row and loads the chosen location.
	 * Needs the views and adapters from onViewCreated.
	 */
	public void reloadDocuments(
			boolean shouldExcludeFenneDex,
			boolean isExternal)
	{
		if (!pendingIds.isEmpty())
			pendingIds.clear();

		if (!callbacks.isEmpty())
			callbacks.clear();

		hideContent();
		populateSources(shouldExcludeFenneDex, isExternal);
		// The selected source's name is turned back into its location and stored as memorySource,
		// so the empty message matches the shown source.
		StorageLocation storageLocation = StorageLocation
				.valueOf(sources.get(selectedPosition).name);
		memorySource = storageLocation;
		loadDocuments(storageLocation);
	}


	/**
	 * Registered in onViewCreated and unregistered in onDestroy; reacts to a detached device and
	 * to a started file operation.
	 */
	public BroadcastReceiver usbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(
				Context context,
				Intent intent)
		{
			if (intent
					.getAction()
					.equals(
							"com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED"
					))
			{
				// Reload without the dual drive only when it is one of the listed sources
				boolean isUsbConnected = false;
				for (SourceItem source: sources) {
					if (StorageLocation.valueOf(source.name) == StorageLocation.FENNEDEX) {
						isUsbConnected = true;
						break;
					}
				}
				// Passing true for shouldExcludeFenneDex rebuilds the row without FENNEDEX even if
				// storage still reports it mounted.
				if(isUsbConnected)
					reloadDocuments(true, false);
				return;
			}

			// A started file operation triggers a plain reload that keeps the current source.
			if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED"))
				reloadDocuments(false, false);
		}
	};
}
