/*
 * Field-less marker event with an empty constructor.
 */
package com.valtalix.mz.ui.events;

public class VideoPlayEvent {
    public VideoPlayEvent(){}
}
