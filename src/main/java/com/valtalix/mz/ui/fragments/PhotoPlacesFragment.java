/*
 * Shows a three-column grid of places built by grouping the given media files by their
 * geo-location string, with the largest groups first. newInstance stores the inputs directly in
 * fields. onViewCreated finishes the host activity when there is no file list; otherwise it groups
 * the files and attaches the adapter. Clicking a place records its index in a static list shared
 * by every instance, then opens PhotoTimelineActivity filtered by that place name, passing along
 * the stored memory source and file metadata.
 */
package com.valtalix.mz.ui.fragments;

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
import com.valtalix.mz.model.MemorySource;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.activity.BaseActivity;
import com.valtalix.mz.ui.activity.PhotoTimelineActivity;
import com.valtalix.mz.ui.adapter.PhotoPlacesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPlacesFragment extends BaseFragment implements PhotoPlacesAdapter.PlaceListener {
    @BindView(R.id.rvPhotoPlaces)
    RecyclerView rvPhotoPlaces;
    private PhotoPlacesAdapter adapter;
    private String title;
    private List<FileMetaData> mediaFiles;
    private FileMetaData fileMetaData;
    private MemorySource memorySource;
    private List<PlaceGroup> placeGroups;
    /**
     * Static, so the recorded positions outlive this fragment and are shared with any other
     * instance; each index is stored at most once.
     */
    public static List<Integer> clickedPositions = new ArrayList<>();

    public static PhotoPlacesFragment newInstance(List<FileMetaData> lst, String title, FileMetaData fileMetaData,
            MemorySource mSource) {
        PhotoPlacesFragment fragment = new PhotoPlacesFragment();
        // These fields are not saved to a Bundle, so a fragment recreated by the system starts
        // with them null.
        fragment.mediaFiles = lst;
        fragment.title = title;
        fragment.fileMetaData = fileMetaData;
        fragment.memorySource = mSource;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing list, for example after recreation, ends the host activity instead of showing
        // an empty grid.
        if (this.mediaFiles == null) {
            getActivity().finish();
            return;
        }
        groupByPlace();
        rvPhotoPlaces.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PhotoPlacesAdapter(getContext(), placeGroups, this);
        rvPhotoPlaces.setAdapter(adapter);
    }

    private void groupByPlace() {
        Map<String, PlaceGroup> placesMap = new HashMap<>();
        // HashMap accepts a null key, so files whose location is null would form a group of their
        // own.
        for (FileMetaData fileMetaData : mediaFiles) {
            String key = fileMetaData.getGeoLocation();
            PlaceGroup g = placesMap.get(key);
            if (g != null) {
                List<FileMetaData> files = g.getFiles();
                files.add(fileMetaData);
                g.files = files;
                placesMap.put(key, g);
            } else {
                List<FileMetaData> files = new ArrayList<>();
                files.add(fileMetaData);
                placesMap.put(key, new PlaceGroup(key, files));
            }
        }
        // HashMap iteration order is unspecified, so the order among groups of equal size is
        // unspecified too.
        placeGroups = new ArrayList<>(placesMap.values());
        // Places holding the most files come first
        Collections.sort(placeGroups, new Comparator<PlaceGroup>() {

            @Override
            public int compare(PlaceGroup o1, PlaceGroup o2) {
                // Sorts in descending order of size: groups of sizes 2, 5 and 3 come out as 5, 3,
                // 2.
                if (o1.getFiles().size() < o2.getFiles().size()) {
                    return 1;
                } else if (o1.getFiles().size() > o2.getFiles().size()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_places;
    }

    @Override
    public void readArguments() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, then hides three items of the inflated menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search_add_more, menu);
        MenuItem item = menu.findItem(R.id.action_new_folder);
        item.setVisible(false);
        item = menu.findItem(R.id.action_more);
        item.setVisible(false);
        item = menu.findItem(R.id.action_search_files);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button acts like the back button.
                getActivity().onBackPressed();
                break;
            case R.id.action_search_files:
                Toast.makeText(getContext(), "Search Icon clicked", Toast.LENGTH_LONG).show();
                break;
        }
        // The superclass is always called, even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlaceClicked(int position) {
        // contains compares boxed Integer values, so clicking the same place twice records it
        // once.
        if (!clickedPositions.contains(position)) {
            clickedPositions.add(position);
        }
        Intent intent = new Intent(getContext(), PhotoTimelineActivity.class);
        Bundle bundle = new Bundle();
        // The place name is the geo-location key from grouping; it is used as the search keyword
        // and as the app bar title.
        bundle.putString("geoLocationKeyword", placeGroups.get(position).getName());
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putSerializable("appBarTitle", placeGroups.get(position).getName());
        bundle.putBoolean("showGeoLocation", true);
        bundle.putSerializable("fileMetaData", fileMetaData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPlaceLongClicked(int position) {

    }

    /**
     * Inner class holding one geo-location key and the files that share it; the sort in
     * groupByPlace orders groups by the size of that list.
     */
    public class PlaceGroup {
        private String name;
        private List<FileMetaData> files;

        PlaceGroup(String name, List<FileMetaData> files) {
            this.name = name;
            this.files = files;
        }

        public String getName() {
            return name;
        }

        public List<FileMetaData> getFiles() {
            return files;
        }
    }
}
