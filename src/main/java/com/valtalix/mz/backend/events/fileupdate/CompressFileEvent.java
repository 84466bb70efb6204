/*
 * Event that carries a request id, handed to the base event, together with the metadata of one
 * file to compress, read back through the getter.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.events.BaseEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class CompressFileEvent extends BaseEvent
{
    private final IFileMetadata mFileMetadata;

    public CompressFileEvent(String requestId, IFileMetadata fileMetadata)
    {
        super(requestId);
        this.mFileMetadata = fileMetadata;
    }

    public IFileMetadata getFileMetadata()
    {
        return mFileMetadata;
    }
}
