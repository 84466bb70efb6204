/*
 * Supplies the rows of a home-screen collection widget that lists storage locations and how full
 * each one is. onDataSetChanged rebuilds the list of locations to show and reads a size setting
 * from the widget's options. getViewAt then builds one row per list entry, setting icon and title
 * at once and filling the progress bar and size labels inside the callback passed to
 * loadStorageSpace. The sources list and widgetSize are the state shared between them, so getCount
 * and getViewAt reflect whatever the last onDataSetChanged produced.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import album.Span;
import album.SpanResult;

import app.backup2.DeviceInfo;
import app.browse.TreeNode;
import app.permission.StorageManager2;

import app.survey.MemoryInfo;

import com.valtalix.mz.R;

import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import app.util.FileSizeFormatter;
import app.util.FontManager;
import app.util.MemorySourceHelper;

import model.StorageLocation;

import timber.log.Timber;

public class StorageListFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private int appWidgetId;
    /**
     * Read from the widget option "widgetSizeKey", defaulting to 0; 2 hides the size labels, 1
     * shows short labels, and any other value shows full labels.
     */
    private int widgetSize;
    private AppWidgetManager appWidgetManager;
    /**
     * Rebuilt on each data refresh in the order of StorageLocation.values(), so a row position is
     * an index into this list.
     */
    private List<StorageLocation> sources = new ArrayList<>();

    public StorageListFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to 0 when the intent has no widget id, and that id is then used for the
        // options lookup.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        appWidgetManager = AppWidgetManager.getInstance(context);
    }


    private MemoryInfo buildItem(StorageLocation location, Span span) {
        // Start is treated as the used amount and end as the total, rounded up: start 31, end 120
        // gives 25.83 and so 26. With end 0 the double division gives NaN (cast to 0) or Infinity
        // (cast to Integer.MAX_VALUE, then clamped to 100).
        int percentage = (int) Math.ceil(
                (double) span.getStart() / (double) span.getEnd() * 100);
        if (percentage > 100) {
            percentage = 100;
        }
        // The three formatted sizes are end, end minus start, and start, each scaled by the
        // location's own unit size.
        return new MemoryInfo(location, false, MemorySourceHelper.getIconRes(location), MemorySourceHelper.getTitleRes(location), percentage, FileSizeFormatter.getInstance().formatSize(span.getEnd(), location.getMemorySourceUnitKBSize()), FileSizeFormatter.getInstance().formatSize(span.getEnd() - span.getStart(), location.getMemorySourceUnitKBSize()), FileSizeFormatter.getInstance().formatSize(span.getStart(), location.getMemorySourceUnitKBSize()));
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Cleared first so repeated refreshes do not add the same location twice.
        sources.clear();
        widgetSize = appWidgetManager.getAppWidgetOptions(appWidgetId)
                .getInt("widgetSizeKey", 0);
        StorageManager2 sm = StorageManager2.getInstance();
        for (StorageLocation memorySource : StorageLocation.values()) {
            if (memorySource == StorageLocation.APPS) continue;

            FileItem root = sm.findRootOfType(memorySource);
            boolean isMounted = sm.isMounted(root);
            Timber.d("onDataSetChanged: memorySource - " + memorySource + " Mounted - " + isMounted);
            // Local roots only need to be mounted; remote roots are also dropped while the device
            // reports no network connection.
            if (isMounted && ((!StorageManager2.getInstance().isRemote(root) || DeviceInfo.getInstance().isNetworkConnected()))) {
                sources.add(memorySource);
            }
        }
        Timber.d("onDataSetChanged: mMountedSources.size - " + sources.size() + " mWidgetColSize - " + widgetSize);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        if (sources != null)
            return sources.size();
        else
            return 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_listitem_layout);

        // A position past the current list returns the bare layout with no icon, title or sizes.
        if (sources != null && position < sources.size()) {
            StorageLocation location = sources.get(position);
            views.setImageViewResource(R.id.widget_img_storage_type, MemorySourceHelper.getIconRes(location));
            views.setTextViewText(R.id.widget_tv_storage_type, FontManager.getInstance().applyFont(context, context.getResources().getString(MemorySourceHelper.getTitleRes(location)), "common_sans_regular.otf"));
            // The progress bar and size labels are set only in onSuccess; onError does nothing,
            // leaving the row with just its icon and title.
            StorageManager2.getInstance().loadStorageSpace(new ResultCallback<SpanResult>() {
                @Override
                public void onError(TreeNode error) {

                }

                @Override
                public void onSuccess(SpanResult result) {
                    Span span = result.getSpan();
                    final MemoryInfo item = buildItem(location, span);
                    views.setViewVisibility(R.id.widget_progressbar_item_overall_storage, View.VISIBLE);
                    // A maximum of 100 matches the percentage clamp in buildItem.
                    views.setProgressBar(R.id.widget_progressbar_item_overall_storage,
                            100, item.getUsedPercent(), false);
                    // Widget column size 2 hides the size labels, 1 shows them in compact form
                    if (widgetSize == 2) {
                        views.setViewVisibility(R.id.widget_tv_storage_used, View.GONE);
                        views.setViewVisibility(R.id.widget_tv_storage_total, View.GONE);
                    } else if (widgetSize == 1) {
                        views.setViewVisibility(R.id.widget_tv_storage_used, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_tv_storage_total, View.VISIBLE);

                        views.setTextViewText(R.id.widget_tv_storage_used, FontManager.getInstance().applyFont(context, item.getUsage(), "common_sans_regular.otf"));
                        views.setTextViewText(R.id.widget_tv_storage_total, FontManager.getInstance().applyFont(context, "/" + item.getTotalSpace(), "common_sans_regular.otf"));
                    } else {
                        views.setViewVisibility(R.id.widget_tv_storage_used, View.VISIBLE);
                        views.setViewVisibility(R.id.widget_tv_storage_total, View.VISIBLE);
                        views.setTextViewText(R.id.widget_tv_storage_used,
                                FontManager.getInstance().applyFont(context,
                                        context.getResources().getString(R.string.storage_used, item.getUsage()), "common_sans_regular.otf"));
                        views.setTextViewText(R.id.widget_tv_storage_total,
                                FontManager.getInstance().applyFont(context,
                                        " " + context.getResources().getString(R.string.storage_total, item.getTotalSpace()), "common_sans_regular.otf"));
                    }
                }
            }, location);
        }

        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which shift whenever the list is rebuilt, hence hasStableIds
        // returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
