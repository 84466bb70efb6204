/*
 * Lets the user pick a nearby Wi-Fi Direct peer and send it the files chosen elsewhere in the app.
 * onCreate registers a WiFiDirectBroadcastReceiver and starts discovery. Peer lists, Wi-Fi state
 * changes and connection-info requests are then handled as EventBus subscriptions on the main
 * thread. Tapping an available peer calls connect. Once a RequestConnectionInfoEvent reports a
 * formed group, one transfer is started through DataManager, either as group owner or as a client
 * aimed at the owner's address, and its operation id is kept. Success drops the id, while errors,
 * close events and onDestroy cancel whatever ids remain.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.OnPeersAvailableEvent;
import com.valtalix.mz.backend.events.RequestConnectionInfoEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.ui.adapter.AvailablePeersAdapter;
import com.valtalix.mz.ui.events.CloseShareScreenEvent;
import com.valtalix.mz.ui.events.ShareitSuccessEvent;
import com.valtalix.mz.ui.events.WifiP2PDeviceChangedActionEvent;
import com.valtalix.mz.ui.events.WifiP2PStateEnabledDisabledEvent;
import com.valtalix.mz.ui.receiver.WiFiDirectBroadcastReceiver;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's click listener so that taps on peer rows arrive in onItemClick.
 */
public class SendingFilesActivity extends BaseActivity implements AvailablePeersAdapter.OnItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_receive_desc_warning)
    TextViewCustomFont tvReceive;
    @BindView(R.id.rv_peer_list)
    RecyclerView rvPeerList;
    @BindView(R.id.img_loading_files)
    ImageView imgLoadingFiles;
    /**
     * Created on the first non-empty peer list and null until then, which is why every handler
     * checks it before clearing.
     */
    private AvailablePeersAdapter peersAdapter;
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel wifiP2Channel;
    /**
     * Replaced in onCreate by the app-wide selection from BaseApp; this is the list handed to
     * DataManager when a transfer starts.
     */
    private List<IFileMetadata> mSelectedItems = new ArrayList<>();
    /**
     * Filled in onCreate with the four Wi-Fi P2P actions the receiver listens for.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Ids returned by DataManager for each started transfer. An id is removed on success or error,
     * and every id still listed is cancelled on close or destroy.
     */
    private List<String> mOperationIdList = new ArrayList<>();

    private BroadcastReceiver wifiP2pReceiver = null;
    /**
     * Set to the tapped peer in onItemClick but overwritten by any
     * WifiP2PDeviceChangedActionEvent. Its deviceName is what the transfer receives.
     */
    private WifiP2pDevice wifiP2pDevice = null;
    public final String TAG = SendingFilesActivity.class.getCanonicalName();
    /**
     * Stops repeated connection-info events from starting a second transfer. It also makes an
     * empty peer list close the screen once sending has begun.
     */
    private boolean isServerRunning = false;
    /**
     * Becomes true only in connect's success callback, so a second tap before that callback still
     * passes the check in onItemClick.
     */
    private boolean isConnectionInProgess = false;

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sending_files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Keeps the screen awake while peers are found and files are sent; the flag is cleared in
        // onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSelectedItems = BaseApp.getInstance().getSelectedItems();
        // The warning string resource contains markup, so it is rendered through Html.fromHtml.
        tvReceive.setText(Html.fromHtml(getString(R.string.str_receive_waring_text)));

        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel uses the main looper, and the null listener means there is no callback if
        // the channel is lost.
        wifiP2Channel = wifiP2pManager.initialize(this, getMainLooper(), null);

        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

        wifiP2pReceiver = new WiFiDirectBroadcastReceiver(wifiP2pManager, wifiP2Channel);
        // The receiver is registered before discovery starts, so peer changes from the first scan
        // are caught. It is unregistered in onDestroy.
        registerReceiver(wifiP2pReceiver, intentFilter);
        discoverPeers();
    }

    @OnClick(R.id.img_back)
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnPeersAvailableEvent peersAvailableEvent) {
        List<WifiP2pDevice> wifiP2pDevices = peersAvailableEvent.getAvailablePeers();
        // An empty list clears the shown peers. If a transfer has already started, the peer is
        // treated as gone, so the animation stops and the screen closes.
        if (wifiP2pDevices.isEmpty()) {
            Log.d(TAG, "No Devices Available");
            if (peersAdapter != null) {
                peersAdapter.clearPeers();
                if (isServerRunning) {
                    LoadingAnimator.getInstance().stop(imgLoadingFiles, SendingFilesActivity.this);
                    finish();
                }
            }
        } else {
            if (peersAdapter == null) {
                peersAdapter = new AvailablePeersAdapter(this, wifiP2pDevices, this);
            } else {
                if (peersAdapter != null) {
                    peersAdapter.clearPeers();
                }
                peersAdapter.setWifiP2pDevices(wifiP2pDevices);
            }

            // The layout manager and adapter are set again on every non-empty list, so the
            // RecyclerView always shows the current adapter.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            rvPeerList.setLayoutManager(mLayoutManager);
            rvPeerList.setItemAnimator(new DefaultItemAnimator());
            rvPeerList.setAdapter(peersAdapter);

        }
    }

    private void discoverPeers() {
        wifiP2pManager.discoverPeers(wifiP2Channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Discovery Initiated");
            }

            @Override
            public void onFailure(int i) {
                Log.d(TAG, "Discovery Failed : ");
            }
        });
    }

    private void stopPeersDiscovery() {
        // stopPeerDiscovery exists only from API 16, so on older versions discovery is left
        // running.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            wifiP2pManager.stopPeerDiscovery(wifiP2Channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Stopped Peer discovery");
                }

                @Override
                public void onFailure(int i) {
                    Log.d(TAG, "Not Stopped Peer discovery");
                }
            });
        }
    }

    @Override
    public void onItemClick(WifiP2pDevice wifiP2pDevice) {
        Log.d(TAG, "" + wifiP2pDevice.status);
        // Only a peer whose status is AVAILABLE is connected, and only while no connection is in
        // progress. Any other status, such as INVITED or CONNECTED, shows the busy message
        // instead.
        if (wifiP2pDevice.status == WifiP2pDevice.AVAILABLE && !isConnectionInProgess) {
            this.wifiP2pDevice = wifiP2pDevice;
            WifiP2pConfig config = new WifiP2pConfig();
            config.deviceAddress = wifiP2pDevice.deviceAddress;
            // The animation starts before connect. It is stopped on failure here, or when a
            // transfer starts in the connection-info handler.
            LoadingAnimator.getInstance().start(imgLoadingFiles, SendingFilesActivity.this);
            wifiP2pManager.connect(wifiP2Channel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Connection Success");
                    isConnectionInProgess = true;
                }

                @Override
                public void onFailure(int i) {
                    Log.d(TAG, "Connection Failure" + i);
                    LoadingAnimator.getInstance().stop(imgLoadingFiles, SendingFilesActivity.this);
                    showMessage("Connection Failure" + i);
                    // A failed connect closes the screen rather than letting the user retry.
                    finish();
                }
            });
        } else {
            showMessage(getResources().getString(R.string.str_device_busy_error));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WifiP2PStateEnabledDisabledEvent p2PStateEnabledDisabledEvent) {
        if (!p2PStateEnabledDisabledEvent.isWifiEnabled()) {
            if (peersAdapter != null) {
                peersAdapter.clearPeers();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WifiP2PDeviceChangedActionEvent pDeviceChangedActionEvent) {
        // Any change to the device report replaces the stored peer, so the name later sent with
        // the files comes from the latest event.
        wifiP2pDevice = pDeviceChangedActionEvent.getWifiP2PDevice();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RequestConnectionInfoEvent connectionInfoEvent) {
        // Both are set in onCreate; the check covers events that arrive before or after the
        // activity's setup.
        if (wifiP2pManager != null && wifiP2Channel != null) {
            wifiP2pManager.requestConnectionInfo(wifiP2Channel, new WifiP2pManager.ConnectionInfoListener() {

                @Override
                public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                    // The flag is set before the groupFormed check, so after the first info that
                    // arrives with a known peer, later events start nothing.
                    if (!isServerRunning) {
                        if (wifiP2pDevice != null) {
                            isServerRunning = true;
                            // Discovery is stopped once a transfer is about to begin.
                            stopPeersDiscovery();
                            if (info.groupFormed) {
                                if (info.isGroupOwner) {
                                    // As group owner, this device runs the server-side task using
                                    // the receiver's port, 5000, the fixed list tag and the peer's
                                    // name. The id returned by DataManager is recorded.
                                    mOperationIdList.add(DataManager.getInstance().serverAsyncTask(getApplicationContext(), mSelectedItems, WiFiDirectBroadcastReceiver.PORT, 5000, "SHAREITFILELIST", wifiP2pDevice.deviceName));
                                    LoadingAnimator.getInstance().stop(imgLoadingFiles, SendingFilesActivity.this);
                                } else {
                                    // As a client, the same task is started with the group owner's
                                    // host address added, so it can reach the owner.
                                    mOperationIdList.add(DataManager.getInstance().serverNotGroupOwnerAsyncTask(getApplicationContext(), mSelectedItems, WiFiDirectBroadcastReceiver.PORT, 5000, "SHAREITFILELIST", wifiP2pDevice.deviceName, info.groupOwnerAddress.getHostAddress()));
                                    LoadingAnimator.getInstance().stop(imgLoadingFiles, SendingFilesActivity.this);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Every cleanup step sits inside the try, so an exception (for example from
            // unregistering) skips the steps that follow it.
            unregisterReceiver(wifiP2pReceiver);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Transfers that have not reported success or error are cancelled, so none outlives
            // the screen.
            if (!mOperationIdList.isEmpty()) {
                for (String id : mOperationIdList) {
                    DataManager.getInstance().cancelOperation(id);
                }
            }
            isServerRunning = false;
            isConnectionInProgess = false;
            // removeGroup tears down the P2P group formed by connect, so the next session starts
            // without a group.
            wifiP2pManager.removeGroup(wifiP2Channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Disconnect success.");
                }

                @Override
                public void onFailure(int reason) {
                    Log.d(TAG, "Disconnect failed. Reason :" + reason);
                }
            });
        } catch (Exception e) {
        }
        // super.onDestroy sits outside the try, so it runs even when cleanup throws.
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareitSuccessEvent event) {
        String mOperationId = event.getId();
        // A finished transfer leaves the list so later close or destroy handling does not cancel
        // it. Ids started elsewhere are ignored.
        if (!TextUtils.isEmpty(mOperationId) && mOperationIdList.contains(mOperationId)) {
            mOperationIdList.remove(mOperationId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseShareScreenEvent event) {
        // Any close request cancels the remaining transfers before finishing.
        if (!mOperationIdList.isEmpty()) {
            for (String id : mOperationIdList) {
                DataManager.getInstance().cancelOperation(id);
            }
        }
        finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        String mOperationId = event.getId();
        // Only errors for transfers started here are handled. The failed one is cancelled and its
        // message shown; then any others are cancelled, and the screen finishes in both branches.
        if (!TextUtils.isEmpty(mOperationId) && mOperationIdList.contains(mOperationId)) {
            mOperationIdList.remove(mOperationId);
            DataManager.getInstance().cancelOperation(mOperationId);
            showMessage(event.getError().getMessage());
            if (mOperationIdList.isEmpty()) {
                finish();
            } else {
                for (String id : mOperationIdList) {
                    DataManager.getInstance().cancelOperation(id);
                }
                finish();
            }
        }
    }

    private void showMessage(String message) {
        // The application context is used, so the toast is still shown while the activity is
        // finishing.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
