/*
 * Collects every successful update model in arrival order for subclasses to read in postResponse,
 * leaving counting and completion to the base class.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.cache.callbacks.MultipleResultsCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class UpdatedFileModelCallback extends MultipleResultsCallback<UpdatedFileModel> {
  protected List<UpdatedFileModel> mUpdatedFileList;
  protected final String mId;

  public UpdatedFileModelCallback(int callbackCount, String id) {
    super(callbackCount);
    mUpdatedFileList = new ArrayList<>();
    mId = id;
  }

  @Override
  public void onSuccess(UpdatedFileModel response) {
    // Added before the base call, because that call may trigger postResponse, which reads this
    // list.
    mUpdatedFileList.add(response);
    super.onSuccess(response);
  }
}
