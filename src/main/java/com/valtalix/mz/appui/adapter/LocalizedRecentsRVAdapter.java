/*
 * Shows a list of recently opened FileItems, each with a name, a last-opened time or a label for
 * folders, a source icon, a type icon and a thumbnail loaded through Picasso. A tap on a row goes
 * to FileActionListener.onItemClick. A tap on the more button opens an InfoDialog, and the action
 * chosen there comes back through actionListener to the matching listener method. The files list
 * is shared by binding and by the holders' click handlers. setFiles swaps the list and redraws
 * every row.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import files.FileActionListener;
import album.FileItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import model.FileAction;
import model.FileCategory;
import model.StorageLocation;
import app.util.FileIconProvider;

public class LocalizedRecentsRVAdapter extends RecyclerView.Adapter<LocalizedRecentsRVAdapter.ViewHolder> {

    /**
     * Receives both row taps and menu actions. It is called without a null check, so it must be
     * set.
     */
    private FileActionListener listener;
    /**
     * Holders index this list by adapter position, so the click handlers compare each position
     * against its current size before reading from it.
     */
    private List<FileItem> files;
    private Context context;

    /**
     * Passes the dialog's choice on to the listener with the file alone; the position argument is
     * not forwarded. Any action outside the eight cases hits the default branch and does nothing.
     */
    private InfoDialog.FileActionListener actionListener = new InfoDialog.FileActionListener() {
        @Override
        public void onAction(FileAction action, FileItem file, int position) {
            switch (action) {
                case SHARE:
                    listener.onShare(file);
                    break;

                case INFO:
                    listener.onInfo(file);
                    break;

                case OPEN_IN:
                    listener.onOpenIn(file);
                    break;

                case COPY_TO:
                    listener.onCopyTo(file);
                    break;

                case MOVE_TO:
                    listener.onMoveTo(file);
                    break;
                case RENAME:
                    listener.onRename(file);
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

    /**
     * An inner, non-static class, so its click handlers read the adapter's files, listener and
     * context directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imgThumb)
        ImageView imgThumb;

        @BindView(R.id.backedUpImage)
        ImageView backedUpImage;

        @BindView(R.id.sourceImage)
        ImageView sourceImage;

        @BindView(R.id.tvFileInfoText)
        TextViewCustomFont tvFileInfoText;

        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;

        @BindView(R.id.imgFile)
        ImageView imgFile;

        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // Adapter position is -1 while the list is changing; such taps are ignored.
            int position = getAdapterPosition();
            // The size check also covers a list that has shrunk since the row was laid out. For
            // example, position 4 with only 3 files returns here instead of throwing.
            if (position == RecyclerView.NO_POSITION || position >= files.size()) return;
            FileItem file = files.get(position);
            listener.onItemClick(file, position);
        }

        /**
         * Four menus follow, chosen by two tests. For example, a shareable file that is not a
         * folder gets file_more_action_items_without_select, while a folder that fails the share
         * check gets the variant without both share and open-with.
         */
        @OnClick(R.id.imgActionMore)
        void moreActionClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= files.size()) return;
            FileItem file = files.get(position);
            // Folders get the menu without "open with"; the share action is left out when the check fails
            if (StorageManager2.getInstance().isShareable(file)) {
                if (file.getType() == FileCategory.FOLDER) {
                    // Each dialog receives a label array and a matching icon TypedArray under
                    // parallel resource names, plus the file and position, which come back through
                    // actionListener.
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select),
                            actionListener,
                            file,
                            position)
                            .show();
                } else {
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                            actionListener,
                            file,
                            position)
                            .show();
                }

            } else {
                if (file.getType() == FileCategory.FOLDER) {
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                            actionListener,
                            file,
                            position)
                            .show();
                } else {
                    new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                            actionListener,
                            file,
                            position)
                            .show();
                }
            }

        }

    }

    public LocalizedRecentsRVAdapter(Context context, List<FileItem> files, FileActionListener listener) {
        this.listener = listener;
        this.files = files;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reads the current list, so a null list passed to the constructor or to setFiles throws
        // here.
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FileItem file = files.get(position);

        holder.tvFileName.setText(file.getName());

        // Folders show a fixed label in place of a time.
        if (file.getType() == FileCategory.FOLDER) {
            holder.tvFileInfoText.setText(R.string.last_opened);
        } else {
            // The formatter is built on every bind and uses the device locale. "HH" is a 24-hour
            // clock, so 14:05 shows as "14:05, 03 Mar 2024".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm, dd MMM yyyy", Locale.getDefault());
            holder.tvFileInfoText.setText(simpleDateFormat.format(file.getLastOpened()));
        }

        holder.sourceImage.setImageResource(StorageLocation.getSourceIcon(file));

        // The type icon is shown first as a placeholder. It stays visible if there is no
        // thumbnail, or until the thumbnail has loaded.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(file));

        // Only files with a positive size get a thumbnail request. A zero-byte file keeps the type
        // icon and hides imgFile.
        if (file.getSize() > 0L) {
            // Holders are reused, so a request still pending from an earlier row is cancelled.
            // Otherwise that row's image could land in this one.
            Picasso.with(context).cancelRequest(holder.imgFile);
            // The request carries a tag, which Picasso uses to pause, resume or cancel requests as
            // a group.
            Picasso.with(context).load(StorageManager2.getInstance().getFileUri(file))
                    .fit()
                    .centerCrop()
                    .priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone")
                    .into(holder.imgFile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // On success the thumbnail replaces the type icon. On error the two
                            // are swapped back, so the row never shows both.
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
            // Cancelling here keeps a late load from a previous bind from appearing over the
            // placeholder.
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_all_recent_file_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The list is swapped by reference and every row is redrawn; no per-item change animations
     * run.
     */
    public void setFiles(List<FileItem> files) {
        this.files = files;
        notifyDataSetChanged();
    }
}
