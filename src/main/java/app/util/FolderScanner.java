/*
 * Walks a directory tree recursively and adds up the files, subdirectories and bytes it can see,
 * skipping hidden or unreadable entries. The totals live in the instance and grow with each scan
 * call without being reset, so each separate count needs a fresh instance from create().
 */
package app.util;

import java.io.File;

public class FolderScanner {

    public long fileCount = 0;
    public long directoryCount = 0;
    public long totalBytes = 0;

    public static FolderScanner create() {
        return new FolderScanner();
    }

    /**
     * The starting directory itself is not counted; listFiles returns null for a non-directory or
     * on an I/O error, and then nothing is added.
     */
    public void scan(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden() || !child.canRead()) {
                    continue;
                }

                if (child.isDirectory()) {
                    directoryCount++;
                    scan(child);
                } else if (child.isFile()) {
                    fileCount++;
                    totalBytes += child.length();
                }
            }
        }
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getDirectoryCount() {
        return directoryCount;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
