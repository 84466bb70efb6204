/*
 * Shows the geotagged photos under one folder item as a places fragment. The list is reloaded off
 * the UI thread each time the screen resumes or a geo-image broadcast reports stored or cleaned-up
 * data. refreshPlaces runs only while resumed: it mirrors the EXIF worker's state in the progress
 * bar, cancels any earlier load and starts LoadPlacesTask, whose result in places goes to the
 * fragment in showPlacesFragment. The resumed flag, set in onResume and cleared in onPause, gates
 * progress updates, reloads and fragment commits. The geo-image receiver is registered in onResume
 * and removed in onPause; the file-operation receiver lives from onCreate to onDestroy.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import clipboard.ClipboardState;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.PhotoPlacesFragment;
import com.valtalix.mz.backend.indexing.ExtractExifInfoWorker;

import java.util.ArrayList;
import java.util.List;

import app.util.LoadingAnimator;
import model.StorageLocation;
import app.permission.StorageManager2;

public class PhotoPlacesActivity extends BaseActivity implements ExtractExifInfoWorker.ProgressListener
{


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.pbPlaces)
    ProgressBar pbPlaces;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    private String appBarTitle;
    /**
     * True only between onResume and onPause; reloads, progress updates and fragment commits are
     * skipped while it is false.
     */
    private boolean resumed = false;
    private album.FileItem fileMetaData;
    /**
     * Written by LoadPlacesTask on its background thread and read on the UI thread by
     * showPlacesFragment.
     */
    public List<album.FileItem> places;
    /**
     * Kept so a newer reload or onDestroy can cancel a load that is still running.
     */
    private LoadPlacesTask loadTask;
    private StorageLocation memorySource;

    /**
     * Called after the fragment is committed, so the loading image follows LoadingAnimator again;
     * refreshPlaces removes it before each reload.
     */
    private void registerLoadingListener()
    {
        LoadingAnimator.getInstance().addListener(imgLoadingFiles, this);

    }

    private void refreshPlaces()
    {
        if(resumed)
        {
            // While the EXIF worker still runs, the bar is shown and this activity takes its
            // callbacks; once the worker has stopped, the bar is hidden.
            if(ExtractExifInfoWorker.running)
            {
                pbPlaces.setVisibility(View.VISIBLE);
                ExtractExifInfoWorker.setProgressListener(this);
            }
            else
            {
                pbPlaces.setVisibility(View.GONE);
            }

            unregisterLoadingListener();

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older load
            // never commits a fragment over a newer one.
            if(loadTask != null)
            {
                loadTask.cancel(true);
            }

            loadTask = new LoadPlacesTask();
            loadTask.execute(new Void[0]);
        }

    }

    private void unregisterLoadingListener()
    {
        LoadingAnimator.getInstance().removeListener(imgLoadingFiles, this);
    }

    @Override
    public StorageLocation getStorageType()
    {
        return memorySource;
    }

    @Override
    public boolean hasNavigationDrawer()
    {
        return false;
    }

    @Override
    public void onProgress(int total, int done)
    {
        // Reports that arrive while paused are dropped; the next onResume reloads anyway.
        if(!resumed)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Scales done out of total to a whole percent, truncated: total 8 and done 3 give
                // 0.375 × 100 = 37.5, so the bar is set to 37.
                int progress = (int) ((1.0 * done / total) * 100);
                pbPlaces.setProgress(progress);
            }
        });
    }

    @Override
    public void onBatchUpdate()
    {
        // Worker callbacks may come from a background thread, while refreshPlaces touches views
        // and starts an AsyncTask, so the call is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                refreshPlaces();
            }
        });
    }

    @Override
    public void readIntentExtras()
    {
        Intent intent = getIntent();
        // PhotoPlacesAnimationActivity puts these same three keys before it starts this screen.
        memorySource = (StorageLocation) intent.getSerializableExtra("memorySourceString");
        appBarTitle = intent.getStringExtra("appBarTitle");
        fileMetaData = (album.FileItem) intent.getSerializableExtra("fileMetaData");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // appBarTitle is filled by readIntentExtras, so that must already have run for the bar to
        // show a title.
        getSupportActionBar().setTitle(appBarTitle);
        pbPlaces.setProgress(0);

        IntentFilter fileOpFilter = new IntentFilter();
        fileOpFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(fileOpReceiver, fileOpFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fileOpReceiver, fileOpFilter);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_photo_timeline;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(fileOpReceiver);

        // Stops a load still in progress so its onPostExecute never runs against the destroyed
        // activity.
        if(loadTask != null)
        {
            loadTask.cancel(true);
        }

        // The fragment's static selection is cleared only when a memory source was given and
        // ClipboardState.refreshScreen is above 0, and refreshScreen is reset to 0 at the same
        // time.
        if (PhotoPlacesFragment.selectedPositions != null && PhotoPlacesFragment.selectedPositions.size() > 0) {
            if (memorySource != null && ClipboardState.refreshScreen > 0) {
                ClipboardState.refreshScreen = 0;
                PhotoPlacesFragment.selectedPositions.clear();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
        // Stops progress callbacks and drops the receiver registered in onResume, so each resume's
        // registration is paired with this removal.
        ExtractExifInfoWorker.removeProgressListener(this);
        unregisterLoadingListener();
        unregisterReceiver(geoImageReceiver);
    }

    public BroadcastReceiver fileOpReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Any file operation started elsewhere closes this screen.
            if (action.equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED"))
            {
                finish();
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        resumed = true;

        IntentFilter geoImageFilter = new IntentFilter();
        geoImageFilter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
        geoImageFilter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(geoImageReceiver, geoImageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(geoImageReceiver, geoImageFilter);
        }
        refreshPlaces();
    }

    public BroadcastReceiver geoImageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // A stored batch detaches this activity from the worker first; the reload in
            // refreshPlaces attaches it again only if the worker is still running.
            if (action.equals("com.valtalix.mz.ACTION_GEO_IMAGE_STORED"))
            {
                ExtractExifInfoWorker.removeProgressListener(PhotoPlacesActivity.this);
                onBatchUpdate();
            }
            else if (action.equals("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP"))
            {
                // Cleanup only reloads and leaves the progress listener as it is.
                onBatchUpdate();
            }

        }
    };

    /**
     * Batch-ready reports need no action here; reloads come from onBatchUpdate and the geo-image
     * broadcasts.
     */
    @Override
    public void onBatchReady() {

    }

    private void showPlacesFragment()
    {
        // A load that finishes while paused commits nothing; the reload started by the next
        // onResume shows the fragment instead.
        if(resumed)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, PhotoPlacesFragment.newInstance(places, appBarTitle,fileMetaData,memorySource));
            transaction.commit();
            registerLoadingListener();
        }
    }

    private class LoadPlacesTask extends AsyncTask<Void,Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // The single folder item is wrapped as a one-element list, and an empty string goes
            // where PhotoTimelineActivity passes its location keyword.
            List<album.FileItem> temp = new ArrayList<>();
            temp.add(fileMetaData);
            places = StorageManager2.getInstance().listGeotaggedPhotos(temp,true,"");
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);
            // onPostExecute runs on the UI thread, so the fragment transaction is made there.
            showPlacesFragment();
        }
    }
}
