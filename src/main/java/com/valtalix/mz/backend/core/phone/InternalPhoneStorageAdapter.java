/*
 * Represents the phone's built-in storage under the "internal" scheme, reusing
 * PhoneStorageAdapter's file handling and overriding the parts tied to this storage location. The
 * base path and the used and total space all come from the RealStoragePathLibrary returned by
 * getRealStoragePathLibrary. Free space is derived from those two figures. Memory results are
 * passed to callbacks synchronously, and external thumbnail URIs and thumbnail streams are never
 * offered.
 */
package com.valtalix.mz.backend.core.phone;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.realstoragepath.RealStoragePathLibrary;

import java.io.InputStream;

public class InternalPhoneStorageAdapter extends PhoneStorageAdapter
{
    public static final String SCHEME = "internal";

    @Override
    public String getScheme()
    {
        return SCHEME;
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
    public void getMemoryInformation(String taskId, ISDCallback<MemoryInformationEvent> callback)
    {

        RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
        // Used and total space are read from the library right away, and the callback fires before
        // the method returns.
        callback.onSuccess(
                new MemoryInformationEvent(taskId, new MemoryInformation(realStoragePathLibrary.getInbuiltStorageUsedSpace(), realStoragePathLibrary.getInbuiltStorageTotalSpace())));
    }

    @Override
    public void testWritePermissions(String taskId, IFileMetadata destinationFolderMetadata,
                                     ISDCallback<TestWritePermissionsEvent> callback, AppCompatActivity appCompatActivity) {
        // Reports success immediately for any destination; no write is attempted.
        callback.onSuccess(new TestWritePermissionsEvent(taskId));

    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback)
    {
        RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
        // Adds the per-category breakdown from DataManager, computed for the root of the INTERNAL
        // memory source, to the same used and total figures.
        callback.onSuccess(new MemoryInfoModel(realStoragePathLibrary.getInbuiltStorageUsedSpace(), realStoragePathLibrary.getInbuiltStorageTotalSpace(), DataManager.getInstance().getMemorySourceInformationDetatils(DataManager.getInstance().getRootForMemorySource(MemorySource.INTERNAL))));
    }

    @Override
    public void refreshPermissionFlag()
    {

    }

    @Override
    public String getBasePath()
    {
        // Every path handled through the parent class is rooted at the library's inbuilt storage
        // path.
        return getRealStoragePathLibrary().getInbuiltStoragePath();
    }

    @Override
    public long getAvailableSpace()
    {
        // Stays 0 when the library is null or used space is at least total space, so the result is
        // never negative. For example, total 64,000 and used 60,000 give 4,000, while used 70,000
        // gives 0.
        long freeSpace = 0l;
        long usedSpace, totalSpace;
        RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
        if (realStoragePathLibrary != null)
        {
            usedSpace = realStoragePathLibrary.getInbuiltStorageUsedSpace();
            totalSpace = realStoragePathLibrary.getInbuiltStorageTotalSpace();

            if (totalSpace > usedSpace)
            {
                freeSpace = totalSpace - usedSpace;
            }
        }

        return freeSpace;
    }
}
