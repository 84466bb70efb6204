/*
 * Shows the device's photos or videos grouped into folder tiles, with a horizontal row of tabs for
 * each mounted memory source. A full refresh cancels running tasks, clears the shared source list
 * and folder map under a lock, and rebuilds the tabs on the UI thread. It then starts
 * PhotosLoader, which builds each source's folders in the background and publishes each source's
 * index so the selected tab can draw as soon as its data is ready. Later starts only run
 * RefreshChecker, which compares stored media counts with current ones and refreshes when they
 * differ. ExtractExifChecker starts the geo-extraction service when newer images exist, and that
 * service feeds the Places pseudo-folder.
 */
package com.valtalix.mz.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.indexing.ExtractExifInfoService;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.activity.PhotoPlacesActivity;
import com.valtalix.mz.ui.activity.PhotoPlacesAnimationActivity;
import com.valtalix.mz.ui.activity.PhotoTimelineActivity;
import com.valtalix.mz.ui.adapter.PhotosRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.model.MemorySourceStringWithSelection;
import com.valtalix.mz.ui.uiutils.AnimationUtils;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * Fragment to display set of photos present in different source, on demand.
 * Use {@link PhotosFragment#newInstance(FileType, MemorySource)} factory
 * method to create an instance of this fragment.
 */
public class PhotosFragment extends MediaFragment implements PhotosRecyclerViewAdapter.FileItemActionListener, SourceRecyclerViewAdapter.SourceOnClickListener {
  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  /**
   * Bundle keys written by newInstance and read back in onCreate, so the media type and source
   * come back when the framework recreates the fragment through the no-argument constructor.
   */
  private static final String ARG_MEDIA_TYPE = "mediaType";
  private static final String ARG_MEMORY_SOURCE = "memorySource";
  /**
   * Folder names that are pinned to the top, in this order, for internal-storage images;
   * getOrderedFolderList places every other folder after them, sorted by item count.
   */
  private final static String[] PHONE_PHOTOS_FOLDER_ORDER_LIST = new String[]{"Camera", "Places", "Screenshots", "Download",
      "Pictures", "WhatsApp Images", "Facebook"};
  /**
   * Pinned folder order for internal-storage videos; videos on internal storage never show a
   * Places folder, so it is not listed.
   */
  private final static String[] PHONE_VIDEOS_FOLDER_ORDER_LIST = new String[]{"Camera", "Download", "Movies",
      "WhatsApp Video", "WhatsApp Animated Gifs", "Facebook"};
  /**
   * SD card pinning applies only to images; SD card videos get no pinned list and are sorted by
   * count alone.
   */
  private final static String[] SD_PHOTOS_FOLDER_ORDER_LIST = new String[]{"Places"};
  /**
   * Guards clearing and filling of mConnectedSources and mFolderListWithSourceMap, which the UI
   * thread and PhotosLoader's background thread both touch.
   */
  private final Lock lock = new ReentrantLock();
  /**
   * Registered in onViewCreated and unregistered in onDestroyView; the two calls must stay paired.
   */
  public BroadcastReceiver mEventsReceiver;
  ImageView imgLoadingFiles;
  LinearLayout llEmptyLayout;
  RecyclerView rv_photos_videos, rv_source_filters;
  TextViewCustomFont tVEmptyDesc;
  private String mParam1;
  private String mParam2;
  private DataManager mDataManager;
  /**
   * Tab entries in enum declaration order; mSourceToSelect indexes into this list, and
   * PhotosLoader sets each entry's isLoaded flag once its folders are stored.
   */
  private List<MemorySourceStringWithSelection> mConnectedSources = new ArrayList<>();
  /**
   * Outer key is the tab entry object itself; inner map is keyed by folder URI string, or by the
   * localized Places label for the pseudo-folder.
   */
  private Map<MemorySourceStringWithSelection, Map<String, FolderWithPhotos>> mFolderListWithSourceMap;
  /**
   * Index of the selected tab in mConnectedSources; populateMemorySources resets it to 0 when it
   * falls outside the rebuilt list.
   */
  private int mSourceToSelect;
  /**
   * Set in onViewCreated so the first onStart after a new view does a full load; later starts only
   * run the cheaper RefreshChecker.
   */
  private boolean mIsRefreshRequired;
  /**
   * Source requested at creation; showFilesForMemorySource uses it once and then sets it to null,
   * so later starts keep the user's own tab.
   */
  private MemorySource mMemorySource;
  /**
   * Item count per source, written by PhotosLoader and compared by RefreshChecker; a missing entry
   * counts as 0.
   */
  private Map<MemorySource, Integer> mSourceMediaCountMap = new HashMap<>();
  private ExtractExifChecker mExtractExifChecker;
  private RefreshChecker mRefreshChecker;
  private PhotosLoader mPhotosLoader;
  private FileType mMediaType;

  public PhotosFragment() {
    mEventsReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // File operations and geo cleanup always trigger a full refresh that keeps the current tab
        // index.
        if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
          refreshScreen(false);
        } else if (intent.getAction().equals("com.valtalix.mz.ACTION_GEO_IMAGE_STORED")) {
          // A newly stored geo image only changes the Places folder, which is built only for
          // images.
          if (mMediaType == FileType.IMAGE)
            refreshScreen(false);
        } else if (intent.getAction().equals("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP")) {
          refreshScreen(false);
        } else if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
          // If the dual drive was among the connected sources, reload without it and select the first tab
          for (MemorySourceStringWithSelection memorySourceString : mConnectedSources) {
            // Entries are built from enum name() values, so valueOf maps them straight back.
            MemorySource source = MemorySource.valueOf(memorySourceString.memorySourceString);

            // The tab index is reset because the drive's tab is removed, and passing true makes
            // populateMemorySources skip FENNEDEX even if its root still reports as mounted.
            if (source == MemorySource.FENNEDEX) {
              mSourceToSelect = 0;
              refreshScreen(true);
              break;
            }
          }
        }
      }
    };
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param mediaType    The file type of photos or videos to be displayed
   * @param memorySource The source for the files to be displayed
   * @return A new instance of fragment PhotosFragment.
   */
  public static PhotosFragment newInstance(FileType mediaType, MemorySource memorySource) {
    PhotosFragment fragment = new PhotosFragment();
    // Fields are set directly for immediate use and also stored in the arguments, which onCreate
    // reads again.
    fragment.mMediaType = mediaType;
    fragment.mMemorySource = memorySource;
    Bundle args = new Bundle();
    args.putSerializable(ARG_MEDIA_TYPE, mediaType);
    args.putSerializable(ARG_MEMORY_SOURCE, memorySource);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
      mMediaType = (FileType) getArguments().getSerializable(ARG_MEDIA_TYPE);
      mMemorySource = (MemorySource) getArguments().getSerializable(ARG_MEMORY_SOURCE);
    }
    // DataManager is a shared singleton that serves mount checks, media queries and geo photos to
    // every part of this fragment.
    mDataManager = DataManager.getInstance();

  }

  @Override
  public void loadIntentExtras() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_photos_videos, container, false);
    rv_photos_videos = (RecyclerView) view.findViewById(R.id.rv_photos_videos);
    rv_source_filters = (RecyclerView) view.findViewById(R.id.rv_source_filters);
    imgLoadingFiles = (ImageView) view.findViewById(R.id.imgLoadingFiles);
    llEmptyLayout = (LinearLayout) view.findViewById(R.id.llEmpty);
    tVEmptyDesc = (TextViewCustomFont) view.findViewById(R.id.tVEmptyDesc);
    // A fresh map is created with each view, so no folder data carries over from a destroyed view.
    mFolderListWithSourceMap = new HashMap<>();
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // One-row grid that scrolls horizontally for the source tabs; the folders use a two-column
    // vertical grid.
    rv_source_filters.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false));
    rv_photos_videos.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    PhotosRecyclerViewAdapter photosRecyclerViewAdapter = new PhotosRecyclerViewAdapter(getActivity(), this);

    rv_photos_videos.setAdapter(photosRecyclerViewAdapter);

    // A new view always starts on the first tab and forces a full load on the next onStart.
    mSourceToSelect = 0;
    mIsRefreshRequired = true;

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    filter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
    filter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
    filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    // Registered on the activity, so the receiver stays active until onDestroyView unregisters it.
    getActivity().registerReceiver(mEventsReceiver, filter);

    // Runs only for images while the extraction service is not already running.
    checkExtractExifNeeded();
  }

  @Override
  public void onStart() {
    super.onStart();

    // refreshScreen fills mConnectedSources synchronously, so showFilesForMemorySource can find
    // the requested tab right away even though its folders are still loading.
    if (mIsRefreshRequired) {
      mIsRefreshRequired = false;
      refreshScreen(false);
      showFilesForMemorySource();
    } else {
      // Cancelling first ensures only one checker runs per start.
      if (mRefreshChecker != null) {
        mRefreshChecker.cancel(true);
      }
      mRefreshChecker = new RefreshChecker();
      mRefreshChecker.execute();
    }
  }

  private void showFilesForMemorySource() {
    // Example: with tabs [INTERNAL, SDCARD] and SDCARD requested, position becomes 1; when the
    // source is not mounted, position stays 0, which is already selected, so nothing changes.
    if(mMemorySource!=null) {
      int position =0;
      for (int i=0; i <mConnectedSources.size();i++)
        if(mConnectedSources.get(i).memorySourceString.equalsIgnoreCase(mMemorySource.name())){
          position =i;
          break;
        }
      showItemForSource(position, mMemorySource.name());
      mMemorySource=null;
    }
  }

  /**
   * A full reload of tabs and folders; afterDriveRemoval drops the detached USB drive from the new
   * tab list.
   */
  private void refreshScreen(boolean afterDriveRemoval) {
    // Cancel existing PhotosLoader and RefreshChecker threads
    if (mRefreshChecker != null) {
      // Stops tasks that would otherwise write stale counts or folders into maps that are about to
      // be rebuilt.
      mRefreshChecker.cancel(true);
    }
    if (mPhotosLoader != null) {
      mPhotosLoader.cancel(true);
    }
    rv_source_filters.setVisibility(View.INVISIBLE);
    showLoading();
    try {
      // The clear happens under the lock, so it cannot interleave with a loader's put into the
      // folder map.
      lock.lock();
      mConnectedSources.clear();
      mFolderListWithSourceMap.clear();
    }
    finally {
      lock.unlock();
    }
    // Order matters: PhotosLoader copies mConnectedSources when it is constructed, so the tabs
    // must be rebuilt before the loader is created.
    populateMemorySources(afterDriveRemoval);
    populatePhotoFolders();
  }

  private void showLoading() {
    rv_photos_videos.setVisibility(View.INVISIBLE);
    AnimationUtils.getInstance().startAnimating(imgLoadingFiles, getActivity());
  }

  private void hideLoading() {
    rv_photos_videos.setVisibility(View.VISIBLE);
    AnimationUtils.getInstance().stopAnimating(imgLoadingFiles, getActivity());
  }

  private void populateMemorySources(boolean afterDriveRemoval) {
    List<MemorySourceStringWithSelection> sourcesToAdd = new ArrayList<>();
    for (MemorySource memorySource : MemorySource.values()) {
      // APPS never becomes a tab, and FENNEDEX is skipped right after a detach event.
      if (memorySource == MemorySource.APPS || (afterDriveRemoval && memorySource == MemorySource.FENNEDEX))
        continue;

      IFileMetadata fileMetadata = mDataManager.getRootForMemorySource(memorySource);
      if (mDataManager.isMounted(fileMetadata)) {
        sourcesToAdd.add(new MemorySourceStringWithSelection(memorySource.name()));
      }
    }

    // mConnectedSources was cleared in refreshScreen, so addAll leaves exactly the newly ordered
    // mounted sources.
    mConnectedSources.addAll(getOrderedMemorySourceList(sourcesToAdd));

    // Example: if the third tab (index 2) was selected and only two sources remain mounted, the
    // first tab is selected instead.
    if (mSourceToSelect >= mConnectedSources.size())
      mSourceToSelect = 0;
    mConnectedSources.get(mSourceToSelect).isSelected = true;

    SourceRecyclerViewAdapter sourceRecyclerViewAdapter = new SourceRecyclerViewAdapter(getActivity(), mConnectedSources, this);

    rv_source_filters.setAdapter(sourceRecyclerViewAdapter);
    rv_source_filters.setVisibility(View.VISIBLE);
    // The first three tabs keep the row scrolled to its start; a later tab is scrolled into view.
    // For example, index 4 scrolls to position 4.
    rv_source_filters.scrollToPosition(mSourceToSelect <= 2 ? 0 : mSourceToSelect);
  }

  private void populatePhotoFolders() {
    mPhotosLoader = new PhotosLoader();
    mPhotosLoader.execute();
  }

  private void displayPhotoFolders() {
    // Called both on a tab change and from loader progress; until the loader marks the selected
    // source loaded, it returns and the spinner keeps running.
    if(getActivity() == null || !mConnectedSources.get(mSourceToSelect).isLoaded)
      return;

    hideLoading();

    List<FolderWithPhotos> folders = new ArrayList<>();
    try {
      lock.lock();
      // Lookup succeeds because PhotosLoader's copy holds the same entry objects that are in
      // mConnectedSources.
      folders.addAll(mFolderListWithSourceMap.get(mConnectedSources.get(mSourceToSelect)).values());
    }
    finally{
      lock.unlock();
    }
        final List<FolderWithPhotos> selectedFolders = getOrderedFolderList(folders);

        // The empty-state or list update is posted to the main thread.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (selectedFolders.size() == 0) {
              llEmptyLayout.setVisibility(View.VISIBLE);
              // Internal storage gets its own empty-state text; every other source shares the
              // generic one.
              if (mConnectedSources.get(mSourceToSelect).memorySourceString.equals(MemorySource.INTERNAL.name()))
                tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
              else
                tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
              rv_photos_videos.setVisibility(View.GONE);
            } else {
              llEmptyLayout.setVisibility(View.GONE);
              rv_photos_videos.setVisibility(View.VISIBLE);
              ((PhotosRecyclerViewAdapter) rv_photos_videos.getAdapter()).setFolderList(selectedFolders);
              // A new folder list always starts at the top.
              rv_photos_videos.scrollToPosition(0);
            }
          }
        });

  }

  private void resetPhotoSourceSelection() {
    for (MemorySourceStringWithSelection source : mConnectedSources) {
      source.isSelected = false;
    }
  }

  @Override
  public void onItemClick(boolean isPlacesFolder, IFileMetadata fileMetadata, int folderItemsCount, int position) {
    // The selected tab decides the source for both branches, not the folder that was tapped.
    MemorySource memorySource = MemorySource.valueOf(mConnectedSources.get(mSourceToSelect).memorySourceString);

    if (isPlacesFolder) {
      // The Places screens receive the source root rather than the tapped pseudo-folder, because
      // geo photos are looked up per source.
      IFileMetadata rootFileMetaData = DataManager.getInstance().getRootForMemorySource(memorySource);

      Bundle extras = new Bundle();
      extras.putSerializable("memorySourceString", memorySource);
      extras.putSerializable("appBarTitle", fileMetadata.getName());
      extras.putSerializable("fileMetaData", rootFileMetaData);

      // Known geo photos, or some already stored by a running extraction, open the places list; a
      // running extraction with none stored opens the animation screen; otherwise the tap opens
      // nothing.
      if (folderItemsCount > 0 ||
          (ExtractExifInfoService.sIsRunning && ExtractExifInfoService.getStoredGeoImageCount(memorySource) > 0)) {
        Intent placesActivity = new Intent(getContext(), PhotoPlacesActivity.class);
        placesActivity.putExtras(extras);
        startActivity(placesActivity);
      } else if (ExtractExifInfoService.sIsRunning) {
        Intent placesAnimationActivity = new Intent(getContext(), PhotoPlacesAnimationActivity.class);
        placesAnimationActivity.putExtras(extras);
        startActivity(placesAnimationActivity);
      }

      // The analytics event is sent only when the user has agreed to the opt-in.
      if(PreferencesManager.getInstance().isOptinAgreed()) {
        Apptentive.engage(BaseApp.getContext(), "event_places_folder_clicked");
      }

    } else {
      // Ordinary folders open the timeline for that folder, and it also receives the media type so
      // it shows only photos or only videos.
      Intent photoTimelineActivity = new Intent(getContext(), PhotoTimelineActivity.class);

      Bundle extras = new Bundle();
      extras.putSerializable("memorySourceString", memorySource);
      extras.putSerializable("appBarTitle", fileMetadata.getName());
      extras.putSerializable("fileMetaData", fileMetadata);
      extras.putSerializable("fileType", mMediaType);
      photoTimelineActivity.putExtras(extras);
      startActivity(photoTimelineActivity);
    }
  }

  @Override
  public void onItemLongClick(IFileMetadata fileMetadata, int position) {

  }

  @Override
  public void onSourceItemClicked(View v, int position, String sourceString) {
    showItemForSource(position, sourceString);
  }

  private void showItemForSource(int position, String sourceString) {
    // Tapping the tab that is already selected does nothing.
    if (mSourceToSelect != position) {
      // Stops pending image loads with this tag so thumbnails from the previous source do not keep
      // loading.
      Picasso.with(getActivity()).cancelTag("MemoryZone");
      showLoading();
      resetPhotoSourceSelection();
      mSourceToSelect = position;
      mConnectedSources.get(mSourceToSelect).isSelected = true;
      rv_source_filters.getAdapter().notifyDataSetChanged();
      rv_source_filters.scrollToPosition(mSourceToSelect <= 2 ? 0 : mSourceToSelect);
      // When the new source is already loaded, this hides the spinner at once; otherwise
      // onProgressUpdate shows it when the loader reaches that index.
      displayPhotoFolders();
    }
  }

  private void startExtractExifService(Context context) {
    // Starts only for images, with a live context, when no extraction is running.
    if (!ExtractExifInfoService.sIsRunning && context != null && mMediaType == FileType.IMAGE) {
      Timber.d("startExtractExifService");
      Intent extractExifServiceIntent = new Intent(context, ExtractExifInfoService.class);
      context.startService(extractExifServiceIntent);
    }
  }

  private void checkExtractExifNeeded() {
    if (!ExtractExifInfoService.sIsRunning && mMediaType == FileType.IMAGE) {
      if (mExtractExifChecker != null) {
        mExtractExifChecker.cancel(true);
      }
      mExtractExifChecker = new ExtractExifChecker();
      mExtractExifChecker.execute();
    }
  }

  /**
   * Result follows enum declaration order, and the break keeps at most one entry per source.
   * Example: mounted [SDCARD, INTERNAL] become [INTERNAL, SDCARD] if INTERNAL is declared first.
   */
  private List<MemorySourceStringWithSelection> getOrderedMemorySourceList(List<MemorySourceStringWithSelection> mountedSources) {
    List<MemorySourceStringWithSelection> orderedStorageUsageList = new ArrayList<>();

    for (MemorySource memorySource : MemorySource.values()) {
      for (MemorySourceStringWithSelection memorySourceItem : mountedSources) {
        MemorySource source = MemorySource.valueOf(memorySourceItem.memorySourceString);

        if (memorySource.equals(source)) {
          orderedStorageUsageList.add(memorySourceItem);
          break;
        }
      }
    }

    return orderedStorageUsageList;
  }

  private List<FolderWithPhotos> getOrderedFolderList(List<FolderWithPhotos> folders) {
    List<FolderWithPhotos> orderedFolders = new ArrayList<>();
    MemorySource memorySource = MemorySource.valueOf(mConnectedSources.get(mSourceToSelect).memorySourceString);
    String[] folderOrderList = null;
    // Sources other than INTERNAL and SDCARD, and SD card videos, keep folderOrderList null and
    // are sorted by count only.
    switch (memorySource) {
      case INTERNAL:
        folderOrderList = mMediaType == FileType.IMAGE ? PHONE_PHOTOS_FOLDER_ORDER_LIST : PHONE_VIDEOS_FOLDER_ORDER_LIST;
        break;
      case SDCARD:
        if (mMediaType == FileType.IMAGE) {
          folderOrderList = SD_PHOTOS_FOLDER_ORDER_LIST;
        }
        break;
    }

    if (folderOrderList != null) {
      for (String folderName : folderOrderList) {
        // The loop runs over a copy so removing matches from folders is allowed, and every folder
        // with a matching name is pinned, even when two paths share one name.
        for (FolderWithPhotos folder : new ArrayList<>(folders)) {
          if (folderName.equals(folder.getFolder().getName())) {
            orderedFolders.add(folder);
            folders.remove(folder);
          }
        }
      }
    }

    // Descending by item count, for example counts 3, 10, 7 become 10, 7, 3; the sort is stable,
    // so ties keep their existing order.
    Collections.sort(folders, new Comparator<FolderWithPhotos>() {
      @Override
      public int compare(FolderWithPhotos o1, FolderWithPhotos o2) {
        int compare = 0;
        if (o1.getPhotoCount() < o2.getPhotoCount())
          compare = 1;
        else if (o1.getPhotoCount() > o2.getPhotoCount())
          compare = -1;

        return compare;
      }
    });

    orderedFolders.addAll(folders);

    return orderedFolders;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paired with the registration in onViewCreated; each new view registers the receiver again.
    getActivity().unregisterReceiver(mEventsReceiver);

    // Cancelling the tasks keeps their completion callbacks from touching views that no longer
    // exist.
    if (mExtractExifChecker != null) {
      mExtractExifChecker.cancel(true);
    }
    if (mRefreshChecker != null) {
      mRefreshChecker.cancel(true);
    }
    if (mPhotosLoader != null) {
      mPhotosLoader.cancel(true);
    }
  }

  @Override
  public void onPause() {
    // Pending tagged image loads are dropped whenever the fragment leaves the foreground.
    Picasso.with(getActivity()).cancelTag("MemoryZone");
    super.onPause();
  }

  /**
   * One tile in the folder grid: the folder's metadata, its items, whether it is the Places
   * pseudo-folder, the count used for sorting, and whether the count is shown.
   */
  public class FolderWithPhotos {
    private IFileMetadata folder;
    private List<IFileMetadata> photos;
    private boolean isPlacesFolder;
    private int photoCount;
    /**
     * False for the Places folder while extraction is still running, because its count is not yet
     * final.
     */
    private boolean showCount;

    public FolderWithPhotos(IFileMetadata folder, List<IFileMetadata> photos, boolean isPlacesFolder, int photoCount, boolean showCount) {
      this.folder = folder;
      this.photos = photos;
      this.isPlacesFolder = isPlacesFolder;
      this.photoCount = photoCount;
      this.showCount = showCount;
    }

    public IFileMetadata getFolder() {
      return folder;
    }

    public List<IFileMetadata> getPhotos() {
      return photos;
    }

    public boolean isPlacesFolder() {
      return isPlacesFolder;
    }

    public int getPhotoCount() {
      return photoCount;
    }

    public boolean isShowCount() {
      return showCount;
    }
  }

  // Async Task to detect new files(both photos and videos) are availble for this fragment
  private class RefreshChecker extends AsyncTask<Void, Integer, Void> {

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the background
     * work has finished.
     */
    boolean shouldReload = false;

    @Override
    protected Void doInBackground(Void... params) {

      // Only internal storage and the SD card are checked, so changes on other sources do not
      // trigger a reload here.
      MemorySource[] refreshSourceList = new MemorySource[]{MemorySource.INTERNAL, MemorySource.SDCARD};

      for (MemorySource source : refreshSourceList) {

        if(isCancelled())
          break;

        IFileMetadata rootFileMetaData = DataManager.getInstance().getRootForMemorySource(source);
        int sourceCurrentMediaCount = DataManager.getInstance().getPhotosAndVideosCount(rootFileMetaData, mMediaType);

        // A source that no loader has counted yet compares against 0. For example, with 120 stored
        // and 121 found, the counts differ and the screen reloads.
        Integer sourcePreviousMediaCount = mSourceMediaCountMap.get(source);
        if(sourcePreviousMediaCount == null)
          sourcePreviousMediaCount = 0;

        Timber.d("RefreshChecker: mMediaType " + mMediaType + " sourceCurrentMediaCount " + sourceCurrentMediaCount + " sourcePreviousMediaCount " + sourcePreviousMediaCount);

        if (!sourcePreviousMediaCount.equals(sourceCurrentMediaCount)) {
          shouldReload = true;
          break;
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);

      // A checker cancelled by a newer start or by onDestroyView must not refresh.
      if(isCancelled())
        return;

      if (shouldReload) {
        // New media may include images that need geo extraction, so the service is started before
        // the refresh.
        startExtractExifService(getActivity());
        refreshScreen(false);
      }
    }
  }

  // Async Task to check whether any new images are available for which geo info needs to be extracted or not
  private class ExtractExifChecker extends AsyncTask<Void, Integer, Void> {

    /**
     * Written in the background and read in onPostExecute, the same way as in RefreshChecker.
     */
    boolean shouldExtract = false;

    @Override
    protected Void doInBackground(Void... params) {
      // Images modified after the largest time already extracted are the ones still waiting for
      // geo extraction.
      long extractedImgMaxModifiedTime = PreferencesManager.getInstance().getExtractedImageMaxModifiedTime();

      Cursor cursor = null;
      String selection =
          MediaStore.Images.ImageColumns.DATE_MODIFIED + ">" + extractedImgMaxModifiedTime;

      if (isCancelled())
        return null;

      try {

        if (getActivity() != null) {
          // One matching row is enough, so the query sorts newest first and only checks the count.
          cursor =
              getActivity().getContentResolver()
                  .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                      MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

          if (isCancelled())
            return null;

          if (cursor != null && cursor.getCount() > 0) {
            shouldExtract = true;
          }
        }
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
        return null;
      } finally {
        // The cursor is closed on every exit path, including the early return after a cancel.
        if (cursor != null) {
          cursor.close();
        }
      }

      Timber.d("ExtractExifChecker: shouldExtract " + shouldExtract);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);

      if (isCancelled())
        return;

      if (shouldExtract) {
        startExtractExifService(getActivity());
      }
    }
  }

  // Async Task to group the photos or videos of every connected source into folders
  private class PhotosLoader extends AsyncTask<Void, Integer, Void> {

    // Copied on the UI thread when the loader is created, so the background thread works on its
    // own list while the shared one is cleared and refilled.
    private final List<MemorySourceStringWithSelection> mSources = new ArrayList<>(mConnectedSources);

    @Override
    protected Void doInBackground(Void... params) {

      // Index i matches the tab index, because mSources is a copy of the tab list taken when this
      // loader was created.
      for (int i = 0; i < mSources.size(); i++) {

        if(isCancelled())
          break;

        Map<String, FolderWithPhotos> folderListMap = new HashMap<>();
        HashMap<IFileMetadata, List<IFileMetadata>> folderMap = new HashMap<>();
        MemorySource memorySource = MemorySource.valueOf(mSources.get(i).memorySourceString);
        IFileMetadata rootFileMetaData = DataManager.getInstance().getRootForMemorySource(memorySource);
        List<IFileMetadata> photosAndVideosList = DataManager.getInstance().getPhotosAndVideos(rootFileMetaData, mMediaType);

        Timber.d("populatePhotoFolders: photosAndVideosList.size() " + photosAndVideosList.size());

        // The count is stored before grouping, so RefreshChecker has a baseline even if this
        // loader is cancelled later.
        mSourceMediaCountMap.put(memorySource, photosAndVideosList.size());

        for (IFileMetadata fileMetadata : photosAndVideosList) {
          if(isCancelled())
            return null;

          String path = fileMetadata.getUri().toString();
          Uri folderUri = Uri.parse(path.substring(0, path.lastIndexOf("/")));
          IFileMetadata folderMetadata = new FileMetadata(folderUri, folderUri.getLastPathSegment(), 0L, 0L, 0L, 0L, FileType.FOLDER, false);

          List<IFileMetadata> photos = null;
          photos = folderMap.get(folderMetadata);

          if (photos != null) {
            photos.add(fileMetadata);
          } else {
            photos = new ArrayList<>();
            photos.add(fileMetadata);
          }

          folderMap.put(folderMetadata, photos);
        }

        for (IFileMetadata folderMetadata : folderMap.keySet()) {
          List<IFileMetadata> photos = folderMap.get(folderMetadata);
          // Real folders always show their count and are never the Places folder.
          folderListMap.put(folderMetadata.getUri().toString(), new FolderWithPhotos(folderMetadata, photos, false, photos.size(), true));
        }

        // The Places pseudo-folder exists only for images on internal storage or the SD card, and
        // only while extraction runs or geo photos already exist; it is keyed by its localized
        // label.
        if (mMediaType == FileType.IMAGE &&
            (memorySource == MemorySource.INTERNAL || memorySource == MemorySource.SDCARD)) {

          List<IFileMetadata> rootFileMetaDataList = new ArrayList<>();
          rootFileMetaDataList.add(rootFileMetaData);

          List<IFileMetadata> geoPhotosList = DataManager.getInstance().getGeoPhotos(rootFileMetaDataList, false, "");

          if (ExtractExifInfoService.sIsRunning || geoPhotosList.size() > 0) {
            String placesFolderString = BaseApp.getContext().getString(R.string.places);
            IFileMetadata placesFolder = new FileMetadata(placesFolderString);

            folderListMap.put(placesFolderString, new FolderWithPhotos(placesFolder, geoPhotosList, true, geoPhotosList.size(), (!ExtractExifInfoService.sIsRunning)));
          }
        }

        try
        {
          // The cancel check runs under the lock, so a loader cancelled by refreshScreen cannot
          // store results after the maps were cleared.
          lock.lock();
          if(isCancelled())
            return null;

          mFolderListWithSourceMap.put(mSources.get(i), folderListMap);
          // The flag is set on the same object held by mConnectedSources, which is what
          // displayPhotoFolders checks.
          mSources.get(i).isLoaded=true;
        }
        finally{
          lock.unlock();
        }
        // Each finished source is published at once, so the selected tab does not wait for the
        // other sources.
        publishProgress(i);
      }

      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);

      // Only the selected tab is drawn; other sources stay in the map until their tab is tapped.
      if(values[0] == mSourceToSelect)
        displayPhotoFolders();

    }
  }
}
