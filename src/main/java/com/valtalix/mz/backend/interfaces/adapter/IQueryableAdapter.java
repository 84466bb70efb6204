/*
 * Extends IAdapter with query operations. They cover files, search, music albums and artists,
 * photos and videos, WhatsApp media, phone junk and memory-source details. Many queries come in
 * two forms: one reports a SourceCountCursor through an ISDCallback, the other returns a Cursor
 * directly. Callers pick the form based on whether they can block. Sorting is selected by a
 * SortField and SortOrder pair on most music and file queries.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import android.database.Cursor;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface IQueryableAdapter extends IAdapter {
    /**
     * The only file query with flags for children, hidden files and empty folders. Its result
     * arrives as a SourceCountCursor through the callback.
     */
    void queryFiles(
            IFileMetadata rootParent,
            SortField sortField,
            SortOrder sortOrder,
            boolean fetchChildren,
            FileType type,
            boolean isAutoMountCase,
            ISDCallback<SourceCountCursor> callback,
            boolean hiddenFiles,
            boolean includeEmptyFolders);

    IFileMetadata queryBackupMapperFile();

    /**
     * Searches across several roots at once and returns the Cursor synchronously.
     */
    Cursor searchFiles(
            List<IFileMetadata> rootParents, SortField sortField, SortOrder sortOrder, String query);

    void queryMusicAlbums(
            IFileMetadata rootParent, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback);
    void queryMusicArtists(
            IFileMetadata rootParent, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback);

    /**
     * Callback form; the overload below with the same name returns a Cursor directly instead.
     */
    void queryMusicArtistAlbumSongs(
            Long albumId,
            Long artistId,
            IFileMetadata rootParent,
            SortField sortField,
            SortOrder sortOrder, ISDCallback<SourceCountCursor> callback);

    /**
     * Callback form of the album-song query; the Cursor-returning overload appears further down.
     */
    void queryMusicAlbumSongs(
            Long albumId,
            IFileMetadata rootParent,
            SortField sortField,
            SortOrder sortOrder, ISDCallback<SourceCountCursor> callback);

    /**
     * Has no callback variant, so the Cursor is always returned synchronously.
     */
    Cursor queryMusicArtistAlbums(
            Long artistId,
            IFileMetadata rootParent,
            SortField sortField,
            SortOrder sortOrder);

    Cursor queryMusicArtistAlbumSongs(
            Long albumId,
            Long artistId,
            IFileMetadata rootParent,
            SortField sortField,
            SortOrder sortOrder);

    Cursor queryMusicArtistSongs(
            Long id,
            IFileMetadata destinationStorage,
            SortField sortField,
            SortOrder sortOrder);

    Cursor queryMusicAlbumSongs(
            Long id,
            IFileMetadata destinationStorage,
            SortField sortField,
            SortOrder sortOrder);

    /**
     * Filters by FileType and takes no sort parameters.
     */
    Cursor getPhotosAndVideos(IFileMetadata rootParent, FileType fileType);

    /**
     * Maps a content URI back to metadata synchronously.
     */
    IFileMetadata getFileMetadata(Uri fileUri);

    void getMediaFileUri(
            String path, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback);

    IFileMetadata queryBackupMapperFileFromOldSMZ();

    /**
     * The WhatsApp media result arrives as a WhatsAppMediaInformationEvent on the callback.
     */
    void queryWhatsAppMediaInformation(
            AdvancedAsyncTask async, String id, String state, IFileMetadata parent,ISDCallback<WhatsAppMediaInformationEvent> isdCallback);

    /**
     * The junk-file result arrives as a PhoneJunkInformationEvent, selected by PhoneJunkFileType.
     */
    void getPhoneJunkFileInformation(
            AdvancedAsyncTask task,
            String id,
            PhoneJunkFileType phoneJunkFileType,ISDCallback<PhoneJunkInformationEvent> isdCallback);

    /**
     * Returns the details as a list directly; isConnected is passed through to the implementation.
     */
    List<MemoryDetailInformation> queryMemorySourceInformation(
            String battery_id,
            IFileMetadata destinationStorage,
            boolean isConnected);

    /**
     * Overloads the inherited deleteFile without an AdvancedAsyncTask argument.
     */
    void deleteFile(
            IFileMetadata fileMetadata,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context);
}
