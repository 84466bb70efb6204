/*
 * Declares an empty event type with no fields or data.
 */
package com.valtalix.mz.backend.events;

public class OnActivityResumeEvent {
}
