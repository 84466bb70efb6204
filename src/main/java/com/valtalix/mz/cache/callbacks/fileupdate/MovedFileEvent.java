/*
 * Marks a batch of updated file models as the result of a move, adding nothing to its superclass
 * but the type.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.events.fileupdate.UpdatedFilesEvent;
import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.List;

public class MovedFileEvent extends UpdatedFilesEvent {

  public MovedFileEvent(String requestId, List<UpdatedFileModel> copyFileModelList) {
    super(requestId, copyFileModelList);
  }
}
