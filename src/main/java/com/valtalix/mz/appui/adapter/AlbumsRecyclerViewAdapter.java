/*
 * Shows albums from a cursor as a grid: each cell has the album title, artist, storage icon and
 * album art loaded by Picasso, and the adapter tracks a multi-selection by adapter position.
 * bindView reads the ALBUM, ARTIST and ALBUM_ID columns of the row it is given, and appends the
 * album id to the album-art content URI to load the cover. A click re-reads the clicked row and
 * passes its fields to the AlbumListener. A long click passes only the position. selectAll,
 * toggleSelection and clearSelection change the selection that bindView reads to draw the overlays
 * and check marks.
 */
package com.valtalix.mz.appui.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import model.StorageLocation;

public class AlbumsRecyclerViewAdapter extends CursorRecyclerAdapter<AlbumsRecyclerViewAdapter.ViewHolder> {
    private AlbumListener listener;
    private StorageLocation storageType;
    private Context context;
    /**
     * Holds only true entries: positions are added with put(pos, true) and removed with delete, so
     * size() counts the selected cells.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Base URI for album covers; bindView appends the row's album id, so id 42 gives
     * .../albumart/42.
     */
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Maps a storage location to its dark icon drawable, and any location not listed gets
     * phone_dark. loc must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    public static int getStorageIconRes(StorageLocation loc) {
        switch (loc) {
            case SDCARD:
                return R.drawable.sd_card_dark;
            case FENNEDEX:
                return R.drawable.dual_drive_dark;
            case BOX:
                return R.drawable.box_dark;
            case DROPBOX:
                return R.drawable.dropbox_dark;
            case ONEDRIVE:
                return R.drawable.one_drive_dark;
            default:
                return R.drawable.phone_dark;
        }
    }

    public AlbumsRecyclerViewAdapter(Cursor cursor, Context contx, StorageLocation storageType,
                                     AlbumListener listener) {
        super(contx, cursor);
        this.storageType = storageType;
        this.listener = listener;
        // The context is also kept here because bindView hands it to Picasso.
        this.context = contx;

        selectedItems = new SparseBooleanArray();
    }


    public void clearSelection() {
        selectedItems.clear();
    }


    /**
     * Because the array holds only true entries, this is the number of selected cells.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }


    /**
     * Positions come out in ascending order, since SparseBooleanArray keeps its keys sorted; an
     * empty selection gives an empty list.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public void bindView(final ViewHolder holder, Cursor cursor, final int position) {
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
        // The text fields are bound as optional, so these calls need the item_album_grid layout to
        // contain both ids.
        holder.tvFileName.setText(album);
        holder.tvFileInfo.setText(artist);

        // The music placeholder is shown first, so a recycled cell does not keep the previous
        // album's state while the new cover loads; the Picasso callback then settles which image
        // stays visible.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(R.drawable.music);
        Long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);

        holder.tvFileInfo.setCompoundDrawablesWithIntrinsicBounds(getStorageIconRes(storageType), 0, 0, 0);
        // Cancelling any pending load for this reused ImageView stops an older request from
        // finishing later and drawing another album's cover into it.
        Picasso.with(context).cancelRequest(holder.imgFile);
        // fit() decodes the image to the ImageView's measured size, and centerCrop fills that size
        // while keeping the aspect ratio.
        Picasso.with(context).load(uri)
                .fit()
                .centerCrop()
                .priority(Picasso.Priority.HIGH)
                .into(holder.imgFile, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Once a cover has loaded, the placeholder is hidden but keeps its space
                        // (INVISIBLE).
                        holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                        holder.imgFile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // If the album has no art or the load fails, the placeholder stays and the
                        // art view is hidden.
                        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                        holder.imgFile.setVisibility(View.INVISIBLE);
                    }
                });

        // While any cell is selected, every cell shows its check mark frame, which marks selection
        // mode; with nothing selected the frame is removed.
        if (selectedItems.size() > 0) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }

        // A selected cell shows the overlay and hides its check mark instead. For example, with
        // positions 2 and 5 selected, cell 5 gets the overlay and cell 3 gets only the check mark.
        if (selectedItems.get(position)) {

            holder.rlItemSelected.setVisibility(View.VISIBLE);
            holder.checkMark.setVisibility(View.GONE);
        } else {
            holder.rlItemSelected.setVisibility(View.GONE);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Marks every position from 0 to getItemCount()-1, then redraws all cells so the overlays
     * appear.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int pos) {

        // Redraws all cells only when the selection is still empty, so every cell switches to
        // showing a check mark. The rebind happens on a later layout pass, after the put below, so
        // it sees the new entry. Later toggles change only the array and notify nothing here.
        if (selectedItems.size() == 0) {
            notifyDataSetChanged();
        }
        // A selected position is deleted rather than set to false, which keeps the array limited
        // to true entries.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
    }

    /**
     * The holder is an inner class, so its handlers can reach the adapter's cursor, listener and
     * storageType.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        @Nullable
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @Nullable
        @BindView(R.id.tvFileInfo)
        TextViewCustomFont tvFileInfo;
        @BindView(R.id.rlItemSelected)
        RelativeLayout rlItemSelected;
        @BindView(R.id.img_checkMark)
        RelativeLayout checkMark;

        /**
         * The listeners cover the whole cell; ButterKnife.bind then fills the annotated fields
         * from itemView.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // Re-reads the row at the clicked layout position from the current cursor; nothing is
            // reported if the cursor is null or closed, or cannot move to that position.
            Cursor cursor = getCursor();
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    int pos = getLayoutPosition();

                    if (!cursor.moveToPosition(pos)) {
                        return;
                    }
                    Long album_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    listener.onItemClick(album_id, album, artist, storageType, pos);

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getLayoutPosition();
            listener.onItemLongClick(pos);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public interface AlbumListener {
        void onItemClick(Long id, String album, String artist, StorageLocation storageLocation, int position);

        void onItemLongClick(int position);
    }
}
