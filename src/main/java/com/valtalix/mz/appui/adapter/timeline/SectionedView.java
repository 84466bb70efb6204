/*
 * Models one timeline section: a titled header followed by contentCount file rows.
 * bindItemViewHolder draws each row from a FileItem the caller supplies, covering name, size and
 * date, a type icon replaced by a Picasso-loaded image on success, a storage-source badge,
 * selection highlight and the more-actions icon. While binding, it records which cursor row each
 * position came from, so click handlers can re-read the item from the shared cursor through
 * queryItemAt. Clicks go to ItemActionListener, and the more-actions icon opens an InfoDialog
 * whose chosen action returns to the listener through actionCallback.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.util.DateFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import app.util.FileIconProvider;

import model.FileAction;
import model.FileCategory;
import model.StorageLocation;
import model.ViewMode;

import timber.log.Timber;

public class SectionedView extends LayoutSection {

  private String title;
  /**
   * Fixed at construction; getContentCount returns it whatever the cursor's row count.
   */
  private int contentCount;
  private Context context;
  private ItemActionListener listener;
  /**
   * Maps adapter position to cursor row and is filled only by bindItemViewHolder; SparseIntArray
   * returns 0 for a key never put.
   */
  private SparseIntArray positionMap;
  /**
   * Shared cursor, repositioned by every queryItemAt call.
   */
  private Cursor cursor;
  /**
   * Replaced by the adapter's array on each bind; moreActionClick reads its size.
   */
  private SparseBooleanArray selectedItems = new SparseBooleanArray();
  private boolean showMoreActions;
  private InfoDialog infoDialog;
  /**
   * Holds only the most recently created item holder.
   */
  private FileItemViewHolder fileItemHolder;

  public SectionedView(
      String title,
      int contentCount,
      int header,
      Context context,
      ItemActionListener listener,
      Cursor cursor,
      boolean showMoreActions) {
    // LayoutSection takes the header layout first, so item_section_header becomes headerId and the
    // argument named header becomes layoutId, the item layout.
    super(R.layout.item_section_header, header);
    this.title = title;
    this.contentCount = contentCount;
    this.context = context;
    this.listener = listener;
    this.positionMap = new SparseIntArray();
    this.cursor = cursor;
    this.showMoreActions = showMoreActions;
  }

  @Override
  public int getContentCount() {
    return contentCount;
  }

  @Override
  public RecyclerView.ViewHolder createHeaderViewHolder(View rootView) {
    return new HeaderViewHolder(rootView);
  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(View rootView) {
    fileItemHolder = new FileItemViewHolder(rootView);
    return fileItemHolder;
  }

  @Override
  public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    // The cast holds only for holders made by createHeaderViewHolder.
    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
    headerHolder.tvTitle.setText(title);
  }

  @Override
  public void bindItemViewHolder(
      RecyclerView.ViewHolder holder,
      int position,
      ViewMode viewMode,
      FileItem item,
      SparseBooleanArray selectedItems,
      int cursorPosition) {
    FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
    // Recorded first so that queryItemAt, given this holder's layout position, reads the same
    // cursor row, e.g. position 3 bound with cursorPosition 17 maps 3 to 17.
    positionMap.put(position, cursorPosition);
    this.selectedItems = selectedItems;
    // tvFileName and tvFileInfo exist only in some row layouts.
    if (itemHolder.tvFileName != null) {
      itemHolder.tvFileName.setText(item.getName());
    }

    if (itemHolder.tvFileInfo != null) {
      // Fills file_info with a human-readable size, such as "1.2 MB", and the medium-format
      // modification date.
      itemHolder.tvFileInfo.setText(
          context
              .getResources()
              .getString(
                  R.string.file_info,
                  Formatter.formatFileSize(context, item.getSize()),
                  DateFormatter.getInstance().formatMediumDate(item.getDateModified())));
    }

    // The type icon shows first and stays if no image loads; the Picasso callback hides it on
    // success.
    itemHolder.imgFileErrorDef.setVisibility(View.VISIBLE);
    itemHolder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(item));

    // Only items with a positive size get an image load. The earlier request on this recycled
    // holder is cancelled first, so a previous item's image cannot land here.
    if (item.getSize() > 0) {
      Picasso.with(context).cancelRequest(itemHolder.imgFile);
      Picasso.with(context)
          .load(StorageManager2.getInstance().getFileUri(item))
          .fit()
          .centerCrop()
          .priority(Picasso.Priority.HIGH)
          .tag("MemoryZone")
          .into(
              itemHolder.imgFile,
              new Callback() {
                @Override
                public void onSuccess() {
                  itemHolder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                  itemHolder.imgFile.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                  itemHolder.imgFileErrorDef.setVisibility(View.VISIBLE);
                  itemHolder.imgFile.setVisibility(View.INVISIBLE);
                }
              });
    } else {
      // Cancels any load started when this holder showed another item.
      Picasso.with(context).cancelRequest(itemHolder.imgFile);
      itemHolder.imgFileErrorDef.setVisibility(View.VISIBLE);
      itemHolder.imgFile.setVisibility(View.INVISIBLE);
    }

    itemHolder.imgSource.setVisibility(View.VISIBLE);
    itemHolder.imgSource.setImageResource(StorageLocation.getSourceIcon(item));

    // Selection is keyed by adapter position. Layouts with imgItemSelected tint the card and show
    // a check icon, and the others toggle the rlItemSelected overlay instead.
    if (selectedItems.get(position)) {
      if (itemHolder.imgItemSelected != null) {
        itemHolder.cvFileItem.setBackgroundColor(
            context.getResources().getColor(R.color.colorBgItemSelected));
        itemHolder.imgItemSelected.setVisibility(View.VISIBLE);
      } else {
        itemHolder.rlItemSelected.setVisibility(View.VISIBLE);
      }
    } else {
      if (itemHolder.imgItemSelected != null) {
        itemHolder.cvFileItem.setBackgroundColor(
            context.getResources().getColor(R.color.ColorItemBg));
        itemHolder.imgItemSelected.setVisibility(View.GONE);
      } else {
        itemHolder.rlItemSelected.setVisibility(View.GONE);
      }
    }

    // Both more-action views are shown or hidden together.
    if (showMoreActions) {
      itemHolder.imgActionMore.setVisibility(View.VISIBLE);
      itemHolder.actionMore.setVisibility(View.VISIBLE);
    } else {
      itemHolder.imgActionMore.setVisibility(View.GONE);
      itemHolder.actionMore.setVisibility(View.GONE);
    }
  }

  /**
   * Returns null when the cursor is missing or closed; otherwise it moves to the mapped row and
   * reads the item with MediaQueryBuilder.
   */
  private FileItem queryItemAt(int position) {
    if (cursor == null || cursor.isClosed()) {
      return null;
    }
    cursor.moveToPosition(positionMap.get(position));
    return MediaQueryBuilder.getInstance().readItem(cursor);
  }

  public interface ItemActionListener {
    void onItemClick(FileItem item, int position, StorageLocation location);

    void onItemLongClick(FileItem item, int position, StorageLocation location);

    void share(FileItem item);

    void openIn(FileItem item);

    void copyTo(FileItem item);

    void moveTo(FileItem item);

    void rename(FileItem item);

    void delete(FileItem item);

    void showInfo(FileItem item);

    void moveToSafetyVault(FileItem item);
  }

  class HeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tvSectionTitle)
    TextView tvTitle;

    public HeaderViewHolder(View rootView) {
      super(rootView);
      ButterKnife.bind(this, rootView);
    }
  }

  /**
   * Routes a menu choice to the listener, with SELECT going to onItemLongClick along with the
   * item's resolved storage location; actions not listed do nothing.
   */
  InfoDialog.FileActionListener actionCallback =
      new InfoDialog.FileActionListener() {
        @Override
        public void onAction(FileAction action, FileItem item, int position) {
          switch (action) {
            case SELECT:
              StorageLocation location =
                  StorageManager2.getInstance().resolveStorageType(item);
              listener.onItemLongClick(item, position, location);
              break;
            case OPEN_IN:
              listener.openIn(item);
              break;
            case COPY_TO:
              listener.copyTo(item);
              break;
            case MOVE_TO:
              listener.moveTo(item);
              break;
            case SHARE:
              listener.share(item);
              break;
            case RENAME:
              listener.rename(item);
              break;
            case DELETE:
              listener.delete(item);
              break;
            case INFO:
              listener.showInfo(item);
              break;
            case SAFETY_VAULT:
              listener.moveToSafetyVault(item);
              break;
          }
        }
      };

  /**
   * Holder for one file row, whose fields come from ButterKnife.bind; optional views may stay
   * null, and the holder itself handles row clicks and long clicks.
   */
  class FileItemViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {

    @BindView(R.id.cvFileItem)
    CardView cvFileItem;

    @BindView(R.id.imgFileErrorDef)
    ImageView imgFileErrorDef;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    @BindView(R.id.tvFileName)
    TextViewCustomFont tvFileName;

    @BindView(R.id.tvFileInfo)
    TextViewCustomFont tvFileInfo;

    @BindView(R.id.imgThumb)
    ImageView imgThumb;

    @BindView(R.id.imgItemSelected)
    ImageView imgItemSelected;

    @BindView(R.id.rlItemSelected)
    RelativeLayout rlItemSelected;

    @BindView(R.id.img_checkMark)
    ImageView checkMark;

    @BindView(R.id.imgSource)
    ImageView imgSource;

    @BindView(R.id.imgActionMore)
    ImageView imgActionMore;

    @BindView(R.id.actionMore)
    ImageView actionMore;

    public FileItemViewHolder(View rootView) {
      super(rootView);
      // Any exception from binding or listener setup is logged and swallowed, so construction
      // still returns a holder.
      try {
        ButterKnife.bind(this, rootView);
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
      }
    }

    @Override
    public void onClick(View v) {
      // The item is re-read from the cursor at click time rather than cached from bind.
      final int position = getLayoutPosition();
      final FileItem item = queryItemAt(position);
      final StorageLocation location =
          StorageManager2.getInstance().resolveStorageType(item);
      listener.onItemClick(item, position, location);
    }

    @Override
    public boolean onLongClick(View v) {
      final int position = getLayoutPosition();
      final FileItem item = queryItemAt(position);
      final StorageLocation location =
          StorageManager2.getInstance().resolveStorageType(item);
      listener.onItemLongClick(item, position, location);
      // Returning true consumes the long press, so no ordinary click follows it.
      return true;
    }

    @OnClick(R.id.imgActionMore)
    public void moreActionClick(View view) {
      // The menu opens only while nothing is selected; with a selection active, the tap does
      // nothing.
      int count = selectedItems.size();
      if (count <= 0) {
        final int position = getLayoutPosition();
        final FileItem item = queryItemAt(position);
        // queryItemAt gives null once the cursor is closed or gone.
        if (item == null) return;
        // Picks one of four label and drawable array pairs: a shareable folder drops open-with, a
        // shareable file gets the full list, and a non-shareable folder drops share and open-with.
        // A non-shareable file drops only share.
        if (StorageManager2.getInstance().isShareable(item)) {
          if (item.getType() == FileCategory.FOLDER) {
            infoDialog =
                new InfoDialog(
                    context,
                    context
                        .getResources()
                        .getStringArray(R.array.file_more_action_items_without_open_with),
                    context
                        .getResources()
                        .obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with),
                    actionCallback,
                    item,
                    position);
            infoDialog.show();
          } else {
            infoDialog =
                new InfoDialog(
                    context,
                    context.getResources().getStringArray(R.array.file_more_action_items),
                    context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable),
                    actionCallback,
                    item,
                    position);
            infoDialog.show();
          }
        } else {
          if (item.getType() == FileCategory.FOLDER) {
            infoDialog =
                new InfoDialog(
                    context,
                    context
                        .getResources()
                        .getStringArray(
                            R.array.file_more_action_items_without_share_without_open_with),
                    context
                        .getResources()
                        .obtainTypedArray(
                            R.array.file_more_action_items_drawable_without_share_without_open_with),
                    actionCallback,
                    item,
                    position);
            infoDialog.show();
          } else {
            infoDialog =
                new InfoDialog(
                    context,
                    context
                        .getResources()
                        .getStringArray(R.array.file_more_action_items_without_share),
                    context
                        .getResources()
                        .obtainTypedArray(R.array.file_more_action_items_drawable_without_share),
                    actionCallback,
                    item,
                    position);
            infoDialog.show();
          }
        }
      }
    }
  }
}
