/*
 * Shows the storage locations a backup can go to in a two-column grid, or an empty-state panel
 * when StorageManager reports none. A tapped location other than SDCARD becomes selectedLocation
 * and is passed to the host activity, which must implement LocationSelectionListener. A tap on
 * SDCARD goes to showSdCardPrompt, whose body is empty, so that tap changes nothing. The add-cloud
 * and cloud-login click handlers also have empty bodies.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.StorageSettings;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.ui.adapter.StorageLocationsAdapter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

public class WhereToBackupFragment extends BaseFragment {

  @BindView(R.id.rv_backup_loc)
  RecyclerView rvBackUpLocations;

  @BindView(R.id.ll_where_to_back_up_empty_state)
  LinearLayout llWhereToBackupEmptyState;

  @BindView(R.id.ll_where_to_back_up_list)
  LinearLayout llWhereToBackUpList;

  @BindView(R.id.tv_add_cloud)
  TextViewCustomFont tvAddCloud;

  @BindView(R.id.tv_no_locations_desc)
  TextView tvNoLocationsDesc;

  /**
   * The current choice, read from the arguments under selectedBackupLocation and passed to the
   * adapter as the initial highlight; null when the key is absent.
   */
  private MemorySource selectedLocation;
  private LocationSelectionListener listener;
  private List<String> locationPaths = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_where_to_backup_location, container, false);
    // Views must be bound before loadLocations touches them.
    ButterKnife.bind(this, view);
    loadLocations();
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof LocationSelectionListener) {
      listener = (LocationSelectionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnBackUpLocationUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so the fragment holds no reference to the activity after detach.
    listener = null;
  }

  @Override
  public void readArguments() {
    // Requires an arguments Bundle to be set, and the stored value must be a MemorySource or the
    // cast throws.
    selectedLocation = (MemorySource) getArguments().getSerializable(
        "selectedBackupLocation");
  }

  @Override
  public int getLayoutId() {
    // Returns 0 here; onCreateView inflates fragment_where_to_backup_location itself without
    // calling super.
    return 0;
  }

  private final StorageLocationsAdapter.OnLocationSelectedListener locationClickListener = location -> {
    if (location.equals(MemorySource.SDCARD)) {
      showSdCardPrompt();
    } else {
      selectLocation(location);
    }
  };

  @OnClick(R.id.tv_cloud_login)
  public void onBuyNowFenneDexClicked(View view) {
  }

  /**
   * Click handler of the add-cloud button; does nothing.
   */
  @OnClick(R.id.tv_add_cloud)
  public void addCloudAccount(View view) {

  }


  /**
   * Stores the choice before notifying the host, so the fragment's state matches what it reports.
   */
  private void selectLocation(MemorySource location) {
    selectedLocation = location;
    listener.onLocationSelected(location);
  }

  /**
   * Load available locations
   */
  private void loadLocations() {
    final List<MemorySource> availableLocations = StorageManager.getInstance()
        .getBackupLocations();

    // With no locations, the list panel is hidden and no adapter is set.
    if (availableLocations.size() == 0) {
      llWhereToBackupEmptyState.setVisibility(View.VISIBLE);
      llWhereToBackUpList.setVisibility(View.GONE);
    } else {
      // hasCloudAccount returns false for any list, so tvAddCloud is shown whenever locations
      // exist.
      if (hasCloudAccount(availableLocations)) {
        tvAddCloud.setVisibility(View.GONE);
      } else {
        tvAddCloud.setVisibility(View.VISIBLE);
      }

      rvBackUpLocations.setLayoutManager(new GridLayoutManager(getActivity(), 2));

      StorageLocationsAdapter locationsAdapter = new StorageLocationsAdapter(availableLocations,
              getActivity(), locationClickListener, selectedLocation, StorageSettings.AVAILABLE_BACKUP_LOCATIONS);
      rvBackUpLocations.setAdapter(locationsAdapter);
    }
  }

  private boolean hasCloudAccount(List<MemorySource> availableLocations) {
    return false;
  }

  private void showSdCardPrompt() {
  }

  /**
   * Callback interface to send data back to activity
   */
  public interface LocationSelectionListener {

    /**
     * Update selected location
     */
    void onLocationSelected(MemorySource location);

  }
}
