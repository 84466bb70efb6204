// Stand-in for the phone's Wi-Fi Direct radio: Robolectric's Wi-Fi P2P shadow connects, forms
// groups and answers their connection info, but finds no peers and names no device. Here the
// peers nearby are those a run puts in range; discovery and naming this phone succeed.
package com.valtalix.mz.host;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(WifiP2pManager.class)
public class WifiDirectStandIn extends ShadowWifiP2pManager {
  private static final List<WifiP2pDevice> peers = new ArrayList<>();
  private static final Map<Context, WifiP2pManager.Channel> channels = new HashMap<>();

  /** A phone in range, with Wi-Fi Direct on. */
  public static WifiP2pDevice inRange(String name, String address, int status) {
    WifiP2pDevice device = new WifiP2pDevice();
    device.deviceName = name;
    device.deviceAddress = address;
    device.status = status;
    peers.add(device);
    return device;
  }

  /** The channel the screen opened to the radio. */
  public static WifiP2pManager.Channel channelOf(Context screen) {
    return channels.get(screen);
  }

  @Implementation
  @Override
  protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
    WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
    channels.put(context, channel);
    return channel;
  }

  @Implementation
  protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void setDeviceName(WifiP2pManager.Channel channel, String name, WifiP2pManager.ActionListener listener) {
    succeed(listener);
  }

  @Implementation
  protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
    final WifiP2pDeviceList list = ReflectionHelpers.callConstructor(WifiP2pDeviceList.class,
        ReflectionHelpers.ClassParameter.from(ArrayList.class, new ArrayList<>(peers)));
    new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
  }

  private static void succeed(final WifiP2pManager.ActionListener listener) {
    if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onSuccess);
  }

  @Resetter
  public static void reset() {
    peers.clear();
    channels.clear();
    ShadowWifiP2pManager.reset();
  }
}
