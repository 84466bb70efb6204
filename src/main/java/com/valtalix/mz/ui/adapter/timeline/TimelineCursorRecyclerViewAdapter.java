package com.valtalix.mz.ui.adapter.timeline;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.ui.adapter.timelineview.CursorRecyclerViewAdapter;

import java.util.List;

import timber.log.Timber;

/**
 * RecyclerView.Adapter base class for adapters, that want to use a {@link Cursor} as dataset for
 * all items presented by this {@link RecyclerView}. It provides automatic movement of the
 * {@link Cursor} position before calling
 * {@link #onBindViewHolder(RecyclerView.ViewHolder, Cursor, int, int)}, skipping the section
 * positions in {@link #mSectionPositionList}.
 */
public abstract class TimelineCursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Wraps a Cursor where adapter positions include section rows with no cursor row behind them.
     */
    private DataSetObserver mDataSetObserver;
    private Cursor mCursor;
    private boolean mDataValid;
    private int mRowIdColumn;
    /**
     * Adapter positions of section rows, sorted ascending, as getCursorPositionToMove relies on;
     * null means no sections.
     */
    protected List<Integer> mSectionPositionList;
    private int mLastKnownPosition;


    /**
     * The cursor may be null for subclasses that wish to supply a {@link Cursor} instance later
     * on (i.e. after the data arrived).
     */
    public TimelineCursorRecyclerViewAdapter(Cursor cursor) {
        mCursor = cursor;
        // Stable ids come from the _ID column; section rows get ids from their position.
        setHasStableIds(true);
        mDataValid = cursor != null;
        // A missing _ID column gives -1 here; swapCursor uses the throwing lookup instead.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex(BaseColumns._ID) : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        // Returns the cursor row count only; section rows are not added, so subclasses with
        // sections must count them.
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    public Cursor getItem(final int position) {
        if(mCursor != null && !mCursor.isClosed()) {
            mCursor.moveToPosition(position);
        }
        return mCursor;
    }

    @Override
    public long getItemId(final int position) {
        boolean moveToPositionResult;
        if (mDataValid && mCursor != null) {
            if(mSectionPositionList != null && mSectionPositionList.contains(position)) {
                // Section rows get a negative id from their position, clear of cursor ids and NO_ID.
                return -2L - position;
            } else {
                int val;
                if(mSectionPositionList == null) {
                    val = position;
                } else {
                    val = getCursorPositionToMove(position);
                }
                Timber.d(CursorRecyclerViewAdapter.class.getCanonicalName() + " " + val + "  " + mCursor.getCount());
                // Bounds are checked first so an out-of-range position yields id 0 instead of
                // moving off the cursor.
                moveToPositionResult = val >= 0
                        && val < mCursor.getCount();
                try {
                    if (moveToPositionResult) {
                        if (mCursor.moveToPosition(val)) {
                            return mCursor.getLong(mRowIdColumn);
                        }
                    }
                }catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }

        }
        // 0 is returned for invalid data, out-of-range rows or a failed move.
        return 0;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // Any failure is only logged, so the row stays unbound rather than crashing.
        try {
            if (!mDataValid) {
                throw new IllegalStateException(
                        "this should only be called when the cursor is valid");
            }
            int cursorPositionToMove;
            if (mSectionPositionList != null) {
                cursorPositionToMove = getCursorPositionToMove(position);
                // Section rows do not move the cursor; the subclass still gets the row's position
                // and its mapped cursor position.
                if (!mSectionPositionList.contains(position)) {
                    if (!mCursor.moveToPosition(getCursorPositionToMove(position))) {
                        throw new IllegalStateException(
                                "couldn't move cursor to position " + position);
                    }
                    mLastKnownPosition = position;
                }
            } else {
                cursorPositionToMove = position;
                if (!mCursor.moveToPosition(position)) {
                    throw new IllegalStateException(
                            "couldn't move cursor to position " + position);
                }
                mLastKnownPosition = position;
            }
            onBindViewHolder(viewHolder, mCursor, position, cursorPositionToMove);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    abstract public void onBindViewHolder(VH holder, final Cursor cursor, final int position,
                                          final int cursorPosition);

    /**
     * Subtracts the sections before position; e.g. sections [0,4], position 6 maps to cursor row
     * 4.
     */
    protected int getCursorPositionToMove(int position) {
        int noOfSectionsPassed = 0;
        for (int i = 0; i < mSectionPositionList.size() ; i++) {
            int sectionPos = mSectionPositionList.get(i);
            // Strictly greater, so a section at the position itself is not counted.
            if (position > sectionPos) {
                noOfSectionsPassed++;
            } else {
                break;
            }

        }

        return position - noOfSectionsPassed;
    }

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     */
    public void changeCursor(final Cursor cursor) {
        final Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old Cursor is <em>not</em>
     * closed.
     */
    public Cursor swapCursor(final Cursor newCursor) {
        // Passing the current cursor returns null, so changeCursor will not close it.
        if (newCursor == mCursor) {
            return null;
        }
        final Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (mCursor != null) {
            if (mDataSetObserver != null) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            try {
                mRowIdColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
                mDataValid = true;
                // Restores the last bound row in the new cursor; failures only log.
                mCursor.moveToPosition(mLastKnownPosition);
            } catch (Exception e) {
                mRowIdColumn = -1;
                mDataValid = false;
                e.printStackTrace();
            }

            // notify the observers about the new cursor
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyDataSetChanged();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Keeps mDataValid in step with the cursor and refreshes the list on every change.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }

}
