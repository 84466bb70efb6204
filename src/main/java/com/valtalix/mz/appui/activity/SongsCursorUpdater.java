/*
 * Runs on the UI thread with a freshly loaded song cursor. An empty album closes the cursor and
 * finishes the activity. Otherwise it installs a new adapter around the cursor and then closes the
 * previous adapter's cursor.
 */
package com.valtalix.mz.appui.activity;

import android.database.Cursor;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valtalix.mz.appui.adapter.AlbumsSongRecyclerViewAdapter;

class SongsCursorUpdater implements Runnable {
  final AlbumSongsCallback callback;
  final Cursor cursor;
  SongsCursorUpdater(AlbumSongsCallback callback,  Cursor cursor) {
    this.callback = callback;
    this.cursor = cursor;
  }

  @Override
  public void run() {

    if (cursor.getCount() == 0) {
      cursor.close();
      callback.activity.finish();
    } else {
      // The old adapter is kept so its cursor can be closed after the RecyclerView has switched to
      // the new one.
      AlbumsSongRecyclerViewAdapter previous = AlbumDetailActivity.getAdapter(callback.activity);
      AlbumDetailActivity.hideLoadingFrom(callback.activity);
      AlbumDetailActivity.setAdapter(callback.activity,(new AlbumsSongRecyclerViewAdapter(cursor, callback.activity, callback.location, callback.activity)));
      callback.activity.rvAlbumSongs.setLayoutManager(
              new LinearLayoutManager(callback.activity.getApplicationContext()));
      callback.activity.rvAlbumSongs.setAdapter(AlbumDetailActivity.getAdapter(callback.activity));
      // The old cursor is closed only when it differs from the new one; closing a cursor that is
      // still being shown would break the list.
      if (previous != null && previous.getCursor() != null && previous.getCursor() != cursor) {
        previous.getCursor().close();
      }
    }
  }


}
