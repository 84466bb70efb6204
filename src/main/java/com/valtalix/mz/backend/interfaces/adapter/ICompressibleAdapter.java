/*
 * Contract for adapters that compress and decompress files. Both operations take an
 * AdvancedAsyncTask and return the resulting IFileMetadata through an ISDCallback.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;

import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface ICompressibleAdapter
{
    void decompressFile(AdvancedAsyncTask task, final
    IFileMetadata inputFile, final IProgressListener progressListener, final
                        ISDCallback<IFileMetadata> callback);

    /**
     * Compression takes many inputs and one destination, whereas decompression takes one input and
     * a progress listener.
     */
    void compressFile(final AdvancedAsyncTask task, final
    List<IFileMetadata> fileMetadataList, final IFileMetadata to, final
                      ISDCallback<IFileMetadata> callback);
}
