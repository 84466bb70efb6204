/*
 * Represents a file reached by a URI, with an optional description, size and FileCategory, plus
 * empty defaults for dates, coordinates, name and ids. Equality and hashing use the Uri, and
 * ordering compares it with the other item's URI. With no category given, getType derives one from
 * the extension of the URI's last path segment.
 */
package album;

import android.net.Uri;

import files.IFileItem;
import model.FileCategory;

import org.apache.commons.io.FilenameUtils;

public class UriStorageItem extends FileItem {
	private final Uri uri;
	private final String description;
	private final FileCategory fileType;
	private final long size;

	/**
	 * Delegates with a null description, zero size and null type.
	 */
	public UriStorageItem(Uri uri) {
		this(uri, null, 0, null);
	}

	@Override
	public long getDateCreated() {
		return 0;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public long getDateModified() {
		return 0;
	}

	@Override
	public long getDateAdded() {
		return 0;
	}

	@Override
	public boolean isSynced() {
		return false;
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public int compareTo(IFileItem arg0) {
		return getUri().compareTo(arg0.getUri());
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}

		if(o == null || getClass() != o.getClass()) {
			return false;
		}

		UriStorageItem n = (UriStorageItem) o;

		// Compares the Uri objects, whereas StorageFolder compares the stored strings.
		return uri != null ? uri.equals(n.uri) : n.uri == null;
	}

	@Override
	public double getLatitude() {
		return 0;
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public double getLongitude() {
		return 0;
	}

	@Override
	public String getName() {
		// The name is always null, unlike StorageFolder's scheme lookup.
		return null;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public FileCategory getType() {
		// Recomputed on each call: a last segment of "photo.jpg" passes the extension "jpg" to
		// fromExtension.
		return fileType == null
				? FileCategory.fromExtension(FilenameUtils.getExtension(uri.getLastPathSegment()))
				: fileType;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public int hashCode() {
		return uri != null ? uri.hashCode() : 0;
	}

	@Override
	public String getDocumentId() {
		// The description constructor argument is returned as the document id.
		return description;
	}

	/** No id: a cloud looks the item up by its URI. */
	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getExternalId() {
		return null;
	}

	/** Nor a revision: Dropbox reads the path's latest. */
	@Override
	public String getRev() {
		return null;
	}

	public UriStorageItem(Uri uri, FileCategory fileType) {
		this(uri, null, 0, fileType);
	}

	public UriStorageItem(Uri uri, String description, long size, FileCategory fileType) {
		this.uri = uri;
		this.description = description;
		this.size = size;
		this.fileType = fileType;
	}

	/**
	 * Same as the four-argument form with a null type, so getType falls back to the extension.
	 */
	public UriStorageItem(Uri uri, String description, long size) {
		this.uri = uri;
		this.description = description;
		this.size = size;
		this.fileType = null;
	}
}
