package d3;

/**
 * Total size and the numbers of folders and files found under a folder.
 */
public class FolderStats {

    private final String taskId;
    private final long size;
    private final long folderCount;
    private final long fileCount;

    public FolderStats(String taskId, long size, long folderCount, long fileCount) {
        this.taskId = taskId;
        this.size = size;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
    }

    public long getSize() {
        return size;
    }

    public long getFolderCount() {
        return folderCount;
    }

    public long getFileCount() {
        return fileCount;
    }
}
