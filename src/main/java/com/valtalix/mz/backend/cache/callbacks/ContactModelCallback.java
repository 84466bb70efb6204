/*
 * Finishes a contact export whose result is a file at the destination. It caches the new entry
 * when the destination can be listed. It then makes sure a ContactsBackup.vcf file exists in the
 * app cache directory and posts a CopiedFileEvent pairing that temp file with the result. An error
 * is posted as an ErrorEvent under the same id. Both paths restart the MediaStoreObserver, though
 * success does so only when the temp file exists.
 */
package com.valtalix.mz.backend.cache.callbacks;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.utils.UriUtils;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class ContactModelCallback implements ISDCallback<IFileMetadata> {
  private final String mId;
  private final IAdapter mDestinationAdapter;
  private final IFileMetadata mOriginalFileMetadata;
  private final DatabaseHelper mDatabaseHelper;

  public ContactModelCallback(String id, IAdapter destinationAdapter, IFileMetadata originalFileMetadata, DatabaseHelper databaseHelper) {
    mId = id;
    mDestinationAdapter = destinationAdapter;
    mOriginalFileMetadata = originalFileMetadata;
    mDatabaseHelper = databaseHelper;
  }

  @Override
  public void onSuccess(IFileMetadata response) {
    if (mDestinationAdapter != null
        && mDestinationAdapter instanceof IListableAdapter) {
      // The cache entry is added only when the result's parent folder is already cached. It takes
      // that parent's root or, if there is none, the parent's own URI.
      Uri parentUri = UriUtils.removeLastPathSegment(response.getUri());
      CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);
      if (parentCacheItem != null) {
        Uri rootUri = parentCacheItem.getRootUri();
        if (rootUri == null) {
          rootUri = parentCacheItem.getFileMetadata().getUri();
        }
        // The lowest timestamp leaves the new entry counted as not yet fetched, as with freshly
        // listed children.
        CacheItem cacheItem = new CacheItem(response, Long.MIN_VALUE, rootUri);
        mDatabaseHelper.insertCacheItem(cacheItem);
      }
    }
    File cacheDir = BaseApp.getContext().getCacheDir();
    File tempFile = new File(cacheDir, "ContactsBackup.vcf");
    // Starts true so an existing file is reused. It becomes false when creation returns false or
    // throws; then no event is posted and the observer is not restarted.
    boolean isFileExist = true;
    if (!tempFile.exists()) {
      try {
        isFileExist = tempFile.createNewFile();
      } catch (Exception ignored) {
        isFileExist = false;
      }
    }

    if (isFileExist) {
      // The temp file is addressed by a URI with the internal scheme whose path is its filesystem
      // path.
      Uri.Builder builder = new Uri.Builder();
      builder.scheme("internal");
      builder.path(tempFile.getPath());
      EventBus.getDefault()
          .post(
              new CopiedFileEvent(
                  mId,
                  Arrays.asList(new UpdatedFileModel(
                      new FileMetadata(builder.build(), tempFile),
                      response,
                      mDestinationAdapter))));
      MediaStoreObserver.getInstance().start();
    }
  }

  @Override
  public void onError(Error error) {
    EventBus.getDefault().post(new ErrorEvent(mId, error));
    MediaStoreObserver.getInstance().start();
  }
}
