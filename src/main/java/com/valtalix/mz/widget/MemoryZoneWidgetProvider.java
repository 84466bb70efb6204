/*
 * Draws and refreshes the storage home-screen widget. onUpdate shows a loader, then asks
 * DataManager for usage of each mounted, reachable source through BusCallback; it keys each
 * request id to its source and counts the requests still pending. Each matching
 * MemoryInformationEvent adds a usage item and lowers the count. At zero, the handler unregisters,
 * sorts the items into MemorySource order and rebuilds every widget's list, which WidgetService
 * fills from the serialized items. The ids, map, count and list live on this instance and tie
 * onUpdate to the event handler. onReceive also handles the refresh, backup and item-click
 * broadcasts that the widget's views send.
 */
package com.valtalix.mz.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.events.WidgetListItemUpdate;
import com.valtalix.mz.ui.model.MemorySourceItem;
import com.valtalix.mz.ui.uiutils.BrowserUtilities;
import com.valtalix.mz.ui.uiutils.StorageUsageUtilities;
import com.valtalix.mz.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoryZoneWidgetProvider extends AppWidgetProvider {
    /**
     * Log tag; the name is taken from the class so it follows renames.
     */
    final String TAG = MemoryZoneWidgetProvider.class.getCanonicalName();
    public static final String ACTION_CHANGE_ITEM_CLICK = "com.valtalix.mz.widget.ACTION_ITEM_CLICK";
    public static final String ACTION_BACKUP_CLICK = "com.valtalix.mz.widget.BACKUP_CLICK";
    /**
     * Private because only the refresh button's pending intent, built below, sends it.
     */
    private static final String ACTION_REFRESH = "com.valtalix.mz.widget.ACTION_REFRESH";

    /**
     * Set by each onUpdate; the event handler redraws exactly these widgets once every pending
     * result is in.
     */
    private int[] appWidgetIds;
    /**
     * Maps the request id returned by BusCallback.of to the source and context of that request;
     * entries are removed as their results arrive.
     */
    private LinkedHashMap<String, WidgetItemInfo> mOperationIdMemorySourceList = new LinkedHashMap<>();
    /**
     * Number of usage requests still outstanding; zero means the list can be drawn.
     */
    private int mMountedSourcesCount = 0;
    /**
     * Collects placeholder and usage items; it is cleared on each update and replaced by its
     * sorted copy before drawing.
     */
    public List<MemorySourceItem> mStorageUsageList  = new ArrayList<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.w(TAG,"onUpate:" + appWidgetIds.length);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Registration has to come before the requests start, or their results could be posted
        // with no subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        this.appWidgetIds = appWidgetIds;
        for (int widgetId : appWidgetIds) {

            //Initially make the ListView invisible, so that
            //until the data is loaded, loader is visible
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_memory_zone);
            // Each widget gets a fresh layout with the loader shown and the list hidden, which
            // updateWidgetListView later reverses.
            views.setViewVisibility(R.id.loading_progress, View.VISIBLE);
            views.setViewVisibility(R.id.rv_storage_usage, View.GONE);
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        }
        // If no source is mounted and reachable, the count stays 0 and no event ever comes, so the
        // list is drawn here at once.
        getOrUpdateMemoryInformationForAvailableSources(context);
        if (mMountedSourcesCount == 0) {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            // Sorting into enum order keeps rows in a fixed order whatever order the placeholders
            // were added in.
            mStorageUsageList = getOrderedStorageList(mStorageUsageList);
            for (int widgetId : appWidgetIds) {
                updateWidgetListView(context, widgetId);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts, such as update and enable, to
        // the callbacks above; the switch then handles this provider's own actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.w(TAG,"onReceive: "+action);
        switch (action){
            case ACTION_BACKUP_CLICK:
                // When the app is in the foreground, the existing DrawerActivity is reordered to
                // the front; otherwise the task is cleared and SplashActivity is launched. Both
                // paths pass the same three flags, which pick the backup screen.
                if (BaseApp.isInForeground()) {
                    Intent backupIntent = new Intent(context, DrawerActivity.class);
                    backupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    backupIntent.putExtra("showStorageScreen", false);
                    backupIntent.putExtra("showFenneDexScreen", false);
                    backupIntent.putExtra("showBackupScreen", true);
                    context.startActivity(backupIntent);
                } else {
                    Intent backupIntent = new Intent(Intent.ACTION_MAIN, null);
                    backupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    backupIntent.setComponent(new ComponentName("com.valtalix.mz", "com.valtalix.mz.appui.activity.SplashActivity"));
                    backupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    backupIntent.putExtra("showStorageScreen", false);
                    backupIntent.putExtra("showFenneDexScreen", false);
                    backupIntent.putExtra("showBackupScreen", true);
                    context.startActivity(backupIntent);
                }

                break;

            case ACTION_CHANGE_ITEM_CLICK:

                // The item comes from the row's fill-in intent; a missing extra makes the click do
                // nothing.
                MemorySourceItem memorySourceItem = (MemorySourceItem) intent.getSerializableExtra("memorySourceItem");
                if(memorySourceItem != null){
                    DataManager mDataManager = DataManager.getInstance();

                    // Mount state is checked again now, not taken from the item's buy-now flag, so
                    // a source mounted after the list was drawn opens its storage screen.
                    boolean showBuyScreen = !mDataManager.isMounted(mDataManager.getRootForMemorySource(memorySourceItem.getMemorySource()));

                    if (showBuyScreen) {
                        BrowserUtilities.getInstance().openBrowserToBuy(context, memorySourceItem.getMemorySource());
                    } else {
                        // Same launch pattern as the backup click, but the flags select the
                        // storage screen and the clicked item is passed along.
                        if(BaseApp.isInForeground()){
                            Intent browserIntent = new Intent(context, DrawerActivity.class);
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            browserIntent.putExtra("showStorageScreen", true);
                            browserIntent.putExtra("showFenneDexScreen", false);
                            browserIntent.putExtra("showBackupScreen", false);
                            Bundle extras = new Bundle();
                            extras.putSerializable("memorySourceItem", memorySourceItem);
                            browserIntent.putExtras(extras);
                            context.startActivity(browserIntent);
                        }else {
                            Intent browserIntent = new Intent(Intent.ACTION_MAIN, null);
                            browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            browserIntent.setComponent(new ComponentName("com.valtalix.mz", "com.valtalix.mz.appui.activity.SplashActivity"));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            browserIntent.putExtra("showStorageScreen", true);
                            browserIntent.putExtra("showFenneDexScreen", false);
                            browserIntent.putExtra("showBackupScreen", false);
                            Bundle extras = new Bundle();
                            extras.putSerializable("memorySourceItem", memorySourceItem);
                            browserIntent.putExtras(extras);
                            context.startActivity(browserIntent);
                        }
                    }
                }
                break;

            case ACTION_REFRESH:
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Looks up every widget id of this provider, so one refresh tap reruns onUpdate
                // for all placed widgets.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), MemoryZoneWidgetProvider.class.getName()));
                onUpdate(context, appWidgetManager, appWidgetIds);
                break;

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MemoryInformationEvent event) {

        // Events whose id is not in the map are ignored; these are results for other requests or
        // ones already handled.
        if (mOperationIdMemorySourceList.containsKey(event.getId())) {
            WidgetItemInfo widgetItemInfo = mOperationIdMemorySourceList.get(event.getId());
            addMemorySourceDetailsToList(event.getMemoryInformation(), widgetItemInfo);

            mMountedSourcesCount--;
            if (mMountedSourcesCount == 0) {

                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
                mStorageUsageList = getOrderedStorageList(mStorageUsageList);
                for (int widgetId : appWidgetIds) {
                    // The context saved with the request is used, since the event carries none.
                    updateWidgetListView(widgetItemInfo.getContext(), widgetId);
                }

            }
            // Removing the id after the count drops means a repeated event with the same id is
            // ignored and cannot decrement twice.
            mOperationIdMemorySourceList.remove(event.getId());
        }
    }

    private int getUsedPercentage(long usedSpace, long totalSpace) {
        // Rounds up, so any use shows at least 1%: 1 used of 300 gives 0.33, which becomes 1. With
        // a total of 0, 0/0 is NaN and casts to 0, while a positive used value gives Infinity,
        // which casts to Integer.MAX_VALUE.
        return (int) Math.ceil(((double) usedSpace / totalSpace) * 100);
    }

    @Override
    public void onDisabled(Context context) {
        Log.w(TAG,"onDisabled Widget");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.w(TAG,"onEnabled Widget");
        super.onEnabled(context);
    }


    private void getOrUpdateMemoryInformationForAvailableSources(Context context) {
        // Resets the count and the list; entries in the request map are removed only as their
        // events arrive.
        mMountedSourcesCount = 0;
        mStorageUsageList.clear();
        DataManager mDataManager = DataManager.getInstance();

        for (MemorySource memorySource : MemorySource.values()) {

            // APPS never gets a row.
            if (memorySource != MemorySource.APPS) {
                IFileMetadata root = mDataManager.getRootForMemorySource(memorySource);
                boolean shouldShowBuyNow = !mDataManager.isMounted(root);
                if (!shouldShowBuyNow) {
                    boolean requiresInternetConnection = DataManager.getInstance().requiresInternetConnection(root);
                    // This amounts to: the source needs no network, or the network is available. A
                    // mounted source that needs the network while offline gets no row at all.
                    if ((requiresInternetConnection && SystemUtils.getInstance().isNetworkAvailable()) || !requiresInternetConnection)
                    {
                        WidgetItemInfo widgetItemInfo = new WidgetItemInfo();
                        widgetItemInfo.setMemorySource(memorySource);
                        widgetItemInfo.setContext(context);
                        // The count goes up before the request is made. The id returned by
                        // callback.of becomes the map key that onMessageEvent matches.
                        mMountedSourcesCount++;
                        BusCallback<MemoryInformationEvent> callback = new BusCallback<>();
                        mOperationIdMemorySourceList.put(callback.of(mDataManager.getMemorySourceInformation(callback, memorySource)), widgetItemInfo);
                    }
                }
                else if (memorySource.equals(MemorySource.FENNEDEX)){
                    mStorageUsageList.add(new MemorySourceItem(
                            MemorySource.FENNEDEX,
                            true,
                            StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                            StorageUsageUtilities.getStorageTypeStringResourceId(memorySource),
                            0,
                            null,
                            null,
                            null));
                }
                else if (memorySource.equals(MemorySource.SDCARD)){
                    mStorageUsageList.add(new MemorySourceItem(
                            MemorySource.SDCARD,
                            true,
                            StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                            StorageUsageUtilities.getStorageTypeStringResourceId(memorySource),
                            0,
                            null,
                            null,
                            null));
                }
            }
        }

    }

    private void addMemorySourceDetailsToList(MemoryInformation memoryInformation, WidgetItemInfo widgetItemInfo) {
        MemorySource memorySource = widgetItemInfo.getMemorySource();
        // Size strings are formatted with the request's context. Available space is total minus
        // used, held at 0 when used exceeds total; for example, 64 total and 70 used shows 0, not
        // -6.
        mStorageUsageList.add(new MemorySourceItem(
                memorySource,
                false,
                StorageUsageUtilities.getStorageTypeImgResourceId(memorySource),
                StorageUsageUtilities.getStorageTypeStringResourceId(memorySource),
                getUsedPercentage(memoryInformation.getUsedSpace(), memoryInformation.getTotalSpace()),
                Formatter.formatFileSize(widgetItemInfo.getContext(), memoryInformation.getTotalSpace()),
                Formatter.formatFileSize(widgetItemInfo.getContext(), memoryInformation.getTotalSpace()-memoryInformation.getUsedSpace() >= 0 ? memoryInformation.getTotalSpace()-memoryInformation.getUsedSpace() : 0),
                Formatter.formatFileSize(widgetItemInfo.getContext(), memoryInformation.getUsedSpace())));
    }


    /*
    * Constructs views for ListView and sets it to the parent.
    * */
    private RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        // Builds the full widget layout: it hides the loader, binds the list to WidgetService with
        // the current items, and wires the refresh, backup and item-click broadcasts.
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_memory_zone);

        remoteViews.setViewVisibility(R.id.loading_progress, View.GONE);
        remoteViews.setViewVisibility(R.id.rv_storage_usage, View.VISIBLE);

        Intent svcIntent = new Intent(context, WidgetService.class);
        Bundle bundle = new Bundle();
        // The whole item list travels serialized inside a Bundle; ListProviderAdapter reads it
        // back from this same key.
        bundle.putSerializable("storageUsageList", (Serializable) mStorageUsageList);
        svcIntent.putExtra("storageUsageListBundle", bundle);
        svcIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                appWidgetId
        );

        // Putting the intent's own URI in its data makes the intent differ per widget id, because
        // Intent.filterEquals ignores extras; without it, the service could hand two widgets the
        // same factory.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(R.id.rv_storage_usage, svcIntent);
        // empty_view shows whenever the factory reports 0 rows.
        remoteViews.setEmptyView(R.id.rv_storage_usage, R.id.empty_view);

        Intent refreshIntent = new Intent(context, MemoryZoneWidgetProvider.class);
        refreshIntent.setAction(ACTION_REFRESH);
        // The refresh and backup pending intents share request code 0 but have different actions,
        // so they stay separate. FLAG_UPDATE_CURRENT replaces the extras of any existing match.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);

        Intent backupIntent = new Intent(context, MemoryZoneWidgetProvider.class);
        backupIntent.setAction(ACTION_BACKUP_CLICK);
        PendingIntent backupPendingIntent = PendingIntent.getBroadcast(context, 0, backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_backup_icon, backupPendingIntent);

        Intent clickIntent = new Intent(context, MemoryZoneWidgetProvider.class);
        clickIntent.setAction(ACTION_CHANGE_ITEM_CLICK);
        // The same per-widget data is set here so each widget keeps its own click template; each
        // row adds the item through setOnClickFillInIntent.
        clickIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        final PendingIntent clickPI = PendingIntent
                .getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setPendingIntentTemplate(R.id.rv_storage_usage, clickPI);
        // Live factories swap in this list before the notify call below makes them reload their
        // rows.
        EventBus.getDefault().post(new WidgetListItemUpdate(mStorageUsageList));
        //Set listItem and it will lookup for the views and update it
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.rv_storage_usage);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
        return remoteViews;
    }

    /**
     * Takes enum values in declaration order and picks the first item for each. Later items with
     * the same source are dropped, so the result holds at most one row per source. For example, if
     * FENNEDEX is declared before SDCARD, then [SDCARD, FENNEDEX] becomes [FENNEDEX, SDCARD].
     */
    private List<MemorySourceItem> getOrderedStorageList(List<MemorySourceItem> storageUsageList) {
        List<MemorySourceItem> orderedStorageUsageList = new ArrayList<>();
        for (MemorySource memorySource : MemorySource.values()) {
            for (MemorySourceItem memorySourceItem : storageUsageList) {
                if (memorySource.equals(memorySourceItem.getMemorySource())) {
                    orderedStorageUsageList.add(memorySourceItem);
                    break;
                }
            }
        }
        return orderedStorageUsageList;
    }

    /**
     * Holds the source and context of one pending usage request, so its result can be turned into
     * an item and drawn.
     */
    private class WidgetItemInfo {
        private MemorySource mMemorySource;
        private Context mcontext;

        public MemorySource getMemorySource() {
            return mMemorySource;
        }

        public void setMemorySource(MemorySource memorySource) {
            mMemorySource = memorySource;
        }

        public Context getContext() {
            return mcontext;
        }

        public void setContext(Context context) {
            mcontext = context;
        }
    }

}
