/*
 * Shows every album in the device's media index as a RecyclerView grid and opens an album's songs
 * when one is tapped. onAttach keeps the context and onCreateView finds the list.
 * onActivityCreated then builds the layout manager and either shows a cursor that was assigned
 * earlier or restarts loader 3. The loader's callbacks return the query result to showAlbums,
 * which builds a fresh adapter around it. Tapping an album replaces the content frame with a
 * SongsFragment for that album id, and the back stack returns to this list.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.ui.adapter.SectionedRecyclerViewAdapter;

import app.preferences.LayoutFragment;

/**
 * Acts both as the adapter's click listener and as the loader callback that receives the album
 * cursor.
 */
public class AlbumFragment extends LayoutFragment implements SectionedRecyclerViewAdapter.SectionedItemOnClick,
        LoaderManager.LoaderCallbacks<Cursor> {


    RecyclerView rv_album;
    SectionedRecyclerViewAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    Context context;

    FileViewType viewMode;
    MemorySource memorySource;

    /**
     * Public so a cursor can be handed in before onActivityCreated runs; in that case no query is
     * started.
     */
    public Cursor cursor;

    @Override
    public void readArguments() {
        // Each key is read only when present, so a missing key leaves the field null;
        // getArguments() must not be null or this throws.
        if (getArguments().keySet().contains("memorySourceString")) {
            memorySource = (MemorySource) (getArguments()
                    .getSerializable("memorySourceString"));
        }

        if (getArguments().keySet().contains("fileViewType")) {
            viewMode = (FileViewType) (getArguments().getSerializable("fileViewType"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        rv_album = view.findViewById(R.id.rv_album_frag);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the loader and onItemClick, which casts it to DrawerActivity.
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rv_album.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        rv_album.setHasFixedSize(true);
        // Must be created before showAlbums, because the adapter and the RecyclerView both take
        // this same instance.
        layoutManager = createLayoutManager(getViewMode());
        // A cursor set before this point is shown as it is; otherwise the albums are queried.
        if (cursor != null) {
            showAlbums(cursor);
        } else {
            // restartLoader drops any earlier loader with id 3, so the query runs again and its
            // result arrives in onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(3, null, this);
        }
    }

    private void showAlbums(Cursor cursor) {
        // Remembered so the field reflects what is on screen.
        this.cursor = cursor;
        // The adapter gets the same layout manager instance that is attached below.
        adapter = new SectionedRecyclerViewAdapter(context, cursor, getViewMode(), layoutManager, this);
        rv_album.setLayoutManager(layoutManager);
        rv_album.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every album of the media index, by name; the adapter reads these four columns.
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART};
        // No selection or arguments, so all albums are returned, ordered by the ALBUM column.
        return new CursorLoader(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Albums.ALBUM);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A CursorLoader delivers again when the media index changes, and each delivery rebuilds
        // the adapter.
        showAlbums(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns TWO_COLUMN_VIEW whatever the viewMode argument holds.
     */
    private FileViewType getViewMode() {
        return FileViewType.TWO_COLUMN_VIEW;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private RecyclerView.LayoutManager createLayoutManager(FileViewType viewMode) {
        RecyclerView.LayoutManager layoutManager = null;
        // Any view type other than the two cases leaves the result null.
        switch (viewMode) {
            case LIST_VIEW:
                layoutManager = new LinearLayoutManager(getActivity());
                break;
            case TWO_COLUMN_VIEW:
                // The grid's span count comes from FileViewType.getValue for the two-column type.
                layoutManager = new GridLayoutManager(getActivity(), FileViewType.getValue(FileViewType.TWO_COLUMN_VIEW));
                break;

        }
        return layoutManager;
    }

    public int getSpanCount() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_album;
    }

    @Override
    public void onItemClick(View view, int position, int album_id) {
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        DrawerActivity activity = (DrawerActivity) context;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Passes a null memory source and asks for a list layout.
        SongsFragment fragment = SongsFragment.newInstance(context, album_id, null, FileViewType.LIST_VIEW);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The album list is replaced inside content_frame, and addToBackStack lets Back bring it
        // back.
        fragmentTransaction.replace(R.id.content_frame, fragment, "AlbumFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


}
