/*
 * Sets up the process-wide application object. On creation it stores itself as a static singleton
 * and registers with the process lifecycle to track foreground and background. It then builds
 * shared services in a fixed order: the app component, scheduled indexing, a single-threaded
 * Picasso singleton with custom request handlers, a file-backed Timber tree, and crash reporting
 * gated on user opt-in. Last comes a default uncaught-exception handler that records and logs each
 * crash before delegating. Static accessors expose the instance, its context and the background
 * flag, and instance fields hold state shared across screens, such as the current file selection
 * and the drawer activity.
 */
package com.valtalix.mz;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import base.BaseApplication;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;
import app.backup2.FileDebugTree;

import app.thumbnail.AppIconRequestHandler;
import app.thumbnail.AudioThumbnailHandler;
import app.thumbnail.BoxThumbnailHandler;
import app.thumbnail.DocumentThumbnailHandler;
import app.thumbnail.DropboxThumbnailHandler;
import app.thumbnail.FenneDexRequestHandler;
import app.thumbnail.HttpImageRequestHandler;
import app.thumbnail.LocalImageRequestHandler;
import app.thumbnail.OneDriveRequestHandler;
import app.thumbnail.VideoThumbnailHandler;

import app.util.AppInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.indexing.IndexingWorker;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.realstoragepath.RealStoragePathLibrary;
import com.squareup.picasso.Picasso;

import path.PathResolver;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

import component.AppComponent;

public class BaseApp extends BaseApplication implements DefaultLifecycleObserver {
  public static boolean isEnabled = true;
  /**
   * Captured once, before crashHandler replaces it, so the chained handler can forward to whatever
   * default handler was installed before this class.
   */
  public static Thread.UncaughtExceptionHandler defaultExceptionHandler;
  /**
   * The null checks on this field and defaultExceptionHandler keep a repeated initServices call
   * from wrapping the handler around itself.
   */
  public static Thread.UncaughtExceptionHandler crashHandler;
  public static final ReentrantLock initLock = new ReentrantLock();
  /**
   * Starts true, so the app counts as background until the process lifecycle delivers its first
   * onStart.
   */
  private static boolean inBackground = true;
  /**
   * Set in onCreate before initServices runs; getAppContext and getContext dereference it, so
   * calling them before onCreate throws NullPointerException.
   */
  private static BaseApp instance;
  private AppComponent appComponent;
  private DrawerActivity drawerActivity;
  /** Cleared once the middle generation's home screen has shown its free-space reminder. */
  public static boolean showFreeSpaceReminder = true;
  private RealStoragePathLibrary realStoragePathLibrary;
  private List<IFileMetadata> selectedItems = new ArrayList<>();

  public static Context getAppContext() {
    return getInstance().getApplicationContext();
  }

  public static BaseApp getInstance() {
    return instance;
  }

  public static Context getContext() {
    return getAppContext();
  }

  public static boolean isBackground() {
    return inBackground;
  }

  public static boolean isInForeground() {
    return !inBackground;
  }

  public RealStoragePathLibrary getRealStoragePathLibrary() {
    return realStoragePathLibrary;
  }

  public void setRealStoragePathLibrary(RealStoragePathLibrary realStoragePathLibrary) {
    this.realStoragePathLibrary = realStoragePathLibrary;
  }

  /** The storage volumes under the middle generation's names. */
  public AppComponent getStoragePaths() {
    return appComponent;
  }

  /**
   * Returns the same component object as getStoragePaths, getExternalStorage and getComponent.
   */
  public AppComponent getStorageInfo() {
    return appComponent;
  }

  public AppComponent getExternalStorage() {
    return appComponent;
  }

  /** Files picked on one screen and sent from the next. */
  public List<IFileMetadata> getSelectedItems() {
    // Returns the stored list itself, not a copy, so callers share it and can change it.
    return selectedItems;
  }

  /**
   * Stores a copy, so later edits to the caller's list do not reach it; a null argument throws
   * NullPointerException from the ArrayList constructor.
   */
  public void setSelectedItems(List<IFileMetadata> selectedItems) {
    this.selectedItems = new ArrayList<>(selectedItems);
  }

  public void clearSelectedItems() {
    selectedItems.clear();
  }

  /**
   * Order matters here: the component exists before indexing is scheduled, Picasso's singleton is
   * set before any image load can create a default one, and Timber is planted before crash
   * reporting and the exception handler, whose log calls then reach the file tree.
   */
  private void initServices() {
    FileDebugTree.trimLogFile();

    appComponent = new AppComponent(this);
    startIndexing();
    // Custom handlers are checked in the order added, ahead of Picasso's built-in content, file
    // and network handlers, and the first whose canHandleRequest accepts a request serves it; the
    // single-thread executor makes thumbnail loads run one at a time.
    Picasso.Builder builder =
        new Picasso.Builder(getInstance())
            .executor(Executors.newSingleThreadExecutor())
            .addRequestHandler(new LocalImageRequestHandler())
            .addRequestHandler(new AudioThumbnailHandler())
            .addRequestHandler(new VideoThumbnailHandler())
            .addRequestHandler(new AppIconRequestHandler(this))
            .addRequestHandler(new FenneDexRequestHandler())
            .addRequestHandler(new DropboxThumbnailHandler())
            .addRequestHandler(new BoxThumbnailHandler())
            .addRequestHandler(new OneDriveRequestHandler())
            .addRequestHandler(new HttpImageRequestHandler());

    builder.addRequestHandler(new DocumentThumbnailHandler());

    // Picasso throws IllegalStateException if a singleton already exists, so this must run before
    // any code calls Picasso.get.
    Picasso.setSingletonInstance(builder.build());

    Timber.plant(new FileDebugTree());
    initCrashReporting();
    if (defaultExceptionHandler == null) {
      defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    if (crashHandler == null) {
      crashHandler =
          new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
              FirebaseCrashlytics.getInstance().recordException(ex);
              StringWriter sw = new StringWriter();
              ex.printStackTrace(new PrintWriter(sw));
              Timber.e("Uncaught Exception : " + sw);
              defaultExceptionHandler.uncaughtException(thread, ex);
            }
          };
      Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
  }

  public static boolean isInBackground() {
    return inBackground;
  }

  /**
   * Only failures are logged; a successful token is neither stored nor sent anywhere here.
   */
  private static void logTokenResult(Task<String> task) {
    if (!task.isSuccessful()) {
      Timber.d("Fetching FCM registration token failed %s", task.getException());
    }
  }

  private void onEnterBackground() {
    Timber.d("onBackground: #########");
    inBackground = true;
  }

  private void onEnterForeground() {
    Timber.d("onForeground: #########");
    inBackground = false;
  }

  private static void setInstance(BaseApp INSTANCE) {
    instance = INSTANCE;
  }

  private void startIndexing() {

    IndexingWorker.schedule(this);
  }

  @Override
  public void onStop(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onStop(owner);
    onEnterBackground();
  }

  @Override
  public void onStart(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onStart(owner);
    onEnterForeground();
  }

  public DrawerActivity getDrawerActivity() {
    return drawerActivity;
  }

  public AppComponent getComponent() {
    return appComponent;
  }

  /**
   * Without opt-in, collection is switched off and no messaging token is requested; with opt-in,
   * the token is also fetched only when messaging is enabled.
   */
  public void initCrashReporting() {

    if (AppPreferences.getInstance().isOptinAgreed()) {
      // FCM token
      if (PathResolver.getInstance().isMessagingEnabled()) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> logTokenResult(task));
      }
      // Crash collection enable
      FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    } else {
      // disable crash collection
      FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    if (DeviceInfo.getInstance().useUtf16()) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
      builder.detectFileUriExposure();
    }

    // Must precede initServices, which reaches this object through getInstance when building
    // Picasso.
    setInstance(this);

    // Registers for process-wide lifecycle events; onStop and onStart then switch the inBackground flag.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    initServices();
    // Resets the stored drawer-activity state on every process start.
    AppPreferences.getInstance().setDrawerActivityState(false);

    // A failure to read the version info is logged, not rethrown, so it cannot abort application
    // start-up.
    try {
      int appVersionCode = AppInfo.getInstance().getVersionCode(getAppContext());
      String appVersionName = AppInfo.getInstance().getVersionName(getAppContext());
      // Example: code 42 with name "3.1" gives "3.1 (42)"; code 0 with name "3.1" gives "3.1 (0)";
      // code 5 with a null name gives "null (5)"; code 0 with an empty or null name gives "".
      String appVersion =
          appVersionCode != 0 || !TextUtils.isEmpty(appVersionName)
              ? appVersionName + " (" + appVersionCode + ")"
              : "";
      Timber.d("AppVersion %s", appVersion);
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  public void setDrawerActivity(DrawerActivity drawerActivity) {
    this.drawerActivity = drawerActivity;
  }

  public void setComponent(AppComponent appComponent) {
    this.appComponent = appComponent;
  }
}
