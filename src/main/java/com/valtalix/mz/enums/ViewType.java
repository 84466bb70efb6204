/*
 * States a file view can be in, from initial through loading, each given an int code.
 */
package com.valtalix.mz.enums;

public enum ViewType {
    INITIAL(0),
    EMPTY(1),
    FILES(2),
    UNMOUNTED(3),
    LOADING(4);

    private int mValue;

    ViewType(int Value){this.mValue = Value;}

}
