/*
 * Hosts a tabbed container with one FilesFragment page per file kind, leaving out folders,
 * contacts and the ALL and PLACES entries. newInstance may store a starting tab index, which
 * readArguments loads into mDefaultPage and onCreateView applies after the superclass has built
 * the view. Tabs are built once, on first request, and cached in mTabs. A screen-view event is
 * tagged only when the user has agreed to opt-in tracking.
 */
package com.valtalix.mz.ui.fragment.memoryzone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.enums.FileType;
import app.preferences.LayoutFragment;
import app.storage2.TabItem;
import com.valtalix.mz.appui.fragments.ContainerFragment;
import com.valtalix.mz.ui.fragment.files.FilesFragment;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MemoryZoneFragment extends ContainerFragment {
    /**
     * Index into the filtered tab list, and 0 means no page is preselected.
     */
    private int mDefaultPage;
    private static final String ARG_DEFAULT_PAGE = "defaultPage";
    private List<TabItem> mTabs;

    public static LayoutFragment newInstance(int tab) {
        MemoryZoneFragment memoryZoneFragment = new MemoryZoneFragment();
        // A tab of 0 or less sets no arguments at all, rather than storing 0.
        if (tab > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_DEFAULT_PAGE, tab);
            memoryZoneFragment.setArguments(bundle);
        }
        return memoryZoneFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (PreferencesManager.getInstance().isOptinAgreed()) {
            Localytics.tagScreen("My Memory Zone");
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView so the pages exist, and for example a value of 2 selects
        // the third tab in the filtered order.
        if (mDefaultPage > 0) {
            setCurrentPageIndex(mDefaultPage);
        }
        return view;
    }

    @Override
    protected List<TabItem> getPageItems() {
        // Built lazily and kept, so every call returns the same TabItem objects and page fragments
        // for this instance.
        if (mTabs == null) {
            mTabs = new ArrayList<>();
            for (FileType fileType : FileType.values()) {
                // Tabs follow FileType declaration order minus FOLDER and CONTACTS, and ALL and
                // PLACES, which are no kind of file; mDefaultPage indexes this filtered list, so
                // reordering or adding enum values shifts tab positions.
                if (fileType != FileType.FOLDER && fileType != FileType.CONTACTS
                        && fileType != FileType.ALL && fileType != FileType.PLACES) {
                    // Each tab label is the name LocalyticsManager gives the file type.
                    mTabs.add(new TabItem(FilesFragment
                            .newInstance(fileType), LocalyticsManager.getInstance().getFileType(fileType)));
                }
            }
        }
        return mTabs;
    }

    @Override
    public void readArguments() {
        // Bundle.getInt yields 0 when the key is absent, which leaves the default page unset.
        mDefaultPage = getArguments().getInt(ARG_DEFAULT_PAGE);
    }

    /**
     * Maps the seven tab file types to their selected-state tab drawable, and any other type
     * returns -1.
     */
    private int getSelectedIcon(FileType fileType) {
        switch (fileType) {
            case IMAGE:
                return R.drawable.tabbar1_selected_image;

            case AUDIO:
                return R.drawable.tabbar1_selected_music;

            case VIDEO:
                return R.drawable.tabbar1_selected_video;

            case DOCUMENTS:
                return R.drawable.tabbar1_selected_document;

            case APPS:
                return R.drawable.tabbar1_selected_app;

            case ZIP:
                return R.drawable.tabbar1_selected_zip;

            case MISC:
                return R.drawable.tabbar1_selected_misc;
        }
        return -1;
    }

    /**
     * Unselected-state counterpart of getSelectedIcon, covering the same seven types and returning
     * -1 for the rest.
     */
    private int getUnselectedIcon(FileType fileType) {
        switch (fileType) {
            case IMAGE:
                return R.drawable.tabbar1_unselected_image;

            case AUDIO:
                return R.drawable.tabbar1_unselected_music;

            case VIDEO:
                return R.drawable.tabbar1_unselected_video;

            case DOCUMENTS:
                return R.drawable.tabbar1_unselected_document;

            case APPS:
                return R.drawable.tabbar1_unselected_app;

            case ZIP:
                return R.drawable.tabbar1_unselected_zip;

            case MISC:
                return R.drawable.tabbar1_unselected_misc;
        }
        return -1;
    }
}
