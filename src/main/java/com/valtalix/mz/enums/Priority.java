/*
 * Priority levels declared from LOW to HIGH, so ordinal and compareTo follow that order.
 */
package com.valtalix.mz.enums;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
