/*
 * Shows search results from a database cursor, one row per result with name, type, modified date
 * and a Picasso-loaded thumbnail. DatabaseUtils turns each cursor position into IFileMetadata
 * once, and the result is cached by position in mFileMetadataMap. Clicks read that cache by layout
 * position. changeToCursor empties the cache before swapping cursors, so entries from old results
 * are not reused. mLoaded records per position whether a thumbnail has loaded, which decides
 * whether a rebound row fades its image in straight away or shows a type placeholder.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.ui.adapter.timelineview.CursorRecyclerViewAdapter;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class SearchAdapter extends CursorRecyclerViewAdapter<SearchAdapter.SearchItemViewHolder> {

    private Context mContext;
    private SearchItemViewHolder mHolder;
    /**
     * Keyed by cursor position and filled lazily during binding.
     */
    private HashMap<Integer, IFileMetadata> mFileMetadataMap = new HashMap<>();
    private SearchItemActionListener mSearchItemActionListener;
    // Whether the thumbnail for each cursor position has been loaded
    private SparseArray<Boolean> mLoaded;

    public SearchAdapter(Cursor cursor, Context applicationContext, SearchItemActionListener searchItemActionListener) {
        super(cursor);

        mContext = applicationContext;
        mSearchItemActionListener = searchItemActionListener;
        mLoaded = new SparseArray<>();
    }

    /**
     * The cursor must already sit on the row being bound. On a cache miss this also resets mLoaded
     * for that position to false, so newly read metadata starts with no loaded thumbnail.
     */
    private IFileMetadata getFileMetadata(Cursor cursor) {
        int position = cursor.getPosition();
        IFileMetadata fileMetadata;
        if (mFileMetadataMap.containsKey(position)) {
            fileMetadata = mFileMetadataMap.get(position);
        } else {
            mLoaded.put(position, false);
            fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
            mFileMetadataMap.put(position, fileMetadata);
        }
        return fileMetadata;
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_file_name)
        TextView tvSearchedFileName;

        @BindView(R.id.tv_file_info)
        TextView tvSearchFileInfo;

        @BindView(R.id.img_file)
        ImageView imgSearchFile;

        @BindView(R.id.img_search_file_err)
        ImageView imgSearchFileErr;

        @BindView(R.id.view_search_separator)
        View viewSearchSeparator;

        public SearchItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.ll_search_container)
        public void searchItemClick(View view) {
            // The metadata comes from the cache filled when this row was bound.
            mSearchItemActionListener.onSearchItemClicked(
                    mFileMetadataMap.get(this.getLayoutPosition()));
        }
    }

    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the params below set full width and wrapped
        // height.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, null);
        RecyclerView.LayoutParams lp =
                new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        mHolder = new SearchItemViewHolder(view);

        return mHolder;
    }

    /**
     * Clearing the cache first means the next binds read metadata from the new cursor rather than
     * returning entries cached for the same positions of the old one.
     */
    public void changeToCursor(Cursor cursor) {
        mFileMetadataMap.clear();
        changeCursor(cursor);
    }

    @Override
    public void onBindViewHolder(final SearchItemViewHolder viewHolder, Cursor cursor, int layoutPosition, int cursorPosition) {
        // The cursor position is the key into both mFileMetadataMap and mLoaded.
        final int position = cursor.getPosition();
        IFileMetadata fileMetadata = getFileMetadata(cursor);
        viewHolder.tvSearchedFileName.setText(fileMetadata.getName());
        // A position whose thumbnail loaded before fades the image in at once. Otherwise the error
        // view gets a placeholder chosen from the file's metadata.
        if (mLoaded.get(position)) {
            viewHolder.imgSearchFile.setVisibility(View.VISIBLE);
            Animation splashAnimation = AnimationUtils.loadAnimation(BaseApp.getContext(), R.anim.fade_in);
            splashAnimation.setFillAfter(true);
            viewHolder.imgSearchFile.setAnimation(splashAnimation);
        } else {
            viewHolder.imgSearchFileErr.setImageResource(
                    FileMetadataUtils.getInstance().getPlaceholderRes(fileMetadata));
        }
        // A thumbnail is requested only for sizes above zero. A zero-size file is marked not
        // loaded and its image view made INVISIBLE, which keeps its space in the row.
        if (fileMetadata.getSize() > 0) {
            Picasso.with(mContext)
                    .load(DataManager.getInstance().getThumbnailFileUri(fileMetadata))
                    .fit()
                    .centerCrop()
                    .into(viewHolder.imgSearchFile, new Callback() {
                        @Override
                        public void onSuccess() {
                            mLoaded.put(position, true);
                            viewHolder.imgSearchFile.setVisibility(View.VISIBLE);
                            viewHolder.imgSearchFile.setVisibility(View.VISIBLE);
                            Animation splashAnimation = AnimationUtils.loadAnimation(BaseApp.getContext(), R.anim.fade_in);
                            splashAnimation.setFillAfter(true);
                            viewHolder.imgSearchFile.setAnimation(splashAnimation);
                        }

                        @Override
                        public void onError() {
                            // On failure the position stays not loaded and the thumbnail view is
                            // hidden but keeps its space.
                            mLoaded.put(position, false);
                            viewHolder.imgSearchFile.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            mLoaded.put(position, false);
            viewHolder.imgSearchFile.setVisibility(View.INVISIBLE);
        }
        // Fills the search_file_info format with the file-type name and the modified date
        // formatted for list display.
        viewHolder.tvSearchFileInfo.setText(mContext.getResources().getString(R.string.search_file_info,
                mContext.getResources().getString(FileMetadataUtils.getInstance().getFileTypeStringRes(fileMetadata)),
                DateFormatter.getInstance().getDateForDisplayListFormat(fileMetadata.getModifiedDate())));

        // Only the last row hides its separator. With 5 results, position 4 hides it and positions
        // 0 to 3 show it.
        if (position == getItemCount() - 1) {
            viewHolder.viewSearchSeparator.setVisibility(View.GONE);
        } else {
            viewHolder.viewSearchSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the screen hosting the results, which receives the cached metadata of a
     * tapped row.
     */
    public interface SearchItemActionListener {
        void onSearchItemClicked(IFileMetadata fileMetadata);
    }

}
