/*
 * Lists the files of one folder item as a collapsed or expanded timeline fragment, with the layout
 * chosen from the display mode stored for the memory source. Loading runs in an AsyncTask: with a
 * location keyword, GeoKeywordLoadTask asks for the folder's geotagged photos; otherwise
 * FileLoadTask lists its files of the given category. Either task ends in showTimelineFragment. A
 * load that finishes while paused, or a refresh requested while paused, sets pendingRefresh, which
 * onResume turns into a fresh load. A file-operation broadcast reloads the list when it asks for a
 * refresh after delete and otherwise closes the screen; rename results for request codes 3333 and
 * 4444 also reload.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.PhotoTimelineCollapsedFragment;
import com.valtalix.mz.appui.fragments.PhotoTimelineExpandedFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.util.LoadingAnimator;
import model.DisplayMode;
import model.FileCategory;
import model.StorageLocation;
import app.backup2.AppPreferences;
import app.permission.StorageManager2;

public class PhotoTimelineActivity extends BaseActivity
{
   @BindView(R.id.toolbar)
   Toolbar toolbar;
   @BindView(R.id.imgLoadingFiles)
   ImageView imgLoadingFiles;
   private String appBarTitle;
   private StorageLocation memorySource;
   /**
    * Passed on to either fragment; it stays false when the extra is absent.
    */
   private boolean showGeoLocation = false;
   /**
    * A non-empty keyword selects GeoKeywordLoadTask in loadTimeline; a null or empty one selects
    * FileLoadTask.
    */
   private String geoLocationKeyword;
   private album.FileItem fileMetaData;
   /**
    * Filled by whichever load task ran, on its background thread, and read on the UI thread by
    * showTimelineFragment.
    */
   private List<album.FileItem> timelineItems;
   private FileLoadTask fileLoadTask;
   private GeoKeywordLoadTask keywordLoadTask;
   private boolean resumed = false;
   /**
    * Set when a load finished or a refresh was asked for while paused; onResume clears it and
    * loads again instead of reusing the stored items.
    */
   private boolean pendingRefresh = false;
   private FileCategory fileType;
   private DisplayMode viewMode;

   private void showTimelineFragment()
   {
      // An empty or null result closes the activity without committing a fragment.
      if(timelineItems == null || timelineItems.isEmpty())
      {
         finish();
         return;
      }

      // While paused nothing is committed; the flag makes onResume start a new load, which reaches
      // this method again.
      if(resumed)
      {
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.replace(
                 R.id.content_frame, viewMode == DisplayMode.COLLAPSED_VIEW ?
                         PhotoTimelineCollapsedFragment.newInstance(timelineItems, appBarTitle, memorySource, showGeoLocation)
                         : PhotoTimelineExpandedFragment.newInstance(timelineItems, appBarTitle, memorySource, showGeoLocation));

         transaction.commit();
         registerLoadingListener();
      }
      else
      {
         pendingRefresh = true;
      }
   }

   @Override
   public boolean hasNavigationDrawer()
   {
      return false;
   }

   @Override
   public void readIntentExtras()
   {
      Intent intent = getIntent();
      geoLocationKeyword = intent.getStringExtra("geoLocationKeyword");
      fileMetaData = (album.FileItem) intent.getSerializableExtra("fileMetaData");
      fileType = (FileCategory) intent.getSerializableExtra("fileType");
      showGeoLocation = intent.getBooleanExtra("showGeoLocation", false);
      memorySource = (StorageLocation) intent.getSerializableExtra("memorySourceString");
      appBarTitle = intent.getStringExtra("appBarTitle");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Only results for request codes 3333 and 4444 that carry the rename-refresh extra reload;
      // other results and a null Intent are ignored.
      if (3333 == requestCode || 4444 == requestCode)
      {
         if (data != null)
         {
            if (data.getBooleanExtra("com.valtalix.mz.refresh_on_file_rename", false))
            {
               refreshTimeline();
            }
         }
      }
   }

   @Override
   public void onBackPressed()
   {
      // Cancels pending image requests tagged MemoryZone before the screen closes.
      Picasso.with(this).cancelTag("MemoryZone");
      super.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      ButterKnife.bind(this);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // memorySource comes from readIntentExtras, so that must already have run; when no mode is
      // stored, the expanded view is used.
      viewMode = AppPreferences.getInstance().getMemorySourceDisplayMode(memorySource) == null ? defaultViewMode() : AppPreferences.getInstance().getMemorySourceDisplayMode(memorySource);
      IntentFilter fileOpFilter = new IntentFilter();
      fileOpFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(fileOpReceiver, fileOpFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(fileOpReceiver, fileOpFilter);
      }

      // Pending MemoryZone image requests are cancelled before the first load starts.
      Picasso.with(this).cancelTag("MemoryZone");
      refreshTimeline();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      unregisterReceiver(fileOpReceiver);

      // Either kind of load may still be outstanding, and cancelling it keeps its onPostExecute
      // from running after destroy.
      if(fileLoadTask != null)
      {
         fileLoadTask.cancel(true);
      }

      if(keywordLoadTask != null)
      {
         keywordLoadTask.cancel(true);
      }
   }


   public BroadcastReceiver fileOpReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         String action = intent.getAction();
         if (action.equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED"))
         {
            // With the refresh-after-delete extra, the list reloads at once if resumed or at the
            // next onResume; any other file operation closes the screen.
            if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
               if (resumed) {
                  refreshTimeline();
               }
               else {
                  pendingRefresh = true;
               }
            } else {
               finish();
            }
         }
      }
   };

   @Override
   public void onPause()
   {
      super.onPause();
      resumed = false;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      resumed = true;
      if(pendingRefresh)
      {
         // Cleared first, so only a later event while paused can request the next reload.
         pendingRefresh = false;
         refreshTimeline();
      }
   }

   private void refreshTimeline()
   {
      loadTimeline();
   }

   private DisplayMode defaultViewMode() {

         return DisplayMode.EXPANDED_VIEW;
   }


   private void loadTimeline()
   {

      // The loading image is detached before reloading and attached again once a fragment is
      // committed.
      unregisterLoadingListener();

      if(!TextUtils.isEmpty(geoLocationKeyword))
      {
         // Only the earlier task of the same kind is cancelled; a cancelled AsyncTask skips
         // onPostExecute, so that older load shows nothing.
         if(keywordLoadTask != null)
         {
            keywordLoadTask.cancel(true);
         }
         keywordLoadTask = new GeoKeywordLoadTask();
         keywordLoadTask.execute(new Void[0]);
      }
      else
      {
         if(fileLoadTask != null)
         {
            fileLoadTask.cancel(true);
         }
         fileLoadTask = new FileLoadTask();
         fileLoadTask.execute(new Void[0]);
      }
   }

   private void registerLoadingListener()
         {
      LoadingAnimator.getInstance().addListener(imgLoadingFiles, this);

         }

   private void unregisterLoadingListener()
         {
      LoadingAnimator.getInstance().removeListener(imgLoadingFiles, this);
         }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_photo_timeline;
   }

   private class FileLoadTask extends AsyncTask<Void,Void, Void>
   {
      @Override
      protected Void doInBackground(Void... voids)
      {
         // Uses the folder item and category from the intent; a null or empty result makes
         // showTimelineFragment close the screen.
         timelineItems = StorageManager2.getInstance().listFilesByCategory(fileMetaData,fileType);
         return null;
      }

      @Override
      protected void onPostExecute(Void unused)
      {
         super.onPostExecute(unused);
         showTimelineFragment();
      }
   }

   private class GeoKeywordLoadTask extends AsyncTask<Void,Void, Void>
   {
      @Override
      protected Void doInBackground(Void... voids)
      {
         // The folder item is wrapped as a one-element list, and geoLocationKeyword goes where
         // PhotoPlacesActivity passes an empty string.
         List<album.FileItem> temp = new ArrayList<>();
         temp.add(fileMetaData);
         timelineItems = StorageManager2.getInstance().listGeotaggedPhotos(temp,true,geoLocationKeyword);
         return null;
      }

      @Override
      protected void onPostExecute(Void unused)
      {
         super.onPostExecute(unused);
         showTimelineFragment();
      }
   }
}
