package com.valtalix.mz.ui.uiutils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.valtalix.mz.widget.SMZWidgetProvider;

/**
 * Redraws the home screen widget, whose storage list changes when a source is mounted or
 * unmounted.
 */
public class WidgetUtilities {
    public static void refreshWidgetAfterMountOrUnMount(Context context) {
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SMZWidgetProvider.class));
        Intent intent = new Intent(context, SMZWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
