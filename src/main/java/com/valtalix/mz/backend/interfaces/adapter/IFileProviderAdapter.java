/*
 * Resolves a file's metadata to a local java.io.File, delivered asynchronously through the
 * callback.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;

import java.io.File;

public interface IFileProviderAdapter {
    void getFile(
            IFileMetadata fileMetadata, ISDCallback<File> isdCallback);
}
