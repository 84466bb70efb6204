/*
 * Turns Wi-Fi Direct system broadcasts into EventBus events for the rest of the app. A state
 * change posts an enabled or disabled event. A peer change triggers an asynchronous peer request
 * whose result is posted as a device list. A connection change posts either a request for
 * connection info or a disabled event. The manager and channel given at construction are the only
 * state, and only the peer request reads them.
 */
package com.valtalix.mz.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.valtalix.mz.backend.events.OnPeersAvailableEvent;
import com.valtalix.mz.backend.events.RequestConnectionInfoEvent;
import com.valtalix.mz.ui.events.WifiP2PStateEnabledDisabledEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

  public static final String HEADER_INFO = "SHAREITFILELIST";
  public static final int SOCKET_TIMEOUT = 5000;
  public static int PORT = 8988;
  private static final String TAG = WiFiDirectBroadcastReceiver.class.getCanonicalName();
  /**
   * Either may be null; the peers branch skips its request when the manager is null.
   */
  private WifiP2pManager manager;
  private WifiP2pManager.Channel channel;

  /**
   * @param manager WifiP2pManager system service
   * @param channel Wifi p2p channel
   */
  public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel) {
    super();
    this.manager = manager;
    this.channel = channel;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Log.d(TAG, action);

    switch (action) {
      case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:

        // Check to see if Wi-Fi is enabled and notify appropriate activity
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
          EventBus.getDefault().post(new WifiP2PStateEnabledDisabledEvent(true));
        } else {
          EventBus.getDefault().post(new WifiP2PStateEnabledDisabledEvent(false));
        }
        break;
      case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
        // Call WifiP2pManager.requestPeers() to get a list of current peers
        if (manager != null) {
          // requestPeers is asynchronous; the event is posted from the listener once the framework
          // supplies the list.
          manager.requestPeers(
              channel,
              new WifiP2pManager.PeerListListener() {
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peers) {
                  // The list is posted even when empty, so subscribers also learn when all peers
                  // are gone; a null list or device list becomes an empty list.
                  List<WifiP2pDevice> wifiP2pDevices = new ArrayList<>();
                  if (peers != null
                      && peers.getDeviceList() != null
                      && !peers.getDeviceList().isEmpty()) {
                    wifiP2pDevices.addAll(peers.getDeviceList());
                  }
                  EventBus.getDefault().post(new OnPeersAvailableEvent(wifiP2pDevices));
                }
              });
        }
        break;
      case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
        // Respond to new connection or disconnections
        NetworkInfo networkInfo =
            intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        // When connected, subscribers are asked to fetch the group's connection details; a
        // disconnect is reported with the same false event as Wi-Fi Direct being turned off.
        if (networkInfo.isConnected()) {
          EventBus.getDefault().post(new RequestConnectionInfoEvent());
        } else {
          EventBus.getDefault().post(new WifiP2PStateEnabledDisabledEvent(false));
        }
        break;
      case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
        // Respond to this device's wifi state changing

        WifiP2pDevice mDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        // This branch only logs the device's name and status and posts no event.
        Log.d(TAG, mDevice.deviceName + " " + mDevice.status);
        if (mDevice.status == WifiP2pDevice.CONNECTED) {
          Log.d(TAG, mDevice.deviceName);
        }

        break;
    }
  }
}
