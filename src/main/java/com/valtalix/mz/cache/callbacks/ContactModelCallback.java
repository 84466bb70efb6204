/*
 * Finishes a contacts export by recording the exported file in the cache, then reports it as a
 * copy event. The cache entry is only written when the destination adapter is listable and the
 * file's parent folder already has a cache row. A local file named ContactsBackup.vcf in the app's
 * cache directory, created empty if it is absent, is paired with the export result in a one-item
 * CopiedFileEvent under the operation id. Errors are wrapped with that same id before being passed
 * on.
 */
package com.valtalix.mz.cache.callbacks;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.ui.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactModelCallback implements ISDCallback<IFileMetadata> {
    private final String mId;
    private final IAdapter mDestinationAdapter;
    private final IFileMetadata mOriginalFileMetadata;
    private final DatabaseHelper mDatabaseHelper;
    private final ISDCallback<CopiedFileEvent> copiedFileEventISDCallback;

    public ContactModelCallback(final String id, final IAdapter destinationAdapter, final IFileMetadata originalFileMetadata,
                                final DatabaseHelper databaseHelper, final ISDCallback<CopiedFileEvent> copiedFileEventISDCallback) {
        mId = id;
        mDestinationAdapter = destinationAdapter;
        mOriginalFileMetadata = originalFileMetadata;
        mDatabaseHelper = databaseHelper;
        this.copiedFileEventISDCallback = copiedFileEventISDCallback;
    }

    @Override
    public void onSuccess(IFileMetadata response) {
        if (mDestinationAdapter != null && (mDestinationAdapter instanceof IListableAdapter)) {
            // The parent URI is the result URI minus its last segment, for example
            // .../Backup/contacts.vcf becomes .../Backup.
            Uri parentUri = UriUtils.getInstance().removeLastPathSegment(response.getUri());
            CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);
            // With no cached parent row no child row is written here, so no orphan entry appears
            // under an uncached folder.
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }
                // The new row inherits the parent's root, or the parent's own URI when that root
                // is null, with the same Long.MIN_VALUE timestamp used for listed children.
                CacheItem cacheItem = new CacheItem(response, Long.MIN_VALUE, rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }
        File backupLocation = BaseApp.getContext().getCacheDir();
        File backupFile = new File(backupLocation, "ContactsBackup.vcf");
        // The flag starts true so an existing file skips creation. If createNewFile returns false
        // or throws, the flag ends false: no event is sent, and onError is not called either.
        boolean isFileExist = true;
        if (!backupFile.exists()) {
            isFileExist = false;
            try {
                isFileExist = backupFile.createNewFile();
            } catch (Exception e) {
            }
        }
        if (isFileExist) {
            // The local file is addressed with the "internal" scheme and its absolute cache path,
            // with no authority set.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("internal");
            builder.path(backupFile.getPath());
            // In the single UpdatedFileModel, the local backup file takes the original position
            // and the export result takes the updated position.
            copiedFileEventISDCallback.onSuccess(new CopiedFileEvent(mId, Arrays.asList(new UpdatedFileModel(new FileMetadata(builder.build(), backupFile), response, mDestinationAdapter))));
        }

    }

    @Override
    public void onError(Error error) {
        // The single error goes into a one-element list, so the caller receives the operation id
        // along with it.
        List<Error> errors = new ArrayList<>();
        errors.add(error);
        copiedFileEventISDCallback.onError(new Error(mId, errors));
    }


}
