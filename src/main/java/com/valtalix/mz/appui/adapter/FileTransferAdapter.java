/*
 * Feeds a RecyclerView with one row per file, taken from an insertion-ordered map of each file to
 * its transfer progress, for a single copy, move or delete action. A row's position is the key's
 * index in the map's iteration order, and its id comes from the file's URI. Binding sets the name
 * and a type icon, loads a thumbnail when the file has a nonzero size, and then arranges the
 * progress widgets for the file's transfer state. Callers swap in a whole new map and choose
 * between redrawing every row or just one.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.util.FileIconProvider;

import album.FileItem;

import java.util.LinkedHashMap;

import album.TransferProgress;

import model.FileAction;

public class FileTransferAdapter
    extends RecyclerView.Adapter<FileTransferAdapter.FileTransferItemViewHolder> {

  private final int sizeLimit = 100;
  /**
   * Iteration order of this map is the row order; the instance is kept as given, and
   * getFileTransfers hands back that same instance.
   */
  private LinkedHashMap<FileItem, TransferProgress> fileTransfers;
  private Context context;
  private FileAction operation;

  public FileTransferAdapter(
      Context context,
      LinkedHashMap<FileItem, TransferProgress> fileTransfers,
      FileAction fileAction) {
    // Row ids come from getItemId, so they follow each file rather than its position.
    setHasStableIds(true);
    this.fileTransfers = fileTransfers;
    this.context = context;
    this.operation = fileAction;
  }

  public FileItem getFileAt(int position) {
    // Copies all keys into an array on every call, so each lookup costs time in proportion to the
    // map size; with keys a, b, c, position 1 gives b.
    return (FileItem) fileTransfers.keySet().toArray()[position];
  }

  /**
   * Only the three handled actions map to a completion message; any other action returns -1.
   */
  public int getOperationMessageId(FileAction fileAction) {
    switch (fileAction) {
      case COPY_TO:
        return R.string.str_copied;

      case MOVE_TO:
        return R.string.str_moved;

      case DELETE:
        return R.string.str_deleted;
    }
    return -1;
  }

  @Override
  public int getItemCount() {
    return fileTransfers.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is the hash of the file's URI, so the same file keeps its id when rows shift.
    return getFileAt(position).getUri().hashCode();
  }

  public LinkedHashMap<FileItem, TransferProgress> getFileTransfers() {
    return this.fileTransfers;
  }

  @Override
  public void onBindViewHolder(FileTransferItemViewHolder holder, int position) {
    FileItem fileItem = getFileAt(position);
    TransferProgress transferProgress = fileTransfers.get(fileItem);
    holder.tvFileName.setText(fileItem.getName());
    // Rows are recycled, so any pending Picasso load into this ImageView is cancelled first; an
    // earlier file's image must not appear in this row.
    Picasso.with(context).cancelRequest(holder.imgFile);
    // The type icon is always shown first, and the thumbnail view stays hidden until a load
    // succeeds.
    holder.imgDefault.setImageResource(FileIconProvider.getInstance().getIconResId(fileItem));
    holder.imgDefault.setVisibility(View.VISIBLE);
    holder.imgFile.setVisibility(View.GONE);
    // Only files with a size above zero get a thumbnail load; INVISIBLE keeps the image's layout
    // space while it loads.
    if (fileItem.getSize() > 0) {
      holder.imgFile.setVisibility(View.INVISIBLE);
      Picasso.with(context)
          .load(StorageManager2.getInstance().getFileUri(fileItem))
          .fit()
          .centerCrop()
          .into(
              holder.imgFile,
              new Callback() {
                @Override
                public void onSuccess() {
                  holder.imgDefault.setVisibility(View.INVISIBLE);
                  holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                  // On a load failure the row falls back to the type icon.
                  holder.imgDefault.setVisibility(View.VISIBLE);
                  holder.imgFile.setVisibility(View.GONE);
                }
              });
    }

    // Each state sets the visibility of the widgets it uses, because a recycled row still shows
    // whatever the previous file's state left behind.
    switch (transferProgress.getOperation()) {
      case COMPLETE:
        // A completed file always shows 100, whatever percent is stored; the text is filled in but
        // hidden.
        holder.pbFileTransfer.setProgress(100);
        holder.pbFileTransfer.setVisibility(View.GONE);
        holder.imgComplete.setVisibility(View.VISIBLE);
        holder.tvFileTransferProgress.setVisibility(View.INVISIBLE);
        holder.tvFileTransferProgress.setText(
            context
                .getResources()
                .getString(
                    R.string.file_transfer_overall_progress_val, 100));
        holder.tvFileDesc.setVisibility(View.VISIBLE);
        // The message comes from the adapter-wide action, not from the file, so every completed
        // row reads the same.
        holder.tvFileDesc.setText(
            context.getResources().getString(getOperationMessageId(operation)));
        break;

      case IN_PROGRESS:
        holder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        holder.tvFileDesc.setVisibility(View.GONE);
        holder.imgComplete.setVisibility(View.GONE);
        holder.pbFileTransfer.setVisibility(View.VISIBLE);
        // For a stored percent of 42, the bar is set to 42 and the same 42 is formatted into the
        // progress text.
        holder.pbFileTransfer.setProgress(transferProgress.getPercent());
        holder.tvFileTransferProgress.setText(
            context
                .getResources()
                .getString(
                    R.string.file_transfer_overall_progress_val, transferProgress.getPercent()));
        break;

      // Waiting, failed and skipped rows hide the bar, show the stored percent as text, and differ
      // only in the status line.
      case NOT_STARTED:
        holder.pbFileTransfer.setVisibility(View.GONE);
        holder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        holder.tvFileTransferProgress.setText(
            context
                .getResources()
                .getString(
                    R.string.file_transfer_overall_progress_val, transferProgress.getPercent()));
        holder.imgComplete.setVisibility(View.GONE);
        holder.tvFileDesc.setVisibility(View.VISIBLE);
        holder.tvFileDesc.setText(context.getResources().getString(R.string.str_waiting));
        break;

      case FAILED:
        holder.pbFileTransfer.setVisibility(View.GONE);
        holder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        holder.tvFileTransferProgress.setText(
            context
                .getResources()
                .getString(
                    R.string.file_transfer_overall_progress_val, transferProgress.getPercent()));
        holder.imgComplete.setVisibility(View.GONE);
        holder.tvFileDesc.setVisibility(View.VISIBLE);
        holder.tvFileDesc.setText(context.getResources().getString(R.string.file_transfer_failed));
        break;

      case SKIPPED:
        holder.pbFileTransfer.setVisibility(View.GONE);
        holder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        holder.tvFileTransferProgress.setText(
            context
                .getResources()
                .getString(
                    R.string.file_transfer_overall_progress_val, transferProgress.getPercent()));
        holder.imgComplete.setVisibility(View.GONE);
        holder.tvFileDesc.setVisibility(View.VISIBLE);
        holder.tvFileDesc.setText(context.getResources().getString(R.string.str_skipped));
        break;

      // Any other state leaves the row's widgets as they were before.
      default:
        break;
    }
  }

  @Override
  public FileTransferItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_file_transfer, parent, false);
    return new FileTransferItemViewHolder(itemView);
  }

  public void updateFileTransfers(LinkedHashMap<FileItem, TransferProgress> fileTransfers) {
    this.fileTransfers = fileTransfers;
    // Redraws every row, since any entry may have changed.
    notifyDataSetChanged();
  }

  public void updateFileTransferAt(
      LinkedHashMap<FileItem, TransferProgress> fileTransfers, int position) {
    this.fileTransfers = fileTransfers;
    // Only the row at this position is redrawn; other rows keep their old content until they are
    // bound again, even if they differ in the new map.
    notifyItemChanged(position);
  }

  /**
   * Inner, non-static holder whose annotated fields point at the row's views once the constructor
   * has run.
   */
  public class FileTransferItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imgFileErrorDef)
    ImageView imgDefault;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.imgComplete)
    ImageView imgComplete;

    @BindView(R.id.tvFileTransferProgress)
    TextViewCustomFont tvFileTransferProgress;

    @BindView(R.id.pbFileTransfer)
    ProgressBar pbFileTransfer;

    @BindView(R.id.tvFileName)
    TextViewCustomFont tvFileName;

    @BindView(R.id.tvFileDesc)
    TextViewCustomFont tvFileDesc;

    public FileTransferItemViewHolder(View itemView) {
      super(itemView);
      // ButterKnife fills the annotated fields here, so the fields are usable only after super and
      // this call have run.
      ButterKnife.bind(this, itemView);
    }
  }
}
