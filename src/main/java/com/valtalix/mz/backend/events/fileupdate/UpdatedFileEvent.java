/*
 * Event that ties a request id to one file's metadata before and after a change; the create and
 * rename events reuse it unchanged. Both values are stored as given and returned by the getters
 * without copying.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.events.BaseEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class UpdatedFileEvent extends BaseEvent
{
    private final IFileMetadata mOriginalFileMetadata;
    private final IFileMetadata mUpdatedFileMetadata;

    public UpdatedFileEvent(String requestId, IFileMetadata originalFileMetadata,
                            IFileMetadata updatedFileMetadata)
    {
        super(requestId);
        mOriginalFileMetadata = originalFileMetadata;
        mUpdatedFileMetadata = updatedFileMetadata;
    }

    public IFileMetadata getOriginalFileMetadata()
    {
        return mOriginalFileMetadata;
    }

    public IFileMetadata getUpdatedFileMetadata()
    {
        return mUpdatedFileMetadata;
    }
}
