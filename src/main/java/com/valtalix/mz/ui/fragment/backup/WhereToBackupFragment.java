/*
 * Shows the storage locations that DataManager offers for backup and reports the user's pick to
 * the host activity. The list is rebuilt when the view is created and on every mount or unmount
 * event. Cloud mounts and SD card write tests run asynchronously, so the ids DataManager returns
 * are kept in mOperationIdList and the write-permission and error handlers act only on ids found
 * there. Picking the SD card becomes a selection only after a matching write-permission event
 * arrives, and authorization errors instead launch the activity that asks for access. onAttach
 * must run before onCreateView, because the view code calls the listener.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UnmountedSourceEvent;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.StorageLocationType;
import com.valtalix.mz.ui.activity.SAFEducationalWalkThroughActivity;
import com.valtalix.mz.ui.adapter.StorageLocationsAdapter;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.fragment.dialog.AddCloudForBackupDialog;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.ui.uiutils.BrowserUtilities;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhereToBackupFragment extends BaseFragment {

    private static final String ARG_SELECTED_BACKUP_LOCATION = "selectedBackupLocation";

    /**
     * Current selection: it is read from the arguments in loadIntentExtras, replaced in
     * setSelectedMemorySource, and handed to each new adapter in updateListUI.
     */
    private MemorySource mSelectedBackupLocation;

    /**
     * Set in onAttach and cleared in onDetach, so onCreateView and setSelectedMemorySource need
     * the fragment to be attached.
     */
    private OnBackUpLocationUpdatedListener mListener;


    /**
     * An id is removed when its mount or write-test success event arrives, or when its error is
     * not an authorization request; after an authorization error the id stays, so a later event
     * with the same id still matches.
     */
    private List<String> mOperationIdList = new ArrayList<>();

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
     * Mounts the root of the cloud account chosen in the dialog and records the operation id. The
     * list refresh happens later in the MountedSourceEvent handler, not here.
     */
    @OnClick(R.id.tv_add_cloud)
    public void addCloudAccount(View view) {
        AddCloudForBackupDialog addCloudForBackupDialog = AddCloudForBackupDialog.newInstance();
        addCloudForBackupDialog.setAddCloudDialogListener(new AddCloudForBackupDialog.AddCloudDialogListener() {
            @Override
            public void onCloudAccountSelected(MemorySource memorySource) {
                mOperationIdList.add(DataManager.getInstance().mount(getActivity(), DataManager.getInstance().getRootForMemorySource(memorySource)));
            }
        });
        addCloudForBackupDialog.show(getActivity().getSupportFragmentManager(), "");
    }


    public WhereToBackupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param selectedBackupLocation the initially selected backup location.
     * @return A new instance of fragment WhereToBackupFragment.
     */
    public static WhereToBackupFragment newInstance(MemorySource selectedBackupLocation) {
        WhereToBackupFragment fragment = new WhereToBackupFragment();
        Bundle args = new Bundle();
        // A null location is stored as null too and comes back as null from loadIntentExtras.
        args.putSerializable(ARG_SELECTED_BACKUP_LOCATION, selectedBackupLocation);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_where_to_backup_location, container, false);
        ButterKnife.bind(this, view);

        // Dereferences mListener, so this fails if the host was not attached first.
        mListener.changeTitle(getResources().getString(R.string.where_to_backup));

        updateListUI();

        return view;
    }


    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void loadIntentExtras() {
        // Expects the bundle set by newInstance; without it getArguments returns null and this
        // line throws.
        mSelectedBackupLocation = (MemorySource) getArguments().getSerializable(ARG_SELECTED_BACKUP_LOCATION);
    }

    private void setSelectedMemorySource(MemorySource memorySource) {
        mSelectedBackupLocation = memorySource;
        // Only the host is told; the list is not rebuilt, so the adapter keeps the selection it
        // was built with until the next updateListUI.
        mListener.onAutoManualBackUpLocationChanged(memorySource);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBackUpLocationUpdatedListener) {
            mListener = (OnBackUpLocationUpdatedListener) context;
        } else {
            // Fails at attach time rather than at the first listener call.
            throw new RuntimeException(context.toString()
                    + " must implement OnBackUpLocationUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Must be implemented by the host activity.
    public interface OnBackUpLocationUpdatedListener {
        void changeTitle(String title);

        void onAutoManualBackUpLocationChanged(MemorySource selectedBackupMemorySource);
    }

    private final StorageLocationsAdapter.LocationSelectedListener mLocationSelectedListener = new StorageLocationsAdapter.LocationSelectedListener() {
        @Override
        public void onLocationSelected(MemorySource memorySource) {
            // The SD card is not selected yet: a write test starts first and the
            // TestWritePermissionsEvent handler finishes the selection, while any other source is
            // selected at once.
            if (memorySource.equals(MemorySource.SDCARD)) {
                ensureSDCardWritePermissions();
            } else {
                setSelectedMemorySource(memorySource);
            }
        }
    };

    private void ensureSDCardWritePermissions() {
        // Keeps the id so that only this test's result event selects the SD card.
        mOperationIdList.add(DataManager.getInstance().testWritePermissions(DataManager.getInstance().getRootForMemorySource(MemorySource.SDCARD)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TestWritePermissionsEvent event) {
        String operationId = event.getId();
        // Events whose ids this fragment did not start are ignored.
        if (mOperationIdList.contains(operationId)) {
            mOperationIdList.remove(operationId);
            setSelectedMemorySource(MemorySource.SDCARD);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSourceEvent event) {
        String operationId = event.getId();
        // The id is dropped if it is ours, but the list refreshes for any mount, since any new
        // source can change the options.
        if (mOperationIdList.contains(operationId))
            mOperationIdList.remove(operationId);
        updateListUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnmountedSourceEvent event) {
        // Any unmount refreshes the list, whatever operation caused it.
        updateListUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        String operationId = event.getId();
        if (mOperationIdList.contains(operationId)) {
            com.valtalix.mz.backend.model.error.Error error = event.getLastError();
            // A null or non-authorization error ends the operation; an authorization error leaves
            // the id pending for the retry's result.
            if (error != null && error instanceof NeedsExternalAuthorizationError) {
                NeedsExternalAuthorizationError needsExternalAuthorizationError = (NeedsExternalAuthorizationError) error;
                // A document-tree request first shows the walkthrough activity, passing the
                // request code as an extra; other intents start directly, so their result goes to
                // the activity.
                if (needsExternalAuthorizationError.getIntent().getAction().equals(Intent.ACTION_OPEN_DOCUMENT_TREE)) {
                    Intent intent = new Intent(getActivity(), SAFEducationalWalkThroughActivity.class);
                    intent.putExtra("showSdCardPermission", needsExternalAuthorizationError.getRequestCode());
                    getActivity().startActivity(intent);
                } else {
                    getActivity().startActivityForResult(needsExternalAuthorizationError.getIntent(), needsExternalAuthorizationError.getRequestCode());
                }
            } else {
                mOperationIdList.remove(operationId);
            }
        }
    }


    private void updateListUI() {
        List<MemorySource> memorySourceList = DataManager.getInstance().getMemorySourcesForBackup();
        // An empty list shows the empty state, whose text depends on SystemUtils.isKitKat().
        if (memorySourceList.size() == 0) {
            tvNoLocationsDesc.setText(SystemUtils.isKitKat()? R.string.no_backup_locations_kit_kat_desc : R.string.no_backup_locations_desc);
            llWhereToBackupEmptyState.setVisibility(View.VISIBLE);
            llWhereToBackUpList.setVisibility(View.GONE);
        } else {
            llWhereToBackupEmptyState.setVisibility(View.GONE);
            llWhereToBackUpList.setVisibility(View.VISIBLE);
            // For example, if the possible cloud sources are A and B and the list holds only A,
            // the add-cloud link stays visible.
            if (isAllCloudSourcesPossibleForBackupMounted(memorySourceList))
                tvAddCloud.setVisibility(View.GONE);
            else {
                tvAddCloud.setVisibility(View.VISIBLE);
            }
            rvBackUpLocations.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Each refresh builds a fresh adapter from the current list and selection instead of
            // updating the old one.
            StorageLocationsAdapter storageLocationsAdapter = new StorageLocationsAdapter(memorySourceList, getActivity(), mLocationSelectedListener, mSelectedBackupLocation, StorageLocationType.AVAILABLE_BACKUP_LOCATIONS);
            rvBackUpLocations.setAdapter(storageLocationsAdapter);
        }
    }

    /**
     * Returns true when the possible list is empty, since the loop then never returns false.
     */
    private boolean isAllCloudSourcesPossibleForBackupMounted(List<MemorySource> memorySourceList) {
        List<MemorySource> possibleCloudSourcesForBackup = BackUpUtilities.getListOfCloudSourcesPossibleForBackup();
        for (MemorySource memorySource : possibleCloudSourcesForBackup) {
            if (!memorySourceList.contains(memorySource)) return false;
        }
        return true;
    }

    @OnClick(R.id.tv_cloud_login)
    public void onBuyNowFenneDexClicked(View v) {
        // Opens the browser to buy access to this memory source.
        BrowserUtilities.openBrowserToBuy(getActivity(), MemorySource.FENNEDEX);
    }


}
