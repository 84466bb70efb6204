/*
 * Wraps a platform StorageVolume together with its uuid and label, and stores a path; getName and
 * getLabel both return the label.
 */
package app.storage2;

import android.os.storage.StorageVolume;

import org.apache.commons.lang3.StringUtils;

public class StorageVolume2 {

    private StorageVolume volume;
    private String path, label, uuid;

    public StorageVolume2(StorageVolume volume, String uuid, String path, String label) {
        this.volume = volume;
        this.uuid = uuid;
        this.label = label;
        // StringUtils.isEmpty treats null and "" alike. A null path with uuid "X1" gives
        // "/storage/X1", and when both are empty the path stays null.
        if (!StringUtils.isEmpty(path)) this.path = path;
        else if (!StringUtils.isEmpty(uuid)) this.path = "/storage/" + uuid;
    }

    public StorageVolume getVolume() {
        return volume;
    }

    public String getLabel() {
        return label;
    }

    public StorageVolume getStorageVolume() {
        return volume;
    }

    public String getName() {
        return label;
    }

    public String getPath() {
        return path;
    }
}
