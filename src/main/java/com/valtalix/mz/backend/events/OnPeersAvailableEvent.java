/*
 * Carries a list of Wi-Fi P2P devices, which getAvailablePeers returns as the same list given to
 * the constructor.
 */
package com.valtalix.mz.backend.events;

import android.net.wifi.p2p.WifiP2pDevice;

import java.util.List;

public class OnPeersAvailableEvent {
    private final List<WifiP2pDevice> wifiP2pDevices;

    public OnPeersAvailableEvent(List<WifiP2pDevice> wifiP2pDevices) {
        this.wifiP2pDevices = wifiP2pDevices;
    }

    public List<WifiP2pDevice> getAvailablePeers() {
        return wifiP2pDevices;
    }

}
