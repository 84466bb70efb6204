/*
 * Describes one file, folder or storage entry as an immutable IFileItem. The URI is kept as a
 * string and parsed anew on each getUri call, and equality, hashing and ordering all rest on it.
 * Constructors build an item from explicit values, a java.io.File, a UsbFile, a DocumentEntry or
 * another IFileItem. Whatever a source lacks gets a default: 0 for dates and -1 for latitude,
 * longitude and duration. A second set of getters at the end maps other names onto these same
 * fields.
 */
package album;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import app.permission.StorageManager2;
import documents.DocumentEntry;
import files.IFileItem;
import com.github.mjdev.libaums.fs.UsbFile;
import model.FileCategory;

public class FileItem implements IFileItem {
    private final String uri;
    private final String name;
    private final long size;
    private final long dateModified;
    private final long dateAdded;
    private final long dateCreated;
    private final FileCategory type;
    private final boolean writable;
    private final String documentId;
    private final boolean hidden;
    private final String location;
    private final double longitude;
    private final double latitude;
    private final boolean synced;
    /**
     * -1 means no duration. Only the 15-argument constructor sets a real value; every other
     * constructor stores -1.
     */
    private final long duration;

    /**
     * For subclasses that keep their own fields and answer every getter themselves.
     */
    protected FileItem() {
        // Delegates to the name-only constructor, so the inherited fields hold empty or default
        // values, and any getter a subclass does not override answers from these defaults.
        this((String) null);
    }

    public FileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable) {
        // Delegates to the 14-argument constructor with no document id, not hidden, no location,
        // coordinates -1 and not synced; duration then becomes -1.
        this(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, null, false, null, -1, -1, false);
    }

    @Override
    public long getDateCreated() {
        return dateCreated;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public long getDuration() {
        return duration;
    }


    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public boolean isWritable() {
        return writable;
    }

    @Override
    public int compareTo(IFileItem o) {
        return getUri().compareTo(o.getUri());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a FileItem and a subclass instance with the
        // same URI are not equal, even though compareTo returns 0 for them.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileItem fileItem = (FileItem) o;
        return uri != null ? uri.equals(fileItem.uri) : fileItem.uri == null;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getName() {
        // With a null name, the last path segment of the URI is used; an empty name, as set by the
        // Uri/size/type constructor, is returned as is.
        if (name != null) {
            return name;
        }
        return getUri().getLastPathSegment();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public FileCategory getType() {
        return type;
    }

    @Override
    public Uri getUri() {
        // A new Uri is parsed on every call, so each caller gets a fresh object.
        return Uri.parse(uri);
    }

    @Override
    public int hashCode() {
        // Uses only the URI string, as equals does, with a null string hashing to 0.
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    /**
     * Placeholder that has only a name: the URI and documentId are the empty string and the type
     * is ALL, unlike the null documentId used by the File-based constructors.
     */
    public FileItem(String name) {
        this.uri = "";
        this.name = name;
        this.size = 0;
        this.dateModified = 0;
        this.dateAdded = 0;
        this.dateCreated = 0;
        this.type = FileCategory.ALL;
        this.writable = false;
        this.documentId = "";
        this.hidden = false;
        this.location = "";
        this.latitude = -1;
        this.longitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    public FileItem(Uri uri, long size, FileCategory type, String documentId) {
        // Sets name to the empty string, so getName returns "" rather than falling back to the
        // URI.
        this.uri = uri.toString();
        this.name = "";
        this.size = size;
        this.dateModified = 0;
        this.dateAdded = 0;
        this.dateCreated = 0;
        this.type = type;
        this.writable = false;
        this.documentId = documentId;
        this.hidden = false;
        this.location = "";
        this.latitude = -1;
        this.longitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    public FileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location, double latitude, double longitude, boolean synced, long duration) {
        this.uri = uri.toString();
        this.name = name;
        this.size = size;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.dateCreated = dateCreated;
        this.type = type;
        this.writable = writable;
        this.documentId = documentId;
        this.hidden = hidden;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.synced = synced;
        this.duration = duration;
    }

    public FileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location, double latitude, double longitude, boolean synced) {
        this.uri = uri.toString();
        this.name = name;
        this.size = size;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.dateCreated = dateCreated;
        this.type = type;
        this.writable = writable;
        this.documentId = documentId;
        this.hidden = hidden;
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.synced = synced;
        this.duration = -1;
    }

    public FileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location) {
        this.uri = uri.toString();
        this.name = name;
        this.size = size;
        this.dateModified = dateModified;
        this.dateAdded = dateAdded;
        this.dateCreated = dateCreated;
        this.type = type;
        this.writable = writable;
        this.documentId = documentId;
        this.hidden = hidden;
        this.location = location;
        this.longitude = -1;
        this.latitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    /**
     * A directory becomes FOLDER; otherwise the extension after the last dot decides the type,
     * e.g. "trip.mp4" gives "mp4" and "archive.tar.gz" gives "gz". dateAdded copies lastModified
     * because java.io.File offers no creation time.
     */
    public FileItem(Uri uri, File f) {
        this.uri = uri.toString();
        this.name = f.getName();
        this.size = f.length();
        this.dateModified = f.lastModified();
        this.dateAdded = this.dateModified;
        this.dateCreated = 0;
        this.type = f.isDirectory() ? FileCategory.FOLDER : FileCategory.fromExtension(FilenameUtils.getExtension(f.getName()));
        this.writable = false;
        this.documentId = null;
        this.hidden = false;
        this.location = null;
        this.longitude = -1;
        this.latitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    /**
     * Same as the File constructor, except the size comes from the argument instead of f.length().
     */
    public FileItem(Uri uri, long size, File f) {
        this.uri = uri.toString();
        this.name = f.getName();
        this.size = size;
        this.dateModified = f.lastModified();
        this.dateAdded = f.lastModified();
        this.dateCreated = 0;
        this.type = f.isDirectory() ? FileCategory.FOLDER : FileCategory.fromExtension(FilenameUtils.getExtension(f.getName()));
        this.writable = false;
        this.documentId = null;
        this.hidden = false;
        this.location = null;
        this.longitude = -1;
        this.latitude = -1;
        this.synced = false;
        this.duration = -1;
    }


    /**
     * Copies every value from f but takes the URI from the argument. documentId is set to null and
     * duration to -1 even when f has them.
     */
    public FileItem(IFileItem f, Uri uri) {
        this.uri = uri.toString();
        this.name = f.getName();
        this.size = f.getSize();
        this.dateModified = f.getDateModified();
        this.dateAdded = f.getDateAdded();
        this.dateCreated = f.getDateCreated();
        this.type = f.getType();
        this.writable = f.isWritable();
        this.documentId = null;
        this.hidden = f.isHidden();
        this.location = f.getLocation();
        this.latitude = f.getLatitude();
        this.longitude = f.getLongitude();
        this.synced = f.isSynced();
        this.duration = -1;
    }

    public FileItem(Uri uri, UsbFile f) {
        this.uri = uri.toString();
        this.name = f.getName();
        // Directories get size 0 without calling getLength.
        this.size = f.isDirectory()  ? 0 : f.getLength();
        this.dateModified = f.lastModified();
        this.dateAdded = f.createdAt();
        this.dateCreated = 0;
        this.type = f.isDirectory() ? FileCategory.FOLDER : FileCategory.fromExtension(FilenameUtils.getExtension(f.getName()));
        // The writable field holds whether StorageManager2 lists this URI as a favorite, which
        // isFavorite then reports.
        this.writable = (StorageManager2.getInstance().isFavorite(uri));
        this.documentId = null;
        this.hidden = false;
        this.location = null;
        this.longitude = -1;
        this.latitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public FileItem(Uri uri, DocumentEntry f) {
        this.uri = uri.toString();
        this.name = f.getName();
        this.size = f.length();
        this.dateModified = f.lastModified();
        this.dateAdded = this.dateModified;
        this.dateCreated = 0;
        this.type = f.isDirectory() ? FileCategory.FOLDER : FileCategory.fromExtension(FilenameUtils.getExtension(f.getName()));
        this.writable = false;
        // DocumentsContract.getDocumentId throws IllegalArgumentException when the entry's URI is
        // not a document URI. @TargetApi only silences lint and adds no runtime check.
        this.documentId = DocumentsContract.getDocumentId(f.getUri());
        this.hidden = false;
        this.location = null;
        this.longitude = -1;
        this.latitude = -1;
        this.synced = false;
        this.duration = -1;
    }

    /**
     * getId, getRev and getExternalId all return documentId, so they are null for items built from
     * a File, a UsbFile or another IFileItem.
     */
    public String getId() {
        return documentId;
    }

    public String getRev() {
        return documentId;
    }

    /**
     * getClientModified, getDate, getLastModified and getSignatureKey all return dateModified.
     */
    public long getClientModified() {
        return dateModified;
    }

    public long getDate() {
        return dateModified;
    }

    public long getLastModified() {
        return dateModified;
    }

    public long getSignatureKey() {
        return dateModified;
    }

    /**
     * Returns dateCreated, which is 0 for items built by the File, UsbFile, DocumentEntry,
     * name-only and Uri/size/type constructors.
     */
    public long getLastOpened() {
        return dateCreated;
    }

    public boolean isFavorite() {
        return writable;
    }

    public String getExternalId() {
        return documentId;
    }

    /**
     * Reads synced, and isGoogleDocs below reads hidden; neither has a field of its own.
     */
    public boolean hasGpsInfo() {
        return synced;
    }

    public boolean isGoogleDocs() {
        return hidden;
    }

}
