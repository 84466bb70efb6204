/*
 * Shows artists from a media cursor as a list with a thumbnail and tracks a selection by row
 * position. bindArtistView maps the row to a FileMetaData to ask StorageManager for a thumbnail
 * URI and loads that URI with Picasso over a placeholder. It reads the artist name straight from
 * the cursor. A tap reads artist_id and artist at the tapped position and passes them, with the
 * storage type, to ArtistListener, while a long press passes only the position. The selection
 * methods share one map with the bind step, which shows the overlay on selected rows.
 */
package com.valtalix.mz.ui.adapter;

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
import com.valtalix.mz.mapper.CursorFileMapper;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Providing a binding from an artist data set (invoked by the {@link Cursor}) to views
 * that are displayed within a {@link RecyclerView}.
 */
public class ArtistsRecyclerViewAdapter extends BaseFileAdapter {
    private MemorySource storageType;
    private ArtistListener listener;
    private Context context;
    /**
     * Selected row positions. Only true entries are kept, because toggling off deletes the key, so
     * size() is the selected count.
     */
    private SparseBooleanArray selection;
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        bindArtistView((ViewHolder) viewHolder, cursor, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ArtistsRecyclerViewAdapter(Cursor cursor, Context context, MemorySource storageType, ArtistListener listener) {
        super(context, cursor);
        this.storageType = storageType;
        this.listener = listener;
        this.context = context;
        selection = new SparseBooleanArray();
    }

    public void bindArtistView(final ViewHolder holder, final Cursor cursor, final int position) {
        FileMetaData item = CursorFileMapper.getInstance().map(cursor);
        // The placeholder is shown on every bind because holders are reused. Only a successful
        // load hides it again.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);

        String artistName = cursor.getString(cursor.getColumnIndex("artist"));
        holder.tvFileName.setText(artistName);

        // Cancelling any pending load for this recycled ImageView stops an earlier row's thumbnail
        // from landing in this row.
        Picasso.with(context).cancelRequest(holder.imgFile);
        Picasso.with(context).load(StorageManager.getInstance().getThumbnailUri(item)).fit().centerCrop()
                .priority(Picasso.Priority.HIGH)
                .tag("MemoryZone")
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

        // This list has no check mark, unlike the album grid. Only selected rows show the overlay.
        if (selection.get(position)) {
            holder.rlItemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.rlItemSelected.setVisibility(View.GONE);

        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_list, parent, false);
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
        @BindView(R.id.rlItemSelected)
        RelativeLayout rlItemSelected;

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
                // The cursor is moved to the layout position before the tapped artist's id and
                // name are read.
                final int pos = getLayoutPosition();
                cursor.moveToPosition(pos);
                Long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
                String artistName = cursor.getString(cursor.getColumnIndex("artist"));
                listener.onItemClick(artistId, artistName, storageType, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            final int pos = getLayoutPosition();
            listener.onItemLongClick(pos);
            return true;
        }


    }

    /**
     * Empties the map without notifying, so visible overlays stay until something rebinds them.
     */
    public void clearSelection() {
        selection.clear();
    }


    /**
     * Flips one position into or out of the selection. Only the step from an empty selection asks
     * for a full rebind. Later toggles, including removing the last selected position, do not
     * notify here.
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
     * Marks positions 0 to getItemCount()-1 and rebinds every row. With 3 rows this gives keys 0,
     * 1 and 2.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            selection.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Keys come back in ascending order because SparseBooleanArray keeps them sorted: selecting 4
     * and then 1 yields [1, 4].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<Integer>(selection.size());
        for (int i = 0; i < selection.size(); i++) {
            items.add(selection.keyAt(i));
        }
        return items;
    }


    /**
     * Callbacks for a tap, which carries the artist read from the cursor, and for a long press,
     * which carries only the position.
     */
    public interface ArtistListener {

        void onItemClick(Long artistId, String artistName, MemorySource storageType, int position);

        void onItemLongClick(int position);
    }
}
