/*
 * Specializes ISDCallback to a list of CacheItem, adding no members.
 */
package com.valtalix.mz.backend.interfaces;

import com.valtalix.mz.backend.model.CacheItem;

import java.util.List;

public interface IDatabaseFetchItemsCallback extends ISDCallback<List<CacheItem>>
{
}
