/*
 * Shows photos grouped by location in a three-column grid and opens a timeline for one location
 * when its cell is tapped. newInstance stores the photo list, title, metadata and storage source
 * directly in fields. onViewCreated closes the host activity if the list is absent; otherwise it
 * groups the photos and hands the sorted groups to the adapter. Adapter positions index the same
 * locationGroups list, so onPlaceClick can look up the tapped location. The static
 * selectedPositions list records tapped positions and is shared by every instance.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.PhotoTimelineActivity;
import com.valtalix.mz.appui.adapter.PhotoPlacesAdapter;

import app.preferences.LayoutFragment;

import album.FileItem;
import model.StorageLocation;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPlacesFragment extends LayoutFragment implements PhotoPlacesAdapter.PlaceClickListener {

  @BindView(R.id.rvPhotoPlaces)
  RecyclerView rvPhotoPlaces;

  private List<FileItem> places;
  private String sourceTitle;
  private StorageLocation memorySource;
  private FileItem fileMetaData;
  private List<LocationGroup> locationGroups;
  private PhotoPlacesAdapter adapter;
  public static List<Integer> selectedPositions = new ArrayList<>();


  @Override
  public void readArguments() {

  }

  /**
   * The data goes into fields, not the arguments bundle, so only an instance made here has places
   * set, and readArguments has nothing to read.
   */
  public static PhotoPlacesFragment newInstance(List<FileItem> places, String appBartitle, FileItem fileMetaData,  StorageLocation memorySource) {
    PhotoPlacesFragment fragment = new PhotoPlacesFragment();
    fragment.places = places;
    fragment.sourceTitle = appBartitle;
    fragment.fileMetaData =fileMetaData;
    fragment.memorySource = memorySource;
    return fragment;
  }

  @Override
  public void onPlaceLongClick(int position) {


  }

  @Override
  public void onPlaceClick(int position) {
    // Each position is recorded once; repeated taps on the same cell add nothing.
    if(!selectedPositions.contains(position))
      selectedPositions.add(position);
    Intent photoTimeLineIntent = new Intent(getContext(), PhotoTimelineActivity.class);
    Bundle timeLinebundle = new Bundle();
    // The location string is used twice: as the search keyword and as the timeline's app bar
    // title.
    timeLinebundle.putString("geoLocationKeyword", locationGroups.get(position).getLocation());
    timeLinebundle.putSerializable("memorySourceString", memorySource);
    timeLinebundle.putSerializable("appBarTitle", locationGroups.get(position).getLocation());
    timeLinebundle.putBoolean("showGeoLocation", true);
    timeLinebundle.putSerializable("fileMetaData", fileMetaData);
    photoTimeLineIntent.putExtras(timeLinebundle);
    startActivity(photoTimeLineIntent);

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops items added earlier, so only this fragment's menu shows; the new
    // folder, more and search items are then hidden.
    menu.clear();
    inflater.inflate(R.menu.menu_search_add_more, menu);
    menu.findItem(R.id.action_new_folder).setVisible(false);
    menu.findItem(R.id.action_more).setVisible(false);
    menu.findItem(R.id.action_search_files).setVisible(false);
    super.onCreateOptionsMenu(menu, inflater);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        // Both handled cases still fall through to the superclass call, whose result is returned.
        getActivity().onBackPressed();
        break;
      case R.id.action_search_files:
        Toast.makeText(getContext(), "Search Icon clicked", Toast.LENGTH_LONG).show();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    ((BaseActivity) getActivity()).getSupportActionBar().setTitle(sourceTitle);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without photos there is nothing to show, so the host activity is closed. Grouping must run
    // before the adapter is built, because the adapter receives locationGroups.
    if (places == null) {
      getActivity().finish();
      return;
    }
    groupByLocation();
    rvPhotoPlaces.setLayoutManager(new GridLayoutManager(getContext(), 3));
    adapter = new PhotoPlacesAdapter(getContext(), locationGroups, this);
    rvPhotoPlaces.setAdapter(adapter);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_photo_places;
  }

  // Groups the photos by location, largest groups first.
  private void groupByLocation() {
    Map<String, LocationGroup> groupMap = new HashMap<>();
    // Photos are bucketed by their location string in one pass. A null location is a valid HashMap
    // key, so such photos form one group of their own.
    for (FileItem place : places) {
      String location = place.getLocation();

      LocationGroup oldGroup = groupMap.get(location);
      if (oldGroup != null) {
        // getItems returns the group's own list, so the add updates the group in place; setItems
        // and put then store the same objects again.
        List<FileItem> items = oldGroup.getItems();
        items.add(place);
        LocationGroup.setItems(oldGroup, items);
        groupMap.put(location, oldGroup);
      } else {
        List<FileItem> list = new ArrayList<>();
        list.add(place);
        groupMap.put(location, new LocationGroup(location, list));
      }
    }
    // HashMap iteration order is unspecified, so groups of equal size come out in no fixed order,
    // since the sort compares only item counts. Example: locations A, B, A give A with two items
    // and B with one, and the comparator returns -1 for A against B, so A comes first.
    locationGroups = new ArrayList<>(groupMap.values());
    Collections.sort(locationGroups, new Comparator<LocationGroup>() {
      @Override
      public int compare(LocationGroup o1, LocationGroup o2) {
        if (o1.getItems().size() < o2.getItems().size()) {
          return 1;
        }
        if (o1.getItems().size() > o2.getItems().size()) {
          return -1;
        }
        return 0;
      }
    });
  }

  /**
   * Holds one location and the photos taken there; setItems is static and package-visible so the
   * enclosing fragment can replace a group's list.
   */
  public static class LocationGroup {
    private List<FileItem> items;

    private String location;

    LocationGroup(String location, List<FileItem> items) {
      this.location = location;
      this.items = items;
    }

    static void setItems(LocationGroup group, List items) {
      group.items = items;
    }

    public String getLocation() {
      return location;
    }

    public List<FileItem> getItems() {
      return items;
    }
  }

}
