/*
 * Field-less signal object; receivers act on its type alone.
 */
package com.valtalix.mz.ui.events;

public class CloseSplashScreenEvent {

    public CloseSplashScreenEvent(){

    }
}
