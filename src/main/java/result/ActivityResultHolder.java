/*
 * Holds a single shared StringCallback slot: every setter, and clearResult too, overwrites it with
 * the argument given, and both getters return whatever was stored last.
 */
package result;

import analytics.StringCallback;

/**
 * Keeps the one analytics event waiting for the result of the permission screen.
 */
public class ActivityResultHolder {
    private static ActivityResultHolder instance;

    /**
     * Null until first set; a second set replaces the first event rather than queueing it.
     */
    private StringCallback event;

    public static synchronized ActivityResultHolder getInstance() {
        if (instance == null) {
            instance = new ActivityResultHolder();
        }
        return instance;
    }

    public void setEvent(StringCallback event) {
        this.event = event;
    }

    public void setPendingEvent(StringCallback event) {
        this.event = event;
    }

    public void setCallback(StringCallback event) {
        this.event = event;
    }

    public StringCallback getCallback() {
        return event;
    }

    public StringCallback getResult() {
        return event;
    }

    public void clearResult(StringCallback event) {
        this.event = event;
    }
}
