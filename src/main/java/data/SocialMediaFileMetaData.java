/*
 * Holds four folder items, the root and one per social network. They are fixed at construction,
 * and the object is Serializable, which also needs each FileItem to be serializable when written.
 */
package data;

import java.io.Serializable;

import album.FileItem;

/**
 * Groups the root backup folder with one folder per social network.
 */
public class SocialMediaFileMetaData implements Serializable {

    private final FileItem root;
    private final FileItem facebook;
    private final FileItem instagram;
    private final FileItem googlePhotos;

    public SocialMediaFileMetaData(FileItem root, FileItem facebook, FileItem instagram, FileItem googlePhotos) {
        this.root = root;
        this.facebook = facebook;
        this.instagram = instagram;
        this.googlePhotos = googlePhotos;
    }

    /**
     * getFileItem and getDefault both return the root folder.
     */
    public FileItem getFileItem() {
        return root;
    }

    public FileItem getDefault() {
        return root;
    }

    /**
     * A network folder may be null, since the constructor takes each one unchecked.
     */
    public FileItem getFacebook() {
        return facebook;
    }

    public FileItem getInstagram() {
        return instagram;
    }

    public FileItem getGooglePhotos() {
        return googlePhotos;
    }
}
