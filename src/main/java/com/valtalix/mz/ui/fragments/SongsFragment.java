package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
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
 * Songs of one album, queried from MediaStore by albumId. When albumId is 0, it shows the cursor
 * field instead.
 */
public class SongsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks, ItemAdapter.ItemClickListener {


    @BindView(R.id.rv_album_frag)
    RecyclerView rv_album;
    ItemAdapter adapter;
    /**
     * Static, so every instance shares it. Both newInstance and onAttach overwrite it, and the
     * last call wins.
     */
    static Context context;
    int albumId;
    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The callbacks are raw-typed, so the loader result is cast to Cursor here.
        handleLoadFinished(loader, (Cursor) o);
    }

    private RecyclerView.LayoutManager layoutManager;

    ViewMode viewMode;

    Cursor cursor;

    public static SongsFragment newInstance(Context context, int albumId, StorageType memorySource, ViewMode viewMode) {

        Bundle args = new Bundle();
        args.putSerializable("memorySourceString", memorySource);
        args.putSerializable("fileViewType", viewMode);
        // The int is boxed to Integer. readArguments reads it back through the same cast.
        args.putSerializable("albumId", albumId);
        SongsFragment.context = context;
        return newInstanceFromBundle(args);
    }

    private static SongsFragment newInstanceFromBundle(Bundle bundle) {
        SongsFragment fragment = new SongsFragment();
        fragment.setArguments(bundle);
        return fragment;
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

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SongsFragment.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rv_album.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        rv_album.setHasFixedSize(true);
        // Must be set before showCursor runs, because showCursor attaches this layout manager.
        layoutManager = createLayoutManager(ViewMode.LIST_VIEW);
        // An albumId of 0 (also the value when the argument is absent) skips the query. Otherwise,
        // restartLoader with id 4 on the activity's loader manager drops any earlier loader with
        // that id, so the current albumId is queried.
        if (albumId == 0) {
            showCursor(getCursor());
        } else ((DrawerActivity) context).getSupportLoaderManager().restartLoader(4, null, this);
    }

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
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public void readArguments() {

        if (getArguments().keySet().contains("albumId")) {
            albumId = ((Integer) getArguments().getSerializable("albumId"));
        }

        if (getArguments().keySet().contains("fileViewType")) {
            viewMode = (ViewMode) (getArguments().getSerializable("fileViewType"));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Query the MediaStore for the songs of the album
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The columns the adapter can read from each song row.
        final String[] ALBUM_PROJECTION =
                new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Artists.ARTIST
                };
        // Ascending by title, since no direction is given.
        String orderBy = MediaStore.Audio.Media.TITLE;

        // Bound to the "?" placeholder. For example, albumId 12 gives the selection "album_id=?"
        // with the arguments {"12"}.
        String[] condition = {String.valueOf(albumId)};

        return new CursorLoader(context, uri, ALBUM_PROJECTION, MediaStore.Audio.Media.ALBUM_ID + "=?", condition, orderBy);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showCursor(cursor);

    }

    private void showCursor(Cursor cursor) {
        // Every load builds a new adapter. The previous adapter and its cursor are not closed
        // here.
        adapter = new ItemAdapter(context, cursor, ViewMode.LIST_VIEW, layoutManager, this);
        rv_album.setLayoutManager(layoutManager);
        rv_album.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        Log.d("SMZ", "Clicked :" + position);
    }

}
