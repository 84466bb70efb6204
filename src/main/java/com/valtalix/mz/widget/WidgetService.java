/*
 * Gives each widget list a new ListProviderAdapter built from the application context and the
 * intent's serialized items.
 */
package com.valtalix.mz.widget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d("WidgetService", "WidgetService");
        return new ListProviderAdapter(getApplicationContext(), intent);
    }
}
