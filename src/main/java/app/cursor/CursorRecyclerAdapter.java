/*
 * Feeds a RecyclerView from a database Cursor, using each row's "_id" value as the stable item id.
 * The constructor and swapCursor attach a DataSetObserver to the current cursor, so a cursor
 * change or invalidation flips dataValid and refreshes the whole list. Subclasses can set
 * insertedPositions to adapter positions that have no cursor row. onBindViewHolder and getItemId
 * then map the other positions back to cursor rows through getAdjustedPosition, and bindView
 * receives the cursor already moved to its row.
 */
package app.cursor;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.appui.service.AudioPlayerService;

import java.util.List;

import timber.log.Timber;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

  /**
   * May be null; then dataValid is false, idColumn is -1 and getItemId returns 0.
   */
  private Cursor cursor;
  private boolean dataValid;
  private int idColumn;
  private DataSetObserver observer;
  /**
   * Last adapter position whose cursor row was bound; swapCursor moves a newly set cursor to this
   * index.
   */
  private int currentPosition;
  /**
   * Adapter positions that show no cursor row. getAdjustedPosition stops at the first entry not
   * below the position, so the mapping counts correctly only when the entries are in ascending
   * order.
   */
  protected List<Integer> insertedPositions;

  public CursorRecyclerAdapter(Cursor cursor) {
    this.cursor = cursor;
    setHasStableIds(true);
    this.dataValid = cursor != null;
    // getColumnIndex yields -1 instead of throwing when "_id" is missing, unlike the
    // getColumnIndexOrThrow used in swapCursor.
    this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
    observer = new CursorObserver();
    if (this.cursor != null) {
      this.cursor.registerDataSetObserver(observer);
    }
  }

  public void changeCursor(Cursor cursor) {
    Cursor old = swapCursor(cursor);
    if (old != null) {
      // the audio player may still be using its cursor
      if (AudioPlayerService.running) {
        if (old != AudioPlayerService.cursor) {
          old.close();
        }
      } else {
        old.close();
      }
    }
  }

  public Cursor swapCursor(Cursor cursor) {
    // Passing the current cursor changes nothing and returns null, so changeCursor has nothing to
    // close.
    if (cursor == this.cursor) {
      return null;
    }
    Cursor oldCursor = this.cursor;
    // The observer is removed from the old cursor first, so that cursor's later events no longer
    // change this adapter's dataValid.
    if (oldCursor != null && observer != null) {
      oldCursor.unregisterDataSetObserver(observer);
    }
    this.cursor = cursor;
    if (this.cursor != null) {
      if (observer != null) {
        this.cursor.registerDataSetObserver(observer);
      }
      // If the column lookup throws, the exception is printed, dataValid and idColumn keep their
      // previous values, and the cursor is not moved.
      try {
        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.dataValid = true;
        this.cursor.moveToPosition(this.currentPosition);
      } catch (Exception e) {
        e.printStackTrace();
      }
      CursorRecyclerAdapter<VH> adapter = this;
      // Posted to the main Looper, so this refresh runs later on the main thread rather than
      // inside this call; the null branch below refreshes at once on the calling thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    } else {
      this.idColumn = -1;
      this.dataValid = false;
      notifyDataSetChanged();
    }
    return oldCursor;
  }

  @Override
  public void onBindViewHolder(VH viewHolder, int position) {
    try {
      if (!dataValid) {
        throw new IllegalStateException("this should only be called when the cursor is valid");
      }
      // With insertedPositions set, this becomes the cursor row index. For example,
      // insertedPositions [2] and position 5 give row 4.
      int currentPosition = position;

      if (insertedPositions != null) {
        currentPosition = getAdjustedPosition(position);
        // An inserted position leaves the cursor on whatever row it was last moved to and does not
        // update the currentPosition field.
        if (!insertedPositions.contains(position)) {
          if (!cursor.moveToPosition(getAdjustedPosition(position))) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
          }
          this.currentPosition = position;
        }
      } else {
        if (!cursor.moveToPosition(position)) {
          throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        this.currentPosition = position;
      }
      bindView(viewHolder, cursor, position, currentPosition);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public long getItemId(int position) {
    // 0 is returned when there is no valid data or when the mapped row lies outside the cursor.
    long l = 0;
    if (!dataValid || cursor == null) {
      return l;
    } else if (insertedPositions != null && insertedPositions.contains(position)) {
      // Inserted rows get a negative id derived from their position, kept clear of cursor ids and
      // RecyclerView.NO_ID, so it stays the same across binds.
      return -2L - position;
    }
    if (insertedPositions != null) {
      position = getAdjustedPosition(position);
    }
    Timber.d(CursorRecyclerAdapter.class.getCanonicalName() + " " + position + "  " + cursor.getCount());
    // The range check means moveToPosition is never asked for a row the cursor lacks; such
    // positions fall through to the 0 id instead.
    if (position >= 0 && position < cursor.getCount()) {
      try {
        if (cursor.moveToPosition(position)) {
          return cursor.getLong(idColumn);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        e.printStackTrace();
      }
    }
    return l;
  }

  // maps an adapter position to a cursor position, skipping inserted positions before it
  protected int getAdjustedPosition(int position) {
    // Example: insertedPositions [1, 4] with position 6 counts both entries and gives row 4;
    // position 3 counts only the 1 and gives row 2.
    int offset = 0;
    for (int i = 0; i < insertedPositions.size() && position > insertedPositions.get(i); i++) {
      offset++;
    }
    return position - offset;
  }

  /**
   * position is the adapter position and currentPosition the cursor row index it maps to; for an
   * inserted position the cursor has not been moved to that row.
   */
  public abstract void bindView(VH viewHolder, Cursor cursor, int position, int currentPosition);

  /**
   * Both callbacks refresh the entire list instead of sending per-item change events.
   */
  private class CursorObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      super.onChanged();
      CursorRecyclerAdapter.this.dataValid = true;
      CursorRecyclerAdapter.this.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      CursorRecyclerAdapter.this.dataValid = false;
      CursorRecyclerAdapter.this.notifyDataSetChanged();
    }
  }
}
