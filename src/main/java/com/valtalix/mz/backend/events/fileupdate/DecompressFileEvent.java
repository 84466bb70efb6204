/*
 * Decompression event that only hands its request id and updated file list to the parent class.
 */
package com.valtalix.mz.backend.events.fileupdate;

import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class DecompressFileEvent extends UpdatedFilesEvent
{
    public DecompressFileEvent(String requestId, List<UpdatedFileModel> copyFileList)
    {
        super(requestId, copyFileList);
    }
}
