/*
 * Carries no data; the class type alone is the whole message.
 */
package com.valtalix.mz.ui.events;

public class CloseShareScreenEvent {

    public CloseShareScreenEvent(){

    }
}
