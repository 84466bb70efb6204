/*
 * Represents a storage root identified only by a URI string, with zero dates, size and
 * coordinates, false flags and type FOLDER. Equality and hashing use the stored string, and
 * ordering compares parsed URIs. The display name comes from string resources chosen by URI
 * scheme.
 */
package album;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import files.IFileItem;
import model.FileCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * A folder item addressed by a URI; its display name comes from the URI scheme.
 */
public class StorageFolder extends FileItem {
	private final String uriString;
	/**
	 * Always null from the constructor, so getName depends on the scheme lookup.
	 */
	private final String cachedName;

	public StorageFolder(Uri uri) {
		// Keeps the string form, so equality and hashing work on text.
		this.uriString = uri.toString();
		this.cachedName = null;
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
		// Uri.compareTo compares the string forms of the two URIs.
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

		StorageFolder n = (StorageFolder) o;

		return uriString != null ? uriString.equals(n.uriString) : n.uriString == null;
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
		// Since cachedName is always null, this branch runs on every call.
		if(StringUtils.isEmpty(cachedName)) {
			int resId = -1;

			// A switch on a null String throws a NullPointerException, so a URI without a scheme
			// fails here.
			switch(getUri().getScheme()) {
				case "external":
					resId = R.string.external_storage_name;

					break;
				case "internal":
					resId = R.string.internal_storage_name;

					break;
				case "fennedex":
					resId = R.string.dual_drive_storage_name;

					break;
				case "boxscheme":
					resId = R.string.box_storage_name;

					break;
				case "dropbox":
					resId = R.string.dropbox_storage_name;

					break;
				case "onedrive":
					resId = R.string.one_drive_storage_name;

					break;
			}

			// An unknown scheme leaves resId at -1 and falls through to returning the null
			// cachedName; a content URI, for example, gets a null name.
			if(resId > 0) {
				return BaseApp.getAppContext().getString(resId);
			}
		}

		return cachedName;
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public FileCategory getType() {
		return FileCategory.FOLDER;
	}

	@Override
	public Uri getUri() {
		// Parses the stored string again on each call, producing a new Uri object each time.
		return Uri.parse(uriString);
	}

	@Override
	public int hashCode() {
		return uriString != null ? uriString.hashCode() : 0;
	}

	@Override
	public String getDocumentId() {
		return null;
	}
}
