/*
 * Binds rows from an Android Cursor into a RecyclerView, optionally with section header rows in
 * the list that have no cursor row. Subclasses set mSectionPositionList to the header positions;
 * getCursorPositionToMove then turns a list position into a cursor position by subtracting the
 * headers before it, and both getItemId and onBindViewHolder use it before moving the cursor. A
 * DataSetObserver on the current cursor flips mDataValid and refreshes the list, and swapCursor or
 * changeCursor move that registration to a new cursor. Subclasses implement the four-argument
 * onBindViewHolder, which receives the cursor already moved to the row.
 */
package com.valtalix.mz.ui.adapter.timelineview;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;

import java.util.List;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    /**
     * False when there is no cursor or the observer saw it invalidated; then getItemCount and
     * getItemId return 0 and binding is skipped.
     */
    private boolean mDataValid;
    private int mRowIdColumn;
    /**
     * A list position, not a cursor position; swapCursor passes it to moveToPosition on a new
     * cursor.
     */
    private int mLastKnownPosition;
    private DataSetObserver mDataSetObserver;
    /**
     * List positions of section header rows, set by subclasses in ascending order; null means
     * there are no headers and list and cursor positions are equal.
     */
    protected List<Integer> mSectionPositionList;

    public CursorRecyclerViewAdapter(Cursor cursor) {
        mCursor = cursor;
        setHasStableIds(true);
        mDataValid = cursor != null;
        // getColumnIndex gives -1 when the cursor has no _id column.
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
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
        if (mDataValid && mCursor != null) {
            return mCursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Returns the adapter's own cursor moved to the row, so the caller must read it before
     * anything else moves it; a closed cursor is returned without moving.
     */
    public Cursor getItem(int position) {
        if (mCursor != null && !mCursor.isClosed())
            mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null) {
            // Section header rows have no cursor row, so they get a negative id from their position
            if (mSectionPositionList != null && mSectionPositionList.contains(position)) {
                // e.g. position 0 gives -2 and position 5 gives -7; these stay below -1, so they
                // never equal RecyclerView.NO_ID.
                return -2L - position;
            }
            int positionToMove = mSectionPositionList == null ? position : getCursorPositionToMove(position);
            Log.d(CursorRecyclerViewAdapter.class.getCanonicalName(), positionToMove + "  " + mCursor.getCount());
            // Out-of-range positions and failed moves fall through to the id 0.
            boolean movedOk = positionToMove >= 0 && positionToMove < mCursor.getCount();
            try {
                if (movedOk && mCursor.moveToPosition(positionToMove))
                    return mCursor.getLong(mRowIdColumn);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, final int position) {
        try {
            int positionToBind;
            if (!mDataValid) {
                // This throw is caught at the end of the method, so an invalid cursor only prints
                // a stack trace and the holder is left unbound.
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (mSectionPositionList != null) {
                positionToBind = getCursorPositionToMove(position);
                // Header rows do not move the cursor; the subclass receives it at whatever row it
                // was last left.
                if (!mSectionPositionList.contains(position)) {
                    if (!mCursor.moveToPosition(getCursorPositionToMove(position))) {
                        throw new IllegalStateException("couldn't move cursor to position " + position);
                    }
                    mLastKnownPosition = position;
                }
            } else {
                positionToBind = position;
                if (!mCursor.moveToPosition(position)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                mLastKnownPosition = position;
            }

            // The subclass gets both the list position and the mapped cursor position; for a
            // header the latter is the header's own mapped value, e.g. header 4 with headers [0,
            // 4] gives 3.
            onBindViewHolder(viewHolder, mCursor, position, positionToBind);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // Maps a list position to a cursor position by subtracting the section rows before it
    protected int getCursorPositionToMove(int position) {
        int positionToMove = position;
        int noOfSectionsPassed = 0;
        // The loop stops at the first header at or after the position, which relies on the list
        // being ascending; e.g. headers [0, 4, 8]: position 5 passes 0 and 4 and maps to 3, while
        // header position 4 passes only 0 and also maps to 3.
        for (int i = 0; i < mSectionPositionList.size(); i++) {
            if (positionToMove > mSectionPositionList.get(i)) {
                noOfSectionsPassed++;
            } else {
                break;
            }
        }
        return positionToMove - noOfSectionsPassed;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position, int cursorPosition);

    public void changeCursor(Cursor cursor) {
        // Unlike swapCursor, the replaced cursor is closed here.
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == mCursor) {
            return null;
        }
        final CursorRecyclerViewAdapter adapter = this;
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
                // If _id is missing this throws and is caught, leaving mDataValid as it was before
                // the swap.
                mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                mDataValid = true;
                mCursor.moveToPosition(mLastKnownPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The refresh is posted to the main looper, so it runs on the main thread and only
            // after swapCursor has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            notifyDataSetChanged();

        }
        return oldCursor;
    }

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
