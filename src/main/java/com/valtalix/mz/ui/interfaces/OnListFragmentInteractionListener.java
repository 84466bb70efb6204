package com.valtalix.mz.ui.interfaces;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.appui.fragments.ListFragment;

/**
 * Callbacks from the list fragment to its host, covering selection mode, clicks on files and
 * folders, and unmounted storage.
 */
public interface OnListFragmentInteractionListener {
    void onContextualModeActivatedOrDismissed(boolean isActivated);

    /**
     * @param fileMetaData
     */
    void onPreviewFileClicked(IFileMetadata fileMetaData);

    void onUnmountedDevice(MemorySource memorySource);

    /**
     * Position is the index of the clicked row in the fragment's list.
     */
    void onFolderListItemClicked(IFileMetadata fileMetaData, MemorySource memorySource, FileViewType fileViewType, int position);

    void onSelectionStateChanged(ListFragment.CheckState status);

    /**
     * The image and audio callbacks take the same arguments, so the host can rebuild the sorted
     * list around the clicked file.
     */
    void onImgOrVideoFileClicked(IFileMetadata fileMetaData, IFileMetadata selectedFileMetaData, SortOrder sortOrder, SortField sortField, FileType mFileType, MemorySource memorySource, boolean isAudioFile, int position);

    void onAudioFileClicked(IFileMetadata fileMetaData, IFileMetadata selectedFileMetaData, SortOrder sortOrder, SortField sortField, FileType mFileType, MemorySource memorySource, boolean isAudioFile, int position);
}
