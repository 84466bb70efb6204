/*
 * Builds the tab pages for a container fragment, with one tab per document type except TEXT.
 * newInstance puts the sort settings, the storage source and an optional start page into the
 * argument bundle. readArguments reads them back into fields. getPageItems passes those fields to
 * each DocumentTypeFragment it creates. onCreateView then moves the pager to the start page if
 * that page is above zero.
 */
package com.valtalix.mz.appui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import app.preferences.DocumentTypeFragment;
import app.preferences.LayoutFragment;
import app.storage2.TabItem;

import model.DocumentType;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends ContainerFragment {

    /**
     * A value of 0 means the first tab. It is also what getInt returns when newInstance left the
     * key out.
     */
    private int defaultPage = 0;
    private List<TabItem> tabItems;
    private SortField sortField;
    private SortOrder sortOrder;
    private StorageLocation memorySource;

    public static BaseFragment newInstance(int defaultPage,
                                             SortField sortField,
                                             SortOrder sortOrder,
                                             StorageLocation memorySource) {

        // Sort field, sort order and source are set as fields and also stored in the bundle, so
        // they are restored from arguments along with defaultPage.
        BaseFragment fragment = new BaseFragment();
        // Setting the fields here lets getPageItems work on a fresh instance before readArguments
        // runs.
        fragment.sortField = sortField;
        fragment.sortOrder = sortOrder;
        fragment.memorySource = memorySource;
        Bundle bundle = new Bundle();
        // The key is only written for pages above zero, because a missing key reads back as 0.
        if (defaultPage > 0) {
            bundle.putInt("defaultPage", defaultPage);
        }
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putSerializable("sortField", sortField);
        bundle.putSerializable("sortOrder", sortOrder);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Tabs use the document type's ordinal as their index, and the title comes from that type's
     * string resource.
     */
    @Override
    protected List<TabItem> getPageItems() {

        // The list is created lazily. Items from every call are added to this same list.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        }

        for (DocumentType documentType : DocumentType.values()) {
            // TEXT gets no tab. Every other document type gets its own DocumentTypeFragment
            // sharing the same sort field, sort order and source.
            if (documentType != DocumentType.TEXT) {
                DocumentTypeFragment fragment = DocumentTypeFragment.newInstance(null,
                        documentType, sortField, sortOrder, memorySource);
                TabItem item = new TabItem(fragment,
                        getString(DocumentType.getDocumentTypeStringResourceId(documentType)),
                        documentType.ordinal());
                tabItems.add(item);
            }
        }

        // tabLayout comes from ContainerFragment. With five or more tabs the strip scrolls, for
        // example 5 tabs gives MODE_SCROLLABLE. With four or fewer the tabs share the width
        // equally.
        if (tabItems.size() > 4) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        return tabItems;
    }

    /**
     * Reads back the keys written by newInstance, so the same strings must be used on both sides.
     * A missing defaultPage reads as 0.
     */
    @Override
    public void readArguments() {
        defaultPage = getArguments().getInt("defaultPage");
        memorySource = (StorageLocation) getArguments().getSerializable("memorySourceString");
        sortField = (SortField) getArguments().getSerializable("sortField");
        sortOrder = (SortOrder) getArguments().getSerializable("sortOrder");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is built first, so the pager exists before the page index is set.
        // Page 0 needs no call because it is shown by default.
        if (defaultPage > 0) {
            setCurrentPageIndex(defaultPage);
        }
        return view;
    }
}
