package operations;

import album.FileItem;

/**
 * Answers a rename: the new name, the item as it was and the renamed item.
 */
public class RenameResult {

    private final String newName;
    private final FileItem file;
    private final FileItem renamedFile;

    public RenameResult(String newName, FileItem file, FileItem renamedFile) {
        this.newName = newName;
        this.file = file;
        this.renamedFile = renamedFile;
    }

    public FileItem getFile() {
        return file;
    }

    public FileItem getRenamedFile() {
        return renamedFile;
    }

    public String getKey() {
        return newName;
    }

    public String getRequestId() {
        return newName;
    }

    public String getTaskId() {
        return newName;
    }
}
