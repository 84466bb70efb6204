/*
 * Builds the home screen as a vertical stack of cards inside homeLayout and rebuilds the whole
 * stack on every onStart from saved preferences, permission state and recent-file queries. The
 * storage-status card is filled in two steps. loadInitialMemoryInfo seeds memoryInfoBySource with
 * placeholder entries and binds the grid. loadMemoryInfo then starts asynchronous space requests
 * whose ids are kept in recentFileSources, and memoryCallback uses those ids to replace or drop
 * entries and redraw on the UI thread. Recent-media cards show cursor-backed grids whose taps open
 * viewer, player or document screens, and onResume re-queries the tapped category afterwards.
 * FileActionListener actions either start storage requests tracked in pendingRequests or launch
 * operation screens with item lists handed over through QueryCache.
 */
package com.valtalix.mz.appui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.storage2.ImageAudioArgs;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import clipboard.ClipboardState;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.CustomizeFeedActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EndOfLifeNoticeActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.activity.NewsLetterSignUpActivity;
import com.valtalix.mz.appui.activity.RecentFilesActivity;
import com.valtalix.mz.appui.activity.StorageUsageDetailActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.adapter.HomeScreenRecentsRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.StorageUsageMemorySourceAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.HomeRemainderOptionPopup;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import decoration.GridSpacingItemDecoration;
import decoration.StorageGridDecoration;

import app.browse.TreeNode;

import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.preferences.MediaTabsFragment;

import album.QueryCache;
import album.Span;
import album.SpanResult;

import operations.RenameResult;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;

import app.media.query.MediaQueryBuilder;

import results.DownloadResult;
import results.ShareLinkResult;

import app.files.metadata.FileMetadataStore;

import app.permission.StorageManager2;

import timber.log.Timber;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import app.survey.MemoryInfo;

import app.util.AppInfo;
import app.util.FileOpener;
import app.util.FileSizeFormatter;
import app.util.MemorySourceHelper;
import utils.MemorySourceNames;

public class HomeFragment extends Fragment
    implements FileActionListener, HomeScreenRecentsRecyclerViewAdapter.OnRecentItemListener {

  private static String TAG = "HomeFragment";
  /**
   * Cached in onCreateView, so loadInitialMemoryInfo and loadMemoryInfo, which dereference it,
   * must not run before the view exists.
   */
  private StorageManager2 storageManager;
  /**
   * Set to true by onMediaItemClick and onOtherItemClick, then read once and reset by onResume.
   * Only the first resume after leaving for a detail screen therefore re-queries a recent grid.
   */
  private boolean returningFromDetail = false;
  /**
   * FOLDER means nothing to refresh. onOtherItemClick stores DOCUMENTS for non-audio files, and
   * onResume maps that to the ALL query in its final else branch.
   */
  private FileCategory lastFileType = FileCategory.FOLDER;

  // request id -> storage source whose memory information is being loaded
  private LinkedHashMap<String, StorageLocation> recentFileSources = new LinkedHashMap<>();
  /**
   * Holds one entry per source that should show a card. Only loadInitialMemoryInfo adds keys.
   * updateSourceMemoryCard overwrites existing keys only, removeSourceFromMemory drops a key on
   * error, and buildSourceItems turns the map into grid rows.
   */
  private HashMap<StorageLocation, MemoryInfo> memoryInfoBySource = new HashMap<>();
  /**
   * Keeps the last Span received for each source. storageUsageCallback reads its start value to
   * pass the used space to the detail screen.
   */
  private HashMap<StorageLocation, Span> memorySourceDetails = new HashMap<>();

  /**
   * Reset to zero and incremented once per request in loadMemoryInfo, then decremented by each
   * callback whose id matches. Besides that it is only logged.
   */
  private int pendingLoadCount = 0;
  private List<MemoryInfo> pendingMemoryList = new ArrayList<>();
  final List<StorageUsageItem> items = new ArrayList<>();
  /**
   * Counts the sources given a placeholder in the most recent loadInitialMemoryInfo pass.
   */
  private int availableSourceCount = 0;

  /**
   * Maps a request id to its item for share, open-in and rename. Each callback acts only while its
   * id is still present and removes it, so a second report for the same id is ignored.
   */
  private HashMap<String, FileItem> pendingRequests = new HashMap<>();

  private int currentTipPosition = 0;

  /**
   * The bound views are re-resolved every time inflateHomeCard re-runs ButterKnife.bind. Fields
   * for views inside cards therefore refer to the most recently added copy of that card.
   */
  @BindView(R.id.btnMoreFiles)
  TextViewCustomFont btnMoreFiles;

  @BindView(R.id.btnMoreSongs)
  TextViewCustomFont btnMoreSongs;

  @BindView(R.id.btnMoreVideos)
  TextViewCustomFont btnMoreVideos;

  @BindView(R.id.btnMorePhotos)
  TextViewCustomFont btnMorePhotos;

  @BindView(R.id.btnAllow)
  ButtonCustomFont btnAllow;

  @BindView(R.id.btnSignUp)
  ButtonCustomFont btnSignUp;

  @BindView(R.id.btnWClean)
  ButtonCustomFont btnWClean;

  @BindView(R.id.btnBackupNow)
  ButtonCustomFont btnBackupNow;

  @BindView(R.id.btnMoveFiles)
  ButtonCustomFont btnMoveFiles;

  @BindView(R.id.rv_storage_usage)
  RecyclerView rvStorageList;

  @BindView(R.id.rvRecentFiles)
  RecyclerView rvRecentFiles;

  @BindView(R.id.rvRecentPhotos)
  RecyclerView rvRecentPhotos;

  @BindView(R.id.rvRecentVideos)
  RecyclerView rvRecentVideos;

  @BindView(R.id.rvRecentSongs)
  RecyclerView rvRecentSongs;

  @BindView(R.id.viewPagerTips)
  ViewPager viewPagerTips;

  @BindView(R.id.tvTipsNumber)
  TextView tvTipsNumber;

  @BindView(R.id.imgFile3)
  ImageView imgFile3;

  @BindView(R.id.btnEolLearnMore)
  ButtonCustomFont btnEolLearnMore;

  @BindView(R.id.homeLayout)
  LinearLayout homeLayout;

  @BindView(R.id.nestedScrollView)
  NestedScrollView nestedScrollView;

  /**
   * The parent passed to onCreateView. It is used only for layout parameters when card wrappers
   * are inflated with attachToRoot false.
   */
  private ViewGroup containerLayout;

  /**
   * Inflated once in onCreateView and reused across refreshes. Every other card wrapper is
   * re-inflated on each refreshHomeCards call.
   */
  private RelativeLayout storageStatusLayout;
  private RelativeLayout newsLetterLayout;
  private RelativeLayout eolLayout;
  private RelativeLayout backupLayout;
  private RelativeLayout freeSpaceLayout;
  private RelativeLayout whatsAppLayout;
  private RelativeLayout notificationLayout;
  /**
   * Scratch reference set by setupRecentRecycler to the grid that matches the category being
   * bound.
   */
  RecyclerView currentRecyclerView;

  /**
   * Set in onAttach, which throws if the host lacks the interface, and cleared in onDetach.
   */
  private OnFragmentInteractionListener listener;

  private String param1;
  private String param2;

  /**
   * A single callback instance shared by every requestStorageSpace call. It recovers the source of
   * each result from recentFileSources by request id, and silently ignores ids it does not hold.
   */
  private ResultCallback<SpanResult> memoryCallback =
      new ResultCallback<SpanResult>() {

        @Override
        public void onError(TreeNode message) {
          synchronized (HomeFragment.this) { // waits until loadMemoryInfo has recorded the request id
          // On the error path the request id is carried in the message name rather than in a
          // dedicated field.
          String key = message.getName();

          // The remove that follows means a late or repeated error for the same id finds nothing
          // and does nothing.
          if (recentFileSources.containsKey(key)) {
            StorageLocation source = recentFileSources.get(key);
            recentFileSources.remove(key);
            pendingLoadCount--;
            // Dropping the source removes its card. If it was BOX, DROPBOX, ONEDRIVE or FENNEDEX,
            // buildSourceItems then appends the header row.
            removeSourceFromMemory(source);
            Log.d("######", "onError: " + message.getKey());
            // getActivity is null once the fragment is detached. In that case the map is still
            // updated but no redraw is posted.
            if (getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // The callback may arrive off the main thread, and refreshStorageList
                          // touches the RecyclerView, so it is posted to the UI thread.
                          refreshStorageList();
                        }
                      });
            }
          }
          }
        }

        @Override
        public void onSuccess(SpanResult result) {
          synchronized (HomeFragment.this) { // waits until loadMemoryInfo has recorded the request id
          String key = result.getRequestId();
          if (recentFileSources.containsKey(key)) {
            Span span = result.getSpan();
            // The span is stored for every matching id. The card only changes if the source still
            // has an entry in memoryInfoBySource.
            updateSourceMemoryCard(recentFileSources.get(key), span);

            recentFileSources.remove(key);
            pendingLoadCount--;
            Log.d("######", "onSuccess: " + pendingLoadCount);

            if (getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          refreshStorageList();
                        }
                      });
            }
          }
          }
        }
      };

  @OnClick(2131296794)
  @Optional
  public void showBackupNowOptions() {

    // Only the hide item is handled, and any other id in the popup does nothing. Hiding also
    // clears the backup reminder preference, so refreshHomeCards leaves the card out from then on.
    HomeRemainderOptionPopup.ClickListener clickListener =
        new HomeRemainderOptionPopup.ClickListener() {

          @Override
          public void onClick(View v) {

            switch (v.getId()) {
              case R.id.hide:
                backupLayout.setVisibility(View.GONE);
                AppPreferences.getInstance().setBackupFilesRemind(false);
                break;
            }
          }
        };
    HomeRemainderOptionPopup customListPopupMenu;

    customListPopupMenu =
        new HomeRemainderOptionPopup(
            56,
            224,
            R.layout.home_remainder_more,
            getContext(),
            getView().findViewById(R.id.ivBackupNowOptions),
            -186,
            -38,
            clickListener);
    customListPopupMenu.showPopup();
    customListPopupMenu.bindClickListeners();
  }

  @OnClick(2131296796)
  @Optional
  public void showFreeSpaceOptions() {
    HomeRemainderOptionPopup.ClickListener clickListener =
        new HomeRemainderOptionPopup.ClickListener() {

          @Override
          public void onClick(View v) {

            switch (v.getId()) {
              case R.id.hide:
                // Unlike the other hide actions, this one sets the static BaseApp.isEnabled flag
                // instead of saving anything through AppPreferences.
                freeSpaceLayout.setVisibility(View.GONE);
                BaseApp.isEnabled = false;
                break;
            }
          }
        };
    HomeRemainderOptionPopup customListPopupMenu;

    customListPopupMenu =
        new HomeRemainderOptionPopup(
            112,
            224,
            R.layout.home_remainder_more,
            getContext(),
            getView().findViewById(R.id.ivFreeSpaceOptions),
            -186,
            -38,
            clickListener);
    customListPopupMenu.showPopup();
    customListPopupMenu.bindClickListeners();
  }

  @OnClick(2131296799)
  @Optional
  public void showWhatsAppCleanOptions() {
    HomeRemainderOptionPopup.ClickListener clickListener =
        new HomeRemainderOptionPopup.ClickListener() {

          @Override
          public void onClick(View v) {

            switch (v.getId()) {
              case R.id.hide:
                // Clearing this preference makes refreshHomeCards skip the reminder card even when
                // the package check passes.
                whatsAppLayout.setVisibility(View.GONE);
                AppPreferences.getInstance().setShowWhatsappCleanRemainder(false);
                break;
            }
          }
        };
    HomeRemainderOptionPopup customListPopupMenu;

    customListPopupMenu =
        new HomeRemainderOptionPopup(
            56,
            224,
            R.layout.home_remainder_more,
            getContext(),
            getView().findViewById(R.id.ivWCleanOptions),
            -186,
            -38,
            clickListener);
    customListPopupMenu.showPopup();
    customListPopupMenu.bindClickListeners();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      param1 = getArguments().getString("param1");
      param2 = getArguments().getString("param2");
    }
    // Without this call the options-menu callbacks below are not invoked for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // findItem returns null if the host menu does not contain these ids. The code assumes the host
    // has inflated both items before this runs.
    MenuItem settingsItem = menu.findItem(R.id.action_more);
    settingsItem.setIcon(R.drawable.tune).setVisible(false);

    MenuItem searchItem = menu.findItem(R.id.action_search_files);
    searchItem.setVisible(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.action_more) {
      // The super result is still returned, so the selection is not reported as consumed here.
      startActivity(new Intent(getContext(), CustomizeFeedActivity.class));
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // Matches the request code used by requestNotificationPermission.
      case 1911:
        // Only one permission is requested, so there is normally a single result. An empty array,
        // which the platform gives for an interrupted request, skips the loop and shows nothing.
        for (int i = 0; i < grantResults.length; i++) {
          Timber.d("onRequestPermissionsResult: %d ", grantResults[i]);
          if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
              // User Checked Don't Show Again checkbox
              showPermissionDeniedDialog();
            }
          }
        }

        break;
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    containerLayout = container;
    // attachToRoot is false because the FragmentManager attaches the returned view itself.
    View view = inflater.inflate(R.layout.fragment_home, container, false);
    // This first bind can only resolve views present in fragment_home. Views inside cards are
    // bound later by inflateHomeCard.
    ButterKnife.bind(this, view);
    storageManager = StorageManager2.getInstance();
    storageStatusLayout =
        (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    Log.d("######", "onCreateView: ");
    return view;
  }

  @Override
  public void onStart() {

    Timber.d("HomeFragment: onStart");
    super.onStart();
    // Cancels pending Picasso loads carrying this tag before the cards, and any image grids in
    // them, are rebuilt.
    Picasso.with(getActivity()).cancelTag("MemoryZone");
    // Rebuilding on every start lets preference changes made elsewhere, such as in the feed
    // customization screen, show up on return.
    refreshHomeCards();
  }

  @Override
  public void onResume() {
    // onResume runs after onStart has already rebuilt the cards. This block then swaps in a fresh
    // three-item cursor only for the category the user opened.
    if (returningFromDetail && !lastFileType.equals(FileCategory.FOLDER)) {
      if (lastFileType.equals(FileCategory.IMAGE)) {
        Cursor cursor = queryRecentFiles(FileCategory.IMAGE);
        if (rvRecentPhotos != null) {
          ((HomeScreenRecentsRecyclerViewAdapter) rvRecentPhotos.getAdapter()).swapCursor(cursor);
        }
      } else if (lastFileType.equals(FileCategory.VIDEO)) {
        Cursor cursor = queryRecentFiles(FileCategory.VIDEO);
        if (rvRecentVideos != null) {
          ((HomeScreenRecentsRecyclerViewAdapter) rvRecentVideos.getAdapter()).swapCursor(cursor);
        }
      } else if (lastFileType.equals(FileCategory.AUDIO)) {
        Cursor cursor = queryRecentFiles(FileCategory.AUDIO);
        if (rvRecentSongs != null) {
          ((HomeScreenRecentsRecyclerViewAdapter) rvRecentSongs.getAdapter()).swapCursor(cursor);
        }
      } else {
        // Covers DOCUMENTS and any other category that is not FOLDER, re-querying the all-files
        // grid.
        Cursor cursor = queryRecentFiles(FileCategory.ALL);
        if (rvRecentFiles != null) {
          ((HomeScreenRecentsRecyclerViewAdapter) rvRecentFiles.getAdapter()).swapCursor(cursor);
        }
      }
    }
    // Resetting here makes an ordinary resume skip the re-query.
    returningFromDetail = false;
    lastFileType = FileCategory.FOLDER;
    super.onResume();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      // Failing fast makes a host that lacks the listener crash on attach rather than later.
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  /**
   * Left empty. Recent-grid taps arrive through onMediaItemClick and onOtherItemClick instead.
   */
  @Override
  public void onItemClick(FileItem item, int position) {}

  /**
   * Passes only image and video entries from the cursor to the viewer through QueryCache, with the
   * tapped item's position in that filtered list.
   */
  @Override
  public void onMediaItemClick(FileItem item, Cursor cursor, int position) {
    // Recorded so that onResume refreshes this category's grid when the viewer returns.
    returningFromDetail = true;
    lastFileType = item.getType();

    final List<FileItem> result = new ArrayList<>();
    int viewerPosition = position;

    cursor.moveToFirst();

    for (int index = 0; index < cursor.getCount(); index++) {
      cursor.moveToPosition(index);

      FileItem entryFromCursor = MediaQueryBuilder.getInstance().readItem(cursor);

      if (entryFromCursor.getType() == FileCategory.IMAGE
          || entryFromCursor.getType() == FileCategory.VIDEO) {
        // The tapped row's index is mapped into the filtered list. Example: rows image, audio,
        // video, image with a tap at 3 give the list image, video, image and viewerPosition 2. If
        // the tapped row is neither image nor video, viewerPosition stays at the raw position.
        if (index == position) {
          viewerPosition = result.size();
        }
        result.add(entryFromCursor);
      }
    }

    // The filtered list travels by the integer key QueryCache returns instead of being serialized
    // into the Intent.
    final int key = QueryCache.getInstance().setItemList(result);
    final Intent intent = new Intent(getActivity(), MediaViewerActivity.class);
    // The storage location comes from the item's URI scheme. The viewer uses key and
    // viewerPosition to fetch the list and to choose its starting item.
    final ImageAudioArgs imageAudioArgs =
        new ImageAudioArgs(
            item,
            item,
            SortOrder.DESCENDING,
            SortField.DATE_MODIFIED,
            FileCategory.IMAGE,
            StorageLocation.fromScheme(item.getUri().getScheme()),
            0,
            -1,
            key,
            viewerPosition,
            "Recent");

    final Bundle extras = new Bundle();
    extras.putSerializable("imageAudioArgs", imageAudioArgs);

    intent.putExtras(extras);
    getActivity().startActivity(intent);
  }

  private void onEolLearnMoreClick(View v) {
    getActivity().startActivity(new Intent(getContext(), EndOfLifeNoticeActivity.class));
  }

  private void onAllowNotificationsClick(View v) {
    requestNotificationPermission();
  }

  private void onNewsLetterSignUpClick(View v) {
    getActivity().startActivity(new Intent(getContext(), NewsLetterSignUpActivity.class));
  }

  /**
   * Puts the card content inside a wrapper, inserts the wrapper into homeLayout at index, and
   * rebinds ButterKnife so the card's buttons can be wired right after. index must not exceed
   * homeLayout's child count, or addView throws. The wrapper must have no parent, which
   * refreshHomeCards ensures by clearing homeLayout first.
   */
  private void inflateHomeCard(
      View v,
      LayoutInflater inflater,
      ViewGroup container,
      RelativeLayout layout,
      int layoutId,
      int index) {
    layout.setVisibility(View.VISIBLE);
    View child = inflater.inflate(layoutId, container, false);

    // Needed for the reused storageStatusLayout, which would otherwise keep the content of the
    // previous refresh.
    layout.removeAllViews();
    layout.addView(child);

    homeLayout.addView(layout, index);
    // Binding has to come after addView: before that, the card's views are not under v and their
    // fields would not resolve.
    ButterKnife.bind(HomeFragment.this, v);
  }

  /**
   * Returns at most three rows. ALL uses the general recent query and other categories use the
   * by-type query. The caller owns the returned cursor.
   */
  private Cursor queryRecentFiles(FileCategory fileCategory) {
    FileMetadataStore searchHelper = StorageManager2.getInstance().getMetadataStore();

    if (fileCategory.equals(FileCategory.ALL)) {
      return searchHelper.queryRecentFiles(3);
    } else {
      return searchHelper.queryRecentByType(fileCategory, 3);
    }
  }

  /**
   * Only the row count of the by-type query for ALL is kept, and the cursor is closed here.
   */
  private int getRecentMediaCount() {
    StorageManager2 storageManager = StorageManager2.getInstance();
    Cursor c = storageManager.getMetadataStore().queryRecentByType(FileCategory.ALL, 3);
    int count = c.getCount();
    c.close();

    return count;
  }

  private void refreshHomeCards() {
    // Detaches every previous card, including the reused storageStatusLayout, so that each wrapper
    // can be added again without a parent conflict.
    homeLayout.removeAllViewsInLayout();

    SharedPreferences settings = AppPreferences.getInstance().getPreferences();

    // Index where the next card is inserted. Each card that is shown advances it, so cards appear
    // in the order of the blocks below.
    int position = 0;

    // A missing key reads as false, so this card stays off until the preference is set.
    boolean showStorageStatus = settings.getBoolean(getString(R.string.k_storage_status), false);

    if (showStorageStatus) {
      inflateHomeCard(
          getView(),
          getLayoutInflater(),
          containerLayout,
          storageStatusLayout,
          R.layout.home_storage_status_layout,
          position);

      // The order matters. Placeholders and the adapter must exist before loadMemoryInfo starts
      // requests, because refreshStorageList does nothing without an adapter.
      loadInitialMemoryInfo(false);
      loadMemoryInfo(false);

      position++;

    } else {
      storageStatusLayout.removeAllViews();
      storageStatusLayout.setVisibility(View.GONE);
    }

    // This card is added on every refresh with no condition.
    eolLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    inflateHomeCard(
        getView(),
        getLayoutInflater(),
        containerLayout,
        eolLayout,
        R.layout.home_eol_layout,
        position);
    // btnEolLearnMore refers to the button of the card just inflated, because inflateHomeCard
    // rebound the fields.
    btnEolLearnMore.setOnClickListener(view -> onEolLearnMoreClick(view));
    position++;

    notificationLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    DeviceInfo.getInstance();
    if (!DeviceInfo.hasNotificationPermission()) {
      inflateHomeCard(
          getView(),
          getLayoutInflater(),
          containerLayout,
          notificationLayout,
          R.layout.home_notification_permission_layout,
          position);
      btnAllow.setOnClickListener(view -> onAllowNotificationsClick(view));
    } else {
      notificationLayout.removeAllViews();
      notificationLayout.setVisibility(View.GONE);
      // Once the permission is granted, the flag set by the denied dialog's confirm is cleared.
      if (AppPreferences.getInstance().isNotificationSettingsShown()) {
        AppPreferences.getInstance().setNotificationSettingsShown(false);
      }
      // This cancels the increment that follows, so position stays the same when no card is shown.
      // For example 2 becomes 1 and then 2 again.
      position--;
    }
    position++;

    newsLetterLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    // The sign-up card is shown while the newsletter option is not enabled.
    if (!AppPreferences.getInstance().isNewsletterOptionEnabled()) {
      inflateHomeCard(
          getView(),
          getLayoutInflater(),
          containerLayout,
          newsLetterLayout,
          R.layout.home_news_letter_layout,
          position);
      btnSignUp.setOnClickListener(view -> onNewsLetterSignUpClick(view));
      position++;
    } else {
      newsLetterLayout.removeAllViews();
      newsLetterLayout.setVisibility(View.GONE);
    }

    whatsAppLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    // The card needs both the checked package to be installed and the reminder preference to be
    // left on.
    if (AppInfo.getInstance()
            .isAppInstalled(
                getActivity().getPackageManager(),
                "com.whatsapp")
        && AppPreferences.getInstance().isShowWhatsappCleanRemainder()) {
      inflateHomeCard(
          getView(),
          getLayoutInflater(),
          containerLayout,
          whatsAppLayout,
          R.layout.home_whatsapp_clean_reminder_layout,
          position);
      btnWClean.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (getActivity() instanceof DrawerActivity) {
                ((DrawerActivity) getActivity()).selectBottomTab(R.id.action_tools);
              }
              getActivity()
                  .startActivity(
                      new Intent(getContext(), WhatsAppCleanSettingsActivity.class));
            }
          });
      position++;

    } else {
      whatsAppLayout.removeAllViews();
      whatsAppLayout.setVisibility(View.GONE);
    }

    RelativeLayout recentMedia = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    int recentMediaCount = getRecentMediaCount();
    // The blank card appears only when there are no recent rows at all. Otherwise the per-category
    // cards below take over.
    if (recentMediaCount == 0) {
      inflateHomeCard(
          getView(),
          getLayoutInflater(),
          containerLayout,
          recentMedia,
          R.layout.home_recent_media_blank_layout,
          position);
      imgFile3.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (getActivity() instanceof DrawerActivity) {
                ((DrawerActivity) getActivity()).selectBottomTab(R.id.action_media);
              }
              // Swaps the fragment in content_frame for MediaTabsFragment at tab 0, tagged with
              // the media string. The bottom tab is selected first so it matches.
              getActivity()
                  .getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.content_frame,
                      MediaTabsFragment.newInstance(0),
                      getResources().getString(R.string.media))
                  .commit();
            }
          });
      position++;
    } else {
      recentMedia.removeAllViews();
      recentMedia.setVisibility(View.GONE);
    }

    backupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    long lastBackupTime = AppPreferences.getInstance().getLastBackedUpTime();
    // Stays at 0 when no backup time has been recorded, and the test below treats that as "not
    // due".
    long remindDuration = 0;
    if (lastBackupTime > 0) {
      // remind again 30 days after the last backup
      remindDuration = lastBackupTime + 2592000000L;
    }
    if (AppPreferences.getInstance().isBackupFilesRemind()) {
      // Example: a last backup at T means the reminder layout is used from T plus the interval
      // onward. Before then, and whenever nothing was ever backed up, the plain backup layout is
      // shown instead.
      if (remindDuration > 0 && remindDuration <= System.currentTimeMillis()) {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            backupLayout,
            R.layout.home_backup_reminder_layout,
            position);
        btnBackupNow.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (getActivity() instanceof DrawerActivity) {
                  ((DrawerActivity) getActivity()).selectBottomTab(R.id.action_tools);
                }
                getActivity()
                    .startActivity(
                        new Intent(getContext(), BackupTypeActivity.class));
              }
            });
      } else {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            backupLayout,
            R.layout.home_backup_phone_layout,
            position);
        btnBackupNow.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (getActivity() instanceof DrawerActivity) {
                  ((DrawerActivity) getActivity()).selectBottomTab(R.id.action_tools);
                }
                getActivity()
                    .startActivity(
                        new Intent(getContext(), BackupTypeActivity.class));
              }
            });
      }
      // Advances once whichever of the two backup layouts was used.
      position++;
    } else {
      backupLayout.removeAllViews();
      backupLayout.setVisibility(View.GONE);
    }

    RelativeLayout recentVideos = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    if (settings.getBoolean(getString(R.string.k_recent_videos), false)) {
      FileCategory fileCategory = FileCategory.VIDEO;
      Cursor videos = queryRecentFiles(fileCategory);
      // Ownership of the cursor splits here. A non-empty cursor passes to the adapter, and an
      // empty one is closed in the else branch.
      if (videos.getCount() > 0) {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            recentVideos,
            R.layout.home_recent_videos_layout,
            position);
        setupRecentRecycler(fileCategory, HomeFragment.this, videos);
        btnMoreVideos.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                // The category is passed as its enum ordinal, so the receiver must decode it
                // against the same FileCategory order.
                intent.putExtra("ARG_FILE_TYPE", FileCategory.VIDEO.ordinal());
                getActivity().startActivity(intent);
              }
            });
        position++;

      } else {
        videos.close();
        // The wrapper was never added to homeLayout, so hiding it has no effect on the screen.
        recentVideos.setVisibility(View.GONE);
      }
    } else {
      recentVideos.removeAllViews();
      recentVideos.setVisibility(View.GONE);
    }

    RelativeLayout recentPhotos = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    if (settings.getBoolean(getString(R.string.k_recent_photos), false)) {
      FileCategory fileCategory = FileCategory.IMAGE;
      Cursor photos = queryRecentFiles(fileCategory);
      if (photos.getCount() > 0) {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            recentPhotos,
            R.layout.home_recent_photos_layout,
            position);
        setupRecentRecycler(fileCategory, HomeFragment.this, photos);
        btnMorePhotos.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                intent.putExtra("ARG_FILE_TYPE", FileCategory.IMAGE.ordinal());
                getActivity().startActivity(intent);
              }
            });
        position++;

      } else {
        photos.close();
        recentPhotos.setVisibility(View.GONE);
      }
    } else {
      recentPhotos.removeAllViews();
      recentPhotos.setVisibility(View.GONE);
    }

    RelativeLayout recentSongs = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    if (settings.getBoolean(getString(R.string.k_recent_songs), false)) {
      FileCategory fileCategory = FileCategory.AUDIO;
      Cursor songs = queryRecentFiles(fileCategory);
      if (songs.getCount() > 0) {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            recentSongs,
            R.layout.home_recent_songs_layout,
            position);
        setupRecentRecycler(fileCategory, HomeFragment.this, songs);
        btnMoreSongs.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                intent.putExtra("ARG_FILE_TYPE", FileCategory.AUDIO.ordinal());
                getActivity().startActivity(intent);
              }
            });
        position++;

      } else {
        songs.close();
        recentSongs.setVisibility(View.GONE);
      }
    } else {
      recentSongs.removeAllViews();
      recentSongs.setVisibility(View.GONE);
    }

    RelativeLayout recentFiles = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, containerLayout, false);
    if (settings.getBoolean(getString(R.string.k_recent_files), false)) {
      FileCategory fileCategory = FileCategory.ALL;
      Cursor recentFilesCursor = queryRecentFiles(fileCategory);
      if (recentFilesCursor.getCount() > 0) {
        inflateHomeCard(
            getView(),
            getLayoutInflater(),
            containerLayout,
            recentFiles,
            R.layout.home_recent_files_layout,
            position);
        setupRecentRecycler(fileCategory, HomeFragment.this, recentFilesCursor);
        btnMoreFiles.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                // The grid is filled from the ALL query, but the More button opens the list with
                // the DOCUMENTS ordinal.
                intent.putExtra("ARG_FILE_TYPE", FileCategory.DOCUMENTS.ordinal());
                getActivity().startActivity(intent);
              }
            });

      } else {
        recentFilesCursor.close();
        recentFiles.setVisibility(View.GONE);
      }
    } else {
      recentFiles.removeAllViews();
      recentFiles.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true if any of the four listed sources has no entry. Example: a map holding only BOX
   * and DROPBOX returns true. Other sources are not checked.
   */
  private boolean isAnySourceMissing(HashMap<StorageLocation, MemoryInfo> memoryInfo) {
    if (!memoryInfo.containsKey(StorageLocation.BOX)
        || !memoryInfo.containsKey(StorageLocation.DROPBOX)
        || !memoryInfo.containsKey(StorageLocation.ONEDRIVE)
        || !memoryInfo.containsKey(StorageLocation.FENNEDEX)) {
      return true;
    }
    return false;
  }

  private void showSnackbar(String message) {
    // Anchored on the scroll view, so the Snackbar shows within this fragment's view.
    Snackbar.make(nestedScrollView, message, Snackbar.LENGTH_SHORT).show();
  }

  private void showPermissionDeniedDialog() {
    Resources resources = getResources();
    // The two boolean flags are passed straight to MessageDialog, and their meaning is defined
    // there.
    MessageDialog dialog =
            MessageDialog.newInstanceWithSeparator(
                    resources.getString(R.string.str_notification_permission_title_text),
                    resources.getString(R.string.str_notification_permission_denied_detail_text),
                    resources.getString(R.string.str_initial_permission_denied_goto_settings),
                    resources.getString(R.string.str_initial_permission_denied_cancel),
                    false,
                    true);
    dialog.setListener(
            new MessageDialog.ResultListener() {
              @Override
              public void onConfirm() {
                // Records that the user was sent to settings. refreshHomeCards clears this again
                // once the permission is held.
                AppPreferences.getInstance().setNotificationSettingsShown(true);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds the application-details settings URI from the package name of the
                // activity that hosts the dialog.
                Uri uri = Uri.fromParts("package", dialog.getActivity().getPackageName(), null);
                intent.setData(uri);
                dialog.startActivity(intent);
              }

              @Override
              public void onCancel() {}
            });
    // Without this, a back press or outside tap could dismiss the dialog. It closes only through
    // its buttons.
    dialog.setCancelable(false);
    dialog.show(getFragmentManager(), "");
  }

  /**
   * Creates a new adapter over the current map and installs it in a two-column grid. If the
   * fragment is detached or the view is not bound, it returns before touching the RecyclerView.
   */
  public void setupStorageList() {
    List<StorageUsageItem> storageUsageItemArrayList = buildSourceItems(memoryInfoBySource);
    StorageUsageMemorySourceAdapter adapter =
        new StorageUsageMemorySourceAdapter(
            getActivity(), storageUsageItemArrayList, storageUsageCallback);
    if (getActivity() == null || rvStorageList == null) {
      return;
    }

    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

    rvStorageList.setLayoutManager(layoutManager);
    rvStorageList.addItemDecoration(
        new StorageGridDecoration(
            getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));
    rvStorageList.setAdapter(adapter);

    // A header takes the full row only at an even index, and every other item takes one cell.
    // Example: two cards plus a header put the header at index 2, spanning 2. Three cards put it
    // at index 3, where it sits beside the third card in a single cell.
    layoutManager.setSpanSizeLookup(
        new GridLayoutManager.SpanSizeLookup() {

          @Override
          public int getSpanSize(int position) {
            return storageUsageItemArrayList.get(position).isHeader() && position % 2 == 0
                ? layoutManager.getSpanCount()
                : 1;
          }
        });
  }

  /**
   * Sets the static request code in ClipboardState before launching. The items reach
   * FileOperationActivity by QueryCache key, with isFileSelection false.
   */
  private void launchFileOperation(FileAction fileAction, List<FileItem> items) {
    ClipboardState.requestCode = 1115;
    Intent intent = new Intent(getActivity(), FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
  }

  /**
   * Clears and re-seeds the placeholder map. All sources except APPS and FENNEDEX qualify when
   * mounted and either not remote or the network is connected. FENNEDEX qualifies only when
   * mounted and forceRefresh is false.
   */
  public synchronized void loadInitialMemoryInfo(boolean forceRefresh) {
    availableSourceCount = 0;
    memoryInfoBySource.clear();
    for (StorageLocation source : StorageLocation.values()) {
      if (source != StorageLocation.APPS) {
        FileItem itemProvider = storageManager.findRootOfType(source);
        // Every synced source other than FENNEDEX gets a card when it is writable or, if read
        // only, when the network is up.
        if ((!source.equals(StorageLocation.FENNEDEX)
            && storageManager.isMounted(itemProvider))) {
          // The actual test is isRemote, not write access. A root that is not remote always
          // qualifies, while a remote one qualifies only while isNetworkConnected is true.
          if (!(StorageManager2.getInstance().isRemote(itemProvider))
              || (DeviceInfo.getInstance().isNetworkConnected())) {
            availableSourceCount += 1;
            Log.d(TAG, "getInitialMemoryInformationForAvailableSources" + source.toString());
            // The placeholder has 0 percent and null size strings until updateSourceMemoryCard
            // replaces it.
            memoryInfoBySource.put(
                source,
                new MemoryInfo(
                    source,
                    false,
                    MemorySourceHelper.getIconRes(source),
                    MemorySourceHelper.getTitleRes(source),
                    0,
                    null,
                    null,
                    null));
          }
        } else if (source.equals(StorageLocation.FENNEDEX)
            && storageManager.isMounted(itemProvider)
            && !forceRefresh) {
          Log.d(TAG, "getInitialMemoryInformationForAvailableSources" + source.toString());
          memoryInfoBySource.put(
              source,
              new MemoryInfo(
                  source,
                  false,
                  MemorySourceHelper.getIconRes(source),
                  MemorySourceHelper.getTitleRes(source),
                  0,
                  null,
                  null,
                  null));
          availableSourceCount += 1;
        }
      }
    }
    // Binds the grid to the placeholders so cards appear before any size request completes.
    setupStorageList();
  }

  /**
   * Uses the same selection rules as loadInitialMemoryInfo, so each placeholder gets exactly one
   * space request. Being synchronized, it holds the lock until all ids are recorded, and
   * memoryCallback blocks on that same lock. recentFileSources is not cleared, so ids from an
   * earlier pass that were never answered still match.
   */
  public synchronized void loadMemoryInfo(boolean forceRefresh) {
    pendingLoadCount = 0;
    for (StorageLocation source : StorageLocation.values()) {
      if (source != StorageLocation.APPS) {
        FileItem itemProvider = storageManager.findRootOfType(source);
        if ((!source.equals(StorageLocation.FENNEDEX) && storageManager.isMounted(itemProvider))
            && (!StorageManager2.getInstance().isRemote(itemProvider)
                || DeviceInfo.getInstance().isNetworkConnected())) {
          pendingLoadCount += 1;
          Log.d("######", "getOrUpdateMemoryInformationForAvailableSources: " + pendingLoadCount + source.name());
          // requestStorageSpace returns the id under which memoryCallback later reports, and that
          // id becomes the key.
          recentFileSources.put(
              storageManager.requestStorageSpace(memoryCallback, source), source);
        } else if (source.equals(StorageLocation.FENNEDEX)
            && storageManager.isMounted(itemProvider)
            && !forceRefresh) {
          pendingLoadCount += 1;
          recentFileSources.put(
              storageManager.requestStorageSpace(memoryCallback, source), source);
        }
      }
    }
  }

  /**
   * Returns start as a share of end, rounded up to a whole percent and capped at 100. Example: 250
   * of 1000 gives 25, and 1 of 1000 gives ceil(0.1), which is 1. With end 0 the double division
   * yields Infinity, which casts to Integer.MAX_VALUE and is capped at 100, or NaN for 0/0, which
   * casts to 0.
   */
  private int computeUsagePercent(long start, long end) {
    final int percent = (int) Math.ceil((double) start / end * 100);
    return (percent > 100) ? 100 : percent;
  }

  /**
   * A source with no entry is left alone, so repeated errors for it do nothing.
   */
  private void removeSourceFromMemory(StorageLocation source) {
    if (this.memoryInfoBySource.get(source) != null) {
      this.memoryInfoBySource.remove(source);
    }
  }

  /**
   * Treats the span's start as the used amount and its end as the total. The three formatted
   * strings are end, end minus start, and start, in that order, each in the source's own unit.
   * Example: start 30 and end 100 give 30 percent, then 100, 70 and 30.
   */
  private void updateSourceMemoryCard(StorageLocation source, Span span) {
    memorySourceDetails.put(source, span);
    final MemoryInfo memoryInfo =
        new MemoryInfo(
            source,
            false,
            MemorySourceHelper.getIconRes(source),
            MemorySourceHelper.getTitleRes(source),
            computeUsagePercent(span.getStart(), span.getEnd()),
            FileSizeFormatter.getInstance().formatSize(span.getEnd(), source.getMemorySourceUnitKBSize()),
            FileSizeFormatter.getInstance().formatSize(span.getEnd() - span.getStart(), source.getMemorySourceUnitKBSize()),
            FileSizeFormatter.getInstance().formatSize(span.getStart(), source.getMemorySourceUnitKBSize()));

    // Only replaces an entry that exists. A source dropped by an error, or never seeded, gets no
    // card from a late success.
    if (this.memoryInfoBySource.get(source) != null) {
      this.memoryInfoBySource.put(source, memoryInfo);
    }
  }

  /**
   * The adapter takes over the cursor. The target grid is picked by category, and any category not
   * listed falls back to the recent-files grid.
   */
  private void setupRecentRecycler(
      FileCategory fileCategory,
      HomeScreenRecentsRecyclerViewAdapter.OnRecentItemListener recentItemClickListener,
      Cursor cursor) {
    HomeScreenRecentsRecyclerViewAdapter adapter =
        new HomeScreenRecentsRecyclerViewAdapter(getActivity(), cursor, recentItemClickListener);
    switch (fileCategory) {
      case AUDIO:
        currentRecyclerView = rvRecentSongs;
        break;
      case VIDEO:
        currentRecyclerView = rvRecentVideos;
        break;
      case IMAGE:
        currentRecyclerView = rvRecentPhotos;
        break;
      case ALL:
        currentRecyclerView = rvRecentFiles;
        break;
      default:
        currentRecyclerView = rvRecentFiles;
    }
    final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
    // The grid views are re-bound from a freshly inflated card on each refresh, so each one gets
    // this decoration once per card instance.
    currentRecyclerView.addItemDecoration(
        new GridSpacingItemDecoration(
            getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));

    currentRecyclerView.setLayoutManager(layoutManager);
    currentRecyclerView.setAdapter(adapter);
  }

  @Override
  public void onOtherItemClick(FileItem fileItem) {
    // Flags the return for onResume. AUDIO stays AUDIO, and every other type is stored as
    // DOCUMENTS, which onResume re-queries as ALL.
    returningFromDetail = true;
    if (fileItem.getType().equals(FileCategory.AUDIO)) {
      lastFileType = FileCategory.AUDIO;
      final Intent intent = new Intent(getContext(), AudioPlayActivity.class);
      final Bundle bundle = new Bundle();
      bundle.putSerializable("fileMetaData", fileItem);
      bundle.putString("localyticsSource", "Recent");
      // Asks the player to show only this file rather than a list around it.
      bundle.putBoolean("showOneItem", true);
      intent.putExtras(bundle);
      getActivity().startActivity(intent);
    } else {
      lastFileType = FileCategory.DOCUMENTS;
      final Intent intent = new Intent(getContext(), AppZipDocumentMiscActivity.class);
      final Bundle bundle = new Bundle();
      bundle.putSerializable("fileMetaData", fileItem);
      // The document screen also receives the file's type, which the audio screen does not.
      bundle.putSerializable("fileType", fileItem.getType());
      bundle.putString("localyticsSource", "Recent");

      intent.putExtras(bundle);
      getActivity().startActivity(intent);
    }
  }

  /**
   * Cards follow StorageLocation declaration order; one trailing header item is appended whenever
   * any of BOX, DROPBOX, ONEDRIVE or FENNEDEX has no card.
   */
  private List<StorageUsageItem> buildSourceItems(
      HashMap<StorageLocation, MemoryInfo> memoryInfoMap) {
    final boolean unavailable = isAnySourceMissing(memoryInfoMap);
    final List<StorageUsageItem> memoryCards = new ArrayList<>();

    for (final StorageLocation source : StorageLocation.values()) {
      final MemoryInfo memoryInfo = memoryInfoMap.get(source);
      if (memoryInfo != null) {
        memoryCards.add(new StorageUsageItem(false, memoryInfo));
      }
    }

    if (unavailable) {
      // The header row carries a null MemoryInfo, so the adapter must not read sizes from it.
      memoryCards.add(new StorageUsageItem(true, null));
    }

    return memoryCards;
  }

  @Override
  public void onShare(FileItem item) {
    // Both handlers match on the request id, then compare the returned file with this item by
    // reference. A different instance causes no snackbar or share, but the id is still removed.
    ResultCallback<ShareLinkResult> callback =
        new ResultCallback<ShareLinkResult>() {
          @Override
          public void onError(TreeNode message) {
            String key = message.getName();
            if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
              FileItem itemProvider = message.getProvider();
              if (item == itemProvider) {
                showSnackbar(message.getKey());
              }
              pendingRequests.remove(key);
            }
          }

          @Override
          public void onSuccess(ShareLinkResult result) {
            final String key = result.getRequestId();
            if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
              FileItem itemProvider = result.getFile();
              if (item == itemProvider) {
                // If the clipboard list exists, it is replaced with just this item. If it is null,
                // it is left alone and sharing still goes ahead.
                if (ClipboardState.items != null) {
                  if (!ClipboardState.items.isEmpty()) {
                    ClipboardState.items.clear();
                  }
                  ClipboardState.items.add(item);
                }
                FileOpener.getInstance().share(result.getData(), getActivity());
              }
              pendingRequests.remove(key);
            }
          }
        };
    // The id is recorded only after requestShareLink returns. The callbacks look it up in
    // pendingRequests before acting.
    this.pendingRequests.put(StorageManager2.getInstance().requestShareLink(item, callback), item);
  }

  @Override
  public void onDelete(FileItem item) {
    final List<FileItem> items = new ArrayList<>();
    // The storage location is resolved up front, because both the dialog text and the transfer
    // screen need it.
    final StorageLocation location = StorageManager2.getInstance().resolveStorageType(item);
    items.add(item);
    if (!items.isEmpty()) {
      final MessageDialog dialog =
          MessageDialog.newInstanceWithListener(
              getString(R.string.str_delete_title, items.size()),
              getString(R.string.str_delete_desc, getString(MemorySourceNames.getInstance().getNameRes(location))),
              getResources().getString(R.string.file_action_delete),
              getResources().getString(R.string.str_cancel),
              new MessageDialog.ResultListener() {
                @Override
                public void onConfirm() {
                  final Intent intent = new Intent(getActivity(), FileTransferActivity.class);
                  final Bundle bundle = new Bundle();
                  bundle.putSerializable("memorySourceString", location);
                  bundle.putSerializable("fileAction", FileAction.DELETE);
                  // These extras go straight on the Intent, and putExtras below merges in the
                  // bundle, so the receiver sees both sets.
                  intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
                  bundle.putSerializable("fileMetaData", null);
                  intent.putExtra("fileMetaDataList", -1);

                  intent.putExtras(bundle);
                  startActivity(intent);
                }

                @Override
                public void onCancel() {
                  // Cancelling only empties the local list. No request was made, so there is
                  // nothing to undo.
                  items.clear();
                }
              });
      dialog.show(getFragmentManager(), "");
    }
  }

  @Override
  public void onOpenIn(FileItem item) {
    final ResultCallback<DownloadResult> callback =
        new ResultCallback<DownloadResult>() {
          @Override
          public void onError(TreeNode message) {
            String key = message.getName();
            // An empty key or an unknown id is ignored. Unlike success, the snackbar here is shown
            // on whatever thread delivers the error.
            if (!TextUtils.isEmpty(key) && (pendingRequests.containsKey(key))) {
              pendingRequests.remove(key);
              showSnackbar(message.getKey());
            }
          }

          @Override
          public void onSuccess(DownloadResult result) {
            final String key = result.getRequestId();
            // The open and the id removal both happen inside the posted runnable. A detached
            // fragment skips them and leaves the id in the map.
            if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key) && getActivity() != null) {
              getActivity()
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          FileOpener.getInstance().openWith(result.getData(), getActivity());
                          pendingRequests.remove(key);
                        }
                      });
            }
          }
        };
    this.pendingRequests.put(StorageManager2.getInstance().requestUsableFileUri(item, callback), item);
  }

  /**
   * The new name travels through requestRenameFile; success is reported only when the host is a
   * FolderContentActivity.
   */
  @Override
  public void onRename(FileItem item) {
    final TextInputFileActionDialog dialog =
        TextInputFileActionDialog.newInstance(
            getResources().getString(R.string.str_rename_file, ""),
            getString(R.string.str_rename),
            getString(R.string.str_cancel),
            R.layout.dialog_text_input,
            item.getName(),
            FileAction.RENAME,
            null);

    dialog.setCallback(
        new TextInputFileActionDialog.TextInputCallback() {
          @Override
          public void onConfirm(final String newName) {
            InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the input field's window token before the rename request
            // starts.
            inputManager.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

            final ResultCallback<RenameResult> callback =
                new ResultCallback<RenameResult>() {
                  @Override
                  public void onError(TreeNode message) {
                    final String key = message.getName();
                    if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                      pendingRequests.remove(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    showSnackbar(message.getKey());
                                  }
                                });
                      }
                    }
                  }

                  @Override
                  public void onSuccess(RenameResult result) {
                    final String key = result.getRequestId();
                    if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                      pendingRequests.remove(key);
                      if (getActivity() != null) {
                        getActivity()
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    if (getActivity() instanceof FolderContentActivity) {
                                      String notification =
                                          getResources()
                                              .getString(
                                                  R.string.str_rename_file_notification,
                                                  item.getName(),
                                                  newName);
                                      ((FolderContentActivity) getActivity())
                                          .showMessage(notification);
                                    }
                                  }
                                });
                      }
                    }
                  }
                };
            // The host activity is cast to AppCompatActivity for requestRenameFile, so a host of
            // another type throws ClassCastException here.
            pendingRequests.put(
                StorageManager2.getInstance()
                    .requestRenameFile(item, newName, callback, (AppCompatActivity) getActivity()),
                item);
          }

          @Override
          public void onCancel() {}
        });
    dialog.show(getFragmentManager(), "");
  }

  @Override
  public void onCopyTo(FileItem item) {
    final List<FileItem> items = new ArrayList<>();
    items.add(item);
    // The list always holds the one item added above, so the operation screen opens with a
    // single-item selection.
    if (!items.isEmpty()) {
      launchFileOperation(FileAction.COPY_TO, items);
    }
  }

  @Override
  public void onMoveTo(FileItem item) {
    final List<FileItem> items = new ArrayList<>();
    items.add(item);
    if (!items.isEmpty()) {
      launchFileOperation(FileAction.MOVE_TO, items);
    }
  }

  @Override
  public void onInfo(FileItem item) {
    // Sends the item itself in the bundle rather than through QueryCache, since it is a single
    // item.
    Intent infoIntent = new Intent(getActivity(), InfoActivity.class);
    Bundle infoBundle = new Bundle();
    infoBundle.putSerializable("fileMetaData", item);
    infoIntent.putExtras(infoBundle);
    startActivity(infoIntent);
  }

  @Override
  public void onSafetyVault(FileItem item) {
    Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  /**
   * Has no methods. onAttach only requires the host to implement it.
   */
  public interface OnFragmentInteractionListener {}

  /**
   * Assumes setupStorageList already set the adapter; does nothing otherwise.
   */
  public synchronized void refreshStorageList() {
    if (rvStorageList != null && rvStorageList.getAdapter() != null) {
      // Rebuilds the rows from the current map each time, so placeholders, updated cards and the
      // header row all reflect the latest callbacks.
      List<StorageUsageItem> storageUsageItemArrayList = buildSourceItems(memoryInfoBySource);
      ((StorageUsageMemorySourceAdapter) rvStorageList.getAdapter()).setItems(storageUsageItemArrayList);
      // Rebinds every row, because the new list may differ in length from the old one.
      rvStorageList.getAdapter().notifyDataSetChanged();
    }
  }

  /**
   * One row in the storage grid. header is true only for the trailing row that buildSourceItems
   * adds, which has a null memoryInfo.
   */
  public class StorageUsageItem {
    boolean header;
    MemoryInfo memoryInfo;

    public StorageUsageItem(boolean header, MemoryInfo memoryInfo) {
      this.header = header;
      this.memoryInfo = memoryInfo;
    }

    public boolean isHeader() {
      return header;
    }

    public MemoryInfo getMemoryInfo() {
      return memoryInfo;
    }
  }

  StorageUsageMemorySourceAdapter.OnSourceClickListener storageUsageCallback =
      new StorageUsageMemorySourceAdapter.OnSourceClickListener() {
        @Override
        public void onSourceClick(MemoryInfo memoryInfo) {
          // The Span exists only after a successful load. Before that, usedSpace is omitted and
          // the detail screen gets just the MemoryInfo.
          final Span span = memorySourceDetails.get(memoryInfo.getMemorySource());
          Intent intent = new Intent(getContext(), StorageUsageDetailActivity.class);
          intent.putExtra("storageusage", memoryInfo);
          if (span != null) {
            intent.putExtra("usedSpace", span.getStart());
          }
          if (getActivity() != null) {
            // Started through the activity, so the result for this request code goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 111);
          }
        }
      };

  private void requestNotificationPermission() {
    // The fragment's own requestPermissions routes the answer back to this fragment's
    // onRequestPermissionsResult under the same code.
    requestPermissions(
        new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1911);
  }
}
