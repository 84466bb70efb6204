/*
 * Shows artists from a media cursor as rows, each with a name, a Picasso thumbnail and a selection
 * overlay. bindView fills a row from the cursor row it is given. It also reads the selection set,
 * a SparseBooleanArray keyed by adapter position, so selection changes show only on rebind. A tap
 * is resolved against the current cursor and sent to ArtistClickListener with the artist id and
 * name. A long press sends only the position.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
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
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;

import album.FileItem;

import model.StorageLocation;

import java.util.ArrayList;
import java.util.List;

public class ArtistsRecyclerViewAdapter extends CursorRecyclerAdapter<ArtistsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private StorageLocation storage;
    private ArtistClickListener listener;
    /**
     * Holds only true values, because toggleSelection deletes a key instead of storing false, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;

    public ArtistsRecyclerViewAdapter(Cursor cursor, Context context, StorageLocation storage,
                                      ArtistClickListener listener) {
        super(context, cursor);
        this.storage = storage;
        this.listener = listener;
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor, int position) {
        // The FileItem is read only to get the image URI. The visible name comes straight from the
        // ARTIST column.
        FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        String name = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
        holder.tvFileName.setText(name);
        // Cancels any load still pending on this recycled ImageView, so a late result for an
        // earlier row cannot land in it.
        Picasso.with(context).cancelRequest(holder.imgFile);
        Picasso.with(context)
                .load(StorageManager2.getInstance().getFileUri(item))
                .fit()
                .centerCrop()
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
        // A position with no key reads as false, so unselected rows hide the overlay with GONE.
        if (selectedItems.get(position)) {
            holder.rlItemSelected.setVisibility(View.VISIBLE);
        } else {
            holder.rlItemSelected.setVisibility(View.GONE);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_artist_list, parent, false);
        return new ViewHolder(view);
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * With 5 rows this stores keys 0 to 4, so getSelectedCount returns 5. It then rebinds every
     * row to show the overlays.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one position by putting true or deleting the key. The adapter rebinds all rows only
     * when the set was empty before this call. Other toggles do not notify.
     */
    public void toggleSelection(int pos) {

        if (selectedItems.size() == 0) {
            notifyDataSetChanged();
        }

        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Keys come back in ascending order, because SparseBooleanArray keeps them sorted. Selecting 4
     * and then 1 gives [1, 4].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    public interface ArtistClickListener {
        void onArtistClick(Long artistId, String name, StorageLocation storage, int pos);

        void onArtistLongClick(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.rlItemSelected)
        RelativeLayout rlItemSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // Returns early when the cursor is gone or the layout position no longer maps to a
            // cursor row, so the listener is not called for that tap.
            Cursor c = getCursor();
            if (c == null || c.isClosed()) return;
            int pos = getLayoutPosition();
            if (!c.moveToPosition(pos)) return;
            Long id = c.getLong(c.getColumnIndex(AudioColumns.ARTIST_ID));
            String name = c.getString(c.getColumnIndex(AudioColumns.ARTIST));
            listener.onArtistClick(id, name, storage, pos);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getLayoutPosition();
            listener.onArtistLongClick(pos);
            return true;
        }

    }
}
