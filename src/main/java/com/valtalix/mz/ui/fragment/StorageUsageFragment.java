/*
 * Shows total, used and free storage summed over the mounted memory sources, with an ordered
 * per-source list below. When the view is created, it resets its totals and asks the DataManager
 * for memory information from each eligible mounted source. It records each request's id against
 * its source. MemoryInformationEvent results are matched by that id and added into the totals and
 * the list. When no requests are left pending, the summary, progress bar and RecyclerView are
 * filled in. Mount and unmount events repeat the whole collection, and item clicks go to the host,
 * which must implement StorageUsageFragmentListener.
 */
package com.valtalix.mz.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.UnmountedSourceEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.appui.activity.SearchActivity;
import com.valtalix.mz.appui.adapter.StorageUsageMemorySourceAdapter;
import com.valtalix.mz.ui.model.MemorySourceItem;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.uiutils.StorageUsageUtilities;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activities that contain this fragment must implement the
 * {@link StorageUsageFragmentListener} interface
 * to handle interaction events.
 */
public class StorageUsageFragment extends BaseFragment {
    @BindView(R.id.tv_total_storage_val)
    TextView tvTotalSpace;

    @BindView(R.id.tv_used_val)
    TextView tvUsedSpace;

    @BindView(R.id.tv_available_val)
    TextView tvAvailableSpace;

    @BindView(R.id.progressbar_overall_storage)
    ProgressBar pbOverallStorage;

    @BindView(R.id.rv_storage_usage)
    RecyclerView rvStorageList;

    @BindView(R.id.img_loading_storage_details)
    ImageView imgLoadingStorageDetails;

    @BindView(R.id.rl_storage_detail)
    RelativeLayout rlStorageInfo;

    /**
     * Pending request ids mapped to the source each was sent for; an entry is removed as soon as
     * its result arrives, so only outstanding requests are held here.
     */
    private LinkedHashMap<String, MemorySource> mOperationIdMemorySourceList = new LinkedHashMap<>();
    /**
     * Collects items in arrival order, including the placeholders for unmounted sources;
     * getOrderedStorageList sorts them only at display time.
     */
    private List<MemorySourceItem> mStorageUsageList = new ArrayList<>();
    private DataManager mDataManager;
    private StorageUsageFragmentListener mListener;
    /**
     * Sums over the sources that have answered so far; mUsedMemory below is the same, and both are
     * reset before every refresh.
     */
    private long mTotalMemory;
    private long mUsedMemory;
    /**
     * Item passed in the arguments; once the list is shown, it is forwarded to the listener as a
     * click unless its buy-now flag is set.
     */
    private MemorySourceItem memorySourceItem;
    /**
     * Count of requests still awaited; the UI is populated at the moment it drops back to zero.
     */
    private int mMountedSourcesCount = 0;
    /**
     * Passes adapter row clicks straight to the host listener, which is set in onAttach.
     */
    StorageUsageMemorySourceAdapter.StorageItemOnClickListener storageItemOnClickListener = new StorageUsageMemorySourceAdapter.StorageItemOnClickListener() {
        @Override
        public void getStorageMemorySource(MemorySourceItem memorySourceItem) {
            mListener.onStorageItemClick(memorySourceItem);
        }
    };

    public StorageUsageFragment() {
        // Required empty public constructor
    }

    public static StorageUsageFragment newInstance() {
        return new StorageUsageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PreferencesManager.getInstance().isOptinAgreed()) {
            Localytics.tagScreen("Storage usage");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutResId() {
        // Returns 0 because onCreateView inflates fragment_storage_usage itself instead of using a
        // layout id.
        return 0;
    }

    @Override
    public void loadIntentExtras() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            memorySourceItem = (MemorySourceItem) getArguments().getSerializable("memorySourceItem");
        }
        View storageUsageView = inflater.inflate(R.layout.fragment_storage_usage, container, false);
        // Views must be bound before the requests start, because starting a request runs the
        // loading animation on imgLoadingStorageDetails.
        ButterKnife.bind(this, storageUsageView);

        mDataManager = DataManager.getInstance();
        // Only sends the requests; the results arrive later as MemoryInformationEvent on the main
        // thread.
        getOrUpdateMemoryInformationForAvailableSources();

        return storageUsageView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof StorageUsageFragmentListener) {
            mListener = (StorageUsageFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already added to the menu so that only the storage search menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_storage_usage_search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.action_search_files:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(searchIntent);
                break;
            default:
                consumed = false;
                break;
        }
        // Returns true when the search item is handled; any other item goes to the superclass.
        return consumed || super.onOptionsItemSelected(item);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MemoryInformationEvent event) {
        // Ignores ids that are not pending, such as a late result from a round whose map was
        // cleared by a refresh.
        if (mOperationIdMemorySourceList.containsKey(event.getId())) {
            addMemorySourceDetailsToList(mOperationIdMemorySourceList.get(event.getId()), event.getMemoryInformation());
            // Removing the id means a second event with the same id is not counted again.
            mOperationIdMemorySourceList.remove(event.getId());
            mMountedSourcesCount--;
            // For example, with two sources requested the count starts at 2; the first event
            // leaves 1 and the second leaves 0, which triggers the display.
            if (mMountedSourcesCount == 0) {
                setUiToDisplayStorageInfo();
            }
        }
    }

    private void addMemorySourceDetailsToList(MemorySource memorySource, MemoryInformation memoryInformation) {
        mTotalMemory += memoryInformation.getTotalSpace();
        mUsedMemory += memoryInformation.getUsedSpace();
        // A responding source gets an item with its flag set to false, its used percentage, and
        // formatted total, free (total minus used) and used sizes.
        mStorageUsageList.add(new MemorySourceItem(memorySource, false, StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                StorageUsageUtilities.getStorageTypeStringResourceId(memorySource),
                getUsedPercentage(memoryInformation.getUsedSpace(), memoryInformation.getTotalSpace()),
                Formatter.formatFileSize(getActivity(),
                        memoryInformation.getTotalSpace()),
                Formatter.formatFileSize(getActivity(),
                        memoryInformation.getTotalSpace() - memoryInformation.getUsedSpace()),
                Formatter.formatFileSize(getActivity(),
                        memoryInformation.getUsedSpace())));
    }

    private void setUiToDisplayStorageInfo(){
        rlStorageInfo.setVisibility(View.VISIBLE);
        LoadingAnimator.getInstance().stop(imgLoadingStorageDetails, getActivity());
        tvTotalSpace.setText(Formatter.formatFileSize(getActivity(), mTotalMemory));
        tvUsedSpace.setText(Formatter.formatFileSize(getActivity(), mUsedMemory));
        tvAvailableSpace.setText(Formatter.formatFileSize(getActivity(), mTotalMemory - mUsedMemory));
        // Example: 30 GB used of 64 GB gives 46.875, which becomes 47; see getUsedPercentage for a
        // zero total.
        pbOverallStorage.setProgress(getUsedPercentage(mUsedMemory, mTotalMemory));
        // Puts the rows in enum declaration order, whatever order the responses came in.
        List<MemorySourceItem> mStorageUsageOrderedList = getOrderedStorageList(mStorageUsageList) ;
        StorageUsageMemorySourceAdapter storageUsageMemorySourceAdapter = new StorageUsageMemorySourceAdapter(getActivity(), mStorageUsageOrderedList, storageItemOnClickListener);
        rvStorageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvStorageList.setAdapter(storageUsageMemorySourceAdapter);
        if(memorySourceItem != null && mStorageUsageOrderedList!= null){
            // Opens the argument item automatically, through the same path as a row click, unless
            // it is marked buy-now.
            if(!memorySourceItem.isShouldShowBuyNow())
                storageItemOnClickListener.getStorageMemorySource(memorySourceItem);

        }

    }

    private int getUsedPercentage(long usedSpace, long totalSpace) {
        // Rounds up, so 1 byte used out of 1000 shows as 1 percent. A zero total gives NaN, which
        // casts to 0, when nothing is used, and Infinity, which casts to Integer.MAX_VALUE, when
        // something is used.
        return (int) Math.ceil((double) usedSpace / totalSpace * 100);
    }
    /**
     * For each MemorySource constant in declaration order it takes only the first item with that
     * source, so a second item for the same source is left out.
     */
    private List<MemorySourceItem> getOrderedStorageList(List<MemorySourceItem> storageUsageList){
        List<MemorySourceItem> orderedStorageUsageList = new ArrayList<>();
        MemorySource[] values = MemorySource.values();
        for (MemorySource memorySource: values  ) {
            for (MemorySourceItem memorySourceItem:storageUsageList) {
                if (memorySource.equals(memorySourceItem.getMemorySource())){
                    orderedStorageUsageList.add(memorySourceItem);
                    break;
                }
            }
        }
        return orderedStorageUsageList;

    }

    private void getOrUpdateMemoryInformationForAvailableSources() {
        // Resets every accumulator and pending id, so that a refresh does not add onto earlier
        // totals and old responses no longer match.
        mMountedSourcesCount = 0;
        mTotalMemory=0;
        mUsedMemory=0;
        mStorageUsageList.clear();
        mOperationIdMemorySourceList.clear();
        MemorySource memorySourceArray[] = MemorySource.values();
        MemorySource memorySource;
        for (int i = 0; i < memorySourceArray.length; i++) {
            memorySource = memorySourceArray[i];
            // APPS is never requested and never gets a placeholder.
            if (memorySource != MemorySource.APPS) {
                IFileMetadata fileMetadata = mDataManager.getRootForMemorySource(memorySource);
                if (mDataManager.isMounted(fileMetadata)) {
                    boolean requiresInternetConnection = DataManager.getInstance().requiresInternetConnection(fileMetadata);
                    // Requests unless the source needs a network connection and none is available;
                    // such sources get no row at all.
                    if ((requiresInternetConnection && SystemUtils.getInstance().isNetworkAvailable()) || !requiresInternetConnection) {
                        LoadingAnimator.getInstance().start(imgLoadingStorageDetails, getActivity());
                        mMountedSourcesCount++;
                        BusCallback<MemoryInformationEvent> callback = new BusCallback<>();
                        // The id from callback.of for this request keys the map, so that the
                        // matching MemoryInformationEvent id can find its source.
                        mOperationIdMemorySourceList.put(callback.of(mDataManager.getMemorySourceInformation(callback, memorySource)), memorySource);
                    }
                } else if (memorySource.equals(MemorySource.FENNEDEX)) {
                    // Unmounted FENNEDEX and SDCARD get a placeholder flagged true, with 0 percent
                    // and null sizes; no request is sent for them, so they do not count toward
                    // mMountedSourcesCount.
                    mStorageUsageList.add(new MemorySourceItem(MemorySource.FENNEDEX, true, StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                            StorageUsageUtilities.getStorageTypeStringResourceId(memorySource), 0, null, null, null));

                } else if (memorySource.equals(MemorySource.SDCARD)) {
                    mStorageUsageList.add(new MemorySourceItem(MemorySource.SDCARD, true, StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                            StorageUsageUtilities.getStorageTypeStringResourceId(memorySource), 0, null, null, null));

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnmountedSourceEvent event) {
        // Any unmount restarts the full collection rather than removing only the affected source.
        getOrUpdateMemoryInformationForAvailableSources();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSourceEvent event) {
        getOrUpdateMemoryInformationForAvailableSources();
    }

    /**
     * Implemented by the hosting context; receives rows clicked in the adapter and the auto-opened
     * argument item.
     */
    public interface StorageUsageFragmentListener {
        void onStorageItemClick(MemorySourceItem memorySourceItem);
    }
}
