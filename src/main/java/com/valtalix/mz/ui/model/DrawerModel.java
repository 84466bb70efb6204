/*
 * Plain drawer entry: an int icon and a display name, both public and mutable.
 */
package com.valtalix.mz.ui.model;

public class DrawerModel {

    public int icon;
    public String name;

    public DrawerModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
