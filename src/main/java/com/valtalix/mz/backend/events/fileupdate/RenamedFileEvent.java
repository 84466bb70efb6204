/*
 * Event for a renamed file, carrying the request id plus the metadata from before and after the
 * rename.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class RenamedFileEvent extends UpdatedFileEvent
{
    public RenamedFileEvent(String requestId, IFileMetadata originalFileMetadata,
                            IFileMetadata updatedFileMetadata)
    {
        super(requestId, originalFileMetadata, updatedFileMetadata);
    }
}
