/*
 * Builds a home screen as a vertical stack of optional cards that is torn down and rebuilt on
 * every onStart. Each card is chosen from stored preferences, an installed-app check, and whether
 * the recent-file queries return rows. Each card is inflated into a wrapper and inserted into
 * homeLayout at a running position, and then the whole root is rebound so the bound button and
 * list fields point at that card's views; this is why listeners are attached right after each
 * insertion. The storage card first shows empty entries for each usable memory source, and
 * asynchronous memory-info replies, matched by request id, then update or remove entries and
 * rebuild a two-column grid. Recent items open viewers and record a category that onResume
 * re-queries, while file actions hand off to the storage manager or to other screens and share one
 * map of pending request ids.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.data.query.MediaQuery;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.results.AlbumResult;
import com.valtalix.mz.backend.results.ArtistResult;
import com.valtalix.mz.backend.results.file.RenameResult;
import com.valtalix.mz.backend.interfaces.FileActionListener;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.MemoryInfoResult;
import com.valtalix.mz.backend.model.SpaceInfo;
import com.valtalix.mz.backend.model.FileSelectionHelper;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.common.AppPreferences;
import com.valtalix.mz.common.ConnectivityMonitor;
import com.valtalix.mz.ui.activity.BackupTypeActivity;
import com.valtalix.mz.ui.activity.CustomizeFeedActivity;
import com.valtalix.mz.ui.activity.DrawerActivity;
import com.valtalix.mz.ui.activity.FileOperationActivity;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.activity.FolderContentActivity;
import com.valtalix.mz.ui.activity.InfoActivity;
import com.valtalix.mz.ui.activity.RecentFilesActivity;
import com.valtalix.mz.ui.activity.StorageUsageDetailActivity;
import com.valtalix.mz.ui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.ui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.adapter.HomeScreenRecentsRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.StorageUsageInfo;
import com.valtalix.mz.ui.adapter.StorageUsageMemorySourceAdapter;
import com.valtalix.mz.ui.model.ImageAudioArgs;
import com.valtalix.mz.ui.utils.AppInstallChecker;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.FileTypeResources;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.utils.SizeFormatter;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.ui.dialog.popup.HomeRemainderOptionPopup;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.RecentGridDecoration;
import com.valtalix.mz.ui.widget.StorageGridDecoration;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the listener for file actions and for the recents adapter. Share, open-album and rename
 * all record their request ids in pendingFileRequests so that asynchronous replies can be matched
 * to the request that started them.
 */
public class HomeFragment extends Fragment implements FileActionListener, HomeScreenRecentsRecyclerViewAdapter.RecentsListener {

    private static String TAG = HomeFragment.class.getSimpleName();
    private String argParam1;
    private String argParam2;
    private OnFragmentInteractionListener mListener;
    private StorageManager backendManager;
    /**
     * The parent passed to onCreateView, kept so that cards inflated later in refreshHomeCards get
     * the right layout params without being attached to it.
     */
    private ViewGroup container;
    /**
     * Holds the recent list that setupRecentList configured last.
     */
    RecyclerView activeRecyclerView;
    /**
     * Most bound fields below point into card layouts that addCardLayout inflates and then
     * rebinds, so each refers to the most recently added copy of its view.
     */
    @BindView(R.id.tvTipsNumber)
    TextView tvTipsNumber;

    @BindView(R.id.rv_storage_usage)
    RecyclerView rvStorageList;

    @BindView(R.id.btnMoreFiles)
    TextViewCustomFont btnMoreFiles;
    @BindView(R.id.btnMorePhotos)
    TextViewCustomFont btnMorePhotos;
    @BindView(R.id.btnMoreSongs)
    TextViewCustomFont btnMoreSongs;
    @BindView(R.id.btnMoreVideos)
    TextViewCustomFont btnMoreVideos;

    @BindView(R.id.btnBackupNow)
    ButtonCustomFont btnBackupNow;

    @BindView(R.id.btnMoveFiles)
    ButtonCustomFont btnMoveFiles;

    @BindView(R.id.btnWClean)
    ButtonCustomFont btnWClean;

    @BindView(R.id.rvRecentPhotos)
    RecyclerView rvRecentPhotos;
    @BindView(R.id.rvRecentVideos)
    RecyclerView rvRecentVideos;
    @BindView(R.id.rvRecentSongs)
    RecyclerView rvRecentSongs;
    @BindView(R.id.rvRecentFiles)
    RecyclerView rvRecentFiles;
    @BindView(R.id.imgFile3)
    ImageView imgFile3;
    @BindView(R.id.viewPagerTips)
    ViewPager viewPagerTips;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    @BindView(R.id.homeLayout)
    LinearLayout homeLayout;
    /**
     * Set when a recent item is opened and read in onResume to decide which recent list needs a
     * fresh cursor. FOLDER in lastFileCategory means no list needs refreshing.
     */
    private boolean awaitingResult = false;
    private FileType lastFileCategory = FileType.FOLDER;

    /**
     * storageStatusLayout is created once in onCreateView; the whatsAppLayout and
     * backupReminderLayout wrappers are inflated anew on each refreshHomeCards.
     */
    private RelativeLayout storageStatusLayout, freeSpaceLayout, backupReminderLayout, whatsAppLayout;

    /**
     * Maps each request id returned by fetchMemoryInfo to the source it asked about, so
     * memoryInfoCallback can tell which source a reply belongs to and ignore ids it does not know.
     */
    private LinkedHashMap<String, MemorySource> pendingMemoryRequests = new LinkedHashMap<>();
    /**
     * Per-source card data for the storage grid. loadInitialMemoryInfo fills it with empty
     * entries, and replies overwrite or remove them.
     */
    private HashMap<MemorySource, StorageUsageInfo> memoryItems = new HashMap<>();
    /**
     * Raw space numbers from successful replies, kept so that a tapped storage card can pass its
     * used byte count to the detail screen.
     */
    private HashMap<MemorySource, SpaceInfo> usedSpaceByMemory = new HashMap<>();

    /**
     * Set to zero and counted up by requestMemoryInfo, then decremented once per matched reply;
     * its value is only logged.
     */
    private int pendingRequestCount = 0;
    private List<StorageUsageInfo> adapterItems = new ArrayList<>();
    /**
     * Mirrors the list last given to the storage adapter. The grid's span lookup reads it by
     * position, so it has to match the adapter's contents whenever the grid lays out.
     */
    final List<StorageItem> storageItems = new ArrayList<>();
    private int availableSourceCount = 0;
    /**
     * Outstanding share, open-album and rename requests, keyed by the id the storage manager
     * returned. A reply whose id is absent is ignored.
     */
    private HashMap<String, FileMetaData> pendingFileRequests = new HashMap<>();
    private int tipPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binds only the views present in the base layout now; fields inside cards are bound again
        // as each card is added.
        ButterKnife.bind(this, view);
        backendManager = StorageManager.getInstance();

        // Inflated once and reused on every refresh, unlike the other card wrappers, which
        // refreshHomeCards creates again each time.
        storageStatusLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, this.container, false);

        Log.d("######", "onCreateView: ");
       // The Apptentive event fires only when the stored preference allows it.
       if (AppPreferences.getInstance().shouldEngageHomeEvent()) {
           Apptentive.engage(BaseApp.getAppContext(), "event_home_main");
       }

        AnalyticsTracker.getInstance().trackScreen("Home");
        return view;
    }

    @Override
    public void onStart() {
        Log.d("######", "onStart: ");
        super.onStart();
        // Cancels pending Picasso requests tagged MemoryZone before the cards are rebuilt.
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        // Rebuilding here, rather than once in onCreateView, means returning to the screen picks
        // up any preference that changed while it was away.
        refreshHomeCards();

    }

    private void refreshHomeCards(){

        // The cards are added in a fixed order: storage status, app-clean reminder, empty-media
        // hint, backup, then recent videos, photos, songs and files. pos counts the cards already
        // added, so each new card goes below the previous ones.
        homeLayout.removeAllViewsInLayout();
        SharedPreferences sharedPreferences = AppPreferences.getInstance().getPreferences();
        int pos = 0;

        boolean storagePref = sharedPreferences.getBoolean(getString(R.string.k_storage_status), false);
        if (storagePref) {

            // The card is inserted before the memory calls so that rvStorageList is rebound to
            // this card's list. loadInitialMemoryInfo then shows empty entries at once, and
            // requestMemoryInfo starts the fetches that fill them in.
            addCardLayout(getView(), getLayoutInflater(), container, storageStatusLayout, R.layout.home_storage_status_layout, pos);
            loadInitialMemoryInfo(false);
            requestMemoryInfo(false);
            pos++;
        } else {
            storageStatusLayout.removeAllViews();
            storageStatusLayout.setVisibility(View.GONE);
        }

         whatsAppLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        // Shown only when the checked package is installed and the reminder is still enabled; the
        // popup's hide action disables it for good.
        if (AppInstallChecker.getInstance().isAppInstalled(getActivity().getPackageManager(), "com.whatsapp")
                && AppPreferences.getInstance().isWhatsAppReminderEnabled()) {

            addCardLayout(getView(), getLayoutInflater(), container, whatsAppLayout, R.layout.home_whatsapp_clean_reminder_layout, pos);
            // Set right after addCardLayout because the rebind has just pointed btnWClean at the
            // button inside this card.
            btnWClean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer selection moves to the tools item only when the host is
                    // DrawerActivity; the settings screen opens in either case.
                    if(getActivity() instanceof DrawerActivity)  ((DrawerActivity) getActivity()).selectNavigationItem(R.id.action_tools);
                    getActivity().startActivity(new Intent(getContext(), WhatsAppCleanSettingsActivity.class));
                    AnalyticsTracker.getInstance().trackEvent("Whatsapp Clean");
                }
            });
            pos++;
        } else {
            whatsAppLayout.removeAllViews();
            whatsAppLayout.setVisibility(View.GONE);
        }

        RelativeLayout blankMediaLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        // The empty-media hint appears only when the recent-files query finds no rows. Its image
        // replaces this fragment with the media section in content_frame.
        if (countRecentFiles() == 0) {

            addCardLayout(getView(), getLayoutInflater(), container, blankMediaLayout, R.layout.home_recent_media_blank_layout, pos);
            imgFile3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity() instanceof DrawerActivity)  ((DrawerActivity) getActivity()).selectNavigationItem(R.id.action_media);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MediaFragment.newInstance(0), getResources().getString(R.string.media)).commit();
                }
            });
            pos++;
        } else {
            blankMediaLayout.removeAllViews();
            blankMediaLayout.setVisibility(View.GONE);
        }

        //phone backup layout
        backupReminderLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        // Example: a reminder stored at time T becomes due at T + 2,592,000,000 ms (30 × 24 × 3600
        // × 1000). A stored value of 0 or less leaves the due time at 0, which selects the plain
        // phone backup card.
        long lastReminder=AppPreferences.getInstance().getBackupReminderTime();
        long reminder30DaysInMillis=0;
        if (lastReminder>0) {
            reminder30DaysInMillis = lastReminder+2592000000L;

        }

        // Both branches wire btnBackupNow the same way and differ only in the layout they inflate.
        // Each needs its own listener because the rebind points the field at the new card's
        // button.
        if (AppPreferences.getInstance().isBackupReminderEnabled()) {
            //once 30 days have passed since the last reminder show the reminder card, else the phone backup card
            if (reminder30DaysInMillis>0 && reminder30DaysInMillis<= System.currentTimeMillis()) {
                addCardLayout(getView(), getLayoutInflater(), container, backupReminderLayout, R.layout.home_backup_reminder_layout, pos);
                btnBackupNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() instanceof DrawerActivity)  ((DrawerActivity) getActivity()).selectNavigationItem(R.id.action_tools);
                        getActivity().startActivity(new Intent(getContext(), BackupTypeActivity.class));
                        AnalyticsTracker.getInstance().trackEvent("Backup Now");
                    }
                });
                pos++;
            } else {
                addCardLayout(getView(), getLayoutInflater(), container, backupReminderLayout, R.layout.home_backup_phone_layout, pos);
                btnBackupNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() instanceof DrawerActivity)  ((DrawerActivity) getActivity()).selectNavigationItem(R.id.action_tools);
                        getActivity().startActivity(new Intent(getContext(), BackupTypeActivity.class));
                        AnalyticsTracker.getInstance().trackEvent("Backup Now");
                    }
                });
                pos++;
            }
        } else {
            backupReminderLayout.removeAllViews();
            backupReminderLayout.setVisibility(View.GONE);
        }


        RelativeLayout headerRelLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        boolean recentVideoPref = sharedPreferences.getBoolean(getString(R.string.k_recent_videos), false);
        if (recentVideoPref) {

            // A cursor with rows is handed to the list's adapter and not closed here. An empty one
            // is closed at once and the wrapper is hidden.
            Cursor recentVideoCursor = queryRecentCursor(FileType.VIDEO);
            if (recentVideoCursor.getCount() > 0) {

                addCardLayout(getView(), getLayoutInflater(), container, headerRelLayout, R.layout.home_recent_videos_layout, pos);
                setupRecentList(FileType.VIDEO, this, recentVideoCursor);
                btnMoreVideos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                        // RecentFilesActivity receives the type as its enum ordinal, so the order
                        // of FileType's constants is part of that contract.
                        intent.putExtra("ARG_FILE_TYPE", FileType.VIDEO.ordinal());
                        getActivity().startActivity(intent);

                    }
                });
                pos++;

            } else {

                headerRelLayout.setVisibility(View.GONE);
                recentVideoCursor.close();
            }

        } else {
            headerRelLayout.removeAllViews();
            headerRelLayout.setVisibility(View.GONE);
        }


        RelativeLayout headerRelLayout2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        boolean recentPhotoPref = sharedPreferences.getBoolean(getString(R.string.k_recent_photos), false);
        if (recentPhotoPref) {

            Cursor recentImageCursor = queryRecentCursor(FileType.IMAGE);
            if (recentImageCursor.getCount() > 0) {

                addCardLayout(getView(), getLayoutInflater(), container, headerRelLayout2, R.layout.home_recent_photos_layout, pos);
                setupRecentList(FileType.IMAGE, this, recentImageCursor);
                btnMorePhotos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                        intent.putExtra("ARG_FILE_TYPE", FileType.IMAGE.ordinal());
                        getActivity().startActivity(intent);

                    }
                });
                pos++;
            } else {

                headerRelLayout2.setVisibility(View.GONE);
                recentImageCursor.close();
            }

        } else {
            headerRelLayout2.removeAllViews();
            headerRelLayout2.setVisibility(View.GONE);
        }

        RelativeLayout headerRelLayout3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        boolean recentSongsPref = sharedPreferences.getBoolean(getString(R.string.k_recent_songs), false);
        if (recentSongsPref) {


            Cursor recentAudioCursor = queryRecentCursor(FileType.AUDIO);
            if (recentAudioCursor.getCount() > 0) {

                addCardLayout(getView(), getLayoutInflater(), container, headerRelLayout3, R.layout.home_recent_songs_layout, pos);
                setupRecentList(FileType.AUDIO, this, recentAudioCursor);
                btnMoreSongs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                        intent.putExtra("ARG_FILE_TYPE", FileType.AUDIO.ordinal());
                        getActivity().startActivity(intent);

                    }
                });
                pos++;
            } else {

                headerRelLayout3.setVisibility(View.GONE);
                recentAudioCursor.close();
            }
        } else {
            headerRelLayout3.removeAllViews();
            headerRelLayout3.setVisibility(View.GONE);
        }

        RelativeLayout headerRelLayout4 = (RelativeLayout) getLayoutInflater().inflate(R.layout.home_layout, container, false);
        boolean recentFilePref = sharedPreferences.getBoolean(getString(R.string.k_recent_files), false);
        if (recentFilePref) {

            // ALL uses the untyped recent query. This branch does not advance pos, and no card is
            // added after it.
            Cursor recentFileCursor = queryRecentCursor(FileType.ALL);
            if (recentFileCursor.getCount() > 0) {

                addCardLayout(getView(), getLayoutInflater(), container, headerRelLayout4, R.layout.home_recent_files_layout, pos);
                setupRecentList(FileType.ALL, this, recentFileCursor);
                btnMoreFiles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(), RecentFilesActivity.class);
                        intent.putExtra("ARG_FILE_TYPE", FileType.DOCUMENTS.ordinal());
                        getActivity().startActivity(intent);

                    }
                });
            } else {

                headerRelLayout4.setVisibility(View.GONE);
                recentFileCursor.close();
            }
        } else {
            headerRelLayout4.removeAllViews();
            headerRelLayout4.setVisibility(View.GONE);
        }


    }

    /**
     * Swaps the card content into headerRelLayout, puts it into homeLayout at pos, and then
     * binds ButterKnife again so the fields point at the new card's views. view must be the
     * fragment's root, which already holds homeLayout.
     */
    private void addCardLayout(View view, LayoutInflater inflater, ViewGroup container,
                               RelativeLayout headerRelLayout, int layoutId, int pos){

        // headerRelLayout may have been set to GONE by an earlier hide or an empty result, so it is
        // made visible again first.
        headerRelLayout.setVisibility(View.VISIBLE);
        View storageLayout = inflater.inflate(layoutId, container, false);
        headerRelLayout.removeAllViews();
        headerRelLayout.addView(storageLayout);
        homeLayout.addView(headerRelLayout, pos);
        // Rebinding against the whole root still finds the views of cards added earlier, because
        // those cards remain inside homeLayout.
        ButterKnife.bind(HomeFragment.this, view);

    }

    @Optional
    @OnClick(R.id.ivFreeSpaceOptions)
    public void showFreeSpaceOptions() {
        HomeRemainderOptionPopup.ActionListener popupCloseListener = new HomeRemainderOptionPopup.ActionListener() {
            @Override
            public void onAction(View view) {

                switch (view.getId()) {
                    case R.id.hide:
                        freeSpaceLayout.setVisibility(View.GONE);
                        // Only the in-memory BaseApp flag is cleared here, whereas the backup and
                        // app-clean popups save their choice in AppPreferences.
                        BaseApp.showFreeSpaceReminder=false;
                        break;
                }

            }
        };

        HomeRemainderOptionPopup homeRemainderOptionPopup = new HomeRemainderOptionPopup(112, 224, R.layout.home_remainder_more, getContext(), getView().findViewById(R.id.ivFreeSpaceOptions), -186, -38, popupCloseListener);
        homeRemainderOptionPopup.initView();
        homeRemainderOptionPopup.setClickListeners();
    }

    @Optional
    @OnClick(R.id.ivBackupNowOptions)
    public void showBackupNowOptions() {
        HomeRemainderOptionPopup.ActionListener popupCloseListener = new HomeRemainderOptionPopup.ActionListener() {
            @Override
            public void onAction(View view) {

                switch (view.getId()) {
                    case R.id.hide:
                        backupReminderLayout.setVisibility(View.GONE);
                        // Saving the choice makes refreshHomeCards skip the backup card on every
                        // later visit, not just hide it now.
                        AppPreferences.getInstance().setBackupReminderEnabled(false);
                        break;
                }

            }
        };

        HomeRemainderOptionPopup homeRemainderOptionPopup = new HomeRemainderOptionPopup(56, 224, R.layout.home_remainder_more, getContext(), getView().findViewById(R.id.ivBackupNowOptions), -186, -38, popupCloseListener);
        homeRemainderOptionPopup.initView();
        homeRemainderOptionPopup.setClickListeners();
    }

    @Optional
    @OnClick(R.id.ivWCleanOptions)
    public void showWhatsAppCleanOptions() {
        HomeRemainderOptionPopup.ActionListener popupCloseListener = new HomeRemainderOptionPopup.ActionListener() {
            @Override
            public void onAction(View view) {

                switch (view.getId()) {
                    case R.id.hide:
                        whatsAppLayout.setVisibility(View.GONE);
                        // Saving the choice makes refreshHomeCards drop this card on later visits
                        // even when the package is installed.
                        AppPreferences.getInstance().setWhatsAppReminderEnabled(false);
                        break;
                }

            }
        };

        HomeRemainderOptionPopup homeRemainderOptionPopup = new HomeRemainderOptionPopup(56, 224, R.layout.home_remainder_more, getContext(), getView().findViewById(R.id.ivWCleanOptions), -186, -38, popupCloseListener);
        homeRemainderOptionPopup.initView();
        homeRemainderOptionPopup.setClickListeners();
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement OnFragmentInteractionListener; any other host fails
        // at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment no longer holds a reference to the activity.
        mListener = null;
    }


    @Override
    public void onInfo(FileMetaData fileMetaData) {

        // The metadata travels serialized in the bundle under the key fileMetaData.
        Intent intent = new Intent(getActivity(), InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetaData);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onShare(FileMetaData fileMetaData) {
        // The callback closes over fileMetaData. A reply is first matched by request id, and
        // sharing goes ahead only if the reply carries that same metadata instance.
        ResultCallback<ArtistResult> fileResultCallback = new ResultCallback<ArtistResult>() {

            @Override
            public void onSuccess(ArtistResult value) {
                String requestId = value.getRequestId();
                if (pendingFileRequests.isEmpty() || !pendingFileRequests.containsKey(requestId)) {
                    return;
                }

                FileMetaData originalMetaData = fileMetaData;
                FileMetaData returnedMetaData = value.getFileMetaData();
                // This is a reference comparison: a reply holding a different object, even one
                // with equal contents, shares nothing, but its id is still removed below.
                if (originalMetaData == returnedMetaData) {
                    // On API 22 and above, Analytics.selectedFiles, if present, is reset to hold
                    // only this file before the share sheet opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (Analytics.selectedFiles != null) {
                            if (!Analytics.selectedFiles.isEmpty()) {
                                Analytics.selectedFiles.clear();
                            }
                            Analytics.selectedFiles.add(fileMetaData);
                        }
                    }
                    FileShareHelper.getInstance().shareFile(value.getFileUri(), getActivity());

                }

                pendingFileRequests.remove(requestId);
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getRequestId();
                if (pendingFileRequests.isEmpty() || !pendingFileRequests.containsKey(requestId)) {
                    return;
                }

                FileMetaData originalMetaData = fileMetaData;
                FileMetaData returnedMetaData = error.getFileMetaData();
                if (originalMetaData == returnedMetaData) {
                    showSnackbar(error.getMessage());
                }
                pendingFileRequests.remove(requestId);
            }
        };
        // The id is stored after the call returns, and the callbacks above look it up.
        String requestId
                = StorageManager.getInstance().shareFile(fileMetaData,
                fileResultCallback);
        pendingFileRequests.put(requestId, fileMetaData);

    }

    @Override
    public void onShowAlbum(FileMetaData fileMetaData) {

        ResultCallback<AlbumResult> albumResultCallback = new ResultCallback<AlbumResult>() {

            @Override
            public void onSuccess(final AlbumResult value) {

                // Empty ids are ignored. For a pending id, the file is opened on the UI thread,
                // and the id is removed inside that same runnable.
                final String requestId = value.getRequestId();
                if (TextUtils.isEmpty(requestId)) {
                    return;
                }

                // The activity is checked as well, since both posting to the UI thread and opening
                // the file need it.
                if (pendingFileRequests.containsKey(requestId) && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FileShareHelper.getInstance().openFile(value.getFileUri(), getActivity());
                            pendingFileRequests.remove(requestId);


                        }
                    });

                }

            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getRequestId();
                if (TextUtils.isEmpty(requestId)) {
                    return;
                }

                if (pendingFileRequests.containsKey(requestId)) {
                    pendingFileRequests.remove(requestId);
                    showSnackbar(error.getMessage());
                }
            }
        };

        String requestId = StorageManager.getInstance().loadAlbumData(fileMetaData, albumResultCallback);

        pendingFileRequests.put(requestId, fileMetaData);
    }

    @Override
    public void onCopy(FileMetaData fileMetaData) {
        List<FileMetaData> selectedFiles = new ArrayList<>();
        selectedFiles.add(fileMetaData);
        // The list holds exactly this one file, so the copy always starts.
        if( !selectedFiles.isEmpty()){
            startFileOperation(FileAction.COPY_TO,selectedFiles);
        }
    }

    @Override
    public void onMove(FileMetaData fileMetaData) {
        List<FileMetaData> selectedFiles = new ArrayList<>();
        selectedFiles.add(fileMetaData);
        if( !selectedFiles.isEmpty()){
            startFileOperation(FileAction.MOVE_TO,selectedFiles);
        }
    }

    @Override
    public void onUnsupported(FileMetaData fileMetaData) {
        Toast.makeText(getActivity(), getString(R.string.todo), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onRename(final FileMetaData fileMetaData) {
        TextInputFileActionDialog dialog = TextInputFileActionDialog.newInstance(
                getResources().getString(R.string.str_rename_file, fileMetaData.getName()),
                getString(R.string.str_rename),
                getString(R.string.str_cancel),
                R.layout.dialog_text_input,
                fileMetaData.getName(),
                FileAction.RENAME,
                null);
        dialog.setListener(new TextInputFileActionDialog.TextInputListener() {
            @Override
            public void onConfirm(final String newName) {
                // Hides the keyboard that was opened for the dialog's input field before starting
                // the rename.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

                ResultCallback<RenameResult> renameCallback = new ResultCallback<RenameResult>() {
                    @Override
                    public void onSuccess(RenameResult value) {
                        // Empty ids and ids that are no longer pending are ignored, and a detached
                        // fragment shows nothing.
                        final String requestIde = value.getRequestId();
                        if (TextUtils.isEmpty(requestIde)) {
                            return;
                        }

                        if (pendingFileRequests.containsKey(requestIde)) {
                            pendingFileRequests.remove(requestIde);
                        } else {
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a FolderContentActivity host gets a confirmation snackbar;
                                // under any other host a successful rename shows nothing.
                                if (HomeFragment.this.getActivity() instanceof FolderContentActivity) {
                                    String snackbarText = getResources().getString(R.string.str_rename_file_notification, fileMetaData.getName(), newName);
                                    ((FolderContentActivity) HomeFragment.this.getActivity()).showSnackbar(snackbarText);

                                }
                            }
                        });


                    }

                    @Override
                    public void onError(OperationError error) {
                        final String requestId = error.getRequestId();
                        if (TextUtils.isEmpty(requestId)) {
                            return;
                        }

                        if (pendingFileRequests.containsKey(requestId)) {
                            pendingFileRequests.remove(requestId);
                        } else {
                            return;
                        }
                        if (getActivity() == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSnackbar(error.getMessage());
                            }
                        });
                    }
                };

                // renameFile takes the host as an AppCompatActivity, so this cast throws
                // ClassCastException for any other host type.
                String renameId = StorageManager.getInstance().renameFile(fileMetaData, newName, renameCallback, (AppCompatActivity) getActivity());
                pendingFileRequests.put(renameId, fileMetaData);
            }

            @Override
            public void onCancel() {
            }
        });

        dialog.show(getFragmentManager(), "");

    }

    @Override
    public void onDelete(FileMetaData fileMetaData) {

        List<FileMetaData> selectedFiles = new ArrayList<>();
        // The source is resolved before the dialog so the description can name it and
        // FileTransferActivity can be told where to delete.
        MemorySource memorySource=StorageManager.getInstance().getMemorySource(fileMetaData);
        selectedFiles.add(fileMetaData);
        if( !selectedFiles.isEmpty()){


            // The title receives the selection size, which is 1 here.
            MessageDialog dialog
                    = MessageDialog.newInstance(getString(R.string.str_delete_title, selectedFiles.size()),
                    getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getDisplayName(memorySource))),
                    getResources().getString(R.string.file_action_delete),
                    getResources().getString(R.string.str_cancel));
            dialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    Intent transferIntent = new Intent(getActivity(), FileTransferActivity.class);
                    Bundle fileTransferBundle = new Bundle();
                    fileTransferBundle.putSerializable("memorySourceString", memorySource);
                    fileTransferBundle.putSerializable("fileAction", FileAction.DELETE);

                    // The list is stored in FileSelectionHelper and only its id travels in the
                    // intent. The fileMetaData extra is put as null and fileMetaDataList as -1.
                    int selectionId = FileSelectionHelper.getInstance().saveSelection(selectedFiles);
                    transferIntent.putExtra("fileSelectionAction", selectionId);
                    fileTransferBundle.putSerializable("fileMetaData", null);
                    transferIntent.putExtra("fileMetaDataList", -1);
                    transferIntent.putExtras(fileTransferBundle);
                    startActivity(transferIntent);

                }

                @Override
                public void onCancel() {
                    selectedFiles.clear();

                }
            });
            dialog.show(getFragmentManager(), "");

        }

    }

    @Override
    public void onResume() {

        // Only the list for the category opened last is re-queried. Example: after an image is
        // opened, IMAGE re-queries rvRecentPhotos; AUDIO goes to rvRecentSongs; DOCUMENTS and any
        // other type fall through to rvRecentFiles with the ALL query.
        if (awaitingResult && !lastFileCategory.equals(FileType.FOLDER)) {
            if (lastFileCategory.equals(FileType.IMAGE)) {
                Cursor cursor = queryRecentCursor(FileType.IMAGE);
                if(rvRecentPhotos != null)
                ((HomeScreenRecentsRecyclerViewAdapter) rvRecentPhotos.getAdapter()).updateCursor(cursor);
            } else if (lastFileCategory.equals(FileType.VIDEO)) {
                Cursor cursor = queryRecentCursor(FileType.VIDEO);
                if(rvRecentVideos != null)
                ((HomeScreenRecentsRecyclerViewAdapter) rvRecentVideos.getAdapter()).updateCursor(cursor);
            } else if (lastFileCategory.equals(FileType.AUDIO)) {
                Cursor cursor = queryRecentCursor(FileType.AUDIO);
                if(rvRecentSongs != null)
                ((HomeScreenRecentsRecyclerViewAdapter) rvRecentSongs.getAdapter()).updateCursor(cursor);
            } else {
                Cursor cursor = queryRecentCursor(FileType.ALL);
                if(rvRecentFiles != null)
                ((HomeScreenRecentsRecyclerViewAdapter) rvRecentFiles.getAdapter()).updateCursor(cursor);
            }

        }
        // Both flags are reset on every resume, so a later resume with no item opened refreshes
        // nothing.
        awaitingResult = false;
        lastFileCategory = FileType.FOLDER;

        super.onResume();
    }

    @Override
    public void onRecentMediaClick(FileMetaData fileMetaData, Cursor fileList, int position) {
        // Records the category so that onResume refreshes this list when the viewer closes.
        awaitingResult = true;
        lastFileCategory = fileMetaData.getFileType();
        // Builds the viewer's list from only the image and video rows and converts the clicked
        // cursor row into an index in that list. Example: rows image, audio, video with position 2
        // give mediaPosition 1. If the clicked row is neither type, mediaPosition stays 0.
        List<FileMetaData> viewableMedia = new ArrayList<>();
        int mediaPosition = 0;
        fileList.moveToFirst();
        for (int i = 0; i < fileList.getCount(); i++) {
            fileList.moveToPosition(i);
            FileMetaData  fileData = CursorFileMapper.getInstance().mapCursor(fileList);
            if (fileData.getFileType() == FileType.IMAGE || fileData.getFileType() == FileType.VIDEO) {
                if (i == position) mediaPosition = viewableMedia.size();
                viewableMedia.add(fileData);
            }
        }
        // The filtered list travels by selection id. The args also carry the clicked file,
        // newest-first order by modified date, and a source derived from the scheme of the file's
        // URI.
        int selectionId = FileSelectionHelper.getInstance().saveSelection(viewableMedia);

        Intent intent = new Intent(getActivity(), MediaViewerActivity.class);
        ImageAudioArgs imageAudioArgs = new ImageAudioArgs(fileMetaData, fileMetaData,
                SortOrder.DESCENDING,
                SortField.DATE_MODIFIED,
                FileType.IMAGE,
                MemorySource.fromScheme(fileMetaData.getUri().getScheme()),
                0,
                -1,
                selectionId,
                mediaPosition,
                "Recent");
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageAudioArgs", imageAudioArgs);
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
    }

    @Override
    public void onRecentFileClick(FileMetaData fileMetaData) {
        // Audio opens the player with only this item. Everything else opens the generic preview
        // screen, and DOCUMENTS is recorded so that onResume refreshes the recent-files list.
        awaitingResult = true;
        if (fileMetaData.getFileType().equals(FileType.AUDIO)) {
            lastFileCategory = FileType.AUDIO;
            Intent audioPlayIntent = new Intent(getContext(), AudioPlayActivity.class);
            Bundle fileMetaDataBundle = new Bundle();
            fileMetaDataBundle.putSerializable("fileMetaData",fileMetaData);
            fileMetaDataBundle.putString("localyticsSource","Recent");
            fileMetaDataBundle.putBoolean("showOneItem",true);
            audioPlayIntent.putExtras(fileMetaDataBundle);
            getActivity().startActivity(audioPlayIntent);
        } else {
            lastFileCategory = FileType.DOCUMENTS;
            Intent intent = new Intent(getContext(), AppZipDocumentMiscActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileMetaData", fileMetaData);
            bundle.putSerializable("fileType", fileMetaData.getFileType());
            bundle.putString("localyticsSource","Recent");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // action_more is hidden on this screen while search is shown; the tune icon is still set
        // on the hidden item.
        menu.findItem(R.id.action_more).setIcon(R.drawable.tune).setVisible(false);
        menu.findItem(R.id.action_search_files).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens CustomizeFeedActivity, then lets the default handling run as well.
        if (item.getItemId() == R.id.action_more){
            Intent intent = new Intent(getContext(), CustomizeFeedActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(FileMetaData fileMetaData, int position) {

    }

    /**
     * Declares no methods; onAttach requires the host to implement it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Clears memoryItems and rebuilds it with one empty entry (0 percent, no sizes) per source
     * that can be used now. These entries show until requestMemoryInfo's replies fill them in.
     * APPS is never listed. FENNEDEX counts whenever it is available, even offline, unless
     * shouldExcludeDual is set. Other sources need to be available and also either not offline or
     * connected.
     */
    public void loadInitialMemoryInfo(boolean shouldExcludeDual) {

        // Resetting the count and the map first drops sources that have become unavailable since
        // the last call.
        availableSourceCount = 0;
        memoryItems.clear();
        for (MemorySource type : MemorySource.values()) {
            if (type == MemorySource.APPS)
                continue;
            FileMetaData metaData = backendManager.getMemorySourceMetaData(type);

            // This filter matches requestMemoryInfo's, so with the same flag an empty entry exists
            // for each source that will be fetched. APPS is skipped before the check.
            if (!type.equals(MemorySource.FENNEDEX) && backendManager.isSourceAvailable(metaData)) {
                if (!StorageManager.getInstance().isOffline(metaData) || ConnectivityMonitor.getInstance().isConnected()) {
                    availableSourceCount += 1;
                    Log.d(TAG, "getInitialMemoryInformationForAvailableSources" + type.toString());

                    memoryItems.put(type, new StorageUsageInfo(type,
                            false,
                            FileTypeResources.getIcon(type),
                            FileTypeResources.getLabel(type),
                            0,
                            null,
                            null,
                            null));
                }
            } else if (type.equals(MemorySource.FENNEDEX) && backendManager.isSourceAvailable(metaData)) {

                if (!shouldExcludeDual) {
                    Log.d(TAG, "getInitialMemoryInformationForAvailableSources" + type.toString());
                    memoryItems.put(type, new StorageUsageInfo(type,
                            false,
                            FileTypeResources.getIcon(type),
                            FileTypeResources.getLabel(type),
                            0,
                            null,
                            null,
                            null));
                    availableSourceCount += 1;
                }
            }
        }


        // Builds a fresh adapter from the empty entries so the grid appears before any reply
        // arrives.
        setupStorageList();

    }

    /**
     * Starts one fetch for each source that passes the same filter as loadInitialMemoryInfo. Each
     * returned request id is mapped to its source in pendingMemoryRequests, which this method adds
     * to without clearing.
     */
    public void requestMemoryInfo(boolean shouldExcludeDual) {
        pendingRequestCount = 0;
        for (MemorySource type : MemorySource.values()) {
            if (type == MemorySource.APPS)
                continue;
            FileMetaData metaData = backendManager.getMemorySourceMetaData(type);
            if (!type.equals(MemorySource.FENNEDEX) && backendManager.isSourceAvailable(metaData)) {
                if (!StorageManager.getInstance().isOffline(metaData) || ConnectivityMonitor.getInstance().isConnected()) {
                    pendingRequestCount += 1;
                    Log.d("######", "getOrUpdateMemoryInformationForAvailableSources: " + pendingRequestCount + type.name());
                    pendingMemoryRequests.put(backendManager.fetchMemoryInfo(memoryInfoCallback, type), type);
                }
            } else if (type.equals(MemorySource.FENNEDEX) && backendManager.isSourceAvailable(metaData)) {

                if (!shouldExcludeDual) {
                    pendingRequestCount += 1;
                    pendingMemoryRequests.put(backendManager.fetchMemoryInfo(memoryInfoCallback, type), type);
                }
            }
        }

    }

    /**
     * The raw SpaceInfo is always recorded, but the card entry is replaced only if one already
     * exists, so a reply cannot add a source that loadInitialMemoryInfo left out. Free space shown
     * is total minus used.
     */
    private void updateMemoryItem(MemorySource type, SpaceInfo spaceInfo) {
        usedSpaceByMemory.put(type, spaceInfo);
        StorageUsageInfo item = new StorageUsageInfo(type,
                false,
                FileTypeResources.getIcon(type),
                FileTypeResources.getLabel(type),
                calculateUsagePercent(spaceInfo.getUsedSpace(), spaceInfo.getTotalSpace()),
                SizeFormatter.getInstance().formatSize(spaceInfo.getTotalSpace()),
                SizeFormatter.getInstance().formatSize(spaceInfo.getTotalSpace() - spaceInfo.getUsedSpace()),
                SizeFormatter.getInstance().formatSize(spaceInfo.getUsedSpace()));
        if (memoryItems.get(type) != null) {
            memoryItems.put(type, item);
        }
    }

    private void removeMemoryItem(MemorySource type) {
        if (memoryItems.get(type) != null)
            memoryItems.remove(type);
    }

    /**
     * Rounds up and caps at 100. Example: 1 used of 3 total is 33.33…, shown as 34, and used above
     * total caps at 100. With total 0, used 0 gives NaN, which casts to 0, and any positive used
     * gives Infinity, which casts to Integer.MAX_VALUE and is capped to 100.
     */
    private int calculateUsagePercent(long usedSpace, long totalSpace) {

        double value = usedSpace;
        double total = totalSpace;
        value = (value / total) * 100;
        value = Math.ceil(value);
        int diskPercent = (int) value;
        return diskPercent > 100 ? 100 : diskPercent;
    }

    /**
     * Shared by every fetch from requestMemoryInfo. A success updates the source's entry; an error
     * removes it, which can make buildStorageItems add the placeholder tile. In both cases the
     * grid is rebuilt on the UI thread, and only while the fragment has an activity.
     */
    private ResultCallback<MemoryInfoResult> memoryInfoCallback = new ResultCallback<MemoryInfoResult>() {
        @Override
        public void onSuccess(MemoryInfoResult result) {
            String requestId = result.getRequestId();

            if (!pendingMemoryRequests.containsKey(requestId))
                return;
            SpaceInfo spaceInfo = result.getSpaceInfo();
            updateMemoryItem(pendingMemoryRequests.get(requestId), spaceInfo);

            pendingMemoryRequests.remove(requestId);
            pendingRequestCount--;

            Log.d("######", "onSuccess: " + pendingRequestCount);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStorageList();
                    }
                });
            }
        }

        @Override
        public void onError(OperationError error) {
            String requestId = error.getRequestId();

            if (!pendingMemoryRequests.containsKey(requestId))
                return;

            removeMemoryItem(pendingMemoryRequests.get(requestId));
            pendingMemoryRequests.remove(requestId);
            pendingRequestCount--;
            Log.d("######", "onError: " + error.getMessage());

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshStorageList();

                    }
                });
            }
        }
    };

    /**
     * A tapped card opens the detail screen with its data, plus the used bytes once a reply has
     * supplied them. The screen is started through the activity with request code 111, so the
     * result goes to the activity's onActivityResult, not to this fragment.
     */
    StorageUsageMemorySourceAdapter.SourceClickListener storageUsageListener =
            new StorageUsageMemorySourceAdapter.SourceClickListener() {
                @Override
                public void onSourceClicked(StorageUsageInfo item) {
                    SpaceInfo sourceInfo = usedSpaceByMemory.get(item.getMemorySource());
                    Intent intent = new Intent(getContext(), StorageUsageDetailActivity.class);
                    intent.putExtra("storageusage", item);
                    if (sourceInfo != null) {
                        intent.putExtra("usedSpace", sourceInfo.getUsedSpace());
                    }
                    if (getActivity() != null) {
                        getActivity().startActivityForResult(intent, 111);
                    }
                }
            };


    /**
     * An empty memoryItems leaves the current grid as it is. Otherwise storageItems and the
     * adapter receive the same freshly built list, which keeps the span lookup in step.
     */
    public void refreshStorageList() {
        if(memoryItems.size()>0) {
            List<StorageItem> items = buildStorageItems(memoryItems);
            storageItems.clear();
            storageItems.addAll(items);
            ((StorageUsageMemorySourceAdapter) rvStorageList.getAdapter()).setSources(items);
            rvStorageList.getAdapter().notifyDataSetChanged();
        }
    }


    public void setupStorageList() {

        // The span lookup reads storageItems, which is filled here and again whenever
        // refreshStorageList gives the adapter a new list, so it stays in step with the adapter.
        final List<StorageItem> items = buildStorageItems(memoryItems);
        storageItems.clear();
        storageItems.addAll(items);
        // The adapter is built before the activity check; when detached, the method returns
        // without touching the RecyclerView.
        StorageUsageMemorySourceAdapter adapter = new StorageUsageMemorySourceAdapter(getActivity(), items, storageUsageListener);
        if (getActivity() == null) {
            return;
        }
        // Two columns. The span lookup widens the placeholder to both columns only when it starts
        // a row. Example: three sources put it at position 3, beside the third card; four sources
        // put it at position 4, full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvStorageList.setLayoutManager(layoutManager);
        rvStorageList.addItemDecoration(new StorageGridDecoration(getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));
        rvStorageList.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return storageItems.get(position).isPlaceholder() && position % 2 == 0 ? layoutManager.getSpanCount() : 1;
            }
        });

    }

    /**
     * The order follows MemorySource declaration order, not HashMap order, and the placeholder
     * tile, when present, comes last.
     */
    private List<StorageItem> buildStorageItems(HashMap<MemorySource, StorageUsageInfo> memoryItems) {

        final boolean hasMissingSource = hasMissingSource(memoryItems);
        final List<StorageItem> items = new ArrayList<>();

        for (MemorySource memorySource : MemorySource.values()) {
            StorageUsageInfo item = memoryItems.get(memorySource);
            if (item == null)
                continue;
            items.add(new StorageItem(false, item));
        }

        if (hasMissingSource) {
            items.add(new StorageItem(true, null));
        }

        return items;
    }

    /**
     * True unless all five of BOX, DROPBOX, GOOGLEDRIVE, ONEDRIVE and FENNEDEX have entries; other
     * sources do not affect the result.
     */
    private boolean hasMissingSource(HashMap<MemorySource, StorageUsageInfo> memoryItems) {

        return !(memoryItems.containsKey(MemorySource.BOX) && memoryItems.containsKey(MemorySource.DROPBOX)
                && memoryItems.containsKey(MemorySource.GOOGLEDRIVE) && memoryItems.containsKey(MemorySource.ONEDRIVE)
                && memoryItems.containsKey(MemorySource.FENNEDEX));
    }

    /**
     * One grid cell: either a source card, or, with placeholder true and a null StorageUsageInfo,
     * the extra tile that is added when a source is missing.
     */
    public class StorageItem {

        boolean placeholder = false;
        StorageUsageInfo storageItem;

        public StorageItem(boolean placeholder, StorageUsageInfo storageItem) {
            this.placeholder = placeholder;
            this.storageItem = storageItem;
        }

        public boolean isPlaceholder() {

            return placeholder;
        }

        public StorageUsageInfo getStorageItem() {

            return storageItem;
        }


    }

    /**
     * ALL uses the untyped recent query, and every other type uses the typed one. The caller owns
     * the returned cursor and either closes it or hands it to an adapter.
     */
    private Cursor queryRecentCursor(FileType fileFilter) {
        MediaQuery query = StorageManager.getInstance().getMediaQuery();
        if (fileFilter.equals(FileType.ALL)) {
            return query.queryRecent(3);
        }
        return query.queryRecentByType(fileFilter, 3);
    }

    /**
     * Has to run after addCardLayout for the matching card, because the rvRecent fields point at
     * whatever lists the last rebind found. Types other than AUDIO, VIDEO and IMAGE use
     * rvRecentFiles, and every list gets a three-column grid.
     */
    private void setupRecentList(FileType fileType, HomeScreenRecentsRecyclerViewAdapter.RecentsListener recentsListener, Cursor cursor) {
        HomeScreenRecentsRecyclerViewAdapter adapter = new HomeScreenRecentsRecyclerViewAdapter(getActivity(), cursor, recentsListener);

        switch (fileType) {
            case AUDIO:
                activeRecyclerView = rvRecentSongs;
                break;
            case VIDEO:
                activeRecyclerView = rvRecentVideos;
                break;
            case IMAGE:
                activeRecyclerView = rvRecentPhotos;
                break;
            case ALL:
                activeRecyclerView = rvRecentFiles;
                break;
            default:
                activeRecyclerView = rvRecentFiles;
                break;
        }

        assert activeRecyclerView != null;


        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        activeRecyclerView.addItemDecoration(new RecentGridDecoration(getResources().getDimensionPixelSize(R.dimen.storage_gridline_margin)));
        activeRecyclerView.setLayoutManager(layoutManager);
        activeRecyclerView.setAdapter(adapter);
    }

    private void showSnackbar(String message) {
        // Snackbar walks up from nestedScrollView to find a parent to show the message in.
        Snackbar.make(nestedScrollView, message, Snackbar.LENGTH_SHORT).show();
    }

    private void startFileOperation(FileAction fileAction, List<FileMetaData> selectedFiles) {
        // Sets a static request code on Analytics before launching. The files travel by selection
        // id, with isFileSelection set to false.
        Analytics.fileOperationRequestCode = 1115;
        Intent intent = new Intent(getActivity(), FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionAction", FileSelectionHelper.getInstance().saveSelection(selectedFiles));
        intent.putExtra("isFileSelection",false);
        startActivity(intent);
    }

    /**
     * This is a separate query from the ones the cards use. Its cursor is closed once counted.
     */
    private int countRecentFiles() {
        Cursor cursor = StorageManager.getInstance()
                .getMediaQuery()
                .queryRecentByType(
                        FileType.ALL,
                        3);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
