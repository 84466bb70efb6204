/*
 * Lists storage locations, one row for each MemorySource, each with its name, an icon and a
 * free-space line. bindLocation first shows a calculating text, then asks DataManager for that
 * location's memory information. It writes the answer only if the row still shows the same
 * location. Tapping a row stores it as selectedLocation, tells the OnLocationSelectedListener and
 * redraws the whole list.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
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
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.model.MemorySource;
import com.valtalix.mz.model.StorageSettings;
import com.valtalix.mz.ui.utils.NotificationHelper;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.List;

public class StorageLocationsAdapter extends RecyclerView.Adapter
{
    private List<MemorySource> locations;
    private OnLocationSelectedListener listener;
    private Context context;
    /**
     * Starts as the constructor's value and is replaced on each row tap.
     */
    private MemorySource selectedLocation;
    private StorageSettings storageSettings;

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindLocation((AvailableBackupLocationItemViewHolder) holder, position);
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public interface OnLocationSelectedListener
    {
        void onLocationSelected(MemorySource memorySource);
    }

    public StorageLocationsAdapter(List<MemorySource> locations, Context context, OnLocationSelectedListener listener, MemorySource selectedLocation, StorageSettings storageSettings)
    {
        this.locations = locations;
        this.listener = listener;
        this.context = context;
        this.selectedLocation = selectedLocation;
        this.storageSettings = storageSettings;
    }

    public AvailableBackupLocationItemViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_locations, null);
        // The row was inflated without a parent, so its root got no layout params from the XML.
        // They are set here: full width, with the height wrapping the content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new AvailableBackupLocationItemViewHolder(view);
    }

    public void bindLocation(AvailableBackupLocationItemViewHolder holder, int position)
    {
        MemorySource locationModel = locations.get(position);

        holder.tvStorageType.setText(context.getResources().getString(NotificationHelper.getStorageNameResId(locationModel)));
        // The location's free and total space, once known.
        holder.tvStorageStatus.setText(R.string.str_calculating);
        // The tag records which location this row was last bound to. The callbacks compare it with
        // their own locationModel by reference before writing.
        holder.tvStorageStatus.setTag(locationModel);
        DataManager.getInstance().getMemorySourceInformation(new ISDCallback<MemoryInformationEvent>()
        {
            @Override
            public void onSuccess(MemoryInformationEvent event)
            {
                MemoryInformation memory = event.getMemoryInformation();
                // Free space is total minus used, clamped at zero. For example, a total of 64 GB
                // with 48 GB used formats 16 GB then 64 GB, and a used value above the total gives
                // 0. formatFileSize turns the byte counts into readable units.
                String text = context.getString(R.string.s_of_s_free, Formatter.formatFileSize(context,
                        Math.max(0, memory.getTotalSpace() - memory.getUsedSpace())), Formatter.formatFileSize(context, memory.getTotalSpace()));
                // a row bound to another location since then keeps its own
                holder.tvStorageStatus.post(() -> {
                    // post runs the update on the view's UI thread, so the code does not depend on
                    // which thread delivers the callback.
                    if (holder.tvStorageStatus.getTag() == locationModel) holder.tvStorageStatus.setText(text);
                });
            }

            @Override
            public void onError(Error error)
            {
                // On error, the row shows the platform's generic unknown-name string, with the
                // same check that the row still shows this location.
                holder.tvStorageStatus.post(() -> {
                    if (holder.tvStorageStatus.getTag() == locationModel) holder.tvStorageStatus.setText(android.R.string.unknownName);
                });
            }
        }, locationModel);

        holder.imgStorageType.setImageResource(NotificationHelper.getStorageIconResId(locationModel));

    }

    @Override
    public int getItemCount()
    {
        return locations.size();
    }

    class AvailableBackupLocationItemViewHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.imgStorageType)
        ImageView imgStorageType;

        @BindView(R.id.tvStorageStatus)
        TextViewCustomFont tvStorageStatus;

        @BindView(R.id.tvStorageType)
        TextViewCustomFont tvStorageType;

        AvailableBackupLocationItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.relativeLayout)
        void backUpLocationClicked(View view)
        {
            // The tapped location is stored before the listener is called, so the listener and the
            // redraw both see the new value.
            selectedLocation = locations.get(getLayoutPosition());
            listener.onLocationSelected(selectedLocation);
            // Rebinds every visible row, which also starts a new free-space request for each of
            // them, because bindLocation runs again.
            notifyDataSetChanged();

        }


    }
}
