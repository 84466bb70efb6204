package com.valtalix.mz.backend;

/**
 * This class allows to receive notifications
 * about changes in MediaStore
 */
public class MediaStoreObserver {
    /**
     * Only lazily created in getInstance, which is not synchronized, so two threads racing on
     * first use could each build an instance.
     */
    private static MediaStoreObserver sInstance;
    private UriObserver mUriObserver;

    /**
     * Singleton
     */
    private MediaStoreObserver() {
    }

    /**
     * @return instance of this class
     */
    public static MediaStoreObserver getInstance() {
        if (sInstance == null) {
            sInstance = new MediaStoreObserver();
        }
        return sInstance;
    }

    /**
     * Start observing MediaStore changes
     */
    public synchronized void start() {
    }

    /**
     * Stop observing MediaStore changes
     */
    public synchronized void stop() {
        // Safe to call repeatedly; after the first stop the field is null and later calls do
        // nothing.
        if (mUriObserver != null) {
            mUriObserver.stop();
            mUriObserver = null;
        }
    }

}
