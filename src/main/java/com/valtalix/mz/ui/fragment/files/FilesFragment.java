/*
 * Lists files for a storage source, for a folder within it, or for one file type gathered across
 * all mounted roots, configured through a Bundle of arguments. The static factories store the
 * source and type as ints and the folder as a Serializable. readArguments copies whichever keys
 * are present into fields, and refreshData then picks a fetch: the folder when metadata is set,
 * the source's root when only a source is set, or a recursive search by type over the mounted
 * roots. Default sort and view settings depend on which of source and type were set.
 */
package com.valtalix.mz.ui.fragment.files;

import android.os.Bundle;
import android.view.View;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.List;

public class FilesFragment extends ListFragment
{
    protected static final String ARG_MEMORY_SOURCE = "memorySource";
    protected static final String ARG_FILE_METADATA = "fileMetadata";
    protected static final String ARG_SCROLL_POSITION = "scrollPosition";
    private static final String ARG_FILE_TYPE = "fileType";

    protected FileType mFileType;
    protected MemorySource mMemorySource;
    protected IFileMetadata mFileMetadata;
    protected int mScrollPosition;
    /**
     * Stays null until setUnmountedView is called, and is handed to ListFragment through
     * getUnmountedView.
     */
    private View mUnmountedView;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; its state comes
     * back from the arguments Bundle.
     */
    public FilesFragment()
    { }

    public static ListFragment newInstance(FileType fileType)
    {
        Bundle args = new Bundle();
        // Sources and types are stored as ints and restored with fromInt() in readArguments().
        args.putInt(ARG_FILE_TYPE, fileType.getValue());
        return newInstance(args);
    }

    public static ListFragment newInstance(MemorySource memorySource)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_MEMORY_SOURCE, memorySource.getValue());
        return newInstance(args);
    }

    public static ListFragment newInstance(IFileMetadata fileMetadata, MemorySource memorySource)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILE_METADATA, fileMetadata);
        args.putInt(ARG_MEMORY_SOURCE, memorySource.getValue());
        return newInstance(args);
    }

    public static ListFragment newInstance(IFileMetadata fileMetadata, MemorySource memorySource, int pos)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILE_METADATA, fileMetadata);
        args.putInt(ARG_MEMORY_SOURCE, memorySource.getValue());
        // The scroll position is kept alongside the folder so the list can return to the same row.
        args.putInt(ARG_SCROLL_POSITION, pos);
        return newInstance(args);
    }

    /**
     * Every public factory goes through here, so each instance they create has an arguments Bundle
     * for readArguments.
     */
    private static ListFragment newInstance(Bundle args)
    {
        ListFragment listFragment = new FilesFragment();
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    protected String refreshData(CacheFetchPolicy fetchPolicy)
    {
        // A folder takes precedence; source or type are used only when no folder was given.
        return mFileMetadata != null ? fetchData(mFileMetadata, fetchPolicy) : fetchData(fetchPolicy);
    }

    @Override
    public void readArguments()
    {
        // getArguments is dereferenced directly, so the fragment must be created through one of
        // the factories. Keys that are absent leave their fields at null or zero.
        if (getArguments().keySet().contains(ARG_FILE_TYPE))
        {
            mFileType = FileType.fromInt(getArguments().getInt(ARG_FILE_TYPE));
        }
        if (getArguments().keySet().contains(ARG_MEMORY_SOURCE))
        {
            mMemorySource = MemorySource.fromInt(getArguments().getInt(ARG_MEMORY_SOURCE));
        }
        if (getArguments().keySet().contains(ARG_FILE_METADATA))
        {
            mFileMetadata = (IFileMetadata) getArguments().getSerializable(ARG_FILE_METADATA);
        }
        if (getArguments().keySet().contains(ARG_SCROLL_POSITION))
        {
            // The factory stores a plain int, which is read back here boxed and unboxed into
            // mScrollPosition.
            mScrollPosition = (Integer) getArguments().getSerializable(ARG_SCROLL_POSITION);
        }
    }

    @Override
    protected MemorySource getMemorySource()
    {
        return mMemorySource;
    }

    @Override
    protected FileType getFileType()
    {
        return mFileType;
    }

    @Override
    protected IFileMetadata getFileMetaData()
    {
        return mFileMetadata;
    }

    @Override
    protected int getScrollPosition()
    {
        return mScrollPosition;
    }

    @Override
    protected boolean isSourceMounted()
    {
        // Without a memory source, as on a file-type screen, the list counts as mounted.
        boolean isSourceMounted = true;
        if (mMemorySource != null)
        {
            DataManager dataManager = DataManager.getInstance();
            // Checks the open folder when there is one, otherwise the source's root looked up in
            // listAllRoots.
            IFileMetadata rootToCheck = mFileMetadata != null ? mFileMetadata
                    : dataManager.getRootForMemorySource(dataManager.listAllRoots(), mMemorySource);
            isSourceMounted = dataManager.isMounted(rootToCheck);
        }
        return isSourceMounted;
    }

    @Override
    protected boolean isFavoritesFragment()
    {
        return false;
    }

    @Override
    protected View getUnmountedView()
    {
        return mUnmountedView;
    }

    @Override
    protected SortOrder getDefaultSortOrder()
    {
        // For example, a ZIP screen with no source sorts DESCENDING by DATE_MODIFIED, while APPS
        // or any source-based list sorts ASCENDING by NAME.
        return (mMemorySource == null && mFileType != FileType.APPS) ? SortOrder.DESCENDING : SortOrder.ASCENDING;
    }

    @Override
    protected FileViewType getDefaultViewType()
    {
        // A source-based list, or a ZIP, DOCUMENTS, MISC or APPS screen, uses a single-column
        // list; every other file type uses two columns.
        if (mMemorySource != null
        ||  mFileType == FileType.ZIP
        ||  mFileType == FileType.DOCUMENTS
        ||  mFileType == FileType.MISC
        ||  mFileType == FileType.APPS)
        {
            return FileViewType.LIST_VIEW;
        }
        else
        {
            return FileViewType.TWO_COLUMN_VIEW;
        }
    }

    @Override
    protected SortField getDefaultSortField()
    {
        // This matches getDefaultSortOrder: newest-modified first for type screens other than
        // APPS, and by name otherwise.
        return (mMemorySource == null  && mFileType != FileType.APPS) ? SortField.DATE_MODIFIED : SortField.NAME;
    }

    private String fetchData(IFileMetadata fileMetadata, CacheFetchPolicy fetchPolicy)
    {
        return BusCallback.request(cb -> DataManager.getInstance().listFiles(fileMetadata, mSortField, mSortOrder, isTimeline(), fetchPolicy, cb));
    }

    /**
     * Used when no folder was given. With no file type, it lists the root of mMemorySource found
     * among the mounted roots; with a type, it searches every mounted root recursively.
     */
    private String fetchData(CacheFetchPolicy fetchPolicy)
    {
        List<IFileMetadata> rootList = DataManager.getInstance().listAllMountedRoots();
        if (getFileType() == null)
        {
            IFileMetadata root = DataManager.getInstance().getRootForMemorySource(rootList, mMemorySource);
            return fetchData(root, fetchPolicy);
        }
        else
        {
            // The recursive search takes no fetch policy, so fetchPolicy applies only to folder
            // listings.
            return BusCallback.request(cb -> DataManager.getInstance().listFilesRecursively(rootList, mSortField, mSortOrder, mFileType, isTimeline(), cb));
        }
    }

    /**
     * Supplies the view that ListFragment gets back from getUnmountedView.
     */
    protected void setUnmountedView(View unmountedView)
    {
        mUnmountedView = unmountedView;
    }

}
