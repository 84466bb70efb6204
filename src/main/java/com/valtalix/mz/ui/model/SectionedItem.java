/*
 * Regular row of a sectioned list, carrying an artist, album art, an album id and a position
 * besides the title; getItemType returns ITEM_TYPE (1).
 */
package com.valtalix.mz.ui.model;

import android.graphics.Bitmap;

public class SectionedItem extends Item {
    public Bitmap mAlbumArt;
    public String mArtist;
    public int mAlbumId;
    /**
     * Private and set only by the constructors, unlike the public artist, art and album id fields.
     */
    private int mPosition;

    public SectionedItem(String title, String artistName, Bitmap albumArt, int position) {
        super(title);
        mPosition = position;
        mArtist = artistName;
        mAlbumArt = albumArt;
    }

  public SectionedItem(int mAlbumId,String title, String artistName, Bitmap albumArt, int position) {
    // The album id is set after delegating; the four-argument constructor leaves it at 0.
    this(title, artistName, albumArt, position);
    this.mAlbumId = mAlbumId;
  }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getItemType() {
        return Item.ITEM_TYPE;
    }

    public String getArtist() {
        return mArtist;
    }

    public Bitmap getAlbumArt() {
        return mAlbumArt;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

}
