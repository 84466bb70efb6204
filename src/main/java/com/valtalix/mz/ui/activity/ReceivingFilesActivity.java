/*
 * Receiving side of a Wi-Fi Direct transfer. On create it keeps the screen on, shows the stored
 * share user name, opens a P2P channel, registers WiFiDirectBroadcastReceiver for four P2P actions
 * and starts peer discovery. A RequestConnectionInfoEvent stops discovery once, asks for
 * connection info and starts background tasks through DataManager, keeping their ids in
 * mOperationIdList. Success events drop ids from that list; error and close events cancel the
 * tracked tasks and finish. onDestroy unregisters the receiver, cancels the remaining ids and
 * removes the P2P group.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.RequestConnectionInfoEvent;
import com.valtalix.mz.ui.events.CloseShareScreenEvent;
import com.valtalix.mz.ui.events.ShareitSuccessEvent;
import com.valtalix.mz.ui.receiver.WiFiDirectBroadcastReceiver;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceivingFilesActivity extends BaseActivity
{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_receiver_name)
    TextViewCustomFont tvReceive;

    /**
     * Filled with the four P2P actions in onCreate and used once when registering the receiver.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private WifiP2pManager.Channel wifiP2Channel;
    private WifiP2pManager wifiP2pManager;
    private BroadcastReceiver wifiP2pReceiver = null;
    /**
     * Ids returned by DataManager for tasks this screen started. Success and error events remove
     * entries; close and destroy cancel every entry still held.
     */
    private List<String> mOperationIdList = new ArrayList<>();
    /**
     * Makes connection-info handling run at most once, even if RequestConnectionInfoEvent arrives
     * repeatedly; only onDestroy sets it back to false.
     */
    private boolean isServerRunning = false;
    private final String TAG = ReceivingFilesActivity.class.getCanonicalName();

    @Override
    public void readIntentExtras()
    {

    }

    @Override
    public boolean isFullScreenActivity()
    {
        return false;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_receiving_files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvReceive.setText(PreferencesManager.getInstance().getMemoryZoneShareUserName());
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The main looper is the looper for channel callbacks, so the ActionListener and
        // ConnectionInfoListener bodies run on the main thread. The null listener means no
        // callback if the channel is lost.
        wifiP2Channel = wifiP2pManager.initialize(this, getMainLooper(), null);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        wifiP2pReceiver = new WiFiDirectBroadcastReceiver(wifiP2pManager, wifiP2Channel);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(wifiP2pReceiver, intentFilter);
        discoverPeers();
    }

    @OnClick(R.id.img_back)
    public void onBackClick(View view)
    {
        onBackPressed();
    }

    private void discoverPeers()
    {
        wifiP2pManager.discoverPeers(wifiP2Channel, new WifiP2pManager.ActionListener()
        {
            @Override
            public void onSuccess()
            {
                Log.d(TAG, "Discovery Initiated");
            }

            @Override
            public void onFailure(int reason)
            {
                Log.d(TAG, "Discovery Failed : ");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RequestConnectionInfoEvent connectionInfoEvent)
    {

        // Both P2P objects come from onCreate. Setting the flag before the asynchronous request
        // stops a second event from starting a duplicate set of tasks.
        if (wifiP2pManager != null && wifiP2Channel != null && !isServerRunning)
        {
            isServerRunning = true;
            stopPeersDiscovery();
            wifiP2pManager.requestConnectionInfo(wifiP2Channel, new WifiP2pManager.ConnectionInfoListener()
            {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo info)
                {
                    // The ping task starts only when a group exists and this device is not its
                    // owner. For example, groupFormed=true and isGroupOwner=false adds two ids; as
                    // group owner, or with no group, only the file-server id is added.
                    if (info.groupFormed && !info.isGroupOwner)
                    {
                        mOperationIdList.add(DataManager.getInstance().pingServerAsyncTask(info, WiFiDirectBroadcastReceiver.PORT, 5000));
                    }
                    // Both tasks use WiFiDirectBroadcastReceiver.PORT; the application context is
                    // passed so the task does not hold this activity.
                    mOperationIdList.add(DataManager.getInstance().clientFileServerAsyncTask(getApplicationContext(), WiFiDirectBroadcastReceiver.PORT, "SHAREITFILELIST"));
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // One try covers every cleanup step. An exception from any step skips the steps after it
        // and is swallowed, but super.onDestroy still runs.
        try
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            unregisterReceiver(wifiP2pReceiver);
            isServerRunning = false;
            if (!mOperationIdList.isEmpty())
            {
                for (String id : mOperationIdList)
                {
                    DataManager.getInstance().cancelOperation(id);
                }
            }
            // The group teardown result is only logged; the callback can arrive after the activity
            // is gone.
            wifiP2pManager.removeGroup(wifiP2Channel, new WifiP2pManager.ActionListener()
            {
                @Override
                public void onSuccess()
                {
                    Log.d(TAG, "Disconnect success.");
                }

                @Override
                public void onFailure(int reason)
                {
                    Log.d(TAG, "Disconnect failed. Reason :" + reason);
                }
            });
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareitSuccessEvent event)
    {
        String mOperationId = event.getId();
        // The bus is shared, so ids that are empty or not started by this screen are ignored.
        if (!TextUtils.isEmpty(mOperationId) && mOperationIdList.contains(mOperationId))
        {
            mOperationIdList.remove(mOperationId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseShareScreenEvent event)
    {
        // Cancels every tracked task before closing; the ids stay in the list, which is discarded
        // with the activity.
        if (!mOperationIdList.isEmpty())
        {
            for (String id : mOperationIdList)
            {
                DataManager.getInstance().cancelOperation(id);
            }
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event)
    {
        String mOperationId = event.getId();
        // For one of this screen's tasks: remove and cancel it, show its error, cancel the rest
        // and finish; both branches end in finish. For example, with [a, b] and an error for a, a
        // is cancelled, then b, then the screen closes.
        if (!TextUtils.isEmpty(mOperationId) && mOperationIdList.contains(mOperationId))
        {
            mOperationIdList.remove(mOperationId);
            DataManager.getInstance().cancelOperation(mOperationId);
            showMessage(event.getError().getMessage());
            if (mOperationIdList.isEmpty())
            {
                finish();
            }
            else
            {
                for (String id : mOperationIdList)
                {
                    DataManager.getInstance().cancelOperation(id);
                }
                finish();
            }
        }
    }

    private void showMessage(String mError)
    {
        Toast.makeText(getApplicationContext(), mError, Toast.LENGTH_SHORT).show();
    }

    private void stopPeersDiscovery()
    {
        // stopPeerDiscovery exists only from API 16, so on older devices discovery is left
        // running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            wifiP2pManager.stopPeerDiscovery(wifiP2Channel, new WifiP2pManager.ActionListener()
            {

                @Override
                public void onSuccess()
                {
                    Log.d(TAG, "Stopped Peer discovery");
                }

                @Override
                public void onFailure(int reason)
                {
                    Log.d(TAG, "Not Stopped Peer discovery");
                }
            });
        }
    }
}
