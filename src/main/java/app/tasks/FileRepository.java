/*
 * Data-access contract for local files and media, extending DownloadOptions. Methods that take a
 * ResultCallback deliver their result through it, while the methods returning a Cursor, FileItem
 * or List give their result straight to the caller. Most queries share a FileItem folder plus
 * SortField and SortOrder arguments, and artist and album ids are boxed Long values.
 * getWhatsAppFiles and scanJunk also take an AdvancedAsyncTask and an id.
 */
package app.tasks;

import android.database.Cursor;
import android.net.Uri;

import app.database.cursor.FileCursor;

import album.BatchResult;
import album.SelectionException;
import album.SizeCounter;

import results.DownloadResult;

import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;

import java.util.List;

import model.FileCategory;
import model.JunkType;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface FileRepository extends  DownloadOptions {

    void getWhatsAppFiles(AdvancedAsyncTask task, String id, String mediaFolder, FileItem item, ResultCallback<SelectionException> callback);

    void scanJunk(AdvancedAsyncTask task, String id, JunkType type, ResultCallback<BatchResult> callback);

    void queryArtists(FileItem folder, SortField sortField, SortOrder sortOrder, ResultCallback<FileCursor> callback);

    void listAlbumSongs(Long albumId, FileItem folder, SortField sortField, SortOrder sortOrder, ResultCallback<FileCursor> callback);

    void queryAlbumTracks(Long artistId, Long albumId, FileItem folder, SortField sortField, SortOrder sortOrder, ResultCallback<FileCursor> callback);

    /**
     * Has twelve parameters with the callback in the ninth position; excludeAppFolders, showHidden
     * and minRowId come after it, so positional calls must keep this order, and the neighbouring
     * booleans are easy to swap.
     */
    void listFiles(FileItem folder, SortField sortField, SortOrder sortOrder, boolean recursive, FileCategory category, List<String> typeFilter, boolean includeTypes, boolean withGroupCounts, ResultCallback<FileCursor> callback, boolean excludeAppFolders, boolean showHidden, long minRowId);

    void queryAlbums(FileItem folder, SortField sortField, SortOrder sortOrder, ResultCallback<FileCursor> callback);

    void cleanUpFile(FileItem item, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity);

    FileItem getFileFromUri(Uri uri);

    List<SizeCounter> getStorageStats(String fileUri, FileItem item, boolean excludeHidden);

    void getInternalUri(String id, FileItem item, ResultCallback<DownloadResult> callback);

    FileItem findBackupMapperFile();
    FileItem findLegacyBackupMapperFile();

    /**
     * These return the Cursor directly instead of through a ResultCallback; queryFilesByFolders
     * takes several folders and one extension string.
     */
    Cursor queryAlbumSongs(Long albumId, FileItem current, SortField sortField, SortOrder sortOrder);
    Cursor queryArtistAlbumsCursor(Long artistId, FileItem item, SortField sortField, SortOrder sortOrder);
    Cursor queryMediaByType(FileItem current, FileCategory category);
    Cursor queryFilesByFolders(List<FileItem> items, SortField sortField, SortOrder sortOrder, String extension);
    Cursor queryArtistSongs(Long artistId, FileItem item, SortField sortField, SortOrder sortOrder);

    Cursor queryArtistAlbumSongs(Long artistId, Long albumId, FileItem current, SortField sortField, SortOrder sortOrder);
}
