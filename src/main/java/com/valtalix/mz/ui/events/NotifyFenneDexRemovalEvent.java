/*
 * Contains no data; the event's class is its entire meaning.
 */
package com.valtalix.mz.ui.events;

public class NotifyFenneDexRemovalEvent {

    public NotifyFenneDexRemovalEvent(){

    }
}
