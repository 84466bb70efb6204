/*
 * Empty signal type with no fields or behaviour beyond construction.
 */
package com.valtalix.mz.ui.events;

public class RefreshNavBarItem {

    public RefreshNavBarItem(){

    }
}
