/*
 * Shows recent files and folders in a RecyclerView, one row per FileMetaData, and passes what the
 * user does on a row to a FileActionListener. A plain tap on a row calls onItemClick. A tap on the
 * more-actions icon opens an InfoDialog whose action list depends on whether the item can be
 * shared and whether it is a folder; the chosen action comes back through actionListener, which
 * maps it to the matching listener method. Binding fills in the name, a time or a last-opened
 * label, a source icon and a type icon, then loads a thumbnail over the icon with Picasso. The
 * list is held by reference and replaced as a whole through setItems.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.model.FileActionListener;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icon.FileIconProvider;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LocalizedRecentsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
   
    /**
     * Read directly, not copied. A caller that changes this list must notify the adapter or call
     * setItems.
     */
    private List<FileMetaData> items;
    private FileActionListener itemListener;
    private Context context;
    /**
     * Receives the action picked in a row's InfoDialog. The position argument is not used, since
     * every listener method takes only the file.
     */
    private InfoDialog.ActionListener actionListener = new InfoDialog.ActionListener() {
        @Override public void onAction(FileAction action, FileMetaData fileMeta, int position)
        {
            switch (action)
            {
                case SHARE:
                    itemListener.onShare(fileMeta);
                    break;
                case INFO:
                    itemListener.onInfo(fileMeta);
                    break;
                case OPEN_IN:
                    itemListener.onOpenIn(fileMeta);
                    break;
                case COPY_TO:
                    itemListener.onCopyTo(fileMeta);
                    break;
                case MOVE_TO:
                    itemListener.onMoveTo(fileMeta);
                    break;
                case RENAME:
                    itemListener.onRename(fileMeta);
                    break;
                case DELETE:
                    itemListener.onDelete(fileMeta);
                    break;
                case SAFETY_VAULT:
                    itemListener.onSafetyVault(fileMeta);
                    break;
                // Actions without a case here are ignored.
                default:
                    break;
            }
        }
    };
    /**
     * context is used for dialogs, resource arrays and Picasso. items and listener must be
     * non-null before the first bind, count or click, since they are used without checks.
     */
    public LocalizedRecentsRVAdapter(Context context, List<FileMetaData> items, FileActionListener listener)
    {
        super();
        this.itemListener = listener;
        this.items = items;
        this.context = context;
    }

    /**
     * Every row uses the same layout, so the view type i is ignored.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateViewHolder(viewGroup, i);
    }

    public void setItems(List<FileMetaData> items)
    {
        this.items = items;
        // Redraws all rows, because swapping the whole list gives no per-item change information.
        notifyDataSetChanged();
    }


    /**
     * Non-static, so its handlers read the adapter's current items, context and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        @BindView(R.id.imgFileErrorDef) ImageView imgFileErrorDef;
        @BindView(R.id.imgFile) ImageView imgFile;
        @BindView(R.id.tvFileName) TextViewCustomFont tvFileName;
        @BindView(R.id.sourceImage) ImageView sourceImage;
        @BindView(R.id.backedUpImage) ImageView backedUpImage;
        @BindView(R.id.tvFileInfoText) TextViewCustomFont tvFileInfoText;
        @BindView(R.id.imgThumb) ImageView imgThumb;

        /**
         * The root view takes the plain row click. The bind call wires the more-actions icon's
         * click to moreActionClick.
         */
        ViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.imgActionMore) void moreActionClick(View view)
        {
            // Adapter position is -1 while the list is changing; such clicks are ignored.
            int position = getAdapterPosition();
            // The size check also skips a position left over from a longer list that setItems has
            // just replaced.
            if (position == RecyclerView.NO_POSITION || position >= items.size())
            {
                return;
            }
            FileMetaData fileMetaData = items.get(position);
            // The offered actions depend on whether the file can be shared and whether it is a folder
            if (StorageManager.getInstance().canShare(fileMetaData))
            {
                // Folders get the array variants named without open-with, files the variants with
                // it. Each string array is paired with a drawable array of matching name.
                if (fileMetaData.getType() == FileType.FOLDER)
                {
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select),
                            context.getResources()
                                    .obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select),
                            actionListener, fileMetaData, position).show();
                }
                else
                {
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                            context.getResources()
                                    .obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                            actionListener, fileMetaData, position).show();
                }
            }
            else
            {
                // Same folder split as above, using the arrays that also leave out sharing.
                if (fileMetaData.getType() == FileType.FOLDER)
                {
                    new InfoDialog(context, context.getResources()
                            .getStringArray(R.array.file_more_action_items_without_share_without_open_with_select),
                            context.getResources().obtainTypedArray(
                                    R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                            actionListener, fileMetaData, position).show();
                }
                else
                {
                    new InfoDialog(context,
                            context.getResources()
                                    .getStringArray(R.array.file_more_action_items_without_share_select),
                            context.getResources()
                                    .obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select), actionListener,
                            fileMetaData, position).show();
                }
            }
        }

        @Override public void onClick(View v)
        {
            int position = getAdapterPosition();
            // Same guard as in moreActionClick, so a tap during a list change, or after the list
            // shrinks, does nothing.
            if (position == RecyclerView.NO_POSITION || position >= items.size())
            {
                return;
            }
            FileMetaData fileMetaData = items.get(position);
            itemListener.onItemClick(fileMetaData, position);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i)
    {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_all_recent_file_list, viewGroup, false);
        return new ViewHolder(v);
    }

    /**
     * Runs for each row as it scrolls into view, so each branch must reset any state a recycled
     * holder carries from its previous item.
     */
    public void bindViewHolder(final ViewHolder holder, int i)
    {
        FileMetaData item = items.get(i);
        holder.tvFileName.setText(item.getName());
        if (item.getType() == FileType.FOLDER)
        {
            // Folders show a fixed label instead of a time.
            holder.tvFileInfoText.setText(R.string.last_opened);
        }
        else
        {
            // A new formatter per bind, since SimpleDateFormat is not thread-safe. "HH" is a
            // 24-hour clock, so 14:05 shows as "14:05".
            DateFormat formatter = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.getDefault());

            // DateFormat.format accepts either a Date or a Number of milliseconds since the epoch.
            holder.tvFileInfoText.setText(formatter.format(item.getTimestamp()));
        }
        holder.sourceImage.setImageResource(MemorySource.getSourceIcon(item));
        // The type icon is shown first and stays visible until a thumbnail arrives, so the slot is
        // not blank while loading.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResId(item));
        // Empty items skip the thumbnail. For example, a 0-byte file shows only its type icon,
        // while a 1-byte file attempts a load.
        if (item.getSize() > 0)
        {
            // Cancelling any pending load for this ImageView stops a slow request for the holder's
            // previous item from landing in it after rebinding.
            Picasso.with(context).cancelRequest(holder.imgFile);
            // fit() waits until the ImageView is measured and resizes the image to its bounds, and
            // centerCrop fills those bounds and trims the overflow. The tag lets Picasso pause,
            // resume or cancel these requests as a group.
            Picasso.with(context).load(StorageManager.getInstance().getThumbnail(item)).fit().centerCrop()
                    .priority(Picasso.Priority.HIGH).tag("MemoryZone").into(holder.imgFile, new Callback() {
                // The thumbnail replaces the type icon. INVISIBLE rather than GONE keeps the
                // icon's space in the layout.
                @Override public void onSuccess()
                {
                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                }

                // A failed load falls back to the type icon.
                @Override public void onError()
                {
                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }
            });
        }
        else
        {
            // imgFile is hidden because a recycled holder may still show a thumbnail from its
            // previous item.
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    @Override public int getItemCount()
    {
        return items.size();
    }
}
