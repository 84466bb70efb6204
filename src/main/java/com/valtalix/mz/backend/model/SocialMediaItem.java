/*
 * Mutable, serializable record of one media item: id, name, url, extension, album id and name, a
 * photo or video type and a SocialMediaMemorySource. There is no constructor, so every field stays
 * null until its setter is called.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.io.Serializable;

public class SocialMediaItem implements Serializable {
    /**
     * Package-private fields, so classes in this package can read and write them without the
     * accessors.
     */
    String mId, mName, mUrl, mExtension;
    String mAlbumId, mAlbumName;
    TYPE mType;
    SocialMediaMemorySource mSocialMediaMemorySource;

    public void setAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumName(String mAlbumName) {
        this.mAlbumName = mAlbumName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Only PHOTO and VIDEO exist; as an enum, it is serialized by name along with the item.
     */
    public enum TYPE {
        PHOTO, VIDEO
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String mExtension) {
        this.mExtension = mExtension;
    }

    public TYPE getType() {
        return mType;
    }

    public void setType(TYPE mType) {
        this.mType = mType;
    }

    public void setSocialMediaMemorySource(SocialMediaMemorySource source) {
        this.mSocialMediaMemorySource = source;
    }

    public SocialMediaMemorySource getSocialMediaMemorySource() {
        return mSocialMediaMemorySource;
    }
}
