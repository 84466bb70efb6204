/*
 * Shows recently used files in a list backed by a database cursor, with one row for each cursor
 * position. onCreateViewHolder inflates a row and wraps it in a ViewHolder. bindItem maps the
 * cursor row to a FileMetaData and fills in the name, a date or a fixed text, a type icon, a
 * Picasso thumbnail and a source icon. On a tap, the item is read again from the current cursor at
 * the holder's layout position. A row tap opens audio in AudioPlayActivity and other non-media
 * files in AppZipDocumentMiscActivity. The more-actions icon opens an InfoDialog whose action set
 * depends on whether the file can be shared and whether it is a folder.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.model.FileType;
import com.valtalix.mz.model.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecentsRecyclerViewAdapter extends BaseFileAdapter
{
    private Context context;
    private boolean useAllFilesLayout;
    /**
     * Passed to every InfoDialog that is opened from the more-actions icon, together with the item
     * and its position.
     */
    private InfoDialog.ActionListener dialogListener;

    protected RecentsRecyclerViewAdapter()
    {
        super((Context) null, (List) null);
    }

    /**
     * The cast holds because onCreateViewHolder in this adapter only creates this ViewHolder type.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position)
    {
        bindItem((ViewHolder) viewHolder,cursor,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * It is an inner class, so it can use the enclosing adapter's getCursor, context and
     * dialogListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.imgThumb)
        ImageView imgThumb;

        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;

        @BindView(R.id.sourceImage)
        ImageView sourceImage;

        @BindView(R.id.backedUpImage)
        ImageView backedUpImage;

        @BindView(R.id.tvFileInfoText)
        TextViewCustomFont tvFileInfoText;

        ViewHolder(View itemView)
        {
            super(itemView);
            // The whole row reports taps to onClick. The more-actions icon gets its own listener
            // from the binding, so a tap on the icon runs moreActionClick and not onClick.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this,itemView);
        }

        @OnClick(R.id.imgActionMore)
        void moreActionClick(View imgMore)
        {
            // The item is read from the cursor when the tap happens, not stored at bind time, so
            // it reflects whatever cursor the adapter holds at that moment.
            int position=getLayoutPosition();
            FileMetaData model=getItemAt(position);
            // The label array and the drawable array are always chosen as a pair. Two tests pick
            // the pair: whether StorageManager treats the item as shareable and whether it is a
            // folder, which gives four variants.
            if(StorageManager.getInstance().isShareable(model))
            {
                if(model.getFileType() == FileType.FOLDER)
                {
                    new InfoDialog(context,context.getResources().
                            getStringArray(R.array.file_more_action_items_without_open_with_select),
                            context.getResources().
                                    obtainTypedArray(R.array.
                                            file_more_action_items_drawable_without_open_with_select),
                            dialogListener,model,position)
                            .show();
                }
                else
                {
                    new InfoDialog(context,context.getResources().
                            getStringArray(R.array.file_more_action_items_without_select),
                            context.getResources().
                                    obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                            dialogListener,model,position)
                            .show();
                }
            }
            else
            {
                if(model.getFileType() == FileType.FOLDER)
                {
                    new InfoDialog(context,
                            context.getResources().
                                    getStringArray(R.array.
                                            file_more_action_items_without_share_without_open_with_select),
                            context.getResources().
                                    obtainTypedArray(R.array.
                                            file_more_action_items_drawable_without_share_without_open_with_select),
                            dialogListener,model,position)
                            .show();
                }
                else
                {
                    new InfoDialog(context,
                            context.getResources().
                                    getStringArray(R.array.
                                            file_more_action_items_without_share_select),
                            context.getResources().
                                    obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                            dialogListener,model,position)
                            .show();
                }
            }
        }

        /**
         * The action depends on the file type. Audio opens AudioPlayActivity with the item and a
         * flag to show only that item. Every type other than image, video and audio opens
         * AppZipDocumentMiscActivity.
         */
        @Override
        public void onClick(View view)
        {
            FileMetaData model= getItemAt(getLayoutPosition());
            if (model.getFileType() == FileType.IMAGE || model.getFileType() == FileType.VIDEO)
            {
                // Images and videos are not opened from this list.
            }
            else if (model.getFileType() == FileType.AUDIO)
            {
                Intent intent = new Intent(getContext(), AudioPlayActivity.class);
                Bundle bundle = new Bundle();
                // Because putSerializable accepts the model, FileMetaData must implement
                // Serializable. The key strings must match the ones the started activity reads.
                bundle.putSerializable("fileMetaData", model);
                bundle.putBoolean("showOneItem", true);
                bundle.putString("localyticsSource", "Recent");

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(getContext(), AppZipDocumentMiscActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileMetaData", model);
                // Unlike the audio branch, this one also sends the file type, because this one
                // activity receives every remaining type.
                bundle.putSerializable("fileType", model.getFileType());
                bundle.putString("localyticsSource", "Recent");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        }

        /**
         * Returns null when the adapter has no cursor or the cursor is closed. Otherwise it moves
         * the shared cursor to the position and maps that row, which changes the cursor's current
         * row for any other code that reads it.
         */
        private FileMetaData getItemAt(int position)
        {
            Cursor cursor = getCursor();
            if (cursor == null || cursor.isClosed())
                return null;
            cursor.moveToPosition(position);
            return CursorFileMapper.getInstance().map(cursor);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed so the root's layout params are applied, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).
                inflate(useAllFilesLayout? R.layout.item_all_recent_file_list:R.layout.item_recent_file_list,
                        parent, false);
        return new ViewHolder(view);
    }

    /**
     * Expects the cursor to be positioned at pos already: it maps the current row and never moves
     * the cursor, so pos is not read.
     */
    public void bindItem(@NonNull ViewHolder holder, Cursor cursor, int pos)
    {
        FileMetaData model= CursorFileMapper.getInstance().map(cursor);

        holder.tvFileName.setText(model.getName());

        if (model.getFileType() == FileType.FOLDER)
        {
            holder.tvFileInfoText.setText(R.string.last_opened);
        }
        else
        {
            // Pattern uses 24-hour hours, e.g. 14:05 on 3 Mar 2020 shows as "14:05, 03 Mar 2020".
            DateFormat dateFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.getDefault());
            // DateFormat.format accepts a Date or a number of milliseconds since the epoch here.
            // Any other type would throw IllegalArgumentException.
            holder.tvFileInfoText.setText(dateFormat.format(model.getDateModified()));
        }
        // The type icon is shown first as a placeholder. Only a successful thumbnail load hides
        // it, so a failed or skipped load leaves the icon in view.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResId(model));


        // Only items with a positive size request a thumbnail. A size of zero or less skips
        // loading and shows just the type icon.
        if (model.getSize() > 0)
        {
            // Cancels any earlier load on this recycled ImageView, so a slow load for the row's
            // previous item cannot land after the row has been rebound.
            Picasso.with(holder.imgFile.getContext()).cancelRequest(holder.imgFile);
            // fit waits for the ImageView to be measured and scales the image to its size, and
            // centerCrop fills the view and crops the overflow. The tag groups these requests so
            // they can be paused or cancelled together.
            Picasso.with(holder.imgFile.getContext()).load(StorageManager.getInstance().getThumbnailSource(model)).fit().
                    centerCrop().priority(Picasso.Priority.HIGH).
                    tag("MemoryZone").into(holder.imgFile, new Callback() {
                // The two callbacks swap which of imgFileErrorDef and imgFile is visible.
                // INVISIBLE keeps the hidden view's space in the layout, unlike GONE.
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
        else
        {
            // Cancels here too, so a load started while the row showed another item cannot later
            // change the visibility set below.
            Picasso.with(holder.imgFile.getContext()).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

        // Set on every bind, so a recycled row never keeps the previous item's source icon.
        holder.sourceImage.setImageResource(MemorySource.getSourceIcon(model));
    }
}
