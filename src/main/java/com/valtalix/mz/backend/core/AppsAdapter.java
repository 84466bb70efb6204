/*
 * Presents installed applications as a read-only file source under the "apps" scheme. Each app
 * other than this one becomes an IFileMetadata whose Uri path is its package name, carrying the
 * APK size and its install and update times. Both queryFiles overloads read the installed list
 * from PackageManager, build the metadata, sort it and pack it into a MatrixCursor. That cursor is
 * wrapped in a SourceCountCursor that also counts apps in phone memory and on the external card.
 * Copy, move, rename, create, upload and mount report generic errors through their callbacks. As a
 * BroadcastReceiver the class posts a refresh for the apps source whenever it receives a
 * broadcast.
 */
package com.valtalix.mz.backend.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.events.RefreshEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryDetailAndInformation;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.backend.utils.MimeTypeUtils;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SocialMediaMemorySource;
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

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class AppsAdapter extends BroadcastReceiver implements IQueryableAdapter {

    public static final String SCHEME     = "apps";
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), returned by getStaleTime.
     */
    private static final long STALE_TIME = 3600000;

    @Override
    public void copyFile(AdvancedAsyncTask task, IFileMetadata source, IFileMetadata destination, ISDCallback<IFileMetadata> callbackResponse) {
        // Apps cannot be copied: the callback always receives the generic copy error and never
        // onSuccess.
        callbackResponse.onError(ErrorFactory.getFileCopyGenericError());
    }

    @Override
    public void createFile(IFileMetadata currentFileMetadata, String fileName, ISDCallback<IFileMetadata> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getFileCreateGenericError());
    }

    @Override
    public void deleteFile(AdvancedAsyncTask task, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getFileDeletionGenericError());
    }

    @Override
    public String getId(IFileMetadata metadata) {
        // Apps have no id, so AdapterUtils.getTempFile and getFile build names containing
        // "_file_null" for this adapter.
        return null;
    }

    @Override
    public void getMemoryInformation(ISDCallback<MemoryInformation> callbackResponse) {

    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryDetailAndInformation> callbackResponse) {

    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata) {
        try {
            // The Uri's last path segment is the package name set in buildFileMetadataList, and it
            // is used to look up the app's public APK path. If anything fails, for example because
            // the package is no longer installed, the error is logged and null is returned.
            PackageManager pm = getPackageManager();
            String appApkPath =
                pm.getApplicationInfo(fileMetadata.getUri().getLastPathSegment(), 0).publicSourceDir;

            File apkFile = new File(appApkPath);

            return new FileInputStream(apkFile);
        }catch (Exception e){
            Timber.e(e, e.getMessage());
        }
        return null;
    }

    @Override
    public long getStaleTime() {
        return STALE_TIME;
    }

    @Override
    public void getThumbnail(Uri fileUri, OutputStream outputStream) {

    }

    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        // The thumbnail Uri is the app's own "apps" Uri, not an image file.
        return fileMetadata.getUri();
    }

    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
        return null;
    }

    @Override
    public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
        return null;
    }

    @Override
    public void getShareableFileUri(IFileMetadata fileMetadata, ISDCallback<Uri> callbackResponse) {
        try {
            // The shared Uri is a file-scheme Uri for the APK. A package that is no longer
            // installed makes getUsableFileUri throw NameNotFoundException, which is turned into
            // the generic shareable-link error.
            callbackResponse.onSuccess(getUsableFileUri(fileMetadata));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callbackResponse.onError(ErrorFactory.getShareableLinkGenericError());
        }
    }

    @Override
    public String getShareableFileMimeType(IFileMetadata fileMetadata) {
        // Every app is shared as an APK, so the mime type does not depend on the metadata.
        return MimeTypeUtils.getMimeType("apk");
    }

    @Override
    public void getUsableFileUri(IFileMetadata fileMetadata, ISDCallback<Uri> callbackResponse) {

    }

    @Override
    public boolean isDestinationAble() {
        return false;
    }

    @Override
    public boolean isMounted() {
        // Installed apps are always present: isMounted is always true, while mount and unmount
        // only report errors.
        return true;
    }

    @Override
    public boolean isShareable(IFileMetadata fileMetadata) {
        return true;
    }

    @Override
    public void moveFile(AdvancedAsyncTask task, IFileMetadata source, IFileMetadata destination, ISDCallback<IFileMetadata> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getFileMoveGenericError());
    }

    @Override
    public void mount(Activity activity, ISDCallback<MountedInformation> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getMountGenericError());
    }

    @Override
    public void renameFile(IFileMetadata currentFileMetadata, String newName, ISDCallback<IFileMetadata> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getFileRenameGenericError());
    }

    @Override
    public boolean requiresInternetConnection() {
        return false;
    }

    @Override
    public void testWritePermissions(IFileMetadata currentFileMetadata, ISDCallback<IFileMetadata> callbackResponse) {
        // Always succeeds and returns the same metadata it was given.
        callbackResponse.onSuccess(currentFileMetadata);
    }

    @Override
    public void unmount(ISDCallback<Void> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getUnmountGenericError());
    }

    @Override
    public long getSocialMediaBackedUpDate(SocialMediaMemorySource memorySource, IFileMetadata fileMetadata) {
        return 0;
    }

    @Override
    public void getMediaFileUri(IFileMetadata media, ISDCallback<Uri> callbackResponse) {

    }

    @Override
    public Cursor queryFiles(IFileMetadata baseFile, String where) {
        return null;
    }

    @Override
    public void deleteFile(IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callbackResponse) {

    }

    @Override
    public void uploadFile(AdvancedAsyncTask task,
        File tempFile,
        IFileMetadata source,
        IFileMetadata destination,
        String newFileName,
        InputStream inputStream,
        long fileSize,
        IProgressListener progressListener,
        ISDCallback<IFileMetadata> callbackResponse) {
        callbackResponse.onError(ErrorFactory.getFileUploadGenericError());
    }

    @Override
    public void copyContact(AdvancedAsyncTask task, String contactId, int copiedCount,
        IFileMetadata toFileMetadata, ISDCallback<IFileMetadata> callbackResponse) {

    }

    @Override
    public void queryFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, String filter, ISDCallback<SourceCountCursor> callback) {
        try {
            // Keeps only apps whose label contains the filter, ignoring case; the fileMetadata
            // argument is not used. Any exception while listing, building or sorting is turned
            // into the generic list-files error.
            List<ApplicationInfo> mApplicationInfoList = getApplications(getPackageManager(), filter);
            List<IFileMetadata> fileMetadataList = buildFileMetadataList(mApplicationInfoList);
            SourceCountCursor cursor = buildCursor(fileMetadataList, sortField, sortOrder);
            callback.onSuccess(cursor);
        }catch (Exception e){
            e.printStackTrace();
            callback.onError(ErrorFactory.getListFilesGenericError());
        }
    }


    @Override
    public void queryFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, boolean showHidden, FileType fileType, boolean timelineMode, ISDCallback<SourceCountCursor> callback) {
        // Only FileType.APPS produces rows; any other type gives an empty cursor with zero counts.
        // showHidden and timelineMode are not used, and unlike the filter overload, exceptions are
        // not caught here.
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        if(fileType == FileType.APPS) {
            List<ApplicationInfo> mApplicationInfoList = getApplications(getPackageManager());
            fileMetadataList = buildFileMetadataList(mApplicationInfoList);
        }
        SourceCountCursor cursor = buildCursor(fileMetadataList, sortField, sortOrder);
        callback.onSuccess(cursor);
    }

    @Override
    public IFileMetadata getFileMetadata(Uri uri) {
        return null;
    }

    @Override
    public IFileMetadata queryBackupMapperFile() {
        return null;
    }

    @Override
    public List<MemoryDetailInformation> queryMemorySourceInformation(IFileMetadata baseFile) {
        return null;
    }

    private List<IFileMetadata> buildFileMetadataList(List<ApplicationInfo> mApplicationInfoList) {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        PackageManager pm = getPackageManager();
        String packageName = BaseApp.getContext().getPackageName();

        for (ApplicationInfo packageInfo : mApplicationInfoList) {
            // This app's own package is left out of the list, compared without regard to case.
            if(packageInfo.packageName.equalsIgnoreCase(packageName)){
                continue;
            }
            Uri.Builder builder = new Uri.Builder();
            // The path is set to the bare package name, so getLastPathSegment later returns the
            // package name for APK lookups and storage checks.
            builder.scheme(SCHEME);
            String packageNamePath = packageInfo.packageName;
            builder.path(packageNamePath);
            String appLabel = pm.getApplicationLabel(packageInfo).toString();
            try {
                android.content.pm.ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(packageInfo.packageName, 0);

                //check file exists
                File originalFile = new File(applicationInfo.sourceDir);
                // Apps whose APK at sourceDir no longer exists are left out. size is the APK
                // length in bytes, and the created and modified dates are firstInstallTime and
                // lastUpdateTime in epoch milliseconds.
                if(originalFile.exists()) {
                    long size = originalFile.length();

                    PackageInfo packageDetails =
                        pm.getPackageInfo(packageInfo.packageName,
                            PackageManager.GET_PERMISSIONS);
                    long installDateTime = packageDetails.firstInstallTime;
                    long updateDateTime = packageDetails.lastUpdateTime;

                    IFileMetadata fileMetadata = new FileMetadata(builder.build(),
                        appLabel, size, installDateTime, updateDateTime,
                        FileType.APPS, false);
                    fileMetadataList.add(fileMetadata);
                }
            } catch (final PackageManager.NameNotFoundException e) {
                Timber.e(e, e.getMessage());
            }
        }

        return fileMetadataList;
    }

    private SourceCountCursor buildCursor(List<IFileMetadata> fileMetadataList,
                                          SortField sortField, SortOrder sortOrder) {
        // The list is sorted in place before any rows are added, so the cursor's row order follows
        // sortField and sortOrder.
        FileMetadataUtils.sort(fileMetadataList, sortField, sortOrder);
        String[] columns = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                "FILETYPE"
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        int phoneMemoryCount = 0;
        int externalCardCount = 0;

        PackageManager pm = getPackageManager();

        for (IFileMetadata fileMetadata : fileMetadataList) {
            // _ID is the Uri's hash code, DATA holds the Uri object itself, and FILETYPE is the
            // APPS value for every row.
            Object[] rowData = new Object[]{
                    fileMetadata.getUri().hashCode(),
                    fileMetadata.getUri(),
                    fileMetadata.getName(),
                    fileMetadata.getSize(),
                    fileMetadata.getCreatedDate(),
                    fileMetadata.getModifiedDate(),
                    FileType.APPS.getValue()
            };
            cursor.addRow(rowData);

            // Apps installed in internal storage count as phone memory. Others count toward the
            // external card only when a microSD card is available, and otherwise also toward phone
            // memory. With 3 internal apps, 2 others and no card, this gives phone 5 and external
            // 0.
            if(AppUtilities.isPackageInstalledInInternalStorage(pm,
                fileMetadata.getUri().getLastPathSegment())){
                phoneMemoryCount++;
            } else {
                if(BaseApp.getInstance().getRealStoragePathLibrary().isMicroSDAvailable()){
                    externalCardCount++;
                } else {
                    phoneMemoryCount++;
                }
            }
        }

        return new SourceCountCursor(cursor, phoneMemoryCount, externalCardCount, 0, 0);
    }

    private List<ApplicationInfo> getApplications(PackageManager pm) {
        // These flags ask PackageManager to fill in each ApplicationInfo's shared library files
        // and meta-data bundle.
        return pm.getInstalledApplications(PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
    }

    private List<ApplicationInfo> getApplications(PackageManager pm, String query) {
        List<ApplicationInfo> mApplicationInfoList = new ArrayList<>();
        for (ApplicationInfo packageInfo : getApplications(pm)) {
            String appLabel = pm.getApplicationLabel(packageInfo).toString();
            // StringUtils.containsIgnoreCase matches every label for an empty filter and none for
            // a null filter, so a null filter yields an empty list.
            if(StringUtils.containsIgnoreCase(appLabel, query)){
                mApplicationInfoList.add(packageInfo);
            }
        }
        return mApplicationInfoList;
    }

    private PackageManager getPackageManager() {
        Context c = BaseApp.getContext();
        return c.getPackageManager();
    }

    private Uri getUsableFileUri(IFileMetadata fileMetadata)
        throws PackageManager.NameNotFoundException {

        PackageManager pm = getPackageManager();
        String appApkPath =
            pm.getApplicationInfo(fileMetadata.getUri().getLastPathSegment(), 0).publicSourceDir;
        Uri.Builder builder = new Uri.Builder();
        // Builds a file-scheme Uri on the APK's publicSourceDir; the lookup throws
        // NameNotFoundException when the package is gone, which the caller must handle.
        builder.scheme(PhoneStorageAdapter.FILE_SCHEME);
        builder.path(appApkPath);

        return builder.build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked: every broadcast delivered to this receiver posts a
        // RefreshEvent for MemorySource.APPS on the default EventBus.
        EventBus.getDefault().post(new RefreshEvent(MemorySource.APPS));
    }
}
