/*
 * Shows one row per WhatsApp media type on the cleaning settings screen, each with a checkbox, the
 * selected file count and size, and an arrow. Rows start in a loading state and fill in once
 * mediaInfoMap holds a FileSelection for their type, so the screen can add entries and then
 * rebind. Ticking a row's checkbox hands the change to settingsActivity.updateSelection. Tapping
 * an enabled row reports its media type to the ItemClickListener.
 */
package com.valtalix.mz.appui.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileSelection;

import app.util.LoadingAnimator;

import model.WhatsAppMediaType;

import java.util.Locale;
import java.util.Map;

public class WhatsAppCleanFileTypeAdapter extends RecyclerView.Adapter<WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder>
{

    private ItemClickListener listener;
    WhatsAppCleanSettingsActivity settingsActivity;

    WhatsAppMediaType[] mediaTypes;

    /**
     * Held by reference, not copied. A missing key means that type's selection info is not ready,
     * and its row keeps the loading animation.
     */
    private Map<WhatsAppMediaType, FileSelection> mediaInfoMap;

    public WhatsAppCleanFileTypeAdapter(WhatsAppMediaType[] mediaTypes, WhatsAppCleanSettingsActivity settingsActivity, ItemClickListener listener, Map<WhatsAppMediaType, FileSelection> mediaInfoMap)
    {
        this.mediaTypes = mediaTypes;
        this.settingsActivity = settingsActivity;
        this.listener = listener;
        this.mediaInfoMap = mediaInfoMap;
    }

    @Override
    public void onBindViewHolder(@NonNull WhatsAppCleanFileTypeAdapterItemViewHolder holder, int position)
    {
        final WhatsAppMediaType mediaType = mediaTypes[position];

        //Reset the row until its selection info is available
        holder.startLoading();
        holder.cBWClean.setVisibility(View.INVISIBLE);
        // The old listener is removed before setChecked(false), so resetting a recycled row does
        // not report a selection change for the item it showed before.
        holder.cBWClean.setOnCheckedChangeListener(null);
        holder.cBWClean.setChecked(false);
        holder.cBWClean.setEnabled(false);
        holder.tvWCleanSize.setVisibility(View.INVISIBLE);
        holder.imgRight.setVisibility(View.INVISIBLE);
        holder.tvWCleanType.setText(settingsActivity.getString(WhatsAppMediaType.getWhatsAppMediaTypeDisplayText(mediaType)));
        holder.itemView.setOnClickListener(null);

        final FileSelection selection = mediaInfoMap.get(mediaTypes[position]);
        if(selection != null)
        {
            //Selection info is available: show the checkbox and the size
            holder.stopLoading();
            holder.cBWClean.setVisibility(View.VISIBLE);
            holder.tvWCleanSize.setVisibility(View.VISIBLE);

            // Builds two lines: the selected count followed by the str_files text, then the
            // selected size formatted by the platform for the user's locale. For a count of 3, the
            // first line starts with 3, a space and that text.
            holder.tvWCleanSize.setText(String.format(Locale.getDefault(),
                    "%d " + settingsActivity.getResources().getString(R.string.str_files) + "\n%s",
                    selection.getSelectedCount(), Formatter.formatFileSize(settingsActivity, selection.getSelectedSize())));

            // A type with no files keeps its checkbox visible but disabled and unchecked, hides
            // the arrow and leaves the row without a click listener.
            if (selection.getItemCount() > 0)
            {
                holder.cBWClean.setEnabled(true);
                holder.cBWClean.setChecked(selection.hasSelected());

                holder.imgRight.setVisibility(View.VISIBLE);

                holder.cBWClean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // position and selection are captured at bind time, so the callback
                        // reports the row index and FileSelection that this bind used.
                        settingsActivity.updateSelection(isChecked, position, selection);
                    }
                });

                holder.itemView.setOnClickListener(holder);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mediaTypes.length;
    }

    @NonNull
    @Override
    public WhatsAppCleanFileTypeAdapterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.item_whatsapp_clean, parent, false);
        return new WhatsAppCleanFileTypeAdapterItemViewHolder(itemView);
    }

    public class WhatsAppCleanFileTypeAdapterItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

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

        public WhatsAppCleanFileTypeAdapterItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * Both helpers drive the LoadingAnimator singleton on this row's imgLoadingFiles view.
         * onBindViewHolder starts it on every bind and stops it only once selection info exists.
         */
        private void startLoading()
        {
            LoadingAnimator.getInstance().start(imgLoadingFiles, settingsActivity);
        }

        private void stopLoading()
        {
            LoadingAnimator.getInstance().stop(imgLoadingFiles, settingsActivity);
        }

        @Override
        public void onClick(View v)
        {
            // Uses the holder's layout position as the row's index into mediaTypes to find which
            // type was tapped.
            int adapterPosition = getLayoutPosition();
            WhatsAppMediaType mediaType = mediaTypes[adapterPosition];
            listener.onItemClick(mediaType, adapterPosition);
        }
    }

    /**
     * Callbacks to the screen. onItemClick receives the media type and row index of a tapped row
     * whose type has at least one file.
     */
    public interface ItemClickListener
    {
        void onItemClick(WhatsAppMediaType mediaType, int position);

        void onSelectionCleared();
    }
}
