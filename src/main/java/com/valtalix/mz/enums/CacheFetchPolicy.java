/*
 * Choices for whether a fetch reads only the cache, bypasses it, or refreshes it when expired.
 */
package com.valtalix.mz.enums;

public enum CacheFetchPolicy {
    USE_CACHE_ONLY,
    IGNORE_CACHE,
    UPDATE_IF_EXPIRED;
}
