/*
 * Lists backup storage locations as rows with a name, an icon and a free-space line. That line
 * fills in when StorageManager2 answers an asynchronous space request for the location. Tapping a
 * row stores its location as selectedLocation, tells the LocationSelectListener and rebinds every
 * row.
 */
package com.valtalix.mz.appui.adapter;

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
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.List;

import model.BackupLocationType;
import model.StorageLocation;

import album.SpanResult;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.util.BackupRestoreNotifier;
import files.ResultCallback;

public class StorageLocationsAdapter extends RecyclerView.Adapter<StorageLocationsAdapter.AvailableBackupLocationItemViewHolder> {

    private List<StorageLocation> locations;
    private LocationSelectListener listener;
    private Context context;
    private StorageLocation selectedLocation;
    private BackupLocationType storageProvider;


    /**
     * previousStorageLocation serves as selectedLocation until a row is tapped.
     */
    public StorageLocationsAdapter(List<StorageLocation> locations, Context context, LocationSelectListener listener, StorageLocation previousStorageLocation, BackupLocationType storageProvider) {
        this.locations = locations;
        this.listener = listener;
        this.context = context;
        this.selectedLocation = previousStorageLocation;
        this.storageProvider = storageProvider;
    }


    public interface LocationSelectListener {
        void onLocationSelected(StorageLocation selectedLocation);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(AvailableBackupLocationItemViewHolder holder, int position) {
        StorageLocation storageLocation = locations.get(position);
        holder.tvStorageType.setText(context.getResources().getString(BackupRestoreNotifier.getStorageName(storageLocation)));
        // The location's free and total space, once known (its span: used space to total).
        holder.tvStorageStatus.setText(R.string.str_calculating);
        // The tag records which location this row was bound for. A late answer compares it by
        // identity to tell whether the recycled row now shows another location.
        holder.tvStorageStatus.setTag(storageLocation);
        // Results are posted to the view, so the text is set on the main thread whichever thread
        // answers.
        StorageManager2.getInstance().requestStorageSpace(new ResultCallback<SpanResult>() {
            @Override
            public void onSuccess(SpanResult result) {
                // Free space is end minus start, floored at zero. For example, a span from 30 GB
                // to 64 GB gives 34 GB free of 64 GB, and a start past the end gives 0.
                long total = result.getSpan().getEnd();
                String text = context.getString(R.string.s_of_s_free, Formatter.formatFileSize(context,
                        Math.max(0, total - result.getSpan().getStart())), Formatter.formatFileSize(context, total));
                // a row bound to another location since then keeps its own
                holder.tvStorageStatus.post(() -> {
                    if (holder.tvStorageStatus.getTag() == storageLocation) holder.tvStorageStatus.setText(text);
                });
            }

            @Override
            public void onError(TreeNode error) {
                // the space is unknown, so the row stops showing it as being worked out
                holder.tvStorageStatus.post(() -> {
                    if (holder.tvStorageStatus.getTag() == storageLocation) holder.tvStorageStatus.setText("");
                });
            }
        }, storageLocation);
        holder.imgStorageType.setImageResource(BackupRestoreNotifier.getStorageIcon(storageLocation));
    }

    @Override
    public AvailableBackupLocationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent loses the layout root's params, so MATCH_PARENT width and
        // WRAP_CONTENT height are set by hand next.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_locations, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(params);
        return new AvailableBackupLocationItemViewHolder(v);
    }


    class AvailableBackupLocationItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvStorageType)
        TextViewCustomFont tvStorageType;
        @BindView(R.id.imgStorageType)
        ImageView imgStorageType;
        @BindView(R.id.tvStorageStatus)
        TextViewCustomFont tvStorageStatus;

        AvailableBackupLocationItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.relativeLayout)
        void backUpLocationClicked(View view) {
            // The layout position picks the location the user sees in the tapped row.
            selectedLocation = locations.get(getLayoutPosition());
            listener.onLocationSelected(selectedLocation);
            // The full rebind refreshes every row, and it also starts a new space request for each
            // row that gets bound.
            notifyDataSetChanged();
        }
    }
}
