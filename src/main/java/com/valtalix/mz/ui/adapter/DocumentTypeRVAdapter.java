/*
 * Lists files from a database cursor in a RecyclerView and routes row actions to a
 * FileActionListener. The base adapter calls bindViewHolder with a cursor, which is mapped to file
 * metadata. That method shows the name, size, date and source icon, and starts a Picasso thumbnail
 * load on top of a file-type icon. Taps on a row or on its more button re-read the row by layout
 * position through getItem. The more button opens an InfoDialog whose menu depends on whether the
 * file is shareable and whether it is a folder. menuListener then turns the chosen action into the
 * matching callback call.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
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
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.interfaces.FileActionListener;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class DocumentTypeRVAdapter extends BaseFileAdapter<DocumentTypeRVAdapter.ViewHolder> {

  /**
   * Receives row taps and each action chosen from the more menu.
   */
  private FileActionListener callback;

  private Context context;

  public DocumentTypeRVAdapter(Context c, Cursor cursor, FileActionListener cbk) {
    super(c, cursor);
    Timber.d("Test DocumentTypeRVAdapter : cursor - "+cursor);
    callback = cbk;
    context = c;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_document_type_list, parent, false);
    return new ViewHolder(v);
  }

  /**
   * Moves the adapter's shared cursor to the given position as a side effect, then maps that row.
   * It returns null when there is no cursor or the cursor is closed.
   */
  private FileMetaData getItem(int position) {
    Cursor cursor = getCursor();
    if (cursor == null || cursor.isClosed()) return null;
    cursor.moveToPosition(position);
    return CursorFileMapper.getInstance().map(cursor);
  }

  @Override
  public void bindViewHolder(ViewHolder holder, Cursor cursor, int position) {
    // Maps whatever row the passed cursor is on; position is not read in this method.
    FileMetaData file = CursorFileMapper.getInstance().map(cursor);
    holder.tvFileName.setText(file.getName());
    String formattedSize =
        Formatter.formatFileSize(context, file.getSize());
    // file_info is filled with the formatted size first, then the formatted date-time.
    holder.tvFileInfoText.setText(
        context
            .getResources()
            .getString(
                R.string.file_info,
                formattedSize,
                DateFormatter.getInstance().formatDateTime(file.getDate())));

    holder.sourceImage.setImageResource(MemorySource.getSourceIcon(file));
    // Cancelling any earlier load into this recycled ImageView stops an old file's thumbnail or
    // callback from reaching the new row.
    Picasso.with(context).cancelRequest(holder.imgFile);
    // The row is reset to the type icon first, so a recycled row does not show the previous
    // thumbnail while the new one loads.
    holder.imgFile.setVisibility(View.INVISIBLE);
    holder.imgFileErrorDef.setVisibility(View.VISIBLE);
    holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(file));
    // Files of size zero or below skip the load and keep only the type icon.
    if (file.getSize() > 0) {
      // The load is high priority and tagged, so it can be paused or cancelled by that tag. Its
      // callback decides which of the two icons is visible.
      Picasso.with(context)
          .load(StorageManager.getInstance().getFileUri(file))
          .fit()
          .centerCrop()
          .priority(Picasso.Priority.HIGH)
          .tag("MemoryZone")
          .into(
              holder.imgFile,
              new Callback() {
                @Override
                public void onSuccess() {
                  // The thumbnail replaces the type icon only after it has loaded successfully.
                  holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                  holder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                  // A failed load leaves the type icon showing and keeps the thumbnail view
                  // hidden.
                  holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                  holder.imgFile.setVisibility(View.INVISIBLE);
                }
              });
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.tvFileName)
    TextViewCustomFont tvFileName;

    @BindView(R.id.sourceImage)
    ImageView sourceImage;

    @BindView(R.id.tvFileInfoText)
    TextViewCustomFont tvFileInfoText;

    @BindView(R.id.actionMore)
    ImageView actionMore;

    @BindView(R.id.imgActionMore)
    ImageView imgActionMore;

    ViewHolder(View itemView) {
      super(itemView);
      // The listener and the bindings are both set in the constructor, so they are ready before
      // the first bind.
      itemView.setOnClickListener(this);
      ButterKnife.bind(this, itemView);
    }

    @Override
    public void onClick(View v) {
      // getItem moves the cursor to this index; if the cursor is gone it returns null, and that
      // null is passed to the callback.
      final int index = getLayoutPosition();
      FileMetaData file = getItem(index);
      callback.onItemClick(file, index);
    }

    @OnClick(R.id.imgActionMore)
    void moreActionClick(View view) {
      final int index = getLayoutPosition();
      FileMetaData file = getItem(index);
      // getItem may return null here; no menu is shown in that case.
      if (file == null) return;
      // Two tests pick one of four menus. Folders use the arrays named without open_with. Files
      // that are not shareable use the arrays named without share. For example, a folder that is
      // not shareable gets the list without share and without open-with.
      if (StorageManager.getInstance().isShareable(file)) {
        if (file.getFileType() == FileType.FOLDER) {
          new InfoDialog(
                  context,
                  context
                      .getResources()
                      .getStringArray(R.array.file_more_action_items_without_open_with_select),
                  context
                      .getResources()
                      .obtainTypedArray(
                          R.array.file_more_action_items_drawable_without_open_with_select),
                  menuListener,
                  file,
                  index)
              .show();
        } else {
          new InfoDialog(
                  context,
                  context
                      .getResources()
                      .getStringArray(R.array.file_more_action_items_without_select),
                  context
                      .getResources()
                      .obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                  menuListener,
                  file,
                  index)
              .show();
        }
      } else {
        if (file.getFileType() == FileType.FOLDER) {
          new InfoDialog(
                  context,
                  context
                      .getResources()
                      .getStringArray(
                          R.array.file_more_action_items_without_share_without_open_with_select),
                  context
                      .getResources()
                      .obtainTypedArray(
                          R.array
                              .file_more_action_items_drawable_without_share_without_open_with_select),
                  menuListener,
                  file,
                  index)
              .show();
        } else {
          new InfoDialog(
                  context,
                  context
                      .getResources()
                      .getStringArray(R.array.file_more_action_items_without_share_select),
                  context
                      .getResources()
                      .obtainTypedArray(
                          R.array.file_more_action_items_drawable_without_share_select),
                  menuListener,
                  file,
                  index)
              .show();
        }
      }
    }
  }

  /**
   * Each menu action maps to one callback method, which receives the chosen file. The position
   * argument is ignored, and an action not listed here does nothing.
   */
  private InfoDialog.ActionListener menuListener =
      (action, file, position) -> {
        switch (action) {
          case SHARE:
            callback.share(file);
            break;
          case INFO:
            callback.info(file);
            break;
          case OPEN_IN:
            callback.openIn(file);
            break;
          case COPY_TO:
            callback.copyTo(file);
            break;
          case MOVE_TO:
            callback.moveTo(file);
            break;
          case RENAME:
            callback.rename(file);
            break;
          case DELETE:
            callback.delete(file);
            break;
          case SAFETY_VAULT:
            callback.safetyVault(file);
            break;
        }
      };
}
