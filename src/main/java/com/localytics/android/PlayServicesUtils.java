/*
 * Checks Google Play services features and runs two background jobs: reading the install referrer,
 * and scheduling or cancelling one-off GcmNetworkManager tasks. The feature flags are set once
 * when the class loads. GCM, advertising and attribution are fixed to true, while FCM and location
 * are probed by touching a class member and catching any Throwable. Scheduling and cancelling use
 * the same gate: GCM usable on the device, the service class present in the manifest, and the
 * places background setting from LocalyticsConfiguration. When the gate is closed, scheduling logs
 * which condition blocked it and cancelling does nothing.
 */
package com.localytics.android;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Utility class for checks and background tasks that depend on Google Play services.
 */
class PlayServicesUtils
{
    /**
     * Assigned in the static initializer; false when touching LocationServices.API throws, so
     * isLocationAvailable reports the probe result.
     */
    private static final boolean LOCATION_IN_CLASSPATH;

    private static final boolean ADVERTISING_IN_CLASSPATH = true;

    /**
     * Constant true, so isAttributionAvailable returns true and collectAttributionId goes on to
     * connect rather than taking its log-only branch.
     */
    private static final boolean ATTRIBUTION_IN_CLASSPATH = true;

    /**
     * Needs both the GCM flag and a SUCCESS result from Play services on this device. The device
     * check runs on every call, so a change in Play services state is seen by the next schedule or
     * cancel.
     */
    private static boolean canUseGCMNetworkManager(@NonNull final Context context)
    {
        return GCM_IN_CLASSPATH && PlayServicesUtils.isPlayServicesAvailableOnDevice(context);
    }

    /**
     * Cancels the tag's task only under the same three conditions scheduleBackgroundTask needs to
     * create it; if any fails, nothing is cancelled and nothing is logged.
     */
    static void cancelBackgroundTask(@NonNull final Context context, final @NonNull String tag, @NonNull final Class<? extends GcmTaskService> intentServiceClass, @NonNull final Logger logger)
    {
        final boolean isPlacesServiceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();

        if (canUseGCMNetworkManager(context) && isServiceInManifest(context, intentServiceClass, logger) && isPlacesServiceEnabled)
        {
            GcmNetworkManager.getInstance(context).cancelTask(tag, intentServiceClass);
        }
    }

    /**
     * Starts an asynchronous connection and returns at once; the result reaches the caller later
     * through onSuccess or onFailure from the listener.
     */
    static void collectAttributionId(@NonNull final Context context, @NonNull final Logger logger, final @NonNull LocalyticsConsumer<String> onSuccess, final @NonNull LocalyticsConsumer<Boolean> onFailure)
    {
        if (isAttributionAvailable())
        {
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener()
            {
                @Override
                public void onInstallReferrerSetupFinished(@InstallReferrerClient.InstallReferrerResponse final int responseCode)
                {
                    // On OK the referrer string goes to onSuccess. If reading it throws, the error
                    // is only logged and neither callback runs.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                    {
                        try
                        {
                            final ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();

                            onSuccess.consume(referrerDetails.getInstallReferrer());
                        }
                        catch (final Throwable t)
                        {
                            logger.log(Logger.LogLevel.ERROR, "Failed to collect attribution id with error", t);
                        }
                    }
                    else
                    {
                        // Error
                        logger.log(Logger.LogLevel.DEBUG, "Failed to collect attribution id");

                        // Only a disconnected or unavailable service is reported as retryable; any
                        // other failure code, such as FEATURE_NOT_SUPPORTED, passes false to
                        // onFailure.
                        final boolean shouldRetry = responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED ||
                                responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;

                        onFailure.consume(shouldRetry);
                    }

                    // Runs after both branches, so each call opens and closes exactly one client.
                    referrerClient.endConnection();
                }

                // A disconnect after setup triggers no callback and no retry.
                @Override
                public void onInstallReferrerServiceDisconnected()
                {
                }
            });
        }
        else
        {
            logger.log(Logger.LogLevel.DEBUG, "The Android InstallReferrer library is unavailable, suppressing check for Attribution ID");
        }
    }

    static boolean isAdvertisingAvailable()
    {
        return ADVERTISING_IN_CLASSPATH;
    }

    static boolean isAttributionAvailable()
    {
        return ATTRIBUTION_IN_CLASSPATH;
    }

    static boolean isFCMAvailable()
    {
        return FCM_IN_CLASSPATH;
    }

    static boolean isGCMAvailable()
    {
        return GCM_IN_CLASSPATH;
    }

    static boolean isLocationAvailable()
    {
        return LOCATION_IN_CLASSPATH;
    }

    /**
     * Any result other than ConnectionResult.SUCCESS, for example a required update, counts as
     * unavailable.
     */
    private static boolean isPlayServicesAvailableOnDevice(@NonNull final Context context)
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Passes when the class itself is declared or when a subclass of it is declared, so an app
     * that extends the service still gets its tasks scheduled.
     */
    @SuppressWarnings("rawtypes")
    private static boolean isServiceInManifest(@NonNull final Context context, @NonNull final Class clazz, @NonNull final Logger logger)
    {
        // Check whether the Service implementation is either itself defined or subclassed in the manifest.
        final String className = clazz.getCanonicalName();

        return ManifestUtil.isServiceInManifest(context, className, logger) || ManifestUtil.isServiceSubclassedInManifest(context, className, logger);
    }

    static void scheduleBackgroundTask(@NonNull final Context context, @NonNull final Class<? extends GcmTaskService> intentServiceClass, final @NonNull String tag, final int networkState, @NonNull final Bundle extraParameters, @NonNull final Logger logger)
    {
        final boolean isGcmNetworkManagerAvailable = canUseGCMNetworkManager(context);
        final boolean isPlacesServiceEnabled = LocalyticsConfiguration.getInstance().isPlacesBackgroundServiceEnabled();

        if (isGcmNetworkManagerAvailable && isServiceInManifest(context, intentServiceClass, logger) && isPlacesServiceEnabled)
        {
            // The one-off task may run any time within the next 0 to 30 seconds.
            // setUpdateCurrent(true) replaces a pending task with the same tag instead of queueing
            // a second one, and networkState is passed through as the network requirement.
            final OneoffTask.Builder builder = new OneoffTask.Builder()
                                             .setService(intentServiceClass)
                                             .setExecutionWindow(0L, 30L)
                                             .setTag(tag)
                                             .setUpdateCurrent(true)
                                             .setRequiredNetwork(networkState)
                                             .setRequiresCharging(false).setExtras(extraParameters);

            final OneoffTask task = builder.build();

            GcmNetworkManager.getInstance(context).schedule(task);
        }
        else
        {
            // The message is chosen in this order: GCM unusable first, then the background setting
            // disabled, and only then a missing manifest entry. For example, GCM usable and the
            // setting on leads to "Service not found in manifest".
            final String warningLine;
            if (isGcmNetworkManagerAvailable)
            {
                if (isPlacesServiceEnabled)
                {
                    warningLine = "Service not found in manifest";
                }
                else
                {
                    warningLine = "BackgroundService not enabled in localytics.xml";
                }
            }
            else
            {
                warningLine = "GCM not imported or unavailable on this device.";
            }

            logger.log(Logger.LogLevel.ERROR, String.format("Unable to schedule task %s. Task failed due to %s", tag, warningLine));
        }
    }

    private static final boolean GCM_IN_CLASSPATH;

    private static final boolean FCM_IN_CLASSPATH;

    /**
     * Runs once when the class loads, so the flags keep the classpath state seen at that moment
     * for the life of the process.
     */
    static
    {
        GCM_IN_CLASSPATH = true;

        // Touching a FirebaseInstanceId member fails if FCM is not on the classpath
        boolean fcmClassVisibleAtRuntime = false;
        // Reading this static member forces FirebaseInstanceId to load; NoClassDefFoundError or
        // any other Throwable leaves the flag false.
        try
        {
            final int fcmProbe = FirebaseInstanceId.a;
            fcmClassVisibleAtRuntime = true;
        }
        catch (final Throwable t)
        {

        }
        FCM_IN_CLASSPATH = fcmClassVisibleAtRuntime;

        boolean locationClassVisibleAtRuntime = false;
        // Same probe for the location library, using LocationServices.API; the local variable
        // exists only to make the access happen.
        try
        {
            final Api<Api.ApiOptions.NoOptions> api = LocationServices.API;

            locationClassVisibleAtRuntime = true;
        }
        catch (final Throwable t)
        {

        }
        LOCATION_IN_CLASSPATH = locationClassVisibleAtRuntime;
    }
}
