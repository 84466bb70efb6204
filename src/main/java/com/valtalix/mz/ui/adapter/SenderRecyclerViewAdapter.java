/*
 * Shows a grid of files backed by a database cursor and lets the user pick files by tapping them.
 * Each row's file metadata is read from the cursor when the row is bound and again when it is
 * tapped. A tap toggles selection in three shared pieces of state kept together: a
 * position-to-checked map that drives the selected overlay, the list of selected metadata, and the
 * running total of their sizes. The row is rebound and then the registered listener is told the
 * position. Thumbnails load through Picasso, with a type placeholder shown until a load succeeds.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.adapter.timelineview.CursorRecyclerViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter itself is the click listener for every item view, attached in onCreateViewHolder.
 */
public class SenderRecyclerViewAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Checked flags keyed by layout position; positions never set read as false.
     */
    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();
    private List<IFileMetadata> mSelectedItems;
    /**
     * Sum of getSize() over the selected items. For example, selecting files of 100 and 250 gives
     * 350, and deselecting the first leaves 250.
     */
    private long mSelectedItemsSize;
    private Context context;

    public SenderRecyclerViewAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.mSelectedItems = new ArrayList<>();
        this.mSelectedItemsSize = 0;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int layoutPosition, int cursorPosition) {
        // Every holder comes from onCreateViewHolder, which only builds SenderViewHolder, so this
        // cast holds.
        SenderViewHolder holder = (SenderViewHolder) viewHolder;
        holder.bindData(cursor, layoutPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_sender_file, parent, false);
        view.setOnClickListener(this);
        return new SenderViewHolder(view);
    }

    /**
     * Selection only changes while a listener is set; with no listener the tap is ignored
     * entirely.
     */
    public void onClick(final View view) {

        if (onItemClickListener != null) {
            // The tapped view's parent is the RecyclerView, which maps the view to its layout
            // position; NO_POSITION is skipped.
            RecyclerView recyclerView = (RecyclerView) view.getParent();
            final int position = recyclerView.getChildLayoutPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                Cursor cursor = getItem(position);
                if (cursor != null && !cursor.isClosed()) {
                    // The metadata for the tapped row is read from the cursor returned by getItem,
                    // and only when that cursor is present and open.
                    final IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                    if (isItemChecked(position)) {
                        setItemChecked(position, false);
                        // Removal and the size subtraction happen only when an equal metadata
                        // object is in the list; otherwise just the checked flag is cleared.
                        if (mSelectedItems.contains(fileMetadata)) {
                            mSelectedItems.remove(fileMetadata);
                            mSelectedItemsSize = mSelectedItemsSize - fileMetadata.getSize();
                        }
                    } else {
                        setItemChecked(position, true);
                        // Added with no duplicate check, and its size is added to the total.
                        mSelectedItems.add(fileMetadata);
                        mSelectedItemsSize = mSelectedItemsSize + fileMetadata.getSize();
                    }
                    // Rebinds only this row, so its overlay is updated before the listener runs.
                    notifyItemChanged(position);
                    onItemClickListener.onItemClicked(position);
                }
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void setItemChecked(final int position, final boolean isChecked) {
        mSelectedPositions.put(position, isChecked);
    }

    private boolean isItemChecked(final int position) {
        // SparseBooleanArray.get returns false for a key that was never put.
        return mSelectedPositions.get(position);
    }

    /**
     * Returns the live list that later taps keep changing.
     */
    public List<IFileMetadata> getSelectedItems() {
        return mSelectedItems;
    }

    public long getSelectedItemSize() {
        return mSelectedItemsSize;
    }

    /**
     * Resets all three selection fields together. No notify call is made here, so rows already on
     * screen keep their overlay until they are bound again.
     */
    public void clear() {
        mSelectedPositions.clear();
        mSelectedItems.clear();
        mSelectedItemsSize = 0;
    }

    public class SenderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_file_name)
        TextView tvFileName;

        @BindView(R.id.img_file)
        ImageView imgFile;

        @BindView(R.id.img_file_error_def)
        ImageView imgErrorDef;

        @BindView(R.id.rl_container_gradient)
        RelativeLayout rlContainerGradient;

        @BindView(R.id.tv_file_name_text)
        TextView tvTitleFourGrid;

        @BindView(R.id.rl_item_selected)
        RelativeLayout rlItemSelected;


        public SenderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Order of steps: the placeholder and title first, then the thumbnail load or placeholder
         * state, then the source icon, then the selection overlay.
         */
        public void bindData(final Cursor cursor, int layoutPosition) {

            /**
             *  Title Text
             */
            final IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
            tvTitleFourGrid.setText(fileMetadata.getName());
            // The type placeholder is shown first so the row has an image while the thumbnail
            // loads or when there is none.
            imgErrorDef.setImageResource(FileMetadataUtils.getInstance().getPlaceholderRes(fileMetadata));
            imgErrorDef.setVisibility(View.VISIBLE);

            /**
             *  Image View
             */
            if (fileMetadata.getSize() > 0) {
                // Cancels any request still pending for this recycled ImageView, so an earlier
                // row's thumbnail cannot land here.
                Picasso.with(SenderRecyclerViewAdapter.this.context).cancelRequest(imgFile);
                Picasso.with(SenderRecyclerViewAdapter.this.context).load(DataManager.getInstance().getThumbnailFileUri(fileMetadata))
                        .fit()
                        .centerCrop()
                        .priority(Picasso.Priority.HIGH)
                        .into(imgFile, new Callback() {
                            @Override
                            public void onSuccess() {
                                // On success the placeholder is hidden, the thumbnail fades in and
                                // the gradient overlay is applied behind the title.
                                imgErrorDef.setVisibility(View.INVISIBLE);
                                imgFile.setVisibility(View.VISIBLE);
                                Animation fadeIn = AnimationUtils.loadAnimation(BaseApp.getContext(), R.anim.fade_in);
                                fadeIn.setFillAfter(true);
                                imgFile.setAnimation(fadeIn);
                                rlContainerGradient.setBackgroundResource(R.drawable.gradient_file_item_overlay);
                            }

                            @Override
                            public void onError() {
                                // On failure the row returns to the placeholder; resource id 0
                                // removes the gradient background.
                                imgErrorDef.setVisibility(View.VISIBLE);
                                imgFile.setVisibility(View.INVISIBLE);
                                rlContainerGradient.setBackgroundResource(0);
                            }
                        });
            } else {
                // Same end state as a failed load.
                imgErrorDef.setVisibility(View.VISIBLE);
                imgFile.setVisibility(View.INVISIBLE);
                rlContainerGradient.setBackgroundResource(0);
            }

            int cornerImageResId = MemorySource.getWhiteSourceIcon(fileMetadata);
            // A negative icon id is turned into 0, which the compound-drawable call treats as no
            // icon.
            if (cornerImageResId < 0) {
                cornerImageResId = 0;
            }
            tvFileName.setCompoundDrawablesWithIntrinsicBounds(cornerImageResId, 0, 0, 0);

            // Uses the same layout-position key that onClick writes, so the overlay matches the
            // checked flag.
            if (mSelectedPositions.get(layoutPosition)) {
                rlItemSelected.setVisibility(View.VISIBLE);
            } else {
                rlItemSelected.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after the tapped row's selection state and size total have been updated.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }
}
