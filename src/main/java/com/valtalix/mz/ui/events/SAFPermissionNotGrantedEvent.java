/*
 * Field-less event whose type alone conveys its meaning.
 */
package com.valtalix.mz.ui.events;

public class SAFPermissionNotGrantedEvent {
    public SAFPermissionNotGrantedEvent(){

    }
}
