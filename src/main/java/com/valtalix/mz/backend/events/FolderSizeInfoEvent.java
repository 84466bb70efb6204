/*
 * Event carrying three long totals for a folder: total size, folder count and file count, all
 * fixed at construction.
 */
package com.valtalix.mz.backend.events;

public class FolderSizeInfoEvent extends BaseEvent{
    private final long totalSize, folderCount, fileCount;

    public FolderSizeInfoEvent(String id, long totalSize, long folderCount, long fileCount) {
        super(id);
        this.totalSize = totalSize;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
    }

    /**
     * Returns the total size, not the size of a single file.
     */
    public long getFileSize()
    {
        return totalSize;
    }

    public long getFolderCount() {
        return folderCount;
    }

    public long getFileCount() {
        return fileCount;
    }
}
