/*
 * Abstract base for ISDCallback implementations that keeps a string id fixed at construction.
 */
package com.valtalix.mz.backend.cache;

import com.valtalix.mz.backend.interfaces.ISDCallback;

public abstract class HandledErrorEventCallback<T> implements ISDCallback<T> {

    private final String mId;

    public HandledErrorEventCallback(String id){
        this.mId = id;
    }

}
