/*
 * Shows one row per file category of a single storage location, each with a category icon, a name
 * and a used-space text, and reports a tap on a row to the listener with that location and the
 * row's category. While the loaded flag is false, every row shows a spinning loading image instead
 * of its space text. updateItems swaps in a new list, sets the flag and redraws all rows. The
 * context must be a StorageUsageDetailActivity, since binding casts it to one for the loading
 * animation.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.StorageUsageDetailActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;
import java.util.Locale;

import app.util.LoadingAnimator;
import app.util.MemorySourceHelper;

import album.SizeCounter;

import model.FileCategory;
import model.StorageLocation;

public class StorageUsageDetailAdapter extends RecyclerView.Adapter<StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder> {

    public interface OnUsageClickListener {
        void onUsageClick(StorageLocation storageType, FileCategory fileType);
    }

    private List<SizeCounter> items;
    private OnUsageClickListener listener;
    private Context context;
    /**
     * False until updateItems runs, unless the constructor was given true; it decides for all rows
     * at once whether the loading image or the space text is shown.
     */
    private boolean loaded;
    private StorageLocation storageType;

    public StorageUsageDetailAdapter(Context context, List<SizeCounter> items, StorageLocation storageType, boolean loaded,
                                     OnUsageClickListener listener) {
        this.items = items;
        this.context = context;
        this.storageType = storageType;
        this.loaded = loaded;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class StorageUsageDetailItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.rl_storage_usage_detail)
        RelativeLayout parentLayoutId;
        @BindView(R.id.img_file_type)
        ImageView fileTypeImage;
        @BindView(R.id.tv_file_type_name)
        TextViewCustomFont tvFileTypeName;
        @BindView(R.id.tv_file_type_used_space)
        TextViewCustomFont tvTotalSpace;
        @BindView(R.id.view_separator)
        View viewSeparator;
        @BindView(R.id.img_loading_storage_details)
        ImageView imgLoadingStorageDetails;
        @BindView(R.id.img_arrow)
        ImageView ivArrow;


        StorageUsageDetailItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) while the row is being
            // removed or the data has just changed, so such taps are dropped rather than indexing
            // the list with -1.
            int position = getAdapterPosition();
            if (position >= 0) {
                listener.onUsageClick(storageType, items.get(position).getFileType());
            }
        }
    }

    @Override
    public void onBindViewHolder(StorageUsageDetailItemViewHolder holder, int position) {
        SizeCounter fileTypeUsageInfo = items.get(position);
        // Image, audio, video and document rows get a raised box background with an arrow. Every
        // other category is drawn flat on the primary color, with a separator line and no arrow.
        // Both branches set the same views because holders are reused across categories.
        if (fileTypeUsageInfo.getFileType() == FileCategory.IMAGE || fileTypeUsageInfo.getFileType() == FileCategory.AUDIO
                || fileTypeUsageInfo.getFileType() == FileCategory.VIDEO || fileTypeUsageInfo.getFileType() == FileCategory.DOCUMENTS) {
            ViewCompat.setElevation(holder.parentLayoutId, 10);
            holder.parentLayoutId.setBackgroundResource(R.drawable.storage_detail_clickable_box);
            holder.ivArrow.setImageResource(R.drawable.right);
            holder.viewSeparator.setVisibility(View.GONE);
        } else {
            ViewCompat.setElevation(holder.parentLayoutId, 0);
            holder.parentLayoutId.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.viewSeparator.setVisibility(View.VISIBLE);
            // Resource id 0 clears any arrow left from an earlier bind of this holder.
            holder.ivArrow.setImageResource(0);
        }

        if (loaded) {
            LoadingAnimator.getInstance().stopLoading(holder.imgLoadingStorageDetails, (StorageUsageDetailActivity) context);
            holder.tvTotalSpace.setVisibility(View.VISIBLE);
            holder.imgLoadingStorageDetails.setVisibility(View.INVISIBLE);
            // Miscellaneous rows on internal or SD card storage show only getCount formatted as a
            // size. Every other row shows getBytes through %d, then the str_files string, a comma
            // and getCount formatted as a size, so a getBytes of 12 starts the text with 12.
            if ((StorageLocation.INTERNAL.equals(storageType) || StorageLocation.SDCARD.equals(storageType))
                    && FileCategory.MISC.equals(fileTypeUsageInfo.getFileType())) {
                holder.tvTotalSpace.setText(String.format(Locale.getDefault(), "%s", Formatter.formatFileSize(context, fileTypeUsageInfo.getCount())));
            } else {
                holder.tvTotalSpace.setText(String.format(Locale.getDefault(), "%d " + context.getResources().getString(R.string.str_files) + ", %s",
                        fileTypeUsageInfo.getBytes(), Formatter.formatFileSize(context, fileTypeUsageInfo.getCount())));
            }
        } else {
            LoadingAnimator.getInstance().startLoading(holder.imgLoadingStorageDetails, (StorageUsageDetailActivity) context);
            holder.imgLoadingStorageDetails.setVisibility(View.VISIBLE);
            holder.tvTotalSpace.setVisibility(View.GONE);
        }

        String strTypeName = context.getResources().getString(MemorySourceHelper.getCategoryNameResId(fileTypeUsageInfo.getFileType()));
        holder.fileTypeImage.setImageResource(MemorySourceHelper.getCategoryIconResId(fileTypeUsageInfo.getFileType()));
        holder.tvFileTypeName.setText(strTypeName);

        // This hides the separator for APPS; the flat branch above makes it visible again for
        // the other flat rows.
        if (fileTypeUsageInfo.getFileType() == FileCategory.APPS) {
            holder.viewSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public StorageUsageDetailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with no parent drops the root's layout params from the layout file, so
        // full-width, wrap-height params are set by hand before the holder is made.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_usage_memory_source_file_info, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new StorageUsageDetailItemViewHolder(view);
    }

    /**
     * Replaces the list and leaves the loading state for good; notifyDataSetChanged rebinds every
     * visible row, so each one stops its animation and shows its space.
     */
    public void updateItems(List<SizeCounter> items) {
        this.items = items;
        this.loaded = true;
        notifyDataSetChanged();
    }
}
