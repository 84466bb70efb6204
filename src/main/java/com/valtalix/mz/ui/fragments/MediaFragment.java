/*
 * Hosts a three-tab media screen with photos, videos and music, built once and cached. The start
 * tab comes from the arguments: a plain page number from newInstance, or a file type plus memory
 * source from another caller, which overrides the number. On view creation it records analytics,
 * sending the Apptentive event only after opt-in, then switches to the chosen tab. It also shows
 * the shared search menu item.
 */
package com.valtalix.mz.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.model.FragmentItem;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends ContainerFragment {
    private static final String ARG_DEFAULT_PAGE = "defaultPage";
    /**
     * Must match the cases handled in getTabs and getTitle, which cover positions 0 to 2.
     */
    private static final int TOTAL_TABS = 3;

    private int mDefaultPage;

    private List<FragmentItem> mTabs;
    private MemorySource mMemorySource;

    public MediaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search item is made visible.
        setHasOptionsMenu(true);
    }

    public static BaseFragment newInstance(int defaultPage) {
        MediaFragment fragment = new MediaFragment();
        if (defaultPage > 0) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_DEFAULT_PAGE, defaultPage);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Apptentive event is sent only when the user has agreed to opt in.
        if (PreferencesManager.getInstance().isOptinAgreed()) {
            Apptentive.engage(BaseApp.getContext(), "event_media");
        }
        LocalyticsManager.getInstance()
                .tagScreen("Media");
        // mDefaultPage must already be set by loadIntentExtras, otherwise the view opens on tab 0.
        setCurrentItem(mDefaultPage);
        return view;
    }

    @Override
    protected List<FragmentItem> getTabs() {
        // Tabs are built once and cached, so later calls return the same fragments.
        if (mTabs == null) {
            mTabs = new ArrayList<>();

            for (int i = 0; i < TOTAL_TABS; i++) {
                BaseFragment fragment = null;
                switch (i) {
                    case 0:
                        fragment = PhotosFragment.newInstance(FileType.IMAGE, mMemorySource);
                        break;
                    case 1:
                        fragment = PhotosFragment.newInstance(FileType.VIDEO, mMemorySource);
                        break;
                    case 2:
                        // Only when music is the start tab (page 2) does it receive the memory
                        // source; otherwise it is built without one.
                        if (mDefaultPage == TOTAL_TABS - 1) {
                            fragment = MusicFragment.newInstance(mMemorySource);
                        } else {
                            fragment = MusicFragment.newInstance();
                        }
                        break;
                    default:
                        break;
                }
                // The default case leaves fragment null, so any position past the three known tabs
                // adds nothing.
                if (fragment != null) {
                    FragmentItem fragmentItem = new FragmentItem(fragment, getTitle(i));
                    mTabs.add(fragmentItem);
                }
            }
        }
        return mTabs;
    }

    /**
     * Maps a tab position to its localized title; unknown positions get an empty string.
     */
    private String getTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = getResources().getString(R.string.str_photos_tab);
                break;
            case 1:
                title = getResources().getString(R.string.str_videos_tab);
                break;
            case 2:
                title = getResources().getString(R.string.str_music_tab);
                break;
            default:
                title = "";
        }
        return title;
    }

    @Override
    public void loadIntentExtras() {
        // getArguments() is null when newInstance got page 0, so the page falls back to 0.
        Bundle extras = getArguments();
        mDefaultPage = extras != null ? extras.getInt(ARG_DEFAULT_PAGE) : 0;
        if (extras != null) {
            // This key is not written by newInstance here; it comes from callers passing a memory
            // source and file type. Example: fileType VIDEO sets page 1 whatever defaultPage held.
            // A missing or other file type keeps the page number.
            if (extras.containsKey("memorySourceString")) {
                mMemorySource = (MemorySource) extras.getSerializable("memorySourceString");
                FileType fileType = (FileType) extras.getSerializable("fileType");
                if (fileType == FileType.IMAGE) {
                    mDefaultPage = 0;
                } else if (fileType == FileType.VIDEO) {
                    mDefaultPage = 1;
                } else if (fileType == FileType.AUDIO) {
                    mDefaultPage = 2;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem search = menu.findItem(R.id.action_search_files);
        // findItem returns null if the menu lacks action_search_files, which would throw here.
        search.setVisible(true);
    }

}
