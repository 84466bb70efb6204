/*
 * Base for events, carrying only an identifier string set at construction.
 */
package com.valtalix.mz.backend.events;

public class BaseEvent {

    private String mId;

    public BaseEvent(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }
}
