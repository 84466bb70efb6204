package model;

/**
 * Why the feedback and troubleshooting screens were opened; passed between them as an int extra
 * ("CONTACT_US").
 */
public enum FeedbackType {
    TROUBLE_SHOOT(0),
    FEED_BACK(1),
    SEND_LOGS(2);

    private final int value;

    FeedbackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives TROUBLE_SHOOT.
     */
    public static FeedbackType fromInt(int value) {
        for (FeedbackType type : values()) {
            if (type.value == value) return type;
        }
        return TROUBLE_SHOOT;
    }
}
