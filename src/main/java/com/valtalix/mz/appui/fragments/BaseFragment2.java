/*
 * Shows recent files as tabs, one per file category that the shared CursorProvider returns a
 * cursor for. It can leave out media files when excludeMedia is set. newInstance writes the file
 * type, start page and exclude flag into the arguments, and readArguments restores them.
 * getPageItems builds and sorts the tabs once. On every call it then resolves defaultPage to the
 * position of the tab whose category ordinal equals fileType.
 */
package com.valtalix.mz.appui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import app.preferences.LayoutFragment;
import app.preferences.RecentFilesFragment;
import app.storage2.TabItem;
import app.util.MemorySourceHelper;

import model.FileCategory;

import cursors.CursorProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseFragment2 extends ContainerFragment {

    private int defaultPage = 0;
    private List<TabItem> tabItems;
    private boolean excludeMedia = false;
    /**
     * Holds a FileCategory ordinal, not a tab position. getPageItems converts it into a position.
     */
    private int fileType = FileCategory.ALL.ordinal();


    public static BaseFragment2 newInstance(int fileType,
                                             int defaultPage,
                                             boolean excludeMedia) {
        // Unlike BaseFragment, no fields are set here. Everything reaches the instance only
        // through readArguments.
        BaseFragment2 fragment = new BaseFragment2();

        Bundle bundle = new Bundle();
        if (defaultPage > 0) {

            bundle.putInt("defaultPage", defaultPage);
        }
        bundle.putBoolean("ARG_EXCLUDE_MEDIA", excludeMedia);
        bundle.putInt("ARG_FILE_TYPE", fileType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected List<TabItem> getPageItems() {
        // Tabs are built only on the first call. Later calls reuse the cached list and only redo
        // the page lookup and the tab mode.
        if (tabItems == null) {

            // excludeMedia chooses which cursor map to use. Each map key becomes one tab that
            // holds the matching cursor.
            Map<FileCategory, Cursor> filesCursor = excludeMedia ? CursorProvider.getInstance().getNonMediaFileCursors() : CursorProvider.getInstance().getFileCursors();
            tabItems = new ArrayList<>();

            Set<FileCategory> keys = filesCursor.keySet();
            for (FileCategory category : keys) {
                RecentFilesFragment fragment = RecentFilesFragment.newInstance(null,
                        filesCursor.get(category), excludeMedia, category);
                TabItem item = new TabItem(fragment,
                        getString(MemorySourceHelper.getCategoryNameResId(category)),
                        category.ordinal());
                tabItems.add(item);
            }
            // The map's key order is not relied on. ALL is put first, and the rest follow in
            // ascending ordinal. For example, ordinals {3, ALL, 1} sort to ALL, 1, 3.
            Collections.sort(tabItems, new Comparator<TabItem>() {
                @Override
                public int compare(TabItem lhs, TabItem rhs) {
                    //ALL always takes the first position
                    if (lhs.getIndex() == FileCategory.ALL.ordinal())
                        return -1;
                    else if (rhs.getIndex() == FileCategory.ALL.ordinal())
                        return 1;
                    else
                        return (lhs.getIndex() > rhs.getIndex()) ? 1 : -1;
                }
            });
        }

        // Maps fileType to a tab position. With tabs ALL, 1, 3 and fileType 3, defaultPage becomes
        // 2. If no tab has that category, the value from the arguments is kept.
        for (int i = 0; i < tabItems.size(); i++) {

            if (tabItems.get(i).getIndex() == fileType) {
                defaultPage = i;
            }
        }

        // Five or more tabs switch the strip to scrolling. Up to four tabs share the width.
        if (tabItems.size() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        return tabItems;
    }

    @Override
    public void readArguments() {
        defaultPage = getArguments().getInt("defaultPage");
        excludeMedia = getArguments().getBoolean("ARG_EXCLUDE_MEDIA");
        fileType = getArguments().getInt("ARG_FILE_TYPE");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A position of 0, which includes ALL, is left as the pager's default.
        if (defaultPage > 0) {
            setCurrentPageIndex(defaultPage);
        }
        return view;
    }
}
