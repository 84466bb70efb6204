package storage;

import model.StorageLocation;

/**
 * One storage root tile in a storage list: its icon, its name and the location it opens.
 */
public class StorageItem {
    private int iconRes;
    private int nameRes;
    private StorageLocation memorySource;

    public StorageItem(int iconRes, int nameRes, StorageLocation memorySource) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.memorySource = memorySource;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getNameResId() {
        return nameRes;
    }

    public int getTitleRes() {
        return nameRes;
    }

    public StorageLocation getMemorySource() {
        return memorySource;
    }

    public StorageLocation getLocation() {
        return memorySource;
    }
}
