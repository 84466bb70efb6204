/*
 * Specializes ISDCallback to a single CacheItem result type, adding no members.
 */
package com.valtalix.mz.backend.interfaces;

import com.valtalix.mz.backend.model.CacheItem;

public interface IDatabaseFetchItemCallback extends ISDCallback<CacheItem>
{
}
