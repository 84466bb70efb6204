/*
 * Wraps an optional Intent. The no-argument constructor leaves it null, so callers of getIntent
 * must handle null.
 */
package com.valtalix.mz.ui.events;

import android.content.Intent;

public class LocalyticsNewIntent {

    private final Intent intent;

    public LocalyticsNewIntent(Intent intent) {
        this.intent = intent;
    }

    public LocalyticsNewIntent() {
        this.intent = null;
    }

    public Intent getIntent() {
        return intent;
    }
}
