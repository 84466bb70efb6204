/*
 * Lists the storage and cloud sources the app can use, split into connected and not-connected
 * groups, and starts mounting whichever one the user picks. refreshRoots rebuilds both maps from
 * StorageManager and posts updateRootViews, which shows or hides each section and feeds its
 * adapter. Picking a root either opens its info screen (onMountedRootSelected) or mounts it
 * (onRootSelected). A mount can detour through the GET_ACCOUNTS permission prompt, an activity
 * result or a later onResume, so the pick is kept in fields across those calls. The receiver
 * registered in onCreate and unregistered in onDestroy re-lists roots after USB or unmount
 * broadcasts.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.results.DeviceResult;
import com.valtalix.mz.backend.data.FileMetaData;
import com.valtalix.mz.backend.data.ResultCallback;
import com.valtalix.mz.backend.mount.MountInfo;
import com.valtalix.mz.backend.mount.errors.IntentRequiredError;
import com.valtalix.mz.backend.mount.errors.OperationError;
import com.valtalix.mz.backend.indexing.IndexingManager;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.adapter.MountedRootsAdapter;
import com.valtalix.mz.ui.adapter.NonMountedRootsAdapter;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.utils.ConstantUtils;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.HashMap;

public class AddCloudStorageActivity extends BaseActivity implements MountedRootsAdapter.OnRootSelectedListener, NonMountedRootsAdapter.OnNonMountedRootSelectedListener {

    /**
     * ButterKnife.bind in onCreate fills these fields and unbind nulls them, so they must stay
     * non-private for the binding class to assign them directly.
     */
    @BindView(R.id.toolBar)
    Toolbar toolBar;

    @BindView(R.id.tvToolbarTitle)
    TextViewCustomFont tvTitle;

    @BindView(R.id.tvConnected)
    TextViewCustomFont tvConnected;

    @BindView(R.id.rvMountedRoots)
    RecyclerView rvMountedRoots;

    @BindView(R.id.tvChooseRoot)
    TextViewCustomFont tvChooseRoot;

    @BindView(R.id.rvNonMountedRoots)
    RecyclerView rvNonMountedRoots;

    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;

    private MountedRootsAdapter mountedRootsAdapter;

    private NonMountedRootsAdapter nonMountedRootsAdapter;

    /**
     * refreshRoots puts each listed source into exactly one of these two maps, and each adapter is
     * handed the map object itself.
     */
    private HashMap<MemorySource, FileMetaData> mountedRoots = new HashMap<>();

    private HashMap<MemorySource, FileMetaData> nonMountedRoots = new HashMap<>();

    /**
     * Holds the Google Drive pick while the GET_ACCOUNTS prompt is open, so
     * onRequestPermissionsResult can replay onRootSelected with it.
     */
    private FileMetaData selectedFile;

    private MemorySource pendingPermissionSource;

    /**
     * Set on every pick so onResume can finish a Dropbox mount; onResume clears it only in the
     * Dropbox case.
     */
    private MemorySource lastMountSource;

    private boolean awaitingMountResult = false;
    /**
     * Read in readExtras; when either is true, a successful mount finishes this screen with a
     * result instead of staying on it.
     */
    private boolean fileSelectionBackup;
    private boolean fileSelectionWhatsappCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any bound view is touched below, since the view fields stay null until
        // binding.
        ButterKnife.bind(this);

        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        rvMountedRoots.setLayoutManager(new LinearLayoutManager(this));
        rvNonMountedRoots.setLayoutManager(new LinearLayoutManager(this));

        refreshRoots();

        // The receiver reacts to all three actions the same way, by re-listing roots after a
        // delay.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");

        registerReceiver(usbReceiver, intentFilter);

        AnalyticsTracker.getInstance().trackScreen("Add Storage or Cloud");

    }

    @Override
    public void readExtras() {
        // Both flags default to false when the launching intent lacks the extra.
        fileSelectionBackup = getIntent().getBooleanExtra("isFileSelectionBackup", false);
        fileSelectionWhatsappCopy = getIntent().getBooleanExtra("isFileSelectionWhatsappCopy", false);
    }

    @Override
    public boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_cloud_or_storage;
    }

    @OnClick(R.id.imgBack)
    public void onBackClick(View view) {
        onBackPressed();
    }

    private void refreshRoots() {
        StorageManager storageManager = StorageManager.getInstance();

        // The maps are cleared in place rather than replaced, so the objects already held by the
        // adapters are refilled before setRoots is called again.
        if (mountedRoots != null && !mountedRoots.isEmpty()) mountedRoots.clear();
        if (nonMountedRoots != null && !nonMountedRoots.isEmpty()) nonMountedRoots.clear();

        for (MemorySource memorySource : MemorySource.values()) {
            // Apps, internal storage and the SD card never appear on this screen; every other
            // MemorySource value lands in one of the two maps.
            if (memorySource == MemorySource.APPS || memorySource == MemorySource.INTERNAL || memorySource == MemorySource.SDCARD)
                continue;

            FileMetaData fileMetaData = storageManager.getFileMetaData(memorySource);

            if (storageManager.isConnected(fileMetaData)) mountedRoots.put(memorySource, fileMetaData);
            else nonMountedRoots.put(memorySource, fileMetaData);

        }

        // refreshRoots is also called from the mount callback and a Handler, so view changes go
        // through runOnUiThread, which runs at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRootViews();
            }
        });
    }

    /**
     * Each section is hidden when its map is empty and shown otherwise. The adapter is built on
     * the first non-empty pass and later just given the map via setRoots. For example, after the
     * last unconnected source mounts, nonMountedRoots is empty, so tvChooseRoot and its list go
     * GONE while the old adapter is kept for reuse.
     */
    private void updateRootViews() {
        if (mountedRoots.isEmpty()) {
            tvConnected.setVisibility(View.GONE);
            rvMountedRoots.setVisibility(View.GONE);
        }

        if (nonMountedRoots.isEmpty()) {
            tvChooseRoot.setVisibility(View.GONE);
            rvNonMountedRoots.setVisibility(View.GONE);
        }

        if (!mountedRoots.isEmpty()) {
            tvConnected.setVisibility(View.VISIBLE);
            rvMountedRoots.setVisibility(View.VISIBLE);

            if (mountedRootsAdapter == null) {
                mountedRootsAdapter = new MountedRootsAdapter(mountedRoots, this, this);
                rvMountedRoots.setAdapter(mountedRootsAdapter);
            } else
                mountedRootsAdapter.setRoots(mountedRoots);
        }

        if (!nonMountedRoots.isEmpty()) {
            tvChooseRoot.setVisibility(View.VISIBLE);
            rvNonMountedRoots.setVisibility(View.VISIBLE);

            if (nonMountedRootsAdapter == null) {
                nonMountedRootsAdapter = new NonMountedRootsAdapter(nonMountedRoots, this, this);
                rvNonMountedRoots.setAdapter(nonMountedRootsAdapter);
            } else nonMountedRootsAdapter.setRoots(nonMountedRoots);
        }
    }

    @Override
    public void onMountedRootSelected(FileMetaData item, int position, MemorySource memorySource) {
        Intent intent = new Intent(AddCloudStorageActivity.this, StorageInfoActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable requires both MemorySource and FileMetaData to stay Serializable.
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putSerializable("fileMetaData", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is consumed on the first resume after a pick, so later resumes do nothing. Only
        // Dropbox is completed here, by calling handleActivityResult with request code 0, result
        // code 0 and no data, unlike the Google Drive path in onActivityResult, which forwards
        // real values.
        if(awaitingMountResult) {
            awaitingMountResult = false;
            if (lastMountSource != null) {
                if (lastMountSource == MemorySource.DROPBOX) {
                    StorageManager storageManager = StorageManager.getInstance();
                    FileMetaData rootFolder = storageManager.getFileMetaData(MemorySource.DROPBOX);
                    storageManager.handleActivityResult(rootFolder, 0, 0, null);
                    lastMountSource = null;
                }
            }
        }
    }


    @Override
    public void onRootSelected(FileMetaData item, int position, MemorySource mOperationSource) {
        // State from any earlier pick is reset first. awaitingMountResult is set before the early
        // returns below, so even a permission prompt or FenneDex redirect arms the onResume check.
        pendingPermissionSource = null;
        selectedFile = null;
        awaitingMountResult = true;
        lastMountSource = mOperationSource;

        final MemorySource source = mOperationSource;
        // On API 23 and up, Google Drive needs GET_ACCOUNTS granted at runtime. When it is
        // missing, the pick is stored and the flow restarts from onRequestPermissionsResult
        // instead of mounting now.
        if (source == MemorySource.GOOGLEDRIVE && ContextCompat.checkSelfPermission(AddCloudStorageActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            selectedFile = item;
            pendingPermissionSource = mOperationSource;
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, ConstantUtils.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
            return;
        }

        // When preferences say FenneDex is not connected, the user is sent to an explanation
        // screen and no mount is attempted.
        if(AppPreferences.getInstance().isFenneDexNotConnected() && source.equals(MemorySource.FENNEDEX)) {
            startActivity(new Intent(AddCloudStorageActivity.this, FenneDexNotConnectedActivity.class));
            return;
        }

        ResultCallback<DeviceResult> cloudCallback = new ResultCallback<DeviceResult>() {
            @Override
            public void onSuccess(DeviceResult result) {
                MemorySource memorySource = result.getMemorySource();
                MountInfo mountInfo = result.getMountInfo();

                // Results for another source or without mount info are ignored, so a stray
                // callback cannot record the wrong account.
                if (memorySource != null && source == memorySource && mountInfo != null) {
                    // On success, the code starts indexing, saves account name, email and photo
                    // under this source, re-lists roots, broadcasts CLOUD_MOUNTED, then records
                    // feedback and analytics events.
                    IndexingManager.getInstance().startIndexing(source);

                    AppPreferences.getInstance().setAccountName(source,mountInfo.getAccountName());
                    AppPreferences.getInstance().setAccountEmail(source,mountInfo.getAccountEmail());
                    AppPreferences.getInstance().setAccountPhoto(source,mountInfo.getAccountPhoto());
                    refreshRoots();

                    // CLOUD_MOUNTED is not in this screen's own filter, so the receiver here does
                    // not react to it.
                    Intent Intent = new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_MOUNTED");
                    sendBroadcast(Intent);

                    if (AppPreferences.getInstance().isApptentiveEnabled()){
                        if (memorySource == MemorySource.FENNEDEX){
                            Apptentive.engage(BaseApp.getContext(),"event_dual_drive_plugged_in");
                        } else {
                            Apptentive.engage(BaseApp.getContext(), "event_cloud_account_setup");
                        }
                    }
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.getInstance().getEventName(memorySource));

                    // When opened to choose a backup or WhatsApp-copy target, the screen returns
                    // CLOUD_REQUEST_CODE with an empty intent and closes right after the first
                    // successful mount.
                    if(fileSelectionBackup || fileSelectionWhatsappCopy) {
                        Intent returnIntent = new Intent();
                        setResult(ConstantUtils.CLOUD_REQUEST_CODE, returnIntent);
                        finish();
                        return;
                    }
                }
            }

            @Override
            public void onError(OperationError error) {
                // An IntentRequiredError carries an intent to launch for a result, except
                // document-tree requests, which are not started here. Only request codes 1000 to
                // 1002 are forwarded in onActivityResult. Other errors only redirect to the
                // FenneDex screen when they match a FenneDex pick.
                if (error instanceof IntentRequiredError) {
                    IntentRequiredError intentRequiredError = (IntentRequiredError) error;
                    if (!intentRequiredError.getIntent().getAction().equals("android.intent.action.OPEN_DOCUMENT_TREE")) {
                        startActivityForResult(intentRequiredError.getIntent(), intentRequiredError.getRequestCode());
                    }
                } else {
                    MemorySource memorySource = error.getMemorySource();
                    if (memorySource != null && source == memorySource && source.equals(MemorySource.FENNEDEX)) {
                        startActivity(new Intent(AddCloudStorageActivity.this, FenneDexNotConnectedActivity.class));
                    }
                }
            }
        };

        StorageManager.getInstance().mount(AddCloudStorageActivity.this, item, mOperationSource, cloudCallback);
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted with a stored pick, the mount is replayed; the position passed is 0, which
        // onRootSelected does not use. Denied with no rationale to show, a dialog offers the app
        // settings page. Denied otherwise, a snackbar explains. An empty result array gets the
        // mounting error snackbar.
        if (requestCode == ConstantUtils.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(selectedFile != null && pendingPermissionSource != null)
                    onRootSelected(selectedFile, 0, pendingPermissionSource);
                else
                    showSnackbar(getResources().getString(R.string.error_mounting));
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
                    // The dialog cannot be dismissed by tapping outside; OK opens this app's
                    // system details page so the permission can be granted there.
                    MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.str_permission_denied), getResources().getString(R.string.str_google_drive_permission_desc), getResources().getString(R.string.str_ok), "");
                    dialog.setCancelable(false);
                    dialog.setListener(new MessageDialog.MessageListener() {
                        @Override
                        public void onOk() {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    // The snackbar is shown only when the first requested permission is
                    // GET_ACCOUNTS, matching what onRootSelected asked for.
                    if (Manifest.permission.GET_ACCOUNTS.equals(permissions[0]))
                        showSnackbar(getResources().getString(R.string.str_google_drive_permission));
                }
            } else showSnackbar(getResources().getString(R.string.error_mounting));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StorageManager storageManager = StorageManager.getInstance();
        // Codes 1000, 1001 and 1002 are all handed to StorageManager with the Google Drive root;
        // any other code is ignored.
        switch (requestCode) {
            case 1000:
            case 1001:
            case 1002:
                FileMetaData rootFolder = storageManager.getFileMetaData(MemorySource.GOOGLEDRIVE);
                storageManager.handleActivityResult(rootFolder, requestCode, resultCode, data);
                break;
            default:
                // nop
        }
    }

    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED") || intent.getAction().equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED") || intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                // new Handler() binds to the looper of the thread running onReceive. The re-list
                // runs one second after any of the three actions.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ACTION_USB_DEVICE_DETACHED", "ACTION_USB_DEVICE_DETACHED");
                        AddCloudStorageActivity.this.refreshRoots();
                    }
                }, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // against a destroyed activity.
        unregisterReceiver(usbReceiver);
    }

}
