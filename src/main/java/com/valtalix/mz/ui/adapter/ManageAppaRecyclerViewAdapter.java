/*
 * Lists apps from a database Cursor, mapping each row to a FileMetaData when it is bound, and
 * keeps a set of selected positions for multi-select. The cursor-based bindViewHolder, which
 * overrides BaseFileAdapter's bind hook, shows the name, modified date, formatted size, a fallback
 * apps icon and a Picasso thumbnail, and ticks the checkbox from the selection set. A tap on a row
 * looks the item up again by position and passes it to the ItemClickListener. toggleSelection,
 * selectAll and clearSelection change the selection, and getSelectedCount and getSelectedPositions
 * read it; all of it is keyed by adapter position rather than by item.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ManageAppaRecyclerViewAdapter extends BaseFileAdapter<RecyclerView.ViewHolder, FileMetaData>
{
    private Context context;
    ItemClickListener listener;
    /**
     * Maps adapter position to true for each selected row. A position is either present with true
     * or absent, because toggleSelection deletes entries instead of storing false.
     */
    private SparseBooleanArray selectedPositions;


    /**
     * The cursor goes to the base class, and getItemAt reads it back through getCursor. The
     * selection starts empty.
     */
    public ManageAppaRecyclerViewAdapter(Cursor c, Context context, ItemClickListener itemClickListener)
    {
        super(context, c);
        this.listener = itemClickListener;
        this.context = context;
        selectedPositions = new SparseBooleanArray();
    }

    public interface ItemClickListener {
        void onItemClick(FileMetaData fileMetaData, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @BindView(R.id.imgFileErrorDef) ImageView imgFileErrorDef;
        @BindView(R.id.imgFile) ImageView imgFile;
        @Nullable @BindView(R.id.tvFileName) TextViewCustomFont tvFileName;
        @BindView(R.id.tvModified) TextViewCustomFont tvModified;
        @BindView(R.id.tvAppSize) TextViewCustomFont tvAppSize;
        @BindView(R.id.cBSelected) CheckBox cBSelected;

        public ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override public void onClick(View v)
        {
            int position = getLayoutPosition();
            // The item is rebuilt from the cursor on each tap rather than cached at bind time.
            FileMetaData fileMetaData = getItemAt(position);
            listener.onItemClick(fileMetaData, position);
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    @Override public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor c, int position)
    {
        // Narrows the holder type and forwards to the overload below. The cast holds because
        // onCreateViewHolder only creates ViewHolder.
        bindViewHolder((ViewHolder) viewHolder, c, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_list, viewGroup, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(final ViewHolder holder, Cursor c, int position)
    {
        // The item is mapped from the cursor on every bind, so the holder keeps nothing from a
        // previous app.
        FileMetaData item = CursorFileMapper.getInstance().fromCursor(c);
        holder.tvFileName.setText(item.getName());
        holder.tvModified.setText(DateFormatter.getInstance().formatDate(item.getModifiedDate()));
        // Formatter.formatFileSize turns the byte count into a localized string with a unit.
        holder.tvAppSize.setText(Formatter.formatFileSize(context, item.getSize()));
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        // The generic apps drawable is the fallback icon, shown until a thumbnail loads.
        holder.imgFileErrorDef.setImageResource(R.drawable.apps);
        if (item.getSize() > 0)
        {
            // Cancelling first keeps a slower request for the holder's previous app from
            // overwriting this row.
            Picasso.with(context).cancelRequest(holder.imgFile);
            Picasso.with(context).load(StorageManager.getInstance().getThumbnail(item)).fit().centerCrop()
                    .priority(Picasso.Priority.HIGH).into(holder.imgFile, new Callback() {
                @Override public void onSuccess()
                {
                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override public void onError()
                {
                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }
            });
        }
        else
        {
            // The cancel is needed here too, or a size-0 item could still receive a thumbnail
            // requested when the holder showed an earlier app.
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

        // Selection is looked up by this row's position, so the tick belongs to the position, not
        // to the app.
        if(selectedPositions.get(position))
        {
            holder.cBSelected.setChecked(true);
        }
        else
        {
            holder.cBSelected.setChecked(false);
        }
    }


    /**
     * Returns the item at position from the open cursor, otherwise from the base class's items
     * list, otherwise null.
     */
    private FileMetaData getItemAt(int position)
    {
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed())
        {
            // position must lie within the cursor's row count, because the result of
            // moveToPosition is not checked.
            cursor.moveToPosition(position);
            return CursorFileMapper.getInstance().fromCursor(cursor);
        }
        else if (items != null)
        {
            return items.get(position);
        }
        return null;
    }

    /**
     * Flips one position: an absent position becomes true and a present one is deleted. Starting a
     * selection from an empty set asks for a full redraw; later toggles send no notification from
     * here.
     */
    public void toggleSelection(int pos)
    {
        if(selectedPositions.size() == 0)
        {
            notifyDataSetChanged();
        }
        // With default false, an absent position counts as unselected.
        if (selectedPositions.get(pos, false))
        {
            selectedPositions.delete(pos);
        }
        else
        {
            selectedPositions.put(pos, true);
        }
    }
    /**
     * Equals the number of selected rows, since only true entries are stored.
     */
    public int getSelectedCount()
    {
        return selectedPositions.size();
    }

    /**
     * Marks positions 0 to getItemCount()-1 and notifies each row. For example, with 3 items,
     * positions 0, 1 and 2 become selected and three change notifications go out.
     */
    public void selectAll()
    {
        int itemCount = getItemCount();
        for (int index = 0; index < itemCount; index++) {
            selectedPositions.put(index, true);
            notifyItemChanged(index);
        }
    }
    /**
     * Only the selection set is emptied; no redraw is requested here.
     */
    public void clearSelection()
    {
        selectedPositions.clear();
    }

    /**
     * Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted. For
     * example, toggling 5 and then 2 yields [2, 5].
     */
    public List<Integer> getSelectedPositions()
    {
        List<Integer> integers = new ArrayList<>(selectedPositions.size());
        for (int i =0;i<selectedPositions.size();i++)
        {
            integers.add(selectedPositions.keyAt(i));
        }
        return integers;
    }
}
