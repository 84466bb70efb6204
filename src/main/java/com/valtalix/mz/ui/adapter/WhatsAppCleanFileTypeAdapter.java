/*
 * Lists one row per WhatsApp media type in the given array, in array order. Each row shows the
 * type's display text. It also shows a file count, a total size and a checkbox once the stats map
 * holds an entry for that type; until then a loading animation runs. Checkbox changes go to the
 * activity's onItemSelectionChanged and row clicks go to the OnMediaTypeClickListener. Both are
 * wired only when the type has at least one selectable file. The map is read at bind time, so new
 * stats appear only after the rows are rebound.
 */
package com.valtalix.mz.ui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.types.WhatsAppMediaType;
import com.valtalix.mz.backend.model.CleanFileStats;
import com.valtalix.mz.ui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.Locale;
import java.util.Map;

public class WhatsAppCleanFileTypeAdapter
        extends RecyclerView.Adapter<WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder> {

    /**
     * Array order fixes row positions; onClick indexes this same array with the layout position.
     */
    WhatsAppMediaType[] mediaTypes;
    WhatsAppCleanSettingsActivity activity;
    /**
     * Stats per media type; a type with no entry keeps its row in the loading state with checkbox,
     * size and arrow hidden.
     */
    private Map<WhatsAppMediaType, CleanFileStats> fileInfoMap;

    private WhatsAppCleanFileTypeAdapter.OnMediaTypeClickListener listener;

    public WhatsAppCleanFileTypeAdapter(
            WhatsAppMediaType[] mediaTypes,
            WhatsAppCleanSettingsActivity activity,
            WhatsAppCleanFileTypeAdapter.OnMediaTypeClickListener listener,
            Map<WhatsAppMediaType, CleanFileStats> fileInfoMap) {
        this.mediaTypes = mediaTypes;
        this.activity = activity;
        this.listener = listener;
        this.fileInfoMap = fileInfoMap;
    }

    @Override
    public WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_whatsapp_clean, parent, false);
        return new WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder holder, int position) {

        WhatsAppMediaType mediaType = mediaTypes[position];

        // to reset old value
        holder.showLoading();
        holder.cBWClean.setVisibility(View.INVISIBLE);
        // Removed before setChecked(false) so a recycled holder's old listener does not report a
        // change for the row it showed before.
        holder.cBWClean.setOnCheckedChangeListener(null);
        holder.cBWClean.setChecked(false);
        holder.cBWClean.setEnabled(false);
        holder.tvWCleanSize.setVisibility(View.INVISIBLE);
        holder.imgRight.setVisibility(View.INVISIBLE);
        holder.tvWCleanType.setText(
                activity.getString(
                        WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaType)));
        // Cleared so rows without selectable files ignore taps even when the holder was last used
        // by a clickable row.
        holder.itemView.setOnClickListener(null);

        // A null result leaves the reset state from above, so the loading animation keeps running.
        CleanFileStats fileStats = fileInfoMap.get(mediaType);
        if (fileStats != null) {
            holder.hideLoading();
            holder.cBWClean.setVisibility(View.VISIBLE);
            holder.tvWCleanSize.setVisibility(View.VISIBLE);
            // Count first, then the files label, then on a new line the total bytes as text from
            // Formatter.formatFileSize. For example 12 files shows as "12", the label, a line
            // break and the size.
            holder.tvWCleanSize.setText(
                    String.format(
                            Locale.getDefault(),
                            "%d "
                                    + activity.getResources().getString(R.string.str_files)
                                    +"\n%s",
                            fileStats.getFileCount(),
                            Formatter.formatFileSize(activity, fileStats.getTotalSize())));
            // With zero selectable files the checkbox stays visible but disabled and unchecked,
            // and neither the arrow nor a click handler is set.
            if (fileStats.getSelectableCount() > 0) {
                holder.cBWClean.setEnabled(true);
                // The checked state is restored before the listener is attached, so restoring it
                // does not call back into the activity.
                holder.cBWClean.setChecked(fileStats.isSelected());
                holder.imgRight.setVisibility(View.VISIBLE);

                holder.cBWClean.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Position is the one captured at bind time and is handed on with
                                // the stats object of this row.
                                activity.onItemSelectionChanged(isChecked, position, fileStats);
                            }
                        });
                // The holder itself handles the click, see onClick below.
                holder.itemView.setOnClickListener(holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mediaTypes.length;
    }

    public interface OnMediaTypeClickListener {
        void onItemClick(WhatsAppMediaType mediaType, int position);
    }

    public class WhatsAppCleanFileTypeAdapterItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @BindView(R.id.imgLoadingFiles)
        ImageView imgLoadingFiles;

        @BindView(R.id.cbWClean)
        CheckBox cBWClean;

        @BindView(R.id.tvWCleanType)
        TextViewCustomFont tvWCleanType;

        @BindView(R.id.tvWCleanSize)
        TextViewCustomFont tvWCleanSize;

        @BindView(R.id.imgRight)
        ImageView imgRight;

        public WhatsAppCleanFileTypeAdapterItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped row back to its media type through the same array the adapter binds
            // from.
            int position = getLayoutPosition();
            WhatsAppMediaType mediaType = mediaTypes[position];
            listener.onItemClick(mediaType, position);
        }

        /**
         * Uses the shared LoadingIndicator instance to animate this row's loading image;
         * hideLoading stops the same image.
         */
        private void showLoading() {
            LoadingIndicator.getInstance()
                    .startLoadingAnimation(imgLoadingFiles, activity);
        }

        private void hideLoading() {
            LoadingIndicator.getInstance()
                    .stopLoadingAnimation(imgLoadingFiles, activity);
        }
    }
}
