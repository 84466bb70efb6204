/*
 * Lists documents from a media cursor. Each row shows a name, a size-and-date line, a storage
 * icon, and a thumbnail or a type icon. bindView reads each cursor row into a FileItem and starts
 * a Picasso load only for non-empty files; the type icon stays visible until the load succeeds. A
 * row tap reads the item at the tapped position and passes it to FileActionListener. The
 * more-actions icon opens an InfoDialog whose menu depends on whether the item is shareable and
 * whether it is a folder. The chosen action comes back through infoDialogListener.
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

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.util.DateFormatter;

import files.FileActionListener;
import album.FileItem;

import model.FileCategory;
import model.StorageLocation;

import app.util.FileIconProvider;

import timber.log.Timber;

public class DocumentTypeRVAdapter extends CursorRecyclerAdapter<DocumentTypeRVAdapter.ViewHolder> {

    private FileActionListener listener;
    private Context context;
    /**
     * Turns a dialog action into one FileActionListener call. The position argument is not used,
     * and an action with no case here is ignored.
     */
    private InfoDialog.FileActionListener infoDialogListener = ((action, fileItem, position) -> {
        switch (action) {

            case SHARE:
                listener.onShare(fileItem);
                break;

            case INFO:
                listener.onInfo(fileItem);
                break;

            case OPEN_IN:
                listener.onOpenIn(fileItem);
                break;

            case COPY_TO:
                listener.onCopyTo(fileItem);
                break;

            case MOVE_TO:
                listener.onMoveTo(fileItem);
                break;

            case RENAME:
                listener.onRename(fileItem);
                break;

            case DELETE:
                listener.onDelete(fileItem);
                break;

            case SAFETY_VAULT:
                listener.onSafetyVault(fileItem);
                break;

            default:
                break;
        }
    });

    public DocumentTypeRVAdapter(Context context, Cursor cursor, FileActionListener listener) {
        super(context, cursor);
        Timber.d("Test DocumentTypeRVAdapter : cursor - " + cursor);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor, int position) {
        FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
        holder.tvFileName.setText(item.getName());
        // The size is passed as the first format argument and the medium date as the second. The
        // file_info resource decides how they are laid out.
        holder.tvFileInfoText.setText(context.getResources().getString(R.string.file_info,
                Formatter.formatFileSize(context, item.getSize()), DateFormatter.getInstance().formatMediumDate(item.getDate())));
        holder.sourceImage.setImageResource(StorageLocation.getSourceIcon(item));
        // Cancels a pending load on this recycled view and resets it to the type icon, so the
        // previous item's thumbnail never shows while the new one loads.
        Picasso.with(context).cancelRequest(holder.imgFile);
        holder.imgFile.setVisibility(View.INVISIBLE);
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(item));
        // Items with size 0 or less skip Picasso entirely and keep the type icon.
        if (item.getSize() > 0) {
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
        }
    }

    /**
     * Moves the adapter's cursor to the position and reads that row. Returns null only when the
     * cursor is missing or closed.
     */
    private FileItem readFileAt(int position) {
        Cursor c = getCursor();
        if (c == null || c.isClosed()) return null;
        c.moveToPosition(position);
        return MediaQueryBuilder.getInstance().readItem(c);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_document_type_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Holds one document row's views. The row click and the more-actions click both read their
     * item from the cursor when tapped, not from what bindView read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;

        @BindView(R.id.tvFileInfoText)
        TextViewCustomFont tvFileInfoText;

        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        @BindView(R.id.actionMore)
        ImageView actionMore;

        @BindView(R.id.sourceImage)
        ImageView sourceImage;

        @BindView(R.id.imgActionMore)
        ImageView imgActionMore;

        ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.imgActionMore)
        void moreActionClick(View v) {
            // The layout position picks the item the menu acts on and is handed to the dialog
            // along with it.
            int pos = getLayoutPosition();
            // May be null if the cursor was closed; then no menu is shown.
            FileItem fileItem = readFileAt(pos);
            if (fileItem == null) return;
            InfoDialog dialog;

            // Writable items get the share option; folders never get "open with"
            if (StorageManager2.getInstance().isShareable(fileItem)) {

                if (fileItem.getType() == FileCategory.FOLDER) {

                    dialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select),
                            infoDialogListener,
                            fileItem,
                            pos);
                } else {
                    dialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                            infoDialogListener,
                            fileItem,
                            pos);
                }

            } else {
                if (fileItem.getType() == FileCategory.FOLDER) {

                    dialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                            infoDialogListener,
                            fileItem,
                            pos);
                } else {
                    dialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                            infoDialogListener,
                            fileItem,
                            pos);
                }
            }
            // The dialog is not stored; each tap on the icon builds and shows a new one.
            dialog.show();
        }

        @Override
        public void onClick(View v) {
            // readFileAt returns null when the cursor is closed, and that value goes to
            // onItemClick as it is.
            int pos = getLayoutPosition();
            FileItem fileItem = readFileAt(pos);
            listener.onItemClick(fileItem, pos);
        }
    }
}
