/*
 * Storage source for the device's own file system, where items resolve through getFilePath to
 * paths on disk. Listings and counts come from MediaStore queries whose selections match the DATA
 * column with SQL LIKE patterns built from those paths; the audio queries regroup rows by artist
 * or album. File operations use java.io and FileOperations, then hand the touched paths to
 * MediaScanner so the media index catches up, and the answer often waits for that scan. Copy, move
 * and upload settle name clashes through the replace option in AppPreferences. Junk scans, contact
 * export and a JSON map of backup settings reuse the same path helpers.
 */
package saf;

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
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import album.AutoBackupWorkerModel;
import album.BatchResult;
import album.FileHandle;
import album.FileSelection;
import album.ItemBatch;
import album.LocalFileItem;
import album.QueuedItem;
import album.SelectableFileItem;
import album.SelectionException;
import album.SizeCounter;
import album.StorageItemCopy;
import album.StorageRootItem;
import album.UriStorageItem;
import album.UserInfo;

import app.browse.TreeNode;
import callbacks.ItemCallback;
import app.files.ErrorFactory;
import app.files.FileExtensions;
import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;
import app.database.cursor.FileCursor;
import app.database.cursor.FileCursorWithMetadata;
import app.backup2.AppPreferences;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.DeviceInfo;
import app.storage.UriPathHelper;
import app.permission.StorageManager2;
import component.AppComponent;
import e3.DeleteResult;
import app.media.query.MediaQueryBuilder;
import results.DownloadResult;
import d3.FileInfo;
import d3.FolderStats;
import result.LoginResult2;
import results.ShareLinkResult;
import app.util.FolderScanner;
import source.FileSource;
import source.LocalSource;
import app.storage.FileLister;
import app.storage.MediaScanner;
import app.storage.ReplaceDialogController;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import model.FileAction;
import model.FileCategory;
import model.JunkType;
import model.OperationType;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.WhatsAppMediaType;

/**
 * Subclasses supply getRootPath and getFreeSpace. An empty root path makes isConnected false and
 * login fail. The instanceof checks for InternalStorage and SafExternalStorage in the listing
 * methods decide which offset of each FileCursor carries the row count.
 */
public abstract class LocalFileSource implements LocalSource, FileSource {

    /**
     * Scheme put on the URIs from buildUri and buildInternalUri, and so on those from getFileUri,
     * getUsableFileUri, getInternalUri and getShareLink; the other URI builders use getScheme()
     * instead. The field is public and not final, so any assignment changes those URIs for every
     * instance.
     */
    public static String SCHEME = ContentResolver.SCHEME_FILE;

    /**
     * Folder names that listFiles moves to the top, in this order, when sorting by
     * SortField.DEFAULT. Names are compared ignoring case, so "download" also matches.
     */
    private static final String[] DEFAULT_FOLDERS = {
            "Download", "Documents", "Podcasts", "Ringtones", "Music", "Pictures", "DCIM", "Movies"
    };

    /**
     * Running byte total that listTempFiles adds to during a temp-file scan. findTempFiles resets
     * it to 0 before the walk and passes it on with the batch, so the reset must come first.
     */
    long tempFilesSize = 0;

    /**
     * Splits a file name into base, an optional number in parentheses and the last extension, for
     * nextAvailableName. For "photo(2).jpg" the groups are "photo", "2" and ".jpg"; for "notes"
     * they are "notes", null and null; for "a.b.jpg" the lazy first group grows to "a.b" because
     * matches() needs the whole name.
     */
    static final Pattern FILE_NAME_PATTERN = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");

    /**
     * Local sources have no periodic sync, so the interval is 0.
     */
    @Override
    public long getSyncInterval() {
        return 0L;
    }

    public abstract long getFreeSpace();

    /**
     * Left empty: a local source writes nothing to the given stream.
     */
    @Override
    public void writeToStream(Uri parentUri, OutputStream stream) {
    }

    public abstract String getRootPath();

    /**
     * Connected as soon as a non-empty root path exists; no mount or availability check is made
     * here.
     */
    @Override
    public boolean isConnected() {
        return !StringUtils.isEmpty(getRootPath());
    }

    /**
     * Every category other than FOLDER counts as a file, MISC included.
     */
    @Override
    public boolean isFile(FileItem item) {
        return item.getType() != FileCategory.FOLDER;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    /**
     * Reads this device's auto-backup settings from the JSON file in the storage's root folder, where
     * the worker writes it. Only on
     * API 31 and later; otherwise null is returned. The file maps device ids to models, and the
     * entry whose key equals this device id, ignoring case, is returned.
     */
    @Override
    public AutoBackupWorkerModel fetchAutoBackupDetails() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The file sits in the folder of the SDCARD root item: that item's URI path is
            // appended to getRootPath(), and the fixed file name is then added as one more
            // segment.
            FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD);
            String backupFilePath = getRootPath() + root.getUri().getPath();

            Uri.Builder builder = new Uri.Builder();
            builder.scheme(getScheme());
            builder.path(backupFilePath);
            builder.appendPath(".sandisk_auto_backup_worker.txt");

            FileItem autoBackupItem = new LocalFileItem(root, builder.build());
            // getFilePath turns the built URI into the path checked on disk.
            File backupFile = new File(getFilePath(autoBackupItem));
            boolean fileExists = backupFile.exists();
            Timber.d("fetchAutoBackupDetails fileExists = %s  %s", fileExists, autoBackupItem.getUri().getPath());
            if (fileExists) {
                // Lenient parsing accepts JSON that strict Gson parsing would reject.
                Gson gson = new GsonBuilder().setLenient().create();
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(backupFile.getPath());
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The file is read one byte at a time through the buffer and decoded as UTF-8
                    // only at the end, so multi-byte characters are never split between reads.
                    int next = bufferedInputStream.read();
                    while (next != -1) {
                        outputStream.write((byte) next);
                        next = bufferedInputStream.read();
                    }
                    String contents = outputStream.toString("UTF-8");
                    Timber.d("contents %s", contents);
                    // The anonymous TypeToken subclass keeps the generic map type at run time, so
                    // Gson builds AutoBackupWorkerModel values rather than plain maps.
                    Type gsonType = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
                    }.getType();
                    LinkedHashMap<String, AutoBackupWorkerModel> prevMod = gson.fromJson(contents, gsonType);
                    // Keys are device ids; the first entry in the file's order whose key matches
                    // this device's Android id is returned.
                    String modelKey = DeviceInfo.getInstance().getAndroidId();
                    if (prevMod != null && !prevMod.isEmpty()) {
                        for (Map.Entry<String, AutoBackupWorkerModel> entry : prevMod.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(modelKey)) {
                                // The else branch converts a value of another runtime type by
                                // writing it back to JSON and reading it again as
                                // AutoBackupWorkerModel.
                                if (entry.getValue() instanceof AutoBackupWorkerModel) {
                                    return entry.getValue();
                                } else {
                                    String jsonData = gson.toJson(entry.getValue());
                                    AutoBackupWorkerModel autoBackupWorkerModel = gson.fromJson(jsonData, AutoBackupWorkerModel.class);
                                    Timber.d("AutoBackupWorkerModel %s", jsonData);
                                    return autoBackupWorkerModel;
                                }
                            }
                        }
                    }
                    // Reached when the map is null, empty or has no entry for this device; null
                    // then means no settings are stored.
                    inputStream.close();
                    return null;
                } catch (Exception exception) {
                    Timber.e(exception);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
        return null;
    }

    /**
     * Looks for the backup mapper file among the direct children of the Backup folder under the
     * root, by listing them through listFiles and waiting on a latch. Returns null when the
     * listing fails, no child has that name, or the wait is interrupted.
     */
    @Override
    public FileItem findBackupMapperFile() {
        Uri.Builder builder = new Uri.Builder();
        builder.path(getRootPath() + "/MemoryZone/Backup");
        UriStorageItem backupFolder = new UriStorageItem(builder.build());
        FileItem[] found = new FileItem[1];
        CountDownLatch latch = new CountDownLatch(1);
        try {
            // Name order, not recursive, DOCUMENTS category with no extra type filter, and
            // showHidden true so the dot-prefixed file name is not filtered out; -1 adds no row-id
            // floor. The DOCUMENTS category also limits rows to the document extensions from
            // FileExtensions.
            listFiles(backupFolder, SortField.NAME, SortOrder.ASCENDING, false, FileCategory.DOCUMENTS, null, false, false,
                    new ResultCallback<FileCursor>() {
                        @Override
                        public void onSuccess(FileCursor cursor) {
                            for (FileItem fileItem : MediaQueryBuilder.getInstance().readItems(cursor, true)) {
                                // Matching is on the last path segment, ignoring case, and the
                                // loop stops at the first hit.
                                if (fileItem.getUri().getLastPathSegment().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                                    found[0] = fileItem;
                                    break;
                                }
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onError(TreeNode error) {
                            latch.countDown();
                            found[0] = null;
                        }
                    }, false, true, -1L);
            // Blocks until one of the two callbacks has counted down; when listFiles answers on
            // this thread before returning, the wait ends at once.
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return found[0];
    }

    /**
     * Same lookup as findBackupMapperFile, one folder higher, in the folder that contains Backup,
     * and for the file name without the leading dot.
     */
    @Override
    public FileItem findLegacyBackupMapperFile() {
        Uri.Builder builder = new Uri.Builder();
        builder.path(getRootPath() + "/MemoryZone");
        UriStorageItem memoryZoneFolder = new UriStorageItem(builder.build());
        FileItem[] found = new FileItem[1];
        CountDownLatch latch = new CountDownLatch(1);
        try {
            listFiles(memoryZoneFolder, SortField.NAME, SortOrder.ASCENDING, false, FileCategory.DOCUMENTS, null, false, false,
                    new ResultCallback<FileCursor>() {
                        @Override
                        public void onSuccess(FileCursor cursor) {
                            for (FileItem fileItem : MediaQueryBuilder.getInstance().readItems(cursor, true)) {
                                if (fileItem.getUri().getLastPathSegment().equalsIgnoreCase("acme_backup_mapper.txt")) {
                                    found[0] = fileItem;
                                    break;
                                }
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onError(TreeNode error) {
                            latch.countDown();
                            found[0] = null;
                        }
                    }, false, true, -1L);
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return found[0];
    }

    /**
     * Accepts paths relative to the root as well as absolute ones. Example: with root
     * "/storage/emulated/0", a URI path "/Music/a.mp3" becomes "/storage/emulated/0/Music/a.mp3",
     * while a path already starting with the root is kept. Returns null when nothing exists on
     * disk there.
     */
    @Override
    public FileItem getFileFromUri(Uri uri) {
        String path = uri.getPath();
        String basePath = getRootPath();
        // "/" is left alone because resolvePath maps it to the root folder itself.
        if (!path.equalsIgnoreCase("/") && !path.startsWith(basePath)) {
            Uri.Builder builder = new Uri.Builder();
            // The leading slash is dropped so the relative path is appended after the root rather
            // than as a second absolute path.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            builder.scheme(uri.getScheme());
            builder.path(basePath);
            builder.appendPath(path);
            uri = builder.build();
        }
        // resolvePath returns the root path for "/", so the root URI yields an item for the root
        // folder.
        File file = new File(resolvePath(uri));
        if (file.exists()) {
            return new LocalFileItem(uri, file);
        }
        return null;
    }

    /**
     * Same URI as buildUri: file scheme with the item's URI path unchanged.
     */
    @Override
    public Uri getFileUri(FileItem item) {
        return buildUri(item);
    }

    /**
     * Derived from the URI text only, not the file's contents, so the same path always gives the
     * same value and a renamed or moved file gets a new one. As a 32-bit hash, different URIs can
     * share a value.
     */
    @Override
    public String getFileHash(FileItem item) {
        return String.valueOf(item.getUri().toString().hashCode());
    }

    /**
     * Returns the raw MediaStore cursor of one album's songs under item's folder, or null when the
     * query throws; the caller owns and closes it.
     */
    @Override
    public Cursor queryAlbumSongs(Long albumId, FileItem item, SortField field, SortOrder order) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        // The selection opens two parentheses that the "))" appended below closes. The patterns
        // keep paths inside rootPath, drop any path with a segment starting with a dot, and drop
        // rootPath's android folder; SQLite LIKE ignores ASCII case, so "Android" is dropped too.
        // Example with rootPath "/storage/emulated/0": ".../Music/a.mp3" passes,
        // ".../.hidden/b.mp3" and ".../Android/media/c.mp3" do not.
        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        // Placeholder order follows the selection: three path patterns first, then the album id.
        argList.add(String.valueOf(albumId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        // buildMediaOrderBy turns the field and direction into the ORDER BY text.
        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, mediaProjection(), selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same as queryAlbumSongs with an extra artist-id condition; artist id and then album id are
     * bound after the three path patterns.
     */
    @Override
    public Cursor queryArtistAlbumSongs(Long artistId, Long albumId, FileItem item, SortField field, SortOrder order) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ARTIST_ID + "=? AND "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        argList.add(String.valueOf(artistId));
        argList.add(String.valueOf(albumId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, mediaProjection(), selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Callback form of queryAlbumSongs: the cursor is wrapped in a FileCursor for onSuccess, a
     * null cursor goes to onError as listingFailed, and an exception is only printed, so the
     * callback then gets neither call.
     */
    @Override
    public void listAlbumSongs(Long albumId, FileItem item, SortField field, SortOrder order, ResultCallback<FileCursor> callback) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        argList.add(String.valueOf(albumId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor realCursor = null;
        try {
            realCursor = contentResolver.query(uri, mediaProjection(), selection, selectionArgs, sortOrder);
            if (realCursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().listingFailed());
                return;
            }
            // fileOffset is set only when this object is an InternalStorage and folderOffset
            // only when it is a SafExternalStorage. Each is the full row count.
            int fileOffset = 0;
            int folderOffset = 0;
            if (this instanceof InternalStorage) {
                fileOffset = realCursor.getCount();
            }
            if (this instanceof SafExternalStorage) {
                folderOffset = realCursor.getCount();
            }
            FileCursor cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
            callback.onSuccess(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback form of queryArtistAlbumSongs, with the same selection and arguments, wrapped in a
     * FileCursor as in listAlbumSongs.
     */
    @Override
    public void queryAlbumTracks(Long artistId, Long albumId, FileItem item, SortField field, SortOrder order, ResultCallback<FileCursor> callback) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ARTIST_ID + "=? AND "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        argList.add(String.valueOf(artistId));
        argList.add(String.valueOf(albumId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor realCursor = null;
        try {
            realCursor = contentResolver.query(uri, mediaProjection(), selection, selectionArgs, sortOrder);
            if (realCursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().listingFailed());
                return;
            }
            int fileOffset = 0;
            int folderOffset = 0;
            if (this instanceof InternalStorage) {
                fileOffset = realCursor.getCount();
            }
            if (this instanceof SafExternalStorage) {
                folderOffset = realCursor.getCount();
            }
            FileCursor cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
            callback.onSuccess(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One row per artist among the audio files under item's folder. Up to API 28 MediaStore groups
     * the rows; above that the method keeps the first row it sees for each artist id, after
     * sorting, and builds a MatrixCursor from those rows.
     */
    @Override
    public void queryArtists(FileItem item, SortField field, SortOrder order, ResultCallback<FileCursor> callback) {
        // manualGrouping is false only up to API 28, where the selection can still carry a GROUP
        // BY.
        boolean manualGrouping = true;
        if (Build.VERSION.SDK_INT <= 28) {
            manualGrouping = false;
        }

        long startTime = System.currentTimeMillis();

        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        // The column order here is also the order of each row built below and of the
        // MatrixCursor's columns, so the three must stay in step.
        String[] projection = new String[]{
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};

        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        selection += "))";

        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        // The audio extension clause is ANDed onto the path clause and its arguments are appended
        // after the three path arguments, keeping placeholders and values aligned. typeSelection
        // returns null when the audio extension list is empty, and then no clause is added.
        Pair<String, String[]> audioFilter = typeSelection(FileCategory.AUDIO, null, false);
        if (audioFilter != null) {
            selection = selection + " AND (" + audioFilter.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, audioFilter.second);
        }

        // up to API 28 the grouping is injected into the selection, later versions group in code
        if (!manualGrouping) {
            // The provider wraps the selection in parentheses, so the ")" here closes that wrap
            // early and the provider's own closing ")" ends the GROUP BY. Example: "((path)) AND
            // (ext)) GROUP BY (artist_id" ends up as "(((path)) AND (ext)) GROUP BY (artist_id)"
            // in the final SQL.
            selection = selection + ") GROUP BY (artist_id";
        }
        // artistOrderBy decides which row comes first for each artist, and the manual grouping
        // below keeps exactly that row.
        String sortOrder = MediaQueryBuilder.getInstance().artistOrderBy(field, order);

        Cursor realCursor = null;
        try {
            realCursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (realCursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().listingFailed());
                return;
            }
            FileCursor cursor;
            if (manualGrouping) {
                // LinkedHashMap keeps first-seen order, so artists come out in the cursor's sort
                // order. Example: rows for artists 7, 3, 7, 5 give artists 7, 3 and 5, each
                // represented by its first song row.
                LinkedHashMap<Long, Object[]> dataMap = new LinkedHashMap<>();
                try {
                    while (realCursor.moveToNext()) {
                        long artistId = realCursor.getLong(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                        if (!dataMap.containsKey(artistId)) {
                            // Every column except the artist id is copied as a string;
                            // MatrixCursor stores the objects and converts them when read.
                            String albumId = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                            String display = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            String data = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            String mimeType = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                            String size = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                            String dateMod = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                            String dateAdd = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                            String title = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                            String id = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            String album = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                            String artist = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                            Object[] dataEntry = new Object[]{artistId, albumId, display, data,
                                    mimeType, size, dateMod, dateAdd, title, id, album, artist};
                            dataMap.put(artistId, dataEntry);
                        }
                    }
                } finally {
                    // The source cursor is closed even if reading a row throws, since only the
                    // MatrixCursor is handed on.
                    realCursor.close();
                }
                MatrixCursor dataCursor = new MatrixCursor(projection);
                for (Map.Entry<Long, Object[]> entry : dataMap.entrySet()) {
                    dataCursor.addRow(entry.getValue());
                }

                // Without InternalStorage or SafExternalStorage in the class hierarchy both
                // offsets stay 0. When set, they equal the number of grouped rows.
                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = dataMap.size();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = dataMap.size();
                }
                // Logs the time of the manual path, measured from the start of the method.
                Timber.d("Execution time queryMusicArtists %s", (System.currentTimeMillis() - startTime));
                cursor = new FileCursor(dataCursor, fileOffset, folderOffset, 0, 0, true);
            } else {
                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = realCursor.getCount();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = realCursor.getCount();
                }
                cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
            }
            callback.onSuccess(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Albums of one artist under item's folder, one row per album id, returned directly instead of
     * through a callback; the caller owns the cursor. Any exception is printed and realCursor,
     * possibly null, is returned.
     */
    @Override
    public Cursor queryArtistAlbumsCursor(Long artistId, FileItem item, SortField field, SortOrder order) {
        boolean manualGrouping = true;
        if (Build.VERSION.SDK_INT <= 28) {
            manualGrouping = false;
        }

        long startTime = System.currentTimeMillis();

        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String[] projection = new String[]{
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};

        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ARTIST_ID + "=?";

        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        // The artist id is bound fourth, after the three path patterns and before the audio
        // extensions added next.
        argList.add(String.valueOf(artistId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        Pair<String, String[]> audioFilter = typeSelection(FileCategory.AUDIO, null, false);
        if (audioFilter != null) {
            selection = selection + " AND (" + audioFilter.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, audioFilter.second);
        }

        if (!manualGrouping) {
            // Same early-close GROUP BY as in queryArtists, grouping by album id.
            selection = selection + ") GROUP BY (album_id";
        }
        // albumOrderBy decides which song row represents each album in the manual grouping below.
        String sortOrder = MediaQueryBuilder.getInstance().albumOrderBy(field, order);

        Cursor realCursor = null;
        try {
            realCursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            // In the grouped path the source cursor is closed, and the FileCursor is built
            // without offsets. Up to API 28 the raw cursor is returned instead, with no FileCursor
            // wrapper.
            if (manualGrouping) {
                LinkedHashMap<Long, Object[]> dataMap = new LinkedHashMap<>();
                // The first row per album id wins; later rows of the same album are skipped.
                while (realCursor.moveToNext()) {
                    long albumId = realCursor.getLong(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                    if (!dataMap.containsKey(albumId)) {
                        String display = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        String data = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                        String mimeType = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                        String size = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                        String dateMod = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                        String dateAdd = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                        String title = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                        String id = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        String album = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                        String artist = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        Object[] dataEntry = new Object[]{albumId, display, data,
                                mimeType, size, dateMod, dateAdd, title, id, album, artist};
                        dataMap.put(albumId, dataEntry);
                    }
                }
                realCursor.close();
                MatrixCursor dataCursor = new MatrixCursor(projection);
                for (Map.Entry<Long, Object[]> entry : dataMap.entrySet()) {
                    dataCursor.addRow(entry.getValue());
                }
                Timber.d("Execution time queryMusicArtistAlbums %s", (System.currentTimeMillis() - startTime));
                return new FileCursor(dataCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realCursor;
    }

    /**
     * All albums among the audio files under item's folder, one row per album, returned through
     * the callback; MediaStore groups up to API 28 and the code groups above it, as in
     * queryArtists.
     */
    @Override
    public void queryAlbums(FileItem item, SortField field, SortOrder order, ResultCallback<FileCursor> callback) {
        boolean manualGrouping = true;
        if (Build.VERSION.SDK_INT <= 28) {
            manualGrouping = false;
        }

        long startTime = System.currentTimeMillis();

        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String[] projection = new String[]{
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST};

        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";

        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        Pair<String, String[]> audioFilter = typeSelection(FileCategory.AUDIO, null, false);
        if (audioFilter != null) {
            selection = selection + " AND (" + audioFilter.first + ")";
            selectionArgs = ArrayUtils.addAll(selectionArgs, audioFilter.second);
        }

        if (!manualGrouping) {
            selection = selection + ") GROUP BY (album_id";
        }
        String sortOrder = MediaQueryBuilder.getInstance().albumOrderBy(field, order);

        Cursor realCursor = null;
        try {
            realCursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (realCursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().listingFailed());
                return;
            }
            FileCursor cursor;
            if (manualGrouping) {
                LinkedHashMap<Long, Object[]> dataMap = new LinkedHashMap<>();
                try {
                    while (realCursor.moveToNext()) {
                        long albumId = realCursor.getLong(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                        if (!dataMap.containsKey(albumId)) {
                            String display = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            String data = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            String mimeType = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                            String size = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                            String dateMod = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                            String dateAdd = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                            String title = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
                            String id = realCursor.getString(realCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            String album = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                            String artist = realCursor.getString(realCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                            Object[] dataEntry = new Object[]{albumId, display, data,
                                    mimeType, size, dateMod, dateAdd, title, id, album, artist};
                            dataMap.put(albumId, dataEntry);
                        }
                    }
                } finally {
                    realCursor.close();
                }
                MatrixCursor dataCursor = new MatrixCursor(projection);
                for (Map.Entry<Long, Object[]> entry : dataMap.entrySet()) {
                    dataCursor.addRow(entry.getValue());
                }

                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = dataMap.size();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = dataMap.size();
                }
                cursor = new FileCursor(dataCursor, fileOffset, folderOffset, 0, 0, true);

                Timber.d("Execution time queryMusicAlbums %s", (System.currentTimeMillis() - startTime));
            } else {
                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = realCursor.getCount();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = realCursor.getCount();
                }
                cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
            }
            callback.onSuccess(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw cursor of one artist's songs under item's folder, with the path rules of queryAlbumSongs
     * and the artist id bound fourth; null when the query throws.
     */
    @Override
    public Cursor queryArtistSongs(Long artistId, FileItem item, SortField field, SortOrder order) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String rootPath = getFilePath(item);
        String selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.Audio.AudioColumns.ARTIST_ID + "=?";
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "/%");
        argList.add("%/.%");
        argList.add("%" + rootPath + "/android%");
        argList.add(String.valueOf(artistId));
        selection += "))";
        String[] selectionArgs = argList.toArray(new String[argList.size()]);

        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, mediaProjection(), selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Builds a new AppComponent for the app, registers it with BaseApp through setComponent and
     * returns it; each call creates and registers another one.
     */
    public AppComponent createMediaObserver() {
        AppComponent videoObserver = new AppComponent(BaseApp.getInstance());
        BaseApp.getInstance().setComponent(videoObserver);
        return videoObserver;
    }

    /**
     * Images when category is IMAGE and videos for any other category, newest modification first.
     * The root pattern has no leading "%", so DATA must start with rootPath.
     */
    @Override
    public Cursor queryMediaByType(FileItem item, FileCategory category) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String rootPath = getFilePath(item);
        int mediaTypeNum = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        if (category == FileCategory.IMAGE) {
            mediaTypeNum = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATE_ADDED
        };
        List<String> argList = new ArrayList<>();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?"
                + " AND " + MediaStore.MediaColumns.DATA + " LIKE ?"
                + " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        // The media type is bound as text; SQLite's type affinity compares it with the integer
        // column.
        argList.add("" + mediaTypeNum);
        argList.add(rootPath + "/%");
        argList.add("%/.%");

        // For a LocalFileItem the extra pattern drops anything two levels down, leaving direct
        // children. Example with rootPath "/s/DCIM": "/s/DCIM/a.jpg" stays and
        // "/s/DCIM/Camera/b.jpg" goes.
        if (item instanceof LocalFileItem) {
            selection = selection + " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
            argList.add(rootPath + "/%/%");
        }

        String[] args = argList.toArray(new String[argList.size()]);
        return contentResolver.query(uri, projection, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    /**
     * Finds files in any of the given folders whose path contains extension, sorted by
     * buildMediaOrderBy with its last flag false. Each folder's path comes from the adapter
     * StorageManager2 assigns to it.
     */
    @Override
    public Cursor queryFilesByFolders(List<FileItem> folderPaths, SortField field, SortOrder order, String extension) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = getMediaContentUri(null);

        String selection = "";
        List<String> argList = new ArrayList<>();
        // Each folder adds one bracketed group, joined by OR. Example for folders A and B:
        // "((A-group) OR (B-group)) AND (DATA NOT LIKE ?)", bound as A1, A2, A3, B1, B2, B3 and
        // then the dotted-segment pattern last.
        for (FileItem folderPath : folderPaths) {
            DownloadOptions sourceAdapter = StorageManager2.getInstance().getSourceAdapter(folderPath);
            String path;
            // Adapters other than LocalFileSource are treated as SafExternalStorage to read the
            // folder path.
            if (sourceAdapter instanceof LocalFileSource) {
                path = ((LocalFileSource) sourceAdapter).getFilePath(folderPath);
            } else {
                path = ((SafExternalStorage) sourceAdapter).getFilePath(folderPath);
            }
            if (!(TextUtils.isEmpty(selection))) {
                selection += " OR ";
            }
            selection += "(" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ?)";
            // The folder path and the extension are substring matches, anchored neither to the
            // start nor to the end of DATA.
            argList.add("%" + path + "%");
            argList.add("%" + extension + "%");
            argList.add("%" + path + "/android%");
        }

        selection = "(" + selection + ") AND (" + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        argList.add("%/.%");
        selection += ")";
        String[] args = argList.toArray(new String[argList.size()]);
        return contentResolver.query(uri, mediaProjection(), selection, args, MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, false));
    }

    /**
     * One row per media type under the root with its row count and byte total, from aggregate
     * columns in the projection; null when the query throws. getStorageStats uses it up to API 28.
     */
    public Cursor queryMediaCounts(boolean excludeHidden) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String rootPath = getRootPath();
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        // "COUNT(*) AS COUNT" and "SUM(_size) AS SIZE" are raw SQL expressions; their aliases are
        // the names getStorageStats reads back.
        String[] projection = new String[]{MediaStore.Files.FileColumns.MEDIA_TYPE, "COUNT(*) AS COUNT", "SUM(_size) AS SIZE"};
        String selection = MediaStore.MediaColumns.DATA + " LIKE ? ";
        // With excludeHidden, dotted path segments, paths containing the fixed folder name bound
        // below, and rootPath's android folder are left out; the three arguments are added in the
        // same order further down.
        if (excludeHidden) {
            selection = selection + "AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? ";
        }

        // closes the selection early so MediaStore groups the rows by media type
        selection += ") GROUP BY (" + MediaStore.Files.FileColumns.MEDIA_TYPE;

        List<String> argList = new ArrayList<>();
        // The root is matched anywhere in DATA, not only as a prefix.
        argList.add("%" + rootPath + "%");
        if (excludeHidden) {
            argList.add("%/.%");
            argList.add("%MemoryZone%");
            argList.add("%" + rootPath + "/android/%");
        }
        String[] args = argList.toArray(new String[argList.size()]);
        try {
            return contentResolver.query(uri, projection, selection, args, null);
        } catch (Exception exception) {
            Timber.d(exception, exception.getMessage());
        }
        return null;
    }

    /**
     * One row per image or video file under the root, carrying only its media type and size; above
     * API 28 getStorageStats sums these rows in code instead of using the GROUP BY of
     * queryMediaCounts. Null when the query throws.
     */
    public Cursor queryMediaSummary(boolean excludeHidden) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String rootPath = getRootPath();
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        String[] projection = new String[]{MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.SIZE};
        String selection = MediaStore.MediaColumns.DATA + " LIKE ? AND ( "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? )";

        // The extra clauses begin with "AND" directly after ")", which SQL accepts without a
        // space.
        if (excludeHidden) {
            selection = selection + "AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? ";
        }

        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "%");
        argList.add("" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        argList.add("" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (excludeHidden) {
            argList.add("%/.%");
            argList.add("%MemoryZone%");
            argList.add("%" + rootPath + "/android/%");
        }
        String[] args = argList.toArray(new String[argList.size()]);
        try {
            return contentResolver.query(uri, projection, selection, args, null);
        } catch (Exception exception) {
            Timber.d(exception, exception.getMessage());
            return null;
        }
    }

    /**
     * Counts files and bytes per category for item's folder in three passes: images and videos
     * from MediaStore, every other indexed file classified one by one, then installed packages as
     * APPS. The map keeps insertion order, so image and video entries, when present, come first in
     * the list.
     */
    @Override
    public List<SizeCounter> getStorageStats(String fileUri, FileItem item, boolean excludeHidden) {
        // Categories that get their own entry; a file classified outside this list is counted as
        // MISC when its size is positive.
        List<FileCategory> filter = Arrays.asList(FileCategory.IMAGE, FileCategory.AUDIO, FileCategory.APPS, FileCategory.DOCUMENTS, FileCategory.ZIP, FileCategory.VIDEO, FileCategory.MISC);
        HashMap<FileCategory, SizeCounter> map = new LinkedHashMap<>();
        // Above API 28 the image and video totals are summed in code from queryMediaSummary; up to
        // 28 they come pre-aggregated from queryMediaCounts.
        if (Build.VERSION.SDK_INT > 28) {
            Cursor cursor = queryMediaSummary(excludeHidden);
            // An empty or failed query leaves IMAGE and VIDEO without entries.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int countImage = 0;
                int countVideo = 0;
                long sizeImg = 0L;
                long sizeVideo = 0L;
                // Each row is one file and rows of other media types are ignored. Example: image
                // rows of 100 and 250 bytes give IMAGE count 2 and size 350.
                do {
                    int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    switch (mediaType) {
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                            sizeImg += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                            countImage++;
                            break;
                        case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                            sizeVideo += cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                            countVideo++;
                            break;
                    }
                } while (cursor.moveToNext());

                map.put(FileCategory.IMAGE, new SizeCounter(FileCategory.IMAGE, countImage, sizeImg));
                map.put(FileCategory.VIDEO, new SizeCounter(FileCategory.VIDEO, countVideo, sizeVideo));
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Cursor cursor = queryMediaCounts(excludeHidden);
            ContentValues value;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    value = new ContentValues();
                    // The aggregated row is copied into ContentValues so the media type and the
                    // COUNT and SIZE aliases can be read by name; types other than image and video
                    // are skipped.
                    DatabaseUtils.cursorRowToContentValues(cursor, value);
                    String mediaType = value.getAsString(MediaStore.Files.FileColumns.MEDIA_TYPE);
                    if (mediaType != null && (mediaType.equals(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE))
                            || mediaType.equals(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)))) {
                        int column = value.getAsInteger("COUNT");
                        // SUM yields null when no size is stored, so the size falls back to 0.
                        Long aLong = value.getAsLong("SIZE");
                        long size = 0L;
                        if (aLong != null) {
                            size = aLong;
                        }
                        int i = Integer.parseInt(mediaType);
                        FileCategory fileCategory = FileCategory.MISC;
                        switch (i) {
                            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
                                fileCategory = FileCategory.IMAGE;
                                break;
                            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                                fileCategory = FileCategory.VIDEO;
                                break;
                        }
                        map.put(fileCategory, new SizeCounter(fileCategory, column, size));
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        // Second pass: everything under the folder that is neither image nor video, with the same
        // three exclusions as the first pass when excludeHidden is set. The ")" appended below
        // closes the opening bracket here.
        String selection = "(" + MediaStore.MediaColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ? AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?";
        if (excludeHidden) {
            selection = selection + " AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        }
        selection = selection + ")";

        // This pass uses item's resolved path, while the first pass uses getRootPath().
        String rootPath = getFilePath(item);
        List<String> argList = new ArrayList<>();
        argList.add("%" + rootPath + "%");
        argList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        argList.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        if (excludeHidden) {
            argList.add("%/.%");
            argList.add("%MemoryZone%");
            argList.add("%" + rootPath + "/android/%");
        }

        String[] args = argList.toArray(new String[argList.size()]);

        List<SizeCounter> sizeCounters = new ArrayList<>();
        Uri uri = getMediaContentUri(null);
        // This first query only counts the matching rows; its cursor is closed and the rows are
        // then read in pages.
        Cursor cursor = contentResolver.query(uri, mediaFileColumns(), selection, args, null);
        if (cursor != null && cursor.getCount() > 0) {
            int count = cursor.getCount();
            cursor.close();
            int batch = 1000;
            long lastRowId = -1;
            boolean idArgFound = false;

            // rows are read in batches of 1000, continuing after the last _id seen
            while (count > 0) {
                // The last page asks for exactly the rows left. Example: 2,500 rows are read as
                // pages of 1,000, 1,000 and 500, count falling by one for each row read.
                if (count < 1000) {
                    batch = count;
                }
                // From the second page on, "_id > ?" is appended once and its argument, always the
                // last in argList, is replaced with the highest id seen; pages are sorted by
                // ascending _id, so no row is read twice.
                if (lastRowId > 0L) {
                    if (!idArgFound) {
                        selection += " AND ( _id > ? )";
                        argList.add(String.valueOf(lastRowId));
                        idArgFound = true;
                    } else {
                        argList.set(argList.size() - 1, String.valueOf(lastRowId));
                    }
                    args = argList.toArray(new String[argList.size()]);
                }

                // From API 30 the sort and limit go into a query Bundle; earlier versions append
                // "LIMIT n" to the sort order text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bundle query = new Bundle();
                    query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                    query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
                    query.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Files.FileColumns._ID});
                    query.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
                    query.putInt(ContentResolver.QUERY_ARG_LIMIT, batch);
                    cursor = contentResolver.query(uri, mediaFileColumns(), query, null);
                } else {
                    cursor = contentResolver.query(uri, mediaFileColumns(), selection, args, MediaStore.Files.FileColumns._ID + " ASC LIMIT " + batch);
                }

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        --count;
                        lastRowId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        Uri dataUri = null;
                        if (!TextUtils.isEmpty(data)) {
                            // The path is parsed as a URI only to take its last segment for the
                            // extension.
                            dataUri = Uri.parse(data);
                        }

                        Long fileSizeLong = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                        long fileSize = (fileSizeLong == null) ? 0 : fileSizeLong;

                        FileCategory type = FileCategory.MISC;
                        String path = StringUtils.defaultString(data);
                        File file = new File(path);
                        // Classification order: a path that is a directory on disk becomes FOLDER;
                        // otherwise the extension decides, and only when that gives MISC is the
                        // MIME type consulted through fromUriMimeType.
                        if (file.isDirectory()) {
                            type = FileCategory.FOLDER;
                        } else {
                            if ((dataUri != null) && (!StringUtils.isEmpty(FilenameUtils.getExtension(dataUri.getLastPathSegment())))) {
                                type = FileCategory.fromExtension(FilenameUtils.getExtension(dataUri.getLastPathSegment()));
                            }
                            if (type == FileCategory.MISC) {
                                type = FileCategory.fromUriMimeType(dataUri, cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                            }
                        }

                        // Images and videos were counted in the first pass and are skipped here.
                        if (type != FileCategory.VIDEO && type != FileCategory.IMAGE) {
                            // A category outside the filter list is folded into MISC only when the
                            // file has a positive size; zero-byte entries of such categories are
                            // not counted.
                            if (!filter.contains(type) && fileSize > 0) {
                                type = FileCategory.MISC;
                            }

                            if (filter.contains(type)) {
                                SizeCounter sizeCounter = map.get(type);
                                int count1 = 1;
                                long size;
                                if (sizeCounter != null) {
                                    count1 = (int) (count1 + sizeCounter.getBytes());
                                    size = fileSize + sizeCounter.getTotalSize();
                                } else {
                                    size = fileSize;
                                }
                                // Each hit replaces the category's entry with a new SizeCounter
                                // whose size is the previous total plus this file's bytes.
                                map.put(type, new SizeCounter(type, count1, size));
                            }
                        }
                    }
                } else {
                    Timber.d("There are no queryMemorySourceInformation in the data set");
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            // Installed package files are added to APPS after the media pass, only for the two
            // root URIs that addApkEntries recognises.
            addApkEntries(item.getUri().toString(), map);

            if (!map.isEmpty()) {
                for (SizeCounter sizeCounter : map.values()) {
                    sizeCounters.add(sizeCounter);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return sizeCounters;
    }

    /**
     * Adds the APK of each installed package to the APPS entry, starting from the APPS totals
     * already in the map. "internal:/" counts APKs under /data/app/ or /system/, or with an empty
     * path; "external:/" counts those under /mnt/ or /sdcard/; any other root adds nothing.
     */
    private void addApkEntries(String rootUri, HashMap<FileCategory, SizeCounter> map) {
        SizeCounter appsCounter = map.get(FileCategory.APPS);
        int count;
        long size;
        if (appsCounter != null) {
            count = (int) (0 + appsCounter.getBytes());
            size = appsCounter.getTotalSize();
        } else {
            size = 0L;
            count = 0;
        }
        PackageManager packageManager = BaseApp.getAppContext().getPackageManager();
        List<PackageInfo> installedPackages = BaseApp.getAppContext().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            try {
                // The APK path comes from the package's ApplicationInfo; a package that disappears
                // between listing and lookup throws NameNotFoundException and is skipped.
                String sourceDir = packageManager.getApplicationInfo(installedPackages.get(i).packageName, 0).sourceDir;
                File apkFile = new File(sourceDir);
                if (rootUri.equals("internal:/") && (StringUtils.isEmpty(apkFile.getAbsolutePath())
                        || apkFile.getAbsolutePath().startsWith("/data/app/")
                        || apkFile.getAbsolutePath().startsWith("/system/"))) {
                    count++;
                    size += apkFile.length();
                    // The entry is rewritten after every match, so the map holds the running total
                    // each time.
                    map.put(FileCategory.APPS, new SizeCounter(FileCategory.APPS, count, size));
                } else if (rootUri.equals("external:/")
                        && (apkFile.getAbsolutePath().startsWith("/mnt/") || apkFile.getAbsolutePath().startsWith("/sdcard/"))) {
                    count++;
                    size += apkFile.length();
                    map.put(FileCategory.APPS, new SizeCounter(FileCategory.APPS, count, size));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Timber.d("Package Name NotFound");
            }
        }
    }

    /**
     * Collects one media folder's files for selection: MediaStore rows under the folder, without
     * hidden paths and Sent folders, become items with flag false, and files found on disk in the
     * Sent folders from listWhatsAppMedia become items with flag true. Their sizes are summed into
     * a FileSelection that reaches the callback with id. A cancelled task returns without calling
     * the callback.
     */
    @Override
    public void getWhatsAppFiles(AdvancedAsyncTask task, String id, String mediaFolder, FileItem item, ResultCallback<SelectionException> callback) {
        List<FileItem> mediaFiles = new ArrayList<>();

        WhatsAppMediaType mediaType = WhatsAppMediaType.fromMediaPath(mediaFolder);
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = getMediaContentUri(null);
        Pair<String, String[]> selectionPair = null;
        Uri.Builder builder;
        String rootPath;

        builder = new Uri.Builder();
        rootPath = getRootPath();
        // When DeviceInfo reports the scoped layout, the media tree lies under the app's folder in
        // Android/media, so the root is extended before the media path is built.
        if (DeviceInfo.getInstance().isScopedWhatsAppPath(rootPath)) {
            rootPath = rootPath + "/Android/media/com.whatsapp";
        }
        // The misc marker selects the whole media folder, minus hidden paths and the five named
        // subfolders that buildWhatsAppSelection excludes; any other value names one subfolder.
        if (!"WHATSAPP_MEDIA_MISC_PATH".equals(mediaFolder)) {
            builder.path(rootPath + "/WhatsApp/Media/" + mediaFolder);
            item = new UriStorageItem(builder.build());
            // Recursive with excludeSent, so rows below any Sent folder are left to the on-disk
            // pass further down.
            selectionPair = buildMediaSelection(item, true, null, null, false, false, false, true, -1);
        } else {
            builder.path(rootPath + "/WhatsApp/Media");
            item = new UriStorageItem(builder.build());
            selectionPair = buildWhatsAppSelection(item, false);
        }

        // No sort order is given, so rows arrive in MediaStore's own order.
        String sortOrder = null;
        String[] pro = mediaProjection();
        long size = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, pro,
                    selectionPair.first, selectionPair.second, sortOrder);
            FileItem memFile;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (task.isCancelled()) {
                        return;
                    }
                    memFile = MediaQueryBuilder.getInstance().readItem(cursor);
                    // Folder rows are skipped; only files count towards the selection and its
                    // size.
                    if (memFile.getType() != FileCategory.FOLDER) {
                        SelectableFileItem selectableFileItem = new SelectableFileItem(memFile, false);
                        size += selectableFileItem.getSize();
                        mediaFiles.add(selectableFileItem);
                    }
                }
            }
        } catch (Exception e) {
            // Errors after a cancel end the method silently; other errors are logged and the
            // method goes on with the rows read so far.
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<FileItem> folderFiles = new ArrayList<FileItem>();
        // Each Sent folder is walked on disk with listAllFiles, which lists the folder and its
        // visible descendants; the type check keeps only files.
        folderFiles = listWhatsAppMedia(mediaFolder);
        for (FileItem folder : folderFiles) {
            List<FileItem> children = new ArrayList<FileItem>();
            children = listAllFiles(folder);
            for (FileItem child : children) {
                if (child.getType() != FileCategory.FOLDER) {
                    SelectableFileItem selectableFileItem = new SelectableFileItem(child, true);
                    size += selectableFileItem.getSize();
                    mediaFiles.add(selectableFileItem);
                }
            }
        }
        FileSelection fileSelection = new FileSelection(mediaType, mediaFiles, size);
        callback.onSuccess(new SelectionException(id, fileSelection));
    }

    /**
     * Returns the Sent folders that exist on disk for folderName. A named folder has at most one,
     * its direct "Sent" child; for the misc marker MediaStore is asked for rows ending in "/Sent"
     * anywhere below the media root, and each one that is a folder and exists is returned.
     */
    private List<FileItem> listWhatsAppMedia(String folderName) {
        Uri.Builder builder = new Uri.Builder();
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = getMediaContentUri(null);
        List<FileItem> folderFiles = new ArrayList<FileItem>();
        String rootPath = getRootPath();
        if (DeviceInfo.getInstance().isScopedWhatsAppPath(rootPath)) {
            rootPath = rootPath + "/Android/media/com.whatsapp";
        }
        if (!"WHATSAPP_MEDIA_MISC_PATH".equals(folderName)) {
            Uri file = builder.path(rootPath + "/WhatsApp/Media/" + folderName + "/Sent/").build();
            File documentDirectory = new File(file.getPath());
            if (documentDirectory.exists()) {
                folderFiles.add(new LocalFileItem(file, documentDirectory));
            }
        } else {
            // The built URI is discarded; only the builder's path is used in the next line.
            builder.path(rootPath + "/WhatsApp/Media").build();
            Pair<String, String[]> selectionPair = buildWhatsAppSelection(new UriStorageItem(builder.build()), true);
            String sortOrder = null;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, mediaProjection(),
                        selectionPair.first, selectionPair.second, sortOrder);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        FileItem file = MediaQueryBuilder.getInstance().readFile(cursor);
                        if (file.getType() != FileCategory.FOLDER) {
                            continue;
                        }
                        // The builder is reused, so each folder row only resets its path; the
                        // scheme stays unset.
                        Uri fileuri = builder.path(file.getUri().getPath()).build();
                        File documentDirectory = new File(fileuri.getPath());
                        if (documentDirectory.exists()) {
                            folderFiles.add(new LocalFileItem(fileuri, documentDirectory));
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return folderFiles;
    }

    /**
     * Turns an already ordered list into a FileCursor, so the order listFiles chose for
     * SortField.DEFAULT survives as the row order.
     */
    private FileCursor buildCursor(List<FileItem> fileItemList, SortField field, SortOrder order) {
        String[] columns = new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED,
                "FILETYPE"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (FileItem mediaFile : fileItemList) {
            Object[] objects = new Object[7];
            // The row id is the URI's hash code, since list items carry no MediaStore id.
            objects[0] = mediaFile.getUri().hashCode();
            objects[1] = mediaFile.getUri();
            objects[2] = mediaFile.getName();
            objects[3] = mediaFile.getSize();
            // Dividing by 1000 turns milliseconds into seconds, the unit of MediaStore's own date
            // columns.
            objects[4] = mediaFile.getDateAdded() / 1000;
            objects[5] = mediaFile.getDateModified() / 1000;
            // The extra FILETYPE column carries the category value, which a MediaStore cursor does
            // not have.
            objects[6] = mediaFile.getType().getValue();
            cursor.addRow(objects);
        }
        // The row count becomes the first offset, whatever the subclass, unlike the instanceof
        // choice in the query paths.
        int offset = fileItemList.size();
        return new FileCursor(cursor, offset, 0, 0, 0);
    }

    /**
     * Selection for a media folder: six NOT LIKE patterns drop hidden paths and five named
     * subfolders, and a second part, either rows ending in "/Sent" or the recursive listing
     * without Sent folders, is ANDed on in brackets.
     */
    private Pair<String, String[]> buildWhatsAppSelection(FileItem item, boolean sentFoldersOnly) {
        Pair<String, String[]> mediaFolder;
        String rootPath = getFilePath(item);
        String selection = null;
        String[] args = null;

        if (sentFoldersOnly) {
            // "%root/%/Sent" matches paths ending in a Sent segment at any depth below root.
            // Example with root "/s/Media": "/s/Media/Images/Sent" matches and
            // "/s/Media/Images/Sent/a.jpg" does not.
            mediaFolder = new Pair<>(MediaStore.MediaColumns.DATA + " LIKE ? ", new String[]{"%" + rootPath + "/%/Sent"});
        } else {
            mediaFolder = buildMediaSelection(item, true, null, null, false,
                    false, false, true, -1);
        }
        selection = MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        // Argument order matches the six placeholders: the dotted-segment pattern first, then the
        // five subfolder patterns.
        args = new String[]{"%/.%", "%" + rootPath + "/WhatsApp Images/%", "%" + rootPath + "/WhatsApp Audio/%", "%" + rootPath + "/WhatsApp Video/%", "%" + rootPath + "/WhatsApp Voice Notes/%", "%" + rootPath + "/WhatsApp Documents/%"};

        if (mediaFolder != null) {
            selection = selection + " AND (" + mediaFolder.first + ")";
            // The second part's arguments follow the six, as its placeholders follow them in the
            // SQL.
            args = ArrayUtils.addAll(args, mediaFolder.second);
        }
        return new Pair<>(selection, args);
    }

    /**
     * Walks folder on disk rather than through MediaStore, so files not yet indexed are included.
     * Each entry, the folder itself included, becomes a LocalFileItem whose URI uses this source's
     * scheme.
     */
    @Override
    public List<FileItem> listAllFiles(FileItem folder) {
        List<FileItem> children = new ArrayList<>();
        File file = new File(getFilePath(folder));
        List<File> files = listFilesRecursive(file);

        for (File f : files) {
            Uri uri = buildFileUri(getScheme(), f);
            children.add(new LocalFileItem(uri, f));
        }
        return children;
    }

    /**
     * Answers at once with the file-scheme URI built by buildInternalUri.
     */
    @Override
    public void getInternalUri(String id, FileItem item, ResultCallback<DownloadResult> callback) {
        callback.onSuccess(new DownloadResult(id, item, buildInternalUri(item)));
    }

    /**
     * Answers at once; a local item's own path under the file scheme is already usable.
     */
    @Override
    public void getUsableFileUri(String path, FileItem item, ResultCallback<DownloadResult> callback) {
        callback.onSuccess(new DownloadResult(path, item, buildUri(item)));
    }

    /**
     * Picks the MediaStore table for a category: the images, audio or video table for those three,
     * the general files table for null or any other category. Every caller in this class passes
     * null.
     */
    private Uri getMediaContentUri(FileCategory category) {
        Uri uri = MediaStore.Files.getContentUri("external");
        if (category != null) {
            switch (category) {
                case IMAGE:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case AUDIO:
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case VIDEO:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
            }
        }
        return uri;
    }

    /**
     * Main listing entry: builds the selection with buildMediaSelection, queries the files table
     * and answers through callback on the calling thread. SortField.DEFAULT gets a name-sorted
     * list rearranged so the well-known folders lead; other fields get the sorted cursor directly,
     * optionally with per-group counts.
     */
    @Override
    public void listFiles(FileItem item, SortField field, SortOrder order, boolean recursive, FileCategory category, List<String> typeFilter, boolean includeTypes, boolean withGroupCounts, ResultCallback<FileCursor> callback, boolean excludeAppFolders, boolean showHidden, long minRowId) {
        // Without storage permission no listing happens and the callback is never called, since
        // the process ends right after scheduling its relaunch.
        if (!DeviceInfo.getInstance().hasStoragePermission()) {
            // schedule a relaunch of the app and end the current process
            AlarmManager alm = (AlarmManager) BaseApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
            Intent running = BaseApp.getAppContext().getPackageManager().getLaunchIntentForPackage(BaseApp.getAppContext().getPackageName());
            running.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            // From API 31 a PendingIntent has to state its mutability, so FLAG_MUTABLE is added
            // there.
            if (Build.VERSION.SDK_INT >= 31) {
                flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent intent = PendingIntent.getActivity(BaseApp.getAppContext(), 0, running, flag);
            // The relaunch fires one second later by wall clock, after the process below has been
            // killed.
            alm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = getMediaContentUri(null);

        Pair<String, String[]> selectionPair = buildMediaSelection(item, recursive, category, typeFilter, includeTypes, excludeAppFolders, showHidden, false, minRowId);
        String sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(field, order, true);
        Cursor realCursor = null;

        // DEFAULT has no column of its own, so the query sorts by name and the reordering is done
        // in code.
        if (field == SortField.DEFAULT) {
            sortOrder = MediaQueryBuilder.getInstance().buildMediaOrderBy(SortField.NAME, order, true);
            realCursor = contentResolver.query(uri, mediaProjection(), selectionPair.first, selectionPair.second, sortOrder);

            List<FileItem> fileItemList = new ArrayList<>();
            List<FileItem> otherList = new ArrayList<>();

            if (realCursor == null) {
                Timber.d("cursor null while listing");
                callback.onError(ErrorFactory.getInstance().listingFailed());
                return;
            }
            // Every row is read into the list, so the cursor is used up before the reordering.
            while (realCursor.moveToNext()) {
                FileItem fileItem = MediaQueryBuilder.getInstance().readItem(realCursor);
                fileItemList.add(fileItem);
            }

            if (!fileItemList.isEmpty()) {
                List<FileItem> otherFileItemList = new ArrayList<>();
                otherFileItemList.addAll(fileItemList);

                // the well-known folders come first, in the order of DEFAULT_FOLDERS
                for (String folders : DEFAULT_FOLDERS) {
                    // Example: rows Alarms, DCIM, download and Music come out as download, Music,
                    // DCIM, Alarms; known names follow DEFAULT_FOLDERS order and the rest keep
                    // their name order.
                    for (FileItem fileItem : fileItemList) {
                        if (folders.equalsIgnoreCase(fileItem.getName())) {
                            otherList.add(fileItem);
                            // remove drops the matched item from the copy, which leaves the
                            // unmatched items in their original order.
                            otherFileItemList.remove(fileItem);
                        }
                    }
                }
                otherList.addAll(otherFileItemList);

                realCursor.close();
                FileCursor cursor = buildCursor(otherList, field, order);
                callback.onSuccess(cursor);
            } else {
                // An empty result skips the reordering and the empty raw cursor is wrapped as in
                // the other paths.
                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = realCursor.getCount();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = realCursor.getCount();
                }
                FileCursor cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
                callback.onSuccess(cursor);
            }
        } else {
            try {
                realCursor = contentResolver.query(uri, mediaProjection(), selectionPair.first, selectionPair.second, sortOrder);
                if (realCursor == null) {
                    Timber.d("cursor null while listing");
                    callback.onError(ErrorFactory.getInstance().listingFailed());
                    return;
                }
                int fileOffset = 0;
                int folderOffset = 0;
                if (this instanceof InternalStorage) {
                    fileOffset = realCursor.getCount();
                }
                if (this instanceof SafExternalStorage) {
                    folderOffset = realCursor.getCount();
                }
                FileCursor cursor = new FileCursor(realCursor, fileOffset, folderOffset, 0, 0, true);
                // With group counts, a second query counts rows per sort group and
                // FileCursorWithMetadata attaches that map to the cursor; the map is null when
                // that query fails.
                if (withGroupCounts) {
                    HashMap<String, Pair<Object, Integer>> map = queryMediaMap(contentResolver, uri, selectionPair, field, sortOrder);
                    cursor = new FileCursorWithMetadata(cursor, map);
                }

                callback.onSuccess(cursor);
            } catch (Exception e) {
                // Failures in this branch reach onError as listingFailed.
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().listingFailed());
            }
        }
    }

    /**
     * Counts rows per sort group, in the listing's order, so the sections come in the order of
     * their rows. Up to API 28 the GROUP BY goes into the selection; later versions rely on
     * groupProjection and groupCounts. Any failure returns null.
     */
    private HashMap<String, Pair<Object, Integer>> queryMediaMap(ContentResolver contentResolver, Uri uri, Pair<String, String[]> selectionPair, SortField field, String sortOrder) {
        String selection = selectionPair.first;
        String groupBy = MediaQueryBuilder.getInstance().groupExpression(field);
        // The selection arguments are reused unchanged, since the GROUP BY text adds no
        // placeholders.
        String[] projection = MediaQueryBuilder.getInstance().groupProjection(groupBy, field, false);
        if (Build.VERSION.SDK_INT <= 28) {
            selection = selection + ") GROUP BY (" + groupBy;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionPair.second, sortOrder);
            boolean withSize = true;
            boolean withExtension = false;
            return MediaQueryBuilder.getInstance().groupCounts(cursor, field, withSize, withExtension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a folder and listing options into a selection over DATA plus its arguments. Recursive
     * listings take everything below rootPath; flat listings take direct children only, through
     * one pattern for children, one against grandchildren and one against the folder itself.
     * Category filters and a row-id floor are added only when category is not null.
     */
    private Pair<String, String[]> buildMediaSelection(FileItem item, boolean recursive, FileCategory category, List<String> typeFilter, boolean includeTypes, boolean excludeAppFolders, boolean showHidden, boolean excludeSent, long minRowId) {
        String[] args;
        String rootPath = getFilePath(item);

        // Default shape with four placeholders; branches needing another count replace it, so each
        // args array must match the selection it ends up with.
        String selection = MediaStore.MediaColumns.DATA + " LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";

        if (recursive) {
            if (excludeAppFolders) {
                // Recursive without app folders: everything below rootPath except dotted segments,
                // paths containing the fixed folder name and rootPath's android folder.
                args = new String[]{"%" + rootPath + "/%", "%/.%", "%MemoryZone%", "%" + rootPath + "/android/%"};
            } else if (excludeSent) {
                // Recursive, skipping Sent folders at the top and at any depth. Example with
                // rootPath "/s/Media": "/s/Media/Images/a.jpg" stays and
                // "/s/Media/Images/Sent/b.jpg" goes.
                args = new String[]{"%" + rootPath + "/%", "%/.%", "%" + rootPath + "/Sent/%", "%" + rootPath + "/%/Sent/%"};
                selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ?))";
            } else {
                // Plain recursive listing: everything below rootPath except dotted segments and
                // its android folder, OR-ed with the one package folder under android/data given
                // by the fourth pattern, which is kept even though the first part drops android.
                args = new String[]{"%" + rootPath + "/%", "%/.%", "%" + rootPath + "/android%", "%" + rootPath + "/android/data/com.valtalix%"};
                selection = "((" + MediaStore.MediaColumns.DATA + " LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ?) OR ("
                        + MediaStore.MediaColumns.DATA + " LIKE ?))";
            }
        } else if (AppPreferences.getInstance().isShowSystemFoldersFiles()) {
            // direct children only
            if (showHidden) {
                // System folders shown and hidden names allowed, so only the three structural
                // patterns remain. Example with rootPath "/s": "/s/a.txt" matches, "/s/dir/b.txt"
                // fails the grandchild pattern and "/s" itself fails the third.
                args = new String[]{"%" + rootPath + "/%", "%" + rootPath + "/%/%", "%" + rootPath};
                selection = MediaStore.MediaColumns.DATA + " LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                        + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
            } else {
                // The same three patterns plus the dotted-segment pattern as the fourth
                // placeholder of the default shape.
                args = new String[]{"%" + rootPath + "/%", "%" + rootPath + "/%/%", "%" + rootPath, "%/.%"};
            }
        } else if (showHidden) {
            // System folders not shown but hidden names allowed: the fourth placeholder drops
            // rootPath's android folder instead.
            args = new String[]{"%" + rootPath + "/%", "%" + rootPath + "/%/%", "%" + rootPath, "%" + rootPath + "/android%"};
        } else {
            // Neither shown: five patterns, so a fifth NOT LIKE is appended to match.
            args = new String[]{"%" + rootPath + "/%", "%" + rootPath + "/%/%", "%" + rootPath, "%/.%", "%" + rootPath + "/android%"};
            selection += " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        }

        if (category != null) {
            // The type clause is bracketed because it is an OR chain; its arguments follow the
            // path arguments.
            Pair<String, String[]> typeFilters = typeSelection(category, typeFilter, includeTypes);
            if (typeFilters != null) {
                selection = selection + " AND (" + typeFilters.first + ")";
                args = ArrayUtils.addAll(args, typeFilters.second);
            }
            // Only positive values add the clause, which keeps rows with a larger _id.
            if (minRowId > 0) {
                selection = selection + " AND (" + MediaStore.MediaColumns._ID + " > ?)";
                args = ArrayUtils.addAll(args, new String[]{String.valueOf(minRowId)});
            }
        }

        return new Pair<>(selection, args);
    }

    /**
     * Finds the first free name in newParent by counting up from the number already in fileName.
     * Example: "photo.jpg" tries "photo(1).jpg", then "photo(2).jpg"; "photo(4).jpg" starts at
     * "photo(5).jpg". A name the pattern cannot match, such as one with a line break, is returned
     * unchanged.
     */
    private String nextAvailableName(String fileName, File newParent) {
        Matcher matcher = FILE_NAME_PATTERN.matcher(fileName);

        if (matcher.matches()) {
            String name = matcher.group(1);
            String digit = matcher.group(2);
            String extension = matcher.group(3);
            if (extension == null) {
                extension = "";
            }

            int num = 0;
            if (digit != null) {
                num = Integer.parseInt(digit);
            }

            // The loop ends only when a free name is found, checking the disk once per try.
            while (true) {
                ++num;
                String newName = name + "(" + num + ")" + extension;
                if (!fileExists(newName, newParent)) {
                    return newName;
                }
            }
        } else {
            return fileName;
        }
    }

    /**
     * Joins with "/" directly, so name must be a single path segment.
     */
    private boolean fileExists(String name, File parent) {
        File file = new File(parent.getPath() + "/" + name);
        return file.exists();
    }

    /**
     * Eight columns shared by the listing and song queries, whose rows MediaQueryBuilder reads
     * into items.
     */
    private String[] mediaProjection() {
        return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.TITLE};
    }

    /**
     * Only what the classification pass of getStorageStats reads: path, MIME type, size, and the
     * _id that drives its paging.
     */
    private static String[] mediaFileColumns() {
        return new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns._ID};
    }

    /**
     * OR chain of suffix patterns, one per extension; null or empty input gives null, meaning no
     * type clause. Example: ["jpg", "png"] gives "DATA LIKE ? OR DATA LIKE ?" with "%.jpg" and
     * "%.png". The input is copied before its first element is removed, so the caller's list is
     * unchanged.
     */
    private Pair<String, String[]> extensionSelection(List<String> extensions) {
        if (extensions == null || extensions.isEmpty()) {
            return null;
        } else {
            String selection = null;
            List<String> argList = new ArrayList<String>();
            ArrayList<String> localExtensions = new ArrayList<>(extensions);
            argList.add("%." + localExtensions.get(0));
            localExtensions.remove(0);
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            for (String ext : localExtensions) {
                selection = selection + " OR " + MediaStore.MediaColumns.DATA + " LIKE ?";
                argList.add("%." + ext);
            }
            String[] args = argList.toArray(new String[argList.size()]);
            return new Pair<>(selection, args);
        }
    }

    /**
     * Rows whose path has a dot after a slash, do not match "%/%.%.%" or "%/%.%.%/%" (two dots
     * after a slash), do not contain ".dir", and end in none of the known extensions, each
     * excluded by its own NOT LIKE. Example with known [jpg, pdf]: "/s/a.xyz" passes, "/s/a.jpg"
     * and "/s/a.tar.gz" do not. Null or empty input gives null.
     */
    private Pair<String, String[]> miscSelection(List<String> rejectedExtensions) {
        if (rejectedExtensions == null || rejectedExtensions.isEmpty()) {
            return null;
        } else {
            String selection = null;
            List<String> argList = new ArrayList<String>();

            argList.add("%/%.%");
            argList.add("%/%.%.%/%");
            argList.add("%/%.%.%");
            argList.add("%.dir%");

            selection = MediaStore.MediaColumns.DATA + " LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ? AND "
                    + MediaStore.MediaColumns.DATA + " NOT LIKE ?";

            for (String ext : rejectedExtensions) {
                selection = selection + " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
                argList.add("%." + ext);
            }
            String[] args = argList.toArray(new String[argList.size()]);
            return new Pair<>(selection, args);
        }
    }

    /**
     * Rows whose path contains ".dir" or has no dot at all. Example: "/s/Music" matches and
     * "/s/a.mp3" does not. The two patterns are joined by OR, so callers bracket the clause.
     */
    private Pair<String, String[]> folderSelection() {
        String selection = null;
        List<String> argList = new ArrayList<String>();

        argList.add("%.dir%");
        argList.add("/%.%");

        selection = MediaStore.MediaColumns.DATA + " LIKE ? OR "
                + MediaStore.MediaColumns.DATA + " NOT LIKE ?";

        String[] args = argList.toArray(new String[argList.size()]);
        return new Pair<>(selection, args);
    }

    /**
     * Maps a category and an optional extension list to a selection. With includeTypes false a
     * non-empty typeFilter names extensions to drop from the category's list. Example: an audio
     * list [mp3, wav, ogg] and typeFilter [wav] leave [mp3, ogg]. FOLDER, APPS and MISC return
     * their own fixed selections and ignore typeFilter.
     */
    private Pair<String, String[]> typeSelection(FileCategory category, List<String> typeFilter, boolean includeTypes) {
        // an explicit list of included extensions is used as given
        if (typeFilter == null || typeFilter.isEmpty() || !includeTypes) {
            List<String> extensions;

            switch (category) {
                case IMAGE:
                    extensions = FileExtensions.getImageExtensions();
                    break;
                case AUDIO:
                    extensions = FileExtensions.getAudioExtensions();
                    break;
                case VIDEO:
                    extensions = FileExtensions.getVideoExtensions();
                    break;
                case FOLDER:
                    return folderSelection();
                case DOCUMENTS:
                    extensions = FileExtensions.getDocumentExtensions();
                    break;
                case APPS:
                    return dummySelection();
                case ZIP:
                    extensions = FileExtensions.getArchiveExtensions();
                    break;
                case MISC:
                    return miscSelection(FileExtensions.getAllExtensions());
                // Categories without a list leave extensions null; with no filter to subtract,
                // extensionSelection then returns null and no clause is added.
                default:
                    extensions = null;
                    break;
            }

            if (typeFilter != null && !typeFilter.isEmpty() && !includeTypes) {
                // Works on a copy so the list from FileExtensions is not changed.
                List<String> tempExtensions = new ArrayList<>(extensions);
                for (String filter : typeFilter) {
                    if (tempExtensions.contains(filter)) {
                        tempExtensions.remove(filter);
                    }
                }
                typeFilter = tempExtensions;
            } else {
                typeFilter = extensions;
            }
        }

        return extensionSelection(typeFilter);
    }

    /**
     * Compares DATA with a fixed text that is not a path, so an APPS listing through MediaStore
     * returns no rows.
     */
    private Pair<String, String[]> dummySelection() {
        String selection = null;
        String[] args = null;
        args = new String[]{"dummy_data_so_we_dont_get_results_from_query"};
        selection = MediaStore.MediaColumns.DATA + " =? ";
        return new Pair<>(selection, args);
    }

    /**
     * File-scheme URI whose path is the item's URI path prefixed with two separators;
     * getInternalUri hands it out.
     */
    private Uri buildInternalUri(FileItem item) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);

        String divider = File.separator;
        builder.path(divider + divider + item.getUri().getPath());
        return builder.build();
    }

    /**
     * File-scheme URI with the item's URI path unchanged. Unlike buildBaseUri it does not resolve
     * root or copy items through getFilePath.
     */
    private Uri buildUri(FileItem item) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.path(item.getUri().getPath());
        return builder.build();
    }

    /**
     * URI with this source's scheme and the item's resolved disk path; createFolder, renameFile,
     * copyFile and moveFile build child and renamed URIs from it.
     */
    protected Uri buildBaseUri(FileItem item) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        String filePath = getFilePath(item);
        builder.path(filePath);
        return builder.build();
    }

    /**
     * Scheme and path are taken as given; the path is the File's path, not its canonical form.
     */
    public Uri buildFileUri(String scheme, File file) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.path(file.getPath());
        return builder.build();
    }

    /**
     * A directory yields itself and every visible file and folder below it, sorted by path;
     * anything hidden, and everything inside a hidden folder, is skipped. A plain file, or a path
     * that does not exist, yields a one-element list.
     */
    public List<File> listFilesRecursive(File directory) {
        ArrayList<File> fileList = new ArrayList<>();
        if (directory.isDirectory()) {
            List<File> fileSet = new ArrayList<File>(FileUtils.listFilesAndDirs(directory, HiddenFileFilter.VISIBLE, HiddenFileFilter.VISIBLE));
            // File's natural order compares path strings, so a folder sorts before its contents.
            Collections.sort(fileSet);
            fileList.addAll(fileSet);
        } else {
            fileList.add(directory);
        }
        return fileList;
    }

    /**
     * "/" stands for the root folder; any other path is taken as absolute.
     */
    protected String resolvePath(Uri uri) {
        String path = uri.getPath();
        if (uri.getPath().equalsIgnoreCase("/")) {
            return getRootPath();
        }
        return path;
    }

    /**
     * Maps an item to its disk path: root items map to the root, StorageItemCopy items carry a
     * path relative to the root that gets it prefixed, and any other item's URI path is used as
     * is. Example with root "/storage/emulated/0": a copy item with path "/DCIM/a.jpg" maps to
     * "/storage/emulated/0/DCIM/a.jpg".
     */
    protected String getFilePath(FileItem item) {
        if (item instanceof StorageRootItem) {
            return getRootPath();
        } else if (item instanceof StorageItemCopy) {
            return getRootPath() + item.getUri().getPath();
        }
        return item.getUri().getPath();
    }

    /**
     * Hands the visible files FileLister lists for file to a new MediaScanner task, together with
     * listener and fileAction and forceScan false.
     */
    public void scanFiles(File file, ResultCallback<List<String>> listener, FileAction fileAction) {
        List<File> files = FileLister.getInstance().listVisibleFiles(file);
        new MediaScanner(BaseApp.getAppContext(), files, listener, fileAction, false).execute();
    }

    /**
     * Same as scanFiles but passes forceScan through; renameFile uses true after removing the old
     * rows.
     */
    public void scanFilesWithFlag(File file, ResultCallback<List<String>> listener, FileAction fileAction, boolean forceScan) {
        List<File> files = FileLister.getInstance().listVisibleFiles(file);
        new MediaScanner(BaseApp.getAppContext(), files, listener, fileAction, forceScan).execute();
    }

    /**
     * Scans the visible files under file together with the extra files, such as parent folders
     * uploadFile created, in one MediaScanner run.
     */
    protected void syncFile(File file, List<File> files, ResultCallback<List<String>> listener, FileAction fileAction) {
        Timber.d("syncFile");
        final List<File> childFiles = new ArrayList<>();
        childFiles.addAll(FileLister.getInstance().listVisibleFiles(file));
        childFiles.addAll(files);
        new MediaScanner(BaseApp.getAppContext(), childFiles, listener, fileAction, false).execute();
    }

    /**
     * Local storage needs no credentials: a non-empty root path succeeds at once with empty user
     * info, an empty one fails with the mounting error text.
     */
    @Override
    public void login(String fileServer, Activity activity, StorageLocation storageLocation, ResultCallback<LoginResult2> callback) {
        if (StringUtils.isEmpty(getRootPath())) {
            Timber.d("There was an error adding this source basepath empty");
            callback.onError(new TreeNode(activity.getResources().getString(R.string.error_mounting), fileServer, storageLocation));
        } else {
            callback.onSuccess(new LoginResult2(fileServer, storageLocation, new UserInfo("", "", "")));
        }
    }

    /**
     * Always fails with unmountNotSupported; a local source stays attached.
     */
    @Override
    public void logout(ResultCallback<Void> callback) {
        Timber.d("There was an error unmounting source internal/sdcard cannot be unmounted");
        callback.onError(ErrorFactory.getInstance().unmountNotSupported());
    }

    /**
     * Walks the folder on disk on the calling thread and reports total bytes, folder count and
     * file count under id. It reads the item's URI path directly, not through getFilePath.
     */
    @Override
    public void getSizeInfo(String id, FileItem item, ResultCallback<FolderStats> callback) {
        FolderScanner folderScanner = FolderScanner.create();
        File folder = new File(item.getUri().getPath());
        folderScanner.scan(folder);
        callback.onSuccess(new FolderStats(id, folderScanner.getTotalBytes(), folderScanner.getDirectoryCount(), folderScanner.getFileCount()));
    }

    /**
     * A local share link is the file-scheme URI of the item's path, returned at once.
     */
    @Override
    public void getShareLink(String fileServer, FileItem item, ResultCallback<ShareLinkResult> callback) {
        callback.onSuccess(new ShareLinkResult(fileServer, item, buildUri(item)));
    }

    /**
     * Any IOException leaves all three values at 0. A missing EXIF tag makes parseLong throw
     * NumberFormatException, which is caught too, so the callback still fires.
     */
    @Override
    public void getImageDimensions(String fileServer, FileItem item, ResultCallback<FileInfo> callback) {
        long size = 0;
        long height = 0;
        long width = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(item.getUri().getPath());
            width = Long.parseLong(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            height = Long.parseLong(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
            // size is only read after both tags parse. Example: an image with a width tag but no
            // length tag reports its width, with height 0 and size 0.
            size = item.getSize();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        callback.onSuccess(new FileInfo(fileServer, size, height, width));
    }

    /**
     * Succeeds only if the resolved path exists on disk; the handle wraps that File.
     */
    @Override
    public void getFile(FileItem item, OperationType operationType, ResultCallback<FileHandle> callback) {
        Timber.d("getFile: %s", item.getUri());
        File file = new File(getFilePath(item));
        if (!file.exists()) {
            Timber.d("getFile() does not exist %s : %s %s", item.getUri(), file.getAbsolutePath(), item.getUri().getPath());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        }
        callback.onSuccess(new FileHandle(file));
    }

    /**
     * Creates folder name under parentFolder and answers after the media scan. An existing folder
     * is an error only for NEW_FOLDER; copy and move reuse it and get it back as success. When
     * mkdirs fails, a free space of exactly 0 is reported as notEnoughSpace and anything else as
     * createFolderFailed.
     */
    @Override
    public void createFolder(FileItem parentFolder, String name, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity, FileAction fileAction) {
        File parent = new File(getFilePath(parentFolder));
        if (!parent.exists()) {
            Timber.d("parentFolder does not exists : %s", parent.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        }

        // buildChildUri works on the resolved base URI, so root and copy items get the right
        // absolute path.
        Uri parentUri = BackupFileManager.getInstance().buildChildUri(buildBaseUri(parentFolder), name);
        File destinationFolder = new File(parentUri.getPath());
        if (destinationFolder.exists()) {
            if (fileAction == FileAction.NEW_FOLDER) {
                callback.onError(ErrorFactory.getInstance().alreadyExists());
            } else {
                callback.onSuccess(new LocalFileItem(parentUri, destinationFolder));
            }
            return;
        } else {
            if (destinationFolder.mkdirs()) {
                // The callback is handed to the scan through ItemCallback, with the new folder as
                // its result.
                scanFiles(destinationFolder, new ItemCallback(new LocalFileItem(parentUri, destinationFolder), callback), FileAction.COPY_TO);
            } else {
                long freeSpace = getFreeSpace();
                if (freeSpace == 0) {
                    Timber.d("Error in creating files(Not enough Space) : %s - %s", parentFolder.getUri(), name);
                    callback.onError(ErrorFactory.getInstance().notEnoughSpace());
                } else {
                    Timber.d("Error in creating files : %s - %s", parentFolder.getUri(), name);
                    callback.onError(ErrorFactory.getInstance().createFolderFailed());
                }
            }
        }
    }

    /**
     * Deletes item from disk and its rows from MediaStore, then scans the path. Visible
     * descendants are listed first, while they still exist, so that each of their rows can be
     * removed after the delete.
     */
    @Override
    public void deleteFile(AdvancedAsyncTask task, FileItem item, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        File file = new File(getFilePath(item));
        List<File> files = FileLister.getInstance().listVisibleFiles(file);
        // Already gone from disk: only the stale media rows are removed, then the scan runs as in
        // the normal path.
        if (!file.exists()) {
            FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
            if (files != null && !files.isEmpty()) {
                for (File child : files) {
                    FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), child);
                }
            }
            // With deferred scanning the caller is answered at once and the scan runs without a
            // listener; otherwise the answer waits for the scan.
            if (DeviceInfo.getInstance().isScanDeferred()) {
                scanFiles(file, null, FileAction.DELETE);
                callback.onSuccess(item);
            } else {
                scanFiles(file, new ItemCallback(item, callback), FileAction.DELETE);
            }
            return;
        }

        // A cancel before the delete returns without any callback.
        if (task.isCancelled()) {
            return;
        }
        try {
            FileOperations.getInstance().deleteRecursively(file, getScheme(), task);

            // A cancel noticed after the delete skips the media cleanup and the callback.
            if (task.isCancelled()) {
                return;
            }
            FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
            if (files != null && !(files.isEmpty())) {
                for (File child : files) {
                    FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), child);
                }
            }
            if (DeviceInfo.getInstance().isScanDeferred()) {
                scanFiles(file, null, FileAction.DELETE);
                callback.onSuccess(item);
            } else {
                scanFiles(file, new ItemCallback(item, callback), FileAction.DELETE);
            }
        } catch (IOException e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // Any IOException from the delete becomes deleteFailed, unless the task was cancelled.
            callback.onError(ErrorFactory.getInstance().deleteFailed(null));
        }
    }

    /**
     * Renames on disk, then brings MediaStore in line either by updating rows in place or by
     * removing the old rows and forcing a scan of the new path. Fails with fileNotFound,
     * alreadyExists or renameFailed when the source is missing, the target name is taken, or
     * renameTo returns false.
     */
    @Override
    public void renameFile(FileItem item, String newName, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        File file = new File(getFilePath(item));
        if (!file.exists()) {
            Timber.d("original file does not exist : %s", file.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        }
        // Children are listed before the rename, because afterwards they live under the new folder
        // path.
        List<File> files = FileLister.getInstance().listVisibleFiles(file);
        Uri renamedUri = BackupFileManager.getInstance().buildReplacedUri(buildBaseUri(item), newName);
        File renamedFile = new File(renamedUri.getPath());
        if (renamedFile.exists()) {
            Timber.d("file already exists : %s", renamedFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().alreadyExists());
            return;
        }
        try {
            if (file.renameTo(renamedFile)) {
                DeviceInfo deviceInfo = DeviceInfo.getInstance();
                // Rows are updated in place unless DeviceInfo says a rescan is required, and only
                // when one of the three update modes is available; otherwise the else branch
                // rescans.
                if (!deviceInfo.isMediaRescanRequired() && (deviceInfo.isScanDeferred() || deviceInfo.supportsMediaUpdate() || deviceInfo.supportsLegacyMediaUpdate())) {
                    LocalFileItem result = new LocalFileItem(renamedUri, renamedFile);
                    // A file has its own row updated; a folder has each listed child updated
                    // instead, given the new name and the item's old name.
                    if (!item.getType().equals(FileCategory.FOLDER)) {
                        FileOperations.getInstance().updateMediaStore(BaseApp.getAppContext().getContentResolver(), file, getFilePath(result), newName, false, false, false);
                    } else if (files != null && !files.isEmpty()) {
                        for (File child : files) {
                            FileOperations.getInstance().updateMediaStoreChild(BaseApp.getAppContext().getContentResolver(), child, child.getCanonicalPath(), newName,
                                    item.getName());
                        }
                    }
                    if (item.getType() == FileCategory.IMAGE || item.getType() == FileCategory.VIDEO || item.getType() == FileCategory.AUDIO) {
                        // Image, video and audio items have Picasso's cached entry for the old URI
                        // dropped, and images also lose their MediaStore thumbnail, so no stale
                        // preview stays behind.
                        Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(item));
                        if (item.getType() == FileCategory.IMAGE) {
                            deleteThumbnail(item.getUri().getPath());
                        }
                    }
                    callback.onSuccess(result);
                } else {
                    if (item.getType() == FileCategory.IMAGE || item.getType() == FileCategory.VIDEO || item.getType() == FileCategory.AUDIO) {
                        Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(item));
                        if (item.getType() == FileCategory.IMAGE) {
                            deleteThumbnail(item.getUri().getPath());
                        }
                    }
                    LocalFileItem result = new LocalFileItem(renamedUri, renamedFile);
                    FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
                    // The forced scan picks up the renamed file and the callback waits for it
                    // through ItemCallback; the children's old rows are removed after the scan is
                    // started.
                    scanFilesWithFlag(renamedFile, new ItemCallback(result, callback), FileAction.COPY_TO, true);
                    if (files != null && !files.isEmpty()) {
                        for (File child : files) {
                            FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), child);
                        }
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

    /**
     * Exports contacts into ContactsBackup.vcf in item's folder, replacing an earlier one. With
     * contactCount 0 the exporter is skipped and an empty file is written. The result is reported
     * after the scan; any exception gives contactsBackupFailed.
     */
    @Override
    public void backupContacts(AdvancedAsyncTask task, String completeMessage, int contactCount, FileItem item, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity, Service autoBackupService, AutoBackupWorker autoBackupWorker) {
        String outFileName = getFilePath(item) + File.separator + "ContactsBackup.vcf";
        File outFile = new File(outFileName);
        FileOutputStream out = null;
        try {
            if (outFile.exists()) {
                outFile.delete();
            }
            // false opens the stream to overwrite, not append.
            out = new FileOutputStream(outFile.getPath(), false);
            if (contactCount > 0) {
                ContactsExporter contactsExporter = new ContactsExporter();
                contactsExporter.exportContactsTo(task, BaseApp.getAppContext().getContentResolver(), out, autoBackupService, this, autoBackupWorker);
            }
            out.close();

            Uri.Builder builder = new Uri.Builder();
            // The result URI uses the literal "external" scheme rather than getScheme().
            builder.scheme("external");
            builder.path(outFile.getPath());
            LocalFileItem result = new LocalFileItem(builder.build(), outFile);
            scanFiles(outFile, new ItemCallback(result, callback), FileAction.COPY_TO);

        } catch (Exception exception) {
            Timber.e(exception, exception.getMessage());
            callback.onError(ErrorFactory.getInstance().contactsBackupFailed());
            exception.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Stores one AutoBackupWorkerModel in a JSON file mapping keys to models, merged with what the
     * file already holds; only on API 31 and later, older versions get unsupportedVersion.
     * Example: a file holding {"a": M1} and a model keyed "b" ends as {"a": M1, "b": M2}; a model
     * keyed "a" replaces M1.
     */
    @Override
    public void uploadAutoBackupWorkerModel(AutoBackupWorkerModel autoBackupWorkerModel, String fileName, FileItem destination, ResultCallback<FileItem> callback) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Map<String, AutoBackupWorkerModel> prevMod = new LinkedHashMap<>();

                File parentFile = new File(getRootPath() + destination.getUri().getPath());
                // When findStorageItem returns an item for this folder, that item becomes the
                // destination.
                FileItem docParent = FileOperations.getInstance().findStorageItem(parentFile);
                if (docParent != null) {
                    new File(getFilePath(docParent));
                    destination = docParent;
                }
                // With a null source item, buildTargetItem appends fileName only when the
                // destination looks like a folder; otherwise the destination path itself is the
                // target.
                FileItem backupItem = buildTargetItem(null, destination, fileName);
                File baseFolder = new File(getFilePath(backupItem));
                boolean fileExists = baseFolder.exists();
                // Pretty printing keeps the file readable; complex map key serialization leaves
                // plain String keys as they are.
                Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();

                Type gsonType = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {}.getType();
                if (fileExists) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(new File(backupItem.getUri().getPath()));
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        for (int result = bufferedInputStream.read(); result != -1; result = bufferedInputStream.read()) {
                            outputStream.write((byte) result);
                        }
                        String contents = outputStream.toString("UTF-8");
                        Timber.d(" uploadAutoBackupWorkerModel contents prevMod %s", contents);
                        prevMod = gson.fromJson(contents, gsonType);
                        if (prevMod == null) {
                            prevMod = new LinkedHashMap<>();
                        }
                        Timber.d("prevMod %s", prevMod);
                        inputStream.close();
                    } catch (IOException | JsonParseException exception) {
                        IOUtils.closeQuietly(inputStream);
                        Timber.e(exception);
                        // An unreadable or malformed file is deleted and replaced by a fresh map,
                        // so saving can go on; fileExists is reset to false accordingly.
                        baseFolder.delete();
                        prevMod = new LinkedHashMap<>();
                        fileExists = false;
                    }
                }
                String autoBackupWorkerModelKey = autoBackupWorkerModel.getKey();
                // put replaces any entry with exactly the same key.
                prevMod.put(autoBackupWorkerModelKey, autoBackupWorkerModel);

                Map<String, AutoBackupWorkerModel> currMod = prevMod;
                Timber.d("currMod %s", currMod);
                String requestString = gson.toJson(currMod, gsonType);
                Timber.d("json %s", requestString);

                byte[] buf = requestString.getBytes(StandardCharsets.UTF_8);
                List<File> parents = new ArrayList<>();
                File parentFolder;

                if (!fileExists && baseFolder.getParentFile().mkdirs()) {
                    parentFolder = baseFolder;
                    while ((parentFolder = parentFolder.getParentFile()) != null) {
                        parents.add(parentFolder);
                    }
                }
                // try-with-resources closes the stream on every path; the callback gets the target
                // item on success.
                try (OutputStream out = new FileOutputStream(baseFolder)) {
                    out.write(buf);
                    out.flush();
                    callback.onSuccess(backupItem);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Timber.e(e, e.getMessage());
                    callback.onError(ErrorFactory.getInstance().fileNotFound());
                } catch (IOException e) {
                    String errorMessage = e.getMessage();
                    // An IOException whose message contains the localized no-space text becomes
                    // notEnoughSpace; any other becomes writeFailed.
                    if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_no_space))) {
                        callback.onError(ErrorFactory.getInstance().notEnoughSpace());
                    } else {
                        callback.onError(ErrorFactory.getInstance().writeFailed());
                    }
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
            } else {
                callback.onError(ErrorFactory.getInstance().unsupportedVersion());
            }
        } catch (Exception exception) {
            Timber.e(exception);
            callback.onError(ErrorFactory.getInstance().writeFailed());
        }
    }

    /**
     * Finds the image row whose DATA equals realPath exactly and deletes the first thumbnail row
     * stored for it. Nothing happens when either lookup finds nothing, errors are only logged, and
     * both cursors are closed in every case.
     */
    protected void deleteThumbnail(String realPath) {
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " =? ";
        String[] args = {realPath};
        String sortOrder = null;

        Cursor cursor = null;
        Cursor thumbCursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, args, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                long imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                thumbCursor = contentResolver.query(thumbUri, null, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                        new String[]{String.valueOf(imageId)}, null);
                if (thumbCursor != null && thumbCursor.moveToFirst()) {
                    contentResolver.delete(thumbUri, MediaStore.Images.Thumbnails._ID + "=?",
                            new String[]{String.valueOf(thumbCursor.getLong(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID)))});
                }
            }
        } catch (Exception exception) {
            Timber.d(exception, exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (thumbCursor != null) {
                thumbCursor.close();
            }
        }

    }

    /**
     * Blocks until the delete callback fires. On error, the caller's callback gets the error and
     * true is returned, so the caller stops.
     */
    private boolean deleteForReplace(FileItem existing, androidx.appcompat.app.AppCompatActivity activity, ResultCallback<FileItem> callback) {
        CountDownLatch latch = new CountDownLatch(1);
        List<FileItem> items = new ArrayList<>();
        items.add(existing);
        boolean[] deleteFailed = new boolean[1];
        ResultCallback<DeleteResult> deleteCallback = new ResultCallback<DeleteResult>() {
            @Override
            public void onSuccess(DeleteResult result) {
                latch.countDown();
            }

            @Override
            public void onError(TreeNode error) {
                Timber.d("Error in file delete to replace new : %s", existing.getName());
                deleteFailed[0] = true;
                callback.onError(error);
                latch.countDown();
            }
        };
        // The delete goes through StorageManager2 as a USER operation, so the source that owns the
        // item carries it out.
        StorageManager2.getInstance().requestDeleteFiles(items, OperationType.USER, deleteCallback, activity, null);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().copyFailed());
        }
        return deleteFailed[0];
    }

    /**
     * Copies one file, or creates the matching folder for a directory, into parentFolder, then
     * scans the result. Checks run in order: source exists, free space exceeds the source's
     * length, destination is an existing folder, destination is neither the source nor inside it.
     * A clash with an existing file is settled by the replace option before anything is written.
     */
    @Override
    public void copyFile(AdvancedAsyncTask task, FileItem item, FileItem parentFolder, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, androidx.appcompat.app.AppCompatActivity activity) {
        File file = new File(getFilePath(item));
        File parent = new File(getFilePath(parentFolder));

        if (!file.exists()) {
            Timber.d("copyFile Error:original file does not exist :%s", file.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        }

        // Free space must be strictly larger. Example: 100 bytes free and a 100-byte file fails;
        // 101 bytes free passes.
        if (getFreeSpace() <= file.length()) {
            Timber.d("Not enough Space");
            callback.onError(ErrorFactory.getInstance().notEnoughSpace());
            return;
        }

        if (!parent.exists() || !parent.isDirectory()) {
            Timber.d("copyFile Error:destnation folder not a folder :%s", parent.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().destinationNotFolder());
            return;
        }

        if (BackupFileManager.getInstance().isSameOrChild(parentFolder, item)) {
            Timber.d("Cannot copy folder into self - desstination : %s origin :%s ", parentFolder.getUri(), item.getUri());
            callback.onError(ErrorFactory.getInstance().copyIntoSelf());
            return;
        }

        // findStorageItem may return an item for the same folder; its resolved path then becomes
        // the target folder on disk.
        FileItem destinationParent = FileOperations.getInstance().findStorageItem(parent);
        if (destinationParent != null) {
            parent = new File(getFilePath(destinationParent));
        } else {
            destinationParent = parentFolder;
        }

        FileItem destFile = buildTargetFile(item, destinationParent);
        File dest = new File(getFilePath(destFile));
        boolean destExists = dest.exists();
        // The copy keeps the source's last path segment unless option 2 picks a new name.
        String fileName = item.getUri().getLastPathSegment();

        if (destExists && dest.isFile()) {
            // getReplaceOption is read right after showReplaceDialog, so a choice made in the
            // dialog only counts if it is stored before that call returns.
            if (!AppPreferences.getInstance().isReplaceChoiceRemembered() && operationType == OperationType.USER) {
                ReplaceDialogController.getInstance().showReplaceDialog(item, activity);
            }
            // As in the upload path: only the user's own copies ask; the backup mapper is always replaced.
            int option = operationType == OperationType.USER ? AppPreferences.getInstance().getReplaceOption() : 4;
            // The name check ignores case, so any spelling of the mapper file name forces
            // replacement.
            if (dest.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) option = 1;
            switch (option) {
                case 1:
                    // replace the existing file
                    if (isSameParent(item, parentFolder)) {
                        // In the same folder the target is the source itself, and deleting it
                        // would lose the file, so the existing file is only rescanned and
                        // reported.
                        scanFiles(dest, new ItemCallback(destFile, callback), FileAction.COPY_TO);
                        return;
                    }
                    // Otherwise the old file is deleted and the copy proceeds; when the delete
                    // fails the callback already has the error.
                    if (deleteForReplace(destFile, activity, callback)) {
                        return;
                    }
                    break;
                // Option 2 keeps both: an existing "a.jpg" makes the copy "a(1).jpg", or the next
                // free number.
                case 2:
                    // keep both, the copy gets the next free name
                    fileName = nextAvailableName(dest.getName(), parent);
                    break;
                case 3:
                    callback.onError(ErrorFactory.getInstance().fileConflict(3));
                    return;
                case 4:
                    // automatic operations keep the existing file, except the contacts backup
                    if (!dest.getName().equals("ContactsBackup.vcf")) {
                        // The existing file is rescanned and reported as the result without
                        // copying.
                        scanFiles(dest, new ItemCallback(destFile, callback), FileAction.COPY_TO);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        // For a directory only the destination folder is created and scanned here; its contents
        // are not copied by this method. An existing folder is reported at once.
        if (file.isDirectory()) {
            File parentTestFile = new File(getFilePath(destinationParent));
            if (!parentTestFile.exists()) {
                Timber.d("parentFolder does not exists : %s", parentTestFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().fileNotFound());
                return;
            }
            Uri destChildUri = BackupFileManager.getInstance().buildChildUri(buildBaseUri(destinationParent), destFile.getName());
            File destChild = new File(destChildUri.getPath());
            if (destChild.exists()) {
                callback.onSuccess(destFile);
            } else {
                FileItem folderParent = destinationParent;
                createFolder(destinationParent, destFile.getName(), new ResultCallback<FileItem>() {
                    @Override
                    public void onSuccess(FileItem created) {
                        scanFiles(dest, new ItemCallback(new LocalFileItem(destChildUri, destChild), callback), FileAction.COPY_TO);
                    }

                    @Override
                    public void onError(TreeNode error) {
                        Timber.d("Error in creating folder : %s :%s ", folderParent.getUri(), destFile.getName());
                        callback.onError(error);
                    }
                }, activity, FileAction.COPY_TO);
            }
        } else {
            try {
                File copy = new File(parent.getPath() + File.separator + fileName);
                // Progress goes to progressListener; a task cancelled during the copy is reported
                // as unknownError.
                FileOperations.getInstance().copyFile(file, copy, true, progressListener, task);
                if (task.isCancelled()) {
                    callback.onError(ErrorFactory.getInstance().unknownError());
                    return;
                }
                // A replaced file may still be cached as a bitmap or thumbnail under the same URI,
                // so both are dropped.
                if (destExists) {
                    Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(destFile));
                    if (destFile.getType().equals(FileCategory.IMAGE)) {
                        deleteThumbnail(destFile.getUri().getPath());
                    }
                }
                scanFiles(copy, new ItemCallback(new LocalFileItem(buildFileUri(getScheme(), copy), copy), callback), FileAction.COPY_TO);
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().copyFailed());
            }
        }
    }

    /**
     * Moves a file, or creates the matching folder for a directory, into parentFolder and scans
     * the result; there is no free-space check. A clash is handled only when the existing file has
     * the same byte length as the item, then options 1 to 3 apply; any other value, 4 included,
     * falls through to the plain move.
     */
    @Override
    public void moveFile(AdvancedAsyncTask task, FileItem item, FileItem parentFolder, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, androidx.appcompat.app.AppCompatActivity activity) {
        File file = new File(getFilePath(item));
        File parent = new File(getFilePath(parentFolder));

        if (!file.exists()) {
            Timber.d("original file does not exist : %s", file.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        }

        if (!parent.exists() || !parent.isDirectory()) {
            Timber.d("destination not foldr : %s", parent.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().destinationNotFolder());
            return;
        }

        if (BackupFileManager.getInstance().isSameOrChild(parentFolder, item)) {
            Timber.d("cannot copy to subfolder %s : %s", parentFolder.getUri(), item.getUri());
            callback.onError(ErrorFactory.getInstance().copyIntoSelf());
            return;
        }

        FileItem docParent = FileOperations.getInstance().findStorageItem(parent);
        FileItem destinationParent = docParent;
        if (destinationParent != null) {
            parent = new File(getFilePath(destinationParent));
        } else {
            destinationParent = parentFolder;
        }

        FileItem destFile = buildTargetFile(item, destinationParent);
        File dest = new File(getFilePath(destFile));
        boolean destExists = dest.exists();

        if (destExists && dest.isFile()) {
            if (dest.length() == item.getSize()) {
                if (task.isCancelled()) {
                    return;
                }

                if (!AppPreferences.getInstance().isReplaceChoiceRemembered()) {
                    ReplaceDialogController.getInstance().showReplaceDialog(item, activity);
                }
                int option = AppPreferences.getInstance().getReplaceOption();
                switch (option) {
                    case 2:
                        // keep both, the moved file gets the next free name
                        String name = nextAvailableName(dest.getName(), parent);
                        // Option 2 in the same folder makes a renamed copy; in another folder the
                        // source is moved under the new name. Example: moving "a.jpg" onto an
                        // existing "a.jpg" gives "a(1).jpg".
                        File newDest = new File(parent.getPath() + File.separator + name);
                        try {
                            if (isSameParent(item, parentFolder)) {
                                FileOperations.getInstance().copyFile(file, newDest, true, progressListener, task);
                            } else {
                                FileOperations.getInstance().moveFileTo(file, newDest, progressListener, getScheme(), task);
                            }

                            // getFileFromUri maps the new file back to an item of this source,
                            // whose URI is then reported.
                            FileItem movedItem = getFileFromUri(Uri.fromFile(newDest));
                            scanFiles(newDest, new ItemCallback(new LocalFileItem(movedItem.getUri(), newDest), callback), FileAction.MOVE_TO);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Timber.e(e, e.getMessage());
                            callback.onError(ErrorFactory.getInstance().copyFailed());
                        }
                        return;
                    case 3:
                        callback.onError(ErrorFactory.getInstance().fileConflict(3));
                        return;
                    case 1:
                        // replace the existing file
                        if (isSameParent(item, parentFolder)) {
                            // In the same folder the target is the source itself, so nothing is
                            // moved and the existing file is rescanned.
                            scanFiles(dest, new ItemCallback(destFile, callback), FileAction.MOVE_TO);
                            return;
                        }
                        if (deleteForReplace(destFile, activity, callback)) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        try {
            // Directories: only the destination folder is created, as in copyFile; createFolder
            // gets MOVE_TO, so an existing folder counts as success.
            if (file.isDirectory()) {
                if (task.isCancelled()) {
                    return;
                }

                File parentTestFile = new File(getFilePath(destinationParent));
                if (!parentTestFile.exists()) {
                    Timber.d("parent folder does not exist : %s", parentTestFile.getAbsolutePath());
                    callback.onError(ErrorFactory.getInstance().fileNotFound());
                    return;
                }
                Uri baseUri = buildBaseUri(destinationParent);
                Uri destChildUri = BackupFileManager.getInstance().buildChildUri(baseUri, destFile.getName());
                File destChild = new File(destChildUri.getPath());

                if (destChild.exists()) {
                    callback.onSuccess(destFile);
                } else {
                    createFolder(destinationParent, destFile.getName(), new ResultCallback<FileItem>() {
                        @Override
                        public void onSuccess(FileItem created) {
                            scanFiles(dest, new ItemCallback(new LocalFileItem(destChildUri, destChild), callback), FileAction.COPY_TO);
                        }

                        @Override
                        public void onError(TreeNode error) {
                            Timber.d("Error creating folder %s", error.getDetail());
                            callback.onError(error);
                        }
                    }, activity, FileAction.MOVE_TO);
                }
            } else {
                FileOperations.getInstance().moveToDirectory(file, parent, false, progressListener, getScheme(), task);
                if (destExists) {
                    Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(destFile));
                    if (destFile.getType().equals(FileCategory.IMAGE)) {
                        deleteThumbnail(destFile.getUri().getPath());
                    }
                }

                if (task.isCancelled()) {
                    return;
                }
                // The scan and the result use the destination item built before the move.
                scanFiles(dest, new ItemCallback(new LocalFileItem(destFile.getUri(), dest), callback), FileAction.COPY_TO);
            }
        } catch (IOException e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().moveFailed());
        }
    }

    /**
     * Writes inputStream to fileName in parentFolder and scans it; for MOVE_TO the source item is
     * deleted afterwards. Free space must exceed contentLength. An existing target follows the
     * replace option: the backup mapper file is always replaced, non-user operations use option 4
     * and user operations the stored choice.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask task, FileItem item, FileItem parentFolder, String fileName, FileAction mediaScannerAction, InputStream inputStream, long contentLength, ProgressListener2 progressListener, ResultCallback<FileItem> callback, OperationType operationType, androidx.appcompat.app.AppCompatActivity activity) {
        Timber.d("uploadFile");
        long freeSpace = getFreeSpace();
        if (freeSpace <= contentLength) {
            Timber.d("Not enough Space");
            callback.onError(ErrorFactory.getInstance().notEnoughSpace());
            return;
        }

        FileOutputStream outputStream = null;
        File parentFile;

        parentFile = new File(getFilePath(parentFolder));
        FileItem docParent = FileOperations.getInstance().findStorageItem(parentFile);
        FileItem destinationParent = docParent;
        if (destinationParent != null) {
            parentFile = new File(getFilePath(destinationParent));
        } else {
            destinationParent = parentFolder;
        }

        FileItem destFile = buildTargetItem(item, destinationParent, fileName);
        File destinationFile = new File(getFilePath(destFile));
        boolean destExists = destinationFile.exists();
        // Parent folders created for the file are collected here so the scan covers them too.
        List<File> parents = new ArrayList<>();

        if (destExists) {

            int option;
            if (destinationFile.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                option = 1;
            } else {
                if (operationType == OperationType.USER && !AppPreferences.getInstance().isReplaceChoiceRemembered()) {
                    ReplaceDialogController.getInstance().showReplaceDialog(item, activity);
                }
                option = AppPreferences.getInstance().getReplaceOption();
                if (operationType != OperationType.USER) {
                    option = 4;
                }
            }

            switch (option) {
                case 1: {
                    // replace: delete the existing file before writing
                    CountDownLatch latch = new CountDownLatch(1);
                    // Same wait-for-delete as deleteForReplace, written out here.
                    List<FileItem> items = new ArrayList<>();
                    items.add(destFile);
                    boolean[] deleteFailed = new boolean[1];
                    ResultCallback<DeleteResult> deleteCallback = new ResultCallback<DeleteResult>() {
                        @Override
                        public void onSuccess(DeleteResult result) {
                            latch.countDown();
                        }

                        @Override
                        public void onError(TreeNode error) {
                            Timber.d("Error in file delete to replace new : %s", items);
                            deleteFailed[0] = true;
                            callback.onError(error);
                            latch.countDown();
                        }
                    };
                    StorageManager2.getInstance().requestDeleteFiles(items, OperationType.USER, deleteCallback, activity, null);
                    try {
                        // The write stops after an error in the delete; the callback has
                        // already received that error.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Timber.e(e, e.getMessage());
                        callback.onError(ErrorFactory.getInstance().copyFailed());
                    }
                    if (deleteFailed[0]) {
                        return;
                    }
                    break;
                }
                case 2:
                    // Option 2 writes beside the existing file under the next free name.
                    String renamed = nextAvailableName(destinationFile.getName(), parentFile);
                    destinationFile = new File(parentFile.getPath() + "/" + renamed);
                    break;
                case 3:
                    // Option 3 stops: the input stream is closed and fileConflict(3) is reported,
                    // unless the task was cancelled.
                    if (task.isCancelled()) {
                        return;
                    }
                    if (inputStream != null) {
                        IOUtils.closeQuietly(inputStream);
                    }
                    if (DeviceInfo.getInstance().isScanDeferred()) {
                        callback.onError(ErrorFactory.getInstance().fileConflict(3));
                    } else {
                        callback.onError(ErrorFactory.getInstance().fileConflict(3));
                    }
                    return;
                case 4:
                    // automatic operations keep the existing file, except the contacts backup
                    if (task.isCancelled()) {
                        return;
                    }
                    // Option 4 keeps the existing file: the input is closed unread and the
                    // existing file is rescanned and returned. The contacts backup is the
                    // exception and is overwritten below.
                    if (!destinationFile.getName().equals("ContactsBackup.vcf")) {
                        if (inputStream != null) {
                            IOUtils.closeQuietly(inputStream);
                        }
                        if (DeviceInfo.getInstance().isScanDeferred()) {
                            syncFile(destinationFile, parents, null, FileAction.COPY_TO);
                            callback.onSuccess(destFile);
                        } else {
                            syncFile(destinationFile, parents, new ItemCallback(destFile, callback), FileAction.COPY_TO);
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }
        }

        try {
            // mkdirs returns true only if it created something; then every ancestor up to the
            // file-system root joins parents for the scan, unless the task is cancelled meanwhile.
            if (destinationFile.getParentFile().mkdirs()) {
                File parentFolder2 = destinationFile;
                while ((parentFolder2 = parentFolder2.getParentFile()) != null && !task.isCancelled()) {
                    parents.add(parentFolder2);
                }
            }
            outputStream = new FileOutputStream(destinationFile);
            FileOperations.getInstance().copyStream(inputStream, outputStream, contentLength, progressListener, task);

            if (task.isCancelled()) {
                // A cancelled upload deletes the partly written file and returns without a
                // callback.
                destinationFile.delete();
                return;
            }

            FileItem result = new LocalFileItem(destFile.getUri(), destinationFile);
            if (destExists) {
                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(result));
                if (result.getType().equals(FileCategory.IMAGE)) {
                    deleteThumbnail(result.getUri().getPath());
                }
            }

            // For a move the source is removed only after the copy is written;
            // deleteSourceAfterMove then scans and answers.
            if (mediaScannerAction == FileAction.MOVE_TO) {
                deleteSourceAfterMove(task, destinationFile, parents, item, destinationParent, result, callback, activity);
            } else {
                if (DeviceInfo.getInstance().isScanDeferred()) {
                    syncFile(destinationFile, parents, null, FileAction.COPY_TO);
                    callback.onSuccess(result);
                } else {
                    syncFile(destinationFile, parents, new ItemCallback(result, callback), FileAction.COPY_TO);
                }
            }
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            Timber.e(exception, exception.getMessage());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
        } catch (IOException e) {
            if (!task.isCancelled()) {
                String errorMessage = e.getMessage();
                // Same no-space detection as uploadAutoBackupWorkerModel; errors after a cancel
                // are not reported.
                if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_no_space))) {
                    callback.onError(ErrorFactory.getInstance().notEnoughSpace());
                } else {
                    callback.onError(ErrorFactory.getInstance().writeFailed());
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        } finally {
            // The output stream is closed on every path; the input stream is closed here only by
            // options 3 and 4.
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Second half of a move: deletes the source through the adapter that owns it, then scans the
     * destination and answers. If the delete fails, the written copy stays and the error is passed
     * on.
     */
    private void deleteSourceAfterMove(AdvancedAsyncTask task, File destinationFile, List<File> parents, FileItem source, FileItem destinationParent, FileItem result, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        if (task.isCancelled()) {
            return;
        }
        DownloadOptions sourceAdapter = StorageManager2.getInstance().getSourceAdapter(source);
        ResultCallback<FileItem> deleteCallback = new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem deleted) {
                // The deleted item's entry in the metadata store is invalidated before the scan.
                StorageManager2.getInstance().getMetadataStore().invalidate(deleted);
                if (DeviceInfo.getInstance().isScanDeferred()) {
                    syncFile(destinationFile, parents, null, FileAction.COPY_TO);
                    callback.onSuccess(result);
                } else {
                    syncFile(destinationFile, parents, new ItemCallback(result, callback), FileAction.COPY_TO);
                }
            }

            @Override
            public void onError(TreeNode error) {
                callback.onError(error);
            }
        };
        // Local sources use cleanUpFile, which deletes without task or scan; other adapters use
        // their deleteFile with the task.
        if (sourceAdapter instanceof LocalSource) {
            ((LocalSource) sourceAdapter).cleanUpFile(source, deleteCallback, activity);
        } else {
            sourceAdapter.deleteFile(task, source, deleteCallback, activity);
        }
    }

    /**
     * True when to's path equals the path of from's parent, with "/" standing for the root. The
     * compare is exact: if the parent path is "/s/Music", a to path "/s/Music" matches and
     * "/s/Music/" does not.
     */
    protected boolean isSameParent(FileItem from, FileItem to) {
        Uri fromParent = UriPathHelper.getInstance().getParentUri(from.getUri());
        String toUri = to.getUri().getPath();
        if (toUri.equals(File.separator)) {
            toUri = getRootPath();
        }
        if (fromParent.getPath().equals(toUri)) {
            return true;
        }
        return false;
    }

    /**
     * Target for the item under parentFolder, keeping the item's own name.
     */
    protected FileItem buildTargetFile(FileItem file, FileItem parentFolder) {
        return buildTargetItem(file, parentFolder, null);
    }

    /**
     * Builds the target URI from the parent's resolved path, appending newName or the source's
     * last segment when the parent looks like a folder: its URI text has no extension or its type
     * is FOLDER. Otherwise the parent path itself is the target. Example: parent "/s/Music" and
     * source "/x/a.mp3" give "/s/Music/a.mp3".
     */
    protected FileItem buildTargetItem(FileItem file, FileItem parentFolder, String newName) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        String parentPath = getFilePath(parentFolder);
        builder.path(parentPath);
        if (StringUtils.isEmpty(FilenameUtils.getExtension(parentFolder.getUri().toString()))
                || parentFolder.getType() == FileCategory.FOLDER) {
            if (newName == null) {
                builder.appendPath(file.getUri().getLastPathSegment());
            } else {
                builder.appendPath(newName);
            }
        }
        Uri destinationFileUri = builder.build();
        File destinationFile = new File(destinationFileUri.getPath());
        return new LocalFileItem(destinationFileUri, destinationFile);
    }

    /**
     * Deletes without task or scan; a missing file only has its stale row removed and still counts
     * as success.
     */
    @Override
    public void cleanUpFile(FileItem item, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        File file = new File(getFilePath(item));
        if (!file.exists()) {
            FileOperations.getInstance().removeFromMediaStore(BaseApp.getAppContext().getContentResolver(), file);
            callback.onSuccess(item);
            return;
        }

        try {
            FileOperations.getInstance().deleteRecursively(file, getScheme(), null);
            callback.onSuccess(item);
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().deleteFailed(null));
        }
    }

    /**
     * Returns null if the task is already cancelled. From API 30 it walks all of external storage
     * for files ending in ".temp"; below that the batch is empty with size 0.
     */
    private ItemBatch findTempFiles(AdvancedAsyncTask task) {
        List<FileItem> tempFileList = new ArrayList<>();
        tempFilesSize = 0;
        if (task.isCancelled()) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File rootPathDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            tempFileList = listTempFiles(rootPathDir);
        }
        ItemBatch queuedItemBatch = new ItemBatch(JunkType.TEMP_FILES, tempFileList, tempFilesSize);
        return queuedItemBatch;
    }

    /**
     * Depth-first walk adding each ".temp" file as a QueuedItem and its length to tempFilesSize. A
     * folder whose listing is null is skipped. The shown name drops ".temp", so "draft.temp"
     * appears as "draft".
     */
    private List<FileItem> listTempFiles(File rootFolder) {
        List<FileItem> fileItems = new ArrayList<FileItem>();
        File[] contents = rootFolder.listFiles();
        if (contents != null) {
            for (File file : contents) {
                if (file.isDirectory()) {
                    fileItems.addAll(listTempFiles(file));
                } else if (file.getName().endsWith(".temp")) {
                    tempFilesSize += file.length();
                    Uri fileUri = buildFileUri(getScheme(), file);
                    String name = file.getName().replace(".temp", "");
                    LocalFileItem fileItem = new LocalFileItem(fileUri, file.length(), file);
                    QueuedItem queuedItem = new QueuedItem(fileItem, name, JunkType.TEMP_FILES);
                    fileItems.add(queuedItem);
                }
            }
        }
        return fileItems;
    }

    /**
     * From API 30 only this app's external cache folder is offered, as one item sized by
     * FolderScanner. Below that each installed app's Android/data/<package>/cache folder with
     * content is offered, named with the app's label. Empty folders are left out; a cancel returns
     * null.
     */
    private ItemBatch findCacheJunk(AdvancedAsyncTask task) {
        List<FileItem> fileItems = new ArrayList<>();
        if (task.isCancelled()) {
            return null;
        }

        long size = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File cacheDir = BaseApp.getAppContext().getExternalCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                FolderScanner folderScanner = FolderScanner.create();
                folderScanner.scan(cacheDir);
                long cacheSize = folderScanner.getTotalBytes();
                if (cacheSize > 0) {
                    Uri fileUri = buildFileUri(getScheme(), cacheDir);
                    String name = BaseApp.getAppContext().getResources().getString(R.string.str_app_cache);
                    LocalFileItem fileItem = new LocalFileItem(fileUri, cacheSize, cacheDir);
                    QueuedItem queuedItem = new QueuedItem(fileItem, name, JunkType.CACHE_JUNK);
                    fileItems.add(queuedItem);
                    size = cacheSize;
                }
            }
        } else {
            File rootPathDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
            String cacheFolderPath = rootPathDir.getAbsolutePath() + "/%s/cache";
            if (rootPathDir.isDirectory()) {
                PackageManager pm = BaseApp.getAppContext().getPackageManager();
                List<ApplicationInfo> applicationInfoList = pm.getInstalledApplications(0);

                for (ApplicationInfo applicationInfo : applicationInfoList) {
                    if (task.isCancelled()) {
                        return null;
                    }

                    // The package name fills the "%s" in the cache path template.
                    File cacheFolder = new File(String.format(cacheFolderPath, applicationInfo.packageName));
                    if (cacheFolder.isDirectory()) {
                        FolderScanner folderScanner = FolderScanner.create();
                        folderScanner.scan(cacheFolder);
                        long folderSize = folderScanner.getTotalBytes();
                        if (folderSize > 0) {
                            Uri fileUri = buildFileUri(getScheme(), cacheFolder);
                            String name = BaseApp.getAppContext().getString(R.string.str_cache_junk_file_name, (String) applicationInfo.loadLabel(pm));
                            LocalFileItem fileItem = new LocalFileItem(fileUri, folderSize, cacheFolder);
                            QueuedItem queuedItem = new QueuedItem(fileItem, name, JunkType.CACHE_JUNK);
                            fileItems.add(queuedItem);
                            size += folderSize;
                        }
                    }
                }

            }
        }
        ItemBatch queuedItemBatch = new ItemBatch(JunkType.CACHE_JUNK, fileItems, size);
        return queuedItemBatch;
    }

    /**
     * Offers folders under Android/data whose name is not an installed package, ignoring names
     * that start with a dot. Each non-empty folder is one item named after it, and the sizes are
     * summed for the batch.
     */
    private ItemBatch findResidualJunk(AdvancedAsyncTask task) {
        List<FileItem> fileItems = new ArrayList<>();
        File rootPathDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
        if (task.isCancelled()) {
            return null;
        }

        long size = 0;
        if (rootPathDir.isDirectory()) {
            PackageManager packageManager = BaseApp.getAppContext().getPackageManager();
            // folders of packages that are no longer installed
            List<File> orphanedFolders = new ArrayList<>();
            File[] contents = rootPathDir.listFiles();
            if (contents != null) {
                for (File content : contents) {
                    if (content.isDirectory() && !content.getName().startsWith(".")) {
                        try {
                            // The call is made only for its NameNotFoundException, which marks the
                            // folder as having no installed package.
                            packageManager.getApplicationInfo(content.getName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            orphanedFolders.add(content);
                        }
                    }
                }
            }

            for (File orphanedFolder : orphanedFolders) {
                if (task.isCancelled()) {
                    return null;
                }

                FolderScanner folderScanner = FolderScanner.create();
                folderScanner.scan(orphanedFolder);
                long folderSize = folderScanner.getTotalBytes();
                if (folderSize > 0) {
                    Uri fileUri = buildFileUri(getScheme(), orphanedFolder);
                    String name = orphanedFolder.getName();
                    LocalFileItem fileItem = new LocalFileItem(fileUri, folderSize, orphanedFolder);
                    QueuedItem queuedItem = new QueuedItem(fileItem, name, JunkType.RESIDUAL_JUNK);
                    fileItems.add(queuedItem);
                    size += folderSize;
                }
            }
        }

        ItemBatch queuedItemBatch = new ItemBatch(JunkType.RESIDUAL_JUNK, fileItems, size);
        return queuedItemBatch;
    }

    /**
     * Lists every APK file MediaStore has under the root, outside the fixed folder name, newest
     * first. Each item is named with the label read from the archive, or its file name when no
     * label is found; sizes are summed.
     */
    private ItemBatch findObsoleteApks(AdvancedAsyncTask task) {
        PackageManager pm = BaseApp.getAppContext().getPackageManager();

        List<FileItem> fileItems = new ArrayList<>();
        Uri contentProviderUri = MediaStore.Files.getContentUri("external");
        String root = getRootPath();
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        String[] projection = mediaProjection();
        List<String> argList = new ArrayList<>();
        String selection = MediaStore.MediaColumns.DATA + " LIKE ?"
                + " AND " + MediaStore.MediaColumns.DATA + " NOT LIKE ?";
        // No leading "%", so the path must start with the root; the "%" before ".apk" spans any
        // depth.
        argList.add(root + "/%.apk");
        argList.add("%MemoryZone%");
        String[] args = argList.toArray(new String[argList.size()]);

        if (task.isCancelled()) {
            return null;
        }

        String filePath = null;
        String appName = null;
        long size = 0;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(contentProviderUri, projection, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (task.isCancelled()) {
                        return null;
                    }

                    FileItem item = MediaQueryBuilder.getInstance().readFile(cursor);
                    appName = item.getName();
                    filePath = item.getUri().getPath();
                    // the label is read from the archive itself
                    PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
                    if (info != null) {
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        // Pointing both source paths at the archive lets getApplicationLabel load
                        // the label from that file.
                        applicationInfo.sourceDir = filePath;
                        applicationInfo.publicSourceDir = filePath;
                        CharSequence appLabel = pm.getApplicationLabel(applicationInfo);
                        if (!TextUtils.isEmpty(appLabel)) {
                            appName = appLabel.toString();
                        }
                    }
                    size += item.getSize();
                    QueuedItem queuedItem = new QueuedItem(item, appName, JunkType.OBSELETE_APK);
                    fileItems.add(queuedItem);
                }
            }
        } catch (Exception exception) {
            // An error after a cancel returns null; otherwise the items read so far are returned.
            if (task.isCancelled()) {
                return null;
            }
            Timber.e(exception, exception.getMessage());
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ItemBatch queuedItemBatch = new ItemBatch(JunkType.OBSELETE_APK, fileItems, size);
        return queuedItemBatch;
    }

    /**
     * Runs one of the four junk scans on the calling thread and reports its batch under id. An
     * unlisted type, a cancelled task or a null batch gives no callback at all.
     */
    @Override
    public void scanJunk(AdvancedAsyncTask task, String id, JunkType type, ResultCallback<BatchResult> callback) {
        ItemBatch queuedItemBatch = null;
        if (type == JunkType.TEMP_FILES) {
            queuedItemBatch = findTempFiles(task);
        } else if (type == JunkType.CACHE_JUNK) {
            queuedItemBatch = findCacheJunk(task);
        } else if (type == JunkType.RESIDUAL_JUNK) {
            queuedItemBatch = findResidualJunk(task);
        } else if (type == JunkType.OBSELETE_APK) {
            queuedItemBatch = findObsoleteApks(task);
        }

        if (task.isCancelled() || queuedItemBatch == null) {
            return;
        }
        callback.onSuccess(new BatchResult(id, queuedItemBatch));
    }

    /**
     * Always writable; failures surface from the individual operations.
     */
    @Override
    public boolean isWritable() {
        return true;
    }
}
