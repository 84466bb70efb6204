/*
 * Shows one list row per file in a transfer, read from a map from file metadata to its transfer
 * status. Row order and positions follow the map's insertion order. Each row's id is the hash of
 * the file's URI, so the adapter declares stable ids. Binding a row first shows a type icon, then
 * tries to load a thumbnail, then sets the progress bar, percentage text, check mark and caption
 * from the status state. Callers swap in a new map through updateItemAt or setItems, which also
 * notify the list.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.thumbnail.ThumbnailManager;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.transfer.TransferStatus;
import com.valtalix.mz.backend.icon.FileIconManager;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;

public class FileTransferAdapter
    extends RecyclerView.Adapter<FileTransferAdapter.FileTransferItemViewHolder> {

  private Context context;
  private final int itemLimit = 100;
  /**
   * Keys give row order. Values are read only at bind time, so a status change shows only after
   * one of the notify methods runs.
   */
  private LinkedHashMap<FileMetadata, TransferStatus> subTnItems;
  /**
   * Picks the caption shown on completed rows, through getOperationMessageId.
   */
  private FileAction operation;

  public FileTransferAdapter(
      Context context, LinkedHashMap<FileMetadata, TransferStatus> subTnItems, FileAction action) {
    // Set in the constructor because RecyclerView rejects a change to stable ids once the adapter
    // has observers.
    setHasStableIds(true);
    this.subTnItems = subTnItems;
    this.context = context;
    this.operation = action;
  }

  public LinkedHashMap<FileMetadata, TransferStatus> getSubTnItems() {
    return subTnItems;
  }

  @Override
  public FileTransferItemViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {

    // Passing the parent with attachToRoot false gives the row the parent's layout params without
    // adding it, since the list adds rows itself.
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_transfer, parent, false);
    FileTransferItemViewHolder imageViewHolder = new FileTransferItemViewHolder(view);
    return imageViewHolder;
  }

  @Override
  public long getItemId(int position) {
    // The id comes from the URI, not the position, so a row keeps its id when setItems stores a
    // new map.
    return getItem(position).getUri().hashCode();
  }

  // The map keeps insertion order, so a position indexes its key set.
  public FileMetadata getItem(int position) {
    // Builds a fresh key array on each call. A position outside 0 to size minus 1 throws
    // ArrayIndexOutOfBoundsException.
    return (FileMetadata) subTnItems.keySet().toArray()[position];
  }

  @Override
  public void onBindViewHolder(
      final FileTransferItemViewHolder itemHolder, int position) {
    final FileMetadata file = getItem(position);
    // The status must be non-null, because the switch below reads its state.
    final TransferStatus status = subTnItems.get(file);
    itemHolder.tvFileName.setText(file.getName());
    // Cancels any thumbnail load still running for the recycled holder's previous file, so a late
    // result cannot land on this row.
    Picasso.with(context).cancelRequest(itemHolder.imgFile);
    itemHolder.imgDefault.setImageResource(
        FileIconManager.getInstance().getIconResource(file));
    // Icon shown and thumbnail hidden is the state that stays for empty files and lasts while a
    // load runs.
    itemHolder.imgDefault.setVisibility(View.VISIBLE);
    itemHolder.imgFile.setVisibility(View.INVISIBLE);
    // Files of size zero skip the thumbnail load and keep the type icon.
    if (file.getSize() > 0) {
      Picasso.with(context)
                      .load(ThumbnailManager.getInstance().getThumbnailUri(file))
          .fit()
          .centerCrop()
          .into(
              itemHolder.imgFile,
              new Callback() {
                @Override
                public void onSuccess() {
                  // The swap to the thumbnail happens only once Picasso has drawn it into imgFile.
                  itemHolder.imgDefault.setVisibility(View.INVISIBLE);
                  itemHolder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {

                  itemHolder.imgDefault.setVisibility(View.VISIBLE);
                  // GONE, unlike the INVISIBLE set before the load, also takes the failed image
                  // out of the layout.
                  itemHolder.imgFile.setVisibility(View.GONE);
                }
              });
    }

    // Every branch below sets the visibility of all four status views (bar, percentage text, check
    // mark, caption), because a recycled holder keeps whatever the previous row left.
    switch (status.getState()) {
      case COMPLETE:
        // A finished row shows the check mark instead of the bar. The text is set to 100 but kept
        // INVISIBLE, so it still takes its space.
        itemHolder.pbFileTransfer.setProgress(100);
        itemHolder.pbFileTransfer.setVisibility(View.GONE);
        itemHolder.imgComplete.setVisibility(View.VISIBLE);
        itemHolder.tvFileTransferProgress.setVisibility(View.INVISIBLE);
        itemHolder.tvFileTransferProgress.setText(
                context
                        .getResources()
                        .getString(
                                R.string.file_transfer_overall_progress_val,
                                100));
        itemHolder.tvFileDesc.setVisibility(View.VISIBLE);
        // The caption depends on the adapter's action; for example, COPY_TO gives
        // R.string.str_copied.
        itemHolder.tvFileDesc.setText(
            context.getResources().getString(getOperationMessageId(operation)));
        break;
      case IN_PROGRESS:
        itemHolder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        itemHolder.tvFileDesc.setVisibility(View.GONE);
        itemHolder.imgComplete.setVisibility(View.GONE);
        itemHolder.pbFileTransfer.setVisibility(View.VISIBLE);
        // The same progress value feeds the bar and the text. For example, progress 40 sets the
        // bar to 40 and formats 40 into the percentage string.
        itemHolder.pbFileTransfer.setProgress(status.getProgress());
        itemHolder.tvFileTransferProgress.setText(
                context
                        .getResources()
                        .getString(
                                R.string.file_transfer_overall_progress_val,
                                status.getProgress()));
        break;
      // Waiting, failed and skipped rows share one look: no bar, percentage text visible, and a
      // caption naming the state.
      case NOT_STARTED:
        itemHolder.pbFileTransfer.setVisibility(View.GONE);
        itemHolder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        itemHolder.tvFileTransferProgress.setText(
                context
                        .getResources()
                        .getString(
                                R.string.file_transfer_overall_progress_val,
                                status.getProgress()));
        itemHolder.imgComplete.setVisibility(View.GONE);
        itemHolder.tvFileDesc.setVisibility(View.VISIBLE);
        itemHolder.tvFileDesc.setText(
            context.getResources().getString(R.string.str_waiting));
        break;
      case FAILED:
        itemHolder.pbFileTransfer.setVisibility(View.GONE);
        itemHolder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        itemHolder.tvFileTransferProgress.setText(
                context
                        .getResources()
                        .getString(
                                R.string.file_transfer_overall_progress_val,
                                status.getProgress()));
        itemHolder.imgComplete.setVisibility(View.GONE);
        itemHolder.tvFileDesc.setVisibility(View.VISIBLE);
        itemHolder.tvFileDesc.setText(
            context.getResources().getString(R.string.file_transfer_failed));
        break;
      case SKIPPED:
        itemHolder.pbFileTransfer.setVisibility(View.GONE);
        itemHolder.tvFileTransferProgress.setVisibility(View.VISIBLE);
        itemHolder.tvFileTransferProgress.setText(
                context
                        .getResources()
                        .getString(
                                R.string.file_transfer_overall_progress_val,
                                status.getProgress()));
        itemHolder.imgComplete.setVisibility(View.GONE);
        itemHolder.tvFileDesc.setVisibility(View.VISIBLE);
        itemHolder.tvFileDesc.setText(
            context.getResources().getString(R.string.str_skipped));
        break;
    }
  }

  @Override
  public int getItemCount() {
    // Counts the entries of the map stored last, by the constructor, setItems or updateItemAt.
    return subTnItems.size();
  }

  /**
   * A non-static inner class, so each holder keeps a reference to the adapter. Its fields are
   * package-private so the generated binding class can assign them.
   */
  public class FileTransferItemViewHolder
      extends RecyclerView.ViewHolder {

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

    public FileTransferItemViewHolder(View view) {
      super(view);
      // Fills the annotated fields through the generated binding class. A layout missing one of
      // the ids fails here, when the holder is created.
      ButterKnife.bind(this, view);
    }
  }

  /**
   * Maps the three handled actions to their past-tense caption strings. Any other action returns
   * -1.
   */
  public int getOperationMessageId(FileAction action) {
    switch (action) {
      case MOVE_TO:
          return R.string.str_moved;
      case COPY_TO:
          return R.string.str_copied;
      case DELETE:
          return R.string.str_deleted;
    }

    return -1;
  }

  public void updateItemAt(LinkedHashMap<FileMetadata, TransferStatus> subTnMap, int position) {
    // Replaces the whole map but redraws only the given row. Other rows show their new status only
    // when the list next binds them.
    this.subTnItems = subTnMap;
    notifyItemChanged(position);
  }

  public void setItems(LinkedHashMap<FileMetadata, TransferStatus> subTnMap) {
    this.subTnItems = subTnMap;
    // Redraws every row. With stable ids, the list can match old and new rows by their URI hash.
    notifyDataSetChanged();
  }
}
