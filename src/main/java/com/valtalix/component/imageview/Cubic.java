/*
 * Computes a cubic ease-out value: start at time zero, start plus end at duration.
 */
package com.valtalix.component.imageview;

public class Cubic {
    public static float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
