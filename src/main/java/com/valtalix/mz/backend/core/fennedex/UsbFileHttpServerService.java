/*
 * Serves the USB drive's file tree over HTTP on localhost port 8989 while holding a foreground
 * notification. Callers store the root with setRoot before sending a start intent. Each
 * onStartCommand stops any live server and starts a new one on the stored root. stopServer shuts
 * the server down and removes the notification, and onDestroy calls it.
 */
package com.valtalix.mz.backend.core.fennedex;

import com.github.mjdev.libaums.fs.UsbFile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;

import com.github.mjdev.libaums.server.http.UsbFileHttpServer;

import com.github.mjdev.libaums.server.http.server.NanoHttpdServer;
import com.github.mjdev.libaums.server.http.server.HttpServer;

import java.io.IOException;

import timber.log.Timber;

public class UsbFileHttpServerService extends Service {

    private static final String TAG = UsbFileHttpServerService.class.getSimpleName();

    /**
     * Null until the first startServer; each start replaces it with a new instance.
     */
    protected UsbFileHttpServer server;
    /**
     * Static, so it can be set before the service instance exists; onStartCommand reads it on
     * every start.
     */
    private static UsbFile root;

    /**
     * Has no effect on a server that is already running; the new root is used from the next
     * onStartCommand.
     */
    public static void setRoot(UsbFile root){
        Timber.d("setRoot ");
        UsbFileHttpServerService.root = root;
    }

    /**
     * Returns false before any server has been created.
     */
    public boolean isServerRunning(){
        if(server != null){
            return server.isAlive();
        }
        return false;
    }

    /**
     * Duplicates the connected notification of FenneDexNougatNotificationService and uses the
     * same id 1, so either service posts the same visible notification.
     */
    protected void showForegroundNotification() {

        RemoteViews collapsedViews = new RemoteViews(this.getPackageName(), R.layout.fennedex_connected_notification_layout);
        Intent intent = new Intent(this, FenneDexReceiver.class);
        intent.setAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_RELEASE");
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentActivity = new Intent(this, DrawerActivity.class);
        intentActivity.setAction("com.valtalix.mz.ACTION_SHOW_MY_FILES");
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntentActivity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntentActivity = PendingIntent.getActivity(this, 0, intentActivity, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntentActivity = PendingIntent.getActivity(this, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        NotificationCompat.Builder builder;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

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
        } else {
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

    /**
     * The notification is posted before the server starts, so if start throws IOException the
     * notification stays up and server holds the unstarted instance.
     */
    public void startServer(UsbFile fileRoot, HttpServer options) throws IOException {
        Timber.d("UsbFileHttpServerService startServer");
        showForegroundNotification();
        server = new UsbFileHttpServer(fileRoot, options);
        server.start();
    }

    /**
     * Removes only the notification; the service keeps running until it is stopped or destroyed.
     */
    protected void stopForegroundService(){
        Log.e(TAG, "UsbFileHttpServerService stopForeground");
        stopForeground(true);
    }

    /**
     * An IOException from stop is logged and swallowed, and the notification is removed whether or
     * not a server existed.
     */
    public void stopServer(){
        Log.e(TAG, "UsbFileHttpServerService stopServer");
        try{
            if(server != null) {
                Log.e(TAG, "UsbFileHttpServerService stopServer bi");
                server.stop();
                Log.e(TAG, "UsbFileHttpServerService stopServer end");
            }
        } catch (IOException e) {
            Timber.e(e);
            Timber.d("exception stopping serverb");
        }
        stopForegroundService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Shuts the server down so it does not outlive the service.
        stopServer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both branches end by starting a fresh server; this branch first stops the live one so
        // that the new server can bind port 8989.
        if(isServerRunning()){
            Log.e(TAG, "UsbFileHttpServerService startServer isServerRunning = true");
            stopServer();
            // Stops a second time only if the first stop left the server alive.
            if(isServerRunning()) {
                stopServer();
            }
            try {
                // Binding to "localhost" limits the server to clients on the same device.
                startServer(root ,new NanoHttpdServer("localhost", 8989));
            } catch (IOException e) {
                Timber.e(e);
                Timber.e("HTTPD Error starting httpd", e);
            }
        }
        else{
            try {
                startServer(root ,new NanoHttpdServer("localhost", 8989));
            } catch (IOException e) {
                Timber.e(e);
                Timber.e("HTTPD Error starting httpd", e);
            }
        }

        // The service is not recreated after a process kill; setRoot and a new start intent are
        // needed to serve again.
        return START_NOT_STICKY;
    }
}
