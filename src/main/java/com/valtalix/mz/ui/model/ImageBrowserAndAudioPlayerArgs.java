/*
 * Carries what an image browser or audio player needs to rebuild, and find its place in, the list
 * it was opened from. That is the file metadata, sort order and field, file type, memory source,
 * cursor values, list id and position, and a source string. Each of the three constructors fills
 * its own subset, and the fields it skips keep their defaults: null, false, 0, or -1 for the list
 * position. There are getters but no setters, so the values are fixed once built.
 */
package com.valtalix.mz.ui.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.io.Serializable;

/**
 * Because the class is Serializable, serializing it also serializes the two IFileMetadata objects,
 * so their runtime classes must be serializable too or Java serialization fails with
 * NotSerializableException.
 */
public class ImageBrowserAndAudioPlayerArgs implements Serializable {
/**
 * -1 stands for no list position; only the first constructor overwrites it.
 */
private int mListPosition = -1;
    private int mCursorId;
    private IFileMetadata mSelectedFileMetaDataForAudioOrImage;
    private IFileMetadata mFileMetaData;
    private SortOrder mSortOrder;
    private SortField mSortField;
    private FileType mFileType;
    private MemorySource mMemorySource;
    private boolean mIsAudioFile;
    private boolean mIsStartedFromNotification;
    private int mCursorPosition;
    private boolean isRecursive;
    private String mSource;

    private int mlistId;

    /**
     * Sets cursor id, list id and list position, but leaves the audio, notification and recursive
     * flags false.
     */
    public ImageBrowserAndAudioPlayerArgs(IFileMetadata mSelectedFileMetaDataForAudioOrImage, IFileMetadata fFileMetaData, SortOrder sortOrder, SortField sortField, FileType mFileType, MemorySource memorySource, int cursorId, int mCursorPosition,int SelectedlistId,int SelectedListPosition,String mSource) {
        this.mSelectedFileMetaDataForAudioOrImage = mSelectedFileMetaDataForAudioOrImage;
        this.mFileMetaData = fFileMetaData;
        this.mSortOrder = sortOrder;
        this.mSortField = sortField;
        this.mFileType = mFileType;
        this.mMemorySource = memorySource;
        this.mlistId=SelectedlistId;
        this.mListPosition=SelectedListPosition;
        this.mCursorId = cursorId;
        this.mCursorPosition = mCursorPosition;
        this.mSource =mSource;
    }

    /**
     * Sets the audio, notification and recursive flags but not cursor id or list id, which stay 0,
     * while the list position stays -1.
     */
    public ImageBrowserAndAudioPlayerArgs(IFileMetadata selectedFileMetaDataForAudioOrImage, IFileMetadata fFileMetaData, SortOrder sortOrder, SortField sortField, FileType mFileType, MemorySource memorySource, boolean isAudioFile, boolean isStartedFromNotification, int mCursorPosition, boolean isRecursive,String mSource) {
        this.mSelectedFileMetaDataForAudioOrImage = selectedFileMetaDataForAudioOrImage;
        this.mFileMetaData = fFileMetaData;
        this.mSortOrder = sortOrder;
        this.mSortField = sortField;
        this.mFileType = mFileType;
        this.mMemorySource = memorySource;
        this.mIsAudioFile = isAudioFile;
        this.mIsStartedFromNotification = isStartedFromNotification;
        this.mCursorPosition = mCursorPosition;
        this.isRecursive = isRecursive;
        this.mSource = mSource;
    }

    /**
     * Only the notification flag is set; every other getter returns null, false, 0 or, for the
     * list position, -1.
     */
    public ImageBrowserAndAudioPlayerArgs(boolean isStartedFromNotification) {
        this.mIsStartedFromNotification = isStartedFromNotification;
    }

    public int getCursorId() {
        return mCursorId;
    }

    public int getListPosition(){
        return mListPosition;
    }
    public int getListId(){
        return mlistId;
    }

    public IFileMetadata getSelectedFileMetaDataForAudioOrImage() {
        return mSelectedFileMetaDataForAudioOrImage;
    }

    public IFileMetadata getFileMetaData() {
        return mFileMetaData;
    }

    public SortOrder getSortOrder() {
        return mSortOrder;
    }

    public SortField getSortField() {
        return mSortField;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public MemorySource getMemorySource() {
        return mMemorySource;
    }

    public boolean isIsAudioFile() {
        return mIsAudioFile;
    }

    public boolean isStartedFromNotification() {
        return mIsStartedFromNotification;
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    public boolean isRecursive() {
        return isRecursive;
    }

    public String getSource() {
        return mSource;
    }
}
