/*
 * Defines adapters that fetch a file's content into a local cache File. They report progress
 * through IProgressListener and the resulting metadata through ISDCallback. downloadFile covers
 * the download alone. downloadUploadDeleteFile also receives a destination folder and the IAdapter
 * that owns it.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface IFileDownloaderAdapter {

    void downloadFile(
            AdvancedAsyncTask task,
            IFileMetadata fileMetadata,
            File cacheFile,
            IProgressListener progressListener,
            ISDCallback<IFileMetadata> callback);

    /**
     * Takes two listeners, downloadProgressListener and progressListener, so progress can be
     * reported through separate channels.
     */
    void downloadUploadDeleteFile(
            AdvancedAsyncTask task,
            AppCompatActivity context,
            IFileMetadata sourceFile,
            IFileMetadata destination,
            IAdapter adapter,
            File cacheFile,
            IProgressListener downloadProgressListener,
            IProgressListener progressListener,
            ISDCallback<IFileMetadata> callback);
}
