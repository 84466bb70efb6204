/*
 * Carries one boolean, true meaning Wi-Fi enabled, set at construction; no setter exists to change
 * it.
 */
package com.valtalix.mz.ui.events;

public class WifiP2PStateEnabledDisabledEvent {

    private boolean isWifiEnabled;

    public WifiP2PStateEnabledDisabledEvent(boolean isWifiEnabled) {

        this.isWifiEnabled = isWifiEnabled;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }
}
