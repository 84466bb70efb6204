/*
 * Configures a ListFragment for browsing files: newInstance stores every option in the arguments
 * bundle, readArguments copies them into fields, and the overridden getters hand those fields to
 * the base class. Sorting defaults to modification date descending, or to type for the internal
 * storage root, and pending Picasso loads under the fragment's tag are cancelled on pause.
 */
package app.preferences;

import android.os.Bundle;

import com.valtalix.mz.appui.fragments.ListFragment;
import com.squareup.picasso.Picasso;

import album.StorageRootItem;
import album.FileItem;
import model.FileAction;
import model.FileCategory;
import model.FileListSource;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

public class FileListFragment extends ListFragment
{
	private FileAction		fileAction;
	protected StorageLocation memorySource;
	/**
	 * Scroll offset handed back through getSavedScrollPosition.
	 */
	protected int			scrollPosition2;
	/**
	 * When true, long press is disabled in the list.
	 */
	protected boolean		fileOperation;
	protected FileItem		fileMetaData;
	/**
	 * Reported by isFileOperationMode.
	 */
	private boolean			fileSelection;

	/**
	 * Packs every setting into arguments so it survives fragment re-creation; readArguments reads
	 * them back.
	 */
	public static ListFragment newInstance(
			StorageLocation memorySource, ViewMode viewType, FileListSource fileListSource,
			int scrollPosition, boolean fileOperation, FileItem metaData, boolean fileSelection, FileAction fileAction) {
		Bundle args = new Bundle();
		args.putSerializable("memorySourceString", memorySource);
		args.putSerializable("fileViewType", viewType);
		args.putSerializable("fileViewPlace", fileListSource);
		args.putBoolean("isFileOperation", fileOperation);
		args.putInt("scrollPosition", scrollPosition);
		args.putSerializable("fileMetaData", metaData);
		args.putBoolean("isFileSelection", fileSelection);
		args.putSerializable("fileAction", fileAction);
		return createFragment(args);
	}

	private static ListFragment createFragment(Bundle args) {
		FileListFragment fragment = new FileListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Example: INTERNAL with a StorageRootItem as folder sorts by TYPE; INTERNAL in a subfolder,
	 * or any other location, sorts by DATE_MODIFIED.
	 */
	@Override
	protected SortField getDefaultSortField()
	{
		if (memorySource != null && memorySource == StorageLocation.INTERNAL) {
			if (fileMetaData != null && fileMetaData instanceof StorageRootItem)
				return SortField.TYPE;
		}

		return SortField.DATE_MODIFIED;
	}

	@Override
	protected SortOrder getDefaultSortOrder()
	{
		return SortOrder.DESCENDING;
	}

	/**
	 * Each key is read only when present, so fields keep their defaults (null, 0, false) for
	 * absent keys; viewMode and displayCategory are fields inherited from ListFragment.
	 */
	@Override
	public void readArguments()
	{
		if (getArguments().keySet().contains("memorySourceString"))
			memorySource = (StorageLocation) getArguments()
					.getSerializable("memorySourceString");
		if (getArguments().keySet().contains("fileViewType"))
			viewMode = (ViewMode) getArguments()
					.getSerializable("fileViewType");
		if (getArguments().keySet().contains("fileViewPlace"))
			displayCategory = (FileListSource) getArguments()
					.getSerializable("fileViewPlace");
		if (getArguments().keySet().contains("scrollPosition"))
			scrollPosition2 = getArguments().getInt("scrollPosition");
		if (getArguments().keySet().contains("isFileOperation"))
			fileOperation = getArguments().getBoolean("isFileOperation");
		if (getArguments().keySet().contains("fileMetaData"))
			fileMetaData = (FileItem) getArguments()
					.getSerializable("fileMetaData");
		if (getArguments().keySet().contains("isFileSelection"))
			fileSelection = getArguments().getBoolean("isFileSelection", false);
		if (getArguments().keySet().contains("fileAction"))
			fileAction = (FileAction) getArguments().getSerializable("fileAction");
	}

	/**
	 * Returns what readArguments stored, so the default is the view mode passed to newInstance.
	 */
	@Override
	protected ViewMode getDefaultViewMode()
	{
		return viewMode;
	}

	@Override
	protected FileAction getFileAction() {
		return fileAction;
	}

	@Override
	protected FileItem getCurrentFolder()
	{
		return fileMetaData;
	}

	@Override
	protected FileCategory getFileCategory()
	{
		return null;
	}

	@Override
	protected StorageLocation getMemorySource()
	{
		return memorySource;
	}

	@Override
	protected int getSavedScrollPosition()
	{
		return scrollPosition2;
	}

	/**
	 * Long press follows the isFileOperation argument, while isFileOperationMode below follows
	 * isFileSelection.
	 */
	@Override
	protected boolean isLongPressDisabled()
	{
		return fileOperation;
	}

	@Override
	protected boolean isFileOperationMode()
	{
		return fileSelection;
	}


	/**
	 * Pending image loads under the tag are cancelled before the base class pauses.
	 */
	@Override
	public void onPause()
	{
		Picasso.with(getActivity()).cancelTag("MemoryZone");
		super.onPause();
	}
}
