/*
 * Event reporting that files were deleted, tied to a request id. It holds the caller's list as
 * given and hands that same reference back.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.events.BaseEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class DeletedFileEvent extends BaseEvent
{
    private List<IFileMetadata> mDeletedFileMetadataList;

    public DeletedFileEvent(String id, List<IFileMetadata> deletedFileMetadataList)
    {
        super(id);
        mDeletedFileMetadataList = deletedFileMetadataList;
    }

    public List<IFileMetadata> getDeletedFileMetadataList()
    {
        return mDeletedFileMetadataList;
    }
}
