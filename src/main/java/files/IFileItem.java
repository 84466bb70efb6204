package files;

import android.net.Uri;

import java.io.Serializable;

import model.FileCategory;

/**
 * What every file entry tells about itself: where it is, its name, size, dates, type and flags.
 */
public interface IFileItem extends Comparable<IFileItem>, Serializable {

    Uri getUri();

    String getName();

    long getSize();

    long getDateCreated();

    long getDateModified();

    long getDateAdded();

    FileCategory getType();

    boolean isHidden();

    boolean isSynced();

    boolean isWritable();

    String getDocumentId();

    String getLocation();

    double getLatitude();

    double getLongitude();

    /**
     * -1 when unknown.
     */
    default long getDuration() {
        return -1;
    }
}
