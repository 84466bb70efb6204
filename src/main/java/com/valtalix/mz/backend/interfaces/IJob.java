package com.valtalix.mz.backend.interfaces;

/**
 * One step of an operation on several files, queued and then run in order.
 */
public interface IJob {
    void execute();
}
