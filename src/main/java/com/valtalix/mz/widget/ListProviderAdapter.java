/*
 * Supplies the rows of the widget's storage list. The constructor takes the item list that
 * MemoryZoneWidgetProvider serialized into the service intent, and getViewAt turns each item into
 * one row: either a usage row with totals and a progress bar, or a buy-now placeholder. The
 * factory registers itself on the default EventBus, so a WidgetListItemUpdate that the provider
 * posts later swaps in a fresh list before the provider asks the widget to reload. It unregisters
 * in onDestroy. Each row carries a fill-in intent that the provider's click template turns into an
 * item-click broadcast.
 */
package com.valtalix.mz.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.events.WidgetListItemUpdate;
import com.valtalix.mz.ui.model.MemorySourceItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListProviderAdapter implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Public and replaced wholesale by onMessageEvent; getCount and getViewAt read it and treat
     * null as an empty list.
     */
    public List<MemorySourceItem> mStorageUsageList;
    private Context context = null;
    /**
     * Holds AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    int appWidgetId;

    public ListProviderAdapter(Context context, Intent intent) {
        // The isRegistered check is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Requires the nested storageUsageListBundle extra that updateWidgetListView builds; the
        // list sits in it under storageUsageList.
        mStorageUsageList = (ArrayList<MemorySourceItem>) intent.getBundleExtra("storageUsageListBundle").getSerializable("storageUsageList");
        this.context = context;
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        Log.d(ListProviderAdapter.class.getCanonicalName(), "ondatachanged");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getCount() {
        return mStorageUsageList != null ? mStorageUsageList.size() : 0;
    }

    /*
    *Similar to getView of Adapter where instead of View
    *we return RemoteViews
    *
    */
    @Override
    public RemoteViews getViewAt(int position) {
        final RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.widget_memory_zone_item);

        List<MemorySourceItem> storageUsageList = mStorageUsageList;
        // A position past the end, which can happen if onMessageEvent swapped in a shorter list
        // after getCount, yields the bare item layout with no data and no click intent.
        if (storageUsageList != null && position < storageUsageList.size()) {
            MemorySourceItem memorySourceItem = (storageUsageList.get(position));

            remoteView.setImageViewResource(R.id.widget_img_storage_type, memorySourceItem.getStorageTypeImgResourceId());
            remoteView.setTextViewText(R.id.widget_tv_storage_type, context.getResources().getString(memorySourceItem.getStorageTypeStringResourceId()));

            // Buy-now items carry 0 progress and null size strings, so this branch skips the text
            // and progress setters. It shows the dotted background and the not-connected and
            // buy-now views in place of the space figures.
            if (memorySourceItem.isShouldShowBuyNow()) {
                remoteView.setInt(R.id.widget_rl_container, "setBackgroundResource", R.drawable.dotted_bg);
                remoteView.setViewVisibility(R.id.widget_rl_item_space_info, View.INVISIBLE);
                remoteView.setViewVisibility(R.id.widget_rl_not_connected, View.VISIBLE);
                remoteView.setViewVisibility(R.id.widget_tv_buy_now, View.VISIBLE);
            } else {
                remoteView.setTextViewText(R.id.widget_tv_item_total_val, memorySourceItem.getTotalMemory());
                remoteView.setTextViewText(R.id.widget_tv_item_available_val, memorySourceItem.getAvailableMemory());
                // The maximum is 100 because getProgressVal holds a percentage; for example, 30
                // used of 200 total gives 15.
                remoteView.setProgressBar(R.id.widget_progressbar_item_overall_storage,
                        100,
                        memorySourceItem.getProgressVal(),
                        false);
                // Both branches set the background and all three visibilities, so a row's look
                // depends only on its own item.
                remoteView.setInt(R.id.widget_rl_container, "setBackgroundResource", R.color.grey_list_item_bg);
                remoteView.setViewVisibility(R.id.widget_rl_item_space_info, View.VISIBLE);
                remoteView.setViewVisibility(R.id.widget_rl_not_connected, View.GONE);
                remoteView.setViewVisibility(R.id.widget_tv_buy_now, View.GONE);
            }

            /*Set intent so that when item is clicked,
            *onReceive of MemoryZoneWidgetProvider is called
            */
            Intent fillInIntent = new Intent();
            // Only the action and the item extra are supplied here; the template set with
            // setPendingIntentTemplate supplies the target, and the merged broadcast's onReceive
            // reads the memorySourceItem extra.
            fillInIntent.setAction(MemoryZoneWidgetProvider.ACTION_CHANGE_ITEM_CLICK);
            Bundle extras = new Bundle();
            extras.putSerializable("memorySourceItem", memorySourceItem);
            fillInIntent.putExtras(extras);
            remoteView.setOnClickFillInIntent(R.id.widget_rl_container, fillInIntent);
        }

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates the same widget_memory_zone_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Runs on the main thread. The provider posts this just before notifyAppWidgetViewDataChanged,
     * so a following reload reads the new list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WidgetListItemUpdate event) {
        mStorageUsageList = event.getMemorySourceItemList();
    }
}
