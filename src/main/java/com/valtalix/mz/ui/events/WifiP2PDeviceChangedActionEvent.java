/*
 * Carries one platform WifiP2pDevice, held as passed. getWifiP2PDevice returns that same object,
 * and the event adds no behaviour.
 */
package com.valtalix.mz.ui.events;

import android.net.wifi.p2p.WifiP2pDevice;

public class WifiP2PDeviceChangedActionEvent {

    private WifiP2pDevice wifiP2pDevice;

    public WifiP2PDeviceChangedActionEvent(WifiP2pDevice wifiP2pDevice) {

        this.wifiP2pDevice = wifiP2pDevice;
    }

    public WifiP2pDevice getWifiP2PDevice() {
        return wifiP2pDevice;
    }
}
