/*
 * Shows the media of one category, images or videos, grouped by folder, with a horizontal row of
 * storage tabs above a two-column grid of groups. On the first start after the view is created it
 * rebuilds the tabs and runs LoadFoldersTask, which lists each tab's files in the background,
 * groups them by parent URI path into FolderGroup objects and stores them in folderMap under the
 * lock. It publishes progress per tab, so the selected tab is drawn as soon as its own data is
 * ready. Later starts run CheckChangesTask, which compares current INTERNAL and SDCARD counts with
 * those recorded while loading and reloads on any difference. Broadcast actions also trigger
 * reloads, and for images a MediaStore query decides whether to enqueue the EXIF worker.
 */
package app.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.PhotoPlacesActivity;
import com.valtalix.mz.appui.activity.PhotoPlacesAnimationActivity;
import com.valtalix.mz.appui.activity.PhotoTimelineActivity;
import com.valtalix.mz.appui.adapter.PhotosRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.backend.indexing.ExtractExifInfoWorker;
import com.squareup.picasso.Picasso;

import album.BasicFileItem;
import app.backup2.AppPreferences;
import album.FileItem;
import app.permission.StorageManager2;
import app.storage2.SourceItem;
import app.util.LoadingAnimator;
import model.FileCategory;
import model.StorageLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class PhotosFragment extends MediaTabsFragment
    implements PhotosRecyclerViewAdapter.GroupListener,
        SourceRecyclerViewAdapter.SourceClickListener {
  /**
   * Guards sources and folderMap, which the UI thread clears and reads while LoadFoldersTask
   * writes folderMap from its background thread.
   */
  private final Lock lock = new ReentrantLock();
  RecyclerView sourceList;
  private FileCategory mediaType;
  /**
   * Tabs in StorageLocation declaration order; positions here match selectedIndex and the progress
   * index published by LoadFoldersTask.
   */
  private List<SourceItem> sources = new ArrayList<>();
  /**
   * Per tab, folder groups keyed by folder URI string, or by the localized places name for the
   * geotagged group; created in onCreateView and emptied by clearAndReload.
   */
  private Map<SourceItem, Map<String, FolderGroup>> folderMap;
  /**
   * Position of the selected tab in sources; kept across reloads while still in range, reset to 0
   * when the FENNEDEX tab is dropped.
   */
  private int selectedIndex;

  private CheckChangesTask checkChangesTask;
  private StorageManager2 mediaRepository;
  /**
   * File count per storage type, written by LoadFoldersTask as the baseline that CheckChangesTask
   * compares against; a missing entry counts as 0.
   */
  private Map<StorageLocation, Integer> previousCounts = new HashMap<>();
  /**
   * Set in onViewCreated, so only the first onStart after a view is created does a full load;
   * later starts just check for changes.
   */
  private boolean firstStart;
  private LoadFoldersTask folderLoadTask;
  private ExtractCheckTask extractCheckTask;
  /**
   * Tab to select once after the first load; cleared, along with its argument, once applied.
   */
  private StorageLocation pendingStorageType;
  RecyclerView photoList;
  ImageView loadingView;
  LinearLayout emptyView;
  TextViewCustomFont emptyDescView;
  private String mParam1;
  private String mParam2;

  public static PhotosFragment newInstance(FileCategory mediaType,
                                           StorageLocation pendingStorageType) {
    // The values are set on the fields and also saved in the arguments, so onCreate can restore
    // them when the fragment is recreated.
    PhotosFragment fragment = new PhotosFragment();
    fragment.mediaType=mediaType;
    fragment.pendingStorageType=pendingStorageType;
    Bundle args = new Bundle();
    args.putSerializable("mediaType", mediaType);
    args.putSerializable("pendingStorageType", pendingStorageType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void readArguments() {

  }

  @Override
  public void onSourceClicked(View view, int index, String sourceName) {
    selectSource(index, sourceName);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString("param1");
      mParam2 = getArguments().getString("param2");
      mediaType = (FileCategory) getArguments().getSerializable("mediaType");
      pendingStorageType = (StorageLocation) getArguments().getSerializable("pendingStorageType");
    }

    // Shared repository used for root lookup and mount checks when building tabs.
    mediaRepository = StorageManager2.getInstance();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_photos_videos, container, false);


    photoList = rootView.findViewById(R.id.rv_photos_videos);
    sourceList = rootView.findViewById(R.id.rv_source_filters);
    loadingView = rootView.findViewById(R.id.imgLoadingFiles);
    emptyView = rootView.findViewById(R.id.llEmpty);
    emptyDescView = rootView.findViewById(R.id.tVEmptyDesc);

    // Created with the view so each new view starts with no groups; it must exist before onStart
    // calls clearAndReload.
    folderMap = new HashMap<>();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onViewCreated; the tasks are then cancelled so none finishes
    // against the destroyed views.
    getActivity().unregisterReceiver(storageReceiver);
    if (extractCheckTask != null) {
      extractCheckTask.cancel(true);
    }
    if (checkChangesTask != null) {
      checkChangesTask.cancel(true);
    }
    if (folderLoadTask != null) {
      folderLoadTask.cancel(true);
    }
  }

  @Override
  public void onPause() {
    // Cancels image loads issued under this tag so they do not keep running while the fragment is
    // paused.
    Picasso.with(getActivity()).cancelTag("MemoryZone");
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();

    if (firstStart) {
      firstStart = false;
      // Must run before applyPendingStorage, which searches the rebuilt tabs; the groups are still
      // loading then, so showPhotos waits and LoadFoldersTask draws the tab when its index is
      // published.
      clearAndReload(false);
      applyPendingStorage();
    } else {
      // Cancels any earlier check so only one compares counts at a time.
      if (checkChangesTask != null) checkChangesTask.cancel(true);
      checkChangesTask = new CheckChangesTask();
      checkChangesTask.execute();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // One horizontal row for the source tabs and two columns for the folder groups.
    this.sourceList.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
    this.photoList.setLayoutManager(new GridLayoutManager(getActivity(), 2));

    PhotosRecyclerViewAdapter photosRecyclerViewAdapter = new PhotosRecyclerViewAdapter(getActivity(),this);
    this.photoList.setAdapter(photosRecyclerViewAdapter);

    selectedIndex = 0;
    firstStart = true;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    intentFilter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
    intentFilter.addAction("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
    intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");

    // From Android 13 the receiver is registered as not exported, so broadcasts from other apps
    // are not delivered; older versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      requireActivity().registerReceiver(storageReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      requireActivity().registerReceiver(storageReceiver, intentFilter);
    }
    startExifCheck();

  }
  private void startExifCheck(){
    // Skipped while the EXIF worker is already running or when this fragment shows videos.
    if (ExtractExifInfoWorker.running || mediaType != FileCategory.IMAGE) return;
    if (extractCheckTask != null) extractCheckTask.cancel(true);
    extractCheckTask = new ExtractCheckTask();
    extractCheckTask.execute();
  }

  private void showPhotos() {
    // Returns with the loading state unchanged until the selected tab's groups are loaded;
    // LoadFoldersTask calls again once they are.
    if (getActivity() == null) return;
    if (!sources.get(selectedIndex).loaded) return;

    showLoading();

    List<FolderGroup> fullGroups = new ArrayList<>();
    try {
      lock.lock();
      // The values are copied under the lock so arrangeFolders can remove entries from its list
      // without changing the map.
      fullGroups.addAll(folderMap.get(sources.get(selectedIndex)).values());
    } finally {
      lock.unlock();
    }

    List<FolderGroup> folderGroups = arrangeFolders(fullGroups);
    // runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
    getActivity()
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (folderGroups.size() == 0) {
                  emptyView.setVisibility(View.VISIBLE);
                  // The empty message differs only for the INTERNAL tab.
                  if (sources.get(selectedIndex).name.equals(StorageLocation.INTERNAL.name()))
                    emptyDescView.setText(
                            getString(R.string.str_no_content_available_desc_internal));
                  else emptyDescView.setText(getString(R.string.str_no_content_available_desc));
                  photoList.setVisibility(View.GONE);
                } else {
                  emptyView.setVisibility(View.GONE);
                  photoList.setVisibility(View.VISIBLE);
                  PhotosRecyclerViewAdapter photosRecyclerViewAdapter =
                          (PhotosRecyclerViewAdapter) photoList.getAdapter();
                  photosRecyclerViewAdapter.setGroups(folderGroups);
                  // Each new group list is shown from the top.
                  photoList.scrollToPosition(0);
                }
              }
            });
  }

  /**
   * Puts groups whose folder name appears in the pinned list first, in pinned-list order, then the
   * rest by file count, largest first. Example for internal images with Download(5), Trips(10),
   * Camera(3), Misc(2): Camera and Download are pinned, the rest sort to Trips then Misc, giving
   * Camera, Download, Trips, Misc. Names are compared exactly, so two folders named Camera are
   * both pinned.
   */
  private List<FolderGroup> arrangeFolders(List<FolderGroup> folderGroups) {
    List<FolderGroup> topFolders = new ArrayList<>();

    StorageLocation storageLocation = StorageLocation.valueOf(sources.get(selectedIndex).name);
    String[] targetFolders = null;

    switch (storageLocation) {
      case INTERNAL:
        targetFolders =
                mediaType == FileCategory.IMAGE ? internalImageFolders : internalVideoFolders;
        break;
      case SDCARD:
        // SD card videos and every other location get no pinned folders, only the count ordering.
        targetFolders = mediaType == FileCategory.IMAGE ? sdcardImageFolders : null;
        break;
      default:
        break;
    }

    if (targetFolders != null) {
      for (String folder : targetFolders) {
        // Iterates over a copy because the loop removes matches from folderGroups, which would
        // otherwise throw ConcurrentModificationException.
        List<FolderGroup> groupsCopy = new ArrayList<>(folderGroups);
        for (FolderGroup folderGroup : groupsCopy) {
          if (folder.equals(folderGroup.getFolder().getName())) {
            topFolders.add(folderGroup);
            folderGroups.remove(folderGroup);
          }
        }
      }
    }

    // Directories by quantity
    Collections.sort(
        folderGroups,
        new Comparator<FolderGroup>() {
          public int compare(FolderGroup folderGroup1, FolderGroup folderGroup2) {
            if (folderGroup1.getCount() < folderGroup2.getCount()) return 1;
            else if (folderGroup1.getCount() > folderGroup2.getCount()) return -1;
            return 0;
          }
        });

    topFolders.addAll(folderGroups);

    return topFolders;
  }

  /**
   * Returns items in StorageLocation declaration order, keeping only the first item of each type;
   * valueOf throws if a name is not a StorageLocation constant.
   */
  private List<SourceItem> orderSources(List<SourceItem> sourceItems) {
    List<SourceItem> ordereditems = new ArrayList<>();

    for (StorageLocation storageType : StorageLocation.values()) {
      for (SourceItem item : sourceItems) {
        if (storageType.equals(StorageLocation.valueOf(item.name))) {
          ordereditems.add(item);
          break;
        }
      }
    }

    return ordereditems;
  }

  /**
   * Ends the loading animation started by hidePhotos and shows the group list.
   */
  private void showLoading() {
    photoList.setVisibility(View.VISIBLE);
    LoadingAnimator.getInstance().stopLoading(loadingView, getActivity());
  }

  /**
   * Rebuilds the source tabs from every storage type except APPS that has sync enabled. When
   * missing is true, FENNEDEX is left out because it has just been detached.
   */
  private void loadSources(boolean missing) {
    // A tab is added only when the root for that location is mounted; APPS never gets a tab.
    List<SourceItem> baseSources = new ArrayList<>();

    for (StorageLocation storageType : StorageLocation.values()) {
      if (!storageType.equals(StorageLocation.APPS)) {

        // When missing is true FENNEDEX is skipped whatever its mount state.
        if (!missing || storageType != StorageLocation.FENNEDEX) {
          FileItem root = mediaRepository.findRootOfType(storageType);
          if (mediaRepository.isMounted(root)) {
            SourceItem sourceItem = new SourceItem(storageType.name());
            baseSources.add(sourceItem);
          }
        }
      }
    }

    // Appends to sources, which clearAndReload has just emptied under the lock.
    sources.addAll(orderSources(baseSources));
    // The previous selection is kept if it still exists; otherwise the first tab is selected.
    if (selectedIndex >= sources.size()) selectedIndex = 0;

    sources.get(selectedIndex).selected = true;

    SourceRecyclerViewAdapter sourceRecyclerViewAdapter =
            new SourceRecyclerViewAdapter(getActivity(), sources, this);
    sourceList.setAdapter(sourceRecyclerViewAdapter);
    this.sourceList.setVisibility(View.VISIBLE);
    // Scrolls only when the selection is past the third tab, so the first tabs stay in view
    // otherwise.
    this.sourceList.scrollToPosition(selectedIndex > 2 ? selectedIndex : 0);
  }

  private void loadFolders() {
    // LoadFoldersTask snapshots sources when constructed, so it must be created after loadSources
    // has filled them.
    folderLoadTask = new LoadFoldersTask();
    folderLoadTask.execute();
  }

  /**
   * Cancels running tasks, shows loading, empties tabs and groups under the lock, then rebuilds
   * the tabs and starts loading; storageRemoved is passed on as loadSources' missing flag.
   */
  private void clearAndReload(boolean storageRemoved) {
    if (checkChangesTask != null) {
      checkChangesTask.cancel(true);
    }

    if (folderLoadTask != null) {
      folderLoadTask.cancel(true);
    }
    sourceList.setVisibility(View.INVISIBLE);
    hidePhotos();

    try {
      lock.lock();
      sources.clear();
      folderMap.clear();
    } finally {
      lock.unlock();
    }

    loadSources(storageRemoved);
    loadFolders();
  }

  private void clearSelection() {
    for (SourceItem item : sources) {
      item.selected = false;
    }
  }

  private void applyPendingStorage() {
    // Falls back to the first tab if no tab matches; the argument is removed so a recreated
    // fragment does not apply it again.
    if (pendingStorageType == null) return;

    int index = 0;
    for (int i = 0; i < sources.size(); i++)
      if (sources.get(i).name.equalsIgnoreCase(pendingStorageType.name())) {
        index = i;
        break;
      }

    selectSource(index, pendingStorageType.name());

    pendingStorageType = null;
    if (getArguments() != null) getArguments().remove("pendingStorageType");
  }

  private void selectSource(int index, String sourceName) {
    // Clicking the selected tab again does nothing; so does a pending storage that resolves to the
    // selected index.
    if (selectedIndex == index) return;

    Picasso.with(getActivity()).cancelTag("MemoryZone");

    hidePhotos();
    clearSelection();
    selectedIndex = index;
    sources.get(selectedIndex).selected = true;
    // Redraws the tabs so the new selected flags show.
    sourceList.getAdapter().notifyDataSetChanged();
    sourceList.scrollToPosition(selectedIndex>2?selectedIndex:0);
    // If the new tab has not finished loading, showPhotos returns and the loading state stays
    // until LoadFoldersTask publishes that tab.
    showPhotos();
  }

  private void hidePhotos() {
    photoList.setVisibility(View.INVISIBLE);
    LoadingAnimator.getInstance().startLoading(loadingView, getActivity());
  }

  /**
   * Queries MediaStore for images whose date_modified is later than the stored extraction time;
   * any matching row sets shouldExtract, and onPostExecute then enqueues the EXIF worker.
   */
  private class ExtractCheckTask extends AsyncTask<Void, Integer, Void> {
    boolean shouldExtract;

    @Override
    protected Void doInBackground(Void... params) {
      String selection;
      Cursor cursor = null;
      selection = "date_modified>" + AppPreferences.getInstance().getExtractedImageMaxModifiedTime();
      try {
        if (isCancelled()) return null;
        if (getActivity() != null) {
          cursor = getActivity()
                  .getContentResolver()
                  .query(
                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                          null,
                          selection,
                          null,
                          "date_modified DESC");

          if (isCancelled()) return null;
          if (null != cursor && cursor.getCount() > 0) {
            shouldExtract = true;
          }
        }
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
      } finally {
        if (cursor != null) cursor.close();
      }
      Timber.d("ExtractExifChecker: shouldExtract " + shouldExtract);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // A task cancelled by onDestroyView or startExifCheck queues nothing.
      if (isCancelled()) return;
      if (shouldExtract) {
        startExtractExif(getActivity());
      }
    }
  }

  private class LoadFoldersTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Field initializer runs at construction on the UI thread; the copy holds the same SourceItem
     * objects as sources, so setting loaded here is seen by showPhotos.
     */
    private final List<SourceItem> taskSources = new ArrayList<>(sources);

    @Override
    protected Void doInBackground(Void... params) {
      for (int i = 0; i < taskSources.size(); i++) {
        if (isCancelled()) return null;
        Map<String, FolderGroup> folderGroups = new HashMap<>();
        HashMap<BasicFileItem, List<FileItem>> folderPhotos = new HashMap<>();
        StorageLocation storageType = StorageLocation.valueOf(taskSources.get(i).name);
        FileItem root = StorageManager2.getInstance().findRootOfType(storageType);
        List<FileItem> photosAndVideosList =
                StorageManager2.getInstance().listFilesByCategory(root, mediaType);
        Timber.d("populatePhotoFolders: photosAndVideosList.size() " + photosAndVideosList.size());
        // Baseline count that CheckChangesTask later compares with a fresh count.
        previousCounts.put(storageType, photosAndVideosList.size());
        for (FileItem file : photosAndVideosList) {
          if (isCancelled()) return null;
          String filePath = file.getUri().toString();
          String folderPathPrefix;
          Uri folderPath;
          folderPathPrefix = filePath.substring(0, filePath.lastIndexOf("/"));

          folderPath = Uri.parse(folderPathPrefix);
          BasicFileItem folder = new BasicFileItem(folderPath,folderPath.getLastPathSegment(),
                  0L, 0L, 0L,
                  0L, FileCategory.FOLDER, false);

          // A fresh BasicFileItem is used as the map key for each file, so files group together
          // only as far as BasicFileItem's equality matches them.
          List<FileItem> itemList = folderPhotos.get(folder);
          if (itemList != null) itemList.add(file);
          else {
            itemList = new ArrayList<>();
            itemList.add(file);
          }
          folderPhotos.put(folder, itemList);
        }

        for (BasicFileItem folderItem : folderPhotos.keySet()) {
          List<FileItem> fileItems = folderPhotos.get(folderItem);
          // Keyed by folder URI string, with the list size as the count, not a places group and
          // enabled.
          folderGroups.put(
                  folderItem.getUri().toString(), new FolderGroup(folderItem, fileItems, false, fileItems.size(), true));
        }

        // The places group exists only for images on INTERNAL or SDCARD.
        if ((mediaType == FileCategory.IMAGE)
                && ((storageType == StorageLocation.INTERNAL)
                || (storageType == StorageLocation.SDCARD))) {
          List<FileItem> mediaParentList = new ArrayList<>();
          mediaParentList.add(root);
          List<FileItem> photosInPlaces = StorageManager2.getInstance().listGeotaggedPhotos(mediaParentList,
                  false, "");


          // Added while the EXIF worker runs even with no geotagged photos yet, and then disabled,
          // since enabled is the negation of running.
          if (ExtractExifInfoWorker.running || photosInPlaces.size() > 0) {
            String folderName = BaseApp.getAppContext().getString(R.string.places);
            BasicFileItem uiFolder = new BasicFileItem(folderName);
            folderGroups.put(
                    folderName,
                    new FolderGroup(uiFolder, photosInPlaces, true, photosInPlaces.size(),
                            !ExtractExifInfoWorker.running));
          }
        }

        try {
          lock.lock();
          // Checked again inside the lock because clearAndReload cancels before taking the lock to
          // clear.
          if (isCancelled()) return null;
          folderMap.put(taskSources.get(i), folderGroups);
          // Marks this tab ready so showPhotos will draw it.
          taskSources.get(i).loaded = true;
        } finally {
          lock.unlock();
        }

        // The index matches sources because the snapshot keeps the same order.
        publishProgress(i);
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Only the tab currently selected is redrawn; other tabs are drawn when selected.
      if (values[0] == selectedIndex) {
        showPhotos();
      }
    }
  }

  private void startExtractExif(Context context) {
    // No-op while the worker runs, after the context is gone, or for videos.
    if (ExtractExifInfoWorker.running || context == null || (mediaType != FileCategory.IMAGE)) {
      return;
    }
    Timber.d("startExtractExifService");
    ExtractExifInfoWorker.enqueueWork();
  }

  /**
   * Counts files for INTERNAL and SDCARD only and stops at the first mismatch. Example: a baseline
   * of 120 and a current count of 121 sets changed. A location never loaded has baseline 0, so any
   * nonzero count marks a change; onPostExecute then starts EXIF extraction and reloads
   * everything.
   */
  private class CheckChangesTask extends AsyncTask<Void, Integer, Void> {
    boolean changed = false;

    @Override
    protected Void doInBackground(Void... params) {
      StorageLocation[] sourceStorageTypes = new StorageLocation[2];
      sourceStorageTypes[0] = StorageLocation.INTERNAL;
      sourceStorageTypes[1] = StorageLocation.SDCARD;

      for (StorageLocation storageType : sourceStorageTypes) {
        if (isCancelled()) return null;

        FileItem root = StorageManager2.getInstance().findRootOfType(storageType);
        int sourceCurrentMediaCount =
                StorageManager2.getInstance().countFilesByCategory(root, mediaType);
        Integer sourcePreviousMediaCount = previousCounts.get(storageType);
        sourcePreviousMediaCount =
                sourcePreviousMediaCount == null ? 0 : sourcePreviousMediaCount;
        Timber.d(
                "RefreshChecker: mMediaType "
                        + mediaType
                        + " sourceCurrentMediaCount "
                        + sourceCurrentMediaCount
                        + " sourcePreviousMediaCount "
                        + sourcePreviousMediaCount);
        if (sourcePreviousMediaCount != sourceCurrentMediaCount) {
          changed = true;
          break;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      if (isCancelled()) return;
      if (changed) {
        startExtractExif(getActivity());
        clearAndReload(false);
      }
    }
  }

  /**
   * One grid entry: the folder item, its files, whether it is the geotagged places group, whether
   * it can be opened, and a count set by the caller rather than read from files.
   */
  public class FolderGroup {
    private FileItem folder;
    private List<FileItem> files;
    private boolean places;
    private boolean enabled;
    private int count;

    public FolderGroup(
            FileItem folder, List<FileItem> files, boolean places, int count, boolean enabled) {
      this.folder = folder;
      this.files = files;
      this.places = places;
      this.count = count;
      this.enabled = enabled;
    }

    public FileItem getFolder() {
      return folder;
    }

    public int getCount() {
      return count;
    }

    public List<FileItem> getFiles() {
      return files;
    }

    public boolean isPlaces() {
      return places;
    }
    public boolean isEnabled() {return this.enabled;}
  }

  /**
   * The places group opens PhotoPlacesActivity when x is positive or when the running worker
   * already has geotagged images for this location. Otherwise it opens
   * PhotoPlacesAnimationActivity while the worker runs, and does nothing once it has stopped. Any
   * other group opens PhotoTimelineActivity with the folder and media type.
   */
  @Override
  public void onGroupClick(boolean placesMedia, FileItem folder, int x, int y) {
    // The storage type comes from the selected tab's name, so it matches the source the group was
    // loaded from.
    StorageLocation storageType = StorageLocation.valueOf(sources.get(selectedIndex).name);
    if (placesMedia) {
      FileItem root = StorageManager2.getInstance().findRootOfType(storageType);
      Intent intent;

      Bundle bundle = new Bundle();
      bundle.putSerializable("memorySourceString", storageType);
      bundle.putSerializable("appBarTitle", folder.getName());
      // The places screens receive the storage root, not a folder, since geotagged photos were
      // listed across the whole root.
      bundle.putSerializable("fileMetaData",root);

      if (
        (x > 0) || (ExtractExifInfoWorker.running && (ExtractExifInfoWorker.getGeoImageCount(storageType)>0))) {
        intent = new Intent(getContext(), PhotoPlacesActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
      } else {
        if (ExtractExifInfoWorker.running) {
          intent = new Intent(getContext(), PhotoPlacesAnimationActivity.class);
          intent.putExtras(bundle);
          startActivity(intent);
        }
      }
    } else {
      Intent intent = new Intent(getContext(), PhotoTimelineActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("memorySourceString", storageType);
      bundle.putSerializable("appBarTitle", folder.getName());
      bundle.putSerializable("fileMetaData",folder);
      bundle.putSerializable("fileType", mediaType);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @Override
  public void onGroupLongClick(FileItem folder, int index) {}

  /**
   * Pinned folder names for internal images, in display order.
   */
  private static final String[] internalImageFolders = {
          "Camera",
          "Places",
          "Screenshots",
          "Download",
          "Pictures",
          "WhatsApp Images",
          "Facebook"
  };
  private static final String[] internalVideoFolders = {
          "Camera",
          "Download",
          "Movies",
          "WhatsApp Video",
          "WhatsApp Animated Gifs",
          "Facebook"
  };
  /**
   * On the SD card only the Places name is pinned, and only for images.
   */
  private static final String[] sdcardImageFolders = {"Places"};

  /**
   * File operations and geo cleanup always trigger a reload; stored geo images trigger one only
   * for images. A USB detach reloads only if a FENNEDEX tab exists, selecting the first tab and
   * leaving FENNEDEX out.
   */
  public BroadcastReceiver storageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
        clearAndReload(false);
      } else if (intent.getAction().equals("com.valtalix.mz.ACTION_GEO_IMAGE_STORED")) {
        if (mediaType == FileCategory.IMAGE) {
          clearAndReload(false);
        }
      } else if (intent.getAction().equals("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP")) {
        clearAndReload(false);
      } else if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
        for(SourceItem sourceItem: sources) {
          if (StorageLocation.valueOf(sourceItem.name) == StorageLocation.FENNEDEX) {
            selectedIndex = 0;
            clearAndReload(true);
            break;
          }
        }
      }
    }
  };
}
