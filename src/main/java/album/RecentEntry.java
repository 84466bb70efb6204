/*
 * Pairs an IFileItem with a timestamp and an optional root URI. Ordering uses the item's URI and
 * equality uses the item alone, so the timestamp and root affect neither sorting nor hashing.
 */
package album;

import android.net.Uri;

import files.IFileItem;

public class RecentEntry implements Comparable<RecentEntry> {
    private IFileItem item;
    private long timestamp;
    private Uri uri;

    public RecentEntry(IFileItem item) {
        // Passing null selects the Uri constructor, because null cannot be a long; the entry thus
        // gets the current time and no root.
        this(item, null);
    }

    @Override
    public int compareTo(RecentEntry o) {
        return getItem().getUri().compareTo(o.getItem().getUri());
    }

    /**
     * Throws ClassCastException when the item is not a FileItem.
     */
    public FileItem getFileItem() {
        return (FileItem) item;
    }

    public IFileItem getItem() {
        return item;
    }

    public Uri getRoot() {
        return getUri2();
    }

    public Uri getUri2() {
        return uri;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecentEntry that = (RecentEntry) o;
        return item != null ? item.equals(that.item) : that.item == null;
    }

    /**
     * Changing the time leaves equals and hashCode unchanged, so the entry can be refreshed while
     * it sits in a hash set.
     */
    public void refreshTimestamp() {
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }

    public RecentEntry(IFileItem item, long timestamp) {
        this(item, timestamp, null);
    }

    public RecentEntry(IFileItem item, Uri uri) {
        this(item, System.currentTimeMillis(), uri);
    }

    public RecentEntry(IFileItem item, long timestamp, Uri uri) {
        this.item = item;
        this.timestamp = timestamp;
        this.uri = uri;
    }
}
