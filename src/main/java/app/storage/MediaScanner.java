package app.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.backup2.DeviceInfo;
import files.ResultCallback;
import files.Task2;
import model.FileAction;

// Scans the given files with the media scanner; on some devices the scanned
// entries are removed from the media store after a delete.
public class MediaScanner implements
        MediaScannerConnection.OnScanCompletedListener, Task2 {
    private final Context context;
    private final String[] paths;
    private final List<String> scannedPaths;
    private final ResultCallback<List<String>> callback;
    private final FileAction operation;
    private final boolean waitForAll;

    public MediaScanner(Context context, List<File> paths, ResultCallback<List<String>> callback, FileAction operation, boolean waitForAll) {
        this.context = context;
        this.paths = toPathArray(paths);
        scannedPaths = new ArrayList<>();
        this.callback = callback;
        this.operation = operation;
        this.waitForAll = waitForAll;
    }

    private String[] toPathArray(List<File> files) {
        String[] pathArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            pathArray[i] = files.get(i).getAbsolutePath();
        }
        return pathArray;
    }

    @Override
    public void execute() {

        // Without waitForAll the callback fires before any scan has run, so it gets an empty list
        // that is filled in later.
        if (callback != null && !waitForAll) callback.onSuccess(scannedPaths);
        MediaScannerConnection.scanFile(context, paths, null, this);
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Only on these devices is the scanned entry removed from the media store after a delete;
        // failures there are ignored.
        if (DeviceInfo.getInstance().isLowEndDevice() || DeviceInfo.getInstance().isXiaomi()) {
            if (operation.equals(FileAction.DELETE)) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception ignore) {
                }
            }
        }
        scannedPaths.add(path);
        // With waitForAll the callback fires once, when every path has reported; if a scan never
        // completes, it never fires.
        if (callback != null && waitForAll && scannedPaths.size() == paths.length) {
            callback.onSuccess(scannedPaths);
        }
    }


}
