/*
 * Lists the songs of an album from a cursor: each row shows the track number, name, storage icon,
 * size and modified date, and the user can act on a song. MediaQueryBuilder turns a cursor row
 * into a FileItem, both for binding and when a click needs the item. A row click goes straight to
 * the AlbumSongActionListener. The more-action button opens an InfoDialog whose menu depends on
 * whether the file can be shared, and moreActionListener forwards the chosen FileAction to the
 * matching listener method.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.permission.StorageManager2;
import app.media.query.MediaQueryBuilder;
import app.util.DateFormatter;

import album.FileItem;

import model.FileAction;
import model.StorageLocation;

public class AlbumsSongRecyclerViewAdapter extends CursorRecyclerAdapter<AlbumsSongRecyclerViewAdapter.ViewHolder> {

    private AlbumSongActionListener listener;
    private StorageLocation storageType;
    private Context context;

    public AlbumsSongRecyclerViewAdapter(Cursor cursor, Context ctx, StorageLocation storageType,
                                         AlbumSongActionListener listener) {
        super(ctx, cursor);
        this.storageType = storageType;
        this.listener = listener;
        this.context = ctx;
    }

    /**
     * Rebuilds the FileItem for an adapter position by moving the current cursor there, and
     * returns null if the cursor cannot reach that position.
     */
    private FileItem getItem(int pos) {
        Cursor cursor = getCursor();
        if (cursor != null) {
            if (!cursor.isClosed()) {
                if (!cursor.moveToPosition(pos)) {
                    return null;
                }
                return MediaQueryBuilder.getInstance().readItem(cursor);
            }
        }
        // Without an open cursor, fall back to the item list
        if (items != null) {
            // pos must lie within the list, or get throws IndexOutOfBoundsException.
            return items.get(pos);
        } else {
            return null;
        }

    }

    /**
     * Any location not listed gets phone_dark; loc must not be null, because a switch on a null
     * enum throws NullPointerException.
     */
    public int getStorageIconRes(StorageLocation loc) {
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


    @Override
    public void bindView(ViewHolder holder, Cursor cursor, final int position) {
        // readItem reads the cursor as it is positioned for this row.
        FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
        // Track numbers start at 1, so position 0 shows "1".
        holder.tvPosition.setText(String.valueOf(position + 1));
        holder.tvSongName.setText(item.getName());
        holder.imgStorageType.setImageResource(getStorageIconRes(storageType));
        // formatFileSize turns the byte count into a short text with a unit; the appended " , "
        // separates the size from the date, which is shown in its own view.
        holder.tvSize.setText(Formatter.formatFileSize(context, item.getSize()) + " , ");
        holder.tvDateModified.setText(DateFormatter.getInstance().formatMediumDate(item.getDateModified()));
    }


    @Override
    public AlbumsSongRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_song, parent, false);
        return new AlbumsSongRecyclerViewAdapter.ViewHolder(view);
    }

    /**
     * The holder is an inner class, so its handlers can call getItem and reach listener,
     * storageType and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tvPosition)
        TextViewCustomFont tvPosition;

        @BindView(R.id.tvSongName)
        TextViewCustomFont tvSongName;

        @BindView(R.id.imgStorageType)
        ImageView imgStorageType;

        @BindView(R.id.tvSize)
        TextViewCustomFont tvSize;

        @BindView(R.id.tvDateModified)
        TextViewCustomFont tvDateModified;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the row has been removed or the adapter has an update
            // pending, so such clicks are dropped.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The item may be null here, and it is passed on as it is.
            FileItem item = getItem(pos);
            listener.onItemClick(item, pos, storageType);
        }

        @OnClick(R.id.imgActionMoreParent)
        public void moreActionClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            FileItem item = getItem(pos);
            if (item == null) {
                return;
            }
            // Shareable files get the menu that includes sharing, and other files get the list
            // without it; each menu gets a label array and a matching drawable array.
            if (StorageManager2.getInstance().isShareable(item)) {
                InfoDialog infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select), moreActionListener, item, pos);
                infoDialog.show();
            } else {
                InfoDialog infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select), moreActionListener, item, pos);
                infoDialog.show();
            }
        }

    }

    /**
     * Turns a chosen menu action into one listener call for the song; any action not in the switch
     * is ignored, and pos is not used.
     */
    InfoDialog.FileActionListener moreActionListener = new InfoDialog.FileActionListener() {
        @Override
        public void onAction(FileAction action, FileItem item, int pos) {
            switch (action) {
                case SHARE:
                    listener.onShare(item);
                    break;
                case OPEN_IN:
                    listener.onOpenIn(item);
                    break;
                case COPY_TO:
                    listener.onCopyTo(item);
                    break;
                case MOVE_TO:
                    listener.onMoveTo(item);
                    break;
                case RENAME:
                    listener.onRename(item);
                    break;
                case SAFETY_VAULT:
                    listener.onSafetyVault(item);
                    break;
                case INFO:
                    listener.onShowInfo(item);
                    break;
                case DELETE:
                    listener.onDelete(item);
                    break;
            }
        }
    };


    /**
     * Callbacks for song actions; every file action method receives the FileItem that
     * moreActionListener gets.
     */
    public interface AlbumSongActionListener {

        void onItemClick(FileItem item, int position, StorageLocation storageLocation);

        void onShare(FileItem fileItem);


        void onOpenIn(FileItem fileItem);

        void onRename(FileItem fileItem);

        void onDelete(FileItem fileItem);

        void onCopyTo(FileItem fileItem);

        void onMoveTo(FileItem fileItem);

        void onSafetyVault(FileItem fileItem);

        void onShowInfo(FileItem fileItem);
    }
}
