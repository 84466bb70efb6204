/*
 * Subclass of BaseEvent that passes its id string to the parent constructor and adds nothing else.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.backend.events.BaseEvent;

public class ShareitSuccessEvent extends BaseEvent {

    public ShareitSuccessEvent(String id){
        super(id);
    }
}
