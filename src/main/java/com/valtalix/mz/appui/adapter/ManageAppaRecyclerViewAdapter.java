/*
 * Shows rows read from a cursor, each with a name, a modified date, a formatted size, a thumbnail
 * and a selection checkbox. Selection is kept as a set of row positions: toggleSelection,
 * selectAll and clearSelection change it, and bindView copies it into each checkbox. A row tap
 * resolves its item through getItem, from the open cursor or the inherited items list, and passes
 * it to ItemClickListener.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.util.DateFormatter;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ManageAppaRecyclerViewAdapter extends CursorRecyclerAdapter<ManageAppaRecyclerViewAdapter.ViewHolder> {
    ItemClickListener listener;

    private Context context;
    /**
     * Only selected positions are stored, so size() equals the number of selected rows. Keys are
     * row positions, not item ids, so they refer to the current order of the data.
     */
    private SparseBooleanArray selected;

    public ManageAppaRecyclerViewAdapter(Cursor cursor, Context context, ItemClickListener listener) {
        super(context, cursor);
        this.listener = listener;
        this.context = context;
        selected = new SparseBooleanArray();
    }

    /**
     * Reads from the cursor while it is open. Otherwise it falls back to the inherited items list.
     * It returns null if neither source exists, and onClick then ignores the tap.
     */
    private FileItem getItem(int position) {
        Cursor cursor = getCursor();
        // A cursor that is null or already closed falls through to the items list.
        if (cursor != null && !cursor.isClosed()) {
            // A row that cannot be reached, such as one being removed, gives null.
            if (!cursor.moveToPosition(position)) {
                return null;
            }
            return MediaQueryBuilder.getInstance().readItem(cursor);

        } else if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    /**
     * No rows are notified here, so checkboxes already on screen keep their state until something
     * rebinds them.
     */
    public void clearSelection() {
        selected.clear();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the result is ascending. For example, toggling
     * 5 and then 2 returns [2, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedPositions = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); ++i) {
            int position = selected.keyAt(i);
            selectedPositions.add(position);
        }
        return selectedPositions;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;

        @BindView(R.id.tvModified)
        TextViewCustomFont tvModified;

        @BindView(R.id.tvAppSize)
        TextViewCustomFont tvAppSize;

        @BindView(R.id.cBSelected)
        CheckBox cBSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // The layout position is not checked for NO_POSITION. With an open cursor,
            // moveToPosition(-1) returns false, so getItem gives null and the tap is dropped.
            int position = getLayoutPosition();
            FileItem file = getItem(position);
            if (file == null) {
                return;
            }
            listener.onItemClick(file, position);
        }

    }

    public interface ItemClickListener {
        void onItemClick(FileItem file, int position);
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor, int position) {
        // The item is read from whatever row the cursor passed in points at.
        FileItem file = MediaQueryBuilder.getInstance().readItem(cursor);
        holder.tvFileName.setText(file.getName());
        holder.tvModified.setText(DateFormatter.getInstance().formatMediumDate(file.getDateModified()));
        holder.tvAppSize.setText(Formatter.formatFileSize(context, file.getSize()));

        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        // A generic app icon serves as the placeholder until a thumbnail loads or fails.
        holder.imgFileErrorDef.setImageResource(R.drawable.apps);

        // This follows the same load and swap as the recents list, but without a request tag. A
        // cancel first stops a reused holder from receiving an earlier row's image.
        if (file.getSize() > 0L) {
            Picasso.with(context).cancelRequest(holder.imgFile);
            Picasso.with(context).load(StorageManager2.getInstance().getFileUri(file))
                    .fit()
                    .centerCrop()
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
        } else {
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

        // The box is set in both branches because holders are reused. Otherwise a recycled row
        // would keep the previous row's check.
        if (selected.get(position)) {
            holder.cBSelected.setChecked(true);
        } else {
            holder.cBSelected.setChecked(false);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * This marks positions 0 to itemCount - 1 and notifies each row on its own. A list of 50 rows
     * therefore sends 50 item-change notifications.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            selected.put(i, true);
            notifyItemChanged(i);
        }
    }

    public void toggleSelection(int pos) {
        // Refresh all rows when nothing was selected before
        if (selected.size() == 0) notifyDataSetChanged();

        // A deselected position is deleted rather than set to false, which keeps size() equal to
        // the number of selected rows.
        if (selected.get(pos, false)) {
            selected.delete(pos);
        } else {
            selected.put(pos, true);
        }
    }
}
