/*
 * Shows music albums from a media cursor as a grid and tracks a multi-selection by row position.
 * bindAlbumView reads the cursor as it is handed in, so it relies on the caller having moved it to
 * the row. It takes album, artist and album_id, fills the text and loads the album art with
 * Picasso over a music placeholder. A tap reads the row back from the cursor and passes the album
 * id, names, storage type and position to ItemListener, while a long press passes only the
 * position. The selection methods change one shared map, and the bind step reads that map to draw
 * check marks and the selected overlay.
 */
package com.valtalix.mz.ui.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Providing a binding from an album data set (invoked by the {@link Cursor}) to views
 * that are displayed within a {@link RecyclerView}.
 */
public class AlbumsRecyclerViewAdapter extends BaseFileAdapter {
    /**
     * Fixed for the adapter's lifetime. It picks the storage icon beside the artist text and is
     * passed back on every tap.
     */
    private MemorySource storageType;
    private ItemListener listener;
    private Context context;
    /**
     * Selected row positions. Only true entries are kept, because toggling off deletes the key, so
     * size() is the selected count.
     */
    private SparseBooleanArray selection;
    /**
     * Base of the media store album art URIs. Each row appends its album id, so id 42 gives
     * .../albumart/42.
     */
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        bindAlbumView((ViewHolder) viewHolder, cursor, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlbumsRecyclerViewAdapter(Cursor cursor, Context context, MemorySource storageType, ItemListener listener) {
        super(context, cursor);
        this.storageType = storageType;
        this.listener = listener;
        this.context = context;
        selection = new SparseBooleanArray();
    }

    /**
     * Fills one grid cell from the row the cursor is on. The position is used only to look up
     * selection state, not to move the cursor.
     */
    public void bindAlbumView(final ViewHolder holder, final Cursor cursor, final int position) {
        String albumName = cursor.getString(cursor.getColumnIndex("album"));
        String artistName = cursor.getString(cursor.getColumnIndex("artist"));
        holder.tvFileName.setText(albumName);
        holder.tvFileInfo.setText(artistName);
        // The placeholder is shown first because holders are reused. The Picasso callback hides it
        // only once the art has loaded.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(R.drawable.music);
        Long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        Uri albumArt = ContentUris.withAppendedId(albumArtUri, albumId);
        holder.tvFileInfo.setCompoundDrawablesWithIntrinsicBounds(getStorageIcon(storageType), 0, 0, 0);

        // Cancelling any load still pending for this recycled ImageView stops an earlier row's art
        // from arriving after this row's art.
        Picasso.with(context).cancelRequest(holder.imgFile);
        Picasso.with(context).load(albumArt).fit().centerCrop()
                .priority(Picasso.Priority.HIGH)
                .into(holder.imgFile, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                        holder.imgFile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                        holder.imgFile.setVisibility(View.INVISIBLE);
                    }
                });

        // While anything is selected, every row shows the check mark to mark selection mode. With
        // nothing selected, it is hidden.
        if (selection.size() > 0) {
            holder.checkMark.setVisibility(View.VISIBLE);
        }else{
            holder.checkMark.setVisibility(View.GONE);
        }

        // A selected row shows its overlay and hides the check mark set just above, so these two
        // blocks must stay in this order.
        if (selection.get(position)) {
            holder.rlItemSelected.setVisibility(View.VISIBLE);
            holder.checkMark.setVisibility(View.GONE);
        } else {
            holder.rlItemSelected.setVisibility(View.GONE);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Providing a reference to the views
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @BindView(R.id.tvFileInfo)
        TextViewCustomFont tvFileInfo;
        @BindView(R.id.rlItemSelected)
        RelativeLayout rlItemSelected;
        @BindView(R.id.img_checkMark)
        RelativeLayout checkMark;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed()) {
                // Adapter position is the row in the current data; the cursor is moved there before
                // the columns are read.
                final int pos = getAdapterPosition();
                // NO_POSITION occurs when the row is being removed or the data changed before a
                // new layout pass. A failed move means the cursor has fewer rows than that
                // position. In either case the tap is dropped.
                if (pos == RecyclerView.NO_POSITION || !cursor.moveToPosition(pos)) {
                    return;
                }
                Long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                String albumName = cursor.getString(cursor.getColumnIndex("album"));
                String artistName = cursor.getString(cursor.getColumnIndex("artist"));
                listener.onItemClick(albumId, albumName, artistName, storageType, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Reports the position as currently laid out. This method does not itself change the
            // selection.
            final int pos = getLayoutPosition();
            listener.onItemLongClick(pos);
            return true;
        }


    }

    /**
     * Maps a storage source to the small icon shown next to the artist. APPS, INTERNAL and any
     * unlisted source get the phone icon. storageType must not be null, because a switch on a null
     * enum throws NullPointerException.
     */
    public static int getStorageIcon(MemorySource storageType) {
        int icon_res = R.drawable.phone_dark;
        switch (storageType) {
            case APPS:
                icon_res = R.drawable.phone_dark;
                break;
            case INTERNAL:
                icon_res = R.drawable.phone_dark;
                break;
            case SDCARD:
                icon_res = R.drawable.sd_card_dark;
                break;
            case FENNEDEX:
                icon_res = R.drawable.dual_drive_dark;
                break;
            case DROPBOX:
                icon_res = R.drawable.dropbox_dark;
                break;
            case ONEDRIVE:
                icon_res = R.drawable.one_drive_dark;
                break;
            case GOOGLEDRIVE:
                icon_res = R.drawable.google_drive_dark;
                break;
            case BOX:
                icon_res = R.drawable.box_dark;
                break;
            default:
                icon_res = R.drawable.phone_dark;
        }
        return icon_res;
    }

    /**
     * Empties the map without notifying, so visible rows keep their marks until something rebinds
     * them.
     */
    public void clearSelection() {
        selection.clear();
    }


    /**
     * Flips one position into or out of the selection. Only the step from no selection to some
     * selection asks for a full rebind, so every row can show its check mark. Other toggles do not
     * notify here: toggling 3 and then 3 again leaves the map empty with no refresh.
     */
    public void toggleSelection(int position) {
        if (selection.size() == 0) {

            notifyDataSetChanged();
        }
        if (selection.get(position, false)) {
            selection.delete(position);
        } else {
            selection.put(position, true);
        }
    }

    public int getSelectedCount() {
        return selection.size();

    }

    /**
     * Marks every position from 0 to getItemCount()-1 and then rebinds all rows. With 4 rows this
     * gives keys 0 to 3 and a count of 4.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            selection.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order:
     * toggling 5 and then 2 returns [2, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<Integer>(selection.size());
        for (int i = 0; i < selection.size(); i++) {
            items.add(selection.keyAt(i));
        }
        return items;
    }


    /**
     * Callbacks for a tap, which carries the album read from the cursor, and for a long press,
     * which carries only the position.
     */
    public interface ItemListener {
        void onItemClick(Long albumId, String AlbumName, String ArtistName, MemorySource storageType,int position);
        void onItemLongClick(int position);
    }
}
