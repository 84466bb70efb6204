package quota;

import album.SizeCounter;
import java.util.List;

/**
 * Used and total space of a storage source, in bytes, plus a per-category breakdown.
 */
public class StorageQuota {

    private final long usedSpace;
    private final long totalSpace;
    private final List<SizeCounter> items;

    public StorageQuota(long usedSpace, long totalSpace, List<SizeCounter> items) {
        this.usedSpace = usedSpace;
        this.totalSpace = totalSpace;
        this.items = items;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public List<SizeCounter> getItems() {
        return items;
    }
}
