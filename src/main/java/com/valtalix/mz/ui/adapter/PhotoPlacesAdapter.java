/*
 * Shows one row per place group, each with the group's name and a thumbnail of its first file.
 * Binding draws a type icon as a fallback, then asks Picasso for the image and swaps in the photo
 * only on success. Taps and long taps pass the row's layout position to the PlaceListener, which
 * maps it back to the places list.
 */
package com.valtalix.mz.ui.adapter;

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
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.ui.fragments.PhotoPlacesFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoPlacesAdapter extends RecyclerView.Adapter<PhotoPlacesAdapter.ViewHolder> {

  /**
   * Rows index straight into this list; a null list shows no rows.
   */
  List<PhotoPlacesFragment.PlaceGroup> places;
  private PlaceListener listener;
  private Context context;

  public PhotoPlacesAdapter(Context context, List<PhotoPlacesFragment.PlaceGroup> places, PlaceListener listener) {
    this.places = places;
    this.listener = listener;
    this.context = context;
  }

  @Override
  public PhotoPlacesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_photo_video_places, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    PhotoPlacesFragment.PlaceGroup placeGroup = places.get(position);
    // Only the first file represents the place, so every group must hold at least one file or this
    // get throws.
    final FileMetaData fileMetaData = (FileMetaData) placeGroup.getFiles().get(0);
    holder.tvLocation.setText(placeGroup.getName());
    // The fallback icon is shown before any load, so the row has an image while Picasso works or
    // if the load fails.
    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
    holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(fileMetaData));

    // A size of zero or less skips the load; files with content get a thumbnail fitted and
    // center-cropped to the view.
    if (fileMetaData.getSize() > 0) {
      // A reused holder may still have a request for its previous place in flight; cancelling it
      // keeps that image from landing in this row after the new one.
      Picasso.with(context).cancelRequest(holder.imgFile);
      Picasso.with(context)
          .load(StorageManager.getInstance().getImageUri(fileMetaData))
          .fit()
          .centerCrop()
          .priority(Picasso.Priority.HIGH)
          .tag("MemoryZone")
          .into(
              holder.imgFile,
              new Callback() {
                @Override
                public void onSuccess() {
                  // Success hides the fallback icon and shows the photo; an error falls back to
                  // the icon alone.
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
      // Cancelled here too so a pending load from a previous place cannot put a photo over a row
      // whose file is empty.
      Picasso.with(context).cancelRequest(holder.imgFile);
      holder.imgFile.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return places != null ? places.size() : 0;
  }

  public class ViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {
    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.tvLocation)
    TextView tvLocation;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
      int position = getLayoutPosition();
      listener.onPlaceClicked(position);
    }

    @Override
    public boolean onLongClick(View v) {
      // Returns true to consume the long press so the click handler does not also run.
      int position = getLayoutPosition();
      listener.onPlaceLongClicked(position);
      return true;
    }
  }

  public interface PlaceListener {
    void onPlaceClicked(int position);

    void onPlaceLongClicked(int position);
  }
}
