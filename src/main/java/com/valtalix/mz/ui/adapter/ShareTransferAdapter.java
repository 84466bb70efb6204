/*
 * Binds one row per transferred file, showing its name, a thumbnail, a status label, a progress
 * bar and an overlay. The row list is a snapshot of the transfer map's keys taken in the
 * constructor. updateData only writes values into that same map and redraws, so a key that was not
 * there at construction never gets a row. Thumbnails come from the data manager when sending, or
 * for apps with a nonzero size. Otherwise they come from a file of the same name in the receiver's
 * share folder. The placeholder icon stays visible until Picasso reports a successful load.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.WifiDirectUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareTransferAdapter extends RecyclerView.Adapter<ShareTransferAdapter.ShareTransferItemViewHolder> {

    /**
     * Shown for finished transfers in place of the stored progress, so a complete row always reads
     * as full.
     */
    private final static int COMPLETED_PROGRESS_VAL = 100;
    private Context mContext;
    private long mDeviceTime;
    private String mReceiverName;
    /**
     * The caller's map is held by reference, not copied, so updateData writes are visible to the
     * caller and the caller's writes are visible here.
     */
    private HashMap<IFileMetadata, FileTransfer> mTransfers;
    /**
     * Positions index this list, so row order is whatever order the HashMap key set iterated in at
     * construction.
     */
    private ArrayList<IFileMetadata> fileMetadataList = new ArrayList<>();
    private FileAction mFileAction;

    public ShareTransferAdapter(Context mContext, HashMap<IFileMetadata, FileTransfer> tranfers, FileAction mFileAction, long mDeviceTime, String mReceiverName) {
        // Stable ids let RecyclerView keep rows matched across the full refreshes from updateData;
        // the ids come from getItemId.
        setHasStableIds(true);
        this.mTransfers = tranfers;
        this.mContext = mContext;
        this.mFileAction = mFileAction;
        this.mDeviceTime = mDeviceTime;
        this.mReceiverName = mReceiverName;
        this.fileMetadataList.addAll(mTransfers.keySet());
    }

    @Override
    public ShareTransferItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the layout file; the
        // next lines set them to full width and wrapped height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_transfer, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        ShareTransferItemViewHolder mHolder = new ShareTransferItemViewHolder(view);
        return mHolder;

    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the file URI, so two files whose URIs hash equally would share an
        // id.
        return fileMetadataList.get(position).getUri().hashCode();
    }

    @Override
    public void onBindViewHolder(ShareTransferItemViewHolder holder, int position) {
        IFileMetadata fileMetadata = fileMetadataList.get(position);
        holder.tvFileTransferName.setText(fileMetadata.getName());
        holder.imgDefault.setImageResource(FileMetadataUtils.getInstance().getPlaceholderRes(fileMetadata));
        // A recycled holder may still show the previous row's image, so it is reset to the
        // placeholder and its pending Picasso load is cancelled.
        holder.imgDefault.setVisibility(View.VISIBLE);
        holder.imgFile.setVisibility(View.INVISIBLE);
        Picasso.with(mContext).cancelRequest(holder.imgFile);

        // Example: sending any file of size 10 loads its thumbnail URI from the data manager.
        // Receiving a photo, or an app whose size is 0, falls through to the local share-folder
        // file.
        if ((mFileAction.equals(FileAction.SEND) || fileMetadata.getType() == FileType.APPS) && fileMetadata.getSize() > 0) {
            Picasso.with(mContext).load(DataManager.getInstance().getThumbnailFileUri(fileMetadata)).fit().centerCrop().noPlaceholder().into(holder.imgFile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.imgDefault.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.imgDefault.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            WifiDirectUtils wifiDirectUtils = new WifiDirectUtils();
            File shareItFolder = wifiDirectUtils.getMemoryZoneShareFolder(mReceiverName, fileMetadata.getType(), mDeviceTime);
            // The file name is the last path segment, e.g. "/a/b/pic.jpg" splits to "", "a", "b",
            // "pic.jpg" and gives "pic.jpg".
            String[] path = fileMetadata.getUri().getPath().split(File.separator);
            String fileName = path[path.length - 1];
            Picasso.with(mContext).load(new File(shareItFolder + File.separator + fileName)).fit().centerCrop().noPlaceholder().into(holder.imgFile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.imgDefault.setVisibility(View.INVISIBLE);
                    holder.imgFile.setVisibility(View.VISIBLE);

                }

                @Override
                public void onError() {
                    holder.imgDefault.setVisibility(View.VISIBLE);
                    holder.imgFile.setVisibility(View.INVISIBLE);

                }
            });
        }

        // If the map has no transfer for this file, the status, progress and overlay views are
        // left as they were.
        FileTransfer fileTransfer = mTransfers.get(fileMetadata);
        if (fileTransfer != null) {
            holder.tvFileTransferStatus.setText(mContext.getResources().getString(FileTransferStatus.getStringFromFileTransferStatus(fileTransfer.getStatus())));
            // COMPLETE forces 100 regardless of the progress value the transfer reports.
            if (fileTransfer.getStatus() == FileTransferStatus.COMPLETE) {
                holder.pbFileTransfer.setProgress(COMPLETED_PROGRESS_VAL);
                holder.tvFileTransferProgress.setText(mContext.getResources().getString(R.string.file_transfer_progress_val, COMPLETED_PROGRESS_VAL));
            } else {
                holder.pbFileTransfer.setProgress(fileTransfer.getProgress());
                holder.tvFileTransferProgress.setText(mContext.getResources().getString(R.string.file_transfer_progress_val, fileTransfer.getProgress()));
            }
            // The overlay is hidden only while IN_PROGRESS; every other status shows it.
            if (fileTransfer.getStatus() == FileTransferStatus.IN_PROGRESS) {
                holder.rlsOverlay.setVisibility(View.GONE);
            } else {
                holder.rlsOverlay.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return fileMetadataList.size();
    }

    /**
     * Replaces or adds the transfer for the key and rebinds all rows; the row list itself is not
     * changed.
     */
    public void updateData(IFileMetadata key, FileTransfer value) {
        mTransfers.put(key, value);
        notifyDataSetChanged();
    }

    /**
     * ButterKnife fills the annotated fields from the row view in the constructor.
     */
    public class ShareTransferItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_file_error_def)
        ImageView imgDefault;

        @BindView(R.id.img_file)
        ImageView imgFile;

        @BindView(R.id.tv_file_transfer_name)
        TextViewCustomFont tvFileTransferName;

        @BindView(R.id.tv_file_transfer_progress)
        TextViewCustomFont tvFileTransferProgress;

        @BindView(R.id.pb_file_transfer)
        ProgressBar pbFileTransfer;

        @BindView(R.id.tv_file_transfer_status)
        TextViewCustomFont tvFileTransferStatus;

        @BindView(R.id.rl_inactive_dismiss_overlay)
        RelativeLayout rlsOverlay;

        public ShareTransferItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }
}
