/*
 * Lists what lies under a path through a lazily created shared instance. For a directory,
 * commons-io walks it recursively, keeping visible files and descending only into visible
 * directories, and the results, the starting directory included, are sorted by File's pathname
 * ordering. A path that is not a directory comes back alone in a one-element list. If the walk
 * throws, the trace is printed and the returned list stays empty, because results are added only
 * after sorting.
 */
package app.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;

public class FileLister {

    private static FileLister instance;

    public static FileLister getInstance() {
        if (instance == null) {
            instance = new FileLister();
        }
        return instance;
    }

    public List<File> listVisibleFiles(File directory) {
        ArrayList<File> result = new ArrayList<>();

        if (directory.isDirectory()) {
            try {
                Collection<File> files = FileUtils.listFilesAndDirs(directory, HiddenFileFilter.VISIBLE, HiddenFileFilter.VISIBLE);

                ArrayList<File> fileList = new ArrayList<>(files);

                Collections.sort(fileList);


                result.addAll(fileList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            result.add(directory);
        }
        return result;
    }
}
