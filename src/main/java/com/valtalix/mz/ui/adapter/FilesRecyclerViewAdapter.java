/*
 * Turns either a Cursor or a list of FileMetaData into file-browser rows in list, two-column or
 * four-column layouts, with section-header rows on search screens. bindViewHolder maps each row to
 * a FileMetaData, fills in the name and info text, and loads a Picasso thumbnail over a default
 * type icon. It also draws the selection and navigation state. Selection is kept by position in
 * one SparseBooleanArray, which binding, the click handlers and the selection methods all read or
 * change. Row clicks, long clicks, the navigate icon and actions picked in the more-actions dialog
 * all end up as FileActionListener calls.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.valtalix.mz.R;
import com.valtalix.mz.a.CursorFileMapper;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.b.ListScreen;
import model.ViewMode;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.c.StorageManager;
import com.valtalix.mz.backend.e.FileMetaData;
import com.valtalix.mz.backend.f.ListEntry;
import app.util.FileIconProvider;
import com.valtalix.mz.ui.d.DateFormatter;
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilesRecyclerViewAdapter extends BaseFileAdapter {

    /**
     * Every click path calls this directly, so both constructors need a non-null listener.
     */
    private FileActionListener listener;
    /**
     * Picks the row layout in layoutResourceFor and decides whether grid rows show check marks.
     */
    private ViewMode viewMode;
    /**
     * Used by the more-actions dialog; bindViewHolder uses getContext() instead.
     */
    private Context context;
    /**
     * Keys are positions and stored values are always true. Deselecting deletes the key rather
     * than storing false, so size() is exactly the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Passed back unchanged with every click callback so the listener knows which source the item
     * belongs to.
     */
    private MemorySource itemSource;
    /**
     * navigable is set only by the cursor constructor. selectionLocked blocks the more-actions
     * dialog.
     */
    private boolean navigable, selectionLocked;
    /**
     * Replaced on each more-actions click; only the latest dialog is kept.
     */
    private InfoDialog infoDialog;

    /**
     * Set only by the list constructor, so it is null for cursor-backed adapters and every SEARCH
     * check is false there.
     */
    private ListScreen screenMode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor data, int position) {
        // This cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        bindViewHolder(viewHolder, data, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * screenMode stays null here, so cursor lists never get section headers and always take the
     * non-search menus and layouts.
     */
    public FilesRecyclerViewAdapter(Cursor data, Context context, ViewMode viewMode, MemorySource itemSource,
            boolean navigable,
            FileActionListener listener) {
        super(context, data);
        this.viewMode = viewMode;
        this.itemSource = itemSource;
        this.listener = listener;
        this.context = context;
        this.navigable = navigable;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * navigable stays false here, so binding never touches the navigate or more-action icon
     * visibility for list-backed adapters.
     */
    public FilesRecyclerViewAdapter(List<FileMetaData> items, Context context, ViewMode viewMode, ListScreen screenMode,
            MemorySource itemSource,
            FileActionListener listener) {
        super(context, items);
        this.viewMode = viewMode;
        this.screenMode = screenMode;
        this.itemSource = itemSource;
        this.listener = listener;
        this.context = context;
        selectedItems = new SparseBooleanArray();
    }

    public void bindViewHolder(ViewHolder viewHolder, Cursor data, int position) {
        final Context context = getContext();
        final ViewHolder holder = viewHolder;
        // With a cursor, the row at the cursor's current position is mapped; without one, the list
        // entry at position is used.
        final FileMetaData file = (data != null) ? CursorFileMapper.getInstance().fromCursor(data) : items.get(position);

        // Check if the item is a section title or a regular file item
        if (screenMode == ListScreen.SEARCH && ((ListEntry) file).isSectionHeader()) {
            // Section title item
            holder.tvTitle.setText(file.getName());
        } else {
            // Only rows that have a name view get text; section headers and layouts without it
            // skip this. tvFileInfo is assumed present whenever tvFileName is.
            if (holder.tvFileName != null) {
                if (screenMode == ListScreen.SEARCH && ((ListEntry) file).hasDisplayName()) {
                    holder.tvFileName.setText(file.getDisplayName());
                } else {
                    holder.tvFileName.setText(file.getName());
                }
                // Folders show only a date. Files show the size, formatted by
                // Formatter.formatFileSize in the device's units, followed by a date.
                if (file.getType() == FileType.FOLDER) {
                    holder.tvFileInfo.setText(context.getResources().getString(R.string.folder_info,
                            DateFormatter.getInstance().formatFolderDate(file.getDate())));
                } else {
                    holder.tvFileInfo.setText(context.getResources().getString(R.string.file_info,
                            Formatter.formatFileSize(context, file.getSize()),
                            DateFormatter.getInstance().formatFileDate(file.getDate())));
                }
            }

            // Loading Thumbs
            Picasso.with(context).cancelRequest(holder.imgFile);
            // The type icon is shown and the thumbnail hidden first, so a recycled row never shows
            // the previous file's picture while the new one loads. Cancelling the earlier request
            // above stops an old load from landing in this reused view.
            holder.imgFile.setVisibility(View.INVISIBLE);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResource(file));
            // Files of size 0 or less skip the thumbnail request and keep the type icon.
            if (file.getSize() > 0) {
                // The tag groups all of these requests under one name for Picasso's tag-based
                // pause, resume and cancel.
                Picasso.with(context)
                        .load(StorageManager.getInstance().getThumbnail(file))
                        .fit()
                        .centerCrop()
                        .priority(Picasso.Priority.HIGH)
                        .tag("MemoryZone")
                        .into(holder.imgFile, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The thumbnail replaces the icon only after it loads
                                // successfully.
                                holder.imgFileErrorDef.setVisibility(View.INVISIBLE);
                                holder.imgFile.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                // On failure the type icon stays, so the row is never left blank.
                                holder.imgFileErrorDef.setVisibility(View.VISIBLE);
                                holder.imgFile.setVisibility(View.INVISIBLE);
                            }
                        });
            }
            // Select, Non Select View
            if (viewMode != ViewMode.LIST_VIEW) {
                holder.imgThumb.setVisibility(View.GONE);
                if (selectedItems.size() > 0) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            }
            // Navigable lists hide both more-action icons and show the navigate icons only on
            // folders. Non-navigable lists leave these icons as the layout declares them.
            if (navigable) {
                holder.actionMore.setVisibility(View.INVISIBLE);
                holder.imgActionMore.setVisibility(View.INVISIBLE);
                holder.actionNavigate.setVisibility(View.INVISIBLE);
                holder.imgActionNavigate.setVisibility(View.INVISIBLE);
                if (file.getType() == FileType.FOLDER) {
                    holder.actionNavigate.setVisibility(View.VISIBLE);
                    holder.imgActionNavigate.setVisibility(View.VISIBLE);
                }
            }

            // A position missing from selectedItems reads as false. Layouts with imgItemSelected
            // tint the card and show that image; the others show the rlItemSelected overlay
            // instead.
            if (selectedItems.get(position)) {
                // Item Selected
                if (holder.imgItemSelected != null) {
                    holder.cvFileItem.setBackgroundColor(context.getResources().getColor(R.color.colorBgItemSelected));
                    holder.imgItemSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.rlItemSelected.setVisibility(View.VISIBLE);
                }
                // Hides the empty check mark on a selected row so the selected marker shows alone.
                holder.checkMark.setVisibility(View.GONE);
            } else {
                if (holder.imgItemSelected != null) {
                    holder.cvFileItem.setBackgroundColor(context.getResources().getColor(R.color.ColorItemBg));
                    holder.imgItemSelected.setVisibility(View.GONE);
                } else {
                    holder.rlItemSelected.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Search rows use 0 for headers and 1 for files, and layoutResourceFor relies on that
        // pairing. For example, a header at position 0 and a file at position 1 give types 0 and
        // 1.
        if (screenMode == ListScreen.SEARCH) {
            // Section headers use view type 0, file items view type 1
            return ((ListEntry) items.get(position)).isSectionHeader() ? 0 : 1;
        } else {
            // Use the default behavior for other cases
            return super.getItemViewType(position);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceFor(viewType), parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns the layout resource ID for the current view mode and the given view type.
     *
     * @param viewType The item view type; in search lists 1 is a file item, anything else a section header.
     * @return The layout resource ID, or -1 if the view mode is not supported.
     */
    private int layoutResourceFor(int viewType) {
        // Search section headers use the section header layout in every view mode.
        if (screenMode == ListScreen.SEARCH && viewType != 1)
            return R.layout.item_section_header;
        // File rows on search screens reach this switch as well, so in the grid modes they use the
        // grid layouts.
        switch (viewMode) {
            case LIST_VIEW:
                if (screenMode != ListScreen.SEARCH) {
                    return R.layout.item_linear_file_list;
                } else {
                    if (viewType == 1)
                        return R.layout.item_linear_file_list;
                    else
                        return R.layout.item_section_header;

                }
            case TWO_COLUMN_VIEW:
                return R.layout.item_grid_two_column_file_list;
            case FOUR_COLUMN_VIEW:
                return R.layout.item_grid_four_column_file_list;
            default:
                return -1;
        }
    }

    /**
     * An open cursor wins over the list. Moving it to pos changes the position that cursor-based
     * binding reads from. Returns null when there is neither an open cursor nor a list.
     */
    private FileMetaData getFileItem(int pos) {
        FileMetaData file = null;
        Cursor data = getCursor();
        if (data != null && !data.isClosed()) {
            data.moveToPosition(pos);
            file = CursorFileMapper.getInstance().fromCursor(data);
        } else if (items != null) {
            file = items.get(pos);
        }
        return file;
    }

    public void toggleSelection(int pos) {
        // Only the first selection refreshes every row, so all grid rows gain check marks at once.
        // The rebind happens in a later layout pass, so the put below is already visible to it.
        // Later toggles do not notify this adapter at all.
        if (selectedItems.size() == 0)
            notifyDataSetChanged();
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
    }

    /**
     * Matches the number of selected rows because deselecting removes the key.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Marks every position from 0 to getItemCount() - 1; on search screens that includes section
     * headers. With 3 items, positions 0, 1 and 2 become selected.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int pos = 0; pos < itemCount; pos++) {
            selectedItems.put(pos, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // resetSelection clears without a refresh; clearSelection adds the refresh so rows redraw
        // unselected.
        resetSelection();
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedItems.clear();
    }

    public List<Integer> getSelectedPositions() {
        // SparseBooleanArray keeps its keys sorted, so the result is in ascending order. Toggling
        // positions 5 and then 2 returns [2, 5].
        List<Integer> selection = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selection.add(selectedItems.keyAt(i));
        }
        return selection;
    }

    public void setSelectionLocked(boolean selectionLocked) {
        // While true, moreActionClick returns without opening the dialog.
        this.selectionLocked = selectionLocked;
    }

    /**
     * Routes the action picked in InfoDialog to the listener. SELECT goes to onItemLongClick, so
     * picking it behaves like a long press. Actions not listed here are ignored.
     */
    InfoDialog.ActionListener dialogListener = new InfoDialog.ActionListener() {
        @Override
        public void onAction(FileAction action, FileMetaData fileMetaData, int pos) {
            switch (action) {
                case SHARE:
                    listener.onShare(fileMetaData);
                    break;
                case INFO:
                    listener.onInfo(fileMetaData);
                    break;
                case SELECT:
                    listener.onItemLongClick(fileMetaData, pos, itemSource);
                    break;
                case OPEN_IN:
                    listener.onOpenIn(fileMetaData);
                    break;
                case COPY_TO:
                    listener.onCopyTo(fileMetaData);
                    break;
                case MOVE_TO:
                    listener.onMoveTo(fileMetaData);
                    break;
                case RENAME:
                    listener.onRename(fileMetaData);
                    break;
                case DELETE:
                    listener.onDelete(fileMetaData);
                    break;
                case SAFETY_VAULT:
                    listener.onSafetyVault(fileMetaData);
                    break;
            }
        }
    };

    /**
     * Receives every user action on a row. pos is the holder's adapter or layout position at the
     * moment of the click.
     */
    public interface FileActionListener {
        void onShare(FileMetaData file);

        void onItemClick(FileMetaData file, int pos, MemorySource itemSource);

        void onInfo(FileMetaData file);

        void onItemLongClick(FileMetaData file, int pos, MemorySource itemSource);

        void onOpenIn(FileMetaData file);

        void onNavigate(FileMetaData file, int adapterPosition, MemorySource itemSource);

        void onCopyTo(FileMetaData file);

        void onMoveTo(FileMetaData file);

        void onSafetyVault(FileMetaData file);

        void onRename(FileMetaData file);

        void onDelete(FileMetaData file);
    }

    /**
     * An inner class so the click handlers can read the adapter's selection, mode and listener.
     * Every field is nullable because each row layout contains only some of these views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @Nullable
        @BindView(R.id.cvFileItem)
        CardView cvFileItem;
        @Nullable
        @BindView(R.id.imgFileErrorDef)
        ImageView imgFileErrorDef;
        @Nullable
        @BindView(R.id.imgFile)
        ImageView imgFile;
        @Nullable
        @BindView(R.id.tvFileName)
        TextViewCustomFont tvFileName;
        @Nullable
        @BindView(R.id.tvFileInfo)
        TextViewCustomFont tvFileInfo;
        @Nullable
        @BindView(R.id.imgThumb)
        ImageView imgThumb;
        @Nullable
        @BindView(R.id.imgItemSelected)
        ImageView imgItemSelected;
        @Nullable
        @BindView(R.id.rlItemSelected)
        RelativeLayout rlItemSelected;
        @Nullable
        @BindView(R.id.img_checkMark)
        ImageView checkMark;
        @Nullable
        @BindView(R.id.actionMore)
        ImageView actionMore;
        @Nullable
        @BindView(R.id.imgActionMore)
        ImageView imgActionMore;
        @Nullable
        @BindView(R.id.actionNavigate)
        ImageView actionNavigate;
        @Nullable
        @BindView(R.id.imgActionNavigate)
        ImageView imgActionNavigate;
        @Nullable
        @BindView(R.id.tvSectionTitle)
        TextView tvTitle;

        public ViewHolder(View view) {
            // Long press is not registered on search screens, so a long press there does nothing.
            super(view);
            view.setOnClickListener(this);
            if (screenMode != ListScreen.SEARCH)
                view.setOnLongClickListener(this);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View view) {

            // Uses the adapter position, which is the one that matches the index into the data.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            FileMetaData file = getFileItem(pos);

            // Check if the clicked item is a section title in the search screen
            if (screenMode == ListScreen.SEARCH && ((ListEntry) file).isSectionHeader()) {
                // Section titles are not clickable
                return;
            }
            listener.onItemClick(file, pos, itemSource);
        }

        @Optional
        @OnClick(R.id.imgActionMore)
        public void moreActionClick(View view) {
            // The menu stays closed while selection is locked or any item is selected.
            if (selectionLocked || selectedItems.size() > 0)
                return;
            // getLayoutPosition reflects the last layout pass and can differ from the adapter
            // position used by onClick while updates are pending.
            int pos = getLayoutPosition();
            FileMetaData file = getFileItem(pos);
            // The menu arrays depend on three things: whether the file is shareable, whether it is
            // a folder, and whether this is a search screen. Shareable folders use one array on
            // every screen, while the other cases take the arrays named with "select" on search
            // screens.
            if (StorageManager.getInstance().isShareable(file)) {
                if (file.getType() == FileType.FOLDER) {
                    infoDialog = new InfoDialog(context,
                            context.getResources()
                                    .getStringArray(R.array.file_more_action_items_without_open_with),
                            context.getResources().obtainTypedArray(
                                    R.array.file_more_action_items_drawable_without_open_with),
                            dialogListener, file, pos);
                    infoDialog.show();
                } else {
                    if (screenMode != ListScreen.SEARCH) {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(R.array.file_more_action_items),
                                context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable),
                                dialogListener, file, pos);
                        infoDialog.show();
                    } else {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(R.array.file_more_action_items_without_select),
                                context.getResources()
                                        .obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                                dialogListener, file, pos);
                        infoDialog.show();
                    }
                }
            } else {
                if (file.getType() == FileType.FOLDER) {
                    if (screenMode != ListScreen.SEARCH) {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(
                                                R.array.file_more_action_items_without_share_without_open_with),
                                context.getResources().obtainTypedArray(
                                        R.array.file_more_action_items_drawable_without_share_without_open_with),
                                dialogListener, file, pos);
                        infoDialog.show();
                    } else {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(
                                                R.array.file_more_action_items_without_share_without_open_with_select),
                                context.getResources().obtainTypedArray(
                                        R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                                dialogListener, file, pos);
                        infoDialog.show();
                    }
                } else {
                    if (screenMode != ListScreen.SEARCH) {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(
                                                R.array.file_more_action_items_without_share),
                                context.getResources().obtainTypedArray(
                                        R.array.file_more_action_items_drawable_without_share),
                                dialogListener, file, pos);
                        infoDialog.show();
                    } else {
                        infoDialog = new InfoDialog(context,
                                context.getResources()
                                        .getStringArray(
                                                R.array.file_more_action_items_without_share_select),
                                context.getResources().obtainTypedArray(
                                        R.array.file_more_action_items_drawable_without_share_select),
                                dialogListener, file, pos);
                        infoDialog.show();
                    }
                }
            }
        }

        @Optional
        @OnClick(R.id.imgActionNavigate)
        public void navigateActionClick(View view) {
            // A list-backed adapter is never navigable, so this does nothing there.
            if (navigable) {
                int pos = getLayoutPosition();
                FileMetaData file = getFileItem(pos);
                listener.onNavigate(file, pos, itemSource);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getLayoutPosition();
            FileMetaData file = getFileItem(pos);
            // Returning true consumes the press so no ordinary click follows it.
            listener.onItemLongClick(file, pos, itemSource);
            return true;
        }
    }
}
