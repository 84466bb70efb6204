/*
 * Adapts either a Cursor or a List<FileItem> to a RecyclerView, and reports zero items whenever
 * dataValid is false. An inner DataSetObserver is registered on the current cursor; it flips
 * dataValid and refreshes the list when the cursor reports a change or an invalidation. swapCursor
 * moves that observer from the old cursor to the new one. onBindViewHolder moves the cursor to the
 * requested row before calling the subclass's bindView, so a subclass can read the current row
 * directly.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

import album.FileItem;

import java.util.List;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<VH> {

  private Context context;
  private Cursor cursor;
  /**
   * Gates every count and id lookup: false when no source was given or the cursor was invalidated,
   * and true again after a change notification or a swap.
   */
  private boolean dataValid;
  /**
   * Index of the "_id" column in the current cursor, or -1 with no cursor; getItemId reads row ids
   * from it.
   */
  private int rowIdColumn;
  private DataSetObserver observer;
  /**
   * List source from the second constructor, used by getItemCount only while no cursor is set.
   */
  List<FileItem> items;

  public CursorRecyclerAdapter(Context context, Cursor cursor) {
    this.context = context;
    this.cursor = cursor;
    this.dataValid = cursor != null;
    // getColumnIndex yields -1 when "_id" is absent, whereas swapCursor uses getColumnIndexOrThrow
    // and fails in that case.
    this.rowIdColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
    this.observer = new ChangeObserver();
    if (cursor != null) cursor.registerDataSetObserver(observer);
  }

  /**
   * List mode creates no observer, so edits to the list trigger no notifyDataSetChanged from this
   * class.
   */
  public CursorRecyclerAdapter(Context mContext, List<FileItem> items) {
    this.context = mContext;
    this.items = items;
    this.dataValid = items != null;
  }

  /**
   * Unlike swapCursor, this closes the replaced cursor; passing the current cursor again closes
   * nothing, since swapCursor then returns null.
   */
  public void changeCursor(Cursor cursor) {
    Cursor old = swapCursor(cursor);
    if (old != null) {
      old.close();
    }
  }

  @Override
  public int getItemCount() {
    // A cursor set later through swapCursor takes precedence over the list.
    if (dataValid && cursor != null) {
      return cursor.getCount();
    }
    if (dataValid && items != null) {
      return items.size();
    }
    return 0;
  }

  @Override
  public long getItemId(int position) {
    // moveToPosition fails for out-of-range positions, which fall back to the default RecyclerView
    // id.
    if (dataValid && cursor != null && cursor.moveToPosition(position)) {
      return cursor.getLong(rowIdColumn);
    }
    return super.getItemId(position);
  }

  public Context getContext() {
    return context;
  }

  public Cursor getCursor() {
    return cursor;
  }

  /**
   * Returns the previous cursor unclosed, or null when the same instance is passed and nothing
   * changes. If the new cursor lacks "_id", the throw comes after the cursor field is replaced.
   */
  public Cursor swapCursor(Cursor newCursor) {
    if (newCursor == cursor) {
      return null;
    }
    Cursor oldCursor = cursor;
    // observer is null in list mode, so swaps there register nothing.
    if (oldCursor != null && observer != null) {
      oldCursor.unregisterDataSetObserver(observer);
    }
    cursor = newCursor;
    if (newCursor != null) {
      if (observer != null) {
        newCursor.registerDataSetObserver(observer);
      }
      rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
      dataValid = true;
      notifyDataSetChanged();
    } else {
      rowIdColumn = -1;
      dataValid = false;
      notifyDataSetChanged();
    }
    return oldCursor;
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    // In list mode the cursor is null, so bindView receives null and must work from position
    // alone.
    if (cursor != null) {
      if (!dataValid) {
        throw new IllegalStateException("this should only be called when the cursor is valid");
      }
      if (!cursor.moveToPosition(position)) {
        throw new IllegalStateException("couldn't move cursor to position " + position);
      }
    }
    bindView(holder, cursor, position);
  }

  public abstract void bindView(VH holder, Cursor cursor, int position);

  /**
   * onInvalidated makes getItemCount return 0 until a later onChanged marks the data valid again.
   */
  private class ChangeObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      super.onChanged();
      dataValid = true;
      notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      super.onInvalidated();
      dataValid = false;
      notifyDataSetChanged();
    }
  }

  // Stable ids are always enabled, whatever the caller asks for.
  @Override
  public void setHasStableIds(boolean hasStableIds) {
    super.setHasStableIds(true);
  }
}
