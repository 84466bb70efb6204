/*
 * Move event that only hands its request id and updated file list to the parent class.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class MovedFileEvent extends UpdatedFilesEvent
{
    public MovedFileEvent(String requestId, List<UpdatedFileModel> copyFileModelList)
    {
        super(requestId, copyFileModelList);
    }
}
