/*
 * Shows a media list as one row per relative-date group, newest group first, and turns taps into
 * either selection changes or viewer launches. onViewCreated builds the groups from mediaList and
 * hands them to the collapsed adapter, which calls back through the listener methods. In action
 * mode those callbacks redraw rows and update the selection; otherwise they open the group's
 * folder screen or the media viewer. newInstance must supply mediaList before the view is created,
 * or the hosting activity is finished. createContentFragment passes the same inputs to the
 * expanded fragment so the two views can be swapped.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.PhotoDirectoryActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.adapter.PhotoTimelineCollapsedAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import album.FileItem;

import app.storage2.ImageAudioArgs;

import app.util.DateFormatter;
import app.util.FontManager;

import album.QueryCache;

import model.DisplayMode;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import base.BaseActivity;

/**
 * Selection state lives in the adapter, so every count and selected-item query returns zero or
 * empty until onViewCreated has created it.
 */
public class PhotoTimelineCollapsedFragment extends PhotoTimelineBaseFragment implements PhotoTimelineCollapsedAdapter.CollapsedItemListener {

    @BindView(R.id.rvPhotoTimeline)
    RecyclerView rvPhotoTimeline;

    /**
     * Set only by newInstance; when it is null, onViewCreated finishes the activity instead of
     * building the list.
     */
    private List<FileItem> mediaList;

    /**
     * Filled by buildDateGroups and passed to the adapter; onHeaderClick uses the adapter position
     * directly as an index into this list, so the adapter rows and this order must match.
     */
    private List<DateGroup> dateGroups;

    private PhotoTimelineCollapsedAdapter adapter;

    /**
     * Shown as the action bar title on each resume and passed on when switching to the expanded
     * view.
     */
    private String memorySource;
    private boolean showHeaders = false;

    /**
     * The inputs are kept in plain fields, not an arguments Bundle, so they exist only on this
     * instance; an instance made by the no-argument constructor has a null mediaList.
     */
    public static PhotoTimelineCollapsedFragment newInstance(List<FileItem> mediaList, String memorySource, StorageLocation memorySourceString, boolean showHeaders) {
        PhotoTimelineCollapsedFragment fragment = new PhotoTimelineCollapsedFragment();
        fragment.mediaList = mediaList;
        fragment.memorySource = memorySource;
        fragment.storageType = memorySourceString;
        fragment.showHeaders = showHeaders;
        return fragment;
    }

    /**
     * Buckets items by the label formatRelativeDate returns, so two items with different dates
     * that format to the same label share one group, and the group's date is that of the first
     * such item met in mediaList.
     */
    private void buildDateGroups() {
        Map<String, DateGroup> dateBuckets = new HashMap<>();
        for (FileItem item : mediaList) {
            Long date = item.getDate();
            String name = DateFormatter.getInstance().formatRelativeDate(getContext(), date);
            DateGroup dateGroup = dateBuckets.get(name);
            if (dateGroup != null) {
                List<SelectableMedia> items = dateGroup.getItems();
                items.add(new SelectableMedia(item));
                Set<String> newLocations = dateGroup.getLocations();
                String location = item.getLocation();
                if (location != null && location.length() > 0) {
                    // The location set stays null until an item with a non-empty location arrives,
                    // so a group whose items have no locations keeps null locations.
                    if (newLocations == null) {
                        newLocations = new HashSet<>();
                    }
                    newLocations.add(item.getLocation());
                }
                dateGroup.setLocations(newLocations);
                dateGroup.setItems(items);
                dateBuckets.put(name, dateGroup);
            } else {
                List<SelectableMedia> items = new ArrayList<>();
                items.add(new SelectableMedia(item));
                Set<String> newLocations = null;
                String location = item.getLocation();
                if (location != null && location.length() > 0) {
                    newLocations = new HashSet<>();
                    newLocations.add(item.getLocation());
                }
                dateBuckets.put(name, new DateGroup(date, name, newLocations, items));
            }
        }
        // HashMap values come out in no defined order; the sort below is what fixes the group
        // order.
        dateGroups = new ArrayList<>(dateBuckets.values());

        // sort groups by date, newest first
        Collections.sort(dateGroups, new Comparator<DateGroup>() {
            @Override
            public int compare(DateGroup first, DateGroup second) {
                if (first.getDate() < second.getDate()) {
                    return 1;
                } else if (first.getDate() > second.getDate()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Redraws one adapter position and then lets the base class recompute the selection state.
     */
    private void refreshItem(int position) {
        adapter.notifyItemChanged(position);
        updateSelection();
    }

    @Override
    public int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        }
        return 0;
    }

    @Override
    public List<FileItem> getSelectedItems() {
        List<FileItem> selectedItems = new ArrayList<>();
        if (adapter != null) {
            selectedItems.addAll(adapter.getSelectedPhotos());
        }
        return selectedItems;
    }

    @Override
    public PhotoTimelineBaseFragment createContentFragment() {
        return PhotoTimelineExpandedFragment.newInstance(mediaList, memorySource, storageType, showHeaders);
    }

    @Override
    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    /**
     * Compares against mediaList.size(): with 10 items, 10 selected shows the full check, 3 the
     * half check, and 0 the empty box; a count above the list size leaves the drawable unchanged.
     * Only the drawable changes here, never the checked state.
     */
    @Override
    public void onSelectionUpdated() {
        int count = getSelectedCount();
        if (count > 0) {
            if (count == mediaList.size()) {
                cbSelectSelectAll.setButtonDrawable(R.drawable.check_small);
            } else if (count < mediaList.size()) {
                cbSelectSelectAll.setButtonDrawable(R.drawable.half_check);
            }
        } else {
            cbSelectSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
        }

    }

    /**
     * updateSelection runs even when there is no adapter yet.
     */
    @Override
    public void selectAllItems() {
        if(adapter != null){
            adapter.selectAll();
        }
        updateSelection();
    }

    @Override
    public void onSelectionReset() {

    }


    /**
     * Any photo click outside action mode starts it; groupIndex is not used.
     */
    @Override
    public void onPhotoClick(int groupIndex) {
        if(!isActionModeActive()){
            startActionMode(false);
        }
    }


    /**
     * llSelectSelectAll comes from the base class and is null-checked because this can be called
     * before binding.
     */
    @Override
    public void setSelectionMode(boolean startSelectionMode) {
        if(adapter != null){
            adapter.setSelectionMode(startSelectionMode);
        }
        if(llSelectSelectAll != null){
            if(startSelectionMode){
                llSelectSelectAll.setVisibility(View.VISIBLE);
            } else {
                llSelectSelectAll.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads the checkbox itself rather than isChecked; both carry the same value when called from
     * the binding listener.
     */
    @OnCheckedChanged(R.id.cbSelectSelectAll)
    public void checkChanged(CompoundButton buttonView, boolean isChecked) {
        if(cbSelectSelectAll.isChecked()){
            selectAllItems();
        } else {
            clearSelection();
        }
    }
    /**
     * Dereferences the adapter, so it is only valid after onViewCreated has created it.
     */
    public void clearSelection() {
        adapter.clearSelection();
        updateSelection();
    }


    /**
     * Outside action mode, start is dateGroupIndex plus the number of items in all groups before
     * the one whose label matches the media's date. Example: groups of 3 and 5 items,
     * dateGroupIndex 1 in the second group gives start 1 + 3 = 4 in the flat list.
     */
    @Override
    public void onPhotoLongClick(FileItem media, int dateGroupIndex, int position) {
        if(isActionModeActive()){
            adapter.notifyItemChanged(position);
            updateSelection();
        } else {
            DateFormatter dateFormatter = DateFormatter.getInstance();
            String dateBucket = dateFormatter.formatRelativeDate(getActivity(), media.getDate());
            List<FileItem> mediaItems = new ArrayList<>();
            int start = 0;
            for (DateGroup dateGroup : dateGroups) {
                if(dateGroup.getName().equals(dateBucket)){
                    start = dateGroupIndex + mediaItems.size();
                }
                for (SelectableMedia selectableMedia : dateGroup.getItems()) {
                    mediaItems.add(selectableMedia.getMedia());
                }
            }
            // The flat list goes into QueryCache and only the returned id travels in the Intent,
            // so the list is not serialized into the Bundle.
            int videoAdapterId = QueryCache.getInstance().setItemList(mediaItems);
            Intent intent = new Intent(getActivity(), MediaViewerActivity.class);
            ImageAudioArgs imageviewerArgs = new ImageAudioArgs(media, media, SortOrder.DESCENDING, SortField.DATE_MODIFIED, FileCategory.IMAGE, StorageLocation.fromScheme(media.getUri().getScheme()),0, -1, videoAdapterId, start, "Media");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageAudioArgs", imageviewerArgs);
            intent.putExtras(bundle);
            // Started from the activity, so result code 3333 comes back to the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 3333);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Fills rvPhotoTimeline and attaches the select-all listener on the view returned by the
        // base class.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_photo_timeline;
    }

    @Override
    public void onPause() {
        // Stops Picasso requests tagged "MemoryZone" while the fragment is paused.
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(FontManager.getInstance().createStyledText(getActivity(), memorySource, "common_sans_regular.otf"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: mediaList is checked first, groups are built before the adapter that
        // receives them, and the adapter is set last.
        super.onViewCreated(view, savedInstanceState);
        if(mediaList == null){
            getActivity().finish();
            return;
        }
        setMenuListener(DisplayMode.COLLAPSED_VIEW);
        buildDateGroups();
        rvPhotoTimeline.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so notifyItemChanged redraws a row immediately without a change
        // animation.
        rvPhotoTimeline.setItemAnimator(null);
        adapter = new PhotoTimelineCollapsedAdapter(getContext(), dateGroups, showHeaders, this);
        rvPhotoTimeline.setAdapter(adapter);
    }

    /**
     * Outside action mode the group's media is copied into PhotoDirectoryActivity's static fields
     * before the launch, so that screen gets the files without them going through the Intent; only
     * the storage type is an extra. Its result comes back to the activity under code 4444.
     */
    @Override
    public void onHeaderClick(int position) {
        if(isActionModeActive()){
            refreshItem(position);
        } else {
            Intent intent = new Intent(getContext(), PhotoDirectoryActivity.class);
            List<FileItem> selectedFiles = new ArrayList<>();
            for (SelectableMedia selectableMedia : dateGroups.get(position).getItems()) {
                selectedFiles.add(selectableMedia.getMedia());
            }
            PhotoDirectoryActivity.selectedFiles = selectedFiles;
            PhotoDirectoryActivity.fontFolder = dateGroups.get(position).getName();
            intent.putExtra("memorySourceString", storageType);
            getActivity().startActivityForResult(intent, 4444);
        }
    }

    /**
     * One collapsed row: the group's label, its date used for sorting, the distinct non-empty
     * locations or null, and its selectable items.
     */
    public class DateGroup {
        private String name;
        private Set<String> locations;
        private List<SelectableMedia> items;
        private long date;
        /**
         * Not kept in step with item changes by itself; it is updated only through
         * updateAllSelected or setAllSelected.
         */
        boolean allSelected;

        DateGroup(long date, String name, Set<String> locations, List<SelectableMedia> items) {
            this.name = name;
            this.locations = locations;
            this.items = items;
            this.date = date;
            this.allSelected = false;
        }

        long getDate() {
            return date;
        }

        void setLocations(Set<String> locations) {
            this.locations = locations;
        }

        void setItems(List<SelectableMedia> items) {
            this.items = items;
        }

        public String getName() {
            return name;
        }

        public Set<String> getLocations() {
            return locations;
        }

        public List<SelectableMedia> getItems() {
            return items;
        }

        /**
         * Sets true only when no item is unselected, so a group with no items counts as all
         * selected.
         */
        public void updateAllSelected() {
            boolean allSelected = true;
            for (SelectableMedia item : items) {
                if(!item.isSelected()){
                    allSelected = false;
                    break;
                }
            }
            this.allSelected = allSelected;
        }

        public boolean isAllSelected() {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
        }
    }

    /**
     * Wraps one FileItem with a selection flag that starts false.
     */
    public class SelectableMedia {
        private FileItem media;
        boolean selected;

        public SelectableMedia(FileItem media) {
            this.media = media;
            this.selected = false;
        }

        public FileItem getMedia() {
            return media;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
