/*
 * Choices for how a load treats cached data: cache only, ignore it, or refresh when expired.
 */
package model;

public enum CachePolicy {
    USE_CACHE_ONLY,
    IGNORE_CACHE,
    UPDATE_IF_EXPIRED
}
