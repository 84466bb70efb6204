/*
 * Lists recent files on the home screen from a cursor. Each row is read into a FileItem through
 * MediaQueryBuilder. bindView first shows a type-based fallback icon and then tries to load a
 * Picasso thumbnail over it. It also sets a video badge and a storage-source icon. A tap reads the
 * tapped row again from the adapter's current cursor and routes it to one of the two listener
 * callbacks, depending on the file type. updateCursor swaps in a new cursor and redraws every row.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.SquareRoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import app.util.FileIconProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.FileCategory;
import model.StorageLocation;

import app.media.query.MediaQueryBuilder;

import app.permission.StorageManager2;

public class HomeScreenRecentsRecyclerViewAdapter extends CursorRecyclerAdapter<HomeScreenRecentsRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * The cursor last given to the constructor or updateCursor; a tap hands the base cursor, which
     * the rows are read from, to onMediaItemClick.
     */
    private Cursor recentsCursor;
    private OnRecentItemListener listener;

    public HomeScreenRecentsRecyclerViewAdapter(Context context, Cursor recentsCursor, OnRecentItemListener listener) {
        super(context, recentsCursor);
        this.listener = listener;
        this.context = context;
        this.recentsCursor = recentsCursor;
    }

    @Override
    public void bindView(ViewHolder holder, Cursor cursor, int position) {
        // Reads the FileItem from the row the given cursor is on. Each field shown below comes
        // from this one item.
        FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
        SimpleDateFormat s=null;
        if(item.getType()!=FileCategory.FOLDER) {
            s = new SimpleDateFormat("hh:mm, dd MMM yyyy", Locale.getDefault());
        }

        // The fallback icon is set before any loading starts, so a row shows an icon even if the
        // thumbnail never arrives.
        holder.imgFileErrorDef.setVisibility(View.VISIBLE);
        holder.imgFileErrorDef.setImageResource(FileIconProvider.getInstance().getIconResId(item));
        // Holders are recycled, so any pending load for this ImageView is cancelled. Otherwise an
        // earlier row's thumbnail could arrive into this row.
        Picasso.with(context).cancelRequest(holder.imgFile);

        // Only files with a positive size try a thumbnail. A size of 0 takes the else branch,
        // which shows only the fallback icon.
        if (item.getSize() > 0) {
            Uri uri = StorageManager2.getInstance().getFileUri(item);
            // Without a URI, imgFile is hidden so only the fallback icon shows.
            if (uri == null) {
                holder.imgFile.setVisibility(View.INVISIBLE);
            }
            if (uri != null) {
                // fit() scales the image to imgFile's measured size, and centerCrop() fills it.
                // The callback then decides which of the two stacked views stays visible.
                Picasso.with(context).load(uri).fit().centerCrop().priority(Picasso.Priority.HIGH).tag("MemoryZone")
                        .into(holder.imgFile, new Callback() {
                            @Override
                            public void onSuccess() {
                                // On success the thumbnail covers the row and the fallback icon is
                                // hidden. onError restores the opposite state.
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
        } else {
            holder.imgFileErrorDef.setVisibility(View.VISIBLE);
            holder.imgFile.setVisibility(View.INVISIBLE);
        }

        // The play badge appears only for VIDEO items. INVISIBLE keeps its space in the layout.
        if (item.getType() == FileCategory.VIDEO) {
            holder.video_icon.setVisibility(View.VISIBLE);

        } else {
            holder.video_icon.setVisibility(View.INVISIBLE);
        }
        holder.sourceImage.setImageResource(StorageLocation.getWhiteSourceIcon(item));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_file_list_home_screen, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        @BindView(R.id.imgFile)
        SquareRoundedImageView imgFile;


        @BindView(R.id.imgFileErrorDef)
        SquareRoundedImageView imgFileErrorDef;

        @BindView(R.id.video_icon)
        ImageView video_icon;


        @BindView(R.id.sourceImage)
        ImageView sourceImage;


        ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not only the image views.
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Moves the adapter's current cursor to the given position and reads that row. Returns
         * null when the cursor is absent or closed.
         */
        private FileItem getItemAt(int position) {
            Cursor mCursor = getCursor();
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.moveToPosition(position);
                    return MediaQueryBuilder.getInstance().readItem(mCursor);
            }
            return null;
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            FileItem item = getItemAt(position);
            // IMAGE and VIDEO items go to onMediaItemClick together with the cursor and the tapped
            // position. AUDIO and every other type go to onOtherItemClick.
            if (item.getType() == FileCategory.IMAGE || item.getType() == FileCategory.VIDEO) {
                listener.onMediaItemClick(item, getCursor(), position);
            }else if (item.getType() == FileCategory.AUDIO){
                listener.onOtherItemClick(item);
            }else{
                listener.onOtherItemClick(item);
            }
        }
    }

    /**
     * Moves the new cursor through every row, leaving it on the last one. An empty cursor is not
     * moved. The base class takes the cursor too, so the rows and taps read the new one.
     */
    public void updateCursor(Cursor cursor) {
        // The cursor is swapped in before the rows are walked, so taps that arrive later read the
        // new cursor.
        changeCursor(cursor);
        recentsCursor = cursor;
        List<FileItem> fileItemList = new ArrayList<>();
        for (int i = 0; i < recentsCursor.getCount(); i++) {
            recentsCursor.moveToPosition(i);
            FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
            if (item.getType() == FileCategory.IMAGE || item.getType() == FileCategory.VIDEO) {
                fileItemList.add(item);
            }
        }
        // A full refresh is used because the new cursor may differ from the old one in every row.
        notifyDataSetChanged();

    }

    public interface OnRecentItemListener {
        void onOtherItemClick(FileItem item);

        void onMediaItemClick(FileItem item, Cursor mCursor, int position);
    }
}
