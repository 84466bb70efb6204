/*
 * Holds no state; only its type distinguishes it from other events.
 */
package com.valtalix.mz.ui.events;

public class CloseStorageFloatingMenu {

    public CloseStorageFloatingMenu(){

    }
}
