package model;

/**
 * Backup modes, each with a fixed int code.
 */
public enum BackupMode {
    AUTOMATIC (0),
    MANUAL (1),
    SOCIAL_MEDIA(2);

    private int mValue;

    private BackupMode(int value) {
        this.mValue = value;
    }

    /**
     * Maps only 0 and 1 back to a mode; 2 (SOCIAL_MEDIA) and any other value return null.
     */
    public static BackupMode fromInt(int value) {
        switch (value) {
            case 0:
                return AUTOMATIC;

            case 1:
                return MANUAL;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
