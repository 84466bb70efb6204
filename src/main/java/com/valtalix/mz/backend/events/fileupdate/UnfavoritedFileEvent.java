/*
 * Unfavorite event that only hands its request id and updated file list to the parent class.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class UnfavoritedFileEvent extends UpdatedFilesEvent
{
    public UnfavoritedFileEvent(String requestId, List<UpdatedFileModel> copyFileList)
    {
        super(requestId, copyFileList);
    }
}
