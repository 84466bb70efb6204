/*
 * Shows a file list configured entirely from its arguments Bundle. newInstance packs each value
 * under a string key, loadIntentExtras copies them into fields, and the overridden getters hand
 * those fields to the ListFragment base. Sorting defaults to descending, by type at the root of
 * internal storage and by modification date everywhere else. Leaving the screen cancels pending
 * Picasso loads tagged "MemoryZone".
 */
package com.valtalix.mz.ui.fragments;

import android.os.Bundle;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewPlace;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.squareup.picasso.Picasso;

public class FilesFragment extends ListFragment {
    /**
     * Fields filled only by loadIntentExtras; an absent key leaves Java's default of false, null
     * or 0.
     */
    protected boolean isFileOperation;
    protected MemorySource mMemorySource;
    protected IFileMetadata mFileMetadata;
    protected int mScrollPosition;
    private boolean isFileSelectionScreen;
    private FileAction mFileAction;

    @Override
    public void loadIntentExtras() {
        // Every lookup checks the key first, so a bundle from another caller may omit any value.
        // The keys must match the strings written in newInstance.
        if (getArguments().keySet().contains("memorySourceString")) {
            mMemorySource = (MemorySource) getArguments().getSerializable("memorySourceString");
        }
        if (getArguments().keySet().contains("fileViewType")) {
            // mFileViewType and mFileViewPlace are not declared here; they are inherited from the
            // base class and read through it.
            mFileViewType = (FileViewType) getArguments().getSerializable("fileViewType");
        }
        if (getArguments().keySet().contains("fileViewPlace")) {
            mFileViewPlace = (FileViewPlace) getArguments().getSerializable("fileViewPlace");
        }
        if (getArguments().keySet().contains("scrollPosition")) {
            mScrollPosition = getArguments().getInt("scrollPosition");
        }
        if (getArguments().keySet().contains("isFileOperation")) {
            isFileOperation = getArguments().getBoolean("isFileOperation");
        }
        if (getArguments().keySet().contains("fileMetaData")) {
            mFileMetadata = (IFileMetadata) getArguments().getSerializable("fileMetaData");
        }
        // The false default only matters if the key maps to a non-boolean, since the key is known
        // to be present.
        if (getArguments().keySet().contains("isFileSelection")) {
            isFileSelectionScreen = getArguments().getBoolean("isFileSelection", false);
        }
        if (getArguments().keySet().contains("fileAction")) {
            mFileAction = (FileAction) getArguments().getSerializable("fileAction");
        }

    }

    /**
     * Public factory that writes all eight values, so every key read in loadIntentExtras is
     * present for fragments built this way.
     */
    public static ListFragment newInstance(MemorySource memorySource, FileViewType fileViewType, FileViewPlace fileViewPlace, int scrollPosition, boolean isFileOperation, IFileMetadata iFilemetadata, boolean isFileSelection, FileAction fileAction) {
        Bundle args = new Bundle();
        args.putSerializable("memorySourceString", memorySource);
        args.putSerializable("fileViewType", fileViewType);
        args.putSerializable("fileViewPlace", fileViewPlace);
        args.putBoolean("isFileOperation", isFileOperation);
        args.putInt("scrollPosition", scrollPosition);
        args.putSerializable("fileMetaData", iFilemetadata);
        args.putBoolean("isFileSelection", isFileSelection);
        args.putSerializable("fileAction", fileAction);
        return newInstance(args);
    }

    private static ListFragment newInstance(Bundle arguments) {
        ListFragment fragment = new FilesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected MemorySource getMemorySource() {
        return mMemorySource;
    }

    @Override
    protected FileType getFileType() {
        return null;
    }

    @Override
    protected SortOrder getDefaultSortOrder() {
        return SortOrder.DESCENDING;
    }

    @Override
    protected FileViewType getDefaultViewType() {
        return mFileViewType;
    }

    @Override
    protected SortField getDefaultSortField() {
        // Example: INTERNAL with a FileRootMetadata gives TYPE. INTERNAL inside a subfolder, or
        // any other source, gives DATE_MODIFIED.
        return (((mMemorySource != null && mMemorySource == MemorySource.INTERNAL) && (mFileMetadata != null) && (mFileMetadata instanceof FileRootMetadata)) ? SortField.TYPE : SortField.DATE_MODIFIED);
    }

    @Override
    public void onPause() {
        // Cancelled before super.onPause so image requests for this screen stop as it leaves the
        // foreground.
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        super.onPause();
    }

    @Override
    protected int getScrollPosition() {
        return mScrollPosition;
    }

    @Override
    protected boolean isFileOperation() {
        return isFileOperation;
    }

    @Override
    protected boolean isFileSelectionScreen() {
        return isFileSelectionScreen;
    }

    @Override
    protected FileAction getFileAction() {
        return mFileAction;
    }

    @Override
    protected IFileMetadata getFileMetadata() {
        return mFileMetadata;
    }
}
