/*
 * Shows files in a RecyclerView, taking rows either from a Cursor of media rows or from a list of
 * FileItem. Rows use a list layout or a two- or four-column grid layout, and search results also
 * get section-header rows. bindView fills each row with name and info text, a type icon that a
 * Picasso-loaded image replaces on success, a selection highlight and the navigate or more
 * buttons. Selection is a set of adapter positions shared by bindView, the selection methods and
 * the guard on the more button. Taps, long presses, navigate taps and actions from the more menu
 * all go to one FileActionListener given at construction.
 */
package com.valtalix.mz.appui.adapter;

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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import java.util.ArrayList;
import java.util.List;

import app.util.DateFormatter;

import album.FilteredItem;

import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;

import app.util.FileIconProvider;

import model.FileAction;
import model.FileCategory;
import model.FileListSource;
import model.StorageLocation;
import model.ViewMode;

public class FilesRecyclerViewAdapter extends CursorRecyclerAdapter<FilesRecyclerViewAdapter.ViewHolder> {

    /**
     * Keyed by adapter position. Only true entries stay, because toggleSelection deletes an entry
     * on unselect, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    private FileActionListener listener;
    /**
     * While true, moreActionClick opens no menu. It changes only through setSelectable.
     */
    private boolean selectable;
    /**
     * Picks the row layout in getLayoutResource. Outside LIST_VIEW, bindView also hides imgThumb
     * and drives the grid check marks.
     */
    private ViewMode viewType;
    /**
     * Only the list constructor sets it. With the cursor constructor it stays null, and every
     * check then takes the non-search path.
     */
    private FileListSource mode;
    private StorageLocation storageLocation;
    /**
     * Only the cursor constructor sets it. When true, rows hide the more buttons, show navigate
     * buttons for folders, and navigateActionClick reports taps.
     */
    private boolean navigable;
    /**
     * Holds the last dialog opened from the more button; each open replaces it.
     */
    private InfoDialog infoDialog;
    private Context context;


    /**
     * List-backed variant, used when mode decides whether items are FilteredItem rows with section
     * headers. navigable stays false.
     */
    public FilesRecyclerViewAdapter(List<FileItem> items, Context ctx, ViewMode viewType, FileListSource mode, StorageLocation storageLocation, FileActionListener listener) {
        super(ctx, items);

        this.viewType = viewType;
        this.mode = mode;
        this.storageLocation = storageLocation;
        this.listener = listener;
        this.context = ctx;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Cursor-backed variant: rows are read through MediaQueryBuilder, and because mode stays null
     * all search handling is off.
     */
    public FilesRecyclerViewAdapter(Cursor cursor, Context ctx, ViewMode viewType, StorageLocation storageLocation, boolean navigable, FileActionListener listener) {
        super(ctx, cursor);

        this.viewType = viewType;
        this.storageLocation = storageLocation;
        this.listener = listener;
        this.context = ctx;
        this.navigable = navigable;
        selectedItems = new SparseBooleanArray();
    }

    /**
     * The cursor wins over the list when it is open. The cursor is moved to the row before it is
     * read, so its position changes as a side effect. Returns null when neither source is usable
     * or the cursor has no such row.
     */
    private FileItem getItem(int position) {
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed()) {
            if (!cursor.moveToPosition(position)) return null;
            return MediaQueryBuilder.getInstance().readItem(cursor);
        } else if(items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * onCreateViewHolder passes the view type into position. In search mode, type 1 from
     * getItemViewType gives the file row layout and type 0 gives the section header. Outside
     * search this argument is not used.
     */
    private int getLayoutResource(int position) {

        int layoutResource = -1;
        switch (viewType) {
            case LIST_VIEW:
                if (mode == FileListSource.SEARCH) {
                    if (position == 1) {
                        layoutResource = R.layout.item_linear_file_list;
                    } else {
                        layoutResource = R.layout.item_section_header;
                    }
                } else {
                    layoutResource = R.layout.item_linear_file_list;
                }
                break;
            case TWO_COLUMN_VIEW:
                layoutResource = R.layout.item_grid_two_column_file_list;
                break;
            case FOUR_COLUMN_VIEW:
                layoutResource = R.layout.item_grid_four_column_file_list;
                break;
        }
        return layoutResource;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(getLayoutResource(viewType), viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor, int position) {
        FileItem fileItem = null;
        if (cursor != null) {
            fileItem = MediaQueryBuilder.getInstance().readItem(cursor);
        } else {
            fileItem = items.get(position);
        }
        // In search mode every item must be a FilteredItem, or the cast throws ClassCastException.
        if (mode == FileListSource.SEARCH && ((FilteredItem) fileItem).isHidden2()) {
            holder.tvTitle.setText(fileItem.getName());
        } else {
            Context context = getContext();

            // Skipped when the layout has no tvFileName. tvFileInfo has no null check of its own,
            // so any layout with tvFileName must also have tvFileInfo.
            if (holder.tvFileName != null) {
                // Search rows for which isSynced is true show getLocation in place of the name.
                if (mode == FileListSource.SEARCH && ((FilteredItem) fileItem).isSynced()) {
                    holder.tvFileName.setText(fileItem.getLocation());
                } else {
                    holder.tvFileName.setText(fileItem.getName());
                }
                // Folders show only a numeric date. Files show the formatted size and a
                // medium-format date.
                if (fileItem.getType() == FileCategory.FOLDER) {
                    holder.tvFileInfo.setText(context.getResources().getString(R.string.folder_info, DateFormatter.getInstance().formatDateNumeric(fileItem.getDateAdded())));
                } else {
                    holder.tvFileInfo.setText(
                            context.getResources().getString(R.string.file_info, Formatter.formatFileSize(context, fileItem.getSize()),
                                    DateFormatter.getInstance().formatMediumDate(fileItem.getDateAdded())));
                }
            }

            // Holders are reused, so a pending load for the previous item is cancelled. The image
            // is then hidden behind the type icon until a new load succeeds.
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFile.setVisibility(View.INVISIBLE);
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);

            holder.imgFileErrorDef.setImageResource(
                    FileIconProvider.getInstance().getIconResource(fileItem)
            );
            // Items of size 0 or less keep only the type icon, because no load is started for
            // them.
            if (fileItem.getSize() > 0) {

                // On success the callback swaps the icon for the loaded image; on error it leaves
                // the icon showing.
                Picasso.with(context)
                        .load(StorageManager2.getInstance().getFileUri(fileItem))
                        .fit().centerCrop().priority(Picasso.Priority.HIGH).tag("MemoryZone")
                        .into(holder.imgFile, new Callback() {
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
            }


            // In grid layouts every row shows its check mark while at least one item is selected.
            // Going from no selection to some selection therefore needs a full rebind, which
            // toggleSelection triggers.
            if (viewType != ViewMode.LIST_VIEW) {
                holder.imgThumb.setVisibility(View.GONE);
                if (selectedItems.size() > 0) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                }
            }

            // All four action views are hidden first, and only folders get the navigate pair back.
            // The more button stays hidden for every row in this mode.
            if (navigable) {
                holder.actionMore.setVisibility(View.INVISIBLE);
                holder.imgActionMore.setVisibility(View.INVISIBLE);
                holder.actionNavigate.setVisibility(View.INVISIBLE);
                holder.imgActionNavigate.setVisibility(View.INVISIBLE);
                if (fileItem.getType() == FileCategory.FOLDER) {
                    holder.actionNavigate.setVisibility(View.VISIBLE);
                    holder.imgActionNavigate.setVisibility(View.VISIBLE);
                }
            }

            // Layouts that have imgItemSelected tint the card and show that marker; the others
            // show the rlItemSelected overlay. A selected row hides its check mark, so only the
            // selection marker shows.
            if (selectedItems.get(position)) {
                if (holder.imgItemSelected != null) {
                    holder.cvFileItem.setBackgroundColor(context.getResources().getColor(R.color.colorBgItemSelected));
                    holder.imgItemSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.rlItemSelected.setVisibility(View.VISIBLE);
                }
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

    /**
     * SparseBooleanArray keeps its keys in ascending order, so positions come back sorted. For
     * example, toggling 5 and then 2 returns [2, 5].
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> sel = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++)
            sel.add(selectedItems.keyAt(i));
        return sel;
    }


    /**
     * Marks positions 0 to getItemCount() - 1. With 3 rows the selection becomes {0, 1, 2} and
     * getSelectedCount returns 3.
     */
    public void selectAll() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The full rebind runs only when the first item gets selected, so grid rows start showing
     * check marks. Later toggles send no notification here.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.size() == 0) {
            notifyDataSetChanged();
        }
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
    }

    /**
     * clearSelection alone leaves rows showing their old highlight until they are next bound.
     */
    public void clearSelectionAndNotify() {
        clearSelection();
        notifyDataSetChanged();
    }

    /**
     * Search mode reads from items directly, so it works only with the list constructor.
     */
    @Override
    public int getItemViewType(int position) {
        if (mode != FileListSource.SEARCH) {
            return super.getItemViewType(position);
        }
        // In search results, section headers use view type 0 and files view type 1.
        FilteredItem filteredItem = (FilteredItem) items.get(position);
        return filteredItem.isHidden2() ? 0 : 1;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Passed to every InfoDialog opened from the more button. It sends each chosen FileAction to
     * the matching listener method. SELECT is reported as a long click with the adapter's
     * storageLocation, the same path a long press takes. Any action without a case is ignored.
     */
    InfoDialog.FileActionListener moreActionListener = new InfoDialog.FileActionListener() {

        @Override
        public void onAction(FileAction action, FileItem item, int position) {
            switch (action) {
                case SHARE:
                    listener.share(item);
                    break;
                case OPEN_IN:
                    listener.openIn(item);
                    break;
                case RENAME:
                    listener.rename(item);
                    break;
                case COPY_TO:
                    listener.copyTo(item);
                    break;
                case MOVE_TO:
                    listener.moveTo(item);
                    break;
                case INFO:
                    listener.showInfo(item);
                    break;
                case DELETE:
                    listener.delete(item);
                    break;
                case SELECT:
                    listener.onItemLongClick(item, position, storageLocation);
                    break;
                case SAFETY_VAULT:
                    listener.safetyVault(item);
                    break;

            }

        }
    };

    /**
     * ButterKnife.bind fills the fields, and any field stays null when the inflated layout lacks
     * that view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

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

        @BindView(R.id.actionMore)
        ImageView actionMore;

        @BindView(R.id.imgActionMore)
        ImageView imgActionMore;

        @BindView(R.id.actionNavigate)
        ImageView actionNavigate;

        @BindView(R.id.imgActionNavigate)
        ImageView imgActionNavigate;

        @BindView(R.id.tvSectionTitle)
        TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            // Taps on the whole row go to onClick. Long presses are wired only outside search, so
            // a search row cannot start a selection by long press.
            itemView.setOnClickListener(this);

            if (mode != FileListSource.SEARCH) {
                itemView.setOnLongClickListener(this);
            }
            // Binding also attaches moreActionClick and navigateActionClick to their buttons when
            // the layout has them.
            ButterKnife.bind(this, itemView);
        }

        @Optional
        @OnClick(R.id.imgActionMore)
        public void moreActionClick(View view) {
            // The menu is offered only while selection mode is off and nothing is selected.
            if (!selectable && selectedItems.size() <= 0) {
                int position = getLayoutPosition();

                FileItem fileItem = getItem(position);
                // getItem returns null when the cursor has no such row, and then no menu opens.
                if (fileItem == null) return;


                // Each menu uses a paired string array and drawable array, chosen by three tests.
                // Shareable items keep share, folders drop open-with, and search drops select. A
                // shareable folder uses the same pair in and out of search, while a non-shareable
                // file in search uses the without_share_select pair.
                if (StorageManager2.getInstance().isShareable(fileItem)) {

                    if (fileItem.getType() == FileCategory.FOLDER) {
                        infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_open_with),
                                context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_open_with),
                                moreActionListener, fileItem, position);
                        infoDialog.show();
                    } else if (mode != FileListSource.SEARCH) {
                        infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items),
                                context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable),
                                moreActionListener, fileItem, position);
                        infoDialog.show();
                    } else {
                        infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_select),
                                context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_select),
                                moreActionListener, fileItem, position);
                        infoDialog.show();
                    }

                } else {

                    if (fileItem.getType() == FileCategory.FOLDER) {
                        if (mode != FileListSource.SEARCH) {
                            infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with),
                                    context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with),
                                    moreActionListener, fileItem, position);
                            infoDialog.show();
                        } else {
                            infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_without_open_with_select),
                                    context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_without_open_with_select),
                                    moreActionListener, fileItem, position);
                            infoDialog.show();
                        }
                    } else {
                        if (mode != FileListSource.SEARCH) {
                            infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share),
                                    context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share),
                                    moreActionListener, fileItem, position);
                            infoDialog.show();
                        } else {
                            infoDialog = new InfoDialog(context, context.getResources().getStringArray(R.array.file_more_action_items_without_share_select),
                                    context.getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select),
                                    moreActionListener, fileItem, position);
                            infoDialog.show();
                        }
                    }
                }
            }
        }

        @Optional
        @OnClick(R.id.imgActionNavigate)
        public void navigateActionClick(View view) {
            // Does nothing unless the adapter was built navigable. Otherwise it reports the row's
            // item, position and storageLocation.
            if (navigable) {
                int position = getLayoutPosition();

                FileItem fileItem = getItem(position);
                if (fileItem == null) return;
                listener.onNavigate(fileItem, position, storageLocation);
            }
        }

        /**
         * Search section headers ignore taps. Every other row reports the item, its position and
         * storageLocation.
         */
        @Override
        public void onClick(View view) {
            int position = getLayoutPosition();
            FileItem fileItem = getItem(position);
            if (mode == FileListSource.SEARCH && ((FilteredItem) fileItem).isHidden2()) {
                // Section headers in search results are not clickable.
            } else {
                listener.onItemClick(fileItem, position, storageLocation);
            }
        }

        /**
         * Always consumes the event by returning true. The item may be null when the cursor has no
         * such row, and it is passed on as it is.
         */
        @Override
        public boolean onLongClick(View view) {
            int position = getLayoutPosition();
            FileItem fileItem = getItem(position);

            listener.onItemLongClick(fileItem, position, storageLocation);

            return true;
        }

    }

    /**
     * One callback target for row taps, long presses, navigation and every more-menu action. The
     * more-menu methods receive only the item.
     */
    public interface FileActionListener {

        void onItemClick(FileItem fileItem, int position, StorageLocation storageLocation);

        void onItemLongClick(FileItem fileItem, int position, StorageLocation storageLocation);

        void onNavigate(FileItem fileItem, int position, StorageLocation storageLocation);

        void share(FileItem fileItem);

        void openIn(FileItem fileItem);

        void copyTo(FileItem fileItem);

        void moveTo(FileItem fileItem);

        void rename(FileItem fileItem);

        void showInfo(FileItem fileItem);

        void delete(FileItem fileItem);

        void safetyVault(FileItem fileItem);

    }
}
