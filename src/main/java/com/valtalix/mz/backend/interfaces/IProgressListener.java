/*
 * Receives progress as a long cursor against a long maxSize.
 */
package com.valtalix.mz.backend.interfaces;

public interface IProgressListener {
    void onProgressChange(long cursor, long maxSize);
}
