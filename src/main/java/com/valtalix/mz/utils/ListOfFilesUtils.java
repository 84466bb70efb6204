/*
 * Flattens cached items into their metadata, and expands files or directories into flat, sorted
 * lists that leave out hidden entries.
 */
package com.valtalix.mz.utils;

import androidx.annotation.NonNull;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.CacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;

public class ListOfFilesUtils {
    @NonNull
    public static List<IFileMetadata> convert(List<CacheItem> files) {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        // Keeps the input order, one metadata entry per cache item.
        for (CacheItem cacheItem : files) {
            fileMetadataList.add(cacheItem.getFileMetadata());
        }
        return fileMetadataList;
    }

    public static List<File> listFilesAndDirs(List<File> files) {
        ArrayList<File> filesAndDirs = new ArrayList<>();
        for (File file : files) {
            // Results are joined per input in the given order; sorting happens only within each
            // directory's own listing.
            filesAndDirs.addAll(listFilesAndDirs(file));
        }
        return filesAndDirs;
    }

    public static List<File> listFilesAndDirs(File file) {
        ArrayList<File> filesAndDirs = new ArrayList<>();
        if (file.isDirectory()) {
            // Commons IO walks the whole tree, including the directory itself, with visible-only
            // filters for files and subdirectories, so hidden subtrees are skipped.
            List<File> files = new ArrayList<>(FileUtils.listFilesAndDirs(file,
                            HiddenFileFilter.VISIBLE,
                            HiddenFileFilter.VISIBLE
                    )
            );

            // File compares by path name, so a parent sorts before its children, e.g. /a before
            // /a/b.
            Collections.sort(files);

            filesAndDirs.addAll(files);
        } else {
            // A plain file is returned as is, hidden or not.
            filesAndDirs.add(file);
        }
        return filesAndDirs;
    }
}
