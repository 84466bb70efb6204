/*
 * Intercepts each OneSignal notification as it arrives and displays it itself with a builder
 * extender applied. It then logs the Android notification id assigned to it.
 */
package com.valtalix.mz.backend.onesignal;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

import timber.log.Timber;

public class OneSignalNotificationService extends NotificationExtenderService {
  @Override
  protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
    NotificationExtenderService.OverrideSettings notificationController =
        new NotificationExtenderService.OverrideSettings();
    // Tint the notification with an opaque red accent colour
    notificationController.extender =
        new NotificationCompat.Extender() {
          @Override
          public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
            return builder.setColor(new BigInteger("FFFF0000", 16).intValue());
          }
        };
    // displayNotification posts the notification using the override settings and returns the
    // result that carries the assigned id.
    Timber.d("Notification displayed with id: " + displayNotification(notificationController).androidNotificationId);
    // Returning true tells OneSignal the notification was handled here, so OneSignal does not
    // display its own copy.
    return true;
  }
}
