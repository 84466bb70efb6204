/*
 * Event with no payload beyond the inherited identifier string.
 */
package com.valtalix.mz.backend.events;

public class TestWritePermissionsEvent extends BaseEvent {
    public TestWritePermissionsEvent(String id) {
        super(id);
    }
}
