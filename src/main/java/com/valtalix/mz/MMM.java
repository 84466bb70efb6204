package com.valtalix.mz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudServicesDialog;
import com.valtalix.mz.cloud.GoogleAccountWebLoginAsyncTask;
import com.valtalix.mz.cloud.boxnet.BoxnetWebloginAsyncTask;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.service.MMMScannerService;

/**
 * The main screen: the phone's storages (phone, SD card) and the added online storages, each
 * with its size and use. The file scanner runs when it opens; a storage opens its detail; the
 * cloud services button adds an online storage.
 */
public class MMM extends Activity {
    /** Set once a cloud sign-in has gone through in this run. */
    public static boolean isLoggedIn = false;

    private MemoryListAdapter mMemoryAdapter;
    private OnlineMemoryListAdapter mOnlineAdapter;

    private final BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmm);
        mMemoryAdapter = new MemoryListAdapter(this);
        mOnlineAdapter = new OnlineMemoryListAdapter(this);
        ListView memoryList = (ListView) findViewById(R.id.memory_list);
        ListView onlineList = (ListView) findViewById(R.id.online_list);
        memoryList.setAdapter(mMemoryAdapter);
        onlineList.setAdapter(mOnlineAdapter);
        AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StorageInfo info = (StorageInfo) parent.getItemAtPosition(position);
                Utils.launchDetail(MMM.this, info.storageType);
            }
        };
        memoryList.setOnItemClickListener(open);
        onlineList.setOnItemClickListener(open);
        findViewById(R.id.add_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudServicesDialog dialog = new CloudServicesDialog(MMM.this, CloudConstants.TYPE_ADD_SERVICE);
                dialog.setOwnerActivity(MMM.this);
                dialog.show();
            }
        });
        registerReceiver(mChangeReceiver, new IntentFilter(ProviderConstants.ACTION_MMM_CHANGE), RECEIVER_NOT_EXPORTED);
        Background.setForeground();
        refresh();
        // Settings' Backup settings row opens the backup wizard here
        if (savedInstanceState == null && getIntent().getBooleanExtra("launch_backup", false)) Utils.launchBackUp(this);
        startService(new Intent(this, MMMScannerService.class));
        int direct = getIntent().getIntExtra("sandisk.MM_DETAIL_DIRECT_MEMORYTYPE", -1);
        if (direct >= 0 && savedInstanceState == null) Utils.launchDetail(this, direct);
        // started for a plugged-in USB drive (OnTheGoReceiver, through Splash): its files are scanned once
        int first = getIntent().getIntExtra(CloudConstants.CLOUD_FIRST_ADDED, -1);
        if (first != -1 && savedInstanceState == null) CloudConstants.getCloudScanDialog(this, first, true).show();
    }

    /** Back from a cloud's sign-in: the new cloud's files are scanned once. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("launch_backup", false)) Utils.launchBackUp(this);
        int memType = intent.getIntExtra(CloudConstants.CLOUD_FIRST_ADDED, -1);
        if (memType != -1 && isLoggedIn) {
            CloudConstants.getCloudScanDialog(this, memType, true).show();
            isLoggedIn = false;
        }
    }

    /** A web sign-in page (request 78) has closed: the waiting sign-in goes on. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 78) {
            BoxnetWebloginAsyncTask.sLoginComplete = true;
            GoogleAccountWebLoginAsyncTask.sLoginComplete = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refresh() {
        mMemoryAdapter.clear();
        // the phone's storages here, the clouds (all of getCloudList) in the online list
        for (StorageInfo info : Utils.getAllMemoryList(this)) if (info.storageType <= 1) mMemoryAdapter.addItem(info);
        mOnlineAdapter.clear();
        for (StorageInfo info : Utils.getCloudList(this, false, -1)) mOnlineAdapter.addItem(info);
        mMemoryAdapter.notifyDataSetChanged();
        mOnlineAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mChangeReceiver);
        Background.setBackground();
        super.onDestroy();
    }
}
