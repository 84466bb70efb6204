/*
 * Renders one titled section of file rows taken from a cursor, creating and binding the header and
 * item holders through the SectionAdapter hooks. bindItemView records which cursor row each
 * section position came from and keeps the caller's selection array. Row clicks later turn a
 * layout position back into a FileMetaData through that map and the cursor, then forward it to
 * ItemActionListener. The more-actions icon opens an InfoDialog, and the choice made there is
 * routed through dialogListener to the same listener. A position must have been bound before a
 * click on it can be resolved to the right row.
 */
package com.valtalix.mz.ui.adapter.timeline;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.data.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.ViewMode;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icon.FileIconProvider;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class SectionedView extends SectionAdapter {
    private String title;
    /**
     * Reported unchanged through getSectionId.
     */
    private int sectionId = 0;
    /**
     * Decides on every bind whether both more-action icons are shown or removed from layout.
     */
    private boolean showMoreActions = false;
    private ItemActionListener listener;
    /**
     * Maps a position within the section to the cursor row it was bound from; written only in
     * bindItemView and read only in getItemAt.
     */
    private SparseIntArray positions;
    private Cursor cursor;
    private Context context;
    /**
     * Replaced by reference with the caller's array on every bind, so it reflects the selection
     * last passed in rather than a copy taken here.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Holds only the most recently created item holder, overwritten by each new one.
     */
    private FileItemViewHolder currentItemHolder;
    /**
     * Last dialog opened from moreActionClick, replaced each time the menu opens.
     */
    private InfoDialog infoDialog;


    public SectionedView(String title, int sectionId, int itemResourceId, Context context, ItemActionListener listener,
                         Cursor cursor, boolean showMoreActions) {
        // The header layout is fixed, while the row layout comes from the caller, so sections can
        // use different row layouts.
        super(R.layout.item_section_header, itemResourceId);
        this.title = title;
        this.sectionId = sectionId;
        this.context = context;
        this.listener = listener;
        this.positions = new SparseIntArray();
        this.cursor = cursor;
        this.showMoreActions = showMoreActions;
    }

    @Override
    public int getSectionId() {
        return sectionId;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        currentItemHolder = new FileItemViewHolder(view);
        return currentItemHolder;
    }

    @Override
    public void bindItemView(RecyclerView.ViewHolder holder,
                             int sectPos, ViewMode view, FileMetaData item, SparseBooleanArray selectedItems, int position) {
        final FileItemViewHolder itemHolder = (FileItemViewHolder) holder;
        // This record lets the click handlers, which know only a layout position, find the cursor
        // row later; e.g. binding sectPos 3 from row 12 stores 3 → 12.
        positions.put(sectPos, position);
        this.selectedItems = selectedItems;
        itemHolder.tvFileName.setText(item.getName());
        // Fills the file_info template with a human-readable size, such as kB or MB from the byte
        // count, and the formatted date.
        itemHolder.tvFileInfo.setText(context.getResources().getString(R.string.file_info,
                Formatter.formatFileSize(context, item.getSize()),
                DateFormatter.getInstance().formatDate(item.getDate())));

        // The type icon is shown first as a placeholder and stays visible when no thumbnail is
        // loaded or loading fails.
        itemHolder.imgFileErrorDef.setVisibility(View.VISIBLE);
        itemHolder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(item));
        // Only items with a positive size get a thumbnail request; zero or negative sizes keep the
        // icon and hide the image view.
        if (item.getSize() > 0) {
            // Cancelling first stops a load started for this recycled holder's previous item from
            // landing in its image view.
            Picasso.with(context).cancelRequest(itemHolder.imgFile);
            Picasso.with(context)
                    .load(StorageManager.getInstance().getThumbnail(item))
                    .fit()
                    .centerCrop()
                    .priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone").into(itemHolder.imgFile, new Callback() {
                @Override
                public void onSuccess() {
                    // The loaded thumbnail replaces the placeholder icon.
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
            itemHolder.imgFileErrorDef.setVisibility(View.VISIBLE);
            itemHolder.imgFile.setVisibility(View.INVISIBLE);
        }
        itemHolder.imgSource.setVisibility(View.VISIBLE);
        itemHolder.imgSource.setImageResource(MemorySource.getSourceIcon(item));
        // A row layout either has the imgItemSelected badge, in which case the card background
        // also changes colour, or has only the rlItemSelected overlay; the null check picks the
        // variant.
        if (selectedItems.get(sectPos)) {
            if (itemHolder.imgItemSelected != null) {
                itemHolder.cvFileItem.setBackgroundColor(context.getResources().getColor(R.color.colorBgItemSelected));
                itemHolder.imgItemSelected.setVisibility(View.VISIBLE);
            } else {
                itemHolder.rlItemSelected.setVisibility(View.VISIBLE);
            }
        } else {
            if (itemHolder.imgItemSelected != null) {
                itemHolder.cvFileItem.setBackgroundColor(context.getResources().getColor(R.color.ColorItemBg));
                itemHolder.imgItemSelected.setVisibility(View.GONE);
            } else {
                itemHolder.rlItemSelected.setVisibility(View.GONE);
            }
        }

        // Both more-action views are toggled together so the icon and its companion view never
        // disagree.
        if (showMoreActions) {
            itemHolder.imgActionMore.setVisibility(View.VISIBLE);
            itemHolder.actionMore.setVisibility(View.VISIBLE);
        } else {
            itemHolder.imgActionMore.setVisibility(View.GONE);
            itemHolder.actionMore.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the choice made in the InfoDialog into one ItemActionListener call for the item the
     * dialog was opened with. SELECT is reported as a long click, so picking it acts like
     * long-pressing the row. Actions not listed here do nothing.
     */
    InfoDialog.ActionListener dialogListener = new InfoDialog.ActionListener() {
        @Override
        public void onAction(FileAction action, FileMetaData item, int pos) {
            switch (action) {
                case SHARE:
                    listener.onShare(item);
                    break;
                case DELETE:
                    listener.onDelete(item);
                    break;
                case INFO:
                    listener.onInfo(item);
                    break;
                case COPY_TO:
                    listener.onCopyTo(item);
                    break;
                case MOVE_TO:
                    listener.onMoveTo(item);
                    break;
                case OPEN_IN:
                    listener.onOpenIn(item);
                    break;
                case RENAME:
                    listener.onRename(item);
                    break;
                case SAFETY_VAULT:
                    listener.onSafetyVault(item);
                    break;
                case SELECT:
                    // The memory source is looked up here because onItemLongClick needs it and the
                    // dialog supplies only the item and position.
                    MemorySource source = StorageManager.getInstance().getMemorySource(item);
                    listener.onItemLongClick(item, pos, source);
                    break;
            }

        }
    };

    @Override
    public void bindHeaderView(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder header = (HeaderViewHolder) holder;
        // Every header in this section shows the same title given at construction.
        header.tvTitle.setText(this.title);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvSectionTitle)
        TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    // Maps a layout position to its cursor row and reads the file at that row.
    private FileMetaData getItemAt(int pos) {
        FileMetaData item = null;
        // A missing or closed cursor yields null instead of a read.
        if (cursor != null && !cursor.isClosed()) {
            // SparseIntArray returns 0 for a key that was never bound, so an unrecorded position
            // reads cursor row 0.
            cursor.moveToPosition(positions.get(pos));
            item = CursorFileMapper.getInstance().fromCursor(cursor);
        }
        return item;
    }

    /**
     * Receives every row event: plain and long clicks come with the position and memory source,
     * while menu actions pass only the item.
     */
    public interface ItemActionListener {
        void onShare(FileMetaData item);

        void onSafetyVault(FileMetaData item);

        void onItemClick(FileMetaData item, int pos, MemorySource source);

        void onItemLongClick(FileMetaData item, int pos, MemorySource source);

        void onInfo(FileMetaData item);

        void onCopyTo(FileMetaData item);

        void onOpenIn(FileMetaData item);

        void onMoveTo(FileMetaData item);

        void onRename(FileMetaData item);

        void onDelete(FileMetaData item);
    }

    /**
     * Holds one file row and handles its taps. The views it uses are bound by the generated
     * binding class.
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

        public FileItemViewHolder(View itemView) {
            super(itemView);
            // A binding failure is logged and swallowed, leaving the holder without view fields
            // and without row click listeners.
            try {
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // The layout position is used as the key into positions to recover the cursor row.
            int pos = getLayoutPosition();
            FileMetaData item = getItemAt(pos);
            MemorySource source = StorageManager.getInstance().getMemorySource(item);
            listener.onItemClick(item, pos, source);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getLayoutPosition();
            FileMetaData item = getItemAt(pos);
            MemorySource source = StorageManager.getInstance().getMemorySource(item);
            listener.onItemLongClick(item, pos, source);
            // Returning true consumes the long press, so no plain click is delivered for the same
            // gesture.
            return true;
        }

        @OnClick(R.id.imgActionMore)
        public void moreActionClick(View view) {
            // While any selection exists in the last array passed to bindItemView, the menu is not
            // opened at all.
            if (selectedItems.size() > 0) {
                return;
            }
            int pos = getLayoutPosition();
            FileMetaData item = getItemAt(pos);

            // Two checks choose one of four menus: shareable or not, and folder or not. For
            // example, a shareable non-folder gets the full list, and a non-shareable folder gets
            // the list without share and without open-with.
            if (StorageManager.getInstance().isShareable(item)) {
                if (item.getType() == FileType.FOLDER) {
                    // The label and drawable arrays are passed as a matching pair so each menu
                    // entry gets its icon. The position is passed along so a SELECT choice can
                    // report it back.
                    infoDialog = new InfoDialog(context, context.getResources()
                            .getStringArray(R.array.file_more_action_items_without_open_with),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with),
                            dialogListener, item, pos);
                    infoDialog.show();
                } else {
                    infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable),
                            dialogListener, item, pos);
                    infoDialog.show();
                }
            } else {
                if (item.getType() == FileType.FOLDER) {
                    // Non-shareable folder: both share and open-with entries are left out.
                    infoDialog = new InfoDialog(context, context.getResources()
                            .getStringArray(R.array.file_more_action_items_without_share_without_open_with),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with),
                            dialogListener, item, pos);
                    infoDialog.show();
                } else {
                    // Non-shareable file: only the share entry is left out.
                    infoDialog = new InfoDialog(context, context.getResources().getStringArray
                            (R.array.file_more_action_items_without_share),
                            context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share),
                            dialogListener, item, pos);
                    infoDialog.show();
                }
            }
        }

    }

}
