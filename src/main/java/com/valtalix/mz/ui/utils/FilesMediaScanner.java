/*
 * Runs the platform media scanner over a list of files and reports the scanned paths to a
 * callback. Depending on the synchronous flag, the report comes either before the scan starts or
 * once every path has been reported. The constructor turns the files into absolute paths, and
 * execute() starts the scan. MediaScannerConnection then calls onScanCompleted once per path,
 * which appends to the shared mScannedFiles list. For a delete on certain device makers' phones,
 * each scanned entry is also removed from the media provider.
 */
package com.valtalix.mz.ui.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesMediaScanner implements MediaScannerConnection.OnScanCompletedListener, IJob {

    private final Context mContext;
    private final String[] mFilePaths;
    private final List<String> mScannedFiles;
    private final ISDCallback<List<String>> mCallback;
    private final FileAction mFileAction;
    private final boolean mIsMediaScanSynchronous;

    public FilesMediaScanner(
            Context context,
            List<File> files,
            ISDCallback<List<String>> callback,
            FileAction fileAction,
            boolean isMediaScanSynchronous) {
        mContext = context;
        mFilePaths = getFilePaths(files);
        mScannedFiles = new ArrayList<>();
        mCallback = callback;
        mFileAction = fileAction;
        mIsMediaScanSynchronous = isMediaScanSynchronous;
    }

    /**
     * Keeps input order, so mFilePaths[i] comes from files.get(i). A null list throws here, inside
     * the constructor.
     */
    private String[] getFilePaths(List<File> files) {
        String[] array = new String[files.size()];
        for(int i=0;i<files.size();i++) {
            File file = files.get(i);
            array[i] = file.getAbsolutePath();
        }

        return array;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // fileAction is dereferenced only when the device check passes, so a null action throws
        // NullPointerException only on those devices. Any exception from the delete is ignored,
        // and the path is still counted below.
        if((SystemUtils.getInstance().isSony() || SystemUtils.getInstance().isMiDevice()) && mFileAction.equals(FileAction.DELETE)) {
            try {
                mContext.getContentResolver().delete(uri, null, null);
            }
            catch (Exception e) {}
        }
        mScannedFiles.add(path);
        // In synchronous mode, success fires when the count reaches the path total. With three
        // files, the third report makes the size 3 and triggers onSuccess with the full list.
        if(mCallback != null && mIsMediaScanSynchronous) {
            if (mScannedFiles.size() == mFilePaths.length) {
                mCallback.onSuccess(mScannedFiles);
            }
        }
    }

    @Override
    public void execute() {
        // In asynchronous mode the callback receives the list before scanning starts, normally
        // empty. It is the same list instance that onScanCompleted fills afterwards.
        if(mCallback !=null && !mIsMediaScanSynchronous) {
            mCallback.onSuccess(mScannedFiles);
        }
        MediaScannerConnection.scanFile(mContext, mFilePaths, null, this);
    }
}
