/*
 * Shows a list of media files as a four-column grid, grouped under full-width date headers with
 * the newest date first. groupByDate puts the files into buckets by their formatted modification
 * date, then flattens the buckets into timelineItems, where each header is followed by its photos.
 * The adapter, the span lookup and the click handlers all index into that same list. A header
 * click opens PhotoDirectoryActivity with that date's files, and a photo click opens
 * MediaViewerActivity at that photo. In action mode, clicks only redraw the touched rows and
 * refresh the select-all state.
 */
package com.valtalix.mz.ui.fragments;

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
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewMode2;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.helper.FileSelectionHelper;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.activity.PhotoDirectoryActivity;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.adapter.PhotoTimelineExpandedAdapter;
import com.valtalix.mz.ui.args.ImageAudioArgs;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.utils.FontManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The expanded mode of the timeline; createAlternateFragment returns the collapsed fragment built
 * from the same list, title, source and checkbox flag.
 */
public class PhotoTimelineExpandedFragment extends PhotoTimelineBaseFragment
    implements PhotoTimelineExpandedAdapter.ExpandedListener {
  @BindView(R.id.rvPhotoTimeline)
  RecyclerView rvPhotoTimeline;

  /**
   * Set only by newInstance and not by the arguments bundle, so an instance built through the
   * empty constructor has it null, and onViewCreated then finishes the activity.
   */
  private List<FileMetaData> mediaList;
  private PhotoTimelineExpandedAdapter adapter;
  private String title;
  /**
   * Keyed by the formatted date label, so two files share a group exactly when DateFormatter gives
   * them the same string; onItemClick looks groups up by a header's label.
   */
  private Map<String, DateGroup> dateGroups;
  /**
   * Flat adapter data in which each header is followed by the photos of its group, and each photo
   * item stores the index of its header.
   */
  private List<TimelineItem> timelineItems;

  /**
   * Passed to the adapter and carried over to the alternate fragment.
   */
  private boolean showCheckboxes = false;

  public PhotoTimelineExpandedFragment() {

  }

  /**
   * Fields are assigned directly, so the list object is shared with the caller rather than copied.
   */
  public static PhotoTimelineExpandedFragment newInstance(List<FileMetaData> mediaList, String title, MemorySource memorySource, boolean mShowCheckboxes) {
    PhotoTimelineExpandedFragment fragment = new PhotoTimelineExpandedFragment();
    fragment.mediaList = mediaList;
    fragment.title = title;
    fragment.memorySource = memorySource;
    fragment.showCheckboxes = mShowCheckboxes;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Binds rvPhotoTimeline and the select-all checkbox, which onViewCreated and the selection
    // methods use.
    ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without data there is nothing to group, so the screen is closed rather than left empty.
    if (mediaList == null) {
      getActivity().finish();
      return;
    }
    setViewType(ViewMode2.EXPANDED_VIEW);
    // Must run before the adapter is built, since it fills timelineItems, which the adapter and
    // the span lookup read.
    groupByDate();

    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
    rvPhotoTimeline.setLayoutManager(layoutManager);
    // With no item animator, the notifyItemChanged calls made on selection redraw rows without
    // animation.
    rvPhotoTimeline.setItemAnimator(null);
    adapter = new PhotoTimelineExpandedAdapter(getContext(), timelineItems, showCheckboxes, this);
    rvPhotoTimeline.setAdapter(adapter);
    try {
      // A saved scroll position above zero is used once and then reset to 0. Otherwise, or if
      // reading the preference throws, the list scrolls to sourceId, which the scroll listener
      // below keeps current.
      if (AppPreferences.getInstance().getLastScrollPosition() > 0) {
        rvPhotoTimeline.scrollToPosition(AppPreferences.getInstance().getLastScrollPosition());
        AppPreferences.getInstance().setLastScrollPosition(0);
      } else {
        rvPhotoTimeline.scrollToPosition(sourceId);
      }
    } catch (Exception e) {
      rvPhotoTimeline.scrollToPosition(sourceId);
    }

    // Date headers take the whole row, photos a single cell
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        // Example: with 4 spans a header returns 4 and sits alone on its row, so a group of 5
        // photos fills one row of 4 and a row of 1 before the next header.
        return timelineItems.get(i).isHeader() ? layoutManager.getSpanCount() : 1;
      }
    });
    rvPhotoTimeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Stores the first completely visible position in sourceId; it is -1 when no row is fully
        // visible.
        if (rvPhotoTimeline.getLayoutManager() instanceof LinearLayoutManager) {
          sourceId = ((LinearLayoutManager) rvPhotoTimeline.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        } else {
          sourceId = ((GridLayoutManager) rvPhotoTimeline.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
      }
    });
  }

  @Override
  public void onResume() {
    // Setting the title on resume restores it each time the fragment returns to the foreground;
    // the text uses the common_sans_regular.otf typeface, and the host must be a BaseActivity with
    // an action bar.
    super.onResume();
    ((BaseActivity)getActivity()).getSupportActionBar().setTitle(FontManager.getInstance().getTypeface(getActivity(),
            title, "common_sans_regular.otf"));
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_photo_timeline;
  }

  @Override
  public void onSelectionCleared() {

  }

  /**
   * Counts every adapter row as the adapter reports it, and gives 0 before the adapter exists.
   */
  @Override
  public int getItemCount() {
    if (adapter != null)
      return adapter.getItemCount();
    return 0;
  }

  @Override
  public int getSelectedCount() {
    if (adapter != null)
      return adapter.countSelected();
    return 0;
  }

  /**
   * Returns a new list, so callers can change it without touching the adapter's own collection.
   */
  @Override
  public List<FileMetaData> getSelectedItems() {
    List<FileMetaData> selectedItems = new ArrayList<>();
    if (adapter != null) {
      selectedItems.addAll(adapter.getSelectedItems());
    }

    return selectedItems;
  }

  /**
   * Turns the adapter's selection mode on or off and shows the select-all bar only while the mode
   * is on.
   */
  @Override
  public void setSelectionEnabled(boolean state) {
    if (adapter != null)
      adapter.setSelectionMode(state);

    if (llSelectSelectAll != null) {
      if (state) llSelectSelectAll.setVisibility(View.VISIBLE);
      else llSelectSelectAll.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the checkbox's own state instead of the checked argument. Checking it selects
   * everything; unchecking it clears the selection through finishActionMode.
   */
  @OnCheckedChanged(R.id.cbSelectSelectAll)
  public void checkChanged(CompoundButton button, boolean checked) {
    if (cbSelectSelectAll.isChecked()) selectAll();
    else finishActionMode();
  }

  @Override
  public void selectAll() {
    if (adapter != null)
      adapter.selectAll();

    updateSelectionState();
  }

  @Override
  public PhotoTimelineBaseFragment createAlternateFragment() {
    return PhotoTimelineCollapsedFragment.newInstance(mediaList, title, memorySource, showCheckboxes);
  }

  /**
   * Compares the selection with mediaList.size(). Example: with 10 files, 4 selected shows the
   * half-check drawable, 10 selected shows the full check and checks the box, and 0 unchecks it.
   */
  @Override
  public void refreshSelectionUi() {
    int selectedCount = getSelectedCount();
    if (selectedCount > 0) {
      if (selectedCount == mediaList.size()) {
        cbSelectSelectAll.setButtonDrawable(R.drawable.check_small);
        cbSelectSelectAll.setChecked(true);
      } else if (selectedCount < mediaList.size()) {
        cbSelectSelectAll.setButtonDrawable(R.drawable.half_check);
      }
    } else {
      cbSelectSelectAll.setChecked(false);
      cbSelectSelectAll.setButtonDrawable(R.drawable.uncheck_white_small);
    }
  }

  /**
   * Clears the adapter's selection, then calls updateSelectionState so the selection UI follows;
   * the adapter must already exist.
   */
  public void finishActionMode() {
    adapter.clearSelection();
    updateSelectionState();
  }

  // Builds the flat list of date headers followed by their photos, newest date first
  private void groupByDate() {
    // Rebuilt from scratch on each call, so a second call does not duplicate groups.
    dateGroups = new HashMap<>();
    for (FileMetaData media : mediaList) {
      Long date = media.getDateModified();
      // The label, not the raw timestamp, is the key: files whose timestamps differ but format to
      // the same date join one group.
      String dateString = DateFormatter.getInstance().formatDate(getContext(), date);
      DateGroup dateGroup = dateGroups.get(dateString);
      if (dateGroup != null) {
        List<FileMetaData> files = dateGroup.items;
        files.add(media);

        // keys collects the distinct non-empty locations of the group's files. It stays null until
        // some file has a location, then a set is created; for example, files with locations A,
        // none and A give the set {A}.
        Set<String> currentKeys = dateGroup.keys;
        String location = media.getLocation();
        if (location != null && location.length() > 0) {
          if (currentKeys == null) {
            currentKeys = new HashSet<>();
          }
          currentKeys.add(media.getLocation());
        }

        // Writing the set back matters when it was just created here; the list and the map entry
        // are already the same objects.
        dateGroup.keys = currentKeys;
        dateGroup.items = files;
        dateGroups.put(dateString, dateGroup);
      } else {
        List<FileMetaData> files = new ArrayList<>();
        files.add(media);

        String location = media.getLocation();
        Set<String> currentKeys = null;
        if (location != null && location.length() > 0) {
          currentKeys = new HashSet<>();
          currentKeys.add(media.getLocation());
        }
        // The group's timestamp is that of the first file seen with this label, and later files do
        // not change it.
        DateGroup group = new DateGroup(date, dateString, currentKeys, files);
        dateGroups.put(dateString, group);
      }
    }

    List<DateGroup> dateGroupList = new ArrayList<>(dateGroups.values());
    // Orders groups by that timestamp, larger first. Groups with equal timestamps keep the
    // unspecified order of the HashMap values.
    Collections.sort(dateGroupList, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return compareGroups((DateGroup) o1, (DateGroup) o2);
      }

      public int compareGroups(DateGroup o1, DateGroup o2) {
        if (o1.timestamp < o2.timestamp) {
          return 1;
        }
        if (o1.timestamp > o2.timestamp) {
          return -1;
        }
        return 0;
      }
    });

    timelineItems = new ArrayList<>();
    for (DateGroup group : dateGroupList) {
      // index is the position the header takes in timelineItems, and it is stored in each of its
      // photo items. Example: groups of 3 and 2 files give header 0 with photos 1 to 3, then
      // header 4 with photos 5 and 6.
      int index = timelineItems.size();
      // A header row carries the number of photos in its group.
      timelineItems.add(new TimelineItem(group.timestamp, group.dateLabel, group.keys, group.items.size()));
      for (FileMetaData media : group.items) {
        timelineItems.add(new TimelineItem(group.timestamp, group.dateLabel, group.keys, media, index));
      }
    }
  }

  /**
   * In action mode a click only redraws rows through refreshItems. Outside action mode, a header
   * opens its date's files and a photo opens the viewer.
   */
  @Override
  public void onItemClick(int pos, int anchorPos, TimelineItem item) {
    if (isActionModeActive()) {
      refreshItems(pos, anchorPos, item);
    } else {
      if (item.isHeader()) {
        Intent intent = new Intent(getContext(), PhotoDirectoryActivity.class);
        // Data reaches PhotoDirectoryActivity through its static fields rather than the intent, so
        // the header's label must still be a key in dateGroups. The result goes to the host
        // activity under request code 4444.
        PhotoDirectoryActivity.selectedFiles = dateGroups.get(item.getDateLabel()).items;
        PhotoDirectoryActivity.currentPath = item.getDateLabel();
        intent.putExtra("memorySourceString", memorySource);
        getActivity().startActivityForResult(intent, 4444);
        return;
      } else {
        FileMetaData clickedMedia = item.getMedia();
        List<FileMetaData> medias = new ArrayList<>();
        int selectionIndex = 0;
        // Rebuilds the photo list without headers and finds the clicked photo by equals. If
        // several match the last one wins, and if none match the index stays 0. Example: with
        // headers at 0 and 4, clicking row 5 gives index 3.
        for (TimelineItem timelineItem : timelineItems) {
          if (timelineItem.isHeader())
            continue;
          else {
            medias.add(timelineItem.getMedia());
            if (clickedMedia.equals(timelineItem.getMedia())) {
              selectionIndex = medias.size() - 1;
            }
          }
        }
        int index = FileSelectionHelper.getInstance().getCount(medias);
        Intent intent = new Intent(getContext(), MediaViewerActivity.class);
        // Tells the viewer the list is sorted descending by modification date, and takes the
        // memory source from the scheme of the clicked file's URI.
        ImageAudioArgs imageAudioArgs = new ImageAudioArgs(clickedMedia, clickedMedia, SortOrder.DESCENDING, SortField.DATE_MODIFIED,
                FileType.IMAGE, MemorySource.fromScheme(clickedMedia.getUri().getScheme()),
                0, -1, index, selectionIndex, "Media");
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageAudioArgs", imageAudioArgs);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 3333);
      }
    }
  }

  @Override
  public void onPause() {
    // Cancels pending Picasso requests under this tag, so image loads stop while the fragment is
    // paused.
    Picasso.with(getActivity()).cancelTag("MemoryZone");
    super.onPause();
  }

  @Override
  public void onItemLongClick(int pos, TimelineItem item) {
    // A long click acts only when action mode is not already active.
    if (!isActionModeActive()) {
      setMultiSelectMode(false);
    }
  }

  /**
   * For a header, redraws rows pos through anchorPos inclusive; for example, pos 4 and anchorPos 6
   * give a range of 3 rows. For a photo, it redraws the row at pos and the row at anchorPos.
   */
  private void refreshItems(int pos, int anchorPos, TimelineItem item) {
    if (item.isHeader())
      adapter.notifyItemRangeChanged(pos, (anchorPos - pos + 1));
    else {
      adapter.notifyItemChanged(pos);
      adapter.notifyItemChanged(anchorPos);
    }
    updateSelectionState();
  }

  /**
   * Working bucket for one date label during grouping; keys is null when none of its files has a
   * location.
   */
  private class DateGroup {
    private String dateLabel;
    private Set<String> keys;
    private List<FileMetaData> items;
    private long timestamp;

    DateGroup(long timestamp, String dateLabel, Set<String> keys, List<FileMetaData> items) {
      this.dateLabel = dateLabel;
      this.keys = keys;
      this.items = items;
      this.timestamp = timestamp;
    }
  }

  /**
   * One adapter row: a header built with itemCount, or a photo built with media and its header's
   * position. Fields the chosen constructor does not set keep their defaults: media is null for
   * headers, and itemCount is 0 for photos.
   */
  public class TimelineItem {
    private boolean isHeader;
    private FileMetaData media;
    private String dateLabel;
    private Set<String> keys;
    /**
     * Per-row selection flag, false after either constructor.
     */
    private boolean checked;
    private int itemCount;
    private int position;
    private long timestamp;

    TimelineItem(long timestamp, String dateLabel, Set<String> keys, FileMetaData media, int position) {
      this.dateLabel = dateLabel;
      this.keys = keys;
      this.media = media;
      this.timestamp = timestamp;
      isHeader = false;
      this.position = position;
      this.checked = false;
    }

    TimelineItem(long timestamp, String dateLabel, Set<String> keys, int itemCount) {
      this.dateLabel = dateLabel;
      this.keys = keys;
      this.timestamp = timestamp;
      isHeader = true;
      this.itemCount = itemCount;
      this.checked = false;
    }

    public String getDateLabel() {
      return dateLabel;
    }

    public Set<String> getKeys() {
      return keys;
    }

    public FileMetaData getMedia() {
      return media;
    }

    public boolean isHeader() {
      return isHeader;
    }

    public int getItemCount() {
      return itemCount;
    }

    public int getPosition() {
      return position;
    }

    public boolean isChecked() {
      return checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }
  }
}
