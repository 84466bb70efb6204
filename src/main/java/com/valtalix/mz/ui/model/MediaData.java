/*
 * Mutable holder for one media entry: a title, an album name and an int drawable resource id, each
 * with a getter and a setter.
 */
package com.valtalix.mz.ui.model;

public class MediaData {

    private String titleName;

    private String albumName;

    /**
     * Stored as an int resource id, not as a loaded image.
     */
    private int resDrawable;

    public MediaData(String titleName, String albumName, int resDrawable) {
        this.titleName = titleName;
        this.albumName = albumName;
        this.resDrawable = resDrawable;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getResDrawable() {
        return resDrawable;
    }

    public void setResDrawable(int resDrawable) {
        this.resDrawable = resDrawable;
    }
}
