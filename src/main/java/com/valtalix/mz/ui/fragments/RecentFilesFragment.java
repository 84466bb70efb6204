/*
 * Shows recent files as tabs, one per file type that has at least one recent file. Each tab gets
 * its own database cursor capped at ALL_RECENT_FILES_LIMIT rows, and empty cursors are closed at
 * once. With media excluded, the image, video and audio tabs are dropped and the ALL tab uses a
 * query without media. Tabs are sorted with ALL first, then by file type ordinal. The requested
 * file type picks the selected tab, and more than four tabs switch the tab bar to scrolling.
 */
package com.valtalix.mz.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.ui.model.FragmentItem;
import com.valtalix.mz.ui.uiutils.StorageUsageUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentFilesFragment extends ContainerFragment {

    private static final String ARG_DEFAULT_PAGE = "defaultPage";
    public static final int RECENT_FILES_LIMIT = 3;
    /**
     * Maximum rows fetched per tab cursor.
     */
    public static final int ALL_RECENT_FILES_LIMIT = 100;
    private static final String ARG_EXCLUDE_MEDIA = "ARG_EXCLUDE_MEDIA";
    private static final String ARG_FILE_TYPE = "ARG_FILE_TYPE";


    private List<FragmentItem> mTabs;
    private int mDefaultPage = 0;
    private boolean mExcludeMedia = false;
    /**
     * Defaults to the ALL tab until loadIntentExtras reads ARG_FILE_TYPE.
     */
    private int mFileType = FileType.ALL.ordinal();

    public static BaseFragment newInstance(int filetype, int defaultPage, boolean excludeMedia) {
        RecentFilesFragment recentFilesFragment = new RecentFilesFragment();
        Bundle thisFragmentsArguments = new Bundle();
        // A page of 0 is not stored; getInt then returns 0 when reading, giving the same result.
        if (defaultPage > 0) {
            thisFragmentsArguments.putInt(ARG_DEFAULT_PAGE, defaultPage);
        }
        thisFragmentsArguments.putBoolean(ARG_EXCLUDE_MEDIA, excludeMedia);
        thisFragmentsArguments.putInt(ARG_FILE_TYPE, filetype);
        recentFilesFragment.setArguments(thisFragmentsArguments);
        return recentFilesFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mDefaultPage > 0)
            setCurrentItem(mDefaultPage);
        return view;
    }

    private Map<FileType, Cursor> getTabCursors() {

        Map<FileType, Cursor> fileTypesCursors = new HashMap<>();

        DatabaseHelper databaseHelper = DataManager.getInstance().getDatabase();
        for (FileType fileType : FileType.values()) {

            // Non-empty cursors stay open and are handed to tab fragments; empty ones are closed
            // here since no tab will own them.
            Cursor cursor = databaseHelper.getRecentFiles(fileType, ALL_RECENT_FILES_LIMIT);
            if (cursor.getCount() > 0) {
                fileTypesCursors.put(fileType, cursor);
            } else {
                cursor.close();
            }
        }
        return fileTypesCursors;
    }

    private Map<FileType, Cursor> getTabCursorsExcludingMedia() {
        Map<FileType, Cursor> fileTypesCursors = new HashMap<>();

        DatabaseHelper databaseHelper = DataManager.getInstance().getDatabase();
        for (FileType fileType : FileType.values()) {
            // Image, video and audio are skipped so they get no tab.
            if (!(fileType.equals(FileType.VIDEO) || fileType.equals(FileType.AUDIO) || fileType.equals(FileType.IMAGE))) {
                Cursor cursor = null;
                // ALL uses a separate query so its tab also leaves out media files.
                if (fileType.equals(FileType.ALL)) {
                    cursor = databaseHelper.getRecentFilesExcludingMedia(ALL_RECENT_FILES_LIMIT);
                } else {
                    cursor = databaseHelper.getRecentFiles(fileType, ALL_RECENT_FILES_LIMIT);
                }
                if (cursor != null && cursor.getCount() > 0) {
                    fileTypesCursors.put(fileType, cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileTypesCursors;
    }

    @Override
    protected List<FragmentItem> getTabs() {
        if (mTabs == null) {
            // Cursors are queried only on the first call; later calls reuse the cached tabs.
            Map<FileType, Cursor> typeCursorMap = mExcludeMedia ? getTabCursorsExcludingMedia() : getTabCursors();
            mTabs = new ArrayList<>();
            // HashMap iteration order is unspecified, so the tab order is fixed by the sort below.
            Set<FileType> keySet = typeCursorMap.keySet();
            for (FileType fileType : keySet) {
                BaseFragment fragment = buildFragment(typeCursorMap.get(fileType));
                FragmentItem fragmentItem = new FragmentItem(fragment, getString(StorageUsageUtilities.getFileTypeStringResourceId(fileType)), fileType.ordinal());
                mTabs.add(fragmentItem);
            }

            Collections.sort(mTabs, new Comparator<FragmentItem>() {
                @Override
                public int compare(FragmentItem lhs, FragmentItem rhs) {
                    // Returns 1, placing lhs after rhs, when lhs is not ALL and rhs is ALL or has
                    // a lower ordinal; otherwise -1. Example: ALL ranks before anything, and
                    // ordinal 2 comes before ordinal 5.
                    return lhs.getIndex() != FileType.ALL.ordinal() && (rhs.getIndex() == FileType.ALL.ordinal() || lhs.getIndex() > rhs.getIndex()) ? 1 : -1;
                }
            });
        }
        // select the tab matching the requested file type
        for (int i = 0; i < mTabs.size(); i++) {
            // Runs on every call, not just the first build. If no tab matches mFileType,
            // mDefaultPage keeps its earlier value.
            if (mTabs.get(i).getIndex() == mFileType) {
                mDefaultPage = i;
            }
        }

        // tabLayout is inherited; five or more tabs scroll, up to four share a fixed width.
        if (mTabs.size() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        return mTabs;
    }

    private BaseFragment buildFragment(Cursor cursor) {
        // Each tab fragment gets null as its first argument and owns the cursor.
        return AllRecentFilesFragment.newInstance(null, cursor);

    }

    @Override
    public void loadIntentExtras() {
        // getArguments is always set by newInstance; a missing page key reads as 0.
        mDefaultPage = getArguments().getInt(ARG_DEFAULT_PAGE);
        mExcludeMedia = getArguments().getBoolean(ARG_EXCLUDE_MEDIA);
        mFileType = getArguments().getInt(ARG_FILE_TYPE);
    }
}
