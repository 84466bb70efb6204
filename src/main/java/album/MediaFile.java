/*
 * Serializable holder for one photo or video entry, filled field by field through setters. Only
 * name, parent path and thumbnail can be read back through getters.
 */
package album;

import model.SocialMediaSource;

import java.io.Serializable;

/**
 * An image or video file entry.
 */
public class MediaFile implements Serializable {
	/**
	 * The fields are package-private, so other classes in this package can read them directly.
	 */
	String mimeType;
	String name;

	String title;
	String parentPath;
	String description;
	MediaKind kind;
	SocialMediaSource storageType;
	/**
	 * The kind is set through setKind; no getter for it is declared here.
	 */
	public static enum MediaKind {
		PHOTO, VIDEO
	}

	String thumbnail;

	public String getParentPath() {
		return parentPath;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	/** The media's own URL, which is what the thumbnail field holds. */
	public String getDownloadUrl() {
		// Returns the same field as getThumbnail, so setThumbnail changes both results.
		return thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStorageType(SocialMediaSource storageType) {
		this.storageType = storageType;
	}

	public void setKind(MediaKind kind) {
		this.kind = kind;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
