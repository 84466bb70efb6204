/*
 * Lists recent files on the home screen from a cursor, mapping the current row to file metadata on
 * each bind and each tap. Every row shows a type icon at once. For non-empty files with an image
 * URI, it also loads a thumbnail with Picasso and switches which of the two is visible from the
 * load callbacks. Taps on images and videos reach onFileClick with the cursor and position, and
 * any other type reaches onFolderClick. changeCursor updates both the base class's cursor and this
 * class's own field, which is the one passed to the listener.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.mapper.CursorFileMapper;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icon.FileIconProvider;
import com.valtalix.mz.ui.widget.SquareRoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the recent files shown on the home screen.
 */
public class HomeScreenRecentsRecyclerViewAdapter extends BaseFileAdapter<HomeScreenRecentsRecyclerViewAdapter.ViewHolder> {

  private Context context;
  /**
   * A second reference to the data cursor. onClick hands this one to the listener, while getItemAt
   * reads the base class's copy.
   */
  private Cursor cursor = null;
  private RecentItemClickListener listener;

  /**
   * Instantiates a new home screen recents adapter.
   *
   * @param context  The context
   * @param cursor   The cursor
   * @param listener The listener
   */
  public HomeScreenRecentsRecyclerViewAdapter(Context context, Cursor cursor, RecentItemClickListener listener) {
    super(context, cursor);
    this.listener = listener;
    this.context = context;
    this.cursor = cursor;
  }

  /**
   * Walks every row and leaves the cursor on the last one. An empty cursor is never moved. The
   * base class takes the cursor too, so the rows, getItemAt and onFileClick all read the new one.
   */
  public void changeCursor(Cursor cursor) {
    super.changeCursor(cursor);
    this.cursor = cursor;
    List<FileMetaData> mediaFiles = new ArrayList<FileMetaData>();
    for (int i = 0; i < this.cursor.getCount(); i++) {
      this.cursor.moveToPosition(i);
      // fromCursor maps whichever row the cursor sits on, so the move just before it is needed.
      FileMetaData fileMetaData = CursorFileMapper.getInstance().fromCursor(cursor);
      if ((fileMetaData.getType() == FileType.IMAGE) || (fileMetaData.getType() == FileType.VIDEO)) {
        mediaFiles.add(fileMetaData);
      }
    }
    // Rebinds every row, since positions taken from the old cursor no longer hold.
    notifyDataSetChanged();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_recent_file_list_home_screen, parent, false);

    return new ViewHolder(itemView);
  }

  @Override
  public void bindViewHolder(ViewHolder holder, Cursor cursor, int position) {
    // Reads the cursor's current row, so this relies on the cursor already being at position.
    FileMetaData fileMetaData = CursorFileMapper.getInstance().fromCursor(cursor);
    if (fileMetaData.getType() != FileType.FOLDER) {
      new SimpleDateFormat("hh:mm, dd MMM yyyy", Locale.getDefault());
    }

    // Reset on every bind because a recycled holder keeps the visibility left by the previous
    // row's load callback.
    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
    holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconRes(fileMetaData));
    // Cancelling first stops a slow load, started for the row this view showed before, from
    // landing after the rebind.
    Picasso.with(context).cancelRequest(holder.imgFile);
    if (fileMetaData.getSize() > 0) {
      Uri imageUri = StorageManager.getInstance().getImageUri(fileMetaData);
      // With no URI, no load starts. The type icon stays, and imgFile is hidden.
      if (imageUri != null) {
        Picasso.with(context).load(imageUri).fit().centerCrop()
            .priority(Picasso.Priority.HIGH).tag("MemoryZone").into(holder.imgFile, new Callback() {
          @Override
          public void onSuccess() {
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
        holder.imgFile.setVisibility(View.INVISIBLE);
      }
    } else {
      holder.imgFileErrorDef.setVisibility(View.VISIBLE);
      holder.imgFile.setVisibility(View.INVISIBLE);
    }
    // The video badge is shown for videos only.
    if (fileMetaData.getType() == FileType.VIDEO) {
      holder.video_icon.setVisibility(View.VISIBLE);
    } else {
      holder.video_icon.setVisibility(View.GONE);
    }
    // The white variant of the source badge is used here.
    holder.sourceImage.setImageResource(MemorySource.getWhiteSourceIcon(fileMetaData));
  }

  public interface RecentItemClickListener {
    void onFileClick(FileMetaData fileMetaData, Cursor cursor, int pos);

    void onFolderClick(FileMetaData fileMetaData);
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.video_icon)
    ImageView video_icon;
    @BindView(R.id.imgFileErrorDef)
    SquareRoundedImageView imgFileErrorDef;
    @BindView(R.id.imgFile)
    SquareRoundedImageView imgFile;
    @BindView(R.id.sourceImage)
    ImageView sourceImage;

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
      int pos = getLayoutPosition();
      FileMetaData fileMetaData = getItemAt(pos);

      // Only images and videos go to onFileClick. Audio and every other type, folders included, go
      // to onFolderClick.
      if (fileMetaData.getType() == FileType.IMAGE || fileMetaData.getType() == FileType.VIDEO) {
        listener.onFileClick(fileMetaData, cursor, pos);
      } else if (fileMetaData.getType() == FileType.AUDIO) {
        listener.onFolderClick(fileMetaData);
      } else {
        listener.onFolderClick(fileMetaData);
      }
    }

    /**
     * Moves the base class's cursor to the tapped row, so after a tap the cursor no longer sits
     * where a bind left it.
     */
    private FileMetaData getItemAt(int position) {
      Cursor cursor = getCursor();
      // A null or closed cursor yields null instead of being moved.
      if (cursor == null || cursor.isClosed()) {
        return null;
      }
      cursor.moveToPosition(position);
      return CursorFileMapper.getInstance().fromCursor(cursor);
    }
  }
}
