/*
 * Progress listener that adds separate failure and finish notifications to IProgressListener.
 */
package com.valtalix.mz.backend.interfaces;

public interface IProgressStatusListener extends IProgressListener
{
    void onFail();

    void onFinish();
}
