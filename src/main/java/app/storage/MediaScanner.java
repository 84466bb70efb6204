/*
 * Asks the platform media scanner to rescan files, in one of two modes chosen by the constructor.
 * The list constructor runs as a Task2: execute hands every absolute path to
 * MediaScannerConnection.scanFile, and each completion is collected and reported through the
 * callback, either at once or after all have finished. The context-only constructors leave paths
 * null and instead drive a MediaScannerConnection of their own, either for one path or for a
 * queue. In both modes the completion callbacks arrive through onScanCompleted, which checks paths
 * to tell the modes apart.
 */
package app.storage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valtalix.mz.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.backup2.DeviceInfo;
import files.ResultCallback;
import files.Task2;
import model.FileAction;

// Scans the given files with the media scanner; on some devices the scanned
// entries are removed from the media store after a delete.
/**
 * Made with a context alone (the oldest screens' way), it is a client for MediaScannerConnection
 * in two modes: one file by path, or a queue of files. Queue entries map path to whether scanFile
 * has been sent; they are removed when their scan completes.
 */
public class MediaScanner implements
        MediaScannerConnection.MediaScannerConnectionClient, Task2 {
    private Context context;
    /**
     * Null exactly when one of the context-only constructors was used; onScanCompleted branches on
     * this.
     */
    private String[] paths;
    /**
     * Paths whose scan has completed, shared with the callback as one live list.
     */
    private List<String> scannedPaths;
    private ResultCallback<List<String>> callback;
    private FileAction operation;
    private boolean waitForAll;

    public MediaScanner(Context context, List<File> paths, ResultCallback<List<String>> callback, FileAction operation, boolean waitForAll) {
        this.context = context;
        // Converts each File to its absolute path once, so the completion count can be compared
        // with this array's length.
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

        // Without waitForAll, the callback receives scannedPaths before any scan starts; it is
        // still empty then and fills in as completions arrive.
        if (callback != null && !waitForAll) callback.onSuccess(scannedPaths);
        // Null MIME types leave the type for the scanner to infer; this object receives each
        // completion.
        MediaScannerConnection.scanFile(context, paths, null, this);
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (paths == null) {
            onConnectionScanCompleted(path, uri);
            return;
        }
        if (DeviceInfo.getInstance().isLowEndDevice() || DeviceInfo.getInstance().isXiaomi()) {
            // In list mode, operation must be non-null, because equals is called on it here.
            if (operation.equals(FileAction.DELETE)) {
                try {
                    // Removes the media store row for the just-scanned uri; any failure is
                    // swallowed, so the path is still counted below.
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception ignore) {
                }
            }
        }
        scannedPaths.add(path);
        // For example, with three files and waitForAll set, the callback fires once, on the third
        // completion; if a completion never arrives, it never fires.
        if (callback != null && waitForAll && scannedPaths.size() == paths.length) {
            callback.onSuccess(scannedPaths);
        }
    }

    private static final String TAG = MediaScanner.class.getSimpleName();

    private static final int SCAN_A_FILE = (1);
    private static final int SCAN_FILES = (2); 
    private MediaScannerConnection mConnection;
    private String mPath;
    private String mMimeType;
    private int mTaskType;
    /**
     * Queue that maps each path to whether scanFile has already been sent for it.
     */
    private HashMap<String, Boolean> mPathList;
    public static final int MSG_SCAN_START = 0x3eb;
    public static final int MSG_SCAN_NEXT = 0x3ec;
    /**
     * Of these codes, only MSG_SCAN_NEXT is sent by this class.
     */
    public static final int MSG_SCAN_NO_FILE = 0x3ed;
    public static final int MSG_SCAN_PROGRESS_HIDE = 0x3ee;
    private Handler mHandler = null;

    public MediaScanner(Context context) {
        mPathList = new HashMap<String, Boolean>();
        this.context = context;
    }

    public MediaScanner(Context context, Handler handler) {
        mPathList = new HashMap<String, Boolean>();
        this.context = context;
        mHandler = handler;
    }

    public static String getMimeTypeFromPath(String path) {
        String filePath = path;
        String mine = null;
        if (filePath != null) {
            // The extension is whatever follows the last dot, so "/music/song.mp3" gives "mp3"; a
            // null path or a path without a dot returns null.
            int dotindex = filePath.lastIndexOf(".");
            if (dotindex >= 0) {
                String extension = filePath.substring(dotindex + 1);
                MimeTypeMap mime_map = MimeTypeMap.getSingleton(); 

                return mime_map.getMimeTypeFromExtension(extension);
            }
        }
        return mine;
    }

    public void scan(String path) { 
        mPath = path;
        mMimeType = getMimeTypeFromPath(path);

        // Records the single-file mode so that onMediaScannerConnected scans mPath once the
        // connection is up.
        mTaskType = SCAN_A_FILE;
        connect();
    }

    public void addScanFile(String path) {

        synchronized (this) {
            boolean isMusic = false;

            if (path == null || mPathList == null) {
                return;
            }
            // Only paths whose type is video, audio or image are queued; anything else, including
            // an unknown type, is dropped.
            String newMineType = Utils.chooseMimeTypeFromFilename(path);
            if (newMineType == null) {
                return;
            }
            if (newMineType.toLowerCase().startsWith("video/")) {
                isMusic = true;
            } else if (newMineType.toLowerCase().startsWith("audio/")) {
                isMusic = true;
            } else if (newMineType.toLowerCase().startsWith("image/")) {
                isMusic = true;
            }

            if (isMusic) {
                mTaskType = SCAN_FILES;
                // Putting false again for a path that is already queued marks it unsent, so it is
                // scanned again.
                mPathList.put(path, false);
                // The first entry, or a missing connection, opens a connection; later entries are
                // sent at once by scanNext if the connection is already up.
                if (mConnection == null || mPathList.size() == 1) {
                    connect();
                } else if (mPathList.size() > 1) {
                    scanNext();
                }
            }
        }
    }

    public void scanFiles() {
        synchronized (this) {
            if (mPathList.size() > 0) {
                mTaskType = SCAN_FILES;              
                connect();
            }
        }
    }

    /**
     * Sends scanFile for every unsent entry and then marks it sent. If the connection is not up
     * yet, nothing is sent and the entries wait for onMediaScannerConnected.
     */
    private void scanNext() {
        synchronized (this) {
            if (mPathList == null) {
                return;
            }

            try {
                if (mConnection.isConnected()) {
                    Set<Map.Entry<String, Boolean>> set = mPathList.entrySet();
                    Iterator<Map.Entry<String, Boolean>> it = set.iterator();

                    while (it.hasNext()) {
                        Map.Entry<String, Boolean> m = it.next();
                        String path = m.getKey();
                        boolean bSent = m.getValue().booleanValue();

                        if (!bSent) {

                        	mConnection.scanFile(path, null);
                            // Replacing the value of an existing key is not a structural change,
                            // so the iteration continues without a
                            // ConcurrentModificationException.
                            mPathList.put(path, true);
                        }
                    }
                } 
            } catch (IllegalStateException e) {
                if (null != e) {
                    Log.e(TAG, e.toString());
                }
                // A connection that has gone bad is dropped, and the remaining entries stay
                // queued.
                disconnect();
            }
        }

    }

    /**
     * The reference is cleared only when the connection was still connected.
     */
    public void disconnect() {
        if (mConnection != null && mConnection.isConnected()) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    public void connect() {
        // The previous connection is disconnected first, so at most one connection remains bound
        // to this client.
        if (mConnection != null) {
            mConnection.disconnect();
        }
        mConnection = new MediaScannerConnection(context, this);
        if (!mConnection.isConnected()) {           
            mConnection.connect();
        }
    }
    
    /**
     * True only while connected with at least one queued entry, whether or not that entry has been
     * sent.
     */
    public boolean isSanning() {
    	boolean bRet = false;
    	if (mConnection != null && mConnection.isConnected()) {
    		synchronized (this) {
                if (mPathList.size() > 0) {
                	bRet = true;
                } else {
                	bRet = false;
                }
            }
    		
    	}
    	return bRet;
    }

    @Override
    public void onMediaScannerConnected() {
        if (mConnection != null) {
            switch (mTaskType) {
            case SCAN_A_FILE: {
                if (mPath != null) {
                    mConnection.scanFile(mPath, mMimeType);
                }
            }
                break;
            case SCAN_FILES: {
                scanNext();
            }
                break;
            }
        }

    }

    /**
     * A null uri means nothing is done, so in queue mode the entry stays queued and marked sent.
     */
    private void onConnectionScanCompleted(String path, Uri uri) {

        synchronized (this) {
            try {
            	if (null != uri) {
                switch (mTaskType) {                
                case SCAN_A_FILE: {                	
                    mConnection.disconnect();
                    break;
                }
                case SCAN_FILES: {
                    if (mPathList == null) {
                        return;
                    }

                    // remove returns the old flag, so the log line appears only for entries that
                    // had been sent.
                    if (Boolean.TRUE.equals(mPathList.remove(path))) {
                        Log.i(TAG, "remove : " + path);
                    }
                    // Any unsent entries go out now; once the queue is empty, the connection is
                    // closed.
                    if (mPathList.size() > 0) {
                        scanNext();
                    } else {
                        mConnection.disconnect();
                    }
                    
                    if (mHandler != null) {    
                        // arg2 carries the remaining count; for example, after the second of three
                        // queued files completes, it is 1.
                        mHandler.sendMessage(
                                mHandler.obtainMessage(MediaScanner.MSG_SCAN_NEXT, 0, mPathList.size()));
                    }
                }
                    break;
                }
            }  
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
            }

        }

    }
}
