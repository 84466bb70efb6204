/*
 * Each start request records its id, but only one scan thread runs at a time; when the scan ends,
 * the service stops itself with the newest id.
 */
package com.valtalix.mz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Runs the file scanner off the main thread; stops itself when it is done. */
public class MMMScannerService extends Service {
    private Thread worker;
    private volatile int lastStartId;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        lastStartId = startId;
        // A start that arrives mid-scan only updates lastStartId; no second scan begins.
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    new MMMScanner(MMMScannerService.this).scan();
                    stopSelf(lastStartId);
                }
            }, "MMMScanner");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
