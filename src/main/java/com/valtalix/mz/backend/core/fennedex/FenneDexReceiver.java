/*
 * Routes each broadcast it receives, including the release action sent from the connected
 * notification's button, to the source adapter of the FENNEDEX storage root.
 */
package com.valtalix.mz.backend.core.fennedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.permission.StorageManager2;

import fennedex.FenneDexAdapter;
import fennedex.FenneDexAdapter2;

import album.FileItem;
import files.DownloadOptions;

import model.StorageLocation;

import timber.log.Timber;

public class FenneDexReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: action - " + intent.getAction());
        StorageManager2 storageManager2 = StorageManager2.getInstance();
        FileItem duDriveLoc = storageManager2.findRootOfType(StorageLocation.FENNEDEX);
        DownloadOptions adapter = storageManager2.getSourceAdapter(duDriveLoc);
        // Only the two FenneDex adapter types are dispatched, each through its own method; any
        // other adapter type, or a null one, drops the broadcast.
        if(adapter instanceof FenneDexAdapter){
            ((FenneDexAdapter) adapter).handleUsbBroadcast(context, intent);
        }else if(adapter instanceof FenneDexAdapter2){
            ((FenneDexAdapter2) adapter).onReceive(context, intent);
        }
    }
}
