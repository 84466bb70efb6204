/*
 * Binds file entries from a database cursor into one section of a sectioned RecyclerView, shown as
 * a list or a grid and optionally headed by a title, and passes taps, long presses, favorite
 * toggles, share taps and overflow-menu choices to a FileItemActionListener. Each bind records
 * which cursor row filled which layout position. Click handlers later look that row up and rebuild
 * the file metadata from the cursor. The overflow button registers this section on the default
 * EventBus and opens a ListPopUpWindow. Choosing an action or receiving a DismissPopupEvent
 * unregisters it again. Thumbnails load asynchronously through Picasso, and a placeholder shows
 * until a load succeeds.
 */
package com.valtalix.mz.ui.adapter.timelineview;

import android.content.Context;
import android.database.Cursor;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.DismissPopupEvent;
import com.valtalix.mz.ui.fragment.dialog.popup.ListPopUpWindow;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.ui.uiutils.FileActionMoreUtilities;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * A section whose item count is fixed when it is built and whose items are read from a cursor that
 * may be shared with other sections.
 */
public class SectionedView extends StatelessSection {
    private Context mContext;
    /**
     * The content size reported to the section. It is taken as given and never checked against the
     * cursor's row count.
     */
    private int mCount;
    private String mTitle;
    /**
     * When null, binding shows memory-source icons and labels instead of file-type ones, so items
     * from mixed sources can be told apart.
     */
    private MemorySource mMemorySource;
    private Cursor mCursor;
    /**
     * Stays -1 until the overflow button is pressed. It is set before the popup opens so the popup
     * callback can find the file later.
     */
    private int mActionMoreClickPos = -1;
    /**
     * This fixed width and the two offsets below are passed unchanged to every overflow
     * ListPopUpWindow.
     */
    private static final int POP_UP_WIDTH = 180;
    private static final int POP_UP_X_OFFSET_FIRST_COLUMN = -100;
    private static final int POP_UP_Y_OFFSET_FIRST_COLUMN = -30;
    private ListPopUpWindow listPopUpWindow;
    private FileItemViewHolder mHolder;
    /**
     * Maps adapter layout position to cursor row. It is filled on every bind, and a rebind of the
     * same position overwrites the entry.
     */
    private SparseIntArray mLayoutPositionAndCursorPositionList;

    private FileItemActionListener mFileItemActionListener;

    /**
     * Headerless variant: only the item layout goes to StatelessSection, so mTitle stays null.
     */
    public SectionedView(int count, @LayoutRes int gridItem, MemorySource memorySource, Context context, FileItemActionListener fileItemActionListener, Cursor cursor) {
        super(gridItem);
        mCount = count;
        mContext = context;
        mMemorySource = memorySource;
        mFileItemActionListener = fileItemActionListener;
        mLayoutPositionAndCursorPositionList = new SparseIntArray();
        mCursor = cursor;
    }

    /**
     * Header variant: the section also inflates item_file_section_header, and
     * onBindHeaderViewHolder fills it with the title.
     */
    public SectionedView(String title, int count, @LayoutRes int listItem, MemorySource memorySource, Context context, FileItemActionListener fileItemActionListener, Cursor cursor) {
        super(R.layout.item_file_section_header, listItem);

        mTitle = title;
        mCount = count;
        mContext = context;
        mMemorySource = memorySource;
        mFileItemActionListener = fileItemActionListener;
        mLayoutPositionAndCursorPositionList = new SparseIntArray();
        mCursor = cursor;
    }

    @Override
    public int getContentItemsTotal() {
        // Returns the count given to the constructor, even if the cursor has changed since.
        return mCount;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Each new holder binds its views right away. Binding failures are logged inside the
        // holder's constructor rather than thrown here.
        mHolder = new FileItemViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final FileViewType fileViewType, final IFileMetadata fileMetadata, SparseBooleanArray selectedItems, int cursorPosition) {
        final FileItemViewHolder localFileGridViewHolder = ((FileItemViewHolder) holder);
        // Recorded before any view work so that every click handler on this holder can resolve its
        // cursor row. For example, position 5 bound from row 12 stores 5→12.
        mLayoutPositionAndCursorPositionList.put(position, cursorPosition);


        // Four-column items only set the small title; the name, share, favorite and more views are
        // left untouched in that mode.
        if (fileViewType != FileViewType.FOUR_COLUMN_VIEW) {
            localFileGridViewHolder.tvFileName.setText(fileMetadata.getName());
            if (DataManager.getInstance().isShareable(fileMetadata)) {
                localFileGridViewHolder.imgFileActionShare.setImageResource(R.drawable.appbar_share);
            } else {
                localFileGridViewHolder.imgFileActionShare.setImageResource(R.drawable.disabled_share);
            }
            // A non-empty selection means selection mode, so the action icons are hidden.
            // INVISIBLE keeps their space, so rows don't shift.
            if (selectedItems.size() > 0) {
                localFileGridViewHolder.llFileActionFav.setVisibility(View.INVISIBLE);
                localFileGridViewHolder.imgFileActionMore.setVisibility(View.INVISIBLE);
                localFileGridViewHolder.imgFileActionShare.setVisibility(View.INVISIBLE);
            } else {
                localFileGridViewHolder.llFileActionFav.setVisibility(View.VISIBLE);
                localFileGridViewHolder.imgFileActionMore.setVisibility(View.VISIBLE);
                localFileGridViewHolder.imgFileActionShare.setVisibility(View.VISIBLE);
            }
        } else {
            localFileGridViewHolder.tvTitleFourGrid.setText(fileMetadata.getName());

        }


        // The type placeholder is shown first and stays visible until Picasso reports success. A
        // recycled view therefore never shows an empty image area.
        localFileGridViewHolder.imgErrorDef.setImageResource(FileMetadataUtils.getInstance().getPlaceholderRes(fileMetadata));
        localFileGridViewHolder.imgErrorDef.setVisibility(View.VISIBLE);
        // Only files with a positive size request a thumbnail; size 0 or less goes straight to the
        // placeholder branch below.
        if (fileMetadata.getSize() > 0) {
            // Cancels any load still pending on this recycled ImageView, so a late image from the
            // item it showed before can't land here.
            Picasso.with(mContext)
                    .cancelRequest(localFileGridViewHolder.imgFile);
            Picasso.with(mContext)
                    .load(DataManager.getInstance().getThumbnailFileUri(fileMetadata))
                    .fit()
                    .centerCrop()
                    .priority(Picasso.Priority.HIGH)
                    .tag("MemoryZone")
                    .into(localFileGridViewHolder.imgFile, new Callback() {
                        @Override
                        public void onSuccess() {
                            localFileGridViewHolder.imgErrorDef.setVisibility(View.INVISIBLE);
                            localFileGridViewHolder.imgFile.setVisibility(View.VISIBLE);
                            Animation fadeInAnim = AnimationUtils.loadAnimation(BaseApp.getContext(), R.anim.fade_in);
                            // Keeps the end state of the fade-in after the animation finishes.
                            fadeInAnim.setFillAfter(true);
                            localFileGridViewHolder.imgFile.setAnimation(fadeInAnim);
                            // The readability gradient is added only after an image has loaded.
                            // The error and no-thumbnail branches clear it with resource 0, so a
                            // recycled view doesn't keep it.
                            if (isViewTypeGrid(fileViewType) && localFileGridViewHolder.rlContainerGradient != null)
                                localFileGridViewHolder.rlContainerGradient.setBackgroundResource(R.drawable.gradient_file_item_overlay);
                        }

                        @Override
                        public void onError() {
                            localFileGridViewHolder.imgErrorDef.setVisibility(View.VISIBLE);
                            localFileGridViewHolder.imgFile.setVisibility(View.INVISIBLE);
                            if (isViewTypeGrid(fileViewType) && localFileGridViewHolder.rlContainerGradient != null)
                                localFileGridViewHolder.rlContainerGradient.setBackgroundResource(0);
                        }
                    });
        } else {
            localFileGridViewHolder.imgErrorDef.setVisibility(View.VISIBLE);
            localFileGridViewHolder.imgFile.setVisibility(View.INVISIBLE);
            if (isViewTypeGrid(fileViewType) && localFileGridViewHolder.rlContainerGradient != null)
                localFileGridViewHolder.rlContainerGradient.setBackgroundResource(0);

        }

        if (fileViewType != FileViewType.FOUR_COLUMN_VIEW) {
            // The selected state of the favorite container decides which favorite icon its
            // drawables show.
            localFileGridViewHolder.llFileActionFav.setSelected(fileMetadata.isFavorite());
        }

        // Grid cells show a small type or source icon at the start of the file name instead of an
        // info line.
        if (isViewTypeGrid(fileViewType)) {
            @DrawableRes
            int fileTypeRes;
            if (mMemorySource != null) {
                fileTypeRes = FileMetadataUtils.getInstance().getFileTypeThumbnailRes(fileMetadata);
            } else {
                fileTypeRes = FileMetadataUtils.getInstance().getMemorySourceThumbnailRes(fileMetadata);
            }
            // A negative resource means no icon. Resource 0 removes any start drawable left over
            // from an earlier bind.
            if (fileTypeRes < 0) {
                fileTypeRes = 0;
            }
            localFileGridViewHolder.tvFileName.setCompoundDrawablesWithIntrinsicBounds(fileTypeRes, 0, 0, 0);
        }
        // List rows build an info line from size, source label and modification date.
        if (!isViewTypeGrid(fileViewType)) {
            final String memory;
            @StringRes
            int fileTypeStringRes;
            if (mMemorySource != null) {
                fileTypeStringRes = FileMetadataUtils.getInstance().getFileTypeStringRes(fileMetadata);
            } else {
                fileTypeStringRes = FileMetadataUtils.getInstance().getMemorySourceStringRes(fileMetadata);
            }
            // A negative string resource gives an empty source label instead of a failed resource
            // lookup.
            if (fileTypeStringRes < 0) {
                memory = "";
            } else {
                memory = mContext.getResources().getString(
                        fileTypeStringRes);
            }
            // Folders pass empty text as the first format argument. Files pass the formatted size
            // followed by "-", then the same label and date.
            if (fileMetadata.getType() == FileType.FOLDER) {
                localFileGridViewHolder.tvFileInfo
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.file_info_source_date,
                                        "",
                                        memory,
                                        DateFormatter.getInstance()
                                                .getDateForDisplayListFormat(fileMetadata
                                                        .getModifiedDate())));
            } else {

                localFileGridViewHolder.tvFileInfo
                        .setText(mContext
                                .getResources()
                                .getString(
                                        R.string.file_info_source_date,
                                        Formatter
                                                .formatFileSize(mContext,
                                                        fileMetadata.getSize())
                                                + "-",
                                        memory,
                                        DateFormatter.getInstance()
                                                .getDateForDisplayListFormat(fileMetadata
                                                        .getModifiedDate())));
            }
        }
        // Selection is keyed by adapter position, not cursor row. GONE removes the overlay from
        // layout completely when the item is not selected.
        if (selectedItems.get(position)) {
            localFileGridViewHolder.rlItemSelected.setVisibility(View.VISIBLE);
        } else {
            localFileGridViewHolder.rlItemSelected.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.tvTitle.setText(mTitle);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * Holds the section title view bound from the header layout.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_section_title)
        TextView tvTitle;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            ButterKnife.bind(this, headerView);
        }
    }

    class FileItemViewHolder extends RecyclerView.ViewHolder {


        public FileItemViewHolder(View itemView) {
            super(itemView);
            // If a layout lacks a required view, ButterKnife throws. The error is logged, and the
            // holder is still built with the fields that were not bound.
            try {
                ButterKnife.bind(this, itemView);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }

        @BindView(R.id.tv_file_name)
        TextView tvFileName;
        @BindView(R.id.img_file)
        ImageView imgFile;
        @Nullable
        @BindView(R.id.ll_file_action_fav)
        LinearLayout llFileActionFav;
        @BindView(R.id.img_file_error_def)
        ImageView imgErrorDef;
        @Nullable
        @BindView(R.id.tv_file_info)
        TextView tvFileInfo;
        @Nullable
        @BindView(R.id.rl_container_gradient)
        RelativeLayout rlContainerGradient;
        @BindView(R.id.rl_item_selected)
        RelativeLayout rlItemSelected;
        @Nullable
        @BindView(R.id.img_file_action_more)
        ImageView imgFileActionMore;
        @Nullable
        @BindView(R.id.img_file_action_share)
        ImageView imgFileActionShare;
        @BindView(R.id.tv_file_name_text)
        TextView tvTitleFourGrid;


        /**
         * APPS entries don't start a selection. Returning true always consumes the long press, so
         * the normal click handler doesn't also fire.
         */
        @OnLongClick(R.id.cv_file_item)
        boolean onLongClick() {
            try {
                // The lookup returns null when the cursor is missing or closed. The resulting
                // exception is caught below, so the press is ignored.
                if (getFileMetaDataForLayoutPosition(getLayoutPosition()).getType() != FileType.APPS)
                    mFileItemActionListener.onItemLongClick(getLayoutPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }


        /**
         * Passes the resolved file, its layout position and this section's memory source, which
         * may be null.
         */
        @OnClick(R.id.cv_file_item)
        public void fileItemClick(View view) {
            try {
                int layoutPosition = getLayoutPosition();
                mFileItemActionListener.onItemClick(getFileMetaDataForLayoutPosition(layoutPosition), layoutPosition, mMemorySource);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }

        }

        @Nullable
        @OnClick(R.id.ll_file_action_fav)
        public void favUnfavIconClick(View view) {
            // Null when the cursor is missing or closed; then nothing is toggled.
            IFileMetadata fileMetadata = getFileMetaDataForLayoutPosition(getLayoutPosition());
            if (fileMetadata != null) {
                mFileItemActionListener.onFavoriteChangeClick(fileMetadata, getLayoutPosition(), fileMetadata.isFavorite());
                // The view flips at once, based on the value from before the toggle, so the icon
                // changes before the list is rebound.
                view.setSelected(!fileMetadata.isFavorite());
            }
        }

        @Nullable
        @OnClick(R.id.img_file_action_share)
        public void shareFileClick(View view) {
            // Unlike the other handlers, this one has no null check, so the listener may receive
            // null when the cursor is closed.
            mFileItemActionListener.onShareFileClicked(getFileMetaDataForLayoutPosition(getLayoutPosition()));
        }

        @Nullable
        @OnClick(R.id.img_file_action_more)
        public void moreActionClick(View view) {
            // Registers so a DismissPopupEvent can close this popup. The isRegistered check is
            // needed because EventBus throws when an already registered subscriber registers
            // again.
            if (!EventBus.getDefault().isRegistered(SectionedView.this)) {
                EventBus.getDefault().register(SectionedView.this);
            }
            try {
                // Kept in a field because the popup callback runs later and has no link to this
                // holder.
                mActionMoreClickPos = getLayoutPosition();
                String listOfItems[];
                IFileMetadata fileMetadataAtCurrentPosition = getFileMetaDataForLayoutPosition(mActionMoreClickPos);

                // Menu choice: APPS get the app menu; non-compressible files get the no-compress
                // menu; compressible files get compress or decompress menus. On KitKat SD cards
                // without write permission, restricted menus are used instead, and paths inside
                // the app's external storage directory get the "without move" variants.
                if (fileMetadataAtCurrentPosition.getType() == FileType.APPS) {
                    listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_app);
                } else if (DataManager.getInstance().isCompressible(fileMetadataAtCurrentPosition)) {
                    if (fileMetadataAtCurrentPosition.getType().equals(FileType.ZIP)) {
                        // ZIPs on FENNEDEX get the no-compress menu.
                        if (DataManager.getInstance().getMemorySourceForFile(fileMetadataAtCurrentPosition) == MemorySource.FENNEDEX)
                            listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_no_compress);
                        else if (SystemUtils.getInstance().isKitKat() && DataManager.getInstance().getMemorySourceForFile(fileMetadataAtCurrentPosition) == MemorySource.SDCARD && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
                            // Files under the app's own external storage path get the decompress
                            // menu without move. Other SD card paths on KitKat get the kitkat
                            // menu.
                            if (fileMetadataAtCurrentPosition.getUri().getPath().contains(SystemUtils.getInstance().getExternalStorageApplicationPath())) {
                                listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_decompress_without_move);
                            } else {
                                listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_kitkat);
                            }
                        } else {
                            listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_decompress);
                        }
                    } else if (SystemUtils.getInstance().isKitKat() && DataManager.getInstance().getMemorySourceForFile(fileMetadataAtCurrentPosition) == MemorySource.SDCARD && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
                        if (fileMetadataAtCurrentPosition.getUri().getPath().contains(SystemUtils.getInstance().getExternalStorageApplicationPath())) {
                            listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_compress_without_move);
                        } else {
                            listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_kitkat);
                        }

                    } else {
                        listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_compress);
                    }
                } else {
                    listOfItems = mContext.getResources().getStringArray(R.array.file_more_action_items_no_compress);
                }

                // The popup height comes from the number of menu entries, so longer menus open
                // taller.
                listPopUpWindow = new ListPopUpWindow(FileActionMoreUtilities.getPopUpHeight(listOfItems.length),
                        POP_UP_WIDTH,
                        R.layout.list_popup_file_actions,
                        mContext,
                        view,
                        POP_UP_X_OFFSET_FIRST_COLUMN,
                        POP_UP_Y_OFFSET_FIRST_COLUMN,
                        listOfItems,
                        R.layout.item_list_popup_add_more,
                        listPopUpWindowListener);
                // An exception anywhere above, such as null metadata from a closed cursor, is
                // printed and no popup is shown.
                listPopUpWindow.showPopUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Receives the chosen menu action. It runs after moreActionClick has stored
     * mActionMoreClickPos.
     */
    ListPopUpWindow.ListPopUpWindowListener listPopUpWindowListener = new ListPopUpWindow.ListPopUpWindowListener() {
        @Override
        public void listAction(FileAction action) {
            // Unregisters first, so a later dismiss event is not handled for a popup that has
            // already done its job.
            if (EventBus.getDefault().isRegistered(SectionedView.this)) {
                EventBus.getDefault().unregister(SectionedView.this);
            }
            // The row is resolved again from the stored position. If the cursor has closed since
            // the popup opened, null skips every action.
            IFileMetadata fileMetadataAt = getFileMetaDataForLayoutPosition(mActionMoreClickPos);
            if (fileMetadataAt != null)
                switch (action) {

                    case RENAME:
                        mFileItemActionListener.onFileActionRenameClicked(fileMetadataAt);
                        break;
                    case COPY_TO:
                        mFileItemActionListener.onFileActionCopyToClicked(fileMetadataAt);
                        break;
                    case MOVE_TO:
                        mFileItemActionListener.onFileActionMoveToClicked(fileMetadataAt);
                        break;
                    case COMPRESS:
                        mFileItemActionListener.onFileActionCompressClicked(fileMetadataAt);
                        break;
                    case DECOMPRESS:
                        mFileItemActionListener.onFileActionDecompressClicked(fileMetadataAt);
                        break;
                    case DELETE:
                        mFileItemActionListener.onFileActionDeleteClicked(fileMetadataAt);
                        break;
                    case OPEN_IN:
                        mFileItemActionListener.onOpenInFileClicked(fileMetadataAt);
                        break;
                    case UNINSTALL:
                        mFileItemActionListener.onFileActionUninstallClicked(fileMetadataAt);
                        break;
                    // Any action not listed, including ones the menus may offer, is ignored here.
                    default:
                        break;


                }

        }
    };

    /**
     * Callbacks for item interactions and overflow-menu actions. The owner of the section
     * implements them to perform the real file operations.
     */
    public interface FileItemActionListener {
        void onItemClick(IFileMetadata fileMetadata, int layoutPosition, MemorySource memorySource);

        void onItemLongClick(int layoutPosition);

        void onFavoriteChangeClick(IFileMetadata fileMetadata, int layoutPosition, boolean isFavorite);

        void onShareFileClicked(IFileMetadata fileMetadata);

        void onFileActionRenameClicked(IFileMetadata fileMetadata);

        void onFileActionDeleteClicked(IFileMetadata fileMetadata);

        void onFileActionMoveToClicked(IFileMetadata fileMetadata);

        void onFileActionCopyToClicked(IFileMetadata fileMetadata);

        void onFileActionCompressClicked(IFileMetadata fileMetadata);

        void onFileActionDecompressClicked(IFileMetadata fileMetadata);

        void onFileActionUninstallClicked(IFileMetadata fileMetadata);

        void onOpenInFileClicked(IFileMetadata fileMetadata);
    }

    /**
     * Moves the cursor as a side effect, so whatever row it pointed at before is lost. For
     * example, layout position 5 recorded as row 12 calls moveToPosition(12) and reads that row.
     */
    private IFileMetadata getFileMetaDataForLayoutPosition(int position) {
        IFileMetadata fileMetadata;

        if (mCursor == null || mCursor.isClosed()) {
            fileMetadata = null;
        } else {
            int cursorPosition = mLayoutPositionAndCursorPositionList.get(position);
            mCursor.moveToPosition(cursorPosition);
            fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(mCursor);
        }

        return fileMetadata;
    }

    /**
     * Any view type whose numeric value is above zero counts as a grid; the rest use the list
     * layout.
     */
    private boolean isViewTypeGrid(FileViewType fileViewType) {
        return FileViewType.getValue(fileViewType) > 0;
    }

    /**
     * Called through EventBus only while this section is registered, that is, between an overflow
     * click and the next action or dismiss.
     */
    @Subscribe
    public void onMessageEvent(DismissPopupEvent event) {
        // Unregistering happens on every dismiss event, whether or not the popup was still open.
        if (listPopUpWindow != null) {

            // Dismisses only a popup that is still showing, since another path may already have
            // closed it.
            if (listPopUpWindow.isShowing()) {
                listPopUpWindow.dismiss();
            }
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


}
