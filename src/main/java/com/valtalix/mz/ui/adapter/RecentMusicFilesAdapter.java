/*
 * Shows recently used files from a database Cursor. Each row has a name, a size and modified date,
 * a type icon, a thumbnail and a source icon. The cursor is handed to BaseFileAdapter; bind
 * receives it as c, and the click handlers fetch it again with getCursor(), mapping the row to a
 * FileMetaData with CursorFileMapper. A row tap goes straight to the FileActionListener. The more
 * button opens an InfoDialog whose chosen action comes back through infoDialogListener and is
 * forwarded to the matching listener method.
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
import com.valtalix.mz.database.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.model.FileActionListener;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.util.FileIconProvider;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RecentMusicFilesAdapter extends BaseFileAdapter
{

    private FileActionListener actionListener;
    private Context context;

    /**
     * Maps each dialog action one to one onto a FileActionListener method. position is not passed
     * on, and an action missing from this switch does nothing.
     */
    private InfoDialog.ActionListener infoDialogListener = new InfoDialog.ActionListener()
    {
        @Override
        public void onAction(FileAction action, FileMetaData file, int position)
        {
            switch (action)
            {
                case INFO:
                    actionListener.onInfo(file);
                    break;
                case RENAME:
                    actionListener.onRename(file);
                    break;
                case COPY_TO:
                    actionListener.onCopyTo(file);
                    break;
                case MOVE_TO:
                    actionListener.onMoveTo(file);
                    break;
                case SAFETY_VAULT:
                    actionListener.onSafetyVault(file);
                    break;
                case SHARE:
                    actionListener.onShare(file);
                    break;
                case DELETE:
                    actionListener.onDelete(file);
                    break;
                case OPEN_IN:
                    actionListener.onOpenIn(file);
                    break;
            }
        }

    };

    public RecentMusicFilesAdapter(Context context, Cursor cursor, FileActionListener actionListener)
    {
        super(context, cursor);
        this.actionListener = actionListener;
        this.context = context;
    }

    /**
     * fromCursor reads c as it is given without moving it, so c must already point at position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor c, int position)
    {
        bindFileViewHolder((ViewHolder) holder, c, position);
    }

    public ViewHolder createFileViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_music_file_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createFileViewHolder(parent, viewType);
    }

    public void bindFileViewHolder(ViewHolder holder, Cursor c, int position)
    {
        // Every shown value is read fresh from the current cursor row. Nothing is cached, so a
        // changed cursor changes the row on its next bind.
        FileMetaData fileMetaData = CursorFileMapper.getInstance().fromCursor(c);
        holder.tvFileName.setText(fileMetaData.getName());
        // R.string.file_info takes two arguments: a readable size from Formatter.formatFileSize,
        // in units such as kB or MB rather than raw bytes, and the formatted modified date.
        holder.tvFileInfoText.setText(context.getResources().getString(R.string.file_info,
                Formatter.formatFileSize(context, fileMetaData.getSize()),
                DateFormatter.getInstance().formatDate(fileMetaData.getModifiedDate())));
        // The type icon from FileIconProvider is the fallback. It shows until a thumbnail loads
        // and stays when there is none.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(fileMetaData));
        // Only files with a positive size are asked for a thumbnail; an empty file goes straight
        // to the icon.
        if (fileMetaData.getSize() > 0)
        {
            // The previous request on a recycled holder is cancelled on both branches; a
            // zero-size row also hides imgFile.
            Picasso.with(context).cancelRequest(holder.imgFile);
            // Loads at HIGH priority, cropped to fit imgFile. onSuccess hides the icon and shows
            // the thumbnail; onError does the reverse.
            Picasso.with(context).load(StorageManager.getInstance().getImageUri(fileMetaData))
                    .fit()
                    .centerCrop()
                    .priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone")
                    .into(holder.imgFile, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                            holder.imgFile.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError()
                        {
                            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                            holder.imgFile.setVisibility(View.INVISIBLE);
                        }
                    });
        }
        else
        {
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }
        // The source icon is set for every row, whatever the file size.
        holder.sourceImage.setImageResource(MemorySource.getSourceIcon(fileMetaData));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @BindView(R.id.sourceImage)
        ImageView sourceImage;
        @BindView(R.id.tvFileInfoText)
        TextViewCustomFont tvFileInfoText;

        ViewHolder(View v)
        {
            super(v);

            v.setOnClickListener(this);
            ButterKnife.bind(this, v);
        }

        @Override
        public void onClick(View view)
        {
            int pos = getLayoutPosition();

            // The file is read again from the cursor at click time rather than kept from bind.
            FileMetaData file = getFileAt(pos);

            actionListener.onFileClick(file, pos);
        }

        @OnClick(R.id.imgActionMore)
        void moreActionClick(View v)
        {
            int pos = getLayoutPosition();
            FileMetaData fileMetaData = getFileAt(pos);
            // Returns early when the row cannot be read, so no dialog opens for a position that is
            // no longer in the cursor.
            if (fileMetaData == null)
                return;
            // Picks one of four menus, shareable or not crossed with folder or not. For example, a
            // shareable folder gets the list without open-with, and a file that is not shareable
            // gets the list without share. Each string array is paired with its matching drawable
            // array.
            if (StorageManager.getInstance().isShareable(fileMetaData))
            {
                if (fileMetaData.getType() == FileType.FOLDER)
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select), infoDialogListener, fileMetaData, pos).show();
                else
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select), infoDialogListener, fileMetaData, pos).show();

            }
            else
            {
                if (fileMetaData.getType() == FileType.FOLDER)
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select), infoDialogListener, fileMetaData, pos).show();
                else
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select), infoDialogListener, fileMetaData, pos).show();

            }
        }

        /**
         * Returns null instead of throwing when there is no cursor, the cursor is closed, or
         * moveToPosition fails, for example position 5 in a 3-row cursor. On success it leaves the
         * adapter's shared cursor moved to position.
         */
        private FileMetaData getFileAt(int position)
        {
            Cursor cursor = getCursor();
            if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position))
            {
                return null;
            }
            return CursorFileMapper.getInstance().fromCursor(cursor);
        }

    }
}
