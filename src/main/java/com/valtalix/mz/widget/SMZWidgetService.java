/*
 * Supplies the widget's list rows: each factory request gets a new StorageListFactory built from
 * the application context and the intent that carries appWidgetId.
 */
package com.valtalix.mz.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import timber.log.Timber;

import app.widget.StorageListFactory;

public class SMZWidgetService extends RemoteViewsService {
    @Override // android.widget.RemoteViewsService
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Timber.d("onGetViewFactory", new Object[0]);
        return new StorageListFactory(getApplicationContext(), intent);
    }
}
