/*
 * No fields; an instance signals by its type alone.
 */
package com.valtalix.mz.ui.events;

public class DismissPopupEvent {

    public DismissPopupEvent(){

    }
}
