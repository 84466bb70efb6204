package com.valtalix.mz.cache.callbacks;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;

import java.util.ArrayList;
import java.util.List;

/**
 * A callback abstract class that may be called more than once.
 * Calls {{@link #postResponse()}} when onSuccess or onError was called for all the requests.
 */
public abstract class MultipleResultsCallback<T> implements ISDCallback<T> {
  private int mCalledCallbacks;
  private int mCallbackCount;
  private boolean mResponsePosted;

  protected List<Error> mErrors;

  public MultipleResultsCallback(int callbackCount) {
    mCallbackCount = callbackCount;
    mCalledCallbacks = 0;
    mErrors = new ArrayList<>();
  }

  public void incrementCallbackCount() {
    mCallbackCount++;
  }

  private void postResponseOnce() {
    if (mResponsePosted) {
      return;
    }
    mResponsePosted = true;
    postResponse();
  }

  /**
   * Compares with >= rather than ==, so callbacks beyond the expected count still count as
   * complete.
   */
  private boolean hasReceivedAllCallbacks() {
    return mCalledCallbacks >= mCallbackCount;
  }

  private void incrementReceivedCallbacks() {
    // postResponse runs once the count is reached, or earlier from the social media backup path or
    // an authorization error, and runs only once.
    mCalledCallbacks++;
    if (hasReceivedAllCallbacks()) {
      postResponseOnce();
    } else if (this instanceof DownloadFileCallback) {
      handleErrorForSocialMediaBackup();
    }
  }

  private void handleErrorForSocialMediaBackup() {
    // Only looks once at least two errors have piled up; a single no-space error does not end the
    // batch early.
    if (mErrors != null && mErrors.size() > 1) {
      Error lastError = null;
      Error lastErrorInErrorList = mErrors.get(mErrors.size() - 1);

      if (lastErrorInErrorList != null && lastErrorInErrorList.getMessage() != null) {
        lastError = lastErrorInErrorList;
      } else {
        lastError = lastErrorInErrorList.getLastError();
      }

      // When the newest error reads as the no-space message, the remaining results are not awaited
      // and the response is posted right away.
      if (lastError != null && lastError.getMessage().equalsIgnoreCase(BaseApp.getContext().getString(R.string.no_space)))
      {
        postResponseOnce();
      }
    }
  }

  @Override
  public void onSuccess(T response) {
    incrementReceivedCallbacks();
  }

  @Override
  public void onError(Error error) {
    mErrors.add(error);
    // An authorization error posts at once and does not count toward the total, since the user has
    // to act before anything else can succeed.
    if (error instanceof NeedsExternalAuthorizationError) {
      postResponseOnce();
    } else {
      incrementReceivedCallbacks();
    }
  }

  protected abstract void postResponse();
}
