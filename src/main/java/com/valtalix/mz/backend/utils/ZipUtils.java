/*
 * Counts entries in zip archives, read either through a ZipFile or through a ZipInputStream. It
 * also adds or strips a trailing slash on entry names and picks the name for a new archive. Before
 * the root count, one trailing slash is stripped. A top-level folder entry "photos/" therefore
 * counts as a root entry, but "photos/a.jpg" does not.
 */
package com.valtalix.mz.backend.utils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

  public static final String ZIP_MIME_TYPE = "application/zip";

  /**
   * Walks the entries enumeration without reading any entry data.
   */
  public static int getNumberOfRootEntries(ZipFile zipFile) {
    int numberOfEntries = 0;
    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
    while (zipEntries.hasMoreElements()) {
      ZipEntry entry = zipEntries.nextElement();
      String entryName = removeEndSlashUtilsIfThere(entry.getName());
      // Split length minus one gives the slash count: "a/b" gives 1, so it is skipped, and "a"
      // gives 0, so it is counted.
      int numberOfSlashes = entryName.split("/").length - 1;
      if (numberOfSlashes == 0) numberOfEntries++;
    }
    return numberOfEntries;
  }

  /**
   * Reads the stream to its end, so the caller can read no entries from it afterwards.
   */
  public static int getNumberOfRootEntries(ZipInputStream zipInputStream) throws IOException {
    int numberOfEntries = 0;
    ZipEntry entry = zipInputStream.getNextEntry();
    while (entry != null) {
      String entryName = removeEndSlashUtilsIfThere(entry.getName());
      int numberOfSlashes = entryName.split("/").length - 1;
      if (numberOfSlashes == 0) numberOfEntries++;
      entry = zipInputStream.getNextEntry();
    }
    return numberOfEntries;
  }

  /**
   * Counts every entry, nested or not, and consumes the stream as the root-count overload does.
   */
  public static int getNumberOfEntries(ZipInputStream zipInputStream) throws IOException {
    int numberOfEntries = 0;
    ZipEntry entry = zipInputStream.getNextEntry();
    while (entry != null) {
      numberOfEntries++;
      entry = zipInputStream.getNextEntry();
    }
    return numberOfEntries;
  }

  public static String includeEndSlashIfMissing(String entryName) {
    if (!entryName.endsWith("/")) {
      entryName = entryName + "/";
    }
    return entryName;
  }

  /**
   * Strips only one slash: "a//" becomes "a/".
   */
  public static String removeEndSlashUtilsIfThere(String entryName) {
    if (entryName.endsWith("/")) {
      entryName = entryName.substring(0, entryName.length() - 1);
    }
    return entryName;
  }

  /**
   * One selected file gives its own name, and more than one give the localized archive name. An
   * empty list throws from get(0).
   */
  public static String getZipFileName(List<IFileMetadata> selectedFiles) {
    boolean isMultipleFilesSelected = selectedFiles.size() > 1;
    return isMultipleFilesSelected
        ? BaseApp.getContext().getString(R.string.archive_file_name)
        : selectedFiles.get(0).getName();
  }
}
