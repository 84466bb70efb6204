/*
 * Lets the user choose a backup destination from the storage locations that StorageManager2
 * reports, shown in a two-column grid. It reports the choice to the host activity, which must
 * implement OnBackUpLocationUpdatedListener. The listener is set in onAttach and cleared in
 * onDetach. Choosing the SD card first runs a write-permission test on its root, and it is only
 * selected if the test succeeds. Any other location is selected at once. onCreateView inflates the
 * layout, binds the views through ButterKnife, and then fills the grid.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.StorageLocationsAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.preferences.LayoutFragment;
import app.permission.StorageManager2;
import app.browse.TreeNode;

import d3.CreatedFolder;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import model.BackupLocationType;
import model.StorageLocation;

public class WhereToBackupFragment extends LayoutFragment {
    private OnBackUpLocationUpdatedListener listener;
    /**
     * Starts from the "selectedBackupLocation" argument and is passed to the adapter so the
     * current choice can be marked. Each new selection replaces it.
     */
    private StorageLocation selectedLocation;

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

    private List<String> paths = new ArrayList<>();

    private final StorageLocationsAdapter.LocationSelectListener locationClickListener = new StorageLocationsAdapter.LocationSelectListener() {
        @Override
        public void onLocationSelected(StorageLocation loc) {
            // SDCARD goes through the permission test. Every other location is reported directly.
            if (loc.equals(StorageLocation.SDCARD)) {
                doOnSdCard();
            } else {
                selectLocation(loc);
            }
        }
    };

    @OnClick(R.id.tv_cloud_login)
    public void onBuyNowFenneDexClicked(View view) {
    }

    private void doOnSdCard() {
        // The card is taken once a write test on its root passes, as the destination picker does.
        StorageManager2 storageManager = StorageManager2.getInstance();
        // The callbacks may arrive off the UI thread, so both switch to it. Both also check
        // getActivity() first, so a fragment that has been detached by then does nothing.
        storageManager.requestWritePermissionTest(storageManager.findRootOfType(StorageLocation.SDCARD),
                new ResultCallback<CreatedFolder>() {
                    @Override
                    public void onSuccess(CreatedFolder createdFolder) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> selectLocation(StorageLocation.SDCARD));
                        }
                    }

                    @Override
                    public void onError(TreeNode error) {
                        final AppCompatActivity activity = (AppCompatActivity) getActivity();
                        if (activity != null) {
                            // The error's own message is shown, and no location is selected.
                            activity.runOnUiThread(() -> Toast.makeText(activity,
                                    error.getMessage(), Toast.LENGTH_SHORT).show());
                        }
                    }
                }, (AppCompatActivity) getActivity());
    }

    @OnClick(R.id.tv_add_cloud)
    public void addCloudAccount(View view) {
    }

    // Always reports no cloud account, so the add-cloud option stays visible.
    private boolean hasCloudAccount(List<StorageLocation> availableLocations) {
        return false;
    }

    /**
     * The host gets the new location at once. This relies on listener being set, which is only
     * true between onAttach and onDetach.
     */
    private void selectLocation(StorageLocation loc) {
        this.selectedLocation = loc;
        listener.onBackUpLocationUpdated(selectedLocation);
    }

    private void showLocations() {
        List<StorageLocation> availableLocations = StorageManager2.getInstance().getAvailableStorageTypes();

        // With no locations, only the empty-state layout is shown and the list layout is hidden.
        if (availableLocations.size() == 0) {
            llWhereToBackupEmptyState.setVisibility(View.VISIBLE);
            llWhereToBackUpList.setVisibility(View.GONE);

        } else {
            // Since hasCloudAccount returns false, this branch always shows the add-cloud entry.
            if (hasCloudAccount(availableLocations)) {
                tvAddCloud.setVisibility(View.GONE);
            } else {
                tvAddCloud.setVisibility(View.VISIBLE);
            }

            // A new layout manager and adapter are created each time this runs.
            rvBackUpLocations.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            StorageLocationsAdapter adapter = new StorageLocationsAdapter(availableLocations, getActivity(), locationClickListener, selectedLocation,
                    BackupLocationType.AVAILABLE_BACKUP_LOCATIONS);
            rvBackUpLocations.setAdapter(adapter);
        }
    }

    @Override
    public void readArguments() {
        selectedLocation = (StorageLocation) getArguments().getSerializable("selectedBackupLocation");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time, not when the first
        // selection is made.
        if (context instanceof OnBackUpLocationUpdatedListener) {
            listener = (OnBackUpLocationUpdatedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBackUpLocationUpdatedListener");
        }
    }

    /**
     * The layout is inflated directly in onCreateView, so this resource id is not used by this
     * class.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_where_to_backup_location, container, false);
        // Binding must come before showLocations, because that method uses the bound views.
        ButterKnife.bind(this, view);
        showLocations();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnBackUpLocationUpdatedListener {
        void onBackUpLocationUpdated(StorageLocation location);
    }

}
