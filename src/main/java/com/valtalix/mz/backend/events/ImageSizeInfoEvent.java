package com.valtalix.mz.backend.events;

/**
 * An image's size in bytes and its width and height in pixels (0 when unknown).
 */
public class ImageSizeInfoEvent extends BaseEvent {
    private final long size;
    private final int width;
    private final int height;

    public ImageSizeInfoEvent(String id, long size, int width, int height) {
        super(id);
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
