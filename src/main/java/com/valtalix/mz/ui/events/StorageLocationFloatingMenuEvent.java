/*
 * Data-less signal; only the class identifies the event.
 */
package com.valtalix.mz.ui.events;

public class StorageLocationFloatingMenuEvent {

    public StorageLocationFloatingMenuEvent(){

    }
}
