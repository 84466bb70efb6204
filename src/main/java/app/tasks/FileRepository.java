package app.tasks;

import android.database.Cursor;
import android.net.Uri;

import app.database.cursor.FileCursor;

import album.BatchResult;
import album.SelectionException;
import album.SizeCounter;

import download.DownloadResult;

import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

import java.util.List;

import model.FileCategory;
import model.JunkType;
import model.SortField;
import model.SortOrder;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

/**
 * Methods taking a ResultCallback deliver their result through it; the query methods return a
 * Cursor to the caller instead.
 */
public interface FileRepository extends  DownloadOptions {

    void createFolder(AdvancedAsyncTask task, String folderName, String parent, FileItem item, ResultCallback<SelectionException> callback);

    void loadEntries(AdvancedAsyncTask asyncTask, String folderId, JunkType condition, ResultCallback<BatchResult> callback);

    /**
     * Go by the types: period and year here are the SortField and SortOrder arguments, as in the
     * sibling methods.
     */
    void updateItems(FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void loadItem(Long fileId, FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void loadRange(Long index, Long count, FileItem folder, SortField type, SortOrder year, ResultCallback<FileCursor> callback);

    /**
     * Twelve parameters with several adjacent booleans; swapping two still compiles, so match
     * positions carefully at each call site.
     */
    void scheduleFileOperation(FileItem fileId, SortField period, SortOrder year, boolean appendRecursively, FileCategory folderId, List<String> selectedValues, boolean replaceFile, boolean skipNullValues, ResultCallback<FileCursor> callback, boolean showSnackbar, boolean rootView, long docId);

    void refreshFolder(FileItem folder, SortField period, SortOrder year, ResultCallback<FileCursor> callback);

    void showPicker(FileItem intent, ResultCallback<FileItem> callback, androidx.appcompat.app.d_2 builder);

    FileItem resolveUri(Uri uri);

    List<SizeCounter> searchItems(String name, FileItem virtualRoot, boolean removeItems);

    void loadSearchResults(String query, FileItem virtualRoot, ResultCallback<DownloadResult> loadCallback);

    FileItem getRootFolder();
    FileItem getCurrentFolder();

    /**
     * The caller owns each returned Cursor and must close it.
     */
    Cursor queryItemCursor(Long id, FileItem current, SortField volumeName, SortOrder latestVersion);
    Cursor queryFolderCursor(Long i, FileItem item, SortField volumeName, SortOrder latestVersion);
    Cursor queryFilesCursor(FileItem current, FileCategory file);
    Cursor queryFilesIn(List<FileItem> items, SortField file, SortOrder external, String exception);
    Cursor queryAlbumCursor(Long bucketId, FileItem c, SortField filePath, SortOrder bucketDisplayName);

    Cursor queryRangeCursor(Long i, Long rootFolder, FileItem current, SortField volumeName, SortOrder dateModified);
}
