/*
 * Event with no data beyond the identifier inherited from BaseEvent.
 */
package com.valtalix.mz.backend.events;

public class FinishedContactRestoreEvent extends BaseEvent {

    public FinishedContactRestoreEvent(String id) {
        super(id);
    }
}
