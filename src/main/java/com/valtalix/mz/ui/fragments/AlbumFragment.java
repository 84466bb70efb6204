package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.b.StorageType;
import com.valtalix.mz.b.ViewMode;
import com.valtalix.mz.ui.activity.DrawerActivity;
import com.valtalix.mz.ui.adapter.ItemAdapter;

/**
 * Album list; clicking an album replaces this screen with a SongsFragment for that album id, with
 * a back-stack entry.
 */
public class AlbumFragment extends BaseFragment implements ItemAdapter.ItemClickListener {


    @BindView(R.id.rv_album_frag)
    RecyclerView rv_album;
    ItemAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    Context context;

    ViewMode viewMode;
    StorageType memorySource;

    public Cursor cursor;

    @Override
    public void readArguments() {
        // getArguments() must be non-null. A key that is absent leaves its field as it was (null
        // by default).
        if (getArguments().keySet().contains("memorySourceString")) {
            memorySource = (StorageType) (getArguments()
                    .getSerializable("memorySourceString"));
        }

        if (getArguments().keySet().contains("fileViewType")) {
            viewMode = (ViewMode) (getArguments().getSerializable("fileViewType"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh pool, so item views are not shared with any other RecyclerView.
        rv_album.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        rv_album.setHasFixedSize(true);
        // Layout is always two-column here, because getViewMode returns a fixed value.
        layoutManager = createLayoutManager(getViewMode());
        // The adapter gets the same layout manager instance that is attached below. The cursor
        // field is used as-is, so it may still be null unless it was set before this point.
        adapter = new ItemAdapter(context, cursor, getViewMode(), layoutManager, this);
        rv_album.setLayoutManager(layoutManager);
        rv_album.setAdapter(adapter);

    }

    private ViewMode getViewMode() {
        return ViewMode.TWO_COLUMN_VIEW;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Any mode other than these two returns null, and that null reaches setLayoutManager.
     */
    private RecyclerView.LayoutManager createLayoutManager(ViewMode viewMode) {
        RecyclerView.LayoutManager layoutManager = null;
        switch (viewMode) {
            case LIST_VIEW:
                layoutManager = new LinearLayoutManager(getActivity());
                break;
            case TWO_COLUMN_VIEW:
                layoutManager = new GridLayoutManager(getActivity(), ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW));
                break;

        }
        return layoutManager;
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public void onItemClick(View view, int position, int album_id) {
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        DrawerActivity activity = (DrawerActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SongsFragment fragment = SongsFragment.newInstance(context, album_id, null, ViewMode.LIST_VIEW);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag names the new SongsFragment. The back-stack entry lets Back return to the album
        // list.
        fragmentTransaction.replace(R.id.content_frame, fragment, "AlbumFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


}
