/*
 * Presents the user's installed apps as a read-only file source under the "apps" URI scheme, with
 * each entry's URI path holding a package name. queryFiles reads the apps from the PackageManager
 * and turns each non-system app other than this one into a FileMetadata entry. Each entry carries
 * the app's label, APK size and install and update times. The entries are then sorted and packed
 * into a SourceCountCursor along with counts of apps on internal and external storage. Reading and
 * sharing look the package name up again in the PackageManager to reach the APK's public source
 * path. Rename, copy, move, upload, create, delete, backup, mount and unmount all report an error
 * through the callback instead of acting.
 */
package com.valtalix.mz.backend.core.phone;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.uiutils.AppUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import timber.log.Timber;

public class AppsAdapter implements IQueryableAdapter
{
    /**
     * Scheme stamped on every entry URI built in buildFileMetadataList; getScheme also returns it,
     * so the entries can be matched back to this source.
     */
    public static final String SCHEME = "apps";


    /**
     * 3,600,000, which is one hour when read as milliseconds.
     */
    private static final long STALE_TIME = 3600000L;

    @Override
    public String getScheme()
    {
        return SCHEME;
    }

    @Nullable
    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata)
    {
        // The entry URI's last path segment is the package name, so opening a stream means
        // resolving that package's public APK path. Any exception, such as an uninstalled package
        // or an unreadable file, is swallowed and ends in null. The caller owns the returned
        // stream and must close it.
        try
        {
            PackageManager packageManager = getPackageManager();
            File file =
                    new File(packageManager.getApplicationInfo(fileMetadata.getUri().getLastPathSegment(), 0).publicSourceDir);
            return new FileInputStream(file);
        }
        catch (Exception ignored)
        {
        }

        return null;
    }

    @Override
    public long getStaleTime()
    {
        return STALE_TIME;
    }

    @Override
    public boolean isMounted()
    {
        return true;
    }

    @Override
    public String getId(IFileMetadata fileMetadata)
    {
        return null;
    }

    @Override
    public void renameFile(IFileMetadata ifileMetadata, String newName, ISDCallback<IFileMetadata> isdCallback, AppCompatActivity appCompatActivity)
    {
        // Apps can't be renamed here; the callback always gets the generic rename error.
        isdCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
    }

    @Override
    public void uploadFile(AdvancedAsyncTask advancedAsyncTask, File file, IFileMetadata ifileMetadata, IFileMetadata destinationFileMetadata, String fileName, FileAction fileAction, InputStream inputStream, long inputStreamLength, IProgressListener iProgressListener, ISDCallback<IFileMetadata> isdCallback, AppCompatActivity appCompatActivity)
    {
        // This source accepts no uploads, which matches isDestinationAble returning false.
        isdCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
    }

    @Override
    public boolean requiresInternetConnection()
    {
        return false;
    }

    @Override
    public boolean isShareable(IFileMetadata fileMetadata)
    {
        // Reports every app as shareable, although the actual link can still fail in
        // getShareableFileUri if the package can't be resolved.
        return true;
    }

    @Override
    public void getShareableFileUri(String taskId, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> callback)
    {
        try
        {
            // The shared URI is a file-scheme URI pointing at the APK, built by the private
            // getUsableFileUri. That call throws NameNotFoundException if the package has gone
            // since it was listed.
            callback.onSuccess(new ShareableFilePathEvent(taskId, fileMetadata, getUsableFileUri(fileMetadata)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Timber.e( e, e.getMessage());

            e.printStackTrace();
            // The error carries the task id and metadata so the caller can tell which request
            // failed.
            callback.onError(new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share), taskId, fileMetadata));
        }
    }

    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata)
    {
        // The thumbnail URI is simply the entry's own apps URI, i.e. scheme plus package name.
        return fileMetadata.getUri();
    }

    @Nullable
    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata)
    {
        return null;
    }

    @Nullable
    @Override
    public InputStream getThumbnailStream(IFileMetadata fileMetadata)
    {
        return null;
    }

    @Override
    public void getThumbnail(Uri fileUri,OutputStream outputStream)
    {

    }

    @Override
    public void mount(String taskId, Activity activity, MemorySource memorySource, ISDCallback<MountedSourceEvent> callback)
    {
        // Mounting is not supported; a localized error is always reported, which needs a non-null
        // activity to read its resources.
        callback.onError(new Error( activity.getResources().getString(R.string.error_mounting), taskId, memorySource));
    }

    @Override
    public void getMemoryInformation(String taskId, ISDCallback<MemoryInformationEvent> callback)
    {

    }

    @Override
    public void unmount(ISDCallback<Void> callback)
    {
        callback.onError(ErrorFactory.getInstance().getUnmountGenericError());
    }

    @Override
    public void getSizeInfo(String taskId, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback)
    {
    }


    @Override
    public void getImageResolution(String taskId, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback)
    {

    }

    @Override
    public boolean isDestinationAble()
    {
        return false;
    }

    @Override
    public List<IFileMetadata> listAllChildren(IFileMetadata folder)
    {
        return null;
    }

    @Override
    public void copyFile(AdvancedAsyncTask task, IFileMetadata sourceFileMetadata, IFileMetadata destinationFolderMetadata, ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity appCompatActivity)
    {
        // Copying out of this source is not supported and always reports the generic copy error.
        callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
    }

    @Override
    public void createFile(IFileMetadata fileMetadata, String fileType, ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity, FileAction fileAction)
    {
        callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
    }

    @Override
    public void getUsableFileUri(String taskId, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback)
    {

    }

    @Override
    public void moveFile(AdvancedAsyncTask advancedAsyncTask,IFileMetadata sourceFileMetadata, IFileMetadata destinationFolderMetadata, ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity appCompatActivity)
    {
        callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
    }

    @Override
    public void testWritePermissions(String taskId, IFileMetadata destinationFolderMetadata, ISDCallback<TestWritePermissionsEvent> callback, AppCompatActivity appCompatActivity)
    {
        // Reports success at once for any destination, without inspecting it.
        callback.onSuccess(new TestWritePermissionsEvent(taskId));
    }

    @Override
    public void copyContact(AdvancedAsyncTask task, String name, int numberOfContact, IFileMetadata destinationFolderMetadata, ISDCallback<IFileMetadata> callback,
                            AppCompatActivity activityContext, Service serviceContext)
    {
        // Contact backup to this source always reports the backup error.
        callback.onError(ErrorFactory.getInstance().getBackupError());
    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback)
    {

    }

    @Override
    public void refreshPermissionFlag()
    {

    }

    @Override
    public void queryFiles(IFileMetadata rootFileMetadata, SortField sortField, SortOrder sortOrder, boolean recursive, FileType fileType, boolean showEmptyFolderFlag, ISDCallback<SourceCountCursor> callback, boolean fromBackUp, boolean fromRestore)
    {
        // Only FileType.APPS produces entries. Any other type yields an empty list, so the cursor
        // has no rows and both counts are zero. The callback runs synchronously on the calling
        // thread before queryFiles returns, and the PackageManager work happens on that same
        // thread.
        List<IFileMetadata> list;
        if (fileType == FileType.APPS)
        {
            list = buildFileMetadataList(getApplications(getPackageManager()));
        }
        else
        {
            list = new ArrayList<>();
        }

        SourceCountCursor sourceCountCursor = buildCursor(list, sortField, sortOrder);
        callback.onSuccess(sourceCountCursor);
    }

    @Override
    public void deleteFile(AdvancedAsyncTask task, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity activityContext)
    {
        // Apps can't be deleted here; both deleteFile overloads report the generic deletion error.
        callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
    }


    @Override
    public IFileMetadata getFileMetadata(Uri uri)
    {
        return null;
    }


    @Override
    public List<MemoryDetailInformation> queryMemorySourceInformation(String mount, IFileMetadata fileMetadata, boolean flag)
    {
        return null;
    }


    @Override
    public void queryWhatsAppMediaInformation(AdvancedAsyncTask advancedAsyncTask, String mount, String whatsAppPath, IFileMetadata cloudFileMetadata, ISDCallback<WhatsAppMediaInformationEvent> isdCallback)
    {

    }

    @Override
    public void getMediaFileUri(String mount, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> isdCallback)
    {

    }

    @Override
    public void deleteFile(IFileMetadata ifileMetadata, ISDCallback<IFileMetadata> isdcallback,
                           AppCompatActivity appCompatActivity) {
        isdcallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
    }

    @Override
    public IFileMetadata queryBackupMapperFile() {
        return null;
    }


    @Override
    public Cursor getPhotosAndVideos(IFileMetadata iFileMetadata, FileType fileType) {
        return null;
    }

    @Override
    public void queryMusicAlbums(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {

    }

    @Override
    public void queryMusicAlbumSongs(Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {

    }

    @Override
    public Cursor queryMusicAlbumSongs(Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        return null;
    }

    @Override
    public void queryMusicArtists(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {

    }

    @Override
    public Cursor queryMusicArtistAlbums(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        return null;
    }

    @Override
    public Cursor queryMusicArtistSongs(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        return null;
    }

    @Override
    public void queryMusicArtistAlbumSongs(Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<SourceCountCursor> callback) {

    }

    @Override
    public Cursor queryMusicArtistAlbumSongs(Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        return null;
    }

    @Override
    public IFileMetadata queryBackupMapperFileFromOldSMZ() {
        return null;
    }

    @Override
    public Cursor searchFiles(List<IFileMetadata> list, SortField sortField, SortOrder sortOrder, String keyword) {
        return null;
    }

    @Override
    public void getPhoneJunkFileInformation(AdvancedAsyncTask advancedAsyncTask, String id, PhoneJunkFileType filterType, ISDCallback<PhoneJunkInformationEvent> isdCallback) {

    }

    /**
     * Fetched from the application context on every call rather than cached.
     */
    private PackageManager getPackageManager()
    {
        return BaseApp.getContext().getPackageManager();
    }

    /**
     * Filters the raw application list and builds one metadata entry per remaining app. Apps whose
     * package can't be re-resolved, or whose APK file is missing, are dropped, so the result can
     * be shorter than the input.
     */
    private List<IFileMetadata> buildFileMetadataList(List<ApplicationInfo> applicationInfoList)
    {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();

        PackageManager packageManager = getPackageManager();
        String packageName = BaseApp.getContext().getPackageName();

        for (ApplicationInfo packageInformation : applicationInfoList)
        {
            // Skips this app itself; package names are compared ignoring case.
            if (!packageInformation.packageName.equalsIgnoreCase(packageName))
            {
                // Keeps only apps without the FLAG_SYSTEM bit. For example, flags of 0 pass, while
                // any flags value with FLAG_SYSTEM set gives a non-zero AND and the app is
                // skipped.
                if ((packageInformation.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    // The package name goes in as the URI path, so getLastPathSegment later
                    // returns it for getInputStream, buildCursor and getUsableFileUri.
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme(SCHEME);
                    uriBuilder.path(packageInformation.packageName);

                    //get application name
                    String name = packageManager.getApplicationLabel(packageInformation).toString();

                    try
                    {
                        // The ApplicationInfo is looked up again by package name to read
                        // sourceDir. This throws NameNotFoundException if the package was removed
                        // after the list was taken; that app is then only logged and skipped.
                        ApplicationInfo application = packageManager.getApplicationInfo(packageInformation.packageName, 0);

                        //get application size
                        File file = new File(application.sourceDir);

                        // Size is the byte length of the file at sourceDir only; an entry whose
                        // file doesn't exist is silently left out.
                        if (file.exists())
                        {
                            long size = file.length();

                            // Install and update times, in epoch milliseconds, come from
                            // PackageInfo and become the entry's created and modified dates.
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageInformation.packageName, PackageManager.GET_PERMISSIONS);

                            //get application first install time
                            long created = packageInfo.firstInstallTime;
                            //get application last update time
                            long modified = packageInfo.lastUpdateTime;

                            fileMetadataList.add(new FileMetadata(uriBuilder.build(), name, size, created, modified, 0, FileType.APPS, false));
                        }
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        Timber.e( e, e.getMessage());
                    }
                }
            }
        }

        return fileMetadataList;
    }


    private List<ApplicationInfo> getApplications(PackageManager packageManager)
    {
        // Returns every installed application, system ones included; the system filter is applied
        // later in buildFileMetadataList.
        return packageManager.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
    }

    /**
     * Sorts the given list in place before reading it, so the row order follows sortField and
     * sortOrder and the caller's list is reordered too.
     */
    private SourceCountCursor buildCursor(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder)
    {
        FileMetadataUtils.getInstance().sort(fileMetadataList, sortField, sortOrder);

        // The column names reuse the MediaStore file column constants plus a custom FILETYPE
        // column, so code that reads MediaStore-style cursors can read these rows. Each row array
        // below must keep this exact column order.
        String[] columnNames = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATE_MODIFIED, "FILETYPE"};

        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        PackageManager packageManager = getPackageManager();

        int internalCount = 0, externalCount = 0;

        for (IFileMetadata fileMetadata : fileMetadataList)
        {
            // _ID is the URI's hashCode, and DATA holds the Uri object itself rather than a path
            // string.
            Object[] objects = new Object[]{fileMetadata.getUri().hashCode(), fileMetadata.getUri(), fileMetadata.getName(), fileMetadata.getSize(), fileMetadata.getCreatedDate(), fileMetadata.getModifiedDate(), FileType.APPS.getValue()};

            matrixCursor.addRow(objects);

            // Counting rule: an app counts as internal if AppUtilities says its package is in
            // internal storage. Otherwise it counts as external only when a micro SD card is
            // available. For example, with 5 apps, 2 of them not internal and no micro SD present,
            // the result is internal 5 and external 0; with micro SD present it is internal 3 and
            // external 2.
            if (AppUtilities.getInstance().isPackageInstalledInInternalStorage(packageManager, fileMetadata.getUri().getLastPathSegment()))
            {
                internalCount++;
            }
            else
            {
                if (BaseApp.getInstance().getRealStoragePathLibrary().isMicroSDAvailable())
                {
                    externalCount++;
                }
                else
                {
                    internalCount++;
                }
            }
        }

        // Only the internal and external counts are filled; the last two counts are always 0 for
        // this source.
        return new SourceCountCursor(matrixCursor, internalCount, externalCount, 0, 0);
    }

    /**
     * Maps an apps entry to a file-scheme URI whose path is the package's public source directory.
     * It throws NameNotFoundException when the package name no longer resolves.
     */
    private Uri getUsableFileUri(IFileMetadata fileMetadata) throws PackageManager.NameNotFoundException
    {
        PackageManager packageManager = getPackageManager();

        String path = packageManager.getApplicationInfo(fileMetadata.getUri().getLastPathSegment(), 0).publicSourceDir;

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(PhoneStorageAdapter.FILE_SCHEME);
        uriBuilder.path(path);

        return uriBuilder.build();
    }
}
