/*
 * Single-method callback through which a caller signals that a count should advance.
 */
package com.valtalix.mz.backend.interfaces;

public interface ICountCallback
{
    void increment();
}
