package com.valtalix.mz.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * What the Box, SugarSync and Google Docs managers share, in the other managers' ways: the
 * sign-in, folder hash and scan status kept in the settings under the service's name, a download
 * written to the local path its caller gives (else to the service's folder on the memory card),
 * and a restore that downloads each backed-up file back to where it was.
 */
public abstract class StoredKeysCloudManager extends AbstractCloudManager {
    private final String mName;

    protected StoredKeysCloudManager(String name) {
        mName = name;
    }

    /** The content of a file on the service, or null when it can't be had. */
    protected abstract InputStream openFile(Context context, MetadataEntity entity) throws IOException;

    protected String getKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(mName + "_" + key, null);
    }

    /** Stores keys and values, given in turns; a null value removes its key. */
    protected boolean putKeys(Context context, String... keysAndValues) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) edit.remove(mName + "_" + keysAndValues[i]);
            else edit.putString(mName + "_" + keysAndValues[i], keysAndValues[i + 1]);
        }
        return edit.commit();
    }

    /** The user's name, password and token; an empty token leaves the one kept. */
    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity credential) {
        String token = credential.getToken();
        return putKeys(context, "user", credential.getUser(), "pass", credential.getPass(),
                "token", token == null || token.isEmpty() ? getKey(context, "token") : token);
    }

    @Override
    public CloudAuthEntity getAuthKeys(Context context) {
        CloudAuthEntity keys = new CloudAuthEntity();
        keys.setUser(getKey(context, "user"));
        keys.setPass(getKey(context, "pass"));
        keys.setToken(getKey(context, "token"));
        return keys;
    }

    @Override
    public void clearPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(mName + "_")) edit.remove(key);
        }
        edit.commit();
    }

    @Override
    public void setCloudFolderHash(Context context, String hash) {
        putKeys(context, "folder_hash", hash);
    }

    @Override
    public String getCloudFolderHash(Context context) {
        return getKey(context, "folder_hash");
    }

    @Override
    public boolean storeScanStatus(Context context, int status) {
        return putKeys(context, "scan_status", String.valueOf(status));
    }

    @Override
    public int getScanStatus(Context context) {
        String status = getKey(context, "scan_status");
        return status == null ? -99 : Integer.parseInt(status);
    }

    @Override
    public String getOtgDownloadFolder() {
        return mName;
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity entity, Context context, Handler handler,
            boolean bBackup, boolean bRetry, MediaScanner scanner) {
        return getFileFromCloud(entity, context, handler, true, true, scanner);
    }

    @Override
    public MetadataEntity getFileFromCloudContacts(MetadataEntity entity, Context context, Handler handler,
            boolean bOverwrite, boolean bBackup, MediaScanner scanner) {
        return getFileFromCloud(entity, context, handler, bOverwrite, bBackup, scanner);
    }

    /**
     * Codes as the other managers give them: 1 written, 2 already there, 3 written over, -14 not
     * signed in, -997 no memory card, -999 not on the service, -99 cancelled, -1 failed.
     */
    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity entity, Context context, Handler handler,
            boolean checkExist, boolean canCancel, MediaScanner scanner) {
        entity.setReturnCode(-1);
        if (renewAuthenticate(context, true) != 1) {
            entity.setReturnCode(-14);
            return entity;
        }
        String localPath = entity.getLocalFilePath();
        if (localPath == null || localPath.isEmpty()) {
            StoragePathConverter storages = StoragePathConverter.getInstance();
            if (!storages.isExistUserStorage()) {
                entity.setReturnCode(-997);
                return entity;
            }
            localPath = storages.getUserStorageDirectoryPath() + File.separator + mName + File.separator
                    + entity.getFileName();
        }
        File local = new File(localPath);
        boolean existed = checkExist && local.exists();
        if (existed && (handler != null || (entity.getModifiedDate() == local.lastModified()
                && entity.getFileSize() == local.length()))) {
            entity.setReturnCode(2);
            return entity;
        }
        if (entity.getDownloadCopyItem() == 3) local = new File(Utils.makeNewName(localPath));
        local.getParentFile().mkdirs();
        try (InputStream in = openFile(context, entity)) {
            if (in == null) {
                entity.setReturnCode(-999);
                return entity;
            }
            try (OutputStream out = new FileOutputStream(local)) {
                byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (canCancel && getProcessCancel()) break;
                    out.write(buffer, 0, n);
                    if (handler != null) Message.obtain(handler, 122, n, 0, null).sendToTarget();
                }
            } catch (IOException e) {
                local.delete();
                throw e;
            }
        } catch (IOException e) {
            return entity;
        }
        entity.setLocalFilePath(local.getPath());
        if (canCancel && getProcessCancel()) {
            local.delete();
            entity.setReturnCode(-99);
            return entity;
        }
        if (entity.getModifiedDate() > 0) local.setLastModified(entity.getModifiedDate());
        if (scanner != null) scanner.addScanFile(local.getPath());
        entity.setReturnCode(existed ? 3 : 1);
        return entity;
    }

    /** The last backup's list of files, from the backup folder (a file named by the service). */
    @Override
    public MetadataEntity getBackupMetadata(Context context, int serviceMode) {
        MetadataEntity entity = new MetadataEntity();
        entity.setFileName(BackupFilesMetadata.getXmlFileName(getCloudType(), 1));
        entity.setLocalFilePath(BackupFilesMetadata.getXmlFilePath(context, getCloudType(), serviceMode));
        entity.setCloudFilePath(backupMetadataPath(context, entity.getFileName()));
        MetadataEntity result = getFileFromCloud(entity, context, null, false, false, null);
        return result.getReturnCode() == 1 ? result : null;
    }

    /** Where the service keeps a file of the backup folder, as openFile reads it. */
    protected abstract String backupMetadataPath(Context context, String fileName);

    /** Downloads each backed-up file back to the storage it came from, telling the handler. */
    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList, StoragePathConverter paths,
            MediaScanner scanner, Handler handler) {
        if (restoreList == null) return -1;
        int code = 1;
        setProcessCancel(false);
        for (MetadataEntity item : restoreList) {
            if (getProcessCancel()) return -99;
            String from = item.getConvertedFilePath();
            String to = paths.decodeApcpPath(from);
            item.setCloudFilePath(item.getUniqueValue());
            if (to == null) {
                code = paths.isFixedPath(from) && paths.getFixedStorageCount() <= 1 ? -15 : -11;
            } else if (!MmmSettingsManager.getInstance().isAvailableNetworkBySettings(context)) {
                code = -999;
            } else {
                item.setLocalFilePath(to);
                code = getFileFromCloud(item, context, handler, true, true, scanner).getReturnCode();
            }
            if (mRestoreHandler != null) {
                Message.obtain(mRestoreHandler, 1801, (int) item.getFileSize(), code, from).sendToTarget();
            }
            if (code < 1) break;
        }
        return code;
    }
}
