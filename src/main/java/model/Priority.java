/*
 * Three priority levels in the order low, normal, high; ordinal() follows this order.
 */
package model;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
