/*
 * Shows a list of media files as a timeline of date groups, newest first, with optional
 * multi-selection. The factory stores the list, title, source and selection flag in fields, and
 * onViewCreated groups the files by formatted date into PhotoGroup objects that wrap each file in
 * a SelectableItem, then hands those groups to the adapter. Adapter callbacks either refresh
 * selection state while action mode is active, or open a directory screen for a group or a media
 * viewer positioned on the tapped photo. Selection queries go to the adapter and return zero or an
 * empty list before it exists.
 */
package com.valtalix.mz.ui.fragments;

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
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import com.valtalix.mz.b.ViewMode2;
import com.valtalix.mz.backend.e.FileMetaData;
import com.valtalix.mz.backend.f.FileSelectionHelper;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.activity.PhotoDirectoryActivity;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.adapter.PhotoTimelineCollapsedAdapter;
import app.storage2.ImageAudioArgs;
import com.valtalix.mz.ui.d.DateFormatter;
import app.util.FontManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoTimelineCollapsedFragment extends PhotoTimelineBaseFragment implements PhotoTimelineCollapsedAdapter.CollapsedListener
{
    @BindView(R.id.rvPhotoTimeline)
    RecyclerView rvPhotoTimeline;
    private PhotoTimelineCollapsedAdapter adapter;
    /**
     * Built once by groupByDate and sorted newest first; the adapter receives this same list, and
     * the header and photo callbacks index into it.
     */
    private List<PhotoGroup> groups;
    private String title;
    private List<FileMetaData> mediaItems;
    /**
     * Initial selection flag, passed to the adapter and to the alternate fragment;
     * setSelectionEnabled does not change it.
     */
    private boolean selectionEnabled = false;

    /**
     * The inputs go into plain fields, not into fragment arguments, so a fragment rebuilt by the
     * system through the no-arg constructor has a null mediaItems; onViewCreated catches that
     * case.
     */
    public static PhotoTimelineCollapsedFragment newInstance(List<FileMetaData> mediaItems, String title, MemorySource memorySource, boolean selectionEnabled)
    {
        PhotoTimelineCollapsedFragment photoTimelineFragment = new PhotoTimelineCollapsedFragment();
        photoTimelineFragment.mediaItems = mediaItems;
        photoTimelineFragment.title = title;
        photoTimelineFragment.memorySource = memorySource;
        photoTimelineFragment.selectionEnabled = selectionEnabled;
        return photoTimelineFragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_photo_timeline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without the list there is nothing to group, so the host activity is closed instead of
        // showing an empty or crashing timeline.
        if (mediaItems == null)
        {
            getActivity().finish();
            return;
        }

        setViewType(ViewMode2.COLLAPSED_VIEW);

        groupByDate();
        rvPhotoTimeline.setLayoutManager(new LinearLayoutManager(getContext()));
        // Removing the animator makes notifyItemChanged redraw a row at once, without the default
        // change crossfade on each selection toggle.
        rvPhotoTimeline.setItemAnimator(null);

        adapter = new PhotoTimelineCollapsedAdapter(getContext(), groups, selectionEnabled, this);
        rvPhotoTimeline.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(FontManager.getInstance().applyFont(getActivity(), title, "common_sans_regular.otf"));
    }

    @Override
    public int getItemCount()
    {
        // Returns zero until onViewCreated has created the adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    @Override
    public int getSelectedCount()
    {
        return adapter != null ? adapter.countSelected() : 0;
    }

    @Override
    public List<FileMetaData> getSelectedItems()
    {
        // Returns a fresh copy, so callers can change it without touching the adapter's selection.
        List<FileMetaData> list = new ArrayList<>();
        if (adapter != null)
            list.addAll(adapter.getSelectedItems());

        return list;
    }

    @Override
    public void setSelectionEnabled(boolean selectionEnabled)
    {
        // Besides switching the adapter's mode, this shows or hides the select-all bar, if it is
        // bound.
        if (adapter != null)
            adapter.setSelectionMode(selectionEnabled);
        if (llSelectSelectAll != null)
        {
            if (selectionEnabled)
                llSelectSelectAll.setVisibility(View.VISIBLE);
            else
                llSelectSelectAll.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectAll()
    {
        if (adapter != null)
            adapter.selectAll();
        // Runs after the adapter update so the shared selection UI reflects the new count.
        updateSelectionState();
    }

    @OnCheckedChanged(R.id.cbSelectSelectAll)
    public void checkChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checking selects every item; unchecking clears the whole selection through
        // finishActionMode.
        if (cbSelectSelectAll.isChecked())
            selectAll();
        else
            finishActionMode();
    }

    @Override
    public PhotoTimelineBaseFragment createAlternateFragment()
    {

        // Builds the expanded view from the same inputs, so switching views keeps the file list,
        // title and source.
        return PhotoTimelineExpandedFragment.newInstance(mediaItems, title, memorySource, selectionEnabled);
    }

    @Override
    public void refreshSelectionUi()
    {
        // The drawable is chosen by comparing the count with the full list: with 10 files, 10
        // selected gives the full check, 4 gives the half check, and 0 gives the unchecked box.
        int selectedCount = getSelectedCount();
        if (selectedCount > 0)
        {
            if (selectedCount == mediaItems.size())
            {
                cbSelectSelectAll.setButtonDrawable(R.drawable.check_small);
            }
            else if (selectedCount < mediaItems.size())
            {
                cbSelectSelectAll.setButtonDrawable(R.drawable.half_check);
            }
        }
        else
            cbSelectSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
    }

    @Override
    public void onSelectionCleared()
    {

    }

    public void finishActionMode()
    {
        // Needs the adapter to exist; it is reached from the select-all checkbox after the view is
        // set up.
        adapter.clearSelection();
        updateSelectionState();
    }


    /**
     * One date bucket. Its timestamp comes from the first file added to it and is used only for
     * sorting; keys stays null when no file in the bucket had a non-empty key.
     */
    public class PhotoGroup
    {
        private String title;
        private Set<String> keys;
        private List<SelectableItem> items;
        private long timestamp;
        boolean allSelected;

        PhotoGroup(long timestamp, String title, Set<String> keys, List<SelectableItem> items)
        {
            this.title = title;
            this.keys = keys;
            this.items = items;
            this.timestamp = timestamp;
            allSelected = false;
        }

        public String getTitle()
        {
            return title;
        }

        public Set<String> getKeys()
        {
            return keys;
        }

        public List<SelectableItem> getItems()
        {
            return items;
        }

        public boolean isAllSelected()
        {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected)
        {
            this.allSelected = allSelected;
        }

        /**
         * Sets the flag to true only when every item is selected; an empty item list also gives
         * true.
         */
        public void updateAllSelected()
        {
            boolean all = true;
            for (SelectableItem i : items)
            {
                if (!i.isSelected())
                {
                    all = false;
                    break;
                }
            }
            allSelected = all;
        }

    }


    /**
     * Wraps one file with a selection flag that starts out false.
     */
    public class SelectableItem
    {
        boolean selected;
        private FileMetaData media;

        public SelectableItem(FileMetaData media)
        {
            this.media = media;
            selected = false;
        }

        public FileMetaData getMedia()
        {
            return media;
        }

        public boolean isSelected()
        {
            return selected;
        }

        public void setSelected(boolean selected)
        {
            this.selected = selected;
        }

    }


    /**
     * Buckets files by the formatted date string, so files with different timestamps that format
     * to the same title share one group.
     */
    private void groupByDate()
    {
        Map<String, PhotoGroup> groupMap = new HashMap<>();

        for (FileMetaData media : mediaItems)
        {
            Long mediaTimestamp = media.getDateModified();
            String dateTitle = DateFormatter.getInstance().formatDate(getContext(), mediaTimestamp);

            PhotoGroup group = groupMap.get(dateTitle);
            if (group != null)
            {
                List<SelectableItem> items = group.getItems();
                SelectableItem mediaItem = new SelectableItem(media);
                items.add(mediaItem);
                Set<String> keys = group.getKeys();
                String key = media.getKey();
                // The key set is created lazily and gets only non-empty keys.
                if (key != null && key.length() > 0)
                {
                    if (keys == null)
                        keys = new HashSet<>();
                    keys.add(media.getKey());
                }

                // Writing back is needed because keys may have just been created here; items and
                // the map entry are the same objects already.
                group.keys = keys;
                group.items = items;
                groupMap.put(dateTitle, group);
            }
            else
            {
                List<SelectableItem> items = new ArrayList<>();
                SelectableItem mediaItem = new SelectableItem(media);
                items.add(mediaItem);
                Set<String> keys = null;
                String key = media.getKey();
                if (key != null && key.length() > 0)
                {
                    keys = new HashSet<>();
                    keys.add(media.getKey());
                }

                groupMap.put(dateTitle, new PhotoGroup(mediaTimestamp, dateTitle, keys, items));
            }
        }

        // A HashMap gives no order, so the sort below sets the final order. Example: timestamps
        // 200 and 100 compare to -1, putting 200 first; equal timestamps compare to 0.
        groups = new ArrayList<>(groupMap.values());
        // newest group first
        Collections.sort(groups, new Comparator<PhotoGroup>()
        {
            @Override
            public int compare(PhotoGroup group1, PhotoGroup group2)
            {
                return (group1.timestamp < group2.timestamp) ? 1 :
                        ((group1.timestamp > group2.timestamp) ? -1 : 0);
            }
        });
    }

    @Override
    public void onPause()
    {
        // Cancels pending image loads with this tag so they do not keep running for a paused
        // screen.
        Picasso.with(getActivity()).cancelTag("MemoryZone");
        super.onPause();
    }

    @Override
    public void onHeaderClick(int position)
    {
        // In action mode a header tap only redraws that adapter row and updates the selection
        // state.
        if (isActionModeActive())
            notifyItemChangedAt(position);
        else
        {
            Intent intent = new Intent(getContext(), PhotoDirectoryActivity.class);
            List<FileMetaData> list = new ArrayList<>();
            for (SelectableItem item : groups.get(position).getItems())
            {
                list.add(item.getMedia());
            }
            // The group's files and its title reach PhotoDirectoryActivity through its static
            // fields, with the title used as its current path; the result comes back under request
            // code 4444.
            PhotoDirectoryActivity.selectedFiles = list;
            PhotoDirectoryActivity.currentPath = groups.get(position).getTitle();
            intent.putExtra("memorySourceString", memorySource);
            getActivity().startActivityForResult(intent, 4444);
        }
    }

    @Override
    public void onPhotoClick(FileMetaData media, int position, int adapterPosition)
    {
        if (isActionModeActive())
        {
            adapter.notifyItemChanged(adapterPosition);
            updateSelectionState();
        }
        else
        {
            Long mediaTimestamp = media.getDateModified();
            String dateTitle = DateFormatter.getInstance().formatDate(getActivity(), mediaTimestamp);

            // Offset of the tapped photo in the flattened list of all groups: the size before the
            // matching group is added, plus the position inside it. Example: groups of 3 and 5
            // files, tapping position 2 of the second gives 3 + 2 = 5. If no title matches, it
            // stays 0.
            int startingPosition = 0;
            List<FileMetaData> filteredItems = new ArrayList<>();
            for (PhotoGroup group : groups)
            {
                if (group.getTitle().equals(dateTitle))
                {
                    startingPosition = filteredItems.size() + position;
                }

                for (SelectableItem groupItem : group.getItems())
                {
                    filteredItems.add(groupItem.getMedia());
                }
            }
            // The flattened list is stored in the shared helper, and the index it returns goes
            // into the viewer arguments alongside the starting position.
            int itemPosition = FileSelectionHelper.getInstance().storeFiles(filteredItems);
            Intent intent = new Intent(getActivity(), MediaViewerActivity.class);
            ImageAudioArgs imageAudioArgs = new ImageAudioArgs(media, media, SortOrder.DESCENDING, SortField.DATE_MODIFIED, FileType.IMAGE, MemorySource.fromScheme(media.getUri().getScheme()), 0, -1, itemPosition, startingPosition, "Media");
            Bundle bundle = new Bundle();
            bundle.putSerializable("imageAudioArgs", imageAudioArgs);
            intent.putExtras(bundle);
            // The viewer result comes back under request code 3333.
            getActivity().startActivityForResult(intent, 3333);
        }
    }

    @Override
    public void onHeaderLongClick(int position)
    {
        // Does nothing when action mode is already active.
        if (!isActionModeActive())
            setMultiSelectMode(false);
    }

    private void notifyItemChangedAt(int position)
    {
        adapter.notifyItemChanged(position);
        updateSelectionState();
    }
}
