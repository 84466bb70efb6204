/*
 * Backup modes with fixed integer codes 0 to 2. getValue turns a mode into its code and fromInt
 * turns a stored code back into the mode.
 */
package model;

public enum BackupMode {
    AUTOMATIC (0),
    MANUAL (1),
    SOCIAL_MEDIA(2);

    private int mValue;

    private BackupMode(int value) {
        this.mValue = value;
    }

    /**
     * Maps 0, 1 and 2 back to a mode; any other value returns null.
     */
    public static BackupMode fromInt(int value) {
        switch (value) {
            case 0:
                return AUTOMATIC;

            case 1:
                return MANUAL;

            case 2:
                return SOCIAL_MEDIA;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
