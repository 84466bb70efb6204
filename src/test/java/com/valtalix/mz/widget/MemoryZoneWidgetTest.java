/*
 * Checks that the memory-zone widget fills its list once the Box source has answered. Box is
 * mounted against the local Box folder, which holds one 4000-byte file. Updates posted on EventBus
 * are collected by this test's own subscriber. The widget's loading spinner must be hidden after
 * the first update. The rows service is then built from that update's item list, passed as a
 * serialized bundle extra, and the test checks the row names, the SD card row's buy-now view and
 * Box's available space.
 */
package com.valtalix.mz.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.box.androidsdk.content.LocalBox;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.cloud.MiddleCloudTest;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.WidgetListItemUpdate;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The middle generation's widget: a row per source with its memory, once each source answered. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemoryZoneWidgetTest {
  /**
   * Holds every WidgetListItemUpdate received while registered; only the first is used to build
   * the rows.
   */
  private final List<WidgetListItemUpdate> lists = new ArrayList<>();

  /**
   * The default EventBus calls this only between the register and unregister calls in the test.
   */
  @Subscribe
  public void onMessageEvent(WidgetListItemUpdate update) {
    lists.add(update);
  }

  @Test
  public void theWidgetListsEachSourcesMemory() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File box = new File(app.getFilesDir(), "box-server");
    box.mkdirs();
    // Writes 4000 zero bytes, so Box's used space is 4000 and its available space is
    // LocalBox.TOTAL minus 4000, which the last check expects.
    Files.write(new File(box, "notes.txt").toPath(), new byte[4000]);
    DataManager data = DataManager.getInstance();
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // The double cast hands the untyped callback from await to mount, which expects a typed
    // ISDCallback.
    MiddleCloudTest.await(cb -> data.mount(activity, data.getRootForMemorySource(MemorySource.BOX), MemorySource.BOX,
        (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    // Registering after the mount means that non-sticky updates posted before this point are not
    // collected.
    EventBus.getDefault().register(this);

    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    int widgetId = widgets.createWidget(MemoryZoneWidgetProvider.class, R.layout.widget_memory_zone);
    // Blocks until at least one update has been collected.
    Steps.waitFor(() -> !lists.isEmpty());
    View widget = widgets.getViewFor(widgetId);
    assertEquals(View.GONE, widget.findViewById(R.id.loading_progress).getVisibility());

    // the widget's list service shows the rows the provider handed it: the phone, the card and the
    // dual drive to buy, Box
    Bundle list = new Bundle();
    // The list is put in as Serializable, so the cast fails with ClassCastException if the list
    // type is not serializable.
    list.putSerializable("storageUsageList", (Serializable) lists.get(0).getMemorySourceItemList());
    Intent rowsIntent = new Intent(app, WidgetService.class).putExtra("storageUsageListBundle", list)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    RemoteViewsService.RemoteViewsFactory rows =
        Robolectric.buildService(WidgetService.class, rowsIntent).create().get().onGetViewFactory(rowsIntent);
    assertEquals(4, rows.getCount());
    String[] names = new String[4];
    for (int i = 0; i < 4; i++) {
      // Each RemoteViews row is inflated into a throwaway FrameLayout so that its TextViews can be
      // read.
      names[i] = text(rows.getViewAt(i).apply(app, new FrameLayout(app)), R.id.widget_tv_storage_type);
    }
    assertEquals("My phone,SD card,Dual drive,Box", String.join(",", names));
    View card = rows.getViewAt(1).apply(app, new FrameLayout(app));
    assertEquals(View.VISIBLE, card.findViewById(R.id.widget_tv_buy_now).getVisibility());
    View boxRow = rows.getViewAt(3).apply(app, new FrameLayout(app));
    // TOTAL is 10 × 1024³ = 10737418240 bytes. Subtracting the 4000-byte file and formatting the
    // result the way the widget does gives the expected text.
    assertEquals(Formatter.formatFileSize(app, LocalBox.TOTAL - 4000), text(boxRow, R.id.widget_tv_item_available_val));
    // This line is reached only if every assertion passes. It stops the subscriber from collecting
    // events posted on the shared default bus later.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Throws ClassCastException if the view with that id is not a TextView.
   */
  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}
