package com.valtalix.mz.webdav;

import android.net.wifi.WifiManager;

/** The Wi-Fi link a WebDAV (Stash) drive is reached over: whether it is up, its network and its lock. */
public class WebDav {
    public static boolean isConnected;
    public static int networkId = -1;
    public static WifiManager.WifiLock wifiLock;
}
