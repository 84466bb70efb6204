/*
 * Runs as a started, unbound service that puts the app in the foreground for the USB drive flows,
 * choosing what to do from the action of each start intent. The static running flag is true from
 * onCreate to onDestroy and is read through isRunning. The libaums action hands off to
 * UsbFileHttpServerService and stops this service. The init action posts a plain notification with
 * id 12 on Android S and up. The start action posts the connected notification with id 1. The stop
 * action, a null intent or an empty action stops the service. The connected notification's release
 * button sends a broadcast to FenneDexReceiver.
 */
package com.valtalix.mz.backend.core.fennedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import timber.log.Timber;

public class FenneDexNougatNotificationService extends Service {

    /**
     * Static, so isRunning can be asked without a reference to the instance; onCreate sets it and
     * onDestroy clears it.
     */
    private static boolean running = false;


    /**
     * Its only caller is the init action on Android S and up, which covers the API 26 minimum for
     * notification channels; the notification has an empty text line and id 12, not the id 1 used
     * by the connected notification.
     */
    private void showInitNotification() {

        final NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The same channel id string is used in showConnectedNotification and in
        // UsbFileHttpServerService, so all three notifications share one channel.
        String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_UsbFileHttpServerService";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Usb Connected Notifications", importance);
        // Sound, lights and vibration are turned off so that the default importance does not make
        // the foreground notice audible.
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);

        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getApplicationContext().getString(R.string.str_dual_drive_connected_notif))
                .setContentText("")
                .setSmallIcon(R.drawable.ic_squirrel)
                .setColor(BaseApp.getAppContext().getColor(R.color.colorAccent)).setShowWhen(true).setPriority(NotificationCompat.PRIORITY_HIGH).build();

        //Start foreground service.
        startForeground(12, notification);
    }

    /**
     * Reflects only the onCreate to onDestroy span of an instance in this process, not whether a
     * foreground notification is showing.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Removes the notification first, then stopSelf ends the service, which leads to onDestroy and
     * running becoming false.
     */
    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Builds the connected notification with a release button that broadcasts to FenneDexReceiver
     * and a body tap that opens DrawerActivity on My Files, then moves the service to the
     * foreground with id 1.
     */
    protected void showConnectedNotification() {
        // Used only below Android S, where it becomes the whole notification content through
        // setContent.
        RemoteViews collapsedViews = new RemoteViews(this.getPackageName(), R.layout.fennedex_connected_notification_layout);
        Intent intent = new Intent(this, FenneDexReceiver.class);
        intent.setAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_RELEASE");
        PendingIntent pendingIntent;

        // From Android S (API 31) a PendingIntent must state its mutability or creation throws, so
        // the flag is added only there; FLAG_UPDATE_CURRENT with request code 0 reuses one pending
        // intent and refreshes its extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentActivity = new Intent(this, DrawerActivity.class);
        intentActivity.setAction("com.valtalix.mz.ACTION_SHOW_MY_FILES");
        // REORDER_TO_FRONT brings an existing DrawerActivity in the task forward instead of
        // stacking a new one.
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntentActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntentActivity = PendingIntent.getActivity(this, 0, intentActivity, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntentActivity = PendingIntent.getActivity(this, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        NotificationCompat.Builder builder;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist from Android O, so below O the builder is created without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_UsbFileHttpServerService";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Usb Connected Notifications", importance);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        // On S and up the system decorates the custom layouts; collapsed and expanded views are
        // separate RemoteViews, so the release click must be set on each of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews collapsedView = new RemoteViews(this.getPackageName(), R.layout.fennedex_notification_collapsed);
            RemoteViews expandView = new RemoteViews(this.getPackageName(), R.layout.fennedex_notification_expand);
            builder.setContentIntent(pendingIntentActivity).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            builder.setCustomContentView(collapsedView);
            builder.setCustomBigContentView(expandView);
            collapsedView.setOnClickPendingIntent(R.id.ll_usb_release, pendingIntent);
            expandView.setOnClickPendingIntent(R.id.ll_usb_release, pendingIntent);
            builder.setSmallIcon(R.drawable.ic_squirrel);
            builder.setColor(BaseApp.getAppContext().getColor(R.color.colorAccent));

            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            // Below S one custom layout is the whole content, and the launcher mipmap serves as
            // the small icon in place of the squirrel drawable.
            builder.setContentIntent(pendingIntentActivity).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContent(collapsedViews);
            collapsedViews.setOnClickPendingIntent(R.id.ll_usb_release, pendingIntent);
            builder.setSmallIcon(R.mipmap.notification_ic_launcher);
        }

        //Build the notification object.
        notification = builder.build();

        Timber.d("FenneDexNougatNotificationService startForeground method called ");

        //Start foreground service.
        startForeground(1, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        Timber.d("FenneDexNougatNotificationService onCreate");
    }

    @Override
    public void onDestroy() {
        running = false;
        Timber.d("FenneDexNougatNotificationService onDestroy");
        // Also removes the notification when the service ends by some path other than
        // stopForegroundService.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty action has no flow to run, so the service stops at once rather
        // than staying up without a notification.
        if (intent == null) {
            stopForegroundService();
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopForegroundService();
            return START_NOT_STICKY;
        }
        Timber.d("FenneDexNougatNotificationService onStartCommand action %s ", action);
        switch (action) {

            /**
             * Start foreground for libaums flow
             */
            case "com.valtalix.action.libaums_foreground":
                // The HTTP server service is started first, and then this service removes its own
                // notification and stops itself.
                Intent intentNew = new Intent(FenneDexNougatNotificationService.this
                        , UsbFileHttpServerService.class);
                startService(intentNew);
                stopForegroundService();
                break;

            /**
             * Start foreground for init flow
             */
            case "com.valtalix.action.init_foreground":
                // Below Android S this case does nothing, and the service stays started without a
                // foreground notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    showInitNotification();
                }
                break;


            case "com.valtalix.action.start_foreground":
                showConnectedNotification();
                break;

            /**
             * Stop foreground.
             */
            case "com.valtalix.action.stop_foreground":
                stopForegroundService();
                break;

            // An unknown action is ignored and the service keeps its current state.
            default:
                break;

        }
        // START_NOT_STICKY means the system does not recreate the service after killing the
        // process; a new start intent is needed.
        return START_NOT_STICKY;
    }

}
