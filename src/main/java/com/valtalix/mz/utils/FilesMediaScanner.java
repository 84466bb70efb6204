/*
 * Asks the platform media scanner to scan one or more files, then hands the list of completed
 * paths to the callback. The paths are fixed at construction and execute starts the scan. Each
 * completion callback records its path and counts toward the total, and success fires when that
 * count reaches the number of paths requested.
 */
package com.valtalix.mz.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.enums.FileAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilesMediaScanner
    implements MediaScannerConnection.OnScanCompletedListener, IJob {

  private final Context mContext;
  private final ISDCallback<List<String>> mCallback;
  private final String[] mFilePaths;

  private final List<String> mScannedFiles;
  private final FileAction mFileAction;

  public FilesMediaScanner(
      Context context, File file, ISDCallback<List<String>> callback, FileAction fileAction) {
    mContext = context;
    // The single file is wrapped in a list so both constructors share the same path conversion.
    mFilePaths = getFilePaths(new ArrayList<>(Collections.singletonList(file)));
    mScannedFiles = new ArrayList<>();
    mCallback = callback;
    mFileAction = fileAction;
  }

  public FilesMediaScanner(
      Context context, List<File> files, ISDCallback<List<String>> callback, FileAction fileAction) {
    mContext = context;
    mFilePaths = getFilePaths(files);
    mScannedFiles = new ArrayList<>();
    mCallback = callback;
    mFileAction = fileAction;
  }

  private String[] getFilePaths(List<File> files) {
    String[] filePaths = new String[files.size()];

    for (int index = 0; index < files.size(); index++) {
      File file = files.get(index);
      filePaths[index] = file.getAbsolutePath();
    }
    return filePaths;
  }

  @Override
  public void onScanCompleted(String filePath, Uri uri) {
    // For a delete, the scanned entry's URI is removed through the content resolver when
    // SystemUtils.isSony() holds; any error there is swallowed so the path is still counted below.
    if (SystemUtils.isSony() && mFileAction.equals(FileAction.DELETE)) {
      try {
        mContext.getContentResolver().delete(uri, null, null);
      } catch (Exception ex) {

      }
    }
    mScannedFiles.add(filePath);
    // Success fires once, when the completed count equals the number of paths, e.g. on the third
    // callback for three files.
    if (mScannedFiles.size() == mFilePaths.length) {
      mCallback.onSuccess(mScannedFiles);
    }
  }

  @Override
  public void execute() {
    MediaScannerConnection.scanFile(mContext, mFilePaths, null, this);
  }
}
