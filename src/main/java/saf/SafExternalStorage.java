/*
 * Copies, moves, deletes, renames, creates and uploads files on the removable SD card volume
 * through the Storage Access Framework document tree. Each such operation first checks the device.
 * When the device does not use UTF-16, is Android R or newer, or is a legacy device, the call goes
 * to the parent source. Otherwise the work is wrapped in a job that runs at once when access is
 * known. If access is not known, the job waits in pendingJobs while the user is asked to grant the
 * card's tree, and onActivityResult persists that grant and then runs or fails the queued jobs on
 * a background thread. Jobs turn paths into document entries through a per-path cache and update
 * the media store after each change.
 */
package saf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.dialog.SafInfoDialog;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import album.LocalFileItem;
import album.Span;
import album.SpanResult;
import album.UriStorageItem;

import app.browse.TreeNode;
import app.tasks.FileRepository;
import e3.DeleteResult;
import documents.DocumentEntry;
import app.files.ErrorFactory;
import d3.CreatedFolder;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;
import files.DownloadOptions;
import files.Task2;
import result.ActivityResultHolder;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;
import mime.MimeHelper;
import app.permission.StorageManager2;
import quota.StorageQuota;
import analytics.StringCallback;
import app.fileop.FileOpResult;
import app.storage.FileLister;
import app.storage.ReplaceDialogController;
import app.volume.VolumeInfo;
import model.FileAction;
import model.FileCategory;
import model.OperationType;
import model.StorageLocation;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class SafExternalStorage extends LocalFileSource {
    /**
     * Splits a name into a base, an optional "(n)" counter and the last extension. The first group
     * is lazy and matches() must cover the whole name, so "a.b(4).txt" gives base "a.b", count 4
     * and extension ".txt", and "report.tar.gz" gives base "report.tar" and extension ".gz".
     */
    static final Pattern DUPLICATE_NAME_PATTERN = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
    /**
     * Set only after the user's SD card grant has been confirmed, by onActivityResult or
     * checkSafPermission. Copy, move, delete, clean-up and upload run their jobs at once only
     * while this is true; otherwise they queue the job.
     */
    private boolean safPermissionGranted = false;
    /**
     * Jobs waiting for the SD card grant. The first job added to an empty list triggers the
     * prompt, and onActivityResult drains the list.
     */
    private List<SafJob> pendingJobs = new ArrayList<>();
    /**
     * Document entries keyed by file path, filled by getDocumentForPath for each folder level it
     * resolves. Renames remove an entry and folder deletes clear the map, so entries for paths
     * that have changed are not reused.
     */
    private Map<File, DocumentEntry> documentCache;
    /**
     * Media store items for upload destination folders, keyed by folder. The whole map is cleared
     * after a folder delete, and a rename removes the old path's entry.
     */
    private Map<File, FileItem> metadataCache;

    public SafExternalStorage() {
        documentCache = new HashMap<>();
        metadataCache = new HashMap<>();
    }

    /**
     * Deletes one item through the storage manager and blocks until its callback fires. The caller
     * then creates the replacement file. On error or interrupt the final callback gets the error,
     * and false is returned so that the caller stops.
     */
    private boolean deleteFileSync(final FileItem source, AppCompatActivity activity, final ResultCallback<FileItem> finalCallback) {

        // The latch lets this thread wait for the asynchronous delete. The one-element array
        // carries the failure flag out of the anonymous callback, because captured locals must be
        // effectively final.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] failed = new boolean[1];
        List<FileItem> mSourceList = new ArrayList<>();
        mSourceList.add(source);
        final ResultCallback<DeleteResult> callback = new ResultCallback<DeleteResult>() {

            @Override
            public void onSuccess(DeleteResult deleteResult) {
                latch.countDown();
            }

            @Override
            public void onError(TreeNode error) {
                Timber.d("Error in file delete to replace new : %s", source.getName());
                failed[0] = true;
                // The error goes to the caller's callback here, so when this method returns false
                // the caller only has to stop and must not report the error again.
                finalCallback.onError(error);
                latch.countDown();

            }
        };

        // The delete goes through the shared storage manager as a one-item list tagged as a user
        // operation, not through this source's own jobs.
        StorageManager2.getInstance().requestDeleteFiles(mSourceList, OperationType.USER, callback, activity, null);

        try {
            // Blocks until one of the two callbacks counts down. If the callback arrives before
            // the wait starts, the latch is already at zero and this returns at once.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            // An interrupt is reported as an unknown error. The delete request itself is not
            // cancelled here.
            finalCallback.onError(ErrorFactory.getInstance().unknownError());
            return false;
        }
        return !failed[0];
    }

    private boolean fileExists(String nameToSave, File parentFile) {
        // Builds the candidate path with a literal "/" and checks it on the plain file system, not
        // through the document provider.
        String newPath = parentFile.getPath() + "/" + nameToSave;
        File newFile = new File(newPath);
        return newFile.exists();
    }

    // Appends or increments a "(n)" counter before the extension until no file with that name exists
    private String makeUniqueName(String name, File parentFile) {
        // The counter is read from the existing name and then incremented before each existence
        // check. For example, "photo(2).jpg" first tries "photo(3).jpg", and "notes", which has no
        // counter or extension, first tries "notes(1)".
        Matcher matcher = DUPLICATE_NAME_PATTERN.matcher(name);
        if (matcher.matches()) {
            String baseName = matcher.group(1);
            String countText = matcher.group(2);
            String extension = matcher.group(3);
            if (extension == null) {
                extension = "";
            }
            int count;
            if (countText != null) {
                count = Integer.parseInt(countText);
            } else {
                count = 0;
            }
            String candidate;
            // Keeps counting until fileExists finds no such name in parentFile, so the result
            // never repeats the counter the name started with.
            do {
                count++;
                candidate = baseName + "(" + count + ")" + extension;
            } while (fileExists(candidate, parentFile));
            name = candidate;
        }
        return name;
    }

    /**
     * Rebuilds a parent folder that no longer exists on disk. It appends one path segment below
     * the volume root at a time and resolves each level through findDocumentFile, which creates
     * any folder it cannot find. The walk stops at the first level whose document reports that it
     * does not exist, and the path built so far is returned, so the caller must check exists()
     * again.
     */
    private File findMissingPath(File file) {
        String parentPath = file.getAbsolutePath();

        // Splits on the root path plus the separator. With root "/storage/X", the path
        // "/storage/X/DCIM/Trip" gives pieces "" and "DCIM/Trip". A path outside the root gives a
        // single piece, and the result is then the root itself.
        String[] pathFolders = parentPath.split(getRootPath() + File.separator);

        String pathFolder = getRootPath();

        if (pathFolders != null && pathFolders.length >= 2) {
            String path = pathFolders[1];

            if (path != null) {
                String[] folderNames = path.split(File.separator);
                for (String folderName : folderNames) {
                    pathFolder += File.separator + folderName;

                    DocumentEntry parentFile = findDocumentFile(new File(pathFolder));
                    if (parentFile != null) {
                        if (!parentFile.exists()) {
                            Timber.d("File created again %s", pathFolder);
                            break;
                        }
                    }
                }
            }
        }

        return new File(pathFolder);
    }

    /**
     * This method copies a file to the sd card via the document entry
     *
     * @param sourceFile
     * @param copiedFile
     * @param listener
     * @throws IOException
     */
    private void copyFileToDocument(File sourceFile, DocumentEntry copiedFile, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        // A missing source file is rethrown as FileNotFoundException before any document data is
        // written.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            throw e;
        }

        // The source length is the total for progress reports and decides the buffer size.
        long totalSize = sourceFile.length();

        // use document file to write file info
        writeStreamToDocument(inputStream, totalSize, copiedFile, listener, task);
    }



    /*
     * This method is used for copy files to sd card via the document entry
     */
    private void writeStreamToDocument(InputStream inputStream, long totalSize, DocumentEntry copiedFile, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        // Opens the document's content through the content resolver and copies the stream into it,
        // reporting the running byte count after each write. A null document or a null output
        // stream makes it return without writing anything and without throwing.
        OutputStream outputStream = null;
        try {
            if (null != copiedFile) {
                outputStream = BaseApp.getAppContext().getContentResolver().openOutputStream(copiedFile.getUri());

                if (null != outputStream) {

                    // The buffer grows with the expected size; see chooseBufferSize.
                    int READ_BUFFER_SIZE = chooseBufferSize(totalSize);

                    final byte[] buffer = new byte[READ_BUFFER_SIZE];

                    int read;
                    long totalRead = 0;

                    while ((read = inputStream.read(buffer)) != -1) {
                        // Cancellation is checked once per buffer. On cancel, the partly written
                        // document is flushed, closed and deleted, and the loop ends without an
                        // exception, so callers check isCancelled afterwards.
                        if (!task.isCancelled()) {
                            outputStream.write(buffer, 0, read);
                            totalRead += read;
                            listener.onProgress(totalRead, totalSize);
                        } else {
                            outputStream.flush();
                            outputStream.close();
                            copiedFile.delete();
                            break;
                        }
                    }
                }
            }
        } finally {
            // Closes both streams whether the copy finished, was cancelled or threw. This includes
            // the caller's input stream, which cannot be read again after this call.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Picks the read buffer from the total size. For example, a 5 MB file uses 2 MB, a 100 MB file
     * uses 4 MB, and a 1 GB file uses 8 MB. A zero or unknown size falls in the smallest band.
     */
    public int chooseBufferSize(long totalSize) {
        int READ_BUFFER_SIZE;

        if (totalSize < 10 * 1024 * 1024) {
            READ_BUFFER_SIZE = 2 * 1024 * 1024;
        } else if (totalSize < 400 * 1024 * 1024) {
            READ_BUFFER_SIZE = 4 * 1024 * 1024;
        } else {
            READ_BUFFER_SIZE = 8 * 1024 * 1024;
        }
        return READ_BUFFER_SIZE;
    }

    // Deletes the source once the copy is done, then scans the copied file
    private void copyFileViaHandler(AdvancedAsyncTask task, File cpFile, final FileItem source, final FileItem destination, final ResultCallback<FileItem> callback, AppCompatActivity activity) {
        // When the task is already cancelled, nothing is done and the callback receives no result.
        if (!task.isCancelled()) {
            // The adapter is looked up for the source item rather than taken from this source. An
            // adapter that is a FileRepository removes the item through cleanUpFile; any other
            // adapter uses deleteFile with the task.
            DownloadOptions adapter = StorageManager2.getInstance().getSourceAdapter(source);

            ResultCallback<FileItem> resultCallback = new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem fileItem) {

                    // Only once the source has been removed is the new item added to the metadata
                    // store and the copied file scanned. The final callback receives destination
                    // through FileOpResult.
                    StorageManager2.getInstance().getMetadataStore().addEntry(fileItem);
                    FileOpResult fileOpResult = new FileOpResult(destination, callback);
                    scanFiles(cpFile, fileOpResult, FileAction.COPY_TO);

                }

                @Override
                public void onError(TreeNode error) {
                    callback.onError(error);
                }
            };
            if (adapter instanceof FileRepository) {
                ((FileRepository) adapter).cleanUpFile(source, resultCallback, activity);
            } else {
                adapter.deleteFile(task, source, resultCallback, activity);
            }
        }

    }

    /**
     * Fails the callback with operationNotAvailable for path and returns true when the device is
     * legacy and the KitKat write flag is not set. The caller must stop when this returns true.
     */
    private boolean rejectOnKitKat(ResultCallback<?> callback, String path) {
        if (DeviceInfo.getInstance().isLegacyDevice() && !AppPreferences.getInstance().hasWritePermissionKitkat()) {
            Timber.d("Operation not available for kitkat");
            callback.onError(ErrorFactory.getInstance().operationNotAvailable(path));
            return true;
        }
        return false;
    }

    /**
     * Does no file work. testWritePermissions queues it so that, once the grant arrives, its
     * callback receives the source item unchanged, or the permission error if the grant fails.
     */
    private class PassThroughJob extends SafJob {

        private final FileItem source;

        public PassThroughJob(FileItem source, ResultCallback<FileItem> callback) {
            super(callback);
            this.source = source;
        }

        @Override
        public void execute() {
            callback.onSuccess(source);
        }

    }

    /**
     * Creates the folder fileName under parent through the SD card tree. For any action other than
     * NEW_FOLDER, a folder that already exists is returned as a success instead of an error.
     */
    private class CreateFileJob extends SafJob {

        private final FileItem parent;
        private final String fileName;
        private final FileAction operation;

        public CreateFileJob(FileItem parent, String fileName, ResultCallback<FileItem> callback, FileAction operation) {
            super(callback);
            this.parent = parent;
            this.fileName = fileName;
            this.operation = operation;
        }

        @Override
        public void execute() {
            File parentFile = new File(getFilePath(parent));

            // A parent that has vanished is rebuilt level by level by findMissingPath. The job
            // fails with fileNotFound only if the parent still does not exist after that.
            if (!parentFile.exists()) {
                parentFile = findMissingPath(parentFile);
                if (!parentFile.exists()) {

                    Timber.d("ExternalPhoneStorageCreateFileJob Error:parentFolder file does not exist :%s", parentFile.getAbsolutePath());
                    callback.onError(ErrorFactory.getInstance().fileNotFound());
                    return;
                }
            }

            // When the media store knows the parent folder, its item and path are used instead of
            // parent for the rest of the job.
            FileItem mediaStoreBrotherItem = FileCopier.getInstance().queryMediaStore(parentFile);

            FileItem mainItem = parent;

            if (mediaStoreBrotherItem != null) {
                parentFile = new File(getFilePath(mediaStoreBrotherItem));
                mainItem = mediaStoreBrotherItem;
            }

            Uri parentUri = buildBaseUri(mainItem);
            // The new folder's uri is built from the parent uri and fileName, and its path is
            // checked on the file system before any document call.
            Uri createdFolderUri = BackupFileManager.getInstance().buildChildUri(parentUri, fileName);
            File createdFolder = new File(createdFolderUri.getPath());

            // An existing folder is never created again. NEW_FOLDER reports alreadyExists, and
            // other actions receive the existing folder as the result.
            if (createdFolder.exists()) {
                if (operation == FileAction.NEW_FOLDER) {
                    callback.onError(ErrorFactory.getInstance().alreadyExists());
                } else {
                    FileItem newFolder = new LocalFileItem(createdFolderUri, createdFolder);
                    callback.onSuccess(newFolder);
                }
            } else {
                DocumentEntry mDocumentFile = getDocumentForItem(mainItem);
                if (mDocumentFile != null) {
                    DocumentEntry uriDocument = mDocumentFile.createDirectory(createdFolderUri.getLastPathSegment());
                    if (uriDocument != null) {
                        FileItem newFolder = new LocalFileItem(createdFolderUri, createdFolder);
                        FileOpResult fileOpResult = new FileOpResult(newFolder, callback);
                        scanFiles(createdFolder, fileOpResult, FileAction.COPY_TO);
                    } else {
                        // A null directory is reported as notEnoughSpace only when free space is
                        // exactly zero. Any other failure is reported as documentNotCreated.
                        if (getFreeSpace() == 0) {
                            Timber.d("ExternalPhoneStorageCreateFileJob Not enough Space");
                            callback.onError(ErrorFactory.getInstance().notEnoughSpace());

                        } else {
                            Timber.d("ExternalPhoneStorageCreateFileJob failed directory null %s :%s", mainItem.getUri(), fileName);
                            callback.onError(ErrorFactory.getInstance().documentNotCreated());
                        }

                    }
                } else {
                    Timber.d("ExternalPhoneStorageCreateFileJob documentFile null %s :%s", mainItem.getUri(), fileName);
                    callback.onError(ErrorFactory.getInstance().documentNotCreated());
                }
            }
        }
    }

    /**
     * Deletes source through the document tree without the cancel checks, child listing or scan
     * that DeleteFileJob does; cleanUpFile uses it. A file that is already gone counts as deleted
     * once its media store entry has been removed.
     */
    private class ForceDeleteFileJob extends SafJob {

        private final FileItem source;

        public ForceDeleteFileJob(FileItem source, ResultCallback<FileItem> callback) {
            super(callback);
            this.source = source;
        }

        @Override
        public void execute() {
            File documentFile = new File(getFilePath(source));
            if (!documentFile.exists()) {
                FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), documentFile);
                callback.onSuccess(source);
                return;
            }
            Timber.d("Fetching document file");
            boolean result = trySAFFileDelete(documentFile, source);
            Timber.d("Done");
            if (result) {
                FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), documentFile);
                callback.onSuccess(source);
            } else {
                Timber.d("ExternalPhoneStorageDeleteFileForceDeleteJob result false %s", source.getUri());
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            }
        }
    }

    /**
     * Deletes source through the document tree, then removes media store entries for the item and
     * for the files listed below it, and reports through a DELETE scan. A cancelled task returns
     * at each checkpoint without calling the callback.
     */
    private class DeleteFileJob extends SafJob {

        private final FileItem source;
        private final AdvancedAsyncTask task;

        public DeleteFileJob(FileItem source, ResultCallback<FileItem> callback, AdvancedAsyncTask task) {
            super(callback);
            this.source = source;
            this.task = task;
        }

        @Override
        public void execute() {
            File documentFile = new File(getFilePath(source));
            // The visible files below the item are listed before the delete, because the folder
            // can no longer be listed afterwards. Their media store entries are removed once the
            // item is gone.
            List<File> allFileList = FileLister.getInstance().listVisibleFiles(documentFile);
            // A file that is already missing is treated as deleted. Its media store entries are
            // removed, and a DELETE scan reports the result.
            if (!documentFile.exists()) {
                FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), documentFile);
                if (task.isCancelled()) {
                    return;
                }
                FileOpResult fileOpResult = new FileOpResult(source, callback);
                scanFiles(documentFile, fileOpResult, FileAction.DELETE);

                if (allFileList != null && allFileList.size() > 0) {
                    for (File file : allFileList) {
                        FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
                    }
                }
                return;
            }
            Timber.d("Fetching document file");
            // trySAFFileDelete tries the direct document uri first and then walks the tree.
            boolean result = trySAFFileDelete(documentFile, source);
            Timber.d("Done");
            if (result) {
                FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), documentFile);
                if (task.isCancelled()) {
                    return;
                }
                if (allFileList != null && !allFileList.isEmpty()) {
                    for (File file : allFileList) {
                        FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
                    }
                }
                FileOpResult fileOpResult = new FileOpResult(source, callback);
                scanFiles(documentFile, fileOpResult, FileAction.DELETE);
            } else {
                // A failed delete is reported only when the task was not cancelled.
                if (task.isCancelled()) {
                    return;
                }
                Timber.d("ExternalPhoneStorageDeleteFileJob result false %s", source.getUri());
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            }
        }
    }

    /**
     * Renames source to newName through its tree document. It then moves the media store entry,
     * drops cached images and document entries for the old path, and scans the new path.
     */
    private class RenameFileJob extends SafJob {

        private final FileItem source;
        private final String newName;

        public RenameFileJob(FileItem source, String newName, ResultCallback<FileItem> callback) {
            super(callback);
            this.source = source;
            this.newName = newName;
        }

        @Override
        public void execute() {
            File documentFile = new File(getFilePath(source));
            if (!documentFile.exists()) {

                Timber.d("ExternalPhoneStorageRenameFileJob Error:original file does not exist :%s", documentFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().fileNotFound());
                return;
            }
            List<File> allFileList = FileLister.getInstance().listVisibleFiles(documentFile);
            DocumentEntry file = getDocumentForItem(source);
            if (file != null) {
                // The new uri replaces the last segment of source's base uri with newName. The
                // target path is checked on disk first, so a taken name gives alreadyExists
                // without touching the document.
                Uri updatedBaseUri = BackupFileManager.getInstance().buildReplacedUri(buildBaseUri(source), newName);
                File newFile = new File(updatedBaseUri.getPath());
                if (newFile.exists()) {
                    Timber.d("ExternalPhoneStorageRenameFileJob file already exists %s :%s ", source.getUri(), newName);
                    callback.onError(ErrorFactory.getInstance().alreadyExists());
                } else {
                    try {
                        boolean isRenamed = file.renameTo(updatedBaseUri.getLastPathSegment());
                        // A false result from renameTo is reported as a rename failure.
                        if (isRenamed) {

                            // The cached document and media store item for the old path are
                            // dropped, because both caches are keyed by path and the old path no
                            // longer exists.
                            if (!documentCache.isEmpty() && documentCache.containsKey(documentFile)) {
                                documentCache.remove(documentFile);
                            }
                            metadataCache.remove(documentFile);

                            FileItem item = new LocalFileItem(updatedBaseUri, newFile);
                            // Folders skip this update. Files have their media store row moved to
                            // the new path and name.
                            if (!source.getType().equals(FileCategory.FOLDER)) {
                                FileCopier.getInstance().updateMediaStore(BaseApp.getAppContext().getContentResolver(), newFile, getFilePath(item), item.getName(), false, false, true);
                            }

                            // For images, videos and audio, Picasso's cached image for the old uri
                            // is invalidated, and images also have their stored thumbnail deleted.
                            if (source.getType() == FileCategory.IMAGE || source.getType() == FileCategory.VIDEO || source.getType() == FileCategory.AUDIO) {
                                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(source));
                                if (source.getType() == FileCategory.IMAGE) {
                                    deleteThumbnail(source.getUri().getPath());
                                }

                            }

                            // The old path's entry is removed before the new path is scanned with
                            // the extra flag set. For a renamed folder, the child entries are then
                            // removed using the listing taken before the rename.
                            FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), documentFile);
                            FileOpResult fileOpResult = new FileOpResult(item, callback);
                            scanFilesWithFlag(newFile, fileOpResult, FileAction.COPY_TO, true);
                            if (allFileList != null && !allFileList.isEmpty()) {
                                for (File file1 : allFileList) {
                                    FileCopier.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file1);
                                }
                            }
                        } else {
                            callback.onError(ErrorFactory.getInstance().renameFailed(null));
                        }
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();

                        callback.onError(ErrorFactory.getInstance().renameFailed(null));
                    }
                }
            } else {
                Timber.d("ExternalPhoneStorageRenameFileJob documentFile null %s :%s ", source.getUri(), newName);

                callback.onError(ErrorFactory.getInstance().renameFailed(null));
            }
        }
    }

    /**
     * Base for the deferred operations. It holds the callback that both execute() and the
     * permission flow report to, so a queued job can be failed without being run.
     */
    private abstract class SafJob implements Task2 {

        protected final ResultCallback<FileItem> callback;

        public SafJob(ResultCallback<FileItem> callback) {
            this.callback = callback;
        }

        public ResultCallback<FileItem> getCallback() {
            return callback;
        }

    }

    /**
     * Writes an input stream as a new document in destination through the SD card tree and
     * resolves name clashes from the duplicate setting. For MOVE_TO, the source is removed
     * afterwards. The stream is closed in the job's finally block once a destination folder
     * document has been found.
     */
    private class UploadFileJob extends SafJob {

        private final FileItem source;
        private final FileItem destination;
        private final String fileName;
        private final long length;
        private final ProgressListener2 progressListener;
        private final ResultCallback<FileItem> resultCallback;
        private AppCompatActivity activity;
        private OperationType operationType;
        private InputStream stream;
        private FileAction operation;
        private AdvancedAsyncTask task;


        public UploadFileJob(FileItem source, FileItem destination, String fileName, FileAction operation,
                             InputStream inputStream, long size, ProgressListener2 listener, ResultCallback<FileItem> callback, OperationType operationType, AdvancedAsyncTask task, AppCompatActivity activity) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.fileName = fileName;
            this.operation = operation;
            this.length = size;
            this.stream = inputStream;
            this.progressListener = listener;
            this.resultCallback = callback;
            this.task = task;
            this.activity = activity;
            this.operationType = operationType;
        }


        // This function will get the mime based on the extention
        public String getMimeType(FileItem source) {
            // The folder check looks at this job's own source, not the argument. For files, the
            // MIME type comes from the argument's name.
            if (this.source.getType() == FileCategory.FOLDER) {
                return DocumentsContract.Document.MIME_TYPE_DIR;
            }
            return getMimeTypeFromName(source.getName());
        }

        /**
         * Guess a MIME type from a file name. This looks at the extension and returns the
         * MIME type associated with the extension, if any. Otherwise a default MIME type
         * of application/octet-stream is returned.
         */
        public String getMimeTypeFromName(String name) {
            // Uses the text after the last dot, lowercased, so "Clip.MP4" looks up "mp4". A name
            // with no dot, or with an extension the map does not know, gets
            // application/octet-stream.
            int dotPos = name.lastIndexOf('.');
            if (dotPos >= 0) {
                String extension = name.substring(dotPos + 1).toLowerCase();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime != null) {
                    return mime;
                }
            }
            return "application/octet-stream";
        }

        @Override
        public void execute() {

            File destinationFolder = new File(getFilePath(destination));

            // Requires strictly more free bytes than length. With 100 bytes free and a length of
            // 100, the job fails with notEnoughSpace.
            if (getFreeSpace() <= length) {
                Timber.d("ExternalPhoneStorageUploadFileJob Not enough Space");
                resultCallback.onError(ErrorFactory.getInstance().notEnoughSpace());
                return;
            }
            // isDirectory() is also false for a path that does not exist, so a missing destination
            // ends here with notAFolder.
            if (!destinationFolder.isDirectory()) {
                Timber.d(" ExternalPhoneStorageUploadFileJob  Error:destnation folder not a folder :%s %s ", destinationFolder.getAbsolutePath(), source.getUri());
                resultCallback.onError(ErrorFactory.getInstance().notAFolder());
                return;
            }
            if (!destinationFolder.exists()) {
                destinationFolder = new File(getFilePath(destination));
                Timber.d(" ExternalPhoneStorageUploadFileJob  Error:destnation folder does not exist :%s %s ", destinationFolder.getAbsolutePath(), source.getUri());
                if (!destinationFolder.exists()) {
                    resultCallback.onError(ErrorFactory.getInstance().fileNotFound());
                }
            }

            FileItem mediaStoreBrotherItem = null;

            // The media store item for the destination folder is looked up once and then kept in
            // metadataCache. Only found items are cached, so a folder the media store does not
            // know is queried again on every upload.
            if (metadataCache.containsKey(destinationFolder)) {
                mediaStoreBrotherItem = metadataCache.get(destinationFolder);

            } else {
                mediaStoreBrotherItem = FileCopier.getInstance().queryMediaStore(destinationFolder);

                if (mediaStoreBrotherItem != null) {
                    // cache the metadata for future access
                    metadataCache.put(destinationFolder, mediaStoreBrotherItem);
                }

                Timber.d("ExternalPhoneStorageUploadFileJob fetchFileMetaDataFromMediaStore");
            }

            FileItem mainItem = destination;

            // A found media store item replaces destination for building the target path and
            // locating the folder document.
            if (mediaStoreBrotherItem != null) {
                destinationFolder = new File(getFilePath(mediaStoreBrotherItem));
                mainItem = mediaStoreBrotherItem;
            }

            // The target item and path for the upload under the chosen folder. Whether the target
            // exists is recorded before anything is written.
            FileItem destFile = buildTargetFile(source, mainItem);
            final File copiedFile = new File(getFilePath(destFile));

            boolean fileExist = copiedFile.exists();

            // For an existing target, the cached Picasso image and, for images, the thumbnail are
            // dropped before any overwrite.
            if (fileExist) {
                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(destFile));
                if (destFile.getType().equals(FileCategory.IMAGE)) {
                    deleteThumbnail(destFile.getUri().getPath());
                }
            }

            // The folder document comes from the path cache or a tree walk. A null result ends the
            // job with unknownError in the else branch at the bottom.
            DocumentEntry destinationFile = getDocumentForPath(destinationFolder);
            if (destinationFile != null) {
                // Cancellation before any write is reported as unknownError.
                if (task.isCancelled()) {
                    Timber.d("ExternalPhoneStorageUploadFileJob cancelled asyntask.");
                    resultCallback.onError(ErrorFactory.getInstance().unknownError());
                    return;
                }
                try {

                    // The new document is named after the last segment of the source uri.
                    String displayName = source.getUri().getLastPathSegment();

                    String mimeType = getMimeType(source);

                    if (mimeType == null) {
                        Timber.d("ExternalPhoneStorageUploadFileJob mimeType==null");
                        mimeType = URLConnection.guessContentTypeFromStream(stream);
                    }
                    if (fileExist && copiedFile.isFile()) {

                        int duplicateFile;

                        // The backup mapper file is replaced without asking, as in mode 1.
                        if (copiedFile.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                            duplicateFile = 1;
                        } else {
                            // For user operations, the replace dialog is shown unless a remembered
                            // choice exists. The mode is then read from the stored preference.
                            if (operationType == OperationType.USER) {
                                if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                                    ReplaceDialogController.getInstance().showReplaceDialog(source, activity);
                                }
                            }

                            duplicateFile = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();

                            // Operations not started by the user keep the existing file, which is
                            // mode 4.
                            if (operationType != OperationType.USER) {
                                duplicateFile = 4;
                            }
                        }


                        // 1 replaces, 2 keeps both under a new name, 3 cancels, 4 keeps the existing file
                        if (duplicateFile != 0) {
                            switch (duplicateFile) {
                                case 1:
                                    // Replace first deletes the old target synchronously. If that
                                    // delete fails, it has already reported its error, so the job
                                    // only stops.
                                    if (!deleteFileSync(destFile, activity, resultCallback)) {
                                        return;
                                    }
                                    break;
                                case 2:
                                    // Keep both renames the upload, for example "a.jpg" becomes
                                    // "a(1).jpg" or the next free counter in that folder.
                                    displayName = makeUniqueName(displayName, destinationFolder);
                                    break;
                                case 3:
                                    resultCallback.onError(ErrorFactory.getInstance().errorCode(3));
                                    return;
                                case 4:
                                    // Keep existing reports the file already there as the result
                                    // after a scan, and no data is written.
                                    FileItem fileItem = new LocalFileItem(destFile.getUri(), copiedFile);
                                    FileOpResult fileOpResult2 = new FileOpResult(fileItem, resultCallback);
                                    scanFiles(copiedFile, fileOpResult2, FileAction.COPY_TO);
                                    return;
                            }
                        }
                    }


                    // If the provider returns a document whose name differs from displayName, that
                    // document and any existing child named displayName are deleted and creation
                    // is tried once more with the same name.
                    DocumentEntry copiedDocument = destinationFile.createFile(mimeType, displayName);
                    if (copiedDocument != null && !copiedDocument.getName().equals(displayName)) {
                        Timber.d("ExternalPhoneStorageUploadFileJob copiedFile name != displayName");
                        copiedDocument.delete();
                        DocumentEntry documentEntry = destinationFile.findChild(displayName);
                        if (documentEntry != null) {
                            documentEntry.delete();
                        }
                        copiedDocument = destinationFile.createFile(mimeType, displayName);
                    }
                    if (copiedDocument != null) {
                        // writeStreamToDocument returns quietly on cancel, so cancellation is
                        // checked right after and reported as unknownError.
                        writeStreamToDocument(stream, length, copiedDocument, progressListener, task);
                        if (task.isCancelled()) {
                            resultCallback.onError(ErrorFactory.getInstance().unknownError());
                            return;
                        }

                        // A move then removes the source through its own adapter before the scan;
                        // a copy scans the new file directly.
                        if (operation == FileAction.MOVE_TO) {
                            copyFileViaHandler(task, copiedFile, source, new LocalFileItem(destFile.getUri(), copiedFile), resultCallback, activity);
                        } else {
                            FileItem fileItem = new LocalFileItem(destFile.getUri(), copiedFile);
                            FileOpResult fileOpResult = new FileOpResult(fileItem, resultCallback);
                            scanFiles(copiedFile, fileOpResult, FileAction.COPY_TO);
                        }
                    } else {
                        // Fallback when createFile gives null. The target path is deleted on disk,
                        // the document is created with DocumentsContract.createDocument on the
                        // folder uri, and it is then found again by name under the folder before
                        // the write.
                        copiedFile.delete();
                        try {
                            Uri uriDocument = DocumentsContract.createDocument(BaseApp.getAppContext().getContentResolver(), destinationFile.getUri(),
                                    mimeType, displayName);

                            if (uriDocument != null) {
                                DocumentEntry copiedFile1 = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), uriDocument);
                                if (copiedFile1 != null) {
                                    DocumentEntry newCopiedFile = destinationFile.findChild(displayName);
                                    if (newCopiedFile != null) {
                                        writeStreamToDocument(stream, length, newCopiedFile, progressListener, task);
                                        if (task.isCancelled()) {
                                            resultCallback.onError(ErrorFactory.getInstance().unknownError());
                                            return;
                                        }
                                        if (operation == FileAction.MOVE_TO) {
                                            copyFileViaHandler(task, copiedFile, source, new LocalFileItem(destFile.getUri(), copiedFile), resultCallback, activity);
                                        } else {
                                            FileItem fileItem = new LocalFileItem(destFile.getUri(), copiedFile);
                                            FileOpResult fileOpResult = new FileOpResult(fileItem, resultCallback);
                                            scanFiles(copiedFile, fileOpResult, FileAction.COPY_TO);
                                        }
                                    } else {
                                        Timber.d("ExternalPhoneStorageUploadFileJob copiedFile not found in destination folder :%s", source.getUri());
                                        resultCallback.onError(ErrorFactory.getInstance().fileNotFound());
                                    }
                                } else {
                                    Timber.d("ExternalPhoneStorageUploadFileJob copiedFile null :%s", source.getUri());
                                    resultCallback.onError(ErrorFactory.getInstance().fileNotFound());
                                }
                            } else {
                                Timber.d("ExternalPhoneStorageUploadFileJob uriDocument null");
                                resultCallback.onError(ErrorFactory.getInstance().unknownError());
                            }
                        } catch (FileNotFoundException e) {
                            Timber.d("ExternalPhoneStorageUploadFileJob file not found %s", e.getMessage());
                            resultCallback.onError(ErrorFactory.getInstance().fileNotFound());
                        } catch (Exception e) {
                            Timber.e(e);
                            Timber.d("ExternalPhoneStorageUploadFileJob failed");
                            resultCallback.onError(ErrorFactory.getInstance().copyFailed());
                        }
                    }
                } catch (Exception e) {
                    // Any other failure in the write step deletes the target path on disk and
                    // reports unknownError.
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    copiedFile.delete();
                    resultCallback.onError(ErrorFactory.getInstance().unknownError());
                } finally {
                    // The stream is closed whatever the outcome, once the folder document was
                    // found.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    IOUtils.closeQuietly(stream);
                }
            } else {
                Timber.d("ExternalPhoneStorageUploadFileJob documentFile null %s :%s : %s", destFile.getUri(), destination.getUri(), source.getUri());
                resultCallback.onError(ErrorFactory.getInstance().unknownError());
            }
        }
    }


    /**
     * Moves by calling this source's copyFile and then, on success, deleteFile for the source. A
     * folder, or a file for which isSameParent holds, is reported as moved without deleting the
     * source. A cancelled task stops after the copy without calling the callback.
     */
    private class MoveFileJob extends SafJob {

        private final FileItem source;
        private final FileItem destination;
        private final AdvancedAsyncTask task;
        private final ProgressListener2 progressListener;
        private final AppCompatActivity activity;
        private final OperationType operationType;

        public MoveFileJob(AdvancedAsyncTask task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, ProgressListener2 listener, AppCompatActivity activity, OperationType operation) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.task = task;
            this.progressListener = listener;
            this.activity = activity;
            this.operationType = operation;
        }

        @Override
        public void execute() {

            // copyFile and deleteFile go through the public dispatch again, so each may run at
            // once or be queued for permission on its own.
            copyFile(task, source, destination, new ResultCallback<FileItem>() {

                @Override
                public void onError(TreeNode error) {
                    Timber.d("ExternalStorage move file faied original :%s destination : %s error message :%s", source.getUri(), destination.getUri(), error.getKey());
                    callback.onError(error);
                }

                @Override
                public void onSuccess(FileItem result) {

                    if (task.isCancelled()) {
                        return;
                    }

                    if (source.getType() != FileCategory.FOLDER) {
                        if (isSameParent(source, destination)) {
                            callback.onSuccess(result);
                        } else {
                            deleteFile(task, source, new ResultCallback<FileItem>() {

                                @Override
                                public void onError(TreeNode error) {
                                    Timber.d("ExternalStorage delete file faied original :%s destination : %s error message :%s", source.getUri(), destination.getUri(), error.getKey());
                                    callback.onError(error);
                                }

                                @Override
                                public void onSuccess(FileItem deleted) {
                                    callback.onSuccess(result);
                                }
                            }, activity);
                        }
                    } else {
                        callback.onSuccess(result);
                    }
                }
            }, operationType, progressListener, activity);

        }
    }

    /**
     * Copies the original file into destination through the SD card tree, with checks for space,
     * destination type and copying into itself, and clash handling from the duplicate setting.
     * Every outcome goes to the job's callback.
     */
    private class CopyFileJob extends SafJob {

        private final FileItem source;
        private final FileItem destination;
        private final ProgressListener2 progressListener;
        private final AdvancedAsyncTask task;
        private OperationType operationType;
        private final AppCompatActivity activity;

        public CopyFileJob(FileItem source, FileItem destination, ResultCallback<FileItem> callback, AdvancedAsyncTask task, ProgressListener2 progressListener, final AppCompatActivity activity, OperationType operationType) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.progressListener = progressListener;
            this.task = task;
            this.activity = activity;
            this.operationType = operationType;
        }

        @Override
        public void execute() {
            File originalFile = new File(getFilePath(source));
            File destinationFolder = new File(getFilePath(destination));

            if (!originalFile.exists()) {
                Timber.d("ExternalPhoneStorageCopyFileJob Error:original file does not exist :%s", originalFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().fileNotFound());
                return;
            }
            // Needs strictly more free bytes than File.length() of the original.
            if (getFreeSpace() <= originalFile.length()) {
                Timber.d("ExternalPhoneStorageCopyFileJob Not enough Space");
                callback.onError(ErrorFactory.getInstance().notEnoughSpace());

                return;
            }

            // Only an existing directory can be a destination; anything else ends with notAFolder
            // in the final else branch.
            if (destinationFolder.exists() && destinationFolder.isDirectory()) {
                // Copying a folder into itself or into one of its children is refused before any
                // document work.
                if (BackupFileManager.getInstance().isSameOrChild(destination, source)) {
                    Timber.d("ExternalPhoneStorageCopyFileJob Cannot copy folder into self - desstination : %s origin :%s ", destination.getUri(), source.getUri());

                    callback.onError(ErrorFactory.getInstance().cannotCopyIntoSelf());

                    return;
                }

                FileItem mediaStoreBrotherItem = FileCopier.getInstance().queryMediaStore(destinationFolder);

                FileItem mainItem = destination;

                if (mediaStoreBrotherItem != null) {
                    destinationFolder = new File(getFilePath(mediaStoreBrotherItem));
                    mainItem = mediaStoreBrotherItem;
                }

                FileItem destFile = buildTargetFile(source, mainItem);
                File newFile = new File(getFilePath(destFile));

                boolean newFileExist = newFile.exists();

                DocumentEntry destinationFile = getDocumentForPath(destinationFolder);

                if (destinationFile != null) {

                    try {

                        // A folder copy only creates a folder of the same name in the destination
                        // and scans it. This job does not copy the folder's contents.
                        if (originalFile.isDirectory()) {

                            DocumentEntry copiedFile = destinationFile.createDirectory(source.getUri().getLastPathSegment());

                            if (copiedFile != null) {
                                FileItem copyItem = new LocalFileItem(destFile.getUri(), newFile);
                                FileOpResult fileOpResult = new FileOpResult(copyItem, callback);
                                scanFiles(newFile, fileOpResult, FileAction.COPY_TO);
                            } else {
                                callback.onError(ErrorFactory.getInstance().copyFailed());
                            }
                            return;
                        }

                        String displayName = source.getUri().getLastPathSegment();
                        // Clashes use the stored duplicate mode. Unlike uploads, there is no
                        // keep-existing mode here, and the dialog is shown whatever the operation
                        // type.
                        if (newFileExist && newFile.isFile()) {

                            if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                                ReplaceDialogController.getInstance().showReplaceDialog(source, activity);
                            }
                            int duplicateFile = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                            // 1 replaces, 2 keeps both under a new name, 3 cancels
                            if (duplicateFile != 0) {
                                switch (duplicateFile) {
                                    case 1:

                                        // Replacing a file with itself, when the source and the
                                        // target share a parent folder, skips the copy and reports
                                        // the existing file.
                                        if (newFile.getParent().equals(originalFile.getParent())) {
                                            FileItem fileItem = new LocalFileItem(destFile.getUri(), newFile);
                                            FileOpResult fileOpResult2 = new FileOpResult(fileItem, callback);
                                            scanFiles(newFile, fileOpResult2, FileAction.COPY_TO);
                                            return;
                                        }
                                        if (!deleteFileSync(destFile, activity, callback)) {
                                            return;
                                        }

                                        break;
                                    case 2:
                                        displayName = makeUniqueName(displayName, destinationFolder);
                                        break;
                                    case 3:
                                        callback.onError(ErrorFactory.getInstance().errorCode(3));
                                        return;
                                }
                            }
                        }

                        // The MIME type comes from the original file through MimeHelper. The same
                        // name-mismatch retry as in UploadFileJob follows.
                        DocumentEntry copiedFile = destinationFile.createFile(MimeHelper.getInstance().mimeTypeOf(originalFile), displayName);

                        if (copiedFile != null && !copiedFile.getName().equals(displayName)) {
                            copiedFile.delete();
                            DocumentEntry documentEntry = destinationFile.findChild(displayName);
                            if (documentEntry != null) {
                                documentEntry.delete();
                            }
                            copiedFile = destinationFile.createFile(MimeHelper.getInstance().mimeTypeOf(originalFile), displayName);
                        }


                        if (copiedFile != null) {
                            copyFileToDocument(originalFile, copiedFile, progressListener, task);
                            if (task.isCancelled()) {
                                callback.onError(ErrorFactory.getInstance().unknownError());
                                return;
                            }
                            // Cached images for a replaced target are dropped only after the new
                            // content has been written.
                            if (newFileExist) {
                                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(destFile));
                                if (destFile.getType().equals(FileCategory.IMAGE)) {
                                    deleteThumbnail(destFile.getUri().getPath());
                                }
                            }
                            FileItem fileItem = new LocalFileItem(destFile.getUri(), newFile);
                            FileOpResult fileOpResult = new FileOpResult(fileItem, callback);
                            scanFiles(newFile, fileOpResult, FileAction.COPY_TO);
                        } else {
                            // Fallback when createFile gives null. The target path is deleted on
                            // disk and the document is created directly on the folder uri, then
                            // found again by name before the copy.
                            newFile.delete();
                            try {
                                Uri uriDocument = DocumentsContract.createDocument(BaseApp.getAppContext().getContentResolver(), destinationFile.getUri(),
                                        MimeHelper.getInstance().mimeTypeOf(originalFile), displayName);
                                if (uriDocument != null) {
                                    DocumentEntry copiedFile1 = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), uriDocument);
                                    if (copiedFile1 != null) {
                                        DocumentEntry newCopiedFile = destinationFile.findChild(displayName);
                                        if (newCopiedFile != null) {
                                            copyFileToDocument(originalFile, newCopiedFile, progressListener, task);
                                            if (task.isCancelled()) {
                                                callback.onError(ErrorFactory.getInstance().unknownError());
                                                return;
                                            }
                                            if (newFileExist) {
                                                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(destFile));
                                                if (destFile.getType().equals(FileCategory.IMAGE)) {
                                                    deleteThumbnail(destFile.getUri().getPath());
                                                }
                                            }
                                            FileItem fileItem = new LocalFileItem(destFile.getUri(), newFile);
                                            FileOpResult fileOpResult = new FileOpResult(fileItem, callback);
                                            scanFiles(newFile, fileOpResult, FileAction.COPY_TO);
                                        } else {
                                            Timber.d("ExternalPhoneStorageCopyFileJob copiedFile not found in destination folder :%s", source.getUri());
                                            callback.onError(ErrorFactory.getInstance().fileNotFound());
                                        }
                                    } else {
                                        Timber.d("ExternalPhoneStorageCopyFileJob copiedFile null :%s", source.getUri());
                                        callback.onError(ErrorFactory.getInstance().fileNotFound());
                                    }
                                } else {
                                    Timber.d("ExternalPhoneStorageCopyFileJob uriDocument null");
                                    callback.onError(ErrorFactory.getInstance().unknownError());
                                }
                            } catch (FileNotFoundException e) {
                                Timber.d("ExternalPhoneStorageCopyFileJob file not found %s", e.getMessage());
                                callback.onError(ErrorFactory.getInstance().fileNotFound());
                            } catch (Exception e) {
                                Timber.e(e);
                                Timber.d("ExternalPhoneStorageCopyFileJob failed");
                                callback.onError(ErrorFactory.getInstance().unknownError());
                            }
                        }
                    } catch (IOException e) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        callback.onError(ErrorFactory.getInstance().unknownError());
                    }
                } else {
                    Timber.d("ExternalPhoneStorageCopyFileJob documentFile null %s :%s : %s", destFile.getUri(), destination.getUri(), source.getUri());
                    callback.onError(ErrorFactory.getInstance().unknownError());
                }

            } else {
                Timber.d("ExternalPhoneStorageCopyFileJob Error:destnation folder not a folder :%s", destinationFolder.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().notAFolder());
            }
        }
    }

    /**
     * Deletes through a document uri built straight from the path, without walking the tree. A
     * successful folder delete clears both caches, because cached entries for anything below that
     * folder no longer point at real documents. Any exception, or the lack of a document, gives
     * false, so the caller can try the tree route.
     */
    @SuppressLint("NewApi")
    private boolean tryFastDocumentDelete(String str) {
        DocumentEntry sdFile = getFastDocumentFile(BaseApp.getAppContext(), str);
        if (sdFile != null) {

            try {
                Timber.d("tryFastDocumentDelete document uri %s", sdFile.getUri());

                boolean isFolder = sdFile.isFolder();
                boolean isDeleted = sdFile.delete();
                if (isDeleted && isFolder) {
                    boolean isFolderMode = documentCache != null;
                    if (!documentCache.isEmpty() & isFolderMode) {
                        documentCache.clear();
                    }
                    metadataCache.clear();
                }
                return isDeleted;
            } catch (Exception exception) {
                return false;
            }
        }

        return false;
    }

    /**
     * Deletes sourceFile first by the direct uri and then, if that fails, through a tree walk. It
     * returns true when the item is gone or could not be found at all, and false when it still
     * exists. Deleting a folder clears both caches.
     */
    @SuppressLint("NewApi")
    private boolean trySAFFileDelete(File sourceFile, FileItem source) {

        boolean isDeleted = tryFastDocumentDelete(sourceFile.getPath());

        if (!isDeleted) {
            DocumentEntry sdFile = getDocumentForItem(source);
            if (sdFile != null) {
                try {
                    Timber.d("trySAFFileDelete document uri %s", sdFile.getUri());

                    boolean wasFolder = sdFile.isFolder();
                    if (sdFile.exists()) {
                        isDeleted = sdFile.delete();
                        // A false delete is checked again. The cached entry for the path is
                        // dropped, the tree is walked afresh, and the item counts as deleted if it
                        // can no longer be found.
                        if (!isDeleted) {

                            // reset the cached document and look it up again
                            File parentFile = new File(getFilePath(source));
                            if (!documentCache.isEmpty() && documentCache.containsKey(parentFile)) {
                                documentCache.remove(parentFile);
                            }

                            sdFile = getDocumentForItem(source);
                            if (sdFile != null && sdFile.exists()) {
                                Timber.d("Could not delete the file ");
                                isDeleted = false;
                            } else {
                                isDeleted = true;
                            }
                        }
                    } else {
                        // A document that reports it does not exist counts as deleted.
                        Timber.d("trySAFFileDelete document not exist");
                        isDeleted = true;
                    }
                    //checking whether the file is folder then clear the document cache

                    if (wasFolder) {

                        boolean isFolderMode = documentCache != null;
                        if (!documentCache.isEmpty() & isFolderMode) {
                            documentCache.clear();
                        }
                        metadataCache.clear();
                    }
                } catch (Exception e) {
                    // After an exception, isDeleted keeps whatever value it had when the exception
                    // was thrown.
                    Timber.e(e);
                }
            } else {
                // With no document for the item at all, it is treated as deleted.
                Timber.d("trySAFFileDelete document is null");
                isDeleted = true;
            }
        }
        return isDeleted;
    }

    @Override
    public InputStream openInputStream(FileItem item) {
        return null;
    }

    /**
     * Needs a stored tree uri and a path longer than the root path. A null uri, or a path of the
     * root's length or shorter, makes this throw. For example, a tree whose last segment is
     * "XXXX-XXXX:", root "/storage/XXXX-XXXX" and path "/storage/XXXX-XXXX/DCIM/a.jpg" give
     * relative path "DCIM/a.jpg" and a uri ending "/document/XXXX-XXXX%3ADCIM%2Fa.jpg".
     */
    @SuppressLint("NewApi")
    public final DocumentEntry getFastDocumentFile(Context context, String path) {
        Uri sdCardUri = AppPreferences.getInstance().getSdCardDocumentUri();
        String rootPath = getRootPath();
        String rootDocId = sdCardUri.getLastPathSegment().replaceFirst(":", "");
        String relativePath = path.substring(rootPath.length() + 1);
        // Builds the document uri directly instead of walking the tree
        String fullUri = sdCardUri + "/document/" + rootDocId + "%3A" + Uri.encode(relativePath);
        Timber.d("getFastDocumentFile fullUri  %s", fullUri);
        return DocumentEntry.fromSingleUri(context, Uri.parse(fullUri));
    }

    /**
     * Reports whether the stored SD card tree still belongs to the current volume and is still
     * among the app's persisted grants. It returns false when there is no stored uri, no root path
     * or no grant at all.
     */
    @TargetApi(19)
    public boolean hasPersistedPermission() {
        Uri sdCardUri = AppPreferences.getInstance().getSdCardDocumentUri();

        if (sdCardUri == null) {
            return false;
        }

        String selectedUri = getRootPath();

        if (TextUtils.isEmpty(selectedUri)) {
            return false;
        }

        List<UriPermission> permissions = BaseApp.getAppContext().getContentResolver().getPersistedUriPermissions();

        if (permissions.isEmpty()) {
            return false;
        }

        // The root path's last segment is compared, ignoring case, with the tree's document id
        // with its colons removed. For example, root "/storage/XXXX-XXXX" matches a tree id of
        // "XXXX-XXXX:".
        String lastPathSegment = Uri.parse(selectedUri).getLastPathSegment();
        String rootDocId = sdCardUri.getLastPathSegment().replace(":", "");

        boolean isRootUri = lastPathSegment.equalsIgnoreCase(rootDocId);

        // If the id does not match, compare the tree document's name instead
        if (!isRootUri) {

            // On a mismatch, the tree's display name is compared instead. A different or empty
            // name returns false, but a null tree document goes on to the grant check.
            DocumentEntry documentFile = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), sdCardUri);
            if (documentFile != null) {
                String name = documentFile.getName();
                isRootUri = !TextUtils.isEmpty(name) && name.equalsIgnoreCase(lastPathSegment);

                if (!isRootUri) {
                    return false;
                }
            }
        }

        // The stored tree uri must then equal the uri of one of the persisted grants.
        for (UriPermission perm : permissions) {
            if (sdCardUri.equals(perm.getUri())) {
                return true;
            }

        }
        return false;
    }

    /**
     * Checks whether a picked tree uri points at the volume root, first by id and then by display
     * name. Unlike hasPersistedPermission, it does not need a stored uri or a persisted grant. An
     * empty root path gives false.
     */
    private boolean isRootUri(Uri uri) {
        String selectedPath = getRootPath();

        if (TextUtils.isEmpty(selectedPath)) {
            return false;
        }

        String lastPathSegment = Uri.parse(selectedPath).getLastPathSegment();

        String id = uri.getLastPathSegment().replace(":", "");

        boolean isRootUri = lastPathSegment.equalsIgnoreCase(id);

        // If the id does not match, compare the tree document's name instead
        if (!isRootUri) {

            DocumentEntry documentFile = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), uri);
            if (documentFile != null) {
                String name = documentFile.getName();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(lastPathSegment)) {
                    isRootUri = name.equalsIgnoreCase(lastPathSegment);
                }
            }
        }

        return isRootUri;
    }

    // Walks down from the root document to the given file, creating missing folders on the way
    private DocumentEntry findDocumentFile(File file) {


        // Returns null without a stored tree uri or when the canonical path cannot be resolved.
        Uri root = AppPreferences.getInstance().getSdCardDocumentUri();

        if (root == null) {
            return null;
        }
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            return null;
        }

        String parentPath = getRootPath();

        DocumentEntry parentFile = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), root);

        // The root path itself, compared ignoring case, maps to the tree document.
        if (filePath.equalsIgnoreCase(parentPath)) {
            return parentFile;
        }

        // Each segment below the root is found or created in turn. A failed createDirectory leaves
        // null, and the walk ends with null. Unlike getDocumentForPath, this method neither reads
        // nor fills documentCache.
        String[] pathFolders = filePath.substring(parentPath.length() + 1).split("/");

        for (String pathFolder : pathFolders) {
            if (parentFile == null) {
                Timber.e("Returning document null");
                break;
            } else {

                parentPath = parentPath + File.separator + pathFolder;
                Timber.d("Find File %s, %s", parentPath, parentFile.getUri().getPath());

                DocumentEntry destinationFile1 = parentFile.findChild(pathFolder);
                if (destinationFile1 == null) {
                    destinationFile1 = parentFile.createDirectory(pathFolder);
                }

                parentFile = destinationFile1;
            }
        }
        if (parentFile != null) {
            Timber.d("Returning document %s", parentFile.getUri().toString());
        }
        return parentFile;
    }

    /**
     * Returns null without a stored tree uri; otherwise it resolves the item's file path through
     * the cached lookup.
     */
    private DocumentEntry getDocumentForItem(FileItem source) {
        Uri root = AppPreferences.getInstance().getSdCardDocumentUri();
        if (root == null) {
            return null;
        }
        return getDocumentForPath(new File(getFilePath(source)));
    }

    // Finds the document for a path below the root document, caching every level that is found
    private DocumentEntry getDocumentForPath(File file) {

        // A cached document for the exact file is returned without checking that it still exists.
        if (!documentCache.isEmpty()) {
            if (documentCache.containsKey(file)) {
                return documentCache.get(file);
            }
        }

        Uri root = AppPreferences.getInstance().getSdCardDocumentUri();

        if (root == null) {
            return null;
        }
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            return null;
        }

        String parentPath = getRootPath();

        DocumentEntry parentFile = DocumentEntry.fromTreeUri(BaseApp.getAppContext(), root);

        // The root maps to the tree document and is cached under the file as given.
        if (filePath.equalsIgnoreCase(parentPath)) {
            documentCache.put(file, parentFile);
            return parentFile;
        }

        // The canonical path is split below the root. For example, "/storage/X/DCIM/Trip" gives
        // "DCIM" and "Trip", which are resolved as "/storage/X/DCIM" and then
        // "/storage/X/DCIM/Trip". Each level is taken from the cache, or found with findChild and
        // then cached.
        String[] pathFolders = filePath.substring(parentPath.length() + 1).split("/");

        parentPath = getRootPath();

        for (String pathFolder : pathFolders) {

            parentPath = parentPath + File.separator + pathFolder;
            Timber.d("Find File %s, %s", parentPath, parentFile.getUri().getPath());

            File pathFile = new File(parentPath);

            if (!documentCache.isEmpty() && documentCache.containsKey(pathFile)) {
                parentFile = documentCache.get(pathFile);
            } else {
                parentFile = parentFile.findChild(pathFolder);
                if (parentFile != null) {
                    documentCache.put(pathFile, parentFile);
                }
            }

            // A missing level returns null and nothing is created, unlike findDocumentFile. Misses
            // are not cached, so they are searched again on the next call.
            if (parentFile == null) {
                return null;
            }
        }
        Timber.d("Returning document %s", parentFile.getUri().toString());

        documentCache.put(file, parentFile);
        return parentFile;
    }

    @Override
    public Uri getThumbnailUri(FileItem source) {
        return null;
    }

    @Override
    public void getMemoryInformation(String path, ResultCallback<SpanResult> callback) {
        // Reports the SD card volume's used and total bytes as a span for path.
        VolumeInfo volume = getVolumeInfo();
        callback.onSuccess(new SpanResult(path, new Span(volume.getUsedBytes(), volume.getTotalBytes())));
    }

    /**
     * Adds the job to the waiting list and prompts for SD card access only when this job starts
     * the list. If there is no usable activity, the job is failed at once instead.
     */
    @TargetApi(19)
    private void queueJob(final SafJob job, final AppCompatActivity parentActivity) {

        pendingJobs.add(job);

        // Only the job that brings the list to one entry shows a prompt. Later jobs wait for the
        // same answer.
        if (pendingJobs.isEmpty() || pendingJobs.size() != 1) {
            return;
        }

        if (parentActivity != null && !parentActivity.isFinishing()) {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On API level 28 or lower, the volume access intent is tried first, and the
                    // info dialog is shown only when no intent could be created. Newer levels go
                    // straight to the dialog.
                    if (Build.VERSION.SDK_INT <= 28) {
                        if (!requestVolumeAccess(parentActivity)) {
                            new SafInfoDialog(parentActivity, getRootPath()).show();
                        }
                    } else {
                        new SafInfoDialog(parentActivity,getRootPath()).show();
                    }

                }
            });
        } else {
            // Without a live activity no prompt can be shown, so this job is removed and failed
            // with permissionDenied.
            pendingJobs.remove(job);
            job.getCallback().onError(ErrorFactory.getInstance().permissionDenied());
        }
    }

    /**
     * Above API level 29, answers a callback stored in ActivityResultHolder for request code 1908.
     * The callback receives "YES" only on RESULT_OK and is cleared from the holder either way.
     */
    private void handlePermissionResult(int requestCode, int resultCode) {
        if (Build.VERSION.SDK_INT > 29 && requestCode == 1908) {
            if(ActivityResultHolder.getInstance().getCallback() !=null) {
                StringCallback callback = ActivityResultHolder.getInstance().getCallback();
                if (resultCode == Activity.RESULT_OK) {
                    callback.onResult("YES");
                }
                ActivityResultHolder.getInstance().setCallback(null);
            }

        }
    }

    /**
     * Handles the answer to the access prompt for queued jobs. A usable root tree is stored and
     * granted persistably, and the queued jobs then run. Otherwise every queued job is failed with
     * permissionDenied or accessRevoked. The work runs on the async task's thread pool.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {

        // Results that arrive while no jobs are queued are ignored, and so is the holder callback.
        if (pendingJobs.isEmpty()) {
            return;
        }

        if (requestCode != 1908) {
            return;
        }
        handlePermissionResult(requestCode, resultCode);

        // A cancel with no data fails and clears every queued job at once, before the background
        // step.
        if (resultCode != Activity.RESULT_OK && resultData == null) {

            if (!pendingJobs.isEmpty()) {

                TreeNode error = ErrorFactory.getInstance().permissionDenied();

                for (SafJob job : pendingJobs) {
                    Timber.d("not granted saf permission");
                    job.getCallback().onError(error);
                }
                pendingJobs.clear();
            }

            safPermissionGranted = false;
        }

        // The queue is copied and cleared before the background task starts, so jobs queued while
        // it runs start a new prompt.
        final List<SafJob> queuedJobs = new ArrayList<>(pendingJobs);
        pendingJobs.clear();
        new AdvancedAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                TreeNode error = null;

                if (resultCode == Activity.RESULT_OK) {
                    if (resultData != null && resultData.getData() != null) {

                        Uri uri = resultData.getData();

                        // Only a tree for the volume root is accepted. Any other folder gives
                        // accessRevoked for every queued job.
                        boolean isRootUri = isRootUri(uri);

                        if (isRootUri) {

                            // Persist the SD card tree uri
                            AppPreferences.getInstance().setSdCardDocumentUri(uri);

                            BaseApp.getAppContext().grantUriPermission(BaseApp.getAppContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            // taking persistable Uri permissions
                            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                            // Taking the persistable grant is what lets hasPersistedPermission
                            // find this uri after the app restarts.
                            BaseApp.getAppContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                            safPermissionGranted = true;
                        } else {
                            safPermissionGranted = false;
                            error = ErrorFactory.getInstance().accessRevoked();
                        }
                    } else {
                        safPermissionGranted = false;
                        error = ErrorFactory.getInstance().accessRevoked();
                    }
                } else {
                    safPermissionGranted = false;
                    error = ErrorFactory.getInstance().permissionDenied();
                }

                // Jobs run one after another on this background thread, in the order they were
                // queued.
                for (SafJob job : queuedJobs) {

                    if (error == null) {
                        job.execute();
                    } else {
                        Timber.d("not granted saf permission %s", error.getKey());
                        safPermissionGranted = false;
                        job.getCallback().onError(error);
                    }
                }

                return null;
            }
        }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Finds the non-primary storage volume whose UUID appears in the root path and starts its
     * access request with request code 1908, the code onActivityResult handles. If several volumes
     * match, the last one is used. It returns true only when an intent was created, and false when
     * no volume matched.
     */
    public boolean requestVolumeAccess(Activity activity) {
        StorageManager storageManager = activity.getSystemService(StorageManager.class);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();

        boolean accessRequested = false;
        StorageVolume extVolume = null;
        for (StorageVolume volume : volumes) {

            if (volume.isPrimary())
                continue;

            boolean isEmulated = volume.isEmulated();
            boolean isRemovable = volume.isRemovable();
            boolean isPrimary = volume.isPrimary();

            String uuid = volume.getUuid();

            Timber.d("Permission : requestScopedDirectoryAccess volumeDescription = " + volume.getDescription(activity) + " , isEmulated = " + isEmulated + " , isRemovable = " + isRemovable + " , isPrimary = " + isPrimary + " , UUID = " + uuid);

            String path = getRootPath();

            if (path != null) {
                if (uuid != null && path.contains(uuid)) {
                    extVolume = volume;
                }
            }
        }

        if (extVolume != null) {
            Intent intent = extVolume.createAccessIntent(null);
            if (intent != null) {
                accessRequested = true;
            }
            activity.startActivityForResult(intent, 1908);
        }
        return accessRequested;
    }

    @Override
    public void copyFile(AdvancedAsyncTask task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operation, ProgressListener2 listener, final AppCompatActivity activity) {
        // Falls back to the parent implementation when the device does not use UTF-16, is Android
        // R or newer, or is a legacy device. Only the remaining devices go through the SAF job.
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.copyFile(task, source, destination, callback, operation, listener, activity);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.copyFile(task, source, destination, callback, operation, listener, activity);
            return;
        }
        SafJob job = new CopyFileJob(source, destination, callback, task, listener, activity, operation);
        // Runs at once only after a grant has been confirmed in this instance; otherwise the job
        // waits for the prompt.
        if (safPermissionGranted) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void deleteFile(AdvancedAsyncTask task, FileItem source, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.deleteFile(task, source, callback, activity);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.deleteFile(task, source, callback, activity);
            return;
        }
        // Deletion uses the same device checks and permission flag as copyFile.
        SafJob job = new DeleteFileJob(source, callback, task);
        if (safPermissionGranted) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void cleanUpFile(FileItem source, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.cleanUpFile(source, callback, activity);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.cleanUpFile(source, callback, activity);
            return;
        }
        // Clean-up uses the forced delete job, which has no cancel checks and no scan.
        SafJob job = new ForceDeleteFileJob(source, callback);
        if (safPermissionGranted) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void createFolder(FileItem parent, String name, ResultCallback<FileItem> callback, AppCompatActivity activity, FileAction action) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.createFolder(parent, name, callback, activity, action);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.createFolder(parent, name, callback, activity, action);
            return;
        }
        SafJob job = new CreateFileJob(parent, name, callback, action);
        // Folder creation checks the persisted grant directly instead of the safPermissionGranted
        // flag, so it can run without an earlier check in this instance.
        if (hasPersistedPermission()) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void moveFile(AdvancedAsyncTask task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operation, ProgressListener2 listener, AppCompatActivity activity) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.moveFile(task, source, destination, callback, operation, listener, activity);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.moveFile(task, source, destination, callback, operation, listener, activity);
            return;
        }
        // The move job reuses copyFile and deleteFile, so each of those steps passes through the
        // permission check again.
        SafJob job = new MoveFileJob(task, source, destination, callback, listener, activity, operation);
        if (safPermissionGranted) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void renameFile(FileItem source, String newName, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.renameFile(source, newName, callback, activity);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.renameFile(source, newName, callback, activity);
            return;
        }
        SafJob job = new RenameFileJob(source, newName, callback);
        // Rename, like folder creation, checks the persisted grant directly.
        if (hasPersistedPermission()) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public void uploadFile(AdvancedAsyncTask task, FileItem source, FileItem destination, String fileName, FileAction operation, InputStream inputStream, long size, ProgressListener2 listener, ResultCallback<FileItem> callback, OperationType operationType, AppCompatActivity activity) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.uploadFile(task, source, destination, fileName, operation, inputStream, size, listener, callback, operationType, activity);
            return;
        }

        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.uploadFile(task, source, destination, fileName, operation, inputStream, size, listener, callback, operationType, activity);
            return;
        }

        // A queued upload holds the caller's open stream until the grant arrives or the job is
        // failed.
        SafJob job = new UploadFileJob(source, destination, fileName, operation, inputStream, size, listener, callback, operationType, task, activity);
        if (safPermissionGranted) {
            job.execute();
        } else {
            queueJob(job, activity);
        }
    }

    @Override
    public String getScheme() {
        return "external";
    }

    @Override
    public boolean isWritable() {
        // On legacy devices, writability depends on the KitKat write flag or, without it, on a
        // non-empty device id. Every other device reports writable.
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            return true;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            if (AppPreferences.getInstance().hasWritePermissionKitkat()) {
                return true;
            } else {
                return !TextUtils.isEmpty(DeviceInfo.getInstance().getDeviceId());
            }
        }
        return true;
    }

    @Override
    public String getRootPath() {
        // The removable volume's path. When no volume is mounted, this is whatever path the empty
        // VolumeInfo reports.
        VolumeInfo volume = getVolumeInfo();

        return volume.getPath();
    }

    @Override
    public void testWritePermissions(final String path, final FileItem source, final ResultCallback<CreatedFolder> callback, AppCompatActivity activity) {

        // Devices that use the parent path succeed at once, and so do legacy devices with the
        // KitKat flag. Legacy devices without the flag are rejected by rejectOnKitKat.
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            callback.onSuccess(new CreatedFolder(path));
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            if (AppPreferences.getInstance().hasWritePermissionKitkat()) {
                callback.onSuccess(new CreatedFolder(path));
                return;
            }
        }
        if (rejectOnKitKat(callback, path)) {
            return;
        }

        ResultCallback<FileItem> resultCallback = new ResultCallback<FileItem>() {

            @Override
            public void onError(TreeNode error) {
                Timber.d("testWritePermissions failed %s", source.getUri());
                // The error keeps its key but carries path as its detail.
                callback.onError(new TreeNode(error.getKey(), path));
            }

            @Override
            public void onSuccess(FileItem result) {
                callback.onSuccess(new CreatedFolder(path));
            }
        };

        // With the grant already persisted, the test succeeds without writing anything. Otherwise
        // a pass-through job waits for the prompt.
        if (hasPersistedPermission()) {
            callback.onSuccess(new CreatedFolder(path));
        } else {
            // Could not find the root uri queue up the work
            queueJob(new PassThroughJob(source, resultCallback), activity);
        }
    }

    @Override
    public boolean checkSafPermission() {

        // From Android R the tree grant is not needed. Below that, the flag is refreshed from the
        // persisted grants, which decides whether later operations run at once or are queued.
        if (DeviceInfo.getInstance().isAndroidROrAbove()) {
            return true;
        }

        safPermissionGranted = hasPersistedPermission();

        return safPermissionGranted;
    }

    @Override
    public void backupContacts(AdvancedAsyncTask task, String folderName, int contactCount, FileItem destination, ResultCallback<FileItem> callback, AppCompatActivity activity, Service service,AutoBackupWorker autoBackUpWorker) {
        if (!DeviceInfo.getInstance().useUtf16() || DeviceInfo.getInstance().isAndroidROrAbove()) {
            super.backupContacts(task, folderName, contactCount, destination, callback, activity, service,autoBackUpWorker);
            return;
        }
        if (DeviceInfo.getInstance().isLegacyDevice()) {
            super.backupContacts(task, folderName, contactCount, destination, callback, activity, service,autoBackUpWorker);
            return;
        }
        // Writes the contacts as ContactsBackup.vcf into destination through its tree document,
        // replacing an older file of that name, and then scans the new file.
        DocumentEntry sdDir = getDocumentForItem(destination);
        ContentResolver resolver = BaseApp.getAppContext().getContentResolver();
        File toWriteFile = new File(getFilePath(destination) + File.separator + "ContactsBackup.vcf");
        // An old ContactsBackup.vcf is deleted through the fast document uri before the new
        // document is created.
        if (toWriteFile.exists()) {
            // Delete the old file via the fast route
            DocumentEntry document = getFastDocumentFile(BaseApp.getAppContext(), toWriteFile.getPath());
            if (document != null) {
                document.delete();
            }
        }
        if (sdDir == null) {
            Timber.d("copyContact failed document file is null %s", destination.getUri());
            callback.onError(ErrorFactory.getInstance().genericError());
            return;
        }
        DocumentEntry toWriteDoc = sdDir.createFile(MimeHelper.getInstance().mimeTypeOf(toWriteFile), toWriteFile.getName());
        // A null document on a full card gives notEnoughSpace.
        if (toWriteDoc == null && getFreeSpace() == 0) {
            Timber.d("ExternalPhoneStorageCreateFileJob for vcf file Not enough Space");
            callback.onError(ErrorFactory.getInstance().notEnoughSpace());
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(toWriteDoc.getUri());
            // With no contacts, the document is still created and closed empty, and then scanned.
            if (contactCount > 0) {
                new ContactsExporter().exportContactsTo(task, resolver, outputStream, service, this,autoBackUpWorker);
            }
            outputStream.close();
            // The result item uses the "external" scheme, the same value getScheme returns.
            Uri.Builder targetFile = new Uri.Builder();
            targetFile.scheme("external");
            targetFile.path(toWriteFile.getPath());
            LocalFileItem targetFileItem = new LocalFileItem(targetFile.build(), toWriteFile);
            FileOpResult result = new FileOpResult(targetFileItem, callback);
            scanFiles(toWriteFile, result, FileAction.COPY_TO);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            IOUtils.closeQuietly(outputStream);
            // Failures are classified. A disconnected source gives ioFailure, a full volume gives
            // notEnoughSpace, and anything else gives genericError.
            if (!isConnected()) {
                callback.onError(ErrorFactory.getInstance().ioFailure());
            } else if (getFreeSpace() == 0) {
                callback.onError(ErrorFactory.getInstance().notEnoughSpace());
            } else {
                callback.onError(ErrorFactory.getInstance().genericError());
            }
            e.printStackTrace();
        }
    }

    @Override
    public FileItem findBackupMapperFile() {
        // On API level 28 or lower, the parent lookup is used. Newer levels scan a fixed Backup
        // folder under the root for the mapper file, matching the name without regard to case. A
        // match is returned with the external scheme; otherwise the result is null.
        if (Build.VERSION.SDK_INT <= 28) {
            return super.findBackupMapperFile();
        }

        Uri.Builder builder = new Uri.Builder();
        builder.path(getRootPath() + "/MemoryZone/Backup");

        Uri rootUri = builder.build();

        UriStorageItem item = new UriStorageItem(rootUri);
        File currentDir = new File(getFilePath(item));
        if (currentDir.isDirectory()) {
            File[] files = currentDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    Timber.d("queryBackupMapperFile : " + file.getName());
                    if (file.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                        Uri.Builder uriBuilder = new Uri.Builder();
                        uriBuilder.scheme("external");
                        uriBuilder.path(file.getPath());
                        return new LocalFileItem(uriBuilder.build(), file);
                    }
                }
            }
        }

        return null;
    }

    /**
     * The removable volume (SD card) holding one of the app's external files folders; when none
     * is mounted, an empty one without a path, so the source counts as not connected.
     */
    private VolumeInfo getVolumeInfo() {
        // The first removable app directory wins, and its path is cut before "/Android/data/". For
        // example, "/storage/XXXX-XXXX/Android/data/<package>/files" gives "/storage/XXXX-XXXX".
        // Null entries, which stand for storage that is not currently available, are skipped.
        File[] dirs = BaseApp.getAppContext().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && android.os.Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getPath();
                int index = path.indexOf("/Android/data/");
                return VolumeInfo.of(new File(index > 0 ? path.substring(0, index) : path));
            }
        }
        return new VolumeInfo(null, 0L, 0L);
    }

    @Override
    public long getFreeSpace() {
        VolumeInfo volumeInfo = getVolumeInfo();

        if (volumeInfo != null) {
            long used = volumeInfo.getUsedBytes();
            long total = volumeInfo.getTotalBytes();
            // Free space is total minus used, clamped at zero, so a total of 64 with 70 used gives
            // 0 rather than a negative value.
            return total > used ? total - used : 0;
        }
        return 0;
    }

    @Override
    public void getStorageQuota(ResultCallback<StorageQuota> callback) {

        VolumeInfo volumeInfo = getVolumeInfo();

        // The quota combines the volume's used and total bytes with the per-category sizes for the
        // SD card root.
        callback.onSuccess(new StorageQuota(volumeInfo.getUsedBytes(), volumeInfo.getTotalBytes(), (StorageManager2.getInstance().listCategorySizes(StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD)))));
    }
}
