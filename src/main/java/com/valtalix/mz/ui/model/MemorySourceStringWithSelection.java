/*
 * A memory source name with two flags, selected and loaded, both public and starting false;
 * equality goes by the name alone.
 */
package com.valtalix.mz.ui.model;

public class MemorySourceStringWithSelection {

    public MemorySourceStringWithSelection(String memorySourceString) {
        this.memorySourceString = memorySourceString;
        this.isSelected = false;
        this.isLoaded = false;
    }

    public String memorySourceString;
    public Boolean isSelected;
    public Boolean isLoaded;

    /* Equality only compares memorySourceString, not the selection or loaded state */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MemorySourceStringWithSelection))
            return false;
        MemorySourceStringWithSelection cast = ((MemorySourceStringWithSelection) obj);
        // A null name on this object throws NullPointerException here; a null name on the other
        // object gives false.
        if (this.memorySourceString.equals(cast.memorySourceString))
            return true;
        return false;
    }
}
