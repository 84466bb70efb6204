/*
 * Event carrying one PhoneJunkInformation group under a session id held by BaseEvent; the group is
 * stored as passed and returned by reference.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.events.BaseEvent;

public class PhoneJunkInformationEvent extends BaseEvent {

    private final PhoneJunkInformation mPhoneJunkInformation;

    public PhoneJunkInformationEvent(String sessionId, PhoneJunkInformation phoneJunkInformation) {
        super(sessionId);
        this.mPhoneJunkInformation = phoneJunkInformation;
    }

    public PhoneJunkInformation getPhoneJunkInformation() {
        return mPhoneJunkInformation;
    }

}
