/*
 * Empty event; only its type carries information.
 */
package com.valtalix.mz.ui.events;

public class UserOperationStartedEvent {

    public UserOperationStartedEvent(){
        
    }
}
