/*
 * Event that carries one WhatsAppMediaInformation group under a session id kept by BaseEvent; the
 * group is stored as given and returned by reference.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.events.BaseEvent;

public class WhatsAppMediaInformationEvent extends BaseEvent {

    private final WhatsAppMediaInformation mWhatsAppMediaInformation;

    public WhatsAppMediaInformationEvent(String sessionId, WhatsAppMediaInformation whatsAppMediaInformation) {
        super(sessionId);
        this.mWhatsAppMediaInformation = whatsAppMediaInformation;
    }

    public WhatsAppMediaInformation getWhatsAppMediaInformation() {
        return mWhatsAppMediaInformation;
    }
}
