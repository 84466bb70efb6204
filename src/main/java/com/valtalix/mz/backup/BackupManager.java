/*
 * Backs up files into a hidden folder on external storage and restores them from it. The file's
 * place under the backup root comes from the path converter's encoded path. backupFile and
 * restoreFile each work out source and destination and skip the copy when the destination matches
 * on date and size; otherwise they call copyFile up to ten times. copyFile picks a channel copier
 * below 10 MB and a stream copier at or above it. Each copier writes a ".copying" sibling, renames
 * it over the target and posts progress to an optional Handler. Results come back as return codes
 * on the MetadataEntity rather than as exceptions.
 */
package com.valtalix.mz.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Relies on the members mContext, mPathConverter, bStopBackup and mRestoreHandler, which are not
 * declared here and so come from the superclass.
 */
public class BackupManager extends AbstractBackupManager {

    private static final String TAG = "BackupManager";

    /**
     * 10485760 bytes; a source strictly smaller than this is copied through FileChannel transfers,
     * while one of exactly 10 MB or more goes to the byte-stream copier.
     */
    private static final long CHANNEL_COPY_LIMIT = 10 * 1024 * 1024; // 10MB

    /**
     * Caps the copy attempts per file: backupFile and restoreFile call copyFile again after any
     * negative result, up to ten calls, and then keep the last result.
     */
    private static final int MAX_RETRY_CNT = 10;

    /**
     * Backup root ending in /.memoryzone_backup/files once resolved; it stays null when the
     * converter returns no storage path, which backupFile reports as -11 after one more try to
     * resolve it.
     */
    private String mBackupPath;

    public BackupManager(Context context, int serviceMode) {
        super(context, 1, serviceMode);

        // From KitKat on, the app-specific directory on the SD path is used; older releases use
        // the root of real external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StoragePathConverter converter = StoragePathConverter.getInstance();
            mBackupPath = converter.getAppSpecificDirectorySDPath();
        } else {
            mBackupPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
        }

        if (mBackupPath != null) {
            mBackupPath += "/.memoryzone_backup/files";
            File file = new File(mBackupPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // .nomedia is the Android marker that keeps the media scanner from indexing the
            // folder; createNewFile returns false without throwing when it already exists, so
            // building the manager again needs no existence check.
            String nomedia = mBackupPath + "/.nomedia";
            file = new File(nomedia);

            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }

    @Override
    public MetadataEntity backupFile(MetadataEntity metadata, boolean isOverwrite, Handler handler) {

        Log.e("tracer1","BackupManager backupFile 0");
        // Like the constructor, this fallback appends "/.memoryzone_backup/files" and adds the
        // .nomedia file, so backups stay out of the storage root and away from the media scanner.
        if (mBackupPath == null) {
            // Unlike the constructor, this retry ignores the SDK level and always tries the real
            // external storage root.
            mBackupPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
            if (mBackupPath != null) {
                mBackupPath += "/.memoryzone_backup/files";
                new File(mBackupPath).mkdirs();
                try {
                    new File(mBackupPath + "/.nomedia").createNewFile();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        if (mBackupPath == null) {
            // Without a backup location no backup can be done
            metadata.setReturnCode(-11);

            return metadata;
        }

        // A null local path and a missing source file both give -12, so the code alone does not
        // tell them apart.
        String srcPath = metadata.getLocalFilePath();
        if (srcPath == null) {
            metadata.setReturnCode(-12);

            return metadata;
        }

        // The encoded path is kept on the entity because restoreFile decodes it back into the
        // original location and also uses it to find the backup. For an encoded path E, the copy
        // lands at <backup root>/E, and that absolute path becomes the entity's unique value.
        String convertedPath = mPathConverter.encodeApcpPath(srcPath);
        metadata.setConvertedFilePath(convertedPath);

        String dstPath = mBackupPath + "/" + convertedPath;
        metadata.setUniqueValue(dstPath);

        boolean backupFlag = true;
        boolean overWrite = false;

        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            metadata.setReturnCode(-12);

            return metadata;
        }

        // Each copier stamps the finished copy with this same source time, which is what lets a
        // later run's date-and-size check match and skip the file.
        long srcFileModified = srcFile.lastModified();
        metadata.setModifiedDate(srcFileModified);

        File dstFile = new File(dstPath);

        // Create directories if not exists
        File parent = dstFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        long dstFileSize = 0;
        long dstFileModified = 0;
        // Unless overwriting is forced, skip the copy when date and size match
        if (dstFile.exists()) {
            // Set as soon as a backup exists, so a finished copy over it reports 3 instead of 1,
            // whether or not isOverwrite forced the copy.
            overWrite = true;

            long srcFileSize = srcFile.length();

            dstFileModified = dstFile.lastModified();
            dstFileSize = dstFile.length();
            // Example: source and backup both 4096 bytes with equal timestamps and isOverwrite
            // false give code 2 with no copy; a one-byte or one-millisecond difference, or
            // isOverwrite true, copies again.
            if (!isOverwrite && srcFileModified == dstFileModified && srcFileSize == dstFileSize) {
                backupFlag = false;
                metadata.setReturnCode(2);
                metadata.setFileSize(srcFile.length());
                metadata.setReturnMessage(convertedPath);
            }
        }

        if (backupFlag) {
            int retry = 0;
            long result = 0;

            // Runs at least once and repeats while the result is negative; any negative code, the
            // stop code -99 included, counts as a failure to retry, and after ten calls the tenth
            // result is kept.
            do {
                result = copyFile(srcFile, dstFile,handler);

                retry++;

                if (retry >= MAX_RETRY_CNT) {
                    break;
                }
            } while (result < 0);

            // Code 1 is a new backup and 3 a replaced one, with the encoded path as the message.
            // The size is the source length that copyFile returned, and a failure keeps the
            // copier's negative code with size 0.
            if (result >= 0) {
                if (overWrite) {
                    metadata.setReturnCode(3);
                    metadata.setReturnMessage(convertedPath);
                } else {
                    metadata.setReturnCode(1);
                }
                metadata.setFileSize(result);
            } else {
                metadata.setReturnCode((int)result);
                metadata.setFileSize(0);
            }
        }

        return metadata;
    }

    /**
     * Inverse of backupFile: the source is the backup at <backup root>/<encoded path>, and the
     * destination is the original location decoded from the entity's converted path. A null entity
     * yields a new entity carrying -1 and size 0 rather than an exception.
     */
    public MetadataEntity restoreFile(MetadataEntity metadata, MediaScanner scanner, Handler handler) {
        Log.e("tracer","restoreFile");
        if (metadata == null) {
            metadata = new MetadataEntity();
            metadata.setReturnCode(-1);
            metadata.setFileSize(0);
            return metadata;
        }

        // Unlike backupFile, this resolution neither creates the folder nor adds the .nomedia
        // marker.
        if (mBackupPath == null) {
            mBackupPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
            mBackupPath += "/.memoryzone_backup/files";
        }

        String apcpPath = metadata.getConvertedFilePath();

        // A null decode means the original location cannot be rebuilt. It reports -15 when the
        // path is a fixed-storage path and at most one fixed storage is known, and -11 otherwise.
        String dstPath = mPathConverter.decodeApcpPath(apcpPath);
        if (dstPath == null) {
            if (mPathConverter.isFixedPath(apcpPath) && mPathConverter.getFixedStorageCount() <= 1) {
                metadata.setReturnCode(-15);
            } else {
                metadata.setReturnCode(-11);
            }

            metadata.setFileSize(0);
            return metadata;
        }

        String srcPath = mBackupPath + "/" + apcpPath;
        if (mBackupPath == null || srcPath == null) {
            metadata.setReturnCode(-12);

            return metadata;
        }

        boolean copyFlag = true;
        boolean overWrite = false;

        File srcFile = new File(srcPath);
        // A missing backup copy gives -1 with size 0.
        if (!srcFile.exists()) {
            metadata.setReturnCode(-1);
            metadata.setFileSize(0);

            return metadata;
        }

        long srcFileModified = srcFile.lastModified();
        metadata.setModifiedDate(srcFileModified);

        File dstFile = new File(dstPath);
        // Create directories if not exists
        File parent = dstFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        long dstFileSize = 0;
        long dstFileModified = 0;
        // Restore has no overwrite switch: an existing file with the same date and size as the
        // backup is left alone and reported as 2.
        if (dstFile.exists()) {
            overWrite = true;

            long srcFileSize = srcFile.length();

            dstFileModified = dstFile.lastModified();
            dstFileSize = dstFile.length();
            if (srcFileModified == dstFileModified && srcFileSize == dstFileSize) {
                copyFlag = false;
                metadata.setReturnCode(2);
                metadata.setFileSize(srcFileSize);
            }
        }

        if (copyFlag) {
            int retry = 0;
            long result = 0;

            do {
                result = copyFile(srcFile, dstFile,handler);

                retry++;

                if (retry >= MAX_RETRY_CNT) {
                    break;
                }
            } while (result < 0);

            if (result >= 0) {
                if (overWrite) {
                    metadata.setReturnCode(3);
                } else {
                    metadata.setReturnCode(1);
                }
                metadata.setFileSize(result);

                // Only copied files are queued for the media scanner, so skipped files (code 2)
                // are not rescanned.
                if (scanner != null) {
                    scanner.addScanFile(dstPath);
                }
            } else {
                metadata.setReturnCode((int)result);
                metadata.setFileSize(0);
                return metadata;
            }
        }

        return metadata;
    }

    /**
     * Both copiers return the source length on success, -99 when stopped, -100 when the device is
     * full, -11 (channels) or -2 (streams) when a file cannot be opened, and -1 for other
     * failures.
     */
    public long copyFile(File srcFile, File dstFile,Handler handler)
    {
        if (srcFile.length() < CHANNEL_COPY_LIMIT) {
            return copyFileViaChannels(srcFile, dstFile,handler);
        } else {
            return copyFileViaStreams(srcFile, dstFile,handler);
        }
    }

    /**
     * Same size dispatch for the Optimem copiers, which poll the default shared preference
     * OptimemISStopNow instead of bStopBackup.
     */
    public long copyFileOptimem(File srcFile, File dstFile, Handler handler) {
        if (srcFile.length() < CHANNEL_COPY_LIMIT) {
            return copyFileViaChannelsOptimem(srcFile, dstFile, handler);
        } else {
            return copyFileViaStreamsOptimem(srcFile, dstFile,handler);
        }
    }

    /**
     * Copies into <destination>.copying in 1 KB transferTo calls and swaps it in at the end, so
     * the real destination is touched only after the whole source has been transferred.
     */
    private long copyFileViaChannelsOptimem(File srcFile, File dstFile, Handler handler) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        File copyingFile = null;
        long lastModify = srcFile.lastModified();
        boolean isStopNow = false;
        try {
            copyingFile = new File(dstFile.getAbsolutePath() + ".copying");
            inChannel= new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(copyingFile).getChannel();


            int bSize = 1024;
            long maxCount = inChannel.size();

            long count;
            long totalWroten = 0;

            SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Read once before the loop and again at the start of each pass; a stop seen inside a
            // pass still lets that pass move its chunk, and the loop exits at the next check.
            isStopNow = sPreferences.getBoolean("OptimemISStopNow", false);

            while ((totalWroten < maxCount) && !isStopNow) {
                isStopNow = sPreferences.getBoolean("OptimemISStopNow", false);
                // transferTo takes an explicit position and leaves the input channel's own
                // position unchanged, so totalWroten is what moves the read forward. A result of
                // zero or less ends the loop instead of spinning.
                count = inChannel.transferTo(totalWroten, bSize, outChannel);
                if (count <= 0) {
                    break;
                }
                totalWroten += count;

                if (handler != null) {
                    // Message 122 carries this chunk's byte count in arg1, and message 3 carries
                    // progress from 0 to 1000. Example: 3072 of 4096 bytes gives 1000*3072/4096 =
                    // 750.
                    Message.obtain(handler, 122, (int)count, 0, null).sendToTarget();

                    if (maxCount > 0) {
                        int percent = (int)((long)(1000) * totalWroten / maxCount);
                        Message.obtain(handler, 3, percent, 0, null).sendToTarget();
                    }
                }

            }

        } catch (FileNotFoundException fe) {
            if (fe != null) {
                Log.e(TAG, fe.getMessage(), fe);
            }

            return -11;
        } catch (IOException ie) {
            if (ie != null) {
                Log.e(TAG, ie.getMessage(), ie);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            // Full storage is recognised from the exception text and returned as -100; any other
            // I/O failure gives -1. Either way the partial .copying file has been deleted first.
            boolean lowStorage = ie.getMessage() != null && ie.getMessage().contains("No space left on device");
            if (lowStorage) {
                return -100;
            } else {
                return -1;
            }

        }finally {
            // A return inside finally replaces any value from the catch blocks, so a failing close
            // turns every outcome, -100 and -11 included, into -1.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return -1;
            }
        }

        File tmpFile = null;
        // A stop deletes the partial copy and returns -99 without touching the destination.
        if (isStopNow) {
            if (copyingFile != null) {
                copyingFile.delete();
            }
            return -99;
        } else {
            // renameTo depends on the platform when the target exists, so the old file is removed
            // first; a failed delete is only logged, and the rename result still decides the
            // return.
            if (dstFile.exists()) {
                if (!dstFile.delete()) {
                    Log.d(TAG,"destination Delete failed....");
                }
            }
            tmpFile = copyingFile;
            if (tmpFile.renameTo(dstFile)) {
                // The stamp uses the source time taken before the copy; if it cannot be set this
                // is only logged. The returned length is read from the source again at this point.
                if (!dstFile.setLastModified(lastModify)) {
                    Log.i(TAG,"Can not modify lastModified");
                }
                return srcFile.length();
            } else {
                Log.d(TAG,"Rename failed....");
                return -1;
            }
        }
    }

    /**
     * Stream form of the Optimem copy with a 2 KB buffer. The stop preference, temporary file,
     * progress messages and final swap work as in the channel form, but a file that cannot be
     * opened gives -2 and removes its .copying file.
     */
    private long copyFileViaStreamsOptimem(File srcFile, File dstFile, Handler handler) {

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        File copyingFile = null;
        long lastModify = srcFile.lastModified();
        boolean isStopNow = false;
        try {
            copyingFile = new File(dstFile.getAbsolutePath() + ".copying");

            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(copyingFile);

            int bSize = 2048;
            byte[] buf = new byte[bSize];
            int count;
            long totalWroten = 0;
            long maxCount = srcFile.length();

            SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            isStopNow = sPreferences.getBoolean("OptimemISStopNow", false);

            // read runs before the stop check, so after a stop is seen one more chunk is read and
            // dropped. A -1 read marks end of file, and a zero-byte read yields the thread and
            // reads again.
            while ((count=inStream.read(buf, 0, bSize)) >= 0 && !isStopNow) {
                isStopNow = sPreferences.getBoolean("OptimemISStopNow", false);

                if (count == 0) {
                    Thread.yield();
                    continue;
                }

                outStream.write(buf, 0, count);

                totalWroten += count;

                if (handler != null) {
                    Message.obtain(handler, 122, count, 0, null).sendToTarget();

                    if (maxCount > 0) {
                        int percent = (int)(((long)1000) * totalWroten / maxCount);
                        Message.obtain(handler, 3, percent, 0, null).sendToTarget();
                    }
                }

            }

            outStream.flush();

        } catch (FileNotFoundException fe) {
            if (fe != null) {
                Log.e(TAG, fe.getMessage(), fe);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            return -2;
        } catch (IOException ie) {
            if (ie != null) {
                Log.e(TAG, ie.getMessage(), ie);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            boolean lowStorage = ie.getMessage() != null && ie.getMessage().contains("No space left on device");
            if (lowStorage ) {
                return -100;
            } else {
                return -1;
            }

        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return -1;
            }
        }

        File tmpFile = null;
        if (isStopNow) {
            if (copyingFile != null) {
                copyingFile.delete();
            }
            return -99;
        } else {
            if (dstFile.exists()) {
                if (!dstFile.delete()) {
                    Log.d(TAG,"destination Delete failed....");
                }
            }
            tmpFile = copyingFile;
            if (tmpFile.renameTo(dstFile)) {
                if (!dstFile.setLastModified(lastModify)) {
                    Log.i(TAG,"Can not modify lastModified");
                }
                return srcFile.length();
            } else {
                Log.d(TAG,"Rename failed....");
                return -1;
            }
        }
    }

    /**
     * Channel copy used by copyFile; its steps match the Optimem channel form, but it stops on the
     * inherited bStopBackup flag. That flag is checked before every 1 KB transfer and again after
     * the loop to choose between -99 and the rename.
     */
    private long copyFileViaChannels(File srcFile, File dstFile,Handler handler) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        File copyingFile = null;
        long lastModify = srcFile.lastModified();
        try {
            copyingFile = new File(dstFile.getAbsolutePath() + ".copying");
            inChannel= new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(copyingFile).getChannel();


            int bSize = 1024;
            long maxCount = inChannel.size();

            long count;
            long totalWroten = 0;

            while ((totalWroten < maxCount) && !bStopBackup) {
                count = inChannel.transferTo(totalWroten, bSize, outChannel);
                if (count <= 0) {
                    break;
                }
                totalWroten += count;

                if (handler != null) {
                    Message.obtain(handler, 122, (int)count, 0, null).sendToTarget();

                    if (maxCount > 0) {
                        int percent = (int)((long)(1000) * totalWroten / maxCount);
                        Message.obtain(handler, 3, percent, 0, null).sendToTarget();
                    }
                }

            }

        } catch (FileNotFoundException fe) {
            if (fe != null) {
                Log.e(TAG, fe.getMessage(), fe);
            }

            return -11;
        } catch (IOException ie) {
            if (ie != null) {
                Log.e(TAG, ie.getMessage(), ie);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            boolean lowStorage = ie.getMessage() != null && ie.getMessage().contains("No space left on device");
            if (lowStorage) {
                return -100;
            } else {
                return -1;
            }

        }finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return -1;
            }
        }

        File tmpFile = null;
        if (bStopBackup) {
            if (copyingFile != null) {
                copyingFile.delete();
            }
            return -99;
        } else {
            if (dstFile.exists()) {
                if (!dstFile.delete()) {
                    Log.d(TAG,"destination Delete failed....");
                }
            }
            tmpFile = copyingFile;
            if (tmpFile.renameTo(dstFile)) {
                if (!dstFile.setLastModified(lastModify)) {
                    Log.i(TAG,"Can not modify lastModified");
                }
                return srcFile.length();
            } else {
                Log.d(TAG,"Rename failed....");
                return -1;
            }
        }

    }

    /**
     * Stream copy used by copyFile for files of 10 MB or more. It uses a 2 KB buffer, sends
     * progress messages 122 and 3, and finishes with the same .copying-then-rename swap that
     * stamps the source's modification time.
     */
    private long copyFileViaStreams(File srcFile, File dstFile,Handler handler) {

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        File copyingFile = null;
        long lastModify = srcFile.lastModified();
        try {
            copyingFile = new File(dstFile.getAbsolutePath() + ".copying");

            inStream = new FileInputStream(srcFile);
            outStream = new FileOutputStream(copyingFile);

            int bSize = 2048;
            byte[] buf = new byte[bSize];
            int count;
            long totalWroten = 0;
            long maxCount = srcFile.length();

            // bStopBackup is tested after each read, so a stop seen here drops the chunk just
            // read. It is tested again after the loop to return -99 instead of renaming.
            while ((count=inStream.read(buf, 0, bSize)) >= 0 && !bStopBackup) {
                if (count == 0) {
                    Thread.yield();
                    continue;
                }

                outStream.write(buf, 0, count);

                totalWroten += count;

                if (handler != null) {
                    Message.obtain(handler, 122, count, 0, null).sendToTarget();

                    if (maxCount > 0) {
                        int percent = (int)(((long)1000) * totalWroten / maxCount);
                        Message.obtain(handler, 3, percent, 0, null).sendToTarget();
                    }
                }


            }

            outStream.flush();

        } catch (FileNotFoundException fe) {
            if (fe != null) {
                Log.e(TAG, fe.getMessage(), fe);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            return -2;
        } catch (IOException ie) {
            if (ie != null) {
                Log.e(TAG, ie.getMessage(), ie);
            }

            if (copyingFile != null) {
                copyingFile.delete();
            }

            boolean lowStorage = ie.getMessage() != null && ie.getMessage().contains("No space left on device");
            if (lowStorage ) {
                return -100;
            } else {
                return -1;
            }

        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }

                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return -1;
            }
        }

        File tmpFile = null;
        if (bStopBackup) {
            if (copyingFile != null) {
                copyingFile.delete();
            }
            return -99;
        } else {
            if (dstFile.exists()) {
                if (!dstFile.delete()) {
                    Log.d(TAG,"destination Delete failed....");
                }
            }
            tmpFile = copyingFile;
            if (tmpFile.renameTo(dstFile)) {
                if (!dstFile.setLastModified(lastModify)) {
                    Log.i(TAG,"Can not modify lastModified");
                }
                return srcFile.length();
            } else {
                Log.d(TAG,"Rename failed....");
                return -1;
            }
        }
    }

    @Override
    public int restoreFileFromCloud(List<MetadataEntity> metadataList, MediaScanner scanner, Handler handler) {
        Log.e("tracer","restoreFileFromCloud");

        int result = 1;
        if (metadataList.size() > 0) {
            result = -1;
        }
        for (MetadataEntity metadata : metadataList) {
            MetadataEntity retEntity = restoreFile(metadata, scanner, handler);

            result = retEntity.getReturnCode();

            if (mRestoreHandler != null) {
                long size = retEntity.getFileSize();
                String remoteString = retEntity.getConvertedFilePath();
                // Each outcome goes to the inherited restore handler as message 1801, with the
                // file size cast to int in arg1, the return code in arg2 and the encoded path as
                // the object.
                Message.obtain(mRestoreHandler, 1801, (int)size, result,remoteString).sendToTarget();
            }

            // The loop ends after the current entry when bStopBackup is set, or at the first code
            // below 1, while codes 1, 2 and 3 let it go on. Example: codes 1, 2, -12 stop after
            // the third entry and return -12.
            if (bStopBackup) {
                break;
            }

            if (result < 1) {
                break;
            }

        }

        return result;
    }

}
