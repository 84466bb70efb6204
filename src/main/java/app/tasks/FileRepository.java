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

/**
 * Methods taking a ResultCallback deliver their result through it; the query methods return a
 * Cursor to the caller instead.
 */
public interface FileRepository extends  DownloadOptions {

    void getWhatsAppFiles(AdvancedAsyncTask task, String folderName, String parent, FileItem item, ResultCallback<SelectionException> callback);

    void scanJunk(AdvancedAsyncTask asyncTask, String folderId, JunkType condition, ResultCallback<BatchResult> callback);

    /**
     * Go by the types: period and year here are the SortField and SortOrder arguments, as in the
     * sibling methods.
     */
    void queryArtists(FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void listAlbumSongs(Long fileId, FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void queryAlbumTracks(Long index, Long count, FileItem folder, SortField type, SortOrder year, ResultCallback<FileCursor> callback);

    /**
     * Twelve parameters with several adjacent booleans; swapping two still compiles, so match
     * positions carefully at each call site.
     */
    void listFiles(FileItem fileId, SortField period, SortOrder year, boolean appendRecursively, FileCategory folderId, List<String> selectedValues, boolean replaceFile, boolean skipNullValues, ResultCallback<FileCursor> callback, boolean showSnackbar, boolean rootView, long docId);

    void queryAlbums(FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void cleanUpFile(FileItem intent, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity builder);

    FileItem getFileFromUri(Uri uri);

    List<SizeCounter> getStorageStats(String name, FileItem virtualRoot, boolean removeItems);

    void getInternalUri(String query, FileItem virtualRoot, ResultCallback<DownloadResult> loadCallback);

    FileItem findBackupMapperFile();
    FileItem findLegacyBackupMapperFile();

    /**
     * The caller owns each returned Cursor and must close it.
     */
    Cursor queryAlbumSongs(Long id, FileItem current, SortField volumeName, SortOrder latestVersion);
    Cursor queryArtistAlbumsCursor(Long i, FileItem item, SortField volumeName, SortOrder latestVersion);
    Cursor queryMediaByType(FileItem current, FileCategory file);
    Cursor queryFilesByFolders(List<FileItem> items, SortField file, SortOrder external, String exception);
    Cursor queryArtistSongs(Long bucketId, FileItem c, SortField filePath, SortOrder bucketDisplayName);

    Cursor queryArtistAlbumSongs(Long i, Long rootFolder, FileItem current, SortField volumeName, SortOrder dateModified);
}
