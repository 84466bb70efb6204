/*
 * Shows a list of file metadata entries as rows with name, size and date text, a type icon, a
 * Picasso thumbnail and a source badge. Binding is delegated to the holder, which reads the entry
 * at its position from files. Taps on the row go to FileActionListener. Taps on the more-actions
 * view open an InfoDialog whose action set depends on whether DataManager reports the entry as
 * shareable and whether it is a folder. Dialog choices go to moreActionListener, along with the
 * entry converted to a file item and its position.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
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
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocalizedRecentsMusicFilesAdapter extends RecyclerView.Adapter<LocalizedRecentsMusicFilesAdapter.ViewHolder> {

    /**
     * Told of a tapped row.
     */
    public interface FileActionListener {
        void onFileClick(IFileMetadata file, int position);
    }

    private Context context;
    /**
     * Indexed by adapter position in the bind, tap and more-action handlers, so its order is the
     * row order.
     */
    private List<IFileMetadata> files;
    private FileActionListener listener;
    /**
     * Passed unchanged to every InfoDialog this adapter opens, so dialog choices are reported
     * there.
     */
    private InfoDialog.FileActionListener moreActionListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_music_file_list, parent, false);

        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All binding happens in the holder, which reads files at this position itself.
        holder.bindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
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

        /**
         * View Holder
         *
         * @param itemView The item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row as currently laid out, which matches the index into
            // files while the list is unchanged.
            int pos = getLayoutPosition();
            IFileMetadata fileMetaData = files.get(pos);

             listener.onFileClick(fileMetaData, pos);

        }

        @OnClick(R.id.imgActionMore)
        void moreActionClick(View view) {
            // Uses the same position lookup as a row tap, so the menu acts on the entry the row
            // shows.
            int pos = getLayoutPosition();
            IFileMetadata fileMetaData = files.get(pos);

            // Four menus come from crossing shareable or not with folder or not. Each branch pairs
            // a string array with the drawable array of the same name suffix, and passes the entry
            // converted to a file item plus its position.
            if (DataManager.getInstance().isShareable(fileMetaData)) {
                if (fileMetaData.getType() == FileType.FOLDER) {
                    InfoDialog infoDialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with_select),
                            moreActionListener, FileMetadataUtils.toFileItem(fileMetaData), pos);
                    infoDialog.show();
                } else {
                    InfoDialog infoDialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                            moreActionListener, FileMetadataUtils.toFileItem(fileMetaData), pos);
                    infoDialog.show();
                }
            } else {
                if (fileMetaData.getType() == FileType.FOLDER) {
                    InfoDialog infoDialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                            moreActionListener, FileMetadataUtils.toFileItem(fileMetaData), pos);
                    infoDialog.show();
                } else {
                    InfoDialog infoDialog = new InfoDialog(context,
                            context.getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                            moreActionListener, FileMetadataUtils.toFileItem(fileMetaData), pos);
                    infoDialog.show();
                }

            }
        }

        void bindViewHolder(int position) {
            IFileMetadata fileMetaData = files.get(position);

            tvFileName.setText(fileMetaData.getName());

            // The info line fills the file_info string with a readable size from formatFileSize
            // and the modified date in list display format.
            tvFileInfoText.setText(context.getResources().getString(R.string.file_info,
                    Formatter.formatFileSize(context, fileMetaData.getSize()), DateFormatter.getInstance().getDateTimeForDisplayListFormat(fileMetaData.getModifiedDate())));

            // The icon is made visible again on each bind, since a recycled holder still carries
            // whatever the previous row's callback set.
            imgFileErrorDef.setVisibility(View.VISIBLE);
            imgFileErrorDef.setImageResource(FileMetadataUtils.getInstance().getFileTypeThumbnailRes(fileMetaData));
            // Only non-empty files request a thumbnail. Both branches cancel the view's pending
            // request first, so a slow load started for a former row cannot overwrite this one.
            if (fileMetaData.getSize() > 0) {
                Picasso.with(context).cancelRequest(imgFile);
                Picasso.with(context).load(DataManager.getInstance().getThumbnailFileUri(fileMetaData)).fit().centerCrop()
                        .priority(Picasso.Priority.HIGH).tag("MemoryZone").into(imgFile, new Callback() {
                    // On success the thumbnail replaces the type icon. On error the icon stays and
                    // the thumbnail is hidden.
                    @Override
                    public void onSuccess() {
                        imgFileErrorDef.setVisibility(View.INVISIBLE);
                        imgFile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        imgFileErrorDef.setVisibility(View.VISIBLE);
                        imgFile.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                Picasso.with(context).cancelRequest(imgFile);
                imgFileErrorDef.setVisibility(View.VISIBLE);
                imgFile.setVisibility(View.INVISIBLE);
            }

            // Uses the standard source icon, where the home screen recents adapter uses the white
            // variant.
            sourceImage.setImageResource(MemorySource.getSourceIcon(fileMetaData));
        }

    }


}
