/*
 * Runs the Indexer about once an hour through WorkManager. schedule registers a unique periodic
 * job, and doWork holds a partial wake lock while Indexer.startIndexing runs. A ResultCallback
 * ends the work with success or failure through the WorkTask's complete, and the value of start()
 * is returned as the work result. If indexing does not start, the lock is released at once and the
 * run reports success. onStopped clears the Indexer's indexing flag.
 */
package com.valtalix.mz.backend.indexing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import files.ResultCallback;
import common.WorkTask;

import indexing.Indexer;

import app.browse.TreeNode;

import java.util.concurrent.TimeUnit;

public class IndexingWorker extends Worker {
    public IndexingWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(final Context context) {

        WorkManager workManager = WorkManager.getInstance(context);

        // An interval of one hour is above WorkManager's minimum periodic interval of fifteen
        // minutes.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(IndexingWorker.class, 1, TimeUnit.HOURS)
                .addTag("Indexing work")
                .build();

        // REPLACE cancels any existing job under this name, so each call restarts the schedule.
        workManager.enqueueUniquePeriodicWork("Indexing work", ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest);
    }

    @Override
    public void onStopped() {
        // The Indexer's indexing flag is cleared when WorkManager stops the job.
        Indexer.getInstance().setIndexing(false);
        super.onStopped();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public ListenableWorker.Result doWork() {
        return new WorkTask<ListenableWorker.Result>() {
            @Override
            protected void run() {
                PowerManager powerManager = (PowerManager) IndexingWorker.this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // The lock has no timeout, so every outcome below must release it to let the CPU
                // sleep again.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:Indexing work");
                wakeLock.acquire();

                ResultCallback<Void> callback = new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void value) {
                        // Any error thrown while releasing, such as a lock already released, is
                        // swallowed so that complete still runs.
                        synchronized (wakeLock) {
                            if (wakeLock != null) {
                                try {
                                    wakeLock.release();
                                } catch (Throwable th) {
                                }
                            }
                        }
                        complete(ListenableWorker.Result.success());
                    }

                    @Override
                    public void onError(TreeNode error) {
                        // A failure result is reported first, and only then is the lock released.
                        complete(ListenableWorker.Result.failure());
                        wakeLock.release();
                    }
                };


                // When startIndexing returns false, this branch releases the lock itself and ends
                // the run as a success.
                if (!Indexer.getInstance().startIndexing(callback, false)) {
                    wakeLock.release();
                    complete(ListenableWorker.Result.success());
                }
            }
        }.start();
    }

}
