/*
 * Lists WhatsApp media files grouped by relative date, with tabs for all, received and sent items
 * and a three-state select-all control. newInstance supplies the items. Each tab change calls
 * refreshTimeline, which calls groupMediaByDate to rebuild the filtered, date-sorted groups and
 * hands them to the adapter. The select-all row and group clicks both update the checkbox from the
 * adapter's selected and total counts, and then tell the host activity through
 * WhatsMediaSelectionListener. The host must implement that interface.
 */
package com.valtalix.mz.appui.fragments;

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
import com.valtalix.mz.appui.adapter.WhatsAppCleanTimelineCollapsedAdapter;

import app.preferences.LayoutFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.DateFormatter;

import album.SelectableFileItem;

import album.FileItem;

public class WhatsAppCleanTimelineCollapsedFragment extends LayoutFragment implements WhatsAppCleanTimelineCollapsedAdapter.GroupClickListener {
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

  private WhatsAppCleanTimelineCollapsedAdapter adapter;

  /**
   * Only newInstance fills this list; a fragment created any other way keeps the empty list and
   * shows the empty view.
   */
  private List<FileItem> mediaItems = new ArrayList<>();

  /**
   * Rebuilt from scratch on every refreshTimeline call.
   */
  private List<MediaGroup> timelineGroups;

  private String mediaLabel;

  /**
   * Equals the selected tab position: 0 all, 1 received (not pinned), 2 sent (pinned), following
   * the tab order in setupTabs.
   */
  private int tabFilter = 0;

  WhatsMediaSelectionListener selectionListener;

  public interface WhatsMediaSelectionListener {
    void onSelectionUpdated();
  }

  /**
   * The caller's list is stored by reference, not copied, so later changes to it show up on the
   * next refresh.
   */
  public static WhatsAppCleanTimelineCollapsedFragment newInstance(List<FileItem> mediaFiles, String mediaLabel) {
    WhatsAppCleanTimelineCollapsedFragment myFragment = new WhatsAppCleanTimelineCollapsedFragment();
    myFragment.mediaItems = mediaFiles;
    myFragment.mediaLabel = mediaLabel;
    return myFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a host that does not implement WhatsMediaSelectionListener throws.
    if (context instanceof WhatsMediaSelectionListener) {
      selectionListener = (WhatsMediaSelectionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement WhatsMediaSelectionListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
      // LayoutFragment inflates the layout named by getLayoutResId, and the result is bound here.
      ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupTabs();
    // Taps on the checkbox itself are ignored; the enclosing llSelectAll row handles the toggle
    // and sets the drawable by hand.
    cbSelectAll.setClickable(false);
    llSelectAll.setOnClickListener(selectAllClickListener);
    rvWCleanTimeline.setLayoutManager(new LinearLayoutManager(getContext()));
    rvWCleanTimeline.setItemAnimator(null);
    adapter = new WhatsAppCleanTimelineCollapsedAdapter(getContext(), this);
    rvWCleanTimeline.setAdapter(adapter);
    // The first build happens here, because the tab listener is added after the tabs and does not
    // fire for the initial selection.
    refreshTimeline();
  }


  View.OnClickListener selectAllClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The new state is the opposite of isChecked. A half-checked box has isChecked false, so a
      // tap selects everything: for example, 3 of 5 selected becomes 5 of 5.
      boolean isAllSelect = !cbSelectAll.isChecked();
      if (isAllSelect)
        cbSelectAll.setButtonDrawable(R.drawable.check_small);
      else
        cbSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
      cbSelectAll.setChecked(isAllSelect);
      applySelectAll(isAllSelect);
    }
  };

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_whatsapp_clean_timeline;
  }

  private void setTabFilter(int filter) {
    tabFilter = filter;
    refreshTimeline();
  }

  private void groupMediaByDate() {
    Map<String, MediaGroup> dateGroups = new HashMap<>();
    for (FileItem item : mediaItems) {
      // Tab 1 lists received media, tab 2 sent media
      if (tabFilter == 1 && ((SelectableFileItem) item).isPinned()) continue;
      if (tabFilter == 2 && !((SelectableFileItem) item).isPinned()) continue;
      Long timestamp = item.getDate();
      // Groups are keyed by the formatted label, not the raw time, so every timestamp that formats
      // to the same label lands in one group.
      String dateLabel = DateFormatter.getInstance().formatRelativeDate(getContext(), timestamp);
      MediaGroup group = dateGroups.get(dateLabel);
      if (group != null) {
        // add changes the group's list in place; reassigning it and putting the group back leave
        // the same objects in the map.
        List<FileItem> list = group.getItems();
        list.add(item);
        group.items = list;
        dateGroups.put(dateLabel, group);
      } else {
        ArrayList<FileItem> media = new ArrayList<>();
        media.add(item);
        // The group's timestamp is that of the first item seen for the label, and it is used for
        // sorting.
        group = new MediaGroup(timestamp, dateLabel, media);
        dateGroups.put(dateLabel, group);
      }
      // Groups start checked, and any unselected item clears the flag, so checked means every item
      // in the group was selected at build time.
      if (!((SelectableFileItem) item).isSelected()) {
        group.setChecked(false);
      }
    }

    // HashMap order is arbitrary, so the groups are sorted: newest first, with a group at 200
    // placed before one at 100.
    timelineGroups = new ArrayList<>(dateGroups.values());
    Collections.sort(timelineGroups, new Comparator<MediaGroup>() {
      @Override
      public int compare(MediaGroup obj1, MediaGroup obj2) {
        return obj1.timestamp < obj2.timestamp ? 1 : -1;
      }
    });
  }

  private void refreshTimeline() {
    groupMediaByDate();
    // With no group for the current tab, only the empty view is shown and the adapter is not given
    // a new list.
    if (!timelineGroups.isEmpty()) {
      llTabContent.setVisibility(View.VISIBLE);
      llTabEmpty.setVisibility(View.GONE);
      adapter.setGroups(timelineGroups);
      // Runs after setGroups, because the counts it reads come from the adapter's new groups.
      updateSelectAllState();
      rvWCleanTimeline.scrollToPosition(0);
    } else {
      llTabContent.setVisibility(View.GONE);
      llTabEmpty.setVisibility(View.VISIBLE);
    }
  }


  public void onSelectionCleared() {
  }

  /**
   * Chooses among three states: all selected shows check_small, some selected shows half_check
   * with checked false, and none shows uncheck_white_small. For example, 0 of 4 selected is
   * unchecked and 2 of 4 is half-checked.
   */
  private void updateSelectAllState() {
    int selectedItems = adapter.getSelectedCount();
    if (selectedItems > 0) {
      int totalItems = adapter.getTotalCount();
      if (selectedItems == totalItems) {
        cbSelectAll.setButtonDrawable(R.drawable.check_small);
        cbSelectAll.setChecked(true);
      } else if (selectedItems < totalItems) {
        cbSelectAll.setButtonDrawable(R.drawable.half_check);
        cbSelectAll.setChecked(false);
      }
    } else {
      cbSelectAll.setChecked(false);
      cbSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
    }
    // The label is refreshed on each update and includes mediaLabel.
    tvSelectAll.setText(getString(R.string.str_select_all_media, mediaLabel));
  }

  private void setupTabs() {
    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_all)));
    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_received)));
    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.str_tab_sent)));
    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        setTabFilter(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab refilters as well, which rebuilds the groups and scrolls back to the
        // top.
        setTabFilter(tab.getPosition());
      }
    });
  }

  private void applySelectAll(boolean select) {
    // The adapter changes the items' selection first, so the host reads the new state when it is
    // notified.
    adapter.selectAll(select);
    selectionListener.onSelectionUpdated();
  }

  @Override
  public void onGroupClick(int position) {
    updateSelectAllState();
    selectionListener.onSelectionUpdated();
    adapter.notifyItemChanged(position);
  }

  /**
   * An inner class, so every group holds a reference to its fragment.
   */
  public class MediaGroup {
    private String label;
    private List<FileItem> items;
    private long timestamp;
    private boolean checked;

    MediaGroup(long timestamp, String label, List<FileItem> items) {
      this.label = label;
      this.items = items;
      this.timestamp = timestamp;
      this.checked = true;
    }

    public String getLabel() {
      return label;
    }

    public List<FileItem> getItems() {
      return items;
    }
    /**
     * Sets checked to true only if every item is selected; an empty list leaves it true.
     */
    public void refreshChecked() {
      boolean check = true;
      for (FileItem item : items) {
        if (!((SelectableFileItem) item).isSelected()) {
          check = false;
          break;
        }
      }
      checked = check;
    }

    public boolean isChecked() {
      return checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }
  }
}
