package com.valtalix.mz.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.valtalix.mz.Utils;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.HashMap;

/**
 * Indexes the files of the phone's storage (category 0) and the SD card (category 1) into the
 * program's provider, and keeps each storage's size and its use per file type in the memory table.
 */
public class MMMScanner {
    /** Count and bytes of one file type on one storage. */
    public static class InfoStorage {
        public long fileCount;
        public long storageSize;
    }

    private final Context mContext;

    public MMMScanner(Context context) {
        mContext = context;
    }

    /** The indexed files of that type (MMMFileType) on that storage (category). */
    public static InfoStorage getFileInfo(Context context, int memoryType, int fileType) {
        InfoStorage info = new InfoStorage();
        Uri uri = memoryType > 1 ? ProviderConstants.CONTENT_URI_CLOUD : ProviderConstants.CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri,
                new String[] { "count(*)", "sum(TotalBytes)" }, "category = ? AND MMMFileType = ?",
                new String[] { String.valueOf(memoryType), String.valueOf(fileType) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                info.fileCount = c.getLong(0);
                info.storageSize = c.getLong(1);
            }
            c.close();
        }
        return info;
    }

    /** Indexes every file of the phone's storage and the SD card, then updates both summaries. */
    public void scan() {
        ContentValues flag = new ContentValues();
        flag.put(ProviderConstants.FILE_SCANNER_VOLUME, "external");
        mContext.getContentResolver().insert(ProviderConstants.CONTENT_URI_SCANNING, flag);
        try {
            StoragePathConverter converter = StoragePathConverter.getInstance();
            converter.initialize();
            String card = converter.getRealExternalStorageDirectoryPath();
            HashMap<String, Integer> fileCache = new HashMap<String, Integer>();
            Utils.initializeBulkValues();
            index(Environment.getExternalStorageDirectory(), card, fileCache);
            if (card != null) index(new File(card), card, fileCache);
            Utils.flushBulkValues(mContext, fileCache);
            Utils.clearBulkValues();
            getTotalStorageInfo();
        } finally {
            mContext.getContentResolver().delete(ProviderConstants.CONTENT_URI_SCANNING, null, null);
        }
        Utils.sendMessage(mContext, ProviderConstants.MSG_FINISH_MEMORYSCAN);
    }

    private void index(File dir, String card, HashMap<String, Integer> fileCache) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                // the card's own folder is indexed once, as the card
                if (card == null || !f.getAbsolutePath().equals(card)) index(f, card, fileCache);
            } else {
                Utils.insertFileInfoToDB(mContext, f, card, false, fileCache);
            }
        }
    }

    /** Writes each storage's total and used size and its files per type to the memory table. */
    public void getTotalStorageInfo() {
        String card = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
        update(0, Environment.getExternalStorageDirectory().getAbsolutePath());
        if (card != null) update(1, card);
    }

    private void update(int memoryType, String path) {
        StatFs fs = new StatFs(path);
        long total = fs.getTotalBytes();
        long used = total - fs.getAvailableBytes();
        InfoStorage[] t = new InfoStorage[6];
        for (int i = 0; i < t.length; i++) t[i] = getFileInfo(mContext, memoryType, i);
        // Utils' order: audio, video, image, documents, apps, other
        Utils.updateMemoryInfo(mContext, memoryType, 1, Utils.getStorageName(memoryType), total, used,
                t[0].fileCount, t[0].storageSize, t[2].fileCount, t[2].storageSize,
                t[1].fileCount, t[1].storageSize, t[3].fileCount, t[3].storageSize,
                t[4].fileCount, t[4].storageSize, t[5].fileCount, t[5].storageSize);
    }
}
