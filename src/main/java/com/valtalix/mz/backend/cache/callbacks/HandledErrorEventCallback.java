/*
 * Base callback that leaves onSuccess to subclasses and reports every error by posting an
 * ErrorEvent tagged with the id given at construction.
 */
package com.valtalix.mz.backend.cache.callbacks;

import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;

import org.greenrobot.eventbus.EventBus;

public abstract class HandledErrorEventCallback<T> implements ISDCallback<T> {
  private final String mId;

  public HandledErrorEventCallback(String id) {
    mId = id;
  }

  @Override
  public void onError(Error error) {
    EventBus.getDefault().post(new ErrorEvent(mId, error));
  }
}
