package com.valtalix.mz.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/** What the media tests share: the drawer's Media tab, waiting, screen texts. */
final class Media {
  private Media() {}

  /**
   * Lets the main looper and the background tasks run for a while, then until the program's
   * background tasks are done (a slow machine may not finish a list's query in that while).
   */
  static void idle() {
    for (int i = 0; i < 20 || i < 400 && !Steps.tasksDone(); i++) {
      if (i < 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      else shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        return;
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The drawer with the Media tab showing the page (0 photos, 1 videos, 2 music). */
  static DrawerActivity openMediaTab(int page) {
    drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
    idle();
    drawer.get().selectBottomTab(R.id.action_media);
    idle();
    Fragment media = drawer.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    ((ViewPager) media.getView().findViewById(R.id.viewpager)).setCurrentItem(page);
    idle();
    return drawer.get();
  }

  /** The user leaves the drawer for another app and comes back to it. */
  static void leaveAndReturn() {
    drawer.pause().stop();
    idle();
    drawer.restart().start().resume();
    idle();
  }

  private static org.robolectric.android.controller.ActivityController<DrawerActivity> drawer;

  /**
   * Starts the activity that the parent last started, which starts and binds the service: as on a
   * phone, the service is created and gets its start command before the activity hears it is bound.
   */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T followStartingService(
      Activity parent, org.robolectric.android.controller.ServiceController<?> service) {
    T activity = follow(parent);
    service.create();
    service.get().onStartCommand(started(service.get(), null), 0, 1);
    try {
      for (java.lang.reflect.Field f : activity.getClass().getDeclaredFields()) {
        if (f.getType() == android.content.ServiceConnection.class) {
          f.setAccessible(true);
          ((android.content.ServiceConnection) f.get(activity)).onServiceConnected(
              new android.content.ComponentName(activity, service.get().getClass()), service.get().onBind(null));
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    idle();
    return activity;
  }

  /**
   * Taps a section of the Music tab and follows the screen it opens. Until the tab's counts have
   * loaded in the background, a tap only says they are loading, so it is tapped again, as a user would.
   */
  static <T extends Activity> T openSection(Activity drawer, int id) {
    for (int i = 0; i < 50 && shadowOf(drawer).peekNextStartedActivity() == null; i++) {
      drawer.findViewById(id).performClick();
      idle();
    }
    return follow(drawer);
  }

  /** Starts the activity that the parent last started, as the system would. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T follow(Activity parent) {
    Intent next = shadowOf(parent).getNextStartedActivity();
    try {
      Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
      org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
      started.put(c.get(), c);
      idle();
      return c.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The service the program will start and bind, made ready as the system would: created when its
   * start intent comes, then connected to whoever binds it (see {@link #followStartingService}).
   */
  static <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> bindable(Class<T> cls) {
    android.app.Application app = (android.app.Application) BaseApp.getAppContext();
    shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, cls));
    return Robolectric.buildService(cls);
  }

  /** Delivers the start intent with the action (null: any) that the program sent to its service. */
  static void start(android.app.Service service, String action) {
    service.onStartCommand(started(service, action), 0, 1);
    idle();
  }

  private static Intent started(android.app.Service service, String action) {
    android.app.Application app = (android.app.Application) BaseApp.getAppContext();
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
      boolean ours = i.getComponent() != null
          ? i.getComponent().getClassName().equals(service.getClass().getName())
          : app.getPackageManager().resolveService(i, 0) != null;
      if (ours && (action == null || action.equals(i.getAction()))) {
        return i;
      }
    }
    throw new AssertionError("not started: " + action);
  }

  private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> started =
      new java.util.HashMap<>();

  /** Taps Done on the transfer screen; leaving it stops its service, which the system then ends. */
  static void done(Activity transfer, org.robolectric.android.controller.ServiceController<?> service) {
    transfer.findViewById(R.id.btnFileOperation).performClick();
    idle();
    // with every file done, a copy or move opens the folder they went to, which the user leaves
    shadowOf(transfer).getNextStartedActivity();
    started.remove(transfer).pause().stop().destroy();
    idle();
    if (shadowOf((android.app.Application) BaseApp.getAppContext()).getNextStoppedService() != null) {
      service.destroy();
    }
  }

  /** Taps OK on the message dialog the activity shows. */
  static void confirm(androidx.fragment.app.FragmentActivity activity) {
    Steps.tapInDialog(activity, R.id.btnOk);
    idle();
  }

  /** Taps the row at the position of the activity's list. */
  static void tap(Activity a, int list, int position) {
    androidx.recyclerview.widget.RecyclerView rv = a.findViewById(list);
    rv.measure(0, 0);
    rv.layout(0, 0, 1080, 1920);
    rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  static String texts(View v) {
    return Steps.texts(v);
  }

  static String texts(Activity a) {
    return Steps.texts(a);
  }

  /** Taps the row of the list that shows the text. */
  static void tapText(androidx.recyclerview.widget.RecyclerView rv, String text) {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 1080, 5000);
    for (int i = 0; i < rv.getChildCount(); i++) {
      if (("|" + words(rv.getChildAt(i))).contains("|" + text + "|")) {
        rv.getChildAt(i).performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no row '" + text + "' in " + words(rv));
  }

  /** The texts of the views within, visible or not. */
  private static String words(View v) {
    StringBuilder sb = new StringBuilder();
    if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(words(((ViewGroup) v).getChildAt(i)));
    }
    return sb.toString();
  }

  /** The file list that a folder screen shows in its fragment. */
  static androidx.recyclerview.widget.RecyclerView list(Activity a) {
    View v = a.findViewById(R.id.fragmentContainer);
    java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(v));
    while (!views.isEmpty()) {
      View x = views.poll();
      if (x instanceof androidx.recyclerview.widget.RecyclerView) return (androidx.recyclerview.widget.RecyclerView) x;
      if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) views.add(((ViewGroup) x).getChildAt(i));
    }
    throw new AssertionError("no list");
  }

  /** A view of the activity's own layout, outside the list fragment that may reuse its id. */
  static View own(View v, int id) {
    if (v.getId() == id) return v;
    if (v.getId() == R.id.fragmentContainer || !(v instanceof ViewGroup)) return null;
    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
      View found = own(((ViewGroup) v).getChildAt(i), id);
      if (found != null) return found;
    }
    return null;
  }

  static View own(Activity a, int id) {
    return own(a.getWindow().getDecorView(), id);
  }
}
