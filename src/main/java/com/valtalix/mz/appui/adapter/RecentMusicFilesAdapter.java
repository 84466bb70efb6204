/*
 * Shows file rows from a media cursor. Each row has a name, a size-and-date line, a type icon, a
 * thumbnail loaded by Picasso and a source icon. bindView reads a FileItem from the cursor it is
 * given. A click re-reads the row at the holder's layout position through getFileAt. A row tap
 * goes straight to the FileActionListener. The more button opens an InfoDialog, and actionListener
 * forwards the chosen action to the matching listener method. Binding and click handling share one
 * cursor, so a click moves it.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import files.FileActionListener;
import album.FileItem;

import app.util.FileIconProvider;

import model.FileCategory;
import model.StorageLocation;

import app.media.query.MediaQueryBuilder;

import app.permission.StorageManager2;

import app.util.DateFormatter;

public class RecentMusicFilesAdapter extends CursorRecyclerAdapter<RecentMusicFilesAdapter.ViewHolder> {
    private FileActionListener clickListener;
    private Context context;
    /**
     * Maps the action picked in an InfoDialog to one FileActionListener call for that file. An
     * action outside these eight cases does nothing, and the position argument is not used here.
     */
    private InfoDialog.FileActionListener actionListener = (action, file, position) -> {
        switch (action) {
            case SHARE:
                clickListener.onShare(file);
                break;
            case INFO:
                clickListener.onInfo(file);
                break;
            case OPEN_IN:
                clickListener.onOpenIn(file);
                break;
            case COPY_TO:
                clickListener.onCopyTo(file);
                break;
            case MOVE_TO:
                clickListener.onMoveTo(file);
                break;
            case RENAME:
                clickListener.onRename(file);
                break;
            case DELETE:
                clickListener.onDelete(file);
                break;
            case SAFETY_VAULT:
                clickListener.onSafetyVault(file);
                break;
        }
    };

    /**
     * The context is used for resources, dialogs and Picasso; listener receives both row taps and
     * menu actions.
     */
    public RecentMusicFilesAdapter(Context context, Cursor c, FileActionListener listener) {
        super(context, c);
        this.clickListener = listener;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

        ViewHolder(View view) {
            super(view);
            // The whole row is the tap target; the more-action view gets its own listener from the
            // binding that ButterKnife.bind creates.
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.imgActionMore)
        void moreActionClick(View view) {
            // The layout position is the row the user sees, which can differ from the adapter
            // position while updates are pending.
            int position = getLayoutPosition();
            FileItem file = getFileAt(position);
            if (file == null) {
                return;
            }
            // Two tests choose one of four menus. Files the storage manager reports as not
            // shareable get a menu without share, and folders get one without open-with. For
            // example, a shareable folder uses the without_open_with arrays.
            if (StorageManager2.getInstance().isShareable(file)) {
                if (file.getType() == FileCategory.FOLDER) {
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select), actionListener, file, position).show();
                } else {
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select), actionListener, file, position).show();
                }
            } else {
                if (file.getType() == FileCategory.FOLDER) {
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select), actionListener, file, position).show();
                } else {
                    new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_select), context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select), actionListener, file, position).show();
                }
            }
        }

        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            FileItem file = getFileAt(position);
            if (file == null) {
                return;
            }
            // Reports the tap with the same layout position the file was read from.
            clickListener.onItemClick(file, position);
        }

        /**
         * Moves the shared cursor to the row, so the caller's cursor position changes as a side
         * effect. Returns null when there is no cursor, it is closed, or the row cannot be reached.
         */
        private FileItem getFileAt(int position) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
                return MediaQueryBuilder.getInstance().readItem(cursor);
            }
            return null;
        }
    }


    @Override
    public void bindView(final ViewHolder holder, Cursor cursor, int position) {
        // Builds the row's FileItem from the cursor passed in, not through getFileAt.
        FileItem file = MediaQueryBuilder.getInstance().readItem(cursor);
        holder.tvFileName.setText(file.getName());
        holder.tvFileInfoText.setText(context.getResources().getString(R.string.file_info, Formatter.formatFileSize(context, file.getSize()), DateFormatter.getInstance().formatMediumDate((file.getDate()))));
        // The type icon stays visible until a thumbnail load succeeds, and it is the only picture
        // for empty files and failed loads.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(file));
        // Only files with a positive size request a thumbnail; a size of zero or less shows just
        // the type icon.
        if (file.getSize() > 0) {
            // Cancelling first stops a request started for this recycled view's earlier row from
            // finishing into it.
            Picasso.with(context).cancelRequest(holder.imgFile);
            // fit waits until imgFile is measured and scales the image to that size; requests
            // sharing the tag can be paused, resumed or cancelled as a group.
            Picasso.with(context).load(StorageManager2.getInstance().getFileUri(file)).fit().centerCrop().priority(Picasso.Priority.HIGH).tag("MemoryZone").into(holder.imgFile, new Callback() {
                @Override
                public void onSuccess() {
                    // On success the thumbnail replaces the icon; INVISIBLE keeps the hidden
                    // view's space in the layout.
                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    // A failed load falls back to the type icon.
                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Cancelling here too keeps a pending load from this view's earlier row from putting a
            // thumbnail over the icon.
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

        // The small source icon shows which storage location the file comes from, as
        // StorageLocation maps it.
        holder.sourceImage.setImageResource(StorageLocation.getSourceIcon(file));


    }

    @Override
    public RecentMusicFilesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_music_file_list, parent, false);
        return new RecentMusicFilesAdapter.ViewHolder(v);
    }
}
