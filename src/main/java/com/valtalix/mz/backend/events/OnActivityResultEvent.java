/*
 * Immutable holder for the three values of an activity result: request code, result code and
 * returned Intent. Carrying them as one object lets the result be handed on to whoever started the
 * request.
 */
package com.valtalix.mz.backend.events;

import android.content.Intent;

/**
 * A screen's activity result, posted for the adapter that started the request.
 */
public class OnActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
