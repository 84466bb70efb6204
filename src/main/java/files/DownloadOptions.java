/*
 * Describes the operations a storage source offers, where getScheme is the only method without a
 * default body. The defaults fall into two kinds: callback operations call onError with
 * operationNotAvailableError, and queries return false, 0, null or an empty list. A source
 * overrides just what it supports and inherits refusals for the rest, so callers must treat those
 * refusals and null answers as a normal outcome.
 */
package files;

import android.app.Activity;
import android.app.Service;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.appui.worker.AutoBackupWorker;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import album.AutoBackupWorkerModel;
import album.FileItem;
import album.SpanResult;
import app.files.ErrorFactory;
import d3.CreatedFolder;
import d3.FileInfo;
import d3.FolderStats;
import g3.ProgressListener2;
import model.FileAction;
import model.OperationType;
import model.StorageLocation;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import quota.StorageQuota;
import result.LoginResult2;
import results.DownloadResult;
import results.ShareLinkResult;

/**
 * A storage source (phone, SD card, USB drive, cloud) as the rest of the app sees it.
 * Operations a source lacks report the "operation not available" error through their callback.
 */
public interface DownloadOptions {

    /**
     * Scheme of the URIs this source builds for its items.
     */
    String getScheme();

    /**
     * Each callback default calls onError on the calling thread before returning and never calls
     * onSuccess.
     */
    default void login(String path, Activity activity, StorageLocation location, ResultCallback<LoginResult2> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void logout(ResultCallback<Void> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    /**
     * A source that does not override this counts as not connected.
     */
    default boolean isConnected() {
        return false;
    }

    /**
     * By default a source is read-only.
     */
    default boolean isWritable() {
        return false;
    }

    default boolean isRemote() {
        return false;
    }

    default boolean checkSafPermission() {
        return false;
    }

    /**
     * The default answers false for every item.
     */
    default boolean isFile(FileItem item) {
        return false;
    }

    /**
     * Defaults to 0 for a source that does not override it.
     */
    default long getSyncInterval() {
        return 0L;
    }

    /**
     * Null means the source offers no hash, so callers must check for it.
     */
    default String getFileHash(FileItem item) {
        return null;
    }

    default Uri getFileUri(FileItem item) {
        return null;
    }

    default Uri getThumbnailUri(FileItem item) {
        return null;
    }

    /**
     * Null by default, so callers must handle a missing stream.
     */
    default InputStream openInputStream(FileItem item) {
        return null;
    }

    /**
     * The default writes nothing and leaves the output stream open.
     */
    default void writeToStream(Uri uri, OutputStream outputStream) {
    }

    /**
     * A new, empty and mutable list on each call.
     */
    default List<FileItem> listAllFiles(FileItem folder) {
        return new ArrayList<>();
    }

    default void getMemoryInformation(String id, ResultCallback<SpanResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void getStorageQuota(ResultCallback<StorageQuota> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void getImageDimensions(String id, FileItem item, ResultCallback<FileInfo> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void getSizeInfo(String id, FileItem item, ResultCallback<FolderStats> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void getShareLink(String id, FileItem item, ResultCallback<ShareLinkResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void getUsableFileUri(String id, FileItem item, ResultCallback<DownloadResult> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    /**
     * Like the other callback defaults, this fails right away with operationNotAvailableError.
     */
    default void testWritePermissions(String id, FileItem item, ResultCallback<CreatedFolder> callback, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void createFolder(FileItem parent, String name, ResultCallback<FileItem> callback, AppCompatActivity activity, FileAction action) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void renameFile(FileItem item, String newName, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void deleteFile(AdvancedAsyncTask task, FileItem item, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void copyFile(AdvancedAsyncTask task, FileItem item, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void moveFile(AdvancedAsyncTask task, FileItem item, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    default void uploadFile(AdvancedAsyncTask task, FileItem item, FileItem destination, String fileName, FileAction action, InputStream inputStream, long size, ProgressListener2 progressListener, ResultCallback<FileItem> callback, OperationType operationType, AppCompatActivity activity) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    /**
     * The default fails right away, before touching the service or the worker.
     */
    default void backupContacts(AdvancedAsyncTask task, String name, int contactCount, FileItem destination, ResultCallback<FileItem> callback, AppCompatActivity activity, Service service, AutoBackupWorker worker) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    /**
     * Null means no auto-backup details are stored for this source.
     */
    default AutoBackupWorkerModel fetchAutoBackupDetails() {
        return null;
    }

    /**
     * The default fails right away without writing anything to the destination.
     */
    default void uploadAutoBackupWorkerModel(AutoBackupWorkerModel model, String fileName, FileItem destination, ResultCallback<FileItem> callback) {
        callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }
}
