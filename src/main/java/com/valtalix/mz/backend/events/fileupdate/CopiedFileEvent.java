/*
 * A copy-specific event type; it adds no state beyond the parent's request id and file list.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class CopiedFileEvent extends UpdatedFilesEvent
{
    public CopiedFileEvent(String requestId, List<UpdatedFileModel> updatedFileModelList)
    {
        super(requestId, updatedFileModelList);
    }
}
