/*
 * Shows the media as a 4-column grid grouped by relative date, with a full-width header row before
 * each group and the newest group first. buildRows groups mediaList into DateBuckets, sorts them
 * and flattens them into rows, where each item row records the position of its header. The adapter
 * receives rows and reports clicks as position ranges; in action mode those ranges are redrawn,
 * otherwise a header opens the group's folder screen and an item opens the viewer over all items.
 * fileSourceId from the base class tracks the scroll position and is restored when the view is
 * created.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.PhotoDirectoryActivity;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.adapter.PhotoTimelineExpandedAdapter;
import com.squareup.picasso.Picasso;

import album.FileItem;

import app.storage2.ImageAudioArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.DateFormatter;
import app.util.FontManager;

import album.QueryCache;

import model.DisplayMode;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import app.backup2.AppPreferences;

import base.BaseActivity;

public class PhotoTimelineExpandedFragment extends PhotoTimelineBaseFragment implements PhotoTimelineExpandedAdapter.OnItemActionListener {

  @BindView(R.id.rvPhotoTimeline)
  RecyclerView rvPhotoTimeline;

  private List<FileItem> mediaList;
  /**
   * Kept as a field because a header click looks up the bucket's items by its label.
   */
  private Map<String, DateBucket> dateBuckets;
  /**
   * Flat adapter data: header rows and item rows in display order.
   */
  private List<TimelineRow> rows;
  private String memorySource;
  private boolean showHeaders = false;

  private PhotoTimelineExpandedAdapter adapter;

  public static PhotoTimelineExpandedFragment newInstance(List<FileItem> mediaList, String memorySource, StorageLocation memorySourceString, boolean showHeaders) {
    PhotoTimelineExpandedFragment fragment = new PhotoTimelineExpandedFragment();
    fragment.mediaList = mediaList;
    fragment.memorySource = memorySource;
    fragment.storageType = memorySourceString;
    fragment.showHeaders = showHeaders;
    return fragment;
  }

  /**
   * Example: buckets of 2 and 3 items become 7 rows: a header at 0, items at 1 and 2 with index 0,
   * a header at 3, and items at 4 to 6 with index 3.
   */
  private void buildRows() {
    dateBuckets = new HashMap<>();
    for (FileItem item : mediaList) {
      Long date = item.getDate();
      String name = DateFormatter.getInstance().formatRelativeDate(getContext(), date);
      DateBucket dateBucket = dateBuckets.get(name);
      if (dateBucket != null) {
        List<FileItem> items = dateBucket.getItems();
        items.add(item);
        Set<String> newLocations = dateBucket.getLocations();
        String location = item.getLocation();
        if (location != null && location.length() > 0) {
          if (newLocations == null) {
            newLocations = new HashSet<>();
          }
          newLocations.add(item.getLocation());
        }
        dateBucket.setLocations(newLocations);
        dateBucket.setItems(items);
        dateBuckets.put(name, dateBucket);
      } else {
        List<FileItem> items = new ArrayList<>();
        items.add(item);
        Set<String> newLocations = null;
        String location = item.getLocation();
        if (location != null && location.length() > 0) {
          newLocations = new HashSet<>();
          newLocations.add(item.getLocation());
        }
        dateBuckets.put(name, new DateBucket(date, name, newLocations, items));
      }
    }
    // Same newest-first ordering as the collapsed view, so both views list groups alike.
    List<DateBucket> temp = new ArrayList<>(dateBuckets.values());
    // sort groups by date, newest first
    Collections.sort(temp, new Comparator<DateBucket>() {
      @Override
      public int compare(DateBucket first, DateBucket second) {
        if (first.getDate() < second.getDate()) {
          return 1;
        } else if (first.getDate() > second.getDate()) {
          return -1;
        }
        return 0;
      }
    });

    // flatten into one list: a header row per bucket followed by its items
    rows = new ArrayList<>();
    TimelineRow header;
    for (DateBucket bucket : temp) {
      // The position the header is about to take; each item row stores it so the item can find its
      // header.
      int index = rows.size();
      header = new TimelineRow(bucket.getDate(), bucket.getName(), bucket.getLocations(), bucket.getItems().size());
      rows.add(header);
      for (FileItem item : bucket.getItems()) {
        rows.add(new TimelineRow(bucket.getDate(), bucket.getName(), bucket.getLocations(), item, index));
      }
    }
  }

  /**
   * For a header the inclusive range is redrawn, e.g. positions 3 to 6 notify 4 rows; for an item
   * only the two end positions are redrawn.
   */
  private void refreshRange(int positionStart, int positionEnd, TimelineRow selectedRow) {
    if (selectedRow.isHeader()) {
      adapter.notifyItemRangeChanged(positionStart, positionEnd - positionStart + 1);
    } else {
      adapter.notifyItemChanged(positionStart);
      adapter.notifyItemChanged(positionEnd);
    }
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
      selectedItems.addAll(adapter.getSelectedItems());
    }
    return selectedItems;
  }

  @Override
  public PhotoTimelineBaseFragment createContentFragment() {
    return PhotoTimelineCollapsedFragment.newInstance(mediaList, memorySource, storageType, showHeaders);
  }

  @Override
  public int getItemCount() {
    if (adapter != null) {
      return adapter.getItemCount();
    }
    return 0;
  }

  /**
   * setChecked fires the checkbox listener only when the state actually flips, which then runs
   * checkChanged and calls selectAllItems or clearSelection. A partial count changes only the
   * drawable.
   */
  @Override
  public void onSelectionUpdated() {
    int count = getSelectedCount();
    if (count > 0) {
      if (count == mediaList.size()) {
        cbSelectSelectAll.setButtonDrawable(R.drawable.check_small);
        cbSelectSelectAll.setChecked(true);
      } else if (count < mediaList.size()) {
        cbSelectSelectAll.setButtonDrawable(R.drawable.half_check);
      }
    } else {
      cbSelectSelectAll.setChecked(false);
      cbSelectSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
    }
  }

  @Override
  public void selectAllItems() {
    if (adapter != null) {
      adapter.selectAll();
    }
    updateSelection();
  }

  @Override
  public void onSelectionReset() {

  }


  @Override
  public void setSelectionMode(boolean startSelectionMode) {
    if (adapter != null) {
      adapter.setSelectionMode(startSelectionMode);
    }
    if (llSelectSelectAll != null) {
      if (startSelectionMode) {
        llSelectSelectAll.setVisibility(View.VISIBLE);
      } else {
        llSelectSelectAll.setVisibility(View.GONE);
      }
    }
  }

  @OnCheckedChanged(R.id.cbSelectSelectAll)
  public void checkChanged(CompoundButton buttonView, boolean isChecked) {
    if (cbSelectSelectAll.isChecked()) {
      selectAllItems();
    } else {
      clearSelection();
    }
  }

  /**
   * Dereferences the adapter, so it is only valid after onViewCreated.
   */
  public void clearSelection() {
    adapter.clearSelection();
    updateSelection();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_photo_timeline;
  }

  @Override
  public void onPause() {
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
    super.onViewCreated(view, savedInstanceState);
    // Without a list, the activity is finished and nothing below runs.
    if (mediaList == null) {
      getActivity().finish();
      return;
    }
    setMenuListener(DisplayMode.EXPANDED_VIEW);
    buildRows();
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
    rvPhotoTimeline.setLayoutManager(gridLayoutManager);
    rvPhotoTimeline.setItemAnimator(null);
    adapter = new PhotoTimelineExpandedAdapter(getContext(), rows, showHeaders, this);
    rvPhotoTimeline.setAdapter(adapter);
    try {
      // A saved position above 0 is used once and then reset to 0; otherwise, or if reading it
      // throws, the last fileSourceId is used.
      if (AppPreferences.getInstance().getScrollViewPosition() > 0) {
        rvPhotoTimeline.scrollToPosition(AppPreferences.getInstance().getScrollViewPosition());
        AppPreferences.getInstance().setScrollViewPosition(0);
      } else {
        rvPhotoTimeline.scrollToPosition(fileSourceId);
      }
    } catch (Exception ex) {
      rvPhotoTimeline.scrollToPosition(fileSourceId);
    }
    // Headers take the full span count (4) so each starts its own line; items take 1, giving four
    // per line.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int pos) {
        if (rows.get(pos).isHeader()) {
          return gridLayoutManager.getSpanCount(); // number of columns of the grid
        } else {
          return 1;
        }
      }
    });
    rvPhotoTimeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // GridLayoutManager is a LinearLayoutManager, so the first branch handles this grid;
        // fileSourceId becomes the first fully visible position, or RecyclerView.NO_POSITION (-1)
        // when none is.
        if (rvPhotoTimeline.getLayoutManager() instanceof LinearLayoutManager) {
          fileSourceId = ((LinearLayoutManager) rvPhotoTimeline.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
          fileSourceId = ((GridLayoutManager) rvPhotoTimeline.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
      }
    });
  }

  /**
   * Only starts action mode; index and item are not used.
   */
  @Override
  public void onItemLongClick(int index, TimelineRow item) {
    if (!isActionModeActive()) {
      startActionMode(false);
    }

  }

  @Override
  public void onItemClick(int positionStart, int positionEnd, TimelineRow selectedRow) {
    if (isActionModeActive()) {
      refreshRange(positionStart, positionEnd, selectedRow);
    } else {
      if (selectedRow.isHeader()) {
        Intent intent = new Intent(getContext(), PhotoDirectoryActivity.class);
        // Hands over the bucket's own item list rather than a copy.
        PhotoDirectoryActivity.selectedFiles = dateBuckets.get(selectedRow.getName()).getItems();
        PhotoDirectoryActivity.fontFolder = selectedRow.getName();
        intent.putExtra("memorySourceString", storageType);
        getActivity().startActivityForResult(intent, 4444);
      } else {
        FileItem selectedMedia = selectedRow.getMedia();
        int start = 0;
        List<FileItem> mediaItems = new ArrayList<>();
        // start counts media rows only. With the rows from buildRows, clicking row 5 gives start
        // 3. If the same media appears twice, the last match wins.
        for (TimelineRow row : rows) {
          if (!row.isHeader()) {
            mediaItems.add(row.getMedia());
            if (selectedMedia.equals(row.getMedia())) {
              start = mediaItems.size() - 1;
            }
          }
        }

        int videoAdapterId = QueryCache.getInstance().setItemList(mediaItems);
        Intent intent = new Intent(getContext(), MediaViewerActivity.class);
        ImageAudioArgs imageviewerArgs = new ImageAudioArgs(selectedMedia, selectedMedia, SortOrder.DESCENDING, SortField.DATE_MODIFIED, FileCategory.IMAGE, StorageLocation.fromScheme(selectedMedia.getUri().getScheme()), 0, -1, videoAdapterId, start, "Media");
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageAudioArgs", imageviewerArgs);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 3333);

      }
    }
  }

  /**
   * Grouping step used only while building rows and for header-click lookups.
   */
  private class DateBucket {
    private String name;
    private Set<String> locations;
    private List<FileItem> items;
    private long date;

    DateBucket(long date, String name, Set<String> locations, List<FileItem> items) {
      this.name = name;
      this.locations = locations;
      this.items = items;
      this.date = date;
    }

    public long getDate() {
      return date;
    }

    public String getName() {
      return name;
    }

    public Set<String> getLocations() {
      return locations;
    }

    public List<FileItem> getItems() {
      return items;
    }

    public void setLocations(Set<String> locations) {
      this.locations = locations;
    }

    public void setItems(List<FileItem> items) {
      this.items = items;
    }
  }

  /**
   * A header row carries count with null media and index 0. An item row carries media and its
   * header's position, with count 0. selected is per row.
   */
  public class TimelineRow {
    private String name;
    private Set<String> locations;
    private int count;
    private FileItem media;
    private long date;
    private boolean header;
    private boolean selected;
    private int index;

    TimelineRow(long date, String name, Set<String> locations, int count) {
      this.name = name;
      this.locations = locations;
      this.date = date;
      header = true;
      this.count = count;
      this.selected = false;
    }

    TimelineRow(long date, String name, Set<String> locations, FileItem media, int index) {
      this.name = name;
      this.locations = locations;
      this.media = media;
      this.date = date;
      header = false;
      this.index = index;
      this.selected = false;
    }

    public String getName() {
      return name;
    }

    public int getIndex() {
      return index;
    }

    public Set<String> getLocations() {
      return locations;
    }

    public int getCount() {
      return count;
    }

    public FileItem getMedia() {
      return media;
    }

    public boolean isHeader() {
      return header;
    }

    public boolean isSelected() {
      return selected;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }
  }
}
