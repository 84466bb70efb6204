/*
 * Plays a looping animation with a progress bar while the EXIF worker indexes photos. When a
 * stored-geo-image broadcast reports places for the chosen memory source, it hands off to
 * PhotoPlacesActivity; when it reports none, it closes. It registers as the worker's progress
 * listener and as a receiver in onCreate, and undoes both in onDestroy. A ready batch that arrives
 * while paused is remembered in pendingNavigation and acted on by the next onResume, which
 * otherwise restarts the video that onPause stopped.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.indexing.ExtractExifInfoWorker;

import timber.log.Timber;

import model.StorageLocation;

import base.BaseActivity;

public class PhotoPlacesAnimationActivity extends BaseActivity implements ExtractExifInfoWorker.ProgressListener
{
   @BindView(R.id.videoAnimView)
   VideoView videoAnimView;
   @BindView(R.id.toolbar)
   Toolbar toolbar;
   @BindView(R.id.pbPlaces)
   ProgressBar pbPlaces;

   /**
    * Set by onResume and cleared by onPause; onBatchReady navigates only while it is true.
    */
   private boolean resumed = false;
   /**
    * Set when a ready batch arrived while paused; onResume then calls onBatchReady again.
    */
   private boolean pendingNavigation = false;
   private StorageLocation memorySource;
   private String appBarTitle;
   private album.FileItem fileMetaData;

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
      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            // Whole percent, truncated: total 40 and done 10 give 25. Unlike PhotoPlacesActivity,
            // updates are applied even while paused.
            int progress = (int) ((1.0 * done / total) * 100);
            pbPlaces.setProgress(progress);
         }
      });
   }

   @Override
   public void onBatchReady()
   {
      // Starting an activity while paused is put off until the next onResume. A screen already
      // finishing has started the places screen, so a later report starts nothing.
      if(resumed && !isFinishing())
      {
         ExtractExifInfoWorker.removeProgressListener(this);
         Intent intent = new Intent(this, PhotoPlacesActivity.class);
         Bundle b = new Bundle();
         // These keys match what PhotoPlacesActivity.readIntentExtras reads; appBarTitle is a
         // String stored through putSerializable, and getStringExtra still returns it.
         b.putSerializable("memorySourceString", memorySource);
         b.putSerializable("appBarTitle", appBarTitle);
         b.putSerializable("fileMetaData", fileMetaData);
         intent.putExtras(b);
         startActivity(intent);
         // Finishing takes this screen off the back stack, so going back from the places screen
         // skips the animation.
         finish();
      }
      else
      {
         pendingNavigation = true;
      }
   }

   @Override
   public void onBatchUpdate()
   {

   }

   @Override
   public void readIntentExtras()
   {
      Intent intent = getIntent();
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
      getSupportActionBar().setTitle(appBarTitle);
      pbPlaces.setProgress(0);

      IntentFilter geoImageFilter = new IntentFilter();
      geoImageFilter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(geoImageReceiver, geoImageFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(geoImageReceiver, geoImageFilter);
      }

      // Progress and batch callbacks reach this activity from here until onBatchReady or onDestroy
      // removes it.
      ExtractExifInfoWorker.setProgressListener(this);

      try
      {
         Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131820545");
         videoAnimView.setVideoURI(video);
         // Restarting on completion keeps the animation looping for as long as indexing lasts.
         videoAnimView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
         {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
               videoAnimView.start();
            }
         });
      }
      catch(Exception e)
      {
         // A failure while setting up the video is only logged, and the screen keeps showing the
         // progress bar.
         Timber.e(e,e.getMessage());
      }
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      unregisterReceiver(geoImageReceiver);
      ExtractExifInfoWorker.removeProgressListener(this);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      if (item.getItemId() == android.R.id.home)
      {
         // The toolbar's up button acts like back, and super still runs afterwards.
         onBackPressed();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      resumed = false;
      try
      {
         // Playback stops on pause and starts again from onResume.
         videoAnimView.stopPlayback();
      }
      catch(Exception e)
      {
         Timber.e(e,e.getMessage());
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();
      resumed = true;

      // A deferred navigation takes priority over restarting the video, because onBatchReady
      // finishes this screen.
      if(pendingNavigation)
      {
         onBatchReady();
      }
      else
      {
         try
         {
            // Draws the video surface above the window so it is not hidden behind the layout.
            videoAnimView.setZOrderOnTop(true);
            videoAnimView.start();
         }
         catch(Exception e)
         {
            Timber.e(e,e.getMessage());
         }
      }
   }

   public BroadcastReceiver geoImageReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if (action.equals("com.valtalix.mz.ACTION_GEO_IMAGE_STORED"))

         {
            StorageLocation memorySource = PhotoPlacesAnimationActivity.this.memorySource;
            // The count key depends on the source: INTERNAL reads PhoneGeoImageCount and any other
            // source reads SDGeoImageCount, each defaulting to 0. For example, an SD source with
            // SDGeoImageCount 3 opens the places screen, while a missing extra counts as 0 and
            // closes this one.
            int placeRecords = memorySource == StorageLocation.INTERNAL ? intent.getIntExtra("PhoneGeoImageCount", 0) : intent.getIntExtra("SDGeoImageCount", 0);

            if (placeRecords > 0)
            {
               onBatchReady();
            }
            else
            {
               finish();
            }
         }
      }
   };

   @Override
   public int getLayoutResId() {
      return R.layout.activity_places_animation;
   }

}
