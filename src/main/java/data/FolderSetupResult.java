/*
 * Carries the key of a folder setup request together with either the created social network
 * folders or the media categories.
 */
package data;

import album.MediaCategories;

/**
 * Answers the setup of the backup folders with the destinations made for each source.
 */
public class FolderSetupResult {

    private final String key;
    private final SocialMediaFileMetaData sources;
    private MediaCategories categories;

    public FolderSetupResult(String key, SocialMediaFileMetaData sources) {
        this.key = key;
        this.sources = sources;
    }

    /**
     * Sources stay null here, and the other constructor leaves categories null, so callers check
     * which one is set.
     */
    public FolderSetupResult(String key, MediaCategories categories) {
        this(key, (SocialMediaFileMetaData) null);
        this.categories = categories;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the same value as getKey.
     */
    public String getTaskId() {
        return key;
    }

    public MediaCategories getCategories() {
        return categories;
    }

    public SocialMediaFileMetaData getSources() {
        return sources;
    }
}
