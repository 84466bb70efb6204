/*
 * Lists a directory tree with Apache Commons IO, leaving out hidden entries, and returns the
 * result sorted by path. A non-directory argument comes back as a one-element list.
 */
package com.valtalix.mz.ui.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;

public class ListOfFilesUtils {

    private static ListOfFilesUtils filesUtils;

    public static ListOfFilesUtils getInstance() {
        if (filesUtils == null) {
            filesUtils = new ListOfFilesUtils();
        }
        return filesUtils;
    }

    public List<File> listFilesAndDirs(File parent) {
        ArrayList<File> fileList = new ArrayList<>();
        // parent must be non-null because it is used outside the try. A path that does not exist
        // is not a directory, so it is returned as is.
        if (parent.isDirectory()) {
            try {
                // Both filters are VISIBLE, so hidden files are dropped and hidden folders are
                // neither listed nor entered. The result also includes parent itself: for /a
                // holding x.txt and .h, the list is [/a, /a/x.txt].
                List<File> otgList = new ArrayList<>(
                        FileUtils.listFilesAndDirs(parent, HiddenFileFilter.VISIBLE, HiddenFileFilter.VISIBLE));
                // File ordering compares abstract path names lexicographically, so a folder sorts
                // before its own contents.
                Collections.sort(otgList);
                fileList.addAll(otgList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fileList.add(parent);
        }

        return fileList;
    }
}
