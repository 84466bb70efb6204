/*
 * Lists the songs of an album from a cursor and shows a row number, name, size, modified date and
 * storage icon for each. CursorFileMapper turns each row into a FileMetaData, both when binding
 * and, through getItem, when a tap arrives. A tap on the row hands the item to
 * SongListener.onItemClick. A tap on the overflow button opens an InfoDialog, whose choice comes
 * back through actionListener and is routed to the matching SongListener method. getItem reads the
 * cursor while it is open and otherwise the inherited fileList, and returns null when neither
 * yields a row.
 */
package com.valtalix.mz.ui.adapter;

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
import com.valtalix.mz.mapper.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * @brief Providing a binding from a song data set (invoked by the {@link Cursor}) to views
 * that are displayed within a {@link RecyclerView}.
 */
public class AlbumsSongRecyclerViewAdapter extends BaseFileAdapter {

    private MemorySource storageType;
    private SongListener listener;
    private Context context;

    /**
     * Turns a dialog choice into one SongListener call with the chosen file. Any action not listed
     * here is ignored, and the row position reported by the dialog is not forwarded.
     */
    InfoDialog.ActionListener actionListener = new InfoDialog.ActionListener() {
        @Override
        public void onActionSelected(FileAction action, FileMetaData file, int position) {
            switch (action) {

                case SHARE:
                    listener.onShare(file);
                    break;
                case INFO:
                    listener.onInfo(file);
                    break;
                case RENAME:
                    listener.onRename(file);
                    break;
                case MOVE_TO:
                    listener.onMoveTo(file);
                    break;
                case COPY_TO:
                    listener.onCopyTo(file);
                    break;
                case OPEN_IN:
                    listener.onOpenIn(file);
                    break;
                case DELETE:
                    listener.onDelete(file);
                    break;
                case SAFETY_VAULT:
                    listener.onSafetyVault(file);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        bindSongView((ViewHolder) viewHolder, cursor, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlbumsSongRecyclerViewAdapter(Cursor cursor, Context context, MemorySource storageType, SongListener listener) {
        super(context, cursor);
        this.storageType = storageType;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Maps the row the cursor is on, so it relies on the caller having positioned the cursor.
     * position is zero-based, so the first row shows 1.
     */
    public void bindSongView(final ViewHolder holder, final Cursor cursor, final int position) {
        FileMetaData item = CursorFileMapper.getInstance().map(cursor);
        holder.tvPosition.setText(String.valueOf(position + 1));
        holder.tvSongName.setText(item.getName());

        holder.imgStorageType.setImageResource(getStorageIcon(storageType));
        // The trailing separator comes before the date text that tvDateModified shows.
        holder.tvSize.setText(Formatter.formatFileSize(context, item.getSize()) + " , ");
        holder.tvDateModified.setText(DateFormatter.getInstance().formatDate(item.getDateModified()));
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_song, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Providing a reference to the views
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

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // Looks the item up again by layout position. A null result, for example when the
            // cursor has no such row, drops the tap.
            final int pos = getLayoutPosition();
            FileMetaData item = getItem(pos);
            if (item == null) {
                return;
            }
            listener.onItemClick(item, pos, storageType);
        }

        /**
         * Bound to the overflow button. The dialog receives the item and its position and reports
         * the chosen action to actionListener.
         */
        @OnClick(R.id.imgActionMoreParent)
        public void moreActionClick(View view) {

            final int pos = getLayoutPosition();
            FileMetaData item = getItem(pos);
            if (item == null) {
                return;
            }
            // Shareable files get the menu that includes the share action
            if (StorageManager.getInstance().isShareable(item))
                new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                        context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select), actionListener, item, pos).show();
            else {

                // A non-shareable file gets the menu arrays that leave out the share entry.
                new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                        context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select), actionListener, item, pos).show();
            }
        }
    }

    /**
     * Uses the same mapping as AlbumsRecyclerViewAdapter.getStorageIcon: APPS, INTERNAL and
     * unlisted sources get the phone icon. A null storageType makes the switch throw
     * NullPointerException.
     */
    public int getStorageIcon(MemorySource storageType) {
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
     * Receives a plain tap with the item and its position, plus one callback per dialog action,
     * each given the file the menu was opened for.
     */
    public interface SongListener {


        void onItemClick(FileMetaData item, int position, MemorySource storageType);

        void onCopyTo(FileMetaData item);

        void onInfo(FileMetaData item);

        void onMoveTo(FileMetaData item);

        void onOpenIn(FileMetaData item);

        void onRename(FileMetaData item);

        void onDelete(FileMetaData item);

        void onShare(FileMetaData item);


        void onSafetyVault(FileMetaData item);
    }


    /**
     * Returns the item at the specified position.
     */
    private FileMetaData getItem(int position) {
        // Reads from the open cursor first and falls back to fileList; returns null when neither
        // is there or the cursor has no row at this position.
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            // A failed move means the position lies beyond the cursor's rows.
            if (!cursor.moveToPosition(position)) {
                return null;
            }
            return CursorFileMapper.getInstance().map(cursor);
        } else if (fileList != null) {
            // Entries in the fallback list are cast, so any entry that is not a FileMetaData
            // throws ClassCastException here.
            return (FileMetaData) fileList.get(position);
        }
        return null;
    }


}
