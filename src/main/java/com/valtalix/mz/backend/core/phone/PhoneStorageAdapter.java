/*
 * Implements a storage source over the local filesystem for subclasses that supply only a root
 * path and free space. Listings, searches, music views, storage statistics and junk reports query
 * the platform MediaStore files table with LIKE and NOT LIKE patterns on the _data column, built
 * from that root. Copy, move, upload, rename, create and delete work directly on java.io.File
 * paths, which they resolve from metadata through getBasePath(IFileMetadata). After a change, a
 * syncFile overload hands the touched files to FilesMediaScanner so that later MediaStore queries
 * see them, and results return through ISDCallback.
 */
package com.valtalix.mz.backend.core.phone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.FileExtensionMapper;
import com.valtalix.mz.backend.core.phone.callbacks.SyncedFileActionResponseCallback;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IFileProviderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileOperationFileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.PhoneJunkFileMetaData;
import com.valtalix.mz.backend.model.PhoneJunkInformation;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.UriFileMetadata;
import com.valtalix.mz.backend.model.WhatsAppMediaFileMetaData;
import com.valtalix.mz.backend.model.WhatsAppMediaInformation;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.WhatsAppMediaType;
import com.valtalix.mz.ui.uiutils.FileCountUtils;
import com.valtalix.mz.ui.utils.FilesMediaScanner;
import com.valtalix.mz.ui.utils.ListOfFilesUtils;
import com.valtalix.mz.ui.utils.UriUtils;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.valtalix.realstoragepath.RealStoragePathLibrary;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class PhoneStorageAdapter implements IQueryableAdapter, IFileProviderAdapter {
    /**
     * Column aliases for the aggregate projection in getCursorGroupByMediaType.
     * queryMemorySourceInformation reads the counted rows and the summed sizes back by these same
     * names, so an alias and the code that reads it must change together.
     */
    private static final String COUNT_FIELD_NAME = "COUNT";
    private static final String COUNT_FIELD_QUERY_NAME = "COUNT(*) AS " + COUNT_FIELD_NAME;
    private static final String SUM_SIZE_FIELD_NAME = "SIZE";
    private static final String SUM_SIZE_FIELD_QUERY_NAME = "SUM(" + MediaStore.Files.FileColumns.SIZE + ") AS " + SUM_SIZE_FIELD_NAME;
    /**
     * Names that the DEFAULT-sorted queryFiles listing moves to the front. They are compared
     * without case and placed in this order; entries not named here follow in name order.
     */
    private static final String[] PHONE_ORDER_LIST = {"Download", "Documents", "Podcasts", "Ringtones", "Music", "Pictures", "DCIM", "Movies"};
    public static String FILE_SCHEME = "file";

    /**
     * Filesystem root of this source. isMounted and mount treat an empty value as not mounted, and
     * root metadata and the URI path "/" both resolve to it.
     */
    public abstract String getBasePath();

    /**
     * Free bytes on this source. copyFile and uploadFile refuse a file whose length is not
     * strictly less than this value, and createFile reports a space error when mkdirs fails and
     * this returns 0.
     */
    public abstract long getAvailableSpace();

    /**
     * Opens the file at the metadata URI path directly as a FileInputStream. The caller owns the
     * returned stream and must close it.
     */
    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata) {
        FileInputStream inputstream = null;
        File file;

        try {
            file = new File(fileMetadata.getUri().getPath());
            inputstream = new FileInputStream(file);

        } catch (Exception e) {
            // returns null when the file cannot be opened
        }
        return inputstream;
    }

    @Override
    public long getStaleTime() {
        return 0;
    }

    /**
     * A source counts as mounted whenever its root path is non-empty; no disk access is involved.
     */
    @Override
    public boolean isMounted() {
        return !StringUtils.isEmpty(getBasePath());
    }

    /**
     * Builds a new RealStoragePathLibrary on every call and stores it on the application instance,
     * replacing whatever was stored there before.
     */
    public RealStoragePathLibrary getRealStoragePathLibrary() {
        RealStoragePathLibrary realStoragePathLibrary;
        realStoragePathLibrary = new RealStoragePathLibrary(BaseApp.getContext());
        BaseApp.getInstance().setRealStoragePathLibrary(realStoragePathLibrary);
        return realStoragePathLibrary;
    }

    @Override
    public boolean requiresInternetConnection() {
        return false;
    }

    /**
     * Reads pixel dimensions from the EXIF ImageWidth and ImageLength tags. A missing tag gives
     * null, and Long.parseLong(null) throws NumberFormatException, so any value not yet read stays
     * 0. The callback is called exactly once in every case, with whatever was gathered.
     */
    @Override
    public void getImageResolution(String id, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
        long widthImage = 0;
        long heightImage = 0;
        long pictureSize = 0;
        try {
            String headerImageWidth = "ImageWidth";
            String headerImageHeight = "ImageLength";

            ExifInterface pictureSizeInfo = new ExifInterface(fileMetadata.getUri().getPath());

            widthImage = Long.parseLong(pictureSizeInfo.getAttribute(headerImageWidth));
            heightImage = Long.parseLong(pictureSizeInfo.getAttribute(headerImageHeight));

            // The size is read only after both tags have parsed, so an image without usable
            // dimensions is also reported with size 0.
            pictureSize = fileMetadata.getSize();

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        callback.onSuccess(new ImageSizeInfoEvent(id, pictureSize, heightImage, widthImage));
    }

    /**
     * Walks the folder on disk with the FileCountUtils instance and reports its total size, folder
     * count and file count in one event.
     */
    @Override
    public void getSizeInfo(String id, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
        FileCountUtils fileCountUtils = FileCountUtils.getInstance();
        fileCountUtils.fileFolderCount(new File(fileMetadata.getUri().getPath()));
        callback.onSuccess(new FolderSizeInfoEvent(id, fileCountUtils.getTotalSize(), fileCountUtils.getFolderCount(), fileCountUtils.getFileCount()));
    }

    /**
     * Lists one row per album of audio under this source's path. The selection keeps files below
     * the path and drops hidden paths, the android tree and anything containing the app folder
     * name, then adds the audio extension filter. Rows are grouped by album ID, so each album
     * appears once, with the column values of one of its tracks.
     */
    @Override
    public void queryMusicAlbums(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);

        String[] projection = new String[]{
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};

        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?))";
        // For a path of /storage/emulated/0 the patterns are %/storage/emulated/0/%, %/.%,
        // %/storage/emulated/0/android% and the app-folder pattern, matching the four placeholders
        // in order. SQLite LIKE ignores ASCII case, so the android pattern also drops Android.
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%"};

        Pair<String, String[]> fileTypeSelectionArgsPair = getFileTypeSelectionArgs(FileType.AUDIO);

        if (fileTypeSelectionArgsPair != null) {
            selection = selection + " AND (" + fileTypeSelectionArgsPair.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, fileTypeSelectionArgsPair.second);
        }

        // ContentResolver places the selection inside parentheses in the WHERE clause. The
        // appended ") GROUP BY (" closes the parenthesis the provider opened, and the provider's
        // own closing parenthesis then ends the group column.
        selection = selection + ") GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID;

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder);
        try {
            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrderQueryKey);
            if (cursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            } else {
                int internalCount = 0;
                int sdcardCount = 0;

                // The row count is credited to the internal total or to the SD card total
                // according to the concrete subclass. Any other subclass leaves both counts at 0.
                if (this instanceof InternalPhoneStorageAdapter) {
                    internalCount = cursor.getCount();
                }

                if (this instanceof ExternalPhoneStorageAdapter) {
                    sdcardCount = cursor.getCount();
                }

                SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor, internalCount, sdcardCount, 0, 0, true);
                callback.onSuccess(sourceCountCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists files under the metadata's path from MediaStore. Without storage read permission on
     * API 23 and later, it schedules a relaunch and kills its own process, so the callback is
     * never reached. A DEFAULT sort with rows is served as a reordered in-memory cursor. Any other
     * sort wraps the live MediaStore cursor, optionally as a TimelineCursor with section headers.
     */
    @Override
    public void queryFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, boolean isListRecursivelyFromRoot,
                           FileType fileType, boolean isGroupByTimeEnabled, ISDCallback<SourceCountCursor> callback,
                           boolean isBackupFolderRequested, boolean isRestore) {
        // The alarm fires one second later, after this process has been killed, and starts the
        // app's launch activity in a new process.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(BaseApp.getContext(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlarmManager mgr = (AlarmManager) BaseApp.getContext().getSystemService(Context.ALARM_SERVICE);
            Intent launchIntent = BaseApp.getContext().getPackageManager().getLaunchIntentForPackage(BaseApp.getContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    PendingIntent.getActivity(BaseApp.getContext(), 0,
                            launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK));
            Process.killProcess(Process.myPid());
            return;
        }
        ContentResolver cr = BaseApp.getContext().getContentResolver();

        Uri uri = getUriForFileType(null);
        // Builds the WHERE clause and its arguments for the requested listing mode. The same pair
        // is reused for the section query when timeline grouping is on.
        Pair<String, String[]> selectionArgsPair = getPhoneStorageSelectionArgs(fileMetadata, isListRecursivelyFromRoot, fileType, isBackupFolderRequested, isRestore, false);

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);

        // For the DEFAULT sort, rows are fetched by name and the folders from PHONE_ORDER_LIST are
        // pulled forward. This branch has no try/catch, so an exception from the query or from the
        // cursor reaches the caller instead of onError.
        if (sortField == SortField.DEFAULT) {
            sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(SortField.NAME, sortOrder, true);
            Cursor cursor = cr.query(uri, getProjection(), selectionArgsPair.first, selectionArgsPair.second, sortOrderQueryKey);

            List<IFileMetadata> listMatrixCursor = new ArrayList<>();
            List<IFileMetadata> orderdListMatrixCursor = new ArrayList<>();

            if (cursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            } else {
                while (cursor.moveToNext()) {
                    IFileMetadata metadata = null;
                    metadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                    listMatrixCursor.add(metadata);
                }
                if (!listMatrixCursor.isEmpty()) {
                    List<IFileMetadata> unOrderedList = new ArrayList<>();
                    unOrderedList.addAll(listMatrixCursor);
                    // Stable reordering: for each preferred name in list order, every row with
                    // that name (compared without case) goes to the ordered list and leaves the
                    // remainder. The remainder is then appended in its name order. Names Alarms,
                    // DCIM, Download and Music come out as Download, Music, DCIM, Alarms.
                    for (String orderStr : PHONE_ORDER_LIST) {
                        for (IFileMetadata listMatrixCursorMetadata : listMatrixCursor) {
                            if (orderStr.equalsIgnoreCase(listMatrixCursorMetadata.getName())) {
                                orderdListMatrixCursor.add(listMatrixCursorMetadata);
                                unOrderedList.remove(listMatrixCursorMetadata);
                            }
                        }
                    }
                    orderdListMatrixCursor.addAll(unOrderedList);
                    // buildCursor copies every value into a MatrixCursor, so the MediaStore cursor
                    // can be closed before the result is handed over.
                    SourceCountCursor sourceCountCursor = buildCursor(orderdListMatrixCursor, sortField, sortOrder);
                    cursor.close();
                    callback.onSuccess(sourceCountCursor);

                } else {
                    if (cursor == null) {
                        Timber.d("cursor null while listing");
                        callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                    } else {
                        // With no rows, the empty live cursor is wrapped directly and stays open
                        // for the receiver.
                        int internalCount = 0;
                        int sdcardCount = 0;

                        if (this instanceof InternalPhoneStorageAdapter) {
                            internalCount = cursor.getCount();
                        }

                        if (this instanceof ExternalPhoneStorageAdapter) {
                            sdcardCount = cursor.getCount();
                        }
                        SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor, internalCount, sdcardCount, 0, 0, true);
                        callback.onSuccess(sourceCountCursor);
                    }
                }
            }

        } else
            try {
                // Non-default sorts pass the order straight to MediaStore. The cursor is not
                // closed here because the SourceCountCursor that wraps it goes to the callback.
                Cursor cursor = cr.query(uri, getProjection(), selectionArgsPair.first, selectionArgsPair.second, sortOrderQueryKey);

                if (cursor == null) {
                    Timber.d("cursor null while listing");
                    callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                } else {

                    // Credits the count to the internal or the SD card total, as in the album
                    // query.
                    int internalCount = 0;
                    int sdcardCount = 0;

                    if (this instanceof InternalPhoneStorageAdapter) {
                        internalCount = cursor.getCount();
                    }

                    if (this instanceof ExternalPhoneStorageAdapter) {
                        sdcardCount = cursor.getCount();
                    }
                    SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor, internalCount, sdcardCount, 0, 0, true);

                    // Timeline grouping runs a second, grouped query with the same selection and
                    // wraps the result. If that query throws, sections is null and the
                    // TimelineCursor receives null.
                    if (isGroupByTimeEnabled) {
                        HashMap<String, Pair<Object, Integer>> sections = getCursorSections(cr, uri, selectionArgsPair, sortField);
                        sourceCountCursor = new TimelineCursor(sourceCountCursor, sections);
                    }

                    callback.onSuccess(sourceCountCursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            }

    }

    @Override
    public IFileMetadata getFileMetadata(Uri fileUri) {
        String path = fileUri.getPath();
        String basePath = this.getBasePath();
        if (!path.equalsIgnoreCase("/") && !path.startsWith(basePath)) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(fileUri.getScheme());
            builder.path(basePath);
            builder.appendPath(path);
            fileUri = builder.build();
        }
        File file = new File(getBasePath(fileUri));

        return file.exists() ? new FileMetadata(fileUri, file) : null;
    }

    /**
     * Maps the URI path "/", which stands for the source root in this class, to the real root
     * path. Any other path is used unchanged as an absolute path.
     */
    protected String getBasePath(Uri uri) {
        String path = uri.getPath();
        if (uri.getPath().equalsIgnoreCase("/")) {
            path = this.getBasePath();
        }
        return path;
    }

    /**
     * Looks for the backup mapper file in the Backup folder under the root. It calls queryFiles
     * and blocks on a latch until a callback fires. With a NAME sort, queryFiles calls onSuccess
     * or onError on this thread before it returns, so the wait ends; a missing permission kills
     * the process instead. Returns null when nothing matches or the query fails.
     */
    @Override
    public IFileMetadata queryBackupMapperFile() {
        Uri.Builder builder = new Uri.Builder();
        builder.path(getBasePath() + "/MemoryZone/Backup");
        final IFileMetadata[] result = new IFileMetadata[1];
        UriFileMetadata fileMetadata = new UriFileMetadata(builder.build());
        CountDownLatch wait = new CountDownLatch(1);
        try {
            // The call is non-recursive, filtered to DOCUMENTS and in restore mode. Restore mode
            // leaves out the hidden-path exclusion, which lets a name starting with a dot, such as
            // the mapper file's name, appear in the result.
            this.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.DOCUMENTS, false, new ISDCallback<SourceCountCursor>() {
                @Override
                public void onSuccess(SourceCountCursor response) {
                    List<IFileMetadata> metadataLists = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);

                    for (IFileMetadata mapperFile : metadataLists) {
                        // The last path segment is compared without case. The first match is kept
                        // and the loop stops.
                        if (mapperFile.getUri().getLastPathSegment().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                            result[0] = mapperFile;
                            break;
                        }
                    }

                    wait.countDown();
                }

                @Override
                public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    wait.countDown();
                    result[0] = null;
                }
            }, false, true);
            // await returns once either callback counts down. An interrupt is logged, and the
            // method then returns whatever was stored so far.
            wait.await();
        } catch (InterruptedException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Same blocking lookup as queryBackupMapperFile, but it searches the app folder itself and
     * looks for the mapper name without a leading dot.
     */
    @Override
    public IFileMetadata queryBackupMapperFileFromOldSMZ() {
        Uri.Builder builder = new Uri.Builder();
        builder.path(getBasePath() + "/MemoryZone");
        final IFileMetadata[] result = new IFileMetadata[1];
        UriFileMetadata fileMetadata = new UriFileMetadata(builder.build());
        CountDownLatch wait = new CountDownLatch(1);
        try {
            this.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.DOCUMENTS, false, new ISDCallback<SourceCountCursor>() {
                @Override
                public void onSuccess(SourceCountCursor response) {
                    List<IFileMetadata> metadataLists = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);

                    for (IFileMetadata mapperFile : metadataLists) {
                        if (mapperFile.getUri().getLastPathSegment().equalsIgnoreCase("sandisk_backup_mapper.txt")) {
                            result[0] = mapperFile;
                            break;
                        }
                    }

                    wait.countDown();
                }

                @Override
                public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    wait.countDown();
                    result[0] = null;
                }
            }, false, true);
            wait.await();
        } catch (InterruptedException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * Picks the MediaStore table for a type: image, audio and video have their own tables, while
     * every other type and null use the general files table. Every call in this class passes null.
     */
    private Uri getUriForFileType(FileType fileType) {
        Uri uri = MediaStore.Files.getContentUri("external");

        if (fileType != null) {
            switch (fileType) {
                case IMAGE:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;

                case AUDIO:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;

                case VIDEO:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;

                case DOCUMENTS:
                case APPS:
                case FOLDER:
                case ZIP:
                case MISC:
                default:
                    break;
            }
        }
        return uri;
    }

    /**
     * Search selection for one folder: the path must contain the folder path followed, somewhere
     * later, by the query text, and hidden paths are dropped. With path /x and query cat the
     * pattern is %/x%cat%, which also matches cat inside deeper folder names.
     */
    public Pair<String, String[]> getPhoneStorageSelectionArgs(IFileMetadata fileMetadata, String query) {
        String path = getBasePath(fileMetadata);

        String selection = "_data LIKE ? AND _data NOT LIKE ?";

        String[] selectionArgs = {"%" + path + "%" + query + "%", "%/.%"};

        return new Pair<>(selection, selectionArgs);
    }


    /**
     * Converts metadata to a filesystem path. Root metadata gives the root.
     * FileOperationFileMetadata carries a path below the root, which is appended to it. Any other
     * metadata is taken to hold an absolute path already.
     */
    protected String getBasePath(IFileMetadata fileMetadata) {
        if (fileMetadata instanceof FileRootMetadata) {
            return getBasePath();
        } else if (fileMetadata instanceof FileOperationFileMetadata) {
            return getBasePath() + fileMetadata.getUri().getPath();
        } else {
            return fileMetadata.getUri().getPath();
        }
    }

    /**
     * Builds the media store selection for listing files under the given path.
     *
     * @param fileMetadata
     * @param isListRecursivelyFromRoot list recursively from the given folder(hidden folders are not considered)
     * @param fileType
     * @param isBackupFolderRequested   true if backup path requested
     * @return pair of query and selectionargs
     */
    private Pair<String, String[]> getPhoneStorageSelectionArgs(IFileMetadata fileMetadata, boolean isListRecursivelyFromRoot,
                                                                FileType fileType, boolean isBackupFolderRequested, boolean isRestore, boolean isListRecursivelyWhatsApp) {
        // Four modes are available: recursive for backup, recursive with Sent content left out,
        // recursive for normal browsing, or direct children only. The file-type filter is ANDed on
        // afterwards. Recursion comes from LIKE path/%, because % also spans slashes.
        String path = getBasePath(fileMetadata);

        String selection;
        String[] selectionArgs;
        if (isListRecursivelyFromRoot) {
            if (isBackupFolderRequested) {
                // A backup listing takes everything below the path except hidden paths, paths
                // containing the app folder name and the android tree under the path.
                selection = MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
                selectionArgs = new String[]{"%" + path + "/%", "%/.%", "%MemoryZone%", "%" + path + "/android/%"};
            } else if(isListRecursivelyWhatsApp){
                // for whatsApp recursive listing
                selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA +
                        " NOT LIKE ? AND " +MediaStore.Files.FileColumns.DATA +" NOT LIKE ? AND " +MediaStore.Files.FileColumns.DATA +" NOT LIKE ?" +"))";
                // Drops the content of a Sent folder directly under the path and of any Sent
                // folder deeper down. With path P the patterns are %P/Sent/% and %P/%/Sent/%.
                // queryWhatsAppMediaInformation adds those files separately, reading them from
                // disk.
                selectionArgs = new String[]{"%" + path + "/%", "%/.%", "%" + path + "/Sent/%", "%" + path + "/%/Sent/%"};
            }else {
                // ADDED CONDITION FOR ANDROID DATA FOLDER
                selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?) OR (" +
                                MediaStore.Files.FileColumns.DATA +
                                " LIKE ?))";

                // The OR branch re-admits paths under path/android/data/com.valtalix, even though
                // the rest of the android tree is excluded.
                selectionArgs = new String[]{"%" + path + "/%", "%/.%", "%" + path + "/android%", "%" + path + "/android/data/com.valtalix%"};
            }
        } else {
            // Direct-children listing: LIKE path/% together with NOT LIKE path/%/% keeps only
            // entries one level down, and NOT LIKE %path drops the folder's own row. The
            // system-folders preference decides whether the android tree under the path is
            // excluded. Restore mode keeps hidden entries.
            if (PreferencesManager.getInstance().getShowSystemFoldersFiles()) {
                if (isRestore) {
                    selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
                    // With path /s/DCIM, /s/DCIM/a.jpg is kept, /s/DCIM/Camera/b.jpg matches the
                    // second pattern and is dropped, and /s/DCIM itself matches the third pattern
                    // and is dropped.
                    selectionArgs = new String[]{"%" + path + "/%", "%" + path + "/%/%", "%" + path};
                } else {
                    selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
                    selectionArgs = new String[]{"%" + path + "/%", "%" + path + "/%/%", "%" + path, "%/.%"};
                }
            } else {
                if (isRestore) {
                    selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
                    selectionArgs = new String[]{"%" + path + "/%", "%" + path + "/%/%", "%" + path, "%" + path + "/android%"};
                } else {
                    selection = "_data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";
                    selectionArgs = new String[]{"%" + path + "/%", "%" + path + "/%/%", "%" + path, "%/.%", "%" + path + "/android%"};
                }
            }
        }

        // The type clause is wrapped in parentheses because its alternatives are joined with OR. A
        // type whose extension list is null or empty adds no clause.
        if (fileType != null) {
            Pair<String, String[]> fileTypeSelectionArgsPair = getFileTypeSelectionArgs(fileType);
            if (fileTypeSelectionArgsPair != null) {
                selection = selection + " AND (" + fileTypeSelectionArgsPair.first + ")";
                selectionArgs = ArrayUtils.addAll(selectionArgs, fileTypeSelectionArgsPair.second);
            }
        }

        return new Pair<>(selection, selectionArgs);
    }

    /**
     * Chooses the extension list for a type. FOLDER, APPS and MISC build their own clauses instead
     * of an OR-list of extensions.
     */
    private Pair<String, String[]> getFileTypeSelectionArgs(FileType fileType) {
        List<String> fileExtensionList = null;

        switch (fileType) {
            case IMAGE:
                fileExtensionList = FileExtensionMapper.getImageExtensions();
                break;
            case AUDIO:
                fileExtensionList = FileExtensionMapper.getAudioExtensions();
                break;
            case VIDEO:
                fileExtensionList = FileExtensionMapper.getVideoExtensions();
                break;
            case FOLDER:
                return getFolderTypeSelectionArgs();
            case DOCUMENTS:
                fileExtensionList = FileExtensionMapper.getDocumentExtensions();
                break;
            case APPS:
                return getAppsTypeSelectionArgs();
            case ZIP:
                fileExtensionList = FileExtensionMapper.getZipExtensions();
                break;
            case MISC:
                return getNotLikeFileTypeSelectionArgs(FileExtensionMapper.getAllKnownExtensions());
            default:
                break;
        }

        return getFileTypeSelectionArgs(fileExtensionList);
    }

    /**
     * Builds one LIKE ? per extension, joined by OR: [jpg, png] gives "_data LIKE ? OR _data LIKE
     * ?" with the arguments %.jpg and %.png. Returns null for a null or empty list, which callers
     * take as no type filter.
     */
    private Pair<String, String[]> getFileTypeSelectionArgs(List<String> fileExtensionList) {
        if (fileExtensionList != null && !fileExtensionList.isEmpty()) {
            // Works on a copy because the first element is removed below, so the list obtained
            // from FileExtensionMapper is left untouched.
            fileExtensionList = new ArrayList<>(fileExtensionList);
            String column = MediaStore.Files.FileColumns.DATA;
            String selection = column + " LIKE ?";
            List<String> selectionArgsList = new ArrayList<>();
            selectionArgsList.add("%." + fileExtensionList.get(0));
            fileExtensionList.remove(0);
            for (String extension : fileExtensionList) {
                selection = selection + " OR " + column + " LIKE ?";
                selectionArgsList.add("%." + extension);
            }

            String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
            return new Pair<>(selection, selectionArgs);
        }
        return null;
    }

    private Pair<String, String[]> getAppsTypeSelectionArgs() {
        // Since we dont get Apps type from Mediastore, we should not fetch any FIleFolderMetadata from
        // mediastore if anyOne selects only Apps
        String column = MediaStore.Files.FileColumns.DATA;
        // Callers combine this clause with AND, so it empties the whole result whatever else the
        // selection allows.
        String selection = column + " =? ";
        String[] selectioanArgs = {"dummy_data_so_we_dont_get_results_from_query"};
        return new Pair<>(selection, selectioanArgs);
    }

    /**
     * MISC clause. It keeps paths with a dot somewhere after a slash and drops paths with two dots
     * after a slash, with or without a later slash. It also drops paths containing .dir, and then
     * adds one NOT LIKE %.ext for each known extension. Returns null for an empty list.
     */
    private Pair<String, String[]> getNotLikeFileTypeSelectionArgs(List<String> fileExtensionList) {
        if (fileExtensionList != null && !fileExtensionList.isEmpty()) {
            String column = MediaStore.Files.FileColumns.DATA;
            String likeSelection = column + " LIKE ? AND " + column + " NOT LIKE ? AND " + column + " NOT LIKE ? AND " + column + " NOT LIKE ?";
            List<String> selectionArgsList = new ArrayList<>();
            selectionArgsList.add("%/%.%");
            selectionArgsList.add("%/%.%.%/%");
            selectionArgsList.add("%/%.%.%");
            selectionArgsList.add("%.dir%");
            String notLikeSelection = column + " NOT LIKE ?";
            for (String extension : fileExtensionList) {
                likeSelection = likeSelection + " AND " + notLikeSelection;
                selectionArgsList.add("%." + extension);
            }

            String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
            return new Pair<>(likeSelection, selectionArgs);
        }
        return null;
    }

    /**
     * FOLDER clause: a path qualifies if it contains .dir or has no dot at all after its leading
     * slash. So /s/Music passes and /s/Music/a.mp3 does not. A folder whose name contains a dot,
     * or that sits under such a folder, is left out unless its path contains .dir.
     */
    private Pair<String, String[]> getFolderTypeSelectionArgs() {
        String column = MediaStore.Files.FileColumns.DATA;
        String selection = column + " LIKE ? OR " + column + " NOT LIKE ?";
        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("%.dir%");
        selectionArgsList.add("/%.%");

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        return new Pair<>(selection, selectionArgs);
    }

    /**
     * Selection for the misc media view under the path. It excludes hidden paths and the five
     * typed media subfolders, then ANDs on either the Sent folder rows themselves or the recursive
     * listing that leaves out Sent content.
     */
    private Pair<String, String[]> getWhatsAppMiscMediaTypeSelectionArgs(IFileMetadata fileMetadata, boolean listRecursiveSentWhatsappFolders) {

        Pair<String, String[]> fileTypeSelectionArgsPair;
        String path = getBasePath(fileMetadata);

        // The Sent pattern has no trailing %, so it matches the folder rows named Sent at least
        // one level below the path, not the files inside them.
        if (listRecursiveSentWhatsappFolders) {
            //get all SentFolderPath
            fileTypeSelectionArgsPair = new Pair<>("_data LIKE ? ", new String[]{"%" + path + "/%/Sent"});
        } else {

            //get files from whatsapp folder recursively except Sent folders
            fileTypeSelectionArgsPair = getPhoneStorageSelectionArgs(fileMetadata, true, null, false, false, true);
        }

        //this is to ignore hidden files etc.. for ex: .Stickers folder in whatsApp folder, and the known media folders.
        String selection = "_data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?";

        // The argument order matches the six NOT LIKE placeholders; the inner pair's arguments are
        // appended after them, as its clause is appended after the NOT LIKE clauses.
        String[] selectionArgs = {"%/.%", "%" + path + "/WhatsApp Images/%", "%" + path + "/WhatsApp Audio/%", "%" + path + "/WhatsApp Video/%", "%" + path + "/WhatsApp Voice Notes/%", "%" + path + "/WhatsApp Documents/%"};
        if (fileTypeSelectionArgsPair != null) {
            selection = selection + " AND (" + fileTypeSelectionArgsPair.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, fileTypeSelectionArgsPair.second);
        }
        return new Pair<>(selection, selectionArgs);
    }


    /**
     * Standard list projection. In this class, the cursors built with it are turned into metadata
     * with DatabaseUtils.getFileMetadataAtCurrentCursorPosition or handed to callers as listings.
     */
    private String[] getProjection() {
        return new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.TITLE};
    }

    /**
     * Only path, MIME type and size are needed to classify and total each row in
     * queryMemorySourceInformation.
     */
    private static String[] getMemoryDetailInformationProjection() {
        return new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE
        };
    }

    /**
     * Reruns the listing selection grouped by the timeline key for the sort field and turns the
     * grouped rows into section entries. It uses the same GROUP BY splice as the music queries.
     * Returns null if the query or the section building throws.
     */
    private HashMap<String, Pair<Object, Integer>> getCursorSections(ContentResolver cr, Uri uri, Pair<String, String[]> selectionArgsPair, SortField sortField) {
        HashMap<String, Pair<Object, Integer>> sections = null;
        String selection = selectionArgsPair.first;
        String groupByColumnName = DatabaseUtils.getInstance().getTimelineGroupByQueryKey(sortField);
        String[] projection = DatabaseUtils.getInstance().getTimelineGroupByProjection(groupByColumnName, sortField);

        selection = selection + ") GROUP BY (" + groupByColumnName;

        try {
            Cursor cursor = cr.query(uri, projection, selection, selectionArgsPair.second, null);
            sections = DatabaseUtils.getInstance().buildSections(cursor, sortField, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sections;
    }

    /**
     * Timeline key for album lists. DATE_MODIFIED groups by month and year formatted from the
     * seconds column. NAME groups by the lower-cased first letter of the album, so Zebra falls
     * under z. SIZE and every other field give null.
     */
    public String getTimelineGroupByQueryKeyAlbum(SortField sortField) {
        String column = null;
        switch (sortField) {
            case DATE_MODIFIED:
                column = "strftime('%m %Y', date_modified, 'unixepoch')";
                break;

            case NAME:
                column = "lower(substr(album,1,1))";
                break;

            case SIZE:
            default:
                break;
        }
        return column;
    }

    @Override
    public void getThumbnail(Uri originalFileUri, OutputStream outputStream) {

    }

    /**
     * Thumbnails are loaded from the file itself through a file-scheme URI.
     */
    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        return getUsableFileUri(fileMetadata);
    }


    /**
     * Rebuilds the metadata path under the file scheme and drops any other scheme, query or
     * fragment the metadata URI had.
     */
    private Uri getUsableFileUri(IFileMetadata fileMetadata) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(FILE_SCHEME);
        builder.path(fileMetadata.getUri().getPath());
        return builder.build();
    }


    /**
     * Anything except a folder can be shared.
     */
    @Override
    public boolean isShareable(IFileMetadata fileMetadata) {
        return fileMetadata.getType() != FileType.FOLDER;
    }

    @Override
    public void getShareableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> callback) {
        callback.onSuccess(new ShareableFilePathEvent(id, fileMetadata, getUsableFileUri(fileMetadata)));
    }

    /**
     * Mounting only checks for a root path. An empty root reports the mounting error string with
     * the source ID. Otherwise it reports success with empty mounted details.
     */
    @Override
    public void mount(String id, Activity providerActivity, MemorySource mSource, ISDCallback<MountedSourceEvent> eventISDCallback) {
        String basePath = getBasePath();
        if (StringUtils.isEmpty(basePath)) {
            Timber.d("There was an error adding this source basepath empty");
            com.valtalix.mz.backend.model.error.Error error = new com.valtalix.mz.backend.model.error.Error(providerActivity.getResources().getString(R.string.error_mounting), id, mSource);
            eventISDCallback.onError(error);
        } else {
            eventISDCallback.onSuccess(new MountedSourceEvent(id, mSource, new MountedInformation("", "", "")));
        }
    }

    /**
     * Phone storage cannot be unmounted, so this reports the generic unmount error on every call.
     */
    @Override
    public void unmount(ISDCallback<Void> callback) {
        Timber.d("There was an error unmounting source internal/sdcard cannot be unmounted");
        callback.onError(ErrorFactory.getInstance().getUnmountGenericError());
    }

    /**
     * The ID is the decimal hash code of the full URI string. The same URI always gives the same
     * ID, and the ID can be negative.
     */
    @Override
    public String getId(IFileMetadata fileMetadata) {
        return String.valueOf(fileMetadata.getUri().toString().hashCode());
    }

    @Override
    public boolean isDestinationAble() {
        return true;
    }

    /**
     * Returns the source itself and, for a folder, every visible file and folder below it, each as
     * file metadata under this adapter's scheme. A path missing on disk yields one entry for the
     * path itself, because listFilesAndDirs treats it as a file.
     */
    @Override
    public List<IFileMetadata> listAllChildren(IFileMetadata sourceFileMetadata) {
        List<IFileMetadata> list = new ArrayList<>();
        File originalFile = new File(getBasePath(sourceFileMetadata));
        List<File> filesAndDirs = null;
        filesAndDirs = listFilesAndDirs(originalFile);
        if (filesAndDirs != null && !filesAndDirs.isEmpty()) {
            for (File f : filesAndDirs) {
                Uri uri = buildUri(getScheme(), f);
                list.add(new FileMetadata(uri, f));
            }
        }
        return list;
    }

    /**
     * For a directory, Commons IO returns the directory itself plus its descendants.
     * HiddenFileFilter.VISIBLE on both filters skips hidden files and does not descend into hidden
     * folders. The result is sorted by path name.
     */
    public List<File> listFilesAndDirs(File originalFile) {
        List<File> filesAndDirs = new ArrayList<>();

        if (originalFile.isDirectory()) {
            filesAndDirs = new ArrayList<>(FileUtils.listFilesAndDirs(originalFile, HiddenFileFilter.VISIBLE, HiddenFileFilter.VISIBLE));
            Collections.sort(filesAndDirs);
        } else {
            filesAndDirs.add(originalFile);
        }
        return filesAndDirs;
    }

    /**
     * Builds a URI with the given scheme whose path is the file's path as given, without making it
     * canonical.
     */
    public Uri buildUri(String scheme, File f) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.path(f.getPath());
        return builder.build();
    }

    /**
     * Copies one file, or creates one folder, in a destination folder and then rescans. The checks
     * run in this order: the source exists, free space exceeds the source length, the destination
     * is an existing folder, and the destination is not inside the source. A folder source creates
     * only the folder of the same name; this method does not copy its contents.
     */
    @Override
    public void copyFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback,
                         IProgressListener progressListener, AppCompatActivity context) {
        IFileMetadata newFileMetadata;
        File originalFile = new File(getBasePath(fileMetadata));
        File destinationFile = new File(getBasePath(destinationFileMetadata));

        // SOURCE FILE DOES NOT EXISTS
        if (!originalFile.exists()) {
            Timber.d("copyFile Error:original file does not exist :%s", originalFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
            return;
        }

        //check space availability
        if (originalFile != null && getAvailableSpace() <= originalFile.length()) {
            // With 100 bytes free, a 100-byte file is refused, because the test uses <=.
            Timber.d("Not enough Space");
            callback.onError(ErrorFactory.getInstance().getSpaceError());
            return;
        }

        // DESTINATION FILE NOT A FOLDER
        if (!destinationFile.exists() || !destinationFile.isDirectory()) {
            Timber.d("copyFile Error:destnation folder not a folder :%s", destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
            return;
        }

        // CANNOT COPY FILE INTO ITSELF
        if (AdapterUtils.getInstance().isSubfolder(destinationFileMetadata, fileMetadata)) {
            Timber.d("Cannot copy folder into self - desstination : %s origin :%s ", destinationFileMetadata.getUri(), fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
            return;
        }

        // If MediaStore knows the destination folder, its stored metadata replaces the metadata
        // passed in, so the target path comes from the stored row.
        IFileMetadata destMediaStoreFileMetadata = FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(destinationFile);
        if (destMediaStoreFileMetadata != null) {
            destinationFileMetadata = destMediaStoreFileMetadata;
            destinationFile = new File(getBasePath(destinationFileMetadata));
        }
        Uri newUri;
        // The target path is the destination folder plus the source's last path segment.
        newFileMetadata = getFileMetadata(fileMetadata, destinationFileMetadata);
        File destinationFileObj = new File(getBasePath(newFileMetadata));

        // case file already exists, and all items are same, then no need of copying and making database entry
        if (destinationFileObj.exists() && destinationFileObj.isFile() && destinationFileObj.length() == fileMetadata.getSize()) {
            syncFile(destinationFileObj, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.COPY_TO);
            return;
        }

        if (originalFile.isDirectory()) {
            File parentFile = new File(getBasePath(destinationFileMetadata));

            if (!parentFile.exists()) {
                Timber.d("parentFolder does not exists : %s", parentFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                return;
            }

            // If a folder with that name is already there, success is reported at once with the
            // computed metadata, and no scan runs.
            newUri = AdapterUtils.getInstance().getNewFileUri(getFixedRootUri(destinationFileMetadata), newFileMetadata.getName());
            File newFile = new File(newUri.getPath());
            if (newFile.exists()) {
                callback.onSuccess(newFileMetadata);
                return;
            }
            IFileMetadata finalDestinationFileMetadata = destinationFileMetadata;
            // createFile makes the folder. On success the target path is scanned and the caller's
            // callback receives metadata built from newUri.
            createFile(destinationFileMetadata, newFileMetadata.getName(), new ISDCallback<IFileMetadata>() {
                @Override
                public void onSuccess(IFileMetadata response) {
                    syncFile(destinationFileObj, new SyncedFileActionResponseCallback(new FileMetadata(newUri, newFile), callback), FileAction.COPY_TO);
                }

                @Override
                public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    Timber.d("Error in creating folder : %s :%s ", finalDestinationFileMetadata.getUri(), newFileMetadata.getName());
                    callback.onError(error);
                }
            }, context, FileAction.COPY_TO);
        } else {
            // Whether the target existed is recorded before the copy, because afterwards the
            // existence test could not tell an overwrite from a new file.
            boolean isDestinationExists = destinationFileObj.exists();

            try {
                FileCopyUtils.getInstance().copyFileToDirectory(originalFile, destinationFile, progressListener, asyncTask);
                // On cancel, this returns without calling the callback.
                if (asyncTask.isCancelled()) {
                    return;
                }

                // When a file was overwritten, the Picasso cache entry is invalidated and, for
                // images, the MediaStore thumbnail row is removed, so the new content is shown
                // instead of the old preview.
                if (isDestinationExists) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(newFileMetadata));
                    if (newFileMetadata.getType().equals(FileType.IMAGE)) {
                        removeImageThumbnail(newFileMetadata.getUri().getPath());
                    }
                }
                newUri = newFileMetadata.getUri();

                syncFile(destinationFileObj, new SyncedFileActionResponseCallback(new FileMetadata(newUri, destinationFileObj), callback),
                        FileAction.COPY_TO);

            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                return;
            }
        }

    }

    /**
     * Target metadata that keeps the source's own name.
     */
    protected IFileMetadata getFileMetadata(IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata) {
        return getFileMetadata(fileMetadata, destinationFileMetadata, null);
    }

    /**
     * Builds the target under the destination path. When the destination URI has no extension or
     * its type is FOLDER, the source's last segment (or newName) is appended: /a/photo.jpg into
     * /x/Pictures gives /x/Pictures/photo.jpg. Otherwise the destination path itself is the
     * target.
     */
    protected IFileMetadata getFileMetadata(IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, String newName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.path(getBasePath(destinationFileMetadata));
        if (StringUtils.isEmpty(FilenameUtils.getExtension(destinationFileMetadata.getUri().toString())) || destinationFileMetadata.getType() == FileType.FOLDER) {
            //case if in destination is not a file but a folder
            if (newName == null)
                builder.appendPath(fileMetadata.getUri().getLastPathSegment());
            else
                builder.appendPath(newName);
        }
        Uri uri = builder.build();
        File file = new File(uri.getPath());
        return new FileMetadata(uri, file);

    }

    /**
     * Scans the path and everything below it. isMediaScanSynchronous is passed through to
     * FilesMediaScanner; renameFile is the caller here that sets it to true.
     */
    public void syncFile(File parentFile, ISDCallback<List<String>> callback, FileAction mFileAction, boolean isMediaScanSynchronous) {
        List<File> filesAndDirs = ListOfFilesUtils.getInstance().listFilesAndDirs(parentFile);
        FilesMediaScanner mediaScanner = new FilesMediaScanner(BaseApp.getContext(), filesAndDirs, callback, mFileAction, isMediaScanSynchronous);
        mediaScanner.execute();
    }

    /**
     * Same as the four-argument form, with the scan run asynchronously.
     */
    public void syncFile(File parentFile, ISDCallback<List<String>> callback, FileAction mFileAction) {
        List<File> filesAndDirs = ListOfFilesUtils.getInstance().listFilesAndDirs(parentFile);
        FilesMediaScanner mediaScanner = new FilesMediaScanner(BaseApp.getContext(), filesAndDirs, callback, mFileAction, false);
        mediaScanner.execute();
    }

    /**
     * Creates a folder named fileName inside the metadata's folder with mkdirs and scans it. If
     * the name already exists, NEW_FOLDER reports an already-exists error, while other actions
     * accept the existing folder as success, which lets copy and move reuse it. A failed mkdirs
     * counts as a space error only when getAvailableSpace returns 0.
     */
    @Override
    public void createFile(IFileMetadata fileMetadata, String fileName, ISDCallback<IFileMetadata> callback, AppCompatActivity context,
                           FileAction fileAction) {
        File originalFile = new File(getBasePath(fileMetadata));

        // PARENT FOLDER DOES NOT EXIST
        if (!originalFile.exists()) {
            Timber.d("parentFolder does not exists : %s", originalFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
            return;
        }

        // The new path is the parent's resolved path under this adapter's scheme plus the
        // requested name.
        Uri newUri = AdapterUtils.getInstance().getNewFileUri(getFixedRootUri(fileMetadata), fileName);
        File newFile = new File(newUri.getPath());

        // CREATE FILE IF NEEDED
        if (newFile.exists()) {
            if (fileAction == FileAction.NEW_FOLDER)
                callback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
            else
                callback.onSuccess(new FileMetadata(newUri, newFile));
            return;

        } else if (!(newFile.mkdirs())) {
            if (getAvailableSpace() == 0) {
                Timber.d("Error in creating files(Not enough Space) : %s - %s", fileMetadata.getUri(), fileName);
                callback.onError(ErrorFactory.getInstance().getSpaceError());
                return;
            } else {
                Timber.d("Error in creating files : %s - %s", fileMetadata.getUri(), fileName);
                callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
                return;
            }

        }
        // The scan callback, not this method, delivers success for a newly created folder.
        syncFile(newFile, new SyncedFileActionResponseCallback(new FileMetadata(newUri, newFile), callback), FileAction.COPY_TO);
        if (fileAction == FileAction.NEW_FOLDER) {
            LocalyticsManager localyticsManager = LocalyticsManager.getInstance();
            // A new-folder action is tagged in analytics with the internal memory source,
            // whichever subclass runs it.
            localyticsManager.tagActionNewFolder(localyticsManager.getMemorySource(MemorySource.INTERNAL));
        }
    }

    /**
     * Rebuilds the metadata's resolved filesystem path under this adapter's scheme, so relative
     * and root metadata become absolute URIs.
     */
    protected Uri getFixedRootUri(IFileMetadata fileMetadata) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.path(getBasePath(fileMetadata));
        return builder.build();
    }


    /**
     * Returns a MediaStore cursor with one row per media type, holding the row count and the size
     * sum for paths that contain the root; the caller must close it. Backup mode leaves out hidden
     * paths, the app folder and the android tree. Returns null if the query throws.
     */
    public android.database.Cursor getCursorGroupByMediaType(boolean isRequestForBackup) {
        Cursor cursor = null;
        Uri uri = MediaStore.Files.getContentUri("external");
        String path = getBasePath();

        ContentResolver cr = BaseApp.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                COUNT_FIELD_QUERY_NAME,
                SUM_SIZE_FIELD_QUERY_NAME
        };

        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ";

        if (isRequestForBackup) {
            selection += "AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? ";
        }
        // Same GROUP BY splice as the music queries, grouping on the media_type column.
        selection = selection + ") GROUP BY (" + MediaStore.Files.FileColumns.MEDIA_TYPE;

        List<String> selectionArgsList = new ArrayList<>();

        // The root pattern has % on both sides, so it matches the root text anywhere in a path,
        // not only at its start.
        selectionArgsList.add("%" + path + "%");
        if (isRequestForBackup) {
            selectionArgsList.add("%/.%");
            selectionArgsList.add("%MemoryZone%");
            selectionArgsList.add("%" + path + "/android/%");
        }

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            Timber.d(e, e.getMessage());
        }
        return cursor;
    }


    /**
     * Builds per-type storage totals. Image and video totals come from the grouped media-type
     * query. Every other row comes one by one from a second query and is classified by a folder
     * test, then extension, then MIME type. The map keeps insertion order, so the list starts with
     * the image and video totals found, then other types in the order they first appear.
     */
    @Override
    public List<MemoryDetailInformation> queryMemorySourceInformation(String id, IFileMetadata fileMetadata, boolean isRequestForBackup) {
        // Types that get their own total; an unlisted type with a positive size is folded into
        // MISC.
        List<FileType> fileTypes = Arrays.asList(FileType.IMAGE, FileType.AUDIO, FileType.APPS, FileType.DOCUMENTS, FileType.ZIP, FileType.VIDEO, FileType.MISC);
        HashMap<FileType, MemoryDetailInformation> hashMap = new LinkedHashMap<>();
        Cursor cursor = getCursorGroupByMediaType(isRequestForBackup);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ContentValues cv = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(cursor, cv);
                String mediatypeString = cv.getAsString(MediaStore.Files.FileColumns.MEDIA_TYPE);

                // Only the image and video rows of the grouped query are used. Other media types
                // are counted from the per-file query below, which in turn excludes these two.
                if (mediatypeString != null && (mediatypeString.equals(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)) || mediatypeString.equals(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)))) {
                    int totalcount = cv.getAsInteger(COUNT_FIELD_NAME);
                    long totalsize = cv.getAsLong(SUM_SIZE_FIELD_NAME);
                    int mediatype = Integer.parseInt(mediatypeString);
                    MemoryDetailInformation updatedMemoryDetailInformation;
                    FileType ftype = FileType.MISC;
                    switch (mediatype) {
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                            ftype = FileType.IMAGE;
                            break;
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                            ftype = FileType.VIDEO;
                            break;
                    }
                    updatedMemoryDetailInformation = new MemoryDetailInformation(ftype, totalcount, totalsize);
                    hashMap.put(ftype, updatedMemoryDetailInformation);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        ContentResolver contentResolver = BaseApp.getContext().getContentResolver();

        // The opening parenthesis here is closed after the optional backup clauses, so the whole
        // condition stays one group.
        String selection = "(" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?";

        if (isRequestForBackup) {
            selection += " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
        }

        selection += ")";

        // The grouped query above covers the whole root, while this per-file query uses the
        // metadata's own resolved path.
        String path = getBasePath(fileMetadata);
        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("%" + path + "%");
        // These strings are compared with the media_type column to exclude the image and video
        // rows already totalled from the grouped query.
        String mStrImage = "1";
        String mStrVideo = "3";
        //don't take images and videos
        selectionArgsList.add(mStrImage);
        selectionArgsList.add(mStrVideo);

        if (isRequestForBackup) {
            selectionArgsList.add("%/.%");
            selectionArgsList.add("%MemoryZone%");
            selectionArgsList.add("%" + path + "/android/%");
        }

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        List<MemoryDetailInformation> memoryDetailInformationList = new ArrayList<>();
        Uri uri = getUriForFileType(null);
        Cursor fileCursor = contentResolver.query(uri, getMemoryDetailInformationProjection(), selection, selectionArgs, null);

        if (fileCursor != null) {
            fileCursor.getCount();
            while (fileCursor.moveToNext()) {

                ContentValues cv = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(fileCursor, cv);
                FileType fileType = FileType.MISC;
                Uri uriForThisFile = Uri.parse(cv.getAsString(MediaStore.Files.FileColumns.DATA));
                Long fileSize = null;
                if (cv.containsKey(MediaStore.Files.FileColumns.SIZE)) {
                    fileSize = cv.getAsLong(MediaStore.Files.FileColumns.SIZE);
                }

                // A missing size counts as 0 bytes.
                if (fileSize == null)
                    fileSize = 0l;

                File file = new File(uriForThisFile.getPath());
                // A path that is a folder on disk is FOLDER. Otherwise the extension decides, and
                // the MIME type is consulted only when the extension yields MISC.
                if (file.isDirectory()) {
                    fileType = FileType.FOLDER;
                } else {
                    String fileExtension = FilenameUtils.getExtension(uriForThisFile.getLastPathSegment());

                    if (!StringUtils.isEmpty(fileExtension)) {
                        fileType = FileType.fromExtension(fileExtension);
                    }

                    if (fileType == FileType.MISC) {
                        String mimeType = cv.getAsString(MediaStore.Files.FileColumns.MIME_TYPE);
                        fileType = FileType.fromUriMimeType(uriForThisFile, mimeType);
                    }
                }

                // Rows classified as image or video here are skipped, so nothing is counted twice.
                // A type outside fileTypes becomes MISC only with a positive size; a zero-size row
                // of such a type, such as an empty-size folder, is dropped.
                if (fileType != FileType.VIDEO && fileType != FileType.IMAGE) {
                    if (!fileTypes.contains(fileType) && fileSize > 0) {
                        fileType = FileType.MISC;
                    }

                    if (fileTypes.contains(fileType)) {
                        MemoryDetailInformation updatedMemoryDetailInformation;
                        MemoryDetailInformation memoryDetailInformation = hashMap.get(fileType);

                        // Totals accumulate by replacing the map entry: two DOCUMENTS rows of 100
                        // and 50 bytes give count 2 and size 150.
                        int count = 1;
                        if (memoryDetailInformation != null) {
                            count = (int) (count + memoryDetailInformation.getCount());
                            fileSize += memoryDetailInformation.getSize();
                        }
                        updatedMemoryDetailInformation = new MemoryDetailInformation(fileType, count, fileSize);
                        hashMap.put(fileType, updatedMemoryDetailInformation);

                    }
                }
            }
            // Results are copied out only when the per-file cursor is non-null; otherwise the list
            // comes back empty, even if image and video totals were found.
            for (MemoryDetailInformation memoryDetailInformation : hashMap.values()) {
                memoryDetailInformationList.add(memoryDetailInformation);
            }
            fileCursor.close();
        }
        return memoryDetailInformationList;
    }

    /**
     * Collects the files of one media subfolder under the root's media folder and reports them
     * with their total size. For the misc sentinel, it collects everything outside the typed
     * subfolders instead. MediaStore supplies the files outside Sent folders, flagged false, and
     * then Sent folder content is read from disk and flagged true. A cancel during the MediaStore
     * pass returns without calling the callback.
     */
    @Override
    public void queryWhatsAppMediaInformation(AdvancedAsyncTask asyncTask, String id, String mediaPath, IFileMetadata
            fileMetadata, ISDCallback<WhatsAppMediaInformationEvent> callback) {
        List<IFileMetadata> whatsAppMediaFileMetadataList = new ArrayList<>();
        WhatsAppMediaType whatsAppMediaType = WhatsAppMediaType.fromMediaPath(mediaPath);

        long totalSize = 0;

        ContentResolver cr = BaseApp.getContext().getContentResolver();

        Uri uri = getUriForFileType(null);
        Pair<String, String[]> availableselectionArgs;
        Uri.Builder builder = new Uri.Builder();

        // A named subfolder uses the recursive listing that skips Sent content. The misc sentinel
        // uses the misc selection over the whole media folder.
        if (!"WHATSAPP_MEDIA_MISC_PATH".equals(mediaPath)) {
            builder.path(getBasePath() + "/WhatsApp/Media/" + mediaPath);
            availableselectionArgs = getPhoneStorageSelectionArgs(new UriFileMetadata(builder.build()), true, null, false, false, true);
        } else {
            builder.path(getBasePath() + "/WhatsApp/Media");
            availableselectionArgs = getWhatsAppMiscMediaTypeSelectionArgs(new UriFileMetadata(builder.build()), false);
        }

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, getProjection(), availableselectionArgs.first, availableselectionArgs.second, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Cancellation is checked on every row, so a long cursor stops promptly; the
                    // finally block still closes it.
                    if (asyncTask.isCancelled()) {
                        return;
                    }
                    IFileMetadata cursorFileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                    // Folder rows are left out, so only files add to the list and to the size
                    // total.
                    if (cursorFileMetadata.getType() != FileType.FOLDER) {
                        IFileMetadata whatsAppMediaFile = new WhatsAppMediaFileMetaData(cursorFileMetadata, false);
                        totalSize += whatsAppMediaFile.getSize();
                        whatsAppMediaFileMetadataList.add(whatsAppMediaFile);
                    }
                }
            }
        } catch (Exception e) {
            if (asyncTask.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<IFileMetadata> whatsappSentFolderPaths = new ArrayList<>();
        List<IFileMetadata> sentfolderMediaFiles = new ArrayList<>();
        // adding all sent media files
        whatsappSentFolderPaths = getWhatsappSentFileMetadatListForMediaType(mediaPath);
        // Sent folders are listed from disk with listAllChildren, so their files are included even
        // without MediaStore rows. Folder entries found there are skipped.
        for (IFileMetadata sentFolder : whatsappSentFolderPaths) {
            sentfolderMediaFiles = listAllChildren(sentFolder);
            for (IFileMetadata sentFile : sentfolderMediaFiles) {

                if (sentFile.getType() != FileType.FOLDER) {
                    IFileMetadata whatsAppSentMediaFile = new WhatsAppMediaFileMetaData(sentFile, true);
                    totalSize += whatsAppSentMediaFile.getSize();
                    whatsAppMediaFileMetadataList.add(whatsAppSentMediaFile);
                }
            }
        }

        WhatsAppMediaInformation whatsAppMediaInformation = new WhatsAppMediaInformation(whatsAppMediaType, whatsAppMediaFileMetadataList, totalSize);
        callback.onSuccess(new WhatsAppMediaInformationEvent(id, whatsAppMediaInformation));
    }

    /**
     * Finds the Sent folders that exist on disk. For a named subfolder that is its single Sent
     * child. For the misc sentinel it is every Sent folder row that MediaStore reports outside the
     * typed subfolders.
     */
    private List<IFileMetadata> getWhatsappSentFileMetadatListForMediaType(String mediaPath) {


        Uri.Builder builder = new Uri.Builder();
        ContentResolver cr = BaseApp.getContext().getContentResolver();

        Uri uri = getUriForFileType(null);
        Pair<String, String[]> availableselectionArgs;
        List<IFileMetadata> folderPathList= new ArrayList<>();
        if (!"WHATSAPP_MEDIA_MISC_PATH".equals(mediaPath)) {
            Uri folderUri = builder.path(getBasePath() + "/WhatsApp/Media/" + mediaPath +"/Sent/").build();
            File file = new File(folderUri.getPath());

            if (file.exists()) {
                FileMetadata folderMetadata = new FileMetadata(folderUri, file);
                folderPathList.add(folderMetadata);
            }
        } else {
            builder.path(getBasePath() + "/WhatsApp/Media").build();

            availableselectionArgs = getWhatsAppMiscMediaTypeSelectionArgs(new UriFileMetadata(builder.build()), true);
            try {
                Pair<String, String[]> miscSelectionArgs = availableselectionArgs;
                Cursor cursor = cr.query(uri, getProjection(), miscSelectionArgs.first, miscSelectionArgs.second, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                        if (fileMetadata.getType() == FileType.FOLDER) {
                            // The shared builder's path is replaced for each row, so each URI
                            // carries only that row's path.
                            Uri folderUri = builder.path(fileMetadata.getUri().getPath()).build();
                            File file = new File(folderUri.getPath());
                            if (file.exists()) {
                                FileMetadata folderMetadata = new FileMetadata(folderUri, file);
                                folderPathList.add(folderMetadata);
                            }
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }
        return folderPathList;
    }

    /**
     * The usable URI is the file-scheme form of the metadata path, delivered in one event.
     */
    @Override
    public void getUsableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
        callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, getUsableFileUri(fileMetadata)));
    }

    @Override
    public void getMediaFileUri(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
        callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, getMediaFileUri(fileMetadata)));
    }

    /**
     * Hands back the java.io.File for the resolved path once it exists on disk; otherwise reports
     * the missing-original error.
     */
    @Override
    public void getFile(IFileMetadata fileMetadata, ISDCallback<java.io.File> callback) {
        Timber.d("getFile: %s", fileMetadata.getUri());
        File originalFile = new File(getBasePath(fileMetadata));

        // SOURCE FILE DOES NOT EXISTS
        if (!originalFile.exists()) {
            Timber.d("getFile() does not exist %s : %s %s", fileMetadata.getUri(), originalFile.getAbsolutePath(), fileMetadata.getUri().getPath());
            callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
            return;
        }

        callback.onSuccess(originalFile);
    }

    /**
     * Finds the image row with exactly this path, then the first thumbnail row that points at that
     * image ID, and deletes that single thumbnail row. Errors are only logged, and both cursors
     * are closed in finally.
     */
    protected void removeImageThumbnail(String path) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
        };

        String selection = MediaStore.Files.FileColumns.DATA + " =? ";
        String[] selectionArgs = {path};
        Cursor cursor = null;
        Cursor cur = null;
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                long id = cursor.getInt(columnIndex);
                String whereClause = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
                String[] whereClauseArgs = {String.valueOf(id)};
                cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, whereClause, whereClauseArgs, null);
                if (cur != null && cur.moveToFirst()) {
                    long thumbId = cur.getLong(cur.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails._ID + "=?", new String[]{String.valueOf(thumbId)});
                }
            }
        } catch (Exception e) {
            Timber.d(e, e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
            if (cur != null) cur.close();
        }

    }

    /**
     * Writes an incoming stream to the destination and rescans. The target name is
     * mBackupMetadataFilePath when it is given, otherwise the source's last segment. An existing
     * file with the stream's length is reused without writing, but a file whose name at either end
     * is the backup mapper name is always rewritten. MOVE_TO then deletes the source through the
     * adapter that owns it.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask asyncTask, File sourceFile, IFileMetadata originalFileMetadata, IFileMetadata
            destinationFileMetadata, String mBackupMetadataFilePath, FileAction fileAction, InputStream mInputStream, long mInputStreamSize
            , IProgressListener progressListener, ISDCallback<IFileMetadata> callback, AppCompatActivity context) {
        FileOutputStream fileOutputStream = null;
        IFileMetadata newFileMetadata;
        Timber.d("uploadFile");
        File originalFile = sourceFile;
        // The space check below applies only when a source File is given; uploads that supply only
        // a stream skip it.
        File destinationFile = new File(getBasePath(destinationFileMetadata));

        //check space availability
        if (originalFile != null && getAvailableSpace() <= originalFile.length()) {
            Timber.d("Not enough Space");
            callback.onError(ErrorFactory.getInstance().getSpaceError());
            return;
        }

        List<File> filesAndDirs = new ArrayList<>();
        // As in copyFile, a MediaStore row for the destination folder replaces the metadata passed
        // in.
        IFileMetadata destMediaStoreFileMetadata = FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(destinationFile);
        if (destMediaStoreFileMetadata != null) {
            destinationFileMetadata = destMediaStoreFileMetadata;
            destinationFile = new File(getBasePath(destinationFileMetadata));
        }
        newFileMetadata = getFileMetadata(originalFileMetadata, destinationFileMetadata, mBackupMetadataFilePath);
        File destinationFileObj = new File(getBasePath(newFileMetadata));
        boolean isDestinationExists = destinationFileObj.exists();

        // case file already exists, and all items are same, then no need of copying and making database entry
        boolean isFileAlreadyExists = false;
        // A same-length file at any name other than the mapper file counts as already uploaded.
        if (isDestinationExists && destinationFileObj.length() == mInputStreamSize
                && !destinationFileObj.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
            isFileAlreadyExists = true;
        }
        // When the source is the mapper file, a same-length match is deleted so that the file is
        // written fresh.
        boolean isMapperFile = originalFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(".sandisk_backup_mapper.txt");
        if (isFileAlreadyExists && isMapperFile) {
            destinationFileObj.delete();
            isFileAlreadyExists = false;
        }

        if (!isFileAlreadyExists) {
            try {
                File newFile = destinationFileObj;
                // When mkdirs creates the parent, every ancestor of the new file up to the
                // filesystem root is recorded, so the scan also covers the new folders. With an
                // existing parent, nothing is added.
                if (newFile.getParentFile().mkdirs()) {
                    File parentFile = newFile;
                    while ((parentFile = parentFile.getParentFile()) != null && !asyncTask.isCancelled()) {
                        filesAndDirs.add(parentFile);
                    }
                }
                fileOutputStream = new FileOutputStream(newFile);
                FileCopyUtils.getInstance().copy(mInputStream, fileOutputStream, mInputStreamSize, progressListener, asyncTask);

                // remove the partially written file if the user cancelled
                if (asyncTask.isCancelled()) {
                    newFile.delete();
                }

                if (asyncTask.isCancelled()) {
                    return;
                }

                // The metadata is rebuilt from the written file, so its size and dates describe
                // the new content.
                newFileMetadata = new FileMetadata(newFileMetadata.getUri(), newFile);

                if (isDestinationExists) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(newFileMetadata));
                    if (newFileMetadata.getType().equals(FileType.IMAGE)) {
                        removeImageThumbnail(newFileMetadata.getUri().getPath());
                    }
                }

                // For MOVE_TO, deleteFileAfterUpload reports success, after the source has been
                // removed.
                if (fileAction == FileAction.MOVE_TO) {
                    deleteFileAfterUpload(asyncTask, newFile, filesAndDirs, originalFileMetadata, destinationFileMetadata, newFileMetadata, callback, context);
                } else {
                    // On devices matched by this SystemUtils check, success is reported
                    // immediately and the scan runs without a callback. Elsewhere the callback
                    // fires from the scan.
                    if (SystemUtils.getInstance().isOnePlus()) {
                        syncFile(newFile, filesAndDirs, null, FileAction.COPY_TO);
                        callback.onSuccess(newFileMetadata);
                    } else {
                        syncFile(newFile, filesAndDirs, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.COPY_TO);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                return;
            } catch (IOException e) {
                if (asyncTask.isCancelled()) {
                    return;
                }
                String errorMessage = e.getMessage();

                // A no-space failure is recognised by the exception message containing the app's
                // no-space string resource. Any other I/O failure becomes a generic upload error.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(BaseApp.getContext().getString(R.string.error_io_exception_no_space))) {
                    callback.onError(ErrorFactory.getInstance().getSpaceError());
                } else {
                    callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                return;
            } finally {
                // The output stream is closed on every exit from the try, including cancel and
                // errors.
                IOUtils.closeQuietly(fileOutputStream);
            }
        } else if (!asyncTask.isCancelled()) {
            // The stream is never read in this branch, so it is closed here.
            if (mInputStream != null) {
                IOUtils.closeQuietly(mInputStream);
            }
            if (fileAction == FileAction.MOVE_TO) {
                deleteFileAfterUpload(asyncTask, destinationFileObj, filesAndDirs, originalFileMetadata, destinationFileMetadata, newFileMetadata, callback, context);
            } else {
                if (SystemUtils.getInstance().isOnePlus()) {
                    syncFile(destinationFileObj, filesAndDirs, null, FileAction.COPY_TO);
                    callback.onSuccess(newFileMetadata);
                } else {
                    syncFile(destinationFileObj, filesAndDirs, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.COPY_TO);
                }
            }
        }
    }


    /**
     * Deletes the upload source through the adapter that owns it: queryable adapters use their
     * three-argument deleteFile, others the task-aware form. On success, the database records for
     * the source are removed recursively before the target is scanned and success is reported.
     * Nothing happens when the task is already cancelled.
     */
    private void deleteFileAfterUpload(AdvancedAsyncTask asyncTask, File file, List<File> filesAndDirs, IFileMetadata originalFileMetadata,
                                       IFileMetadata destinationFileMetadata, IFileMetadata newFileMetadata, ISDCallback<IFileMetadata> callback
            , AppCompatActivity context) {
        if (!asyncTask.isCancelled()) {
            IAdapter adapter = DataManager.getInstance().getAdapterForFile(originalFileMetadata);
            ISDCallback<IFileMetadata> deleteFileCallback = new ISDCallback<IFileMetadata>() {
                @Override
                public void onSuccess(IFileMetadata response) {
                    DataManager.getInstance().getDatabase().deleteFileMetadataRecursively(response);
                    if (SystemUtils.getInstance().isOnePlus()) {
                        syncFile(file, filesAndDirs, null, FileAction.COPY_TO);
                        callback.onSuccess(newFileMetadata);
                    } else {
                        syncFile(file, filesAndDirs, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.COPY_TO);
                    }
                }

                @Override
                public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    callback.onError(error);
                }
            };

            // The original may belong to another storage source, so the delete is routed through
            // that source's adapter rather than this one.
            if (adapter instanceof IQueryableAdapter)
                ((IQueryableAdapter) adapter).deleteFile(originalFileMetadata, deleteFileCallback, context);
            else
                adapter.deleteFile(asyncTask, originalFileMetadata, deleteFileCallback, context);
        }
    }

    /**
     * Deletes without progress or cancellation. A path already missing on disk still has its
     * MediaStore row removed and counts as success. No media scan runs in this form.
     */
    @Override
    public void deleteFile(IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity context) {
        File deletedFile = new File(getBasePath(fileMetadata));

        if (!deletedFile.exists()) {
            FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
            callback.onSuccess(fileMetadata);
            return;
        }
        try {
            FileCopyUtils.getInstance().forceDelete(deletedFile, getScheme(), null);
            callback.onSuccess(fileMetadata);
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
        }

    }

    /**
     * Cancellable delete that also clears MediaStore rows for the whole tree and runs a DELETE
     * scan. A path missing on disk skips the disk step but still clears the rows and scans.
     */
    @Override
    public void deleteFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity context) {
        File deletedFile = new File(getBasePath(fileMetadata));
        // The tree is listed first, because after forceDelete the files no longer exist and could
        // not be listed.
        List<File> mFilesAndDirsDeletionList = ListOfFilesUtils.getInstance().listFilesAndDirs(deletedFile);
        if (!deletedFile.exists()) {
            FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
            if (mFilesAndDirsDeletionList != null && !mFilesAndDirsDeletionList.isEmpty()) {
                for (File mDeletedFile : mFilesAndDirsDeletionList) {
                    FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mDeletedFile);
                }
            }

            // On devices matched by this SystemUtils check, success is reported before the scan;
            // elsewhere the DELETE scan callback reports it.
            if (SystemUtils.getInstance().isOnePlus()) {
                syncFile(deletedFile, null, FileAction.DELETE);
                callback.onSuccess(fileMetadata);
            } else {
                syncFile(deletedFile, new SyncedFileActionResponseCallback(fileMetadata, callback), FileAction.DELETE);
            }
            return;
        }

        if (!asyncTask.isCancelled()) {
            try {
                FileCopyUtils.getInstance().forceDelete(deletedFile, getScheme(), asyncTask);
                // A cancel during forceDelete leaves MediaStore untouched and the callback
                // uncalled.
                if (!asyncTask.isCancelled()) {
                    FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
                    if (mFilesAndDirsDeletionList != null && !mFilesAndDirsDeletionList.isEmpty()) {
                        for (File mDeletedFile : mFilesAndDirsDeletionList) {
                            FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mDeletedFile);
                        }
                    }
                    if (SystemUtils.getInstance().isOnePlus()) {
                        syncFile(deletedFile, null, FileAction.DELETE);
                        callback.onSuccess(fileMetadata);
                    } else {
                        syncFile(deletedFile, new SyncedFileActionResponseCallback(fileMetadata, callback), FileAction.DELETE);
                    }
                }
            } catch (IOException e) {
                if (asyncTask.isCancelled()) {
                    return;
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
            }
        }
    }

    /**
     * Exports contacts into ContactsBackup.vcf inside the destination folder, replacing any
     * previous file. With mContactsCount 0 the file is still created, left empty and scanned. The
     * result URI uses the literal scheme external rather than this adapter's scheme. Any failure
     * reports the backup error.
     */
    @Override
    public void copyContact(AdvancedAsyncTask asyncTask, String cardId, int mContactsCount, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity context, Service service) {
        File destinationFile = new File(getBasePath(destinationFileMetadata) + File.separator + "ContactsBackup.vcf");
        FileOutputStream mFileOutputStream = null;
        try {
            if (destinationFile != null && destinationFile.exists()) {
                destinationFile.delete();
            }

            mFileOutputStream = new FileOutputStream(destinationFile.getPath(), false);
            if (mContactsCount > 0) {
                new ContactUtils().fetchAllContacts(asyncTask, BaseApp.getContext().getContentResolver(), mFileOutputStream, service, this);

            }
            mFileOutputStream.close();
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("external");
            builder.path(destinationFile.getPath());
            IFileMetadata vcfile = new FileMetadata(builder.build(), destinationFile);
            syncFile(destinationFile, new SyncedFileActionResponseCallback(vcfile, callback), FileAction.COPY_TO);

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().getBackupError());
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(mFileOutputStream);
        }
    }

    /**
     * Renames in place after checking that the source exists and the new name is free. The tree is
     * listed before the rename to capture the old paths. Other devices drop the old MediaStore
     * rows and scan the new path synchronously. Devices matched by the three SystemUtils model
     * checks update the stored rows in place and report success directly.
     */
    @Override
    public void renameFile(IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> callback, AppCompatActivity context) {
        File originalFile = new File(getBasePath(fileMetadata));

        // SOURCE FILE DOES NOT EXISTS
        if (!originalFile.exists()) {
            Timber.d("original file does not exist : %s", originalFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
            return;
        }
        // Listing must precede the rename, while the old paths still exist.
        List<File> mFilesAndDirsRenameList = ListOfFilesUtils.getInstance().listFilesAndDirs(originalFile);
        Uri newUri = AdapterUtils.getInstance().getRenamedFileNewUri(getFixedRootUri(fileMetadata), newName);
        File newFile = new File(newUri.getPath());

        // DESTINATION FILE ALREADY EXISTS
        if (newFile.exists()) {
            Timber.d("file already exists : %s", newFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
            return;
        }
        try {
            // If renameTo returns false, a rename error is reported.
            boolean success = originalFile.renameTo(newFile);

            // A false return from renameTo reports the rename error and leaves MediaStore
            // untouched.
            if (!success) {
                callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
                return;
            }

            if (!(SystemUtils.getInstance().isOnePlus()) && !(SystemUtils.getInstance().isModelRedmiNote5()) && !(SystemUtils.getInstance().isModelRedmiNote4())) {
                if (fileMetadata.getType() == FileType.IMAGE || fileMetadata.getType() == FileType.VIDEO || fileMetadata.getType() == FileType.AUDIO) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
                    if (fileMetadata.getType() == FileType.IMAGE) {
                        removeImageThumbnail(fileMetadata.getUri().getPath());
                    }
                }
                FileMetadata newFileMetadata = new FileMetadata(newUri, newFile);
                // Rows for the old path and for every old child path are removed, so MediaStore
                // keeps no entries for paths that no longer exist.
                FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), originalFile);
                // The scan runs synchronously here (last argument true), and the caller's callback
                // is passed through the scan's wrapper.
                syncFile(newFile, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.COPY_TO, true);
                if (mFilesAndDirsRenameList != null && !mFilesAndDirsRenameList.isEmpty()) {
                    for (File mRenameFile : mFilesAndDirsRenameList) {
                        FileCopyUtils.getInstance().deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mRenameFile);
                    }
                }
            } else {
                FileMetadata newFileMetadata = new FileMetadata(newUri, newFile);
                // A file gets its one row updated to the new path and name. A folder gets each
                // previously listed child updated with the old and the new folder names.
                if (!fileMetadata.getType().equals(FileType.FOLDER))
                    FileCopyUtils.getInstance().updateOnFileRename(BaseApp.getContext().getContentResolver(), originalFile, getBasePath(newFileMetadata), newName, false, false, false);
                else {
                    if (mFilesAndDirsRenameList != null && !mFilesAndDirsRenameList.isEmpty()) {
                        for (File file : mFilesAndDirsRenameList) {
                            FileCopyUtils.getInstance().updateOnFolderRename(BaseApp.getContext().getContentResolver(), file, file.getCanonicalPath(), newName, fileMetadata.getName());
                        }
                    }
                }

                if (fileMetadata.getType() == FileType.IMAGE || fileMetadata.getType() == FileType.VIDEO || fileMetadata.getType() == FileType.AUDIO) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
                    if (fileMetadata.getType() == FileType.IMAGE)
                        removeImageThumbnail(fileMetadata.getUri().getPath());
                }
                callback.onSuccess(newFileMetadata);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
        }
    }

    /**
     * Moves a file, or for a folder creates the same-named folder at the destination, and then
     * rescans. The checks match copyFile, except that no free-space check is made.
     */
    @Override
    public void moveFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback, IProgressListener progressListener,
                         AppCompatActivity context) {
        IFileMetadata newFileMetadata;
        File originalFile = new File(getBasePath(fileMetadata));
        File destinationFile = new File(getBasePath(destinationFileMetadata));

        // SOURCE FILE DOES NOT EXISTS
        if (!originalFile.exists()) {
            Timber.d("original file does not exist : %s", originalFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
            return;
        }

        // DESTINATION FILE NOT A FOLDER
        if (!destinationFile.exists() || !destinationFile.isDirectory()) {
            Timber.d("destination not foldr : %s", destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
            return;
        }

        // CANNOT COPY FILE INTO ITSELF
        if (AdapterUtils.getInstance().isSubfolder(destinationFileMetadata, fileMetadata)) {
            Timber.d("cannot copy to subfolder %s : %s", destinationFileMetadata.getUri(), fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
            return;
        }

        // The destination as requested is kept, because the MediaStore lookup below may replace
        // it, and the same-folder test needs the caller's folder.
        IFileMetadata requestedDestinationFileMetadata = destinationFileMetadata;
        IFileMetadata destMediaStoreFileMetadata = FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(destinationFile);
        if (destMediaStoreFileMetadata != null) {
            destinationFileMetadata = destMediaStoreFileMetadata;
            destinationFile = new File(getBasePath(destinationFileMetadata));
        }

        newFileMetadata = getFileMetadata(fileMetadata, destinationFileMetadata);
        File destinationFileObj = new File(getBasePath(newFileMetadata));
        boolean isDestinationExists = destinationFileObj.exists();

        // case file already exists, and all items are same, then no need of copying and making database entry
        if (isDestinationExists && destinationFileObj.isFile() && destinationFileObj.length() == fileMetadata.getSize()) {
            // Same-length target: if the source already sits in the destination folder, the target
            // is the source itself, so only a scan runs, since deleting would remove the only
            // copy. Otherwise the duplicate source is deleted first and the target is scanned
            // afterwards.
            if (asyncTask.isCancelled()) {
                return;
            }
            if (isSourceParentSameAsDestination(fileMetadata, requestedDestinationFileMetadata)) {
                syncFile(destinationFileObj, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.MOVE_TO);
            } else {
                deleteFile(fileMetadata, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        syncFile(destinationFileObj, new SyncedFileActionResponseCallback(newFileMetadata, callback), FileAction.MOVE_TO);
                    }

                    @Override
                    public void onError(com.valtalix.mz.backend.model.error.Error error) {
                        callback.onError(error);
                    }
                }, context);
            }

            return;
        }

        try {
            // Only the folder is created here, as in copyFile, and success is reported at once if
            // it already exists.
            if (originalFile.isDirectory()) {
                if (asyncTask.isCancelled()) {
                    return;
                }
                File parentFile = new File(getBasePath(destinationFileMetadata));
                if (!parentFile.exists()) {
                    Timber.d("parent folder does not exist : %s", parentFile.getAbsolutePath());
                    callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                    return;
                }
                Uri newUri = AdapterUtils.getInstance().getNewFileUri(getFixedRootUri(destinationFileMetadata), newFileMetadata.getName());
                File newFile = new File(newUri.getPath());
                if (newFile.exists()) {
                    callback.onSuccess(newFileMetadata);
                    return;
                }
                createFile(destinationFileMetadata, newFileMetadata.getName(), new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        syncFile(destinationFileObj, new SyncedFileActionResponseCallback(new FileMetadata(newUri, newFile), callback), FileAction.COPY_TO);
                    }

                    @Override
                    public void onError(com.valtalix.mz.backend.model.error.Error error) {
                        Timber.d("Error creating folder %s", error.getMessage());
                        callback.onError(error);
                    }
                }, context, FileAction.MOVE_TO);
            } else {
                // Files are moved with FileCopyUtils and rescanned with COPY_TO. After a cancel
                // the callback is not called.
                FileCopyUtils.getInstance().moveFileToDirectory(originalFile, destinationFile, false, progressListener, getScheme(), asyncTask);
                if (isDestinationExists) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(newFileMetadata));
                    if (newFileMetadata.getType().equals(FileType.IMAGE)) {
                        removeImageThumbnail(newFileMetadata.getUri().getPath());
                    }
                }
                if (!asyncTask.isCancelled()) {
                    syncFile(destinationFileObj, new SyncedFileActionResponseCallback(new FileMetadata(newFileMetadata.getUri(), destinationFileObj), callback), FileAction.COPY_TO);
                }
            }

        } catch (IOException e) {
            if (asyncTask.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
        }
    }

    // builds a file-scheme Uri from the metadata path, prefixed with two separators
    private Uri getMediaFileUri(IFileMetadata fileMetadata) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(FILE_SCHEME);
        builder.path(File.separator + File.separator + fileMetadata.getUri().getPath());
        return builder.build();
    }


    /**
     * Scans the trees under two paths together in one asynchronous pass.
     */
    protected void syncFile(File parentFile, File parentFile1, ISDCallback<List<String>> callback, FileAction mFileAction) {
        List<File> filesAndDirs = new ArrayList<>();
        filesAndDirs.addAll(ListOfFilesUtils.getInstance().listFilesAndDirs(parentFile));
        filesAndDirs.addAll(ListOfFilesUtils.getInstance().listFilesAndDirs(parentFile1));
        FilesMediaScanner mediaScanner = new FilesMediaScanner(BaseApp.getContext(), filesAndDirs, callback, mFileAction, false);
        mediaScanner.execute();
    }

    /**
     * This method notifies the media store for a list of file and its subfolders using {@link FilesMediaScanner}
     *
     * @param parentFile
     * @param filesAndSubFolderFiles
     * @param callback
     * @param mFileAction
     */
    protected void syncFile(File parentFile, List<File> filesAndSubFolderFiles, ISDCallback<List<String>> callback, FileAction mFileAction) {
        Timber.d("syncFile");
        List<File> filesAndDirs = new ArrayList<>();
        filesAndDirs.addAll(ListOfFilesUtils.getInstance().listFilesAndDirs(parentFile));
        // Extra files, such as parent folders created during an upload, are scanned together with
        // the target tree.
        filesAndDirs.addAll(filesAndSubFolderFiles);
        FilesMediaScanner mediaScanner = new FilesMediaScanner(BaseApp.getContext(), filesAndDirs, callback, mFileAction, false);
        mediaScanner.execute();
    }


    /**
     * This method gives photos and videos in given directory
     *
     * @param fileMetadata
     * @param fileType     image/video
     * @return cursor
     */
    @Override
    public Cursor getPhotosAndVideos(IFileMetadata fileMetadata, FileType fileType) {
        // Queries images, or videos for any other type, under the path, skipping paths that
        // contain the app folder name and hidden paths, newest first. The caller closes the
        // cursor.
        Uri uri = MediaStore.Files.getContentUri("external");
        String path = getBasePath(fileMetadata);

        int mediaType = (fileType == FileType.IMAGE) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED
        };

        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA +
                " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";

        List<String> selectionArgsList = new ArrayList<>();
        selectionArgsList.add("" + mediaType);
        // The root pattern has no leading %, so paths must start with the resolved path.
        selectionArgsList.add(path + "/%");
        selectionArgsList.add("%MemoryZone%");
        selectionArgsList.add("%/.%");


        // For plain FileMetadata an extra NOT LIKE path/%/% limits the result to direct children.
        // Other metadata types, such as root metadata, list recursively.
        if (fileMetadata instanceof FileMetadata) {
            selection = selection + " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
            selectionArgsList.add(path + "/%/%");
        }
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        return cr.query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }


    /**
     * builds cursor on {@link MatrixCursor}
     *
     * @param list
     * @param sortField
     * @param sortOrder
     * @return
     */
    private SourceCountCursor buildCursor(List<IFileMetadata> list, SortField sortField, SortOrder sortOrder) {
        // Column set for the in-memory listing. FILETYPE carries the FileType value in place of a
        // MIME type.
        String[] columns = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                "FILETYPE"
        };

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        for (IFileMetadata fileMetadata : list) {

            // _ID is the URI hash code and DATA holds the Uri object itself. Dates are divided by
            // 1000 (5000 becomes 5) to match MediaStore date columns, which are in seconds.
            Object[] values = new Object[]{
                    fileMetadata.getUri().hashCode(),
                    fileMetadata.getUri(),
                    fileMetadata.getName(),
                    fileMetadata.getSize(),
                    fileMetadata.getCreatedDate() / 1000,
                    fileMetadata.getModifiedDate() / 1000,
                    fileMetadata.getType().getValue()
            };
            matrixCursor.addRow(values);
        }

        // Every row is counted as internal, whichever subclass built the list.
        int internalCount = list.size();
        int sdcardCount = 0;
        SourceCountCursor sourceCountCursor = new SourceCountCursor(matrixCursor, internalCount, sdcardCount, 0, 0);
        return sourceCountCursor;
    }


    /**
     * Songs of one album under the path, with the usual exclusions of hidden paths, the android
     * tree and the app folder. If the query throws, neither callback method runs.
     */
    @Override
    public void queryMusicAlbumSongs(Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {
        ContentResolver     cr      = BaseApp.getContext().getContentResolver();
        Uri                 uri     = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String              path    = getBasePath(fileMetadata);
        String              selection   ="((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Audio.Media.ALBUM_ID + "=?" + "))";
        String[]            selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%", String.valueOf(albumId)};
        String              sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);

        try {
            Cursor cursor = cr.query(uri, getProjection(), selection, selectionArgs, sortOrderQueryKey);
            if (cursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            }
            else{
                int internalCount = 0;
                int sdcardCount = 0;

                if(this instanceof InternalPhoneStorageAdapter){
                    internalCount = cursor.getCount();
                }

                if(this instanceof ExternalPhoneStorageAdapter){
                    sdcardCount = cursor.getCount();
                }

                SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor,internalCount,sdcardCount,0,0,true);
                callback.onSuccess(sourceCountCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cursor form of the album-song query. It returns null if the query throws, and the caller
     * closes the cursor.
     */
    @Override
    public Cursor queryMusicAlbumSongs(Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);
        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Audio.Media.ALBUM_ID +
                "=?" + "))";
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%", String.valueOf(albumId)};
        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);
        Cursor cursor = null;

        try {
            cursor = cr.query(uri, getProjection(), selection, selectionArgs, sortOrderQueryKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * One row per artist, grouped by artist ID with the same exclusions and audio extension filter
     * as the album list, and ordered by DatabaseUtils' artist-specific key.
     */
    @Override
    public void queryMusicArtists(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);

        String[] projection = new String[]{
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST
        };

        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?))";
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%"};

        Pair<String, String[]> fileTypeSelectionArgsPair = getFileTypeSelectionArgs(FileType.AUDIO);

        if (fileTypeSelectionArgsPair != null) {
            selection = selection + " AND (" + fileTypeSelectionArgsPair.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, fileTypeSelectionArgsPair.second);
        }

        // Same GROUP BY splice as queryMusicAlbums, grouping on artist ID.
        selection = selection + ") GROUP BY (" + MediaStore.Audio.Media.ARTIST_ID;

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderByArtist(sortField, sortOrder);
        try {
            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrderQueryKey);
            if (cursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            } else {
                int internalCount = 0;
                int sdcardCount = 0;

                if(this instanceof InternalPhoneStorageAdapter){
                    internalCount = cursor.getCount();
                }

                if(this instanceof ExternalPhoneStorageAdapter){
                    sdcardCount = cursor.getCount();
                }

                SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor, internalCount, sdcardCount, 0, 0, true);
                callback.onSuccess(sourceCountCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Albums of one artist: an artist ID filter plus audio extensions, grouped by album ID.
     * Returns null if the query throws.
     */
    @Override
    public Cursor queryMusicArtistAlbums(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);
        String[] projection = new String[]{
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};

        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Audio.Media.ARTIST_ID + "=?" + "))";
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%", String.valueOf(artistId)};

        Pair<String, String[]> fileTypeSelectionArgsPair = getFileTypeSelectionArgs(FileType.AUDIO);

        if (fileTypeSelectionArgsPair != null) {
            selection = selection + " AND (" + fileTypeSelectionArgsPair.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, fileTypeSelectionArgsPair.second);
        }

        selection = selection + ") GROUP BY (" + MediaStore.Audio.Media.ALBUM_ID;

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder);
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrderQueryKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Songs of one artist as a cursor; unlike the grouped queries, no extension filter is added.
     */
    @Override
    public Cursor queryMusicArtistSongs(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);
        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Audio.Media.ARTIST_ID +
                "=?" + "))";
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%", String.valueOf(artistId)};

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, getProjection(), selection, selectionArgs, sortOrderQueryKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Songs matching both the artist ID and the album ID, with the same count attribution as the
     * other callback queries.
     */
    @Override
    public void queryMusicArtistAlbumSongs(Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {
        ContentResolver     cr      = BaseApp.getContext().getContentResolver();
        Uri                 uri     = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String              path    = getBasePath(fileMetadata);
        String              selection   ="((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND "+ MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND "+ MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND "+MediaStore.Audio.Media.ARTIST_ID+
                "=?" +" AND "+MediaStore.Audio.Media.ALBUM_ID+ "=?" + "))";
        String[]            selectionArgs ={"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%",String.valueOf(artistId),String.valueOf(albumId)};
        String              sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);

        try {
            Cursor cursor = cr.query(uri, getProjection(), selection, selectionArgs, sortOrderQueryKey);
            if (cursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            }
            else{
                int internalCount = 0;
                int sdcardCount = 0;

                if(this instanceof InternalPhoneStorageAdapter){
                    internalCount = cursor.getCount();
                }

                if(this instanceof ExternalPhoneStorageAdapter){
                    sdcardCount = cursor.getCount();
                }

                SourceCountCursor sourceCountCursor = new SourceCountCursor(cursor,internalCount,sdcardCount,0,0,true);
                callback.onSuccess(sourceCountCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cursor form of the artist-and-album song query; returns null if the query throws.
     */
    @Override
    public Cursor queryMusicArtistAlbumSongs(Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String path = getBasePath(fileMetadata);
        String selection = "((" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " +
                MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND "+MediaStore.Audio.Media.ARTIST_ID+
                "=?" +" AND "+MediaStore.Audio.Media.ALBUM_ID+"=?" +"))";
        String[] selectionArgs = {"%" + path + "/%", "%/.%", "%" + path + "/android%", "%MemoryZone%",String.valueOf(artistId),String.valueOf(albumId)};

        String sortOrderQueryKey = DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, true);
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, getProjection(), selection, selectionArgs, sortOrderQueryKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Searches several folders in one query. Each folder adds a group requiring its path, the
     * query text and no android tree; the groups are joined with OR, and the result is ANDed with
     * the exclusions for hidden paths and the app folder. Arguments are added three per folder,
     * then two, in placeholder order.
     */
    @Override
    public Cursor searchFiles(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, String searchQuery) {
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        Uri uri = getUriForFileType(null);

        String selection = "";
        List<String> selectionArgsList = new ArrayList<>();

        String path;
        IAdapter adapter;
        for (IFileMetadata fileMetadata : fileMetadataList) {
            adapter = DataManager.getInstance().getAdapterForFile(fileMetadata);
            // Each folder's path is resolved by the adapter that owns it, so folders from
            // different storage sources can be searched in one query.
            if (adapter instanceof PhoneStorageAdapter)
                path = ((PhoneStorageAdapter) adapter).getBasePath(fileMetadata);
            else
                path = ((ExternalPhoneStorageAdapter) adapter).getBasePath(fileMetadata);

            if (!TextUtils.isEmpty(selection))
                selection += " OR ";

            // Two folders give ((p1 AND q AND not-android1) OR (p2 AND q AND not-android2)) AND
            // (not-hidden AND not-app-folder), with eight arguments.
            selection += "(" + MediaStore.Files.FileColumns.DATA + " LIKE ? AND " +
                    MediaStore.Files.FileColumns.DATA + " LIKE ? AND " +
                    MediaStore.Files.FileColumns.DATA + " NOT LIKE ?" + ")";

            selectionArgsList.add("%" + path + "%");
            selectionArgsList.add("%" + searchQuery + "%");
            selectionArgsList.add("%" + path + "/android%");
        }
        selection = "(" + selection + ") AND (" + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?" + ")";
        selectionArgsList.add("%/.%");
        selectionArgsList.add("%MemoryZone%");

        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);
        return cr.query(uri, getProjection(), selection, selectionArgs, DatabaseUtils.getInstance().getMediaStoreOrderBy(sortField, sortOrder, false));
    }

    /**
     * Dispatches to the scanner for the requested junk type and reports its result. A cancelled
     * task, an unknown type or a scanner that returns null ends without calling the callback.
     */
    @Override
    public void getPhoneJunkFileInformation(AdvancedAsyncTask asyncTask, String id, PhoneJunkFileType phoneJunkFileType, ISDCallback<PhoneJunkInformationEvent> callback) {
        PhoneJunkInformation phoneJunkInformation = null;

        if (phoneJunkFileType == PhoneJunkFileType.CACHE_JUNK)
            phoneJunkInformation = getExternalCacheJunkFileInformation(asyncTask);
         else if (phoneJunkFileType == PhoneJunkFileType.RESIDUAL_JUNK)
            phoneJunkInformation = getResidualJunkFileInformation(asyncTask);
         else if (phoneJunkFileType == PhoneJunkFileType.OBSELETE_APK)
            phoneJunkInformation = getObsoleteApkFileInformation(asyncTask);

        if (asyncTask.isCancelled()) {
            return;
        }

        if (phoneJunkInformation != null) {
            callback.onSuccess(new PhoneJunkInformationEvent(id, phoneJunkInformation));
        }
    }

    /**
     * For each installed app, sizes its cache folder under Android/data on the primary external
     * storage directory rather than this adapter's root. Non-empty folders are listed, labelled
     * with the app's name through a string resource. Returns null when cancelled.
     */
    private PhoneJunkInformation getExternalCacheJunkFileInformation(AdvancedAsyncTask asyncTask) {
        List<IFileMetadata> cacheJunkFileMetadataList = new ArrayList<>();
        long totalSize = 0;

        File externalCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
        String externalCacheFilePathToScan = externalCacheFolder.getAbsolutePath() + "/%s/" + "cache";

        if (asyncTask.isCancelled()) {
            return null;
        }

        if (externalCacheFolder.isDirectory()) {
            PackageManager pm = BaseApp.getContext().getPackageManager();
            List<ApplicationInfo> applications = pm.getInstalledApplications(0);
            for (ApplicationInfo applicationInfo : applications) {
                if (asyncTask.isCancelled()) {
                    return null;
                }
                // The package name fills the %s slot: com.example.app gives
                // .../Android/data/com.example.app/cache.
                File appExternalCacheFolder = new File(String.format(externalCacheFilePathToScan, applicationInfo.packageName));

                if (appExternalCacheFolder.isDirectory()) {
                    long externalCacheJunkFileSize;
                    FileCountUtils fileCountUtils = FileCountUtils.getInstance();
                    fileCountUtils.fileFolderCount(appExternalCacheFolder);
                    externalCacheJunkFileSize = fileCountUtils.getTotalSize();

                    if (externalCacheJunkFileSize > 0) {
                        Uri uri = buildUri(getScheme(), appExternalCacheFolder);
                        String appName = (String) applicationInfo.loadLabel(pm);
                        String cacheFileName = BaseApp.getContext().getString(R.string.str_cache_junk_file_name, appName);
                        IFileMetadata fileMetadata = new FileMetadata(uri, externalCacheJunkFileSize, appExternalCacheFolder);
                        PhoneJunkFileMetaData phoneJunkFile = new PhoneJunkFileMetaData(fileMetadata, cacheFileName, PhoneJunkFileType.CACHE_JUNK);
                        cacheJunkFileMetadataList.add(phoneJunkFile);

                        totalSize = totalSize + externalCacheJunkFileSize;
                    }
                }
            }
        }

        return new PhoneJunkInformation(PhoneJunkFileType.CACHE_JUNK, cacheJunkFileMetadataList, totalSize);
    }

    /**
     * Lists folders under Android/data whose names match no installed package, ignoring names that
     * start with a dot. Each is sized, and only non-empty folders are reported, named by the
     * folder name. Returns null when cancelled.
     */
    private PhoneJunkInformation getResidualJunkFileInformation(AdvancedAsyncTask asyncTask) {
        List<IFileMetadata> residualJunkFileMetadataList = new ArrayList<>();
        long totalSize = 0;

        File externalDataFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");

        if (asyncTask.isCancelled()) {
            return null;
        }

        if (externalDataFolder.isDirectory()) {
            PackageManager pm = BaseApp.getContext().getPackageManager();
            List<File> folderList = new ArrayList<>();
            File[] files = externalDataFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        try {
                            // A NameNotFoundException is how a folder with no matching installed
                            // package is recognised.
                            pm.getApplicationInfo(f.getName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            folderList.add(f);
                        }
                    }
                }
            }

            for (File packageFolder : folderList) {
                if (asyncTask.isCancelled()) {
                    return null;
                }
                long packageFolderSize;
                FileCountUtils fileCountUtils = FileCountUtils.getInstance();
                fileCountUtils.fileFolderCount(packageFolder);
                packageFolderSize = fileCountUtils.getTotalSize();

                if (packageFolderSize > 0) {
                    Uri uri = buildUri(getScheme(), packageFolder);
                    String packageName = packageFolder.getName();
                    IFileMetadata fileMetadata = new FileMetadata(uri, packageFolderSize, packageFolder);
                    PhoneJunkFileMetaData phoneJunkFile = new PhoneJunkFileMetaData(fileMetadata, packageName, PhoneJunkFileType.RESIDUAL_JUNK);
                    residualJunkFileMetadataList.add(phoneJunkFile);

                    totalSize = totalSize + packageFolderSize;
                }
            }
        }

        return new PhoneJunkInformation(PhoneJunkFileType.RESIDUAL_JUNK, residualJunkFileMetadataList, totalSize);
    }

    /**
     * Lists every .apk under the root that MediaStore knows, excluding the app folder, newest
     * first. The label is read from the archive when it parses, otherwise the file name is used.
     * Sizes are summed for the total. Returns null when cancelled.
     */
    private PhoneJunkInformation getObsoleteApkFileInformation(AdvancedAsyncTask asyncTask) {
        PackageManager pm = BaseApp.getContext().getPackageManager();

        List<IFileMetadata> obsoleteApkFileMetadataList = new ArrayList<>();
        long totalSize = 0;

        Uri uri = MediaStore.Files.getContentUri("external");
        String path = getBasePath();
        ContentResolver cr = BaseApp.getContext().getContentResolver();
        String[] projection = getProjection();
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?";
        List<String> selectionArgsList = new ArrayList<>();
        // There is no leading %, so paths must start with the root, while the % before .apk spans
        // folders, which makes the search recursive.
        selectionArgsList.add(path + "/%.apk");
        selectionArgsList.add("%MemoryZone%");
        String[] selectionArgs = selectionArgsList.toArray(new String[selectionArgsList.size()]);

        if (asyncTask.isCancelled()) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (asyncTask.isCancelled()) {
                        return null;
                    }

                    IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                    PackageInfo info = null;
                    String name = fileMetadata.getName();
                    String apkPath = fileMetadata.getUri().getPath();
                    info = pm.getPackageArchiveInfo(apkPath, 0);

                    if (info != null) {
                        // The archive's source paths are set on its application info so that
                        // getApplicationLabel can read the label from the archive file itself.
                        info.applicationInfo.sourceDir = apkPath;
                        info.applicationInfo.publicSourceDir = apkPath;
                        CharSequence appname = pm.getApplicationLabel(info.applicationInfo);
                        if (!TextUtils.isEmpty(appname))
                            name = appname.toString();
                    }

                    totalSize += fileMetadata.getSize();
                    PhoneJunkFileMetaData phoneJunkFile = new PhoneJunkFileMetaData(fileMetadata, name, PhoneJunkFileType.OBSELETE_APK);
                    obsoleteApkFileMetadataList.add(phoneJunkFile);
                }
            }
        } catch (Exception e) {
            if (asyncTask.isCancelled()) {
                return null;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new PhoneJunkInformation(PhoneJunkFileType.OBSELETE_APK, obsoleteApkFileMetadataList, totalSize);
    }

    /**
     * True when the source's parent URI path equals the destination path, with a destination of
     * "/" taken as the root. Source /s/DCIM/a.jpg with destination /s/DCIM gives true. The URI
     * paths are compared as plain strings, so both must be written the same way.
     */
    protected boolean isSourceParentSameAsDestination(IFileMetadata sourceFilemetadata, IFileMetadata destinationFileMetadata) {
        String sourceParenUriPath = UriUtils.getInstance().removeLastPathSegment(sourceFilemetadata.getUri()).getPath();
        String destinationPath = destinationFileMetadata.getUri().getPath();

        if (destinationPath.equals(File.separator))
            destinationPath = getBasePath();

        return sourceParenUriPath.equals(destinationPath);
    }


}
