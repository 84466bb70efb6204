/*
 * Declares a single no-argument dispose method for implementing types.
 */
package com.valtalix.component.imageview;

public interface IDisposable {
    void dispose();
}
