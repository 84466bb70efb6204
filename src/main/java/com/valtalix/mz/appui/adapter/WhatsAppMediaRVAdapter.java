/*
 * Fills one horizontal strip of file cells for a media group, each showing a thumbnail or type
 * icon and a selection checkbox. setItems supplies the group's list and index. Each cell tap flips
 * that file's selected flag and reports it to the SelectionListener with the group index. Items
 * are cast to SelectableFileItem throughout, so the list must hold only that type.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.SelectableFileItem;

import album.FileItem;

import java.util.List;

import app.util.FileIconProvider;

public class WhatsAppMediaRVAdapter extends RecyclerView.Adapter<WhatsAppMediaRVAdapter.ViewHolder>
{

    List<FileItem> items;
    private Context context;
    private SelectionListener listener;
    /**
     * Index of the owning group. Every cell bound from this adapter stores it instead of its own
     * position.
     */
    private int groupPosition;

    public WhatsAppMediaRVAdapter(Context context, final WhatsAppCleanTimelineCollapsedAdapter adapter, SelectionListener listener)
    {
        this.listener = listener;
        this.context = context;

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.flMediaCell)
        FrameLayout flMediaCell;

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        FileItem item;
        int position;

        public ViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this, view);
            // Clicks go to the whole cell view, which toggles the file. The checkbox only shows
            // the result.
            cbSelect.setClickable(false);
            view.setOnClickListener(this);
        }

        public void bind(FileItem item, int position)
        {
            this.item = item;
            this.position = position;

            cbSelect.setChecked(((SelectableFileItem) this.item).isSelected());

            // The type icon is shown first, so a recycled cell shows something while the thumbnail
            // loads or if loading fails.
            imgFileErrorDef.setVisibility(View.VISIBLE);
            imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(this.item));

            if (this.item.getSize() > 0)
            {
                // Cancels any load still running for this recycled ImageView, so an earlier file's
                // image cannot land in it after this bind.
                Picasso.with(context).cancelRequest(imgFile);
                // Loads from the file Uri given by StorageManager2, cropped to fill the view, at
                // high priority and under a fixed tag that Picasso can pause or cancel requests
                // by.
                Picasso.with(context).load(StorageManager2.getInstance().getFileUri(this.item))
                        .fit().centerCrop().priority(Picasso.Priority.HIGH).tag("MemoryZone").into(imgFile, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        imgFileErrorDef.setVisibility(View.INVISIBLE);
                        imgFile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError()
                    {
                        imgFileErrorDef.setVisibility(View.VISIBLE);
                        imgFile.setVisibility(View.INVISIBLE);
                    }
                });
            }
            else
            {
                // Zero-size files skip loading: the image view is hidden and the type icon stays.
                Picasso.with(context).cancelRequest(imgFile);
                imgFile.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v)
        {

            boolean newSelect = !((SelectableFileItem) this.item).isSelected();
            ((SelectableFileItem) this.item).setSelected(newSelect);
            // position holds the group index here, which is what the listener uses to find the
            // group.
            listener.onItemSelected(newSelect, position);
        }
    }

    public interface SelectionListener
    {
        void onItemSelected(boolean selected, int position);
    }

    private int getLayoutId()
    {
        return R.layout.item_whatsapp_media_cell;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bind(items.get(position), groupPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<FileItem> items, int groupPosition)
    {
        this.items = items;
        this.groupPosition = groupPosition;
        notifyDataSetChanged();
    }

    /**
     * Only the item flags change and no notify is sent, so callers must rebind to refresh the
     * checkboxes.
     */
    public void selectAll(boolean selected)
    {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++)
        {
            SelectableFileItem item = (SelectableFileItem) this.items.get(i);
            item.setSelected(selected);
        }
    }
}
