/*
 * Checks the main storage widget under Robolectric: its header text, the first row its list
 * service produces, and that its tools button opens DrawerActivity on the tools tab. Here the rows
 * come from the factory's own onCreate and onDataSetChanged, not from a bundle in the intent.
 */
package com.valtalix.mz.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetTest {

  @Test
  public void theWidgetListsTheStoragesAndOpensTheDrawer() {
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widgetId = widgets.createWidget(SMZWidgetProvider.class, R.layout.widget_main);
    View widget = widgets.getViewFor(widgetId);
    assertEquals(app.getString(R.string.storage_status),
        ((TextView) widget.findViewById(R.id.tv_storage_status)).getText().toString());

    Intent listIntent = new Intent(app, SMZWidgetService.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    SMZWidgetService service = Robolectric.buildService(SMZWidgetService.class, listIntent).create().get();
    RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(listIntent);
    // These lifecycle calls are made by hand, in the order a widget host makes them, before
    // getCount is read.
    rows.onCreate();
    rows.onDataSetChanged();
    // Only one row is required, because only the first (the phone) is checked.
    assertTrue(rows.getCount() >= 1);
    View phone = rows.getViewAt(0).apply(app, new FrameLayout(app));
    assertEquals(app.getString(R.string.str_my_phone),
        ((TextView) phone.findViewById(R.id.widget_tv_storage_type)).getText().toString());
    String used = ((TextView) phone.findViewById(R.id.widget_tv_storage_used)).getText().toString();
    String total = ((TextView) phone.findViewById(R.id.widget_tv_storage_total)).getText().toString();
    // Sizes are matched by pattern, not by value, because they depend on the storage of the
    // machine running the test. For example, "1.2 GB used" matches, and so does " of 64 GB" for
    // the total.
    assertTrue(used, used.matches("[0-9.,]+ ?[KMGT]?B used"));
    assertTrue(total, total.matches(" of [0-9.,]+ ?[KMGT]?B"));
    assertEquals(View.VISIBLE, phone.findViewById(R.id.widget_progressbar_item_overall_storage).getVisibility());

    // The click fires the widget's pending intent, which Robolectric records as the next started
    // activity.
    widget.findViewById(R.id.widget_tools).performClick();
    Intent tap = shadowOf(app).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), tap.getComponent().getClassName());
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, tap).setup().get();
    // Advances the main looper by two seconds of fake time, so delayed main-thread work posted
    // during setup runs before the tab is checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    BottomNavigationView tabs = drawer.findViewById(R.id.bottom_navigation);
    assertEquals(R.id.action_tools, tabs.getSelectedItemId());
  }
}
