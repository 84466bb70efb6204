package com.valtalix.mz.backend.events;

/**
 * An image's size in bytes and its width and height in pixels (0 when unknown).
 */
public class ImageSizeInfoEvent extends BaseEvent {
    private final long size;
    private final long width;
    private final long height;

    public ImageSizeInfoEvent(String id, long size, long width, long height) {
        super(id);
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
