/*
 * Receives song-list load results for AlbumDetailActivity. Results whose key is still in the
 * activity's pendingIds are handed as a cursor to a SongsCursorUpdater on the UI thread; any other
 * result has its cursor closed, because nothing else will take it. Errors only drop the pending
 * key.
 */
package com.valtalix.mz.appui.activity;

import android.database.Cursor;
import android.text.TextUtils;

import app.browse.TreeNode;

import results.LoadResult;

import files.ResultCallback;

import model.StorageLocation;

class AlbumSongsCallback implements ResultCallback<LoadResult> {
  final AlbumDetailActivity activity;
  final StorageLocation location;
  AlbumSongsCallback(AlbumDetailActivity activity, StorageLocation location) {
    this.activity = activity;
    this.location = location;
  }

  @Override
  public void onError(TreeNode requestKey) {
    String key = requestKey.getName();
    if (!TextUtils.isEmpty(key) && AlbumDetailActivity.getPendingIds(activity).contains(key)) {
      AlbumDetailActivity.getPendingIds(activity).remove(key);
    }
  }

  @Override
  public void onSuccess(LoadResult result) {
    synchronized (AlbumDetailActivity.getPendingIds(activity)) {} // waits until the request has recorded its id
    String key = result.getKey();
    if (AlbumDetailActivity.getPendingIds(activity).contains(key)) {
      Cursor cursor = result.getCursor();
      // When the cursor is null or already closed, nothing is posted, but the key is still removed
      // below.
      if (cursor != null && !cursor.isClosed()) {
        activity.runOnUiThread(new SongsCursorUpdater(this,cursor));
      }
      AlbumDetailActivity.getPendingIds(activity).remove(key);
    } else {
      // The result is stale or arrived after onDestroy, so the cursor is closed here to avoid
      // leaking it.
      Cursor cursor = result.getCursor();
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }
}
