/*
 * Runs the Dropbox scan in the shared scan dialog. The base asks newScanner for a DropboxScanner,
 * which is kept here. scan then walks the folders with it and returns the folder hash that is
 * stored afterwards. It returns null without scanning when the root entry can't be read.
 */
package com.valtalix.mz.cloud.dropbox;

import android.content.Context;

import com.valtalix.mz.R;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.CloudScanProgress;

/**
 * The scan dialog of Dropbox (cloud type 2): DropboxScanner walks the folders and stores the
 * folder hash itself.
 */
public final class DropboxScanProgress extends CloudScanProgress {
    /**
     * Set only by newScanner, which has to run before scan.
     */
    private DropboxScanner mDropboxScanner;

    public DropboxScanProgress(Context context, boolean isRescan) {
        super(context, 2, isRescan, R.drawable.icon_dropbox);
    }

    @Override
    protected AbstractCloudScanner newScanner() {
        mDropboxScanner = new DropboxScanner(getContext());
        return mDropboxScanner;
    }

    @Override
    protected String scan() {
        if (DropboxManager.getInstance().getRootEntity(getContext()) == null) {
            return null;
        }
        mDropboxScanner.scanDirectories();
        return DropboxManager.getInstance().getCloudFolderHash(getContext());
    }
}
