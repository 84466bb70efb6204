/*
 * Draws a home-screen storage-status widget whose list rows come from SMZWidgetService. onUpdate
 * and the refresh broadcast both rebuild each widget through updateWidgetViews.
 * onAppWidgetOptionsChanged maps the widget's minimum width to a size bucket and stores it in the
 * widget options under "widgetSizeKey". It redraws only when the bucket changes. updateWidgetViews
 * reads the stored bucket to choose the compact or full layout, and wires each click target either
 * to this receiver or to DrawerActivity.
 */
package com.valtalix.mz.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import app.util.FontManager;

import timber.log.Timber;

public class SMZWidgetProvider extends AppWidgetProvider {
    /**
     * Turns a dimension from the widget options into a cell count: 250 gives (250 - 30) / 70 = 3,
     * and integer division truncates, so 90 gives 0.
     */
    private static int cellsFromPixels(int pixels) {
        return (pixels - 30) / 70;
    }

    private int getWidgetSize(Bundle bundle) {
        int minWidth = bundle.getInt("appWidgetMinWidth");
        int rows = cellsFromPixels(bundle.getInt("appWidgetMinHeight"));
        int columns = cellsFromPixels(minWidth);
        Timber.d("getWidgetSize row: " + rows + " columns: " + columns, new Object[0]);
        // Buckets by column count: 2 or fewer gives 2 (compact), exactly 3 gives 1, and 4 or more
        // gives 0. For example, minWidth 180 gives 2 columns and bucket 2. The row count is only
        // logged.
        return columns <= 2 ? 2 : columns == 3 ? 1 : 0;
    }

    private void setActivityClickIntent(Context context, RemoteViews remoteViews, int appWidgetId, int viewId, String action) {
        Intent intent = new Intent(context, DrawerActivity.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("appWidgetId", appWidgetId);
        // The request code is the widget id, so each widget gets its own PendingIntent carrying
        // its own appWidgetId extra. From API 31 a mutability flag is required, hence
        // FLAG_IMMUTABLE there.
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setBroadcastClickIntent(Context context, RemoteViews remoteViews, int appWidgetId, int viewId, String action) {
        // Targets this provider, so a tap comes back through onReceive.
        Intent intent = new Intent(context, SMZWidgetProvider.class);
        intent.setAction(action);
        intent.putExtra("appWidgetId", appWidgetId);
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The bucket saved by onAppWidgetOptionsChanged; it reads 0 when nothing has been stored
        // yet, which selects the full layout.
        int widgetSize = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt("widgetSizeKey", 0);
        Intent intent = new Intent(context, SMZWidgetService.class);
        intent.putExtra("appWidgetId", appWidgetId);
        // Using the intent's own URI form as its data makes intents for different widget ids
        // unequal, so the service binds a separate list factory for each widget instead of reusing
        // one.
        intent.setData(Uri.parse(intent.toUri(1)));
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        remoteViews.setTextViewText(R.id.tv_storage_status, FontManager.getInstance().createStyledText(context, context.getResources().getString(R.string.storage_status), "common_sans_medium.otf"));
        remoteViews.setImageViewResource(R.id.widget_refresh, R.drawable.widget_refresh_selector);
        remoteViews.setImageViewResource(R.id.widget_tools, R.drawable.widget_tools_selector);
        // 8 is View.GONE and 0 is View.VISIBLE; the progress indicator is hidden on every rebuild.
        remoteViews.setViewVisibility(R.id.widget_loading_progress, 8);
        // Bucket 2 is the narrow layout: no spacer, the small logo and the short add label.
        if (widgetSize == 2) {
            remoteViews.setViewVisibility(R.id.widget_space, 8);
            remoteViews.setImageViewResource(R.id.widget_logo, R.drawable.widget_logo_small);
            remoteViews.setTextViewText(R.id.tv_add_storage, FontManager.getInstance().createStyledText(context, context.getResources().getString(R.string.add), "common_sans_medium.otf"));
        } else {
            remoteViews.setViewVisibility(R.id.widget_space, 0);
            remoteViews.setImageViewResource(R.id.widget_logo, R.drawable.widget_logo);
            remoteViews.setTextViewText(R.id.tv_add_storage, FontManager.getInstance().createStyledText(context, context.getResources().getString(R.string.str_add_storage), "common_sans_medium.otf"));
        }
        remoteViews.setRemoteAdapter(R.id.lv_storage_usage, intent);
        remoteViews.setEmptyView(R.id.lv_storage_usage, R.id.empty_view);
        setBroadcastClickIntent(context, remoteViews, appWidgetId, R.id.widget_refresh, "com.valtalix.mz.widget.widget.ACTION_WIDGET_REFRESH");
        setActivityClickIntent(context, remoteViews, appWidgetId, R.id.widget_tools, "com.valtalix.mz.widget.ACTION_WIDGET_SHOW_TOOLS");
        setActivityClickIntent(context, remoteViews, appWidgetId, R.id.tv_add_storage, "com.valtalix.mz.widget.ACTION_WIDGET_ADD_STORAGE");
        setActivityClickIntent(context, remoteViews, appWidgetId, R.id.widget_app_bar_click_layout, "com.valtalix.mz.widget.widget.ACTION_WIDGET_APP_LAUNCH");
        // Asks the list's factory to reload its rows, then the rebuilt views are applied to the
        // widget.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_storage_usage);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        // Sizes are read from the manager's current options, not from the bundle passed in.
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int widgetSize = getWidgetSize(appWidgetOptions);
        Timber.d("onAppWidgetOptionsChanged new size: " + widgetSize, new Object[0]);
        int oldSize = appWidgetOptions.getInt("widgetSizeKey");
        // Only a change of bucket is saved and redrawn, so resizing within one bucket does no
        // work.
        if (oldSize != widgetSize) {
            appWidgetOptions.putInt("widgetSizeKey", widgetSize);
            appWidgetManager.updateAppWidgetOptions(appWidgetId, appWidgetOptions);
            updateWidgetViews(context, appWidgetManager, appWidgetId);
            Timber.d("onAppWidgetOptionsChanged old size: " + oldSize + " new size saved: " + widgetSize, new Object[0]);
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle);
    }

    @Override // android.appwidget.AppWidgetProvider, android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts first; the refresh action is not
        // one of them.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Timber.d("onReceive: " + action, new Object[0]);
        if (action.equals("com.valtalix.mz.widget.widget.ACTION_WIDGET_REFRESH")) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            // Refresh redraws every instance of this widget, not just the one that was tapped.
            onUpdate(context, instance, instance.getAppWidgetIds(new ComponentName(context.getPackageName(), SMZWidgetProvider.class.getName())));
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Timber.d("onUpdate: appWidgetIds.length - " + appWidgetIds.length, new Object[0]);
        // Each id is rebuilt on its own, using its own stored size bucket.
        for (int appWidgetId : appWidgetIds) {
            updateWidgetViews(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
