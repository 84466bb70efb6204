package com.valtalix.mz.webdav;

import android.net.wifi.WifiManager;

/**
 * The link to the AirStash device over its Wi-Fi network: whether a session is open, the id of the
 * device's network and the Wi-Fi lock held for it. WebDavManager reconnects through these and
 * clears them on logout.
 */
public final class WebDav {
    public static boolean isConnected = false;
    public static int networkId = -1;
    public static WifiManager.WifiLock wifiLock = null;

    private WebDav() {
    }
}
