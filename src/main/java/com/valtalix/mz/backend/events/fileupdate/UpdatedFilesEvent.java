/*
 * Event that ties a request id to a list of per-file copy results. The list reference is stored as
 * given and returned unchanged, so later changes to it show through.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.events.BaseEvent;
import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class UpdatedFilesEvent extends BaseEvent
{
    private final List<UpdatedFileModel> mCopyFileList;

    public UpdatedFilesEvent(String requestId, List<UpdatedFileModel> copyFileList)
    {
        super(requestId);
        mCopyFileList = copyFileList;
    }

    public List<UpdatedFileModel> getCopyFileList()
    {
        return mCopyFileList;
    }
}
