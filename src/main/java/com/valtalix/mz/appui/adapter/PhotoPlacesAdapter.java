/*
 * Shows one row per location group, with the location name and a Picasso-loaded thumbnail of the
 * group's first file. A type icon from `FileIconProvider` is shown first and stays whenever the
 * file is empty or the image fails to load. Taps and long presses send the row's layout position
 * to `PlaceClickListener`.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.PhotoPlacesFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import app.util.FileIconProvider;

import app.permission.StorageManager2;

import java.util.List;

public class PhotoPlacesAdapter extends RecyclerView.Adapter<PhotoPlacesAdapter.ViewHolder> {

  /**
   * May be null; `getItemCount` then reports no rows.
   */
  List<PhotoPlacesFragment.LocationGroup> places;
  private PlaceClickListener listener;
  private Context context;

  public PhotoPlacesAdapter(Context context, List<PhotoPlacesFragment.LocationGroup> places,
      PlaceClickListener listener) {
    this.places = places;
    this.listener = listener;
    this.context = context;
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.tvLocation)
    TextView tvLocation;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // Both the click and long-click listeners are registered on the row view.
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      int position = getLayoutPosition();
      listener.onPlaceClick(position);
    }

    @Override
    public boolean onLongClick(View v) {
      int position = getLayoutPosition();
      listener.onPlaceLongClick(position);
      // Returning true consumes the long press, so the row's click handler does not also fire.
      return true;
    }
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    PhotoPlacesFragment.LocationGroup locationGroup = places.get(position);
    // The group's first file stands for the whole place, so each group needs at least one item or
    // `get(0)` throws.
    FileItem fileItem = locationGroup.getItems().get(0);
    holder.tvLocation.setText(locationGroup.getLocation());

    // The icon is shown before any load starts, so the row has an image while the load is pending
    // and after a failure.
    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
    holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(fileItem));

    // Any pending load for this recycled view is cancelled, so an image from the row it showed
    // before cannot land here.
    Picasso.with(context).cancelRequest(holder.imgFile);

    // Only files with content get a thumbnail; the default icon stays otherwise
    if (fileItem.getSize() > 0) {
      // `fit()` waits until the view has been measured and then scales the image to its size; the
      // tag groups these requests so they can be handled together through Picasso.
      Picasso.with(context).load(StorageManager2.getInstance().getFileUri(fileItem))
          .fit()
          .centerCrop().priority(Picasso.Priority.HIGH).tag("MemoryZone")
          .into(holder.imgFile, new Callback() {
            @Override
            public void onSuccess() {
              // On success the thumbnail covers the fallback, and the icon is hidden.
              holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
              holder.imgFile.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
              // On failure the views return to the icon-only state.
              holder.imgFileErrorDef.setVisibility(View.VISIBLE);
              holder.imgFile.setVisibility(View.INVISIBLE);
            }
          });
    } else {
      // With a size of zero, no load is attempted, and only the icon set above shows.
      holder.imgFile.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return places != null ? places.size() : 0;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_photo_video_places, parent, false);

    return new ViewHolder(itemView);
  }

  public interface PlaceClickListener {
    void onPlaceLongClick(int adapterPosition);

    void onPlaceClick(int adapterPosition);
  }
}
