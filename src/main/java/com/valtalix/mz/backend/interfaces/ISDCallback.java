/*
 * Delivers an asynchronous result as either a typed response or an Error.
 */
package com.valtalix.mz.backend.interfaces;

public interface ISDCallback<T> {
    void onSuccess(T response);
    void onError(com.valtalix.mz.backend.model.error.Error error);
}
