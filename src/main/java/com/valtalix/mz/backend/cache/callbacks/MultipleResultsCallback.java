/*
 * Counts replies from a known number of asynchronous calls and runs postResponse when the received
 * count reaches the expected count, keeping errors in mErrors. An authorization error calls
 * postResponse at once without being counted.
 */
package com.valtalix.mz.backend.cache.callbacks;

import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;

import java.util.ArrayList;
import java.util.List;

public abstract class MultipleResultsCallback<T> implements ISDCallback<T> {
  private int mCallbackCount;
  private int mCalledCallbacks;
  protected List<Error> mErrors;

  public MultipleResultsCallback(int callbackCount) {
    mCallbackCount = callbackCount;
    mCalledCallbacks = 0;
    mErrors = new ArrayList<>();
  }

  /**
   * Must be called before the final reply arrives, or postResponse will already have run against
   * the smaller total.
   */
  public void incrementCallbackCount() {
    mCallbackCount++;
  }

  private boolean hasReceivedAllCallbacks() {
    // Example: with three expected callbacks, the third call to onSuccess or onError triggers
    // postResponse.
    return mCalledCallbacks >= mCallbackCount;
  }

  private void incrementReceivedCallbacks() {
    mCalledCallbacks++;
    if (hasReceivedAllCallbacks()) {
      postResponse();
    }
  }

  @Override
  public void onSuccess(T response) {
    incrementReceivedCallbacks();
  }

  @Override
  public void onError(Error error) {
    mErrors.add(error);
    if (error instanceof NeedsExternalAuthorizationError) {
      postResponse();
    } else {
      incrementReceivedCallbacks();
    }
  }

  protected abstract void postResponse();
}
