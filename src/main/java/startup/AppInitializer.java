package startup;

import com.valtalix.mz.BaseApp;

import app.permission.StorageManager2;

/**
 * Sets up the storage adapters and the file index that background jobs use, for jobs that
 * WorkManager starts in a fresh process.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize() {
        BaseApp.initLock.lock();
        try {
            StorageManager2.getInstance().getStorageList();
            StorageManager2.getInstance().getMetadataStore();
        } finally {
            BaseApp.initLock.unlock();
        }
    }
}
