/*
 * Shows a music tab that lists every mounted storage location as a selectable chip and, for the
 * selected one, counts its songs and, for INTERNAL and SDCARD only, its albums and artists. Each
 * count shows a spinner until its load result arrives. loadContent drives everything: it runs on
 * each resume, each chip tap, a USB detach broadcast that finds the FENNEDEX chip, and each
 * successful rename. Load request keys live in pendingKeys, and per-file share, open and rename
 * keys live in pendingTasks. Callbacks act only while their key is still tracked, so clearing both
 * collections makes results from an earlier load do nothing.
 */
package com.valtalix.mz.appui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.AlbumsActivity;
import com.valtalix.mz.appui.activity.ArtistsActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.SongsActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.adapter.RecentMusicFilesAdapter;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import app.preferences.LayoutFragment;

import album.QueryCache;

import clipboard.ClipboardState;

import app.browse.TreeNode;

import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import operations.RenameResult;

import app.backup2.AppPreferences;

import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;

import app.storage2.SourceItem;

import app.permission.StorageManager2;

import app.util.FileIconProvider;
import app.util.FileOpener;

/**
 * Receives the recent-file item menu actions as a FileActionListener and chip taps as a
 * SourceClickListener.
 */
public class MusicFragment extends LayoutFragment
    implements FileActionListener, SourceRecyclerViewAdapter.SourceClickListener {
  @BindView(R.id.nestedScrollView)
  NestedScrollView nestedScrollView;

  @BindView(R.id.rvSourceFilters)
  RecyclerView rvSourceFilters;

  @BindView(R.id.rvRecentFiles)
  RecyclerView rvRecentFiles;
  private RecentMusicFilesAdapter recentAdapter;
  private SourceRecyclerViewAdapter sourceAdapter;
  private StorageManager2 fileManager;
  @BindView(R.id.tvRecents)
  TextViewCustomFont tvRecents;
  @BindView(R.id.tvSongCount)
  TextViewCustomFont tvSongCount;

  @BindView(R.id.tvArtistCount)
  TextViewCustomFont tvArtistCount;
  @BindView(R.id.progressBar)
  ProgressBar progressBar;
  @BindView(R.id.progressBarArtist)
  ProgressBar progressBarArtist;
  @BindView(R.id.progressBarAlbums)
  ProgressBar progressBarAlbums;
  @BindView(R.id.tvAlbumsCount)
  TextViewCustomFont tvAlbumsCount;
  @BindView(R.id.llArtists)
  LinearLayout llArtists;
  @BindView(R.id.llAlbums)
  LinearLayout llAlbums;
  @BindView(R.id.dividerArtists)
  ImageView dividerArtists;
  @BindView(R.id.dividerAlbums)
  ImageView dividerAlbums;
  /**
   * Set only by newInstanceForSource. rebuildSourceList nulls it once a listed chip matches, so
   * later reloads keep the user's own choice. Until a chip matches, each rebuild retries and
   * leaves selectedIndex as it was.
   */
  private StorageLocation pendingSource;
  /**
   * The location whose counts are on screen. The three count handlers send it to the detail
   * activities as "memorySourceString".
   */
  private StorageLocation currentSource;

  /**
   * Maps the key of each in-flight share, open or rename request to its item. Every access goes
   * through the helpers below, which lock on the map itself because HashMap is not thread-safe.
   * Clearing it makes a late callback find no key and return without acting.
   */
  private HashMap<String, FileItem> pendingTasks = new HashMap<>();
  /**
   * Holds the keys of the song, album and artist loads currently running. It is a synchronized
   * list because the load callbacks check and remove entries while they hand their UI work to
   * runOnUiThread.
   */
  private List<String> pendingKeys = Collections.synchronizedList(new ArrayList<>());
  protected SortField sortField;
  protected SortOrder sortOrder;
  /**
   * The songs, albums and artists cursors are replaced only by load callbacks on the UI thread and
   * are handed to detail activities. recentCursor is closed by loadContent when a different one
   * replaces it.
   */
  private Cursor recentCursor, songsCursor = null, albumsCursor = null, artistsCursor = null;
  private List<SourceItem> sourceItems = new ArrayList<>();
  /**
   * Index into sourceItems of the chosen chip. onSourceClicked writes it before a reload, and
   * rebuildSourceList recomputes it.
   */
  private int selectedIndex = 0;

  /**
   * With no pending source, the first rebuild has no previous chip to keep, so it selects index 0,
   * which is the first mounted location in enum order.
   */
  public static MusicFragment newInstance() {
    MusicFragment musicFragment = new MusicFragment();
    return musicFragment;
  }

  /**
   * The location is kept in a plain field, not in the arguments bundle, and is applied on the
   * first rebuild that lists it.
   */
  public static MusicFragment newInstanceForSource(StorageLocation location) {
    MusicFragment musicFragment = new MusicFragment();
    musicFragment.pendingSource = location;
    return musicFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflates with attachToRoot false because the fragment machinery adds the view to the
    // container. ButterKnife then wires the @BindView fields and @OnClick handlers to this root.
    View rootView = inflater.inflate(R.layout.fragment_music, container, false);
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the registration in onViewCreated, so the receiver lives exactly as long as the
    // view.
    getActivity().unregisterReceiver(usbDetachReceiver);
    // Dropping all tracked keys makes any callback still running find nothing to update on a
    // destroyed view.
    synchronized (pendingTasks) {
      if (pendingTasks.size() > 0) {
        pendingTasks.clear();
      }
    }
    if (pendingKeys.size() > 0) {
      pendingKeys.clear();
    }
  }

  @Override
  public void onPause() {
    // Stops any Picasso request carrying the "MemoryZone" tag. onSourceClicked does the same
    // before switching sources.
    Picasso.with(getActivity()).cancelTag("MemoryZone");
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The first load also happens here, because onViewCreated only sets things up. onResume
    // follows onViewCreated, so fileManager and the adapters already exist.
    loadContent(false);
  }

  @OnClick(R.id.tvSongCount)
  void onSongsClick(View v) {
    // A visible spinner means no songs result has arrived for the current source yet. In that
    // state songsCursor is null or belongs to an earlier source, so the tap is refused.
    if (progressBar.getVisibility() == View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
      return;
    }

    Intent intent = new Intent(getActivity(), SongsActivity.class);
    // A Cursor cannot be put in an Intent, so it is stored in QueryCache and the value setCursor
    // returns is what the intent carries.
    intent.putExtra("extraCursor", QueryCache.getInstance().setCursor(songsCursor));
    intent.putExtra("memorySourceString", currentSource);
    startActivity(intent);
  }

  @OnClick(R.id.tvAlbumsCount)
  void onAlbumsClick(View v) {

    if (progressBarAlbums.getVisibility() == View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
      return;
    }
    Intent intent = new Intent(getActivity(), AlbumsActivity.class);
    intent.putExtra("extraCursor", QueryCache.getInstance().setCursor(albumsCursor));
    intent.putExtra("memorySourceString", currentSource);
    startActivity(intent);
  }

  @OnClick(R.id.tvArtistCount)
  void onArtistsClick(View v) {
    if (progressBarArtist.getVisibility() == View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
      return;
    }

    Intent intent = new Intent(getActivity(), ArtistsActivity.class);
    intent.putExtra("extraCursor", QueryCache.getInstance().setCursor(artistsCursor));
    intent.putExtra("memorySourceString", currentSource);
    startActivity(intent);
  }

  @Override
  public int getLayoutResId() {
    // Returns 0 because onCreateView inflates fragment_music itself.
    return 0;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // rebuildSourceList needs fileManager, so loadContent must not run before this line.
    fileManager = StorageManager2.getInstance();

    rvRecentFiles.setLayoutManager(new LinearLayoutManager(getActivity()));

    // A grid with span count 1 in the horizontal orientation lays the chips out as a single
    // scrolling row.
    rvSourceFilters.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
    sourceAdapter = new SourceRecyclerViewAdapter(getActivity(), sourceItems, this);
    rvSourceFilters.setAdapter(sourceAdapter);
    // On API 33 (TIRAMISU) and later, a runtime receiver needs an export flag.
    // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      requireActivity().registerReceiver(usbDetachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      requireActivity().registerReceiver(usbDetachReceiver, filter);
    }
  }
  /**
   * Reloads with the USB source removed, but only if a FENNEDEX entry is currently listed. Other
   * detach broadcasts are ignored.
   */
  public BroadcastReceiver usbDetachReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if (action.equals(
              "com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            for (SourceItem it : sourceItems) {
              // valueOf throws for names that are not enum constants. Chip names come from
              // location.name() in rebuildSourceList, so they always match.
              StorageLocation location = StorageLocation.valueOf(it.name);
              if (location == StorageLocation.FENNEDEX) {
                loadContent(true);
                return;
              }
            }
          }
        }
      };
  /**
   * Remembers the currently selected chip, rebuilds the chips from the mounted roots, and then
   * picks the selection in this order: the pending source, then the same chip as before if
   * contains finds it, otherwise index 0.
   */
  private void rebuildSourceList(boolean isRemoveUsbSource) {
    SourceItem cur = null;
    if (sourceItems.size() > selectedIndex) {
      cur = sourceItems.get(selectedIndex);
    }
    sourceItems.clear();
    List<SourceItem> sourceStringItems = new ArrayList<>();

    for (StorageLocation location : StorageLocation.values()) {
      // APPS is never offered as a music source.
      if (location == StorageLocation.APPS) continue;
      // After a USB detach the FENNEDEX source is dropped even if its root still reports sync
      // enabled, so a detached drive cannot stay selected.
      if (isRemoveUsbSource && location == StorageLocation.FENNEDEX) continue;

      FileItem root = fileManager.findRootOfType(location);
      // Only locations whose root isMounted reports as mounted become chips.
      if (fileManager.isMounted(root)) {
        sourceStringItems.add(new SourceItem(location.name()));
      }
    }
    // The list was already built in enum order, so filterSources keeps that order and drops any
    // repeated name.
    sourceStringItems = filterSources(sourceStringItems);
    sourceItems.addAll(sourceStringItems);
    if (pendingSource != null) {
      for (int i = 0; i < sourceItems.size(); ++i) {
        if (sourceItems.get(i).name.equalsIgnoreCase(pendingSource.name())) {
          selectedIndex = i;
          pendingSource = null;
          break;
        }
      }
    } else {
      if (cur != null && sourceItems.contains(cur)) {
        selectedIndex = sourceItems.indexOf(cur);
      } else {
        selectedIndex = 0;
      }
    }

    // Expects at least one chip to be listed.
    sourceItems.get(selectedIndex).selected = true;
    rvSourceFilters.getAdapter().notifyDataSetChanged();
    // Indexes 0 and 1 both scroll to the start. For example, selectedIndex 3 scrolls to 3, while 1
    // scrolls to 0.
    rvSourceFilters.scrollToPosition(selectedIndex > 1 ? selectedIndex : 0);
  }

  /**
   * Resets the counts to their loading state, reads the sort preferences, rebuilds the chips,
   * starts the loads for the chosen source, and refreshes the recent list. The loads read
   * sortField and sortOrder, so those are set first.
   */
  private void loadContent(boolean isRemoveUsbSource) {
    // Forgetting the previous source's load keys means its late results are ignored instead of
    // overwriting the new counts.
    if (!pendingKeys.isEmpty()) pendingKeys.clear();
    synchronized (pendingTasks) {
      if (!pendingTasks.isEmpty()) pendingTasks.clear();
    }
    // All three spinners are reset here, so their click guards refuse navigation until the new
    // source's results arrive.
    progressBar.setVisibility(View.VISIBLE);
    tvSongCount.setVisibility(View.INVISIBLE);
    progressBarAlbums.setVisibility(View.VISIBLE);
    tvAlbumsCount.setVisibility(View.INVISIBLE);
    progressBarArtist.setVisibility(View.VISIBLE);
    tvArtistCount.setVisibility(View.INVISIBLE);
    // When the preference is null, NAME and ASCENDING are used.
    sortField =
        AppPreferences.getInstance().getMusicFileSortField() == null
            ? SortField.NAME
            : AppPreferences.getInstance().getMusicFileSortField();
    sortOrder =
        AppPreferences.getInstance().getMusicFileSortOrder() == null
            ? SortOrder.ASCENDING
            : AppPreferences.getInstance().getMusicFileSortOrder();

    rebuildSourceList(isRemoveUsbSource);
    // currentSource must be set from the rebuilt list before any load starts, because the loads
    // and the album/artist decision below use it.
    currentSource = StorageLocation.valueOf(sourceItems.get(selectedIndex).name);
    loadSongs(currentSource);
    // The previous cursor is kept so it can be closed only after the new one is fetched and, if
    // shown, installed in a new adapter. It is not closed when the store returns the very same
    // object.
    Cursor oldRecentCursor = recentCursor;
    recentCursor = StorageManager2.getInstance().getMetadataStore().getRecentFiles(FileCategory.AUDIO, 3);

    if (recentCursor == null || recentCursor.getCount() <= 0) {

      tvRecents.setVisibility(View.GONE);
      rvRecentFiles.setVisibility(View.GONE);
    } else {
      tvRecents.setVisibility(View.VISIBLE);
      rvRecentFiles.setVisibility(View.VISIBLE);
      recentAdapter = new RecentMusicFilesAdapter(getActivity(), recentCursor, this);
      rvRecentFiles.setAdapter(recentAdapter);
    }
    if (oldRecentCursor != null && oldRecentCursor != recentCursor) {
      oldRecentCursor.close();
    }
    // Only INTERNAL and SDCARD request albums and artists. For other sources those rows are hidden
    // and albumsCursor and artistsCursor keep their previous values.
    if (currentSource == StorageLocation.INTERNAL || currentSource == StorageLocation.SDCARD) {
      llArtists.setVisibility(View.VISIBLE);
      llAlbums.setVisibility(View.VISIBLE);

      dividerArtists.setVisibility(View.VISIBLE);
      dividerAlbums.setVisibility(View.VISIBLE);
      loadAlbums(currentSource);
      loadArtists(currentSource);
    } else {
      llArtists.setVisibility(View.GONE);
      llAlbums.setVisibility(View.GONE);

      dividerArtists.setVisibility(View.GONE);
      dividerAlbums.setVisibility(View.GONE);
    }
  }

  /**
   * Holding the fragment's monitor until pendingKeys.add finishes is what the empty synchronized
   * blocks in the callbacks wait on. Without it, a fast result could look up its key before it was
   * recorded and be dropped.
   */
  private synchronized void loadAlbums(StorageLocation location) {
    final FileItem root = StorageManager2.getInstance().findRootOfType(location);
    final String key =
        StorageManager2.getInstance()
            .requestAlbums(
                root,
                sortField,
                sortOrder,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    String key = result.getName();
                    if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
                      pendingKeys.remove(key);
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    String key = result.getRequestId();
                    if (pendingKeys.contains(key)) {
                      Cursor cur = result.getCursor();
                      // A null or closed cursor still forgets the key below but leaves the spinner
                      // up.
                      if (cur != null && !cur.isClosed()) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    // The cursor field and the views are changed only on the UI
                                    // thread. The key is removed right away on the callback's
                                    // thread, without waiting for this runnable.
                                    albumsCursor = cur;
                                    progressBarAlbums.setVisibility(View.GONE);
                                    tvAlbumsCount.setVisibility(View.VISIBLE);
                                    int count = albumsCursor.getCount();
                                    tvAlbumsCount.setText(String.valueOf(count));
                                  }
                                });
                      }
                      pendingKeys.remove(key);
                    }
                  }
                });
    // The key is added after the request call returns; a result waits for it (the method holds the lock).
    pendingKeys.add(key);
  }

  /**
   * Mirrors loadAlbums for artists, with the same key recording under the fragment lock and the
   * same handling of null or closed cursors.
   */
  private synchronized void loadArtists(StorageLocation location) {
    final FileItem root = StorageManager2.getInstance().findRootOfType(location);

    final String key =
        StorageManager2.getInstance()
            .requestMusicArtists(
                root,
                sortField,
                sortOrder,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    // As with albums, an error leaves the artists spinner visible until the next
                    // loadContent.
                    String key = result.getName();
                    if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
                      pendingKeys.remove(key);
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    String key = result.getRequestId();
                    if (pendingKeys.contains(key)) {
                      Cursor cur = result.getCursor();
                      if (cur != null && !cur.isClosed()) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    artistsCursor = cur;
                                    progressBarArtist.setVisibility(View.GONE);
                                    tvArtistCount.setVisibility(View.VISIBLE);
                                    int count = artistsCursor.getCount();
                                    tvArtistCount.setText(String.valueOf(count));
                                  }
                                });
                      }
                      pendingKeys.remove(key);
                    }
                  }
                });
    pendingKeys.add(key);
  }

  /**
   * Requests the audio files under the chosen root with the current sort. Unlike albums and
   * artists, a failure here hides the spinner and shows the result's getKey() text as a toast.
   */
  private synchronized void loadSongs(StorageLocation location) {
    final FileItem root = StorageManager2.getInstance().findRootOfType(location);
    final String key =
        StorageManager2.getInstance()
            .requestFilesRecursively(
                root,
                sortField,
                sortOrder,
                FileCategory.AUDIO,
                null,
                false,
                true,
                false,
                -1L,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    String key = result.getName();
                    if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
                      // After an error the spinner is hidden but tvSongCount stays invisible, so
                      // the songs count shows neither a number nor progress.
                      getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                      // showToast posts to the UI thread itself, so it is called directly from
                      // this callback.
                      showToast(result.getKey());
                      pendingKeys.remove(key);
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult result) {
                    synchronized (MusicFragment.this) {} // waits until the request has recorded its key
                    String key = result.getRequestId();
                    if (pendingKeys.contains(key)) {
                      Cursor cur = result.getCursor();
                      if (cur != null && !cur.isClosed()) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    songsCursor = cur;
                                    progressBar.setVisibility(View.GONE);
                                    tvSongCount.setVisibility(View.VISIBLE);
                                    int count = songsCursor.getCount();
                                    tvSongCount.setText(String.valueOf(count));
                                  }
                                });
                      }
                      pendingKeys.remove(key);
                    }
                  }
                });
    pendingKeys.add(key);
  }

  /**
   * For each location in enum order, takes the first item with that name, so the result follows
   * declaration order and holds at most one item per location. For example, if INTERNAL is
   * declared before SDCARD, the input [SDCARD, INTERNAL] comes back as [INTERNAL, SDCARD].
   */
  private List<SourceItem> filterSources(List<SourceItem> fileItems) {
    List<SourceItem> filteredSources = new ArrayList<>();
    for (StorageLocation location : StorageLocation.values()) {
      for (SourceItem sourceItem : fileItems) {
        if (location.equals(StorageLocation.valueOf(sourceItem.name))) {
          filteredSources.add(sourceItem);
          break;
        }
      }
    }
    return filteredSources;
  }

  @Override
  public void onSourceClicked(View v, int sourcePosition, String iconUrl) {

    Picasso.with(getActivity()).cancelTag("MemoryZone");
    // Setting the index first lets rebuildSourceList capture the tapped chip as the previous
    // selection and keep it if it is still listed.
    this.selectedIndex = sourcePosition;
    loadContent(false);
  }

  public void onClearSelection() {}

  @Override
  public void onShare(final FileItem item) {
    // The callback acts only while its key is tracked, and compares items by identity with the
    // item the menu was opened on.
    ResultCallback<ShareLinkResult> resultCallback =
        new ResultCallback<ShareLinkResult>() {
          @Override
          public void onError(TreeNode result) {
            String key = result.getName();
            if (!pendingTasks.isEmpty() && isPendingTask(key)) {
              FileItem failedItem = result.getFileItem();
              if (item == failedItem) {
                showToast(result.getKey());
              }
              removePendingTask(key);
            }
          }

          @Override
          public void onSuccess(ShareLinkResult result) {
            String key = result.getRequestId();
            if (!pendingTasks.isEmpty() && isPendingTask(key)) {
              FileItem resultItem = result.getFileItem();
              if (item == resultItem) {
                // When the clipboard list exists, it is replaced by just this item. If it is null,
                // the clipboard is left alone and the file is still shared.
                List<FileItem> selectedFiles = ClipboardState.items;
                if (selectedFiles != null) {
                  if (!selectedFiles.isEmpty()) {
                    ClipboardState.items.clear();
                  }
                  ClipboardState.items.add(item);
                }
                // Runs on whatever thread delivers the callback, unlike onOpenIn, which
                // switches to the UI thread first.
                FileOpener.getInstance().shareFile(result.getData(), getActivity());
              }
              removePendingTask(key);
            }
          }
        };
    // The request key is tracked only after requestShareLink returns, and the callbacks look that
    // key up.
    putPendingTask(StorageManager2.getInstance().requestShareLink(item, resultCallback), item);
  }

  @Override
  public void onOpenIn(final FileItem item) {
    ResultCallback<DownloadResult> resultCallback =
        new ResultCallback<DownloadResult>() {
          @Override
          public void onError(TreeNode result) {
            String key = result.getName();
            // On error the key is forgotten before the toast, so a repeated error delivery for the
            // same key does nothing.
            if (!TextUtils.isEmpty(key) && isPendingTask(key)) {
              removePendingTask(key);
              showToast(result.getKey());
            }
          }

          @Override
          public void onSuccess(DownloadResult result) {
            final String key = result.getRequestId();
            if (!TextUtils.isEmpty(key) && isPendingTask(key)) {
              // switch to the main thread before opening the file
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          FileOpener.getInstance().openFileWithMimeType(result.getData(), getActivity());
                          // The key is removed inside the runnable, after the file has been handed
                          // to the opener.
                          removePendingTask(key);
                        }
                      });
            }
          }
        };
    final String key = StorageManager2.getInstance().requestUsableFileUri(item, resultCallback);
    putPendingTask(key, item);
  }

  @Override
  public void onRename(final FileItem item) {
    // Prefills the dialog with the file's current name. Its rename action starts only on confirm.
    final TextInputFileActionDialog dialog =
        TextInputFileActionDialog.newInstance(
            getResources().getString(R.string.str_rename_file, ""),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            item.getName(),
            FileAction.RENAME, null);

    dialog.setCallback(
        new TextInputFileActionDialog.TextInputCallback() {
          @Override
          public void onCancel() {}

          @Override
          public void onConfirm(String name) {
            // To close keyboard
            InputMethodManager imm =
                (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

            ResultCallback<RenameResult> resultCallback =
                new ResultCallback<RenameResult>() {
                  @Override
                  public void onError(TreeNode result) {
                    // Both rename callbacks check getActivity() before posting, so a result that
                    // arrives after detach only forgets its key.
                    final String key = result.getName();
                    if (!TextUtils.isEmpty(key) && isPendingTask(key)) {
                      removePendingTask(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    showToast(result.getKey());
                                  }
                                });
                      }
                    }
                  }

                  @Override
                  public void onSuccess(RenameResult result) {
                    final String key = result.getRequestId();
                    if (!TextUtils.isEmpty(key) && isPendingTask(key)) {
                      removePendingTask(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    // The notification is shown only when the host is
                                    // FolderContentActivity, using item.getName() and the
                                    // confirmed name as the message arguments.
                                    if (getActivity() instanceof FolderContentActivity) {
                                      String toastMessage =
                                          getResources()
                                              .getString(
                                                  R.string.str_rename_file_notification,
                                                  item.getName(),
                                                  name);
                                      ((FolderContentActivity) getActivity())
                                          .showNotification(toastMessage);
                                    }
                                    // Reloads so the recent list and counts reflect the new name.
                                    loadContent(false);
                                  }
                                });
                      }
                    }
                  }
                };
            final String key =
                StorageManager2.getInstance()
                    .requestRenameFile(item, name, resultCallback, (AppCompatActivity) getActivity());
            // track the pending request by its key
            putPendingTask(key, item);
          }
        });
    dialog.show(getFragmentManager(), "");
  }

  @Override
  public void onCopyTo(FileItem f) {
    // Wraps the single item in a list, because startFileAction works on a selection.
    startFileAction(FileAction.COPY_TO, Collections.singletonList(f));
  }

  @Override
  public void onMoveTo(FileItem f) {
    startFileAction(FileAction.MOVE_TO, Collections.singletonList(f));
  }

  @Override
  public void onInfo(FileItem f) {
    // FileItem travels as a Serializable extra under "fileMetaData".
    Intent intent = new Intent(getActivity(), InfoActivity.class);
    Bundle b = new Bundle();
    b.putSerializable("fileMetaData", f);
    intent.putExtras(b);
    startActivity(intent);
  }

  @Override
  public void onDelete(FileItem f) {
    List<FileItem> items = new ArrayList<>();
    // The item's storage location names the storage in the dialog text and is also passed on to
    // the delete transfer.
    StorageLocation location = StorageManager2.getInstance().resolveStorageType(f);
    items.add(f);
    if (!items.isEmpty()) {
      MessageDialog md =
          MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, items.size()),
              getString(
                  R.string.str_delete_desc,
                  getString(FileIconProvider.getInstance().getStorageNameRes(location))),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  // Deletion runs in FileTransferActivity. The item list goes through QueryCache
                  // like the other handoffs, and the intent carries whatever setItemList returns.
                  Intent intent =
                      new Intent(getActivity(), FileTransferActivity.class);
                  Bundle b = new Bundle();
                  b.putSerializable("memorySourceString", location);
                  b.putSerializable("fileAction", FileAction.DELETE);
                  intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
                  b.putSerializable("fileMetaData", null);
                  intent.putExtra("fileMetaDataList", -1);
                  intent.putExtras(b);
                  startActivity(intent);
                }

                @Override
                public void onCancel() {
                  // Canceling empties the captured list, so nothing from it is reused.
                  items.clear();
                }
              });
      md.show(getFragmentManager(), "");
    }
  }

  @Override
  public void onSafetyVault(FileItem f) {
    Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onItemClick(FileItem f, int position) {
    // Opens the player on just this file ("showOneItem" is true) and marks where the launch came
    // from as "Recent".
    Intent mIntent = new Intent(getContext(), AudioPlayActivity.class);
    Bundle mBundle = new Bundle();
    mBundle.putSerializable("fileMetaData", f);
    mBundle.putString("localyticsSource", "Recent");
    mBundle.putBoolean("showOneItem", true);
    mIntent.putExtras(mBundle);
    startActivity(mIntent);
  }

  /**
   * Posts to the UI thread so callbacks on any thread can use it. It needs the fragment to still
   * be attached.
   */
  private void showToast(String message) {
    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show());
  }

  /**
   * This method and the two below are the only accessors of pendingTasks after construction, apart
   * from the clears, and all of them lock on the map.
   */
  private boolean isPendingTask(String key) {
    synchronized (pendingTasks) {
      return pendingTasks.containsKey(key);
    }
  }

  private void removePendingTask(String key) {
    synchronized (pendingTasks) {
      pendingTasks.remove(key);
    }
  }

  private void putPendingTask(String key, FileItem item) {
    synchronized (pendingTasks) {
      pendingTasks.put(key, item);
    }
  }

  /**
   * Sets ClipboardState.requestCode to 1115 before opening FileOperationActivity, passes the items
   * through QueryCache, and sets "isFileSelection" to false.
   */
  private void startFileAction(final FileAction action, final List<FileItem> selectedItems) {
    ClipboardState.requestCode = 1115;
    Intent intent = new Intent(getActivity(), FileOperationActivity.class);
    intent.putExtra("fileAction", action);
    intent.putExtra(
            "fileSelectionAction", QueryCache.getInstance().setItemList(selectedItems));
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
  }
}
