package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.ui.fragments.AlbumFragment;
import com.valtalix.mz.ui.model.Item;
import com.valtalix.mz.ui.model.SectionedHeaderItem;
import com.valtalix.mz.ui.model.SectionedItem;
import com.valtalix.mz.ui.view.SectionedHeaderViewHolder;
import com.valtalix.mz.ui.view.SectionedItemViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list where a header item precedes each run of items sharing a first letter.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    RecyclerView.ViewHolder mHolder;
    Bitmap mIcon;
    private List<Item> mList = new ArrayList<Item>();
    List<Item> sectionedList = new ArrayList<Item>();
    private int mDefaultSpanCount = 2;
    public Cursor mCursor;
    Context mContext;
    private FileViewType mFileViewType;


    /**
     * Passed to each item holder along with sectionedList, so clicks resolve against the sectioned
     * positions.
     */
    SectionedItemOnClick listner;
    /**
     ALBUM_ITEM_INFO
     */

    private String COLUMN_ALBUM_NAME;
    /**
     * These fields hold only the last row read; each item gets its own copies.
     */
    private int COLUMN_ALBUM_ID;
    private String COLUMN_ARTIST_NAME;
    private String COLUMN_ALBUM_ART;
    private String COLUMN_SONGS_NAME;


    public interface SectionedItemOnClick {
        public void onItemClick(View view, int position, int FileType);
    }

    public SectionedRecyclerViewAdapter(Context mContext, Cursor mCursor, FileViewType mFileViewType, RecyclerView.LayoutManager layoutManager, SectionedItemOnClick listner) {
        this.mCursor = mCursor;
        this.mContext = mContext;
        this.mFileViewType = mFileViewType;
        /**
         * Albums are read for the album fragment, songs otherwise
         */
        if (listner instanceof AlbumFragment) {
            // The listener's type decides whether the cursor is read as albums or as songs.
            mList = populateAlbums(mCursor);
        } else {
            mList = populateSongs(mCursor);
        }
        if (mList.isEmpty()) {
            Toast.makeText(mContext, "No Songs in the device ", Toast.LENGTH_SHORT).show();
        }


        // getSectionedList appends to sectionedList, so it must start empty here.
        sectionedList = getSectionedList(mList);
        this.listner = listner;
        // Setting the SpanSize for the RecyclerView
        // Headers takes 2 columns
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span mDefaultSpanCount (2) columns, items one, so each header fills
                    // a whole row of a two-column grid.
                    return isHeaderType(position) ? mDefaultSpanCount : 1;
                }
            });
        }
    }

    private List<Item> populateAlbums(Cursor cursor) {
        // Clearing mList is needed because the same list object is returned and assigned back to
        // mList.
        mList.clear();
        if (cursor.getCount() == 0)
            return mList;

        /**
         * fetch the Album ITEM Info
         * We can iterate through the cursor to fetch/populate some albums
         */

        cursor.moveToFirst();
        // do/while after moveToFirst is valid only because an empty cursor returned above.
        do {
            COLUMN_ALBUM_ID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
            COLUMN_ALBUM_NAME = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            COLUMN_ARTIST_NAME = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
            COLUMN_ALBUM_ART = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));

            // A null or unreadable art path gives a null bitmap; bindItem then shows the default
            // music icon.
            Bitmap bm = BitmapFactory.decodeFile(COLUMN_ALBUM_ART);
            SectionedItem mSectionedItem = new SectionedItem(COLUMN_ALBUM_ID, COLUMN_ALBUM_NAME, COLUMN_ARTIST_NAME, bm, 0);
            mList.add(mSectionedItem);
        }
        while (cursor.moveToNext());
        return mList;
    }


    /**
     * Returns a List of song Items for populating the view
     *
     * @param cursor the songs cursor
     * @return the song items
     */
    private List<Item> populateSongs(Cursor cursor) {
        mList.clear();
        if (cursor.getCount() == 0)
            return mList;

        /**
         * fetch the Songs ITEM Info
         * We can iterate through the cursor to fetch/populate some songs
         */

        cursor.moveToFirst();
        do {
            COLUMN_SONGS_NAME = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String artist_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            Log.d("SMZ", "SectionedRecyclerViewAdapter Song Name :" + COLUMN_SONGS_NAME);
            // Song items carry no album art, so each shows the default icon.
            SectionedItem mSectionedItem = new SectionedItem(COLUMN_SONGS_NAME, artist_name, null, 0);
            mList.add(mSectionedItem);
        }
        while (cursor.moveToNext());
        return mList;
    }


    /**
     * USE this method to populate the ALPHA Header Sections
     * Adds a header item before each new first letter and appends the items to sectionedList,
     * which is used as the List for the Sectioned Recycler View Type
     *
     * @param list the items to section
     * @return sectionedList
     */
    public List<Item> getSectionedList(List<Item> list) {
        // Starting from null makes the first item always open a section.
        String currentSectionFirstLetter = null;

        for (int i = 0; i < list.size(); i++) {
            // Titles must be non-empty; an empty title throws here. Letters compare
            // case-sensitively, so "a" and "A" give separate headers.
            String letter = list.get(i).getItemTitle().substring(0, 1);
            // Headers are added on each change of letter, so input must be sorted by title to
            // avoid repeated letters; e.g. "Abc","Bcd","Aaa" yields headers A, B, A.
            if (!letter.equals(currentSectionFirstLetter)) {
                currentSectionFirstLetter = letter;
                sectionedList.add(new SectionedHeaderItem(letter));
            }
            sectionedList.add(list.get(i));
        }
        return sectionedList;
    }

    /**
     * This method determines the View type and returns the layout for the Recycler View items
     *
     * @return the layout id, or -1 for unsupported view types
     */
    private int getLayoutResourceId() {
        int layoutType;
        switch (mFileViewType) {
            case TWO_COLUMN_VIEW:
                layoutType = R.layout.item_section_grid_type;
                break;
            case LIST_VIEW:
                layoutType = R.layout.item_section_list_type;
                break;
            default:
                // -1 is not a layout, so inflating it for an item fails; only the two listed view
                // types work.
                layoutType = -1;
        }
        return layoutType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_header_type, parent, false);
            mHolder = new SectionedHeaderViewHolder(
                    v);
        } else {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getLayoutResourceId(), parent, false);
            mHolder = new SectionedItemViewHolder(
                    v, sectionedList, listner);
        }

        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Determine whether we deal with header or normal item
        if (isHeaderType(position)) {
            SectionedHeaderViewHolder headerHolder = (SectionedHeaderViewHolder) holder;
            bindHeaderItem(headerHolder, position);
        } else {
            SectionedItemViewHolder itemHolder = (SectionedItemViewHolder) holder;
            bindItem(itemHolder, position);
        }
    }

    private void bindHeaderItem(SectionedHeaderViewHolder headerHolder, int position) {
        Item item = sectionedList.get(position);
        headerHolder.mHeader.setText(item.getItemTitle());
    }

    private void bindItem(SectionedItemViewHolder itemHolder, int position) {
        SectionedItem mSectionedItem = (SectionedItem) sectionedList.get(position);
        mIcon = mSectionedItem.getAlbumArt();

        // Bitmaps are decoded only when missing; the default icon is decoded again on every bind.
        itemHolder.mAlbumArt.setImageBitmap(mIcon == null
                ? BitmapFactory.decodeResource(mContext.getResources(), R.drawable.music)
                : mSectionedItem.getAlbumArt());
        itemHolder.mAlbumTitle.setText(mSectionedItem.getItemTitle());
        itemHolder.mArtistName.setText(mSectionedItem.getArtist());
    }

    private boolean isHeaderType(int position) {

        Item sectionedItem = sectionedList.get(position);
        // Item type 0 marks a header; everything else is a content item.
        return sectionedItem.getItemType() == 0 ? true : false;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = sectionedList.get(position);
        return item.getItemType() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return sectionedList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Item item = sectionedList.get(position);
        // The fast-scroll bubble shows the same first letter used for the section headers.
        return item.getItemTitle().substring(0, 1);
    }
}
