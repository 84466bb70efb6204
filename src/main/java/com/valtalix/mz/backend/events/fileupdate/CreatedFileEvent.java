/*
 * Event for a newly created file, carrying the request id plus the before and after metadata that
 * the parent stores.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class CreatedFileEvent extends UpdatedFileEvent
{
    public CreatedFileEvent(String requestId, IFileMetadata originalFileMetadata,
                            IFileMetadata updatedFileMetadata)
    {
        super(requestId, originalFileMetadata, updatedFileMetadata);
    }
}
