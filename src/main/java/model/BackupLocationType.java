/*
 * Two kinds of backup location, each paired with a fixed integer code.
 */
package model;

public enum BackupLocationType {

    AVAILABLE_BACKUP_LOCATIONS (0),
    CLOUD_LOCATIONS (1);

    private int mValue;

    private BackupLocationType(int value) {
        this.mValue = value;
    }
}
