/*
 * Entry screen for sharing: on start it reads a saved share name and obtains a Wi-Fi Direct
 * manager and channel. Without a name it shows the welcome panel with a prefilled name field; with
 * one it applies the name to Wi-Fi Direct and shows the send/receive panel. setDeviceName is the
 * shared path for both the saved name and a newly typed one, and its outcome decides which panel
 * stays visible and whether the name stays saved. The send and receive buttons switch Wi-Fi on and
 * replace this screen with the matching activity.
 */
package com.valtalix.mz.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShareiTActivity extends BaseActivity {

    public final String TAG = ShareiTActivity.class.getCanonicalName();

    @BindView(R.id.tv_toolbar_title)
    TextViewCustomFont tvTitle;

    @BindView(R.id.shareItMainLayout)
    RelativeLayout shareItMainLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.shareItUserLayout)
    RelativeLayout rlShareItUserLayout;

    @BindView(R.id.et_dialog_user_input)
    EditTextCustomFont etUserInput;

    private WifiP2pManager wifiP2pManager;
    private String mUserName;
    /**
     * Created once in onCreate and passed to every setDeviceName call; its callbacks run on the
     * main looper.
     */
    private WifiP2pManager.Channel wifiP2Channel;

    @Override
    public void readIntentExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mUserName = PreferencesManager.getInstance().getMemoryZoneShareUserName();
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // With a null channel listener, no notice arrives if the framework drops the channel.
        wifiP2Channel = wifiP2pManager.initialize(this, getMainLooper(), null);

        if (TextUtils.isEmpty(mUserName)) {
            showWelcomeScreen();
        } else {
            // The saved name is pushed to Wi-Fi Direct again on every start. The send panel is
            // shown right away, and a later onFailure can still switch back to the welcome panel
            // and clear the name.
            setDeviceName(mUserName);
            showSendScreen();
        }
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shareit;
    }

    @OnClick({R.id.img_back})
    public void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.rlsendButtonLayout)
    public void sendFiles(View view) {
        // isWifiEnabled returns true in every case, after asking the system to turn Wi-Fi on if it
        // is off, so the next screen opens whatever that request does.
        if (isWifiEnabled()) {
            Intent sendFilesIntent = new Intent(this, SenderActivity.class);
            startActivity(sendFilesIntent);
            // Finishing removes this screen from the back stack, so leaving the next screen does
            // not return here.
            finish();
        }
    }

    @OnClick(R.id.rlReceiveButtonLayout)
    public void ReceiveFiles(View view) {
        if (isWifiEnabled()) {
            Intent receiveFilesIntent = new Intent(this, ReceivingFilesActivity.class);
            startActivity(receiveFilesIntent);
            finish();
        }
    }

    @OnClick(R.id.tv_save_proceed)
    public void saveAndProceed(View view) {
        if (!TextUtils.isEmpty(etUserInput.getText())) {
            // This local shadows the field, which keeps its earlier value. An empty input does
            // nothing at all.
            final String mUserName = etUserInput.getText().toString();
            setDeviceName(mUserName);
        }
    }

    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    private void showWelcomeScreen() {
        tvTitle.setText(getResources().getString(R.string.str_shareit_welcome));
        rlShareItUserLayout.setVisibility(View.VISIBLE);
        shareItMainLayout.setVisibility(View.GONE);

        // Prefills the field with the manufacturer and model joined by a hyphen.
        final String defautValue = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
        if (TextUtils.isEmpty(defautValue)) {
            final Account[] accounts = AccountManager.get(this).getAccounts();
            if (accounts.length > 0) {
                 etUserInput.setText(accounts[0].name);
            }
        } else {
            etUserInput.setText(defautValue);
        }
    }

    private void showSendScreen() {
        tvTitle.setText(getResources().getString(R.string.str_shareit_share));
        rlShareItUserLayout.setVisibility(View.GONE);
        shareItMainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The name is saved only after Wi-Fi Direct reports success; any failure clears the saved
     * name, so the next start shows the welcome screen again. Where the hidden call can't be made,
     * the send screen opens all the same, the phone keeping its own name.
     */
    public void setDeviceName(final String devName) {
        try {
            // WifiP2pManager.setDeviceName is a hidden API, so it is called via reflection
            Class[] paramTypes = new Class[3];
            paramTypes[0] = WifiP2pManager.Channel.class;
            paramTypes[1] = String.class;
            paramTypes[2] = WifiP2pManager.ActionListener.class;
            // getMethod finds only public methods; it looks on the runtime class for the exact
            // parameter types set above.
            Method setDeviceName = wifiP2pManager.getClass().getMethod("setDeviceName", paramTypes);

            setDeviceName.setAccessible(true);

            Object arglist[] = new Object[3];
            arglist[0] = wifiP2Channel;
            arglist[1] = devName;
            arglist[2] = new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {

                    PreferencesManager.getInstance().setMemoryZoneShareUserName(devName);
                    showSendScreen();
                }

                @Override
                public void onFailure(int reason) {
                    PreferencesManager.getInstance().setMemoryZoneShareUserName(null);
                    showWelcomeScreen();
                }
            };

            // The call returns at once; the outcome arrives later through the listener.
            setDeviceName.invoke(wifiP2pManager, arglist);

        } catch (NoSuchMethodException e) {
            PreferencesManager.getInstance().setMemoryZoneShareUserName(null);
            e.printStackTrace();
            showSendScreen();
        } catch (IllegalAccessException e) {
            PreferencesManager.getInstance().setMemoryZoneShareUserName(null);
            e.printStackTrace();
            showSendScreen();
        } catch (IllegalArgumentException e) {
            PreferencesManager.getInstance().setMemoryZoneShareUserName(null);
            e.printStackTrace();
            showSendScreen();
        } catch (InvocationTargetException e) {
            PreferencesManager.getInstance().setMemoryZoneShareUserName(null);
            e.printStackTrace();
            showSendScreen();
        }
    }

}
