/*
 * Lists files of one FileType from every mounted root in a four-column grid for sending, switching
 * between loading, empty and file-list states. onCreateView binds the views and starts a listing
 * through refreshScreen, which shows the loading state and records the request id returned by
 * DataManager. onMessageEvent accepts only results whose id it recorded, keeps the returned cursor
 * and shows either the empty state or a fresh adapter over that cursor. Swipe-to-refresh repeats
 * the listing using cache only. When hosted by SenderActivity, the host's nav bar is refreshed
 * whenever the adapter is set or an item is clicked.
 */
package com.valtalix.mz.ui.fragment.shareit;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewType;
import com.valtalix.mz.ui.activity.SenderActivity;
import com.valtalix.mz.ui.adapter.SenderRecyclerViewAdapter;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.events.BusCallback;

import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SenderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SenderRecyclerViewAdapter.OnItemClickListener {

    private static final String ARG_FILE_TYPE = "fileType";
    @BindView(R.id.swipe_to_refresh_files)
    SwipeRefreshLayout swipeToRefreshFiles;
    @BindView(R.id.rl_files_container)
    RelativeLayout rlFilesContainer;
    @BindView(R.id.ll_empty)
    ScrollView llEmpty;
    @BindView(R.id.img_loading_files)
    ImageView imgLoadingFiles;
    @BindView(R.id.rv_file)
    RecyclerView rvFile;

    /**
     * Updated on every scroll and used to restore the position when a new adapter replaces the old
     * one.
     */
    private int mFirstVisibleItem;
    private SenderRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Cursor from the latest accepted result, and null or zero rows selects the empty state.
     */
    private SourceCountCursor mCursor;
    protected FileType mFileType;
    /**
     * Ids of listings still pending, so FetchedFilesEvents posted for other requests are ignored.
     */
    private List<String> mOperationIdList = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        // The layout is inflated directly in onCreateView instead of through this resource id.
        return 0;
    }

    @Override
    public void loadIntentExtras() {
        // The file type is only set when the argument exists, otherwise mFileType stays null and
        // is passed as such to the listing.
        if (getArguments().keySet().contains(ARG_FILE_TYPE)) {
            mFileType = FileType.fromInt(getArguments().getInt(ARG_FILE_TYPE));
        }
    }


    /**
     * An instance method, so an existing SenderFragment is needed to create a new one, and the
     * receiver itself is left unchanged.
     */
    public SenderFragment newInstance(FileType fileType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_FILE_TYPE, fileType.getValue());
        return newInstance(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sender, container, false);
        ButterKnife.bind(this, rootView);
        swipeToRefreshFiles.setOnRefreshListener(this);
        // The span count comes from the four-column view type's value.
        GridLayoutManager glmFourColumn = new GridLayoutManager(getActivity(), FileViewType.getValue(FileViewType.FOUR_COLUMN_VIEW));
        rvFile.setLayoutManager(glmFourColumn);
        rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so a grid takes the first branch,
                // and the call returns RecyclerView.NO_POSITION (-1) when no item is fully
                // visible.
                if (rvFile.getLayoutManager() instanceof LinearLayoutManager)
                    mFirstVisibleItem = ((LinearLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                else
                    mFirstVisibleItem = ((GridLayoutManager) rvFile.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
        });
        // The first load uses cached data unless it has expired.
        refreshScreen(CacheFetchPolicy.UPDATE_IF_EXPIRED);
        return rootView;
    }

    private SenderFragment newInstance(Bundle bundle) {
        SenderFragment senderFragment = new SenderFragment();
        senderFragment.setArguments(bundle);
        return senderFragment;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once because the loading state started by refreshScreen
        // shows progress instead.
        swipeToRefreshFiles.setRefreshing(false);
        callIndexerOnRefresh();
    }

    private void callIndexerOnRefresh() {
        refreshScreen(CacheFetchPolicy.USE_CACHE_ONLY);
    }

    private void refreshScreen(CacheFetchPolicy cacheFetchPolicy) {
        updateScreen(ViewType.LOADING);
        // Recording the id lets onMessageEvent accept the result of this request.
        mOperationIdList.add(refreshData(cacheFetchPolicy));
    }

    private void updateScreen(ViewType viewType) {
        switch (viewType) {
            case EMPTY:
                rlFilesContainer.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                break;
            case FILES:
                // Each FILES state builds a new adapter over the current cursor rather than
                // updating the old one.
                LoadingAnimator.getInstance().stop(imgLoadingFiles, getActivity());
                rvFile.setVisibility(View.VISIBLE);
                recyclerViewAdapter = new SenderRecyclerViewAdapter(getActivity(), mCursor);
                setAdapterWithViewType();
                rlFilesContainer.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
                break;
            case LOADING:
                rlFilesContainer.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
                LoadingAnimator.getInstance().start(imgLoadingFiles, getActivity());
                rvFile.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Protected hook so subclasses can change how a refresh is requested, and it must return the
     * operation id to track.
     */
    protected String refreshData(CacheFetchPolicy cacheFetchPolicy) {
        return fetchData(cacheFetchPolicy);
    }

    private String fetchData(CacheFetchPolicy cacheFetchPolicy) {
        List<IFileMetadata> roots = DataManager.getInstance().listAllMountedRoots();
        BusCallback<FetchedFilesEvent> callback = new BusCallback<>();
        // Lists recursively across all mounted roots, sorted by name ascending and filtered by
        // mFileType, and callback.of returns the operation id for the request.
        return callback.of(DataManager.getInstance().listFilesRecursively(roots, SortField.NAME, SortOrder.ASCENDING, mFileType, false, callback));
    }


    /**
     * Delivered on the main thread, so the view changes that follow run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchedFilesEvent event) {
        String id = event.getId();
        if (mOperationIdList.contains(id)) {
            mCursor = event.getCursor();
            updateScreen();
            // The id is removed once handled, so a repeated event with the same id is ignored.
            mOperationIdList.remove(id);
        }
    }

    private void updateScreen() {
        if (mCursor == null || mCursor.getCount() == 0)
            updateScreen(ViewType.EMPTY);
        else {
            updateScreen(ViewType.FILES);
        }
    }

    private void setAdapterWithViewType() {
        // A new grid manager is installed before the adapter, then the saved first visible
        // position is restored.
        GridLayoutManager glmFourColumn = new GridLayoutManager(getActivity(), FileViewType.getValue(FileViewType.FOUR_COLUMN_VIEW));
        rvFile.setLayoutManager(glmFourColumn);
        rvFile.setAdapter(recyclerViewAdapter);
        rvFile.scrollToPosition(mFirstVisibleItem);
        recyclerViewAdapter.setOnItemClickListener(this);
        recyclerViewAdapter.clear();
        rvFile.setAdapter(recyclerViewAdapter);
        // Only a SenderActivity host is told to refresh its nav bar.
        if (getActivity() instanceof SenderActivity) {
            ((SenderActivity) getActivity()).refreshNavBar();
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The nav bar is refreshed first, then the grid scrolls so the clicked item is in view.
        if (getActivity() instanceof SenderActivity) {
            ((SenderActivity) getActivity()).refreshNavBar();
        }
        rvFile.scrollToPosition(position);
    }

    public SenderRecyclerViewAdapter getRecyclerViewAdapter() {
        // Null until the first result with rows has been shown.
        return recyclerViewAdapter;
    }
}
