/*
 * Declares a single accessor, getKey, which returns an untyped Object key.
 */
package com.valtalix.mz.utils;

public interface IGenericTreeNodeKey {
    Object getKey();
}
