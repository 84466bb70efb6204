/*
 * Holds the sort, category, storage, source and destination, and position options of a file query
 * as one Serializable value. Fields are written only by the three constructors and read through
 * getters, so an instance does not change after it is built. Which fields carry meaning depends on
 * the constructor that was used.
 */
package app.storage2;

import album.FileItem;

import java.io.Serializable;

import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

/**
 * Serializable bundle of query options. Each constructor fills its own subset of fields; the rest
 * keep defaults of null, 0, false, and -1 for itemPosition.
 */
public class ImageAudioArgs implements Serializable {

    /**
     * Serialization writes every non-transient field, so a non-null FileItem, StorageLocation,
     * SortOrder, SortField or FileCategory that is not Serializable makes writeObject fail with
     * NotSerializableException.
     */
    private FileItem source;
    private FileItem destination;
    private StorageLocation storageLocation;
    private SortOrder sortOrder;
    private SortField sortField;
    private FileCategory fileCategory;
    private int cursorId;
    private int cursorPosition;
    private int itemListId;
    private int itemPosition = -1;
    private boolean ascending;
    private boolean useSearch;
    private boolean paused;
    private String localyticsSource;

    /**
     * The paging form: cursorId, cursorPosition, itemListId and itemPosition are set, while ascending, paused
     * and useSearch stay false.
     */
    public ImageAudioArgs(FileItem source, FileItem destination, SortOrder sortOrder, SortField sortField,
                   FileCategory fileCategory, StorageLocation storageLocation, int cursorId, int cursorPosition,
                   int itemListId, int itemPosition, String localyticsSource) {
        this.source = source;
        this.destination = destination;
        this.sortOrder = sortOrder;
        this.sortField = sortField;
        this.fileCategory = fileCategory;
        this.storageLocation = storageLocation;
        this.itemListId = itemListId;
        this.itemPosition = itemPosition;

        this.cursorId = cursorId;
        this.cursorPosition = cursorPosition;
        this.localyticsSource = localyticsSource;
    }

    /**
     * Sets only paused; all sources, sorts and limits stay null or 0.
     */
    public ImageAudioArgs(boolean paused) {
        this.paused = paused;
    }

    /**
     * Sets ascending and useSearch, but leaves cursorId and itemListId at 0 and itemPosition at -1.
     */
    public ImageAudioArgs(FileItem source, FileItem destination, SortOrder sortOrder, SortField sortField,
                   FileCategory fileCategory, StorageLocation storageLocation,
                   boolean ascending, boolean paused, int cursorPosition, boolean useSearch, String localyticsSource) {
        this.source = source;
        this.destination = destination;
        this.sortOrder = sortOrder;
        this.sortField = sortField;
        this.fileCategory = fileCategory;
        this.storageLocation = storageLocation;
        this.ascending = ascending;
        this.paused = paused;
        this.cursorPosition = cursorPosition;
        this.useSearch = useSearch;
        this.localyticsSource = localyticsSource;
    }

    /**
     * Returns 0 unless the paging constructor was used, because neither of the other forms sets
     * cursorId.
     */
    public int getCursorId() {
        return cursorId;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public FileItem getDestination() {
        return destination;
    }

    public FileCategory getFileCategory() {
        return fileCategory;
    }

    /**
     * Returns 0 unless the paging constructor was used, because neither of the other forms sets
     * itemListId.
     */
    public int getItemListId() {
        return itemListId;
    }

    /**
     * Returns -1 for the boolean and search forms; the paging form returns whatever it was given,
     * which may itself be -1.
     */
    public int getItemPosition() {
        return itemPosition;
    }

    public StorageLocation getStorageLocation() {
        return storageLocation;
    }

    public FileItem getSource() {
        return source;
    }

    public SortField getSortField() {
        return sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public String getLocalyticsSource() {
        return localyticsSource;
    }

    public boolean isUseSearch() {
        return this.useSearch;
    }

    public boolean isPaused() {
        return this.paused;
    }
}
