/*
 * Builds one cache adapter on first request and hands it two lists: storage and cloud adapters,
 * and social media adapters. The first list starts with an apps adapter. It then adds one adapter
 * for each MemorySource value, in enum order, chosen by a switch. Any value without a case is
 * skipped. The social media list is built the same way from SocialMediaMemorySource values. Each
 * list build creates new adapter instances. The lists are built only once per factory, because the
 * cache adapter is kept after the first call.
 */
package com.valtalix.mz.backend.data;

import com.valtalix.mz.backend.core.cloud.BoxAdapter;
import com.valtalix.mz.backend.core.cloud.GoogleDriveAdapter;
import com.valtalix.mz.backend.core.cloud.dropbox.DropboxAdapter;
import com.valtalix.mz.backend.core.cloud.onedrive.OneDriveAdapter;
import com.valtalix.mz.backend.core.FenneDexAdapter;
import com.valtalix.mz.backend.core.phone.AppsAdapter;
import com.valtalix.mz.backend.core.phone.ExternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.InternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.socialMedia.FaceBookAdapter;
import com.valtalix.mz.backend.core.socialMedia.GooglePhotosAdapter;
import com.valtalix.mz.backend.core.socialMedia.instagram.InstagramAdapter;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.cache.CacheAdapter;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.util.ArrayList;

public class AdapterFactory {

    /**
     * Null until getCacheAdapter first runs. After that it holds the same instance for the life of
     * the factory.
     */
    private CacheAdapter mCacheAdapter;

    /**
     * Builds the cache adapter on the first call, so every adapter is created at that point. Later
     * calls return the same instance without rebuilding the lists.
     */
    public CacheAdapter getCacheAdapter() {
        if(mCacheAdapter == null)
            mCacheAdapter = new CacheAdapter(getAllAdapters(), getAllSocialMediaAdapters());
        return mCacheAdapter;
    }

    /**
     * The list size is one plus the number of MemorySource values that have a case in the switch
     * below.
     */
    private ArrayList<? extends IAdapter> getAllAdapters() {
        ArrayList<IAdapter> adapters = new ArrayList<>();
        adapters.add(createAppsAdapter());
        for (MemorySource memorySource : MemorySource.values()) {
            // A null result means the switch has no case for this value, so that value adds no
            // adapter.
            IAdapter adapter = getAdapterForSource(memorySource);
            if (adapter != null) {
                adapters.add(adapter);
            }
        }
        return adapters;
    }

    private ArrayList<? extends ISocialMediaAdapter> getAllSocialMediaAdapters() {
        ArrayList<ISocialMediaAdapter> adapters = new ArrayList<>();
        for (SocialMediaMemorySource memorySource : SocialMediaMemorySource.values()) {
            ISocialMediaAdapter adapter = getAdapterForSource(memorySource);
            if (adapter != null) {
                adapters.add(adapter);
            }
        }
        return adapters;
    }


    private IAdapter createAppsAdapter() {
        return new AppsAdapter();
    }

    /**
     * Maps each storage or cloud source to a new adapter instance. Any value not listed falls to
     * default and returns null, which the caller drops.
     */
    private IAdapter getAdapterForSource(MemorySource source) {
        switch (source) {
            case INTERNAL:
                return createInternalStorageAdapter();
            case SDCARD:
                return createExternalStorageAdapter();
            case FENNEDEX:
                return createFenneDexAdapter();
            case BOX:
                return createBoxAdapter();
            case DROPBOX:
                return createDropboxAdapter();
            case GOOGLEDRIVE:
                return createGoogleDriveAdapter();
            case ONEDRIVE:
                return createOneDriveAdapter();
            default:
                return null;
        }
    }

    /**
     * Overload of the storage mapping for social media sources. GOOGLE_PHOTOS is served by the
     * adapter that createPicasaAdapter returns.
     */
    private ISocialMediaAdapter getAdapterForSource(SocialMediaMemorySource source) {
        switch (source) {
            case FACEBOOK:
                return createFacebookAdapter();
            case INSTAGRAM:
                return createInstagramAdapter();
            case GOOGLE_PHOTOS:
                return createPicasaAdapter();
            default:
                return null;
        }
    }

    private IAdapter createInternalStorageAdapter() {
        return new InternalPhoneStorageAdapter();
    }

    private IAdapter createExternalStorageAdapter() {
        return new ExternalPhoneStorageAdapter();
    }

    private IAdapter createFenneDexAdapter() {
        return new FenneDexAdapter();
    }

    private IAdapter createBoxAdapter() {
        return new BoxAdapter();
    }

    private IAdapter createDropboxAdapter() {
        return new DropboxAdapter();
    }

    private IAdapter createGoogleDriveAdapter() {
        return new GoogleDriveAdapter();
    }

    private IAdapter createOneDriveAdapter() {
        return new OneDriveAdapter();
    }

    private ISocialMediaAdapter createFacebookAdapter() {
        return new FaceBookAdapter();
    }

    private ISocialMediaAdapter createInstagramAdapter() {
        return new InstagramAdapter();
    }

    /**
     * Returns a GooglePhotosAdapter, which is the adapter used for GOOGLE_PHOTOS.
     */
    private ISocialMediaAdapter createPicasaAdapter() {
        return new GooglePhotosAdapter();
    }
}
