/*
 * Lists photo folder groups as rows, each with the folder name, a file count and a stack of up to
 * three thumbnails, and passes taps and long presses on a row to a GroupListener. setGroups
 * installs the FolderGroup list that both onBindViewHolder and the ViewHolder click handlers read
 * by position. Binding resets every image view, then loads the group's first file sharp into
 * imgFile and its second and third files blurred behind it, with a loading drawable shown until
 * the main image arrives.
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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.preferences.PhotosFragment;

import app.thumbnail.BlurTransformation;

import album.FileItem;

import java.util.List;

public class PhotosRecyclerViewAdapter extends RecyclerView.Adapter<PhotosRecyclerViewAdapter.ViewHolder> {

    /**
     * Null until setGroups, and getItemCount then reports 0.
     */
    List<PhotosFragment.FolderGroup> groups;
    private GroupListener listener;
    private Context context;

    public PhotosRecyclerViewAdapter(Context context, GroupListener listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PhotosFragment.FolderGroup group = groups.get(position);

        // Any exception while binding is caught and dropped, so the row keeps whatever was set
        // before the failure.
        try {
            int filesCount = group.getCount();
            String folderName = group.getFolder().getName();


            holder.tvFileName.setText(folderName);
            // A places group that is not enabled shows no count; every other group shows
            // getCount().
            if (group.isPlaces() && !group.isEnabled())
                holder.tvItemCount.setVisibility(View.GONE);
            else {
                holder.tvItemCount.setVisibility(View.VISIBLE);
                holder.tvItemCount.setText(Integer.toString(filesCount));
            }


            holder.imgFileErrorDef.setVisibility(View.VISIBLE);

            // Recycled rows first cancel pending loads for all three image views and hide them, so
            // an earlier group's image cannot appear in this row; only the placeholder view with
            // the loading drawable is left showing.
            Picasso.with(context).cancelRequest(holder.imgBlur1);
            Picasso.with(context).cancelRequest(holder.imgBlur2);
            Picasso.with(context).cancelRequest(holder.imgFile);

            holder.imgBlur1.setVisibility(View.INVISIBLE);
            holder.imgBlur2.setVisibility(View.INVISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);

            holder.imgFileErrorDef.setImageResource(R.drawable.photos_loading);
            // The file list is read only as far as getCount() allows: with a count of 1 only
            // files[0] loads, with 2 files[1] also fills imgBlur2, and with 3 or more files[2]
            // fills imgBlur1 as well.
            if (filesCount > 0) {
                FileItem file = group.getFiles().get(0);
                // When the first file has size 0 or less, neither the main image nor the blurred
                // ones are loaded, so the row keeps the loading drawable.
                if (file.getSize() > 0) {
                    Picasso.with(context)
                            .load(StorageManager2.getInstance().getFileUri(file))
                            .fit()
                            .centerCrop()
                            .priority(Picasso.Priority.HIGH)
                            .tag("MemoryZone")
                            .into(holder.imgFile, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // Visibility is swapped only on success, so a failed load
                                    // leaves the loading drawable in place.
                                    holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                                    holder.imgFile.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {
                                    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                                    holder.imgFile.setVisibility(View.INVISIBLE);
                                }
                            });
                    // imgBlur1 takes the third file and imgBlur2 the second, and each becomes
                    // visible only after its blurred load succeeds.
                    if (filesCount > 2) {
                        Picasso.with(context)
                                .load(StorageManager2.getInstance().getFileUri(group.getFiles().get(2)))
                                .transform(new BlurTransformation(context))
                                .fit()
                                .priority(Picasso.Priority.NORMAL)
                                .tag("MemoryZone")
                                .into(holder.imgBlur1, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.imgBlur1.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.imgBlur1.setVisibility(View.INVISIBLE);
                                    }
                                });
                    }
                    if (filesCount > 1) {
                        Picasso.with(context)
                                .load(StorageManager2.getInstance().getFileUri(group.getFiles().get(1)))
                                .transform(new BlurTransformation(context))
                                .fit()
                                .priority(Picasso.Priority.NORMAL)
                                .tag("MemoryZone")
                                .into(holder.imgBlur2, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        holder.imgBlur2.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        holder.imgBlur2.setVisibility(View.INVISIBLE);
                                    }
                                });
                    }
                } else {
                    holder.imgFile.setVisibility(View.INVISIBLE);
                }


            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_photos_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Keeps the caller's list itself and redraws every row; the click handlers read this same
     * list.
     */
    public void setGroups(List<PhotosFragment.FolderGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * onGroupClick gets the places flag, folder and count read at click time, while
     * onGroupLongClick gets just the folder.
     */
    public interface GroupListener {
        void onGroupClick(boolean isPlaces, FileItem folder, int filesCount, int position);

        void onGroupLongClick(FileItem folder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.imgFile)
        ImageView imgFile;
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @BindView(R.id.tvItemCount)
        TextViewCustomFont tvItemCount;
        @BindView(R.id.imgBlur1)
        ImageView imgBlur1;
        @BindView(R.id.imgBlur2)
        ImageView imgBlur2;

        public ViewHolder(View itemView) {
            super(itemView);
            // The listeners go on the whole row view, so a tap anywhere in the row counts as a tap
            // on the group.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(final View view) {
            // Each call reads the group list fresh at the current adapter position, so it follows
            // the last setGroups.
            int position = getAdapterPosition(); // gets item position
            // NO_POSITION comes back while the row has no current adapter position, for instance
            // after a data change before the next layout; the tap is dropped rather than indexing
            // the list with -1.
            if (position == RecyclerView.NO_POSITION) return;
            boolean isPlaces = groups.get(position).isPlaces();
            FileItem folder = groups.get(position).getFolder();
            int filesCount = groups.get(position).getCount();
            listener.onGroupClick(isPlaces, folder, filesCount, position);
        }

        @Override
        public boolean onLongClick(final View view) {

            int position = getAdapterPosition(); // gets item position
            // The press is still reported as consumed, so no click follows it even when there is
            // no position.
            if (position == RecyclerView.NO_POSITION) return true;
            FileItem folder = groups.get(position).getFolder();
            listener.onGroupLongClick(folder, position);
            return true;
        }
    }
}
