/*
 * Shows a list of media files grouped into one section per formatted day, filtered by an All,
 * Received or Sent tab, with a select-all row above the list. Each tab change or reselection sets
 * tabPosition and rebuilds the sections from mediaItems through groupMedia, then hands them to the
 * adapter or swaps in the empty view. Selection lives on the items themselves through their
 * ItemStatus state. The adapter reports selected and total counts, and the fragment turns them
 * into the look of the select-all checkbox. Every selection change, from the select-all row or a
 * section click, is reported to the host activity through SelectionListener.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.items.ItemStatus;
import com.valtalix.mz.ui.adapter.WhatsAppCleanTimelineCollapsedAdapter;
import com.valtalix.mz.ui.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts the list and receives section clicks from WhatsAppCleanTimelineCollapsedAdapter; the host
 * activity must implement SelectionListener.
 */
public class WhatsAppCleanTimelineCollapsedFragment extends BaseFragment
        implements WhatsAppCleanTimelineCollapsedAdapter.OnSectionClickListener {

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @BindView(R.id.llTabContent)
    LinearLayout llTabContent;

    @BindView(R.id.llTabEmpty)
    LinearLayout llTabEmpty;

    @BindView(R.id.rvWCleanTimeline)
    RecyclerView rvWCleanTimeline;

    @BindView(R.id.cbSelectAll)
    CheckBox cbSelectAll;

    @BindView(R.id.tvSelectAll)
    TextView tvSelectAll;

    @BindView(R.id.llSelectAll)
    LinearLayout llSelectAll;

    /**
     * 0 shows every item, 1 only items whose isSent() is false, and 2 only items whose isSent() is
     * true.
     */
    private int tabPosition = 0;
    private String mediaTypeName;
    /**
     * Held by reference exactly as passed to newInstance and regrouped on every refresh.
     */
    private List<FileMetaData> mediaItems = new ArrayList<>();
    private WhatsAppCleanTimelineCollapsedAdapter adapter;
    /**
     * Day sections from the last groupMedia call, newest first; null until the first refresh.
     */
    private List<CleanSection> groups;

    SelectionListener listener;

    /**
     * Sets the list and the media type name straight on the fields, not in an arguments Bundle;
     * the name is later inserted into the select-all label.
     */
    public static WhatsAppCleanTimelineCollapsedFragment newInstance(List<FileMetaData> mediaItems, String mediaTypeName) {
        WhatsAppCleanTimelineCollapsedFragment fragment = new WhatsAppCleanTimelineCollapsedFragment();
        fragment.mediaItems = mediaItems;
        fragment.mediaTypeName = mediaTypeName;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later calls on listener can assume a host is set.
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement WhatsMediaSelectionListener");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_whatsapp_clean_timeline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void readArguments() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
        // The checkbox itself ignores taps, so the whole llSelectAll row toggles selection through
        // selectAllClickListener and the checkbox only mirrors the state.
        cbSelectAll.setClickable(false);
        llSelectAll.setOnClickListener(selectAllClickListener);
        rvWCleanTimeline.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemChanged in onSectionClick redraws a row without the
        // default change animation.
        rvWCleanTimeline.setItemAnimator(null);
        adapter = new WhatsAppCleanTimelineCollapsedAdapter(getContext(), this);
        rvWCleanTimeline.setAdapter(adapter);
        // The first build uses tabPosition 0, the All tab.
        refreshList();
    }

    private void setupTabs() {
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_all)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_received)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_sent)));
        // Registered only after the three tabs are added, so adding them fires no callback before
        // the adapter exists.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting a tab also rebuilds the list, which picks up selection changes and
            // scrolls back to the top.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }
        });
    }

    private void selectTab(int position) {
        this.tabPosition = position;
        refreshList();
    }

    private void refreshList() {
        groupMedia();
        // When the filter leaves no items, only the empty view is shown and the adapter keeps its
        // previous sections.
        if (!groups.isEmpty()) {
            llTabContent.setVisibility(View.VISIBLE);
            llTabEmpty.setVisibility(View.GONE);
            adapter.setSections(groups);
            updateSelectAllState();
            rvWCleanTimeline.scrollToPosition(0);
        } else {
            llTabContent.setVisibility(View.GONE);
            llTabEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps adapter counts to three checkbox looks. For example, 0 of 5 selected gives unchecked, 3
     * of 5 gives the half-check drawable with checked false, and 5 of 5 gives checked. A
     * half-checked box stays unchecked, so the next row tap selects all.
     */
    private void updateSelectAllState() {
        int selectedCount = adapter.getSelectedChildCount();
        if (selectedCount > 0) {
            int totalCount = adapter.getTotalChildCount();

            if (selectedCount == totalCount) {
                cbSelectAll.setButtonDrawable(R.drawable.check_small);
                cbSelectAll.setChecked(true);
            } else if (selectedCount < totalCount) {
                cbSelectAll.setButtonDrawable(R.drawable.half_check);
                cbSelectAll.setChecked(false);
            }
        } else {
            cbSelectAll.setChecked(false);
            cbSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
        }
        tvSelectAll.setText(getString(R.string.str_select_all_media, mediaTypeName));
    }

    /**
     * Applies the choice to every child through the adapter before telling the host, so the host
     * sees the new selection.
     */
    private void selectAll(boolean select) {
        adapter.setAllSelected(select);
        listener.onSelectionChanged();
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Called by the adapter after a section's selection changes. It updates the select-all box
     * from the adapter's new counts, notifies the host, then redraws that section row.
     */
    @Override
    public void onSectionClick(int position) {
        updateSelectAllState();
        listener.onSelectionChanged();
        adapter.notifyItemChanged(position);
    }

    /**
     * Buckets the items that pass the tab filter by the date string DateFormatter gives for their
     * timestamp, so grouping is by formatted day, not raw time. Each item must also be an
     * ItemStatus, or the cast throws ClassCastException.
     */
    private void groupMedia() {
        Map<String, CleanSection> groupedMedia = new HashMap<>();

        for (FileMetaData mediaItem : mediaItems) {

            // Tab 1 shows only received items, tab 2 only sent ones
            if ((tabPosition == 1 && ((ItemStatus) mediaItem).isSent())
                    || (tabPosition == 2 && !((ItemStatus) mediaItem).isSent()))
                continue;

            Long dateItem = mediaItem.getTimestamp();

            // getTimestamp must not return null, since unboxing it would throw.
            String date = DateFormatter.getInstance().format(getContext(), dateItem.longValue());

            CleanSection dayGroup = groupedMedia.get(date);

            // An existing group for this date gets the item appended. A new group takes this
            // item's timestamp as its sort key.
            if (dayGroup != null) {
                List<FileMetaData> items = dayGroup.getItems();
                items.add(mediaItem);
                dayGroup.items = items;
                groupedMedia.put(date, dayGroup);
            } else {
                List<FileMetaData> items = new ArrayList<>();
                items.add(mediaItem);
                dayGroup = new CleanSection(dateItem, date, items);
                groupedMedia.put(date, dayGroup);
            }

            // A section starts with allSelected true and any unselected item clears it, so it ends
            // true only when every item in it is selected.
            if (!((ItemStatus) mediaItem).isSelected()) {
                dayGroup.setAllSelected(false);
            }
        }
        groups = new ArrayList<>(groupedMedia.values());
        // Sorts by the stored section timestamp, newest first. With sections at 200 and 100,
        // compare(100, 200) returns 1, so 200 comes first.
        Collections.sort(groups, new Comparator<CleanSection>() {
            @Override
            public int compare(CleanSection timeline, CleanSection other) {
                return compareTimestamps(timeline, other);
            }

            public int compareTimestamps(CleanSection each, CleanSection other) {
                if (each.timestamp < other.timestamp) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The next state is the opposite of what the box shows; a half-checked box reads as
            // unchecked, so the tap selects everything.
            boolean select = !cbSelectAll.isChecked();
            if (select) {
                cbSelectAll.setButtonDrawable(R.drawable.check_small);
            } else {
                cbSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
            }
            cbSelectAll.setChecked(select);
            selectAll(select);
        }
    };

    /**
     * One day of items with its display name, sort timestamp and a flag telling whether all its
     * items are selected; built by groupMedia.
     */
    public class CleanSection {
        private String name;
        private List<FileMetaData> items;
        private boolean allSelected;
        private long timestamp;

        CleanSection(long timestamp, String name, List<FileMetaData> items) {
            this.name = name;
            this.items = items;
            this.timestamp = timestamp;
            allSelected = true;
        }

        public String getName() {
            return name;
        }

        public List<FileMetaData> getItems() {
            return items;
        }

        public boolean getAllSelected() {
            return allSelected;
        }

        public void setAllSelected(boolean allSelected) {
            this.allSelected = allSelected;
        }

        /**
         * Recomputes allSelected from the items' ItemStatus and stops at the first unselected one;
         * an empty list leaves it true.
         */
        public void refreshAllSelected() {
            boolean allSelected = true;
            Iterator<FileMetaData> iterator = this.items.iterator();

            while(iterator.hasNext()) {
                FileMetaData fileMetaData = iterator.next();
                if (!((ItemStatus)fileMetaData).isSelected()) {
                    allSelected = false;
                    break;
                }
            }

            this.allSelected = allSelected;
        }
    }

}
