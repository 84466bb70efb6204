package com.valtalix.mz.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.valtalix.mz.Utils;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;

/**
 * Sums up what the provider indexed: the count and size of each file type on a storage, and the
 * phone's and the SD card's space, written into their rows of the memory table.
 */
public class MMMScanner {

    /** Count and total size of one file type on one storage. */
    public static class InfoStorage {
        public long fileCount;
        public long storageSize;
    }

    private final Context mContext;

    public MMMScanner(Context context) {
        mContext = context;
    }

    /**
     * Categories 0 (phone) and 1 (SD card) are in the files table, the clouds in the cloud files
     * table.
     */
    public static InfoStorage getFileInfo(Context context, int category, int fileType) {
        InfoStorage info = new InfoStorage();
        Uri uri = category > 1 ? ProviderConstants.CONTENT_URI_CLOUD : ProviderConstants.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"count(*)", "sum(TotalBytes)"},
                "category = ? AND MMMFileType = ?", new String[] {String.valueOf(category), String.valueOf(fileType)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    info.fileCount = cursor.getLong(0);
                    info.storageSize = cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /** Refreshes the phone's row and the SD card's, which is marked not added when no card is in. */
    public void getTotalStorageInfo() {
        StoragePathConverter converter = StoragePathConverter.getInstance();
        converter.initialize();
        updateStorage(0, new File(converter.getRealExternalStorageDirectoryPath()));
        if (converter.isExistUserStorage()) {
            updateStorage(1, new File(converter.getUserStorageDirectoryPath()));
        } else {
            Utils.enableMemoryInfo(mContext, 1, 0);
        }
    }

    private void updateStorage(int category, File root) {
        InfoStorage[] info = new InfoStorage[6];
        for (int type = 0; type < info.length; type++) {
            info[type] = getFileInfo(mContext, category, type);
        }
        Utils.updateMemoryInfo(mContext, category, 1, Utils.getStorageName(category),
                Utils.totalSpace(root), Utils.usedSpace(root),
                info[0].fileCount, info[0].storageSize, info[2].fileCount, info[2].storageSize,
                info[1].fileCount, info[1].storageSize, info[3].fileCount, info[3].storageSize,
                info[4].fileCount, info[4].storageSize, info[5].fileCount, info[5].storageSize);
    }
}
