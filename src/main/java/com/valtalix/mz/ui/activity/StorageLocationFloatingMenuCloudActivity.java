/*
 * Lists four cloud providers and either reports the one tapped or signs in to it before reporting
 * it. A plain item tap posts a sticky ShowStorageLocationEvent, posts CloseStorageFloatingMenu so
 * the parent menu closes, and then finishes. A login tap starts a mount through DataManager via
 * BusCallback.request and keeps the returned operation id in mOperationIdList. The result comes
 * back as a MountedSourceEvent or ErrorEvent with that id. A NeedsExternalAuthorizationError
 * launches the sign-in activity, and its result goes back to DataManager for mLoginSource's root.
 * Google Drive first needs the GET_ACCOUNTS permission, which is requested through
 * EasyPermissions.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.NavigationItem;
import com.valtalix.mz.ui.adapter.StorageLocationCloudAdapter;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.events.CloseStorageFloatingMenu;
import com.valtalix.mz.ui.events.CloudBackPressEvent;
import com.valtalix.mz.ui.events.LocalyticsNewIntent;
import com.valtalix.mz.ui.events.ShowStorageLocationEvent;
import com.valtalix.mz.ui.model.StorageLocationItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class StorageLocationFloatingMenuCloudActivity extends BaseActivity implements StorageLocationCloudAdapter.RecyclerViewClickListener, EasyPermissions.PermissionCallbacks {

    @BindView(R.id.tv_toolbar_title)
    TextViewCustomFont tvToolbarTitle;

    @BindView(R.id.rv_cloud_storage_item)
    RecyclerView rvCloudStorageItem;

    @BindView(R.id.ll_cloud_main_content)
    LinearLayout llMainContent;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private StorageLocationCloudAdapter mStorageLocationAdapter;
    /**
     * The toolbar title resource comes from the "storageCloudSocialItem" extra and is -1 when that
     * extra is absent.
     */
    private int mStrResId;
    private ProgressDialog progressDialog;
    /**
     * This is the tab passed in under "tabSelected". It is echoed back in CloudBackPressEvent, and
     * it is null when the extra is missing.
     */
    private NavigationItem mNavigationItem = null;

    private int[] imgResIdArray = {R.drawable.storageusage_box, R.drawable.storageusage_dropbox,
            R.drawable.storageusage_googledrive, R.drawable.storageusage_onedrive,};
    private int[] stringResIdArray = {R.string.box_storage_name, R.string.dropbox_storage_name,
            R.string.google_drive_storage_name, R.string.one_drive_storage_name};
    //Keep the entries corresponding to each of the string constants defined above in the same order
    private MemorySource[] memorySourceResIdArray = {MemorySource.BOX, MemorySource.DROPBOX,
            MemorySource.GOOGLEDRIVE, MemorySource.ONEDRIVE};

    /**
     * This request code lets onPermissionsGranted and onPermissionsDenied tell the Google Drive
     * account request apart from other permission requests.
     */
    private final int REQUEST_PERMISSION_GET_ACCOUNTS = 3003;
    /**
     * Holds the ids of mounts started here. Events carrying any other id are ignored, and while
     * the list is non-empty onResume treats a sign-in as in progress.
     */
    protected List<String> mOperationIdList = new ArrayList<>();
    /** The source whose sign-in was started here, whose adapter gets the sign-in page's answer. */
    private MemorySource mLoginSource;


    @Override
    public void readIntentExtras() {
        mStrResId = getIntent().getIntExtra("storageCloudSocialItem", -1);
        mNavigationItem = (NavigationItem) getIntent().getSerializableExtra("tabSelected");
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvToolbarTitle.setText(getResources().getString(mStrResId));
        rvCloudStorageItem.setLayoutManager(new LinearLayoutManager(this));
        mStorageLocationAdapter = new StorageLocationCloudAdapter(StorageLocationFloatingMenuCloudActivity.this, getAllCloudStorageItems(), StorageLocationFloatingMenuCloudActivity.this);
        rvCloudStorageItem.setAdapter(mStorageLocationAdapter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_location_cloud;
    }

    @OnClick(R.id.img_back)
    public void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The CloudBackPressEvent is posted even though super has already begun finishing this
        // screen, so listeners learn which tab to return to.
        super.onBackPressed();
        EventBus.getDefault().post(new CloudBackPressEvent(mNavigationItem));
    }

    private List<StorageLocationItem> getAllCloudStorageItems() {
        List<StorageLocationItem> storageLocationItemList = new ArrayList<>();
        // The loop is bounded by imgResIdArray.length, which is four, so the string and
        // MemorySource arrays must have at least as many entries in the same order.
        for (int iCount = 0; iCount < imgResIdArray.length; iCount++) {
            StorageLocationItem data = new StorageLocationItem(imgResIdArray[iCount], stringResIdArray[iCount], memorySourceResIdArray[iCount]);
            storageLocationItemList.add(data);
        }
        return storageLocationItemList;
    }

    @Override
    public void onItemClick(View v, int position, MemorySource memorySource) {
        // The parent floating menu is still open underneath, so CloseStorageFloatingMenu closes
        // it, and finish() closes this screen.
        EventBus.getDefault().postSticky(new ShowStorageLocationEvent(memorySource));
        EventBus.getDefault().post(new CloseStorageFloatingMenu());
        finish();
    }

    @Override
    public void onLoginClick(View v, int position, MemorySource mMemorySource) {
        // The source is stored before any branch. onActivityResult and onResume read it later,
        // including when the mount is delayed until the permission is granted.
        mLoginSource = mMemorySource;
        if (mMemorySource == MemorySource.GOOGLEDRIVE) {
            if (!EasyPermissions.hasPermissions(StorageLocationFloatingMenuCloudActivity.this, Manifest.permission.GET_ACCOUNTS)) {
                // When the permission is missing, nothing is mounted here. The mount for Google
                // Drive starts in onPermissionsGranted once the user agrees.
                EasyPermissions.requestPermissions(StorageLocationFloatingMenuCloudActivity.this, getResources().getString(R.string.str_google_drive_permission),
                        REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
            } else {
                DataManager dataManager = DataManager.getInstance();
                // BusCallback.request returns the operation's id, and storing it lets the
                // MountedSourceEvent and ErrorEvent handlers pick out this mount's outcome.
                mOperationIdList.add(BusCallback.request(cb -> dataManager.mount(this, dataManager.getRootForMemorySource(MemorySource.GOOGLEDRIVE), MemorySource.GOOGLEDRIVE, cb)));
            }

        } else {
            DataManager dataManager = DataManager.getInstance();
            mOperationIdList.add(BusCallback.request(cb -> dataManager.mount(this, dataManager.getRootForMemorySource(mMemorySource), mMemorySource, cb)));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the account request made for Google Drive leads to a mount, and it always mounts
        // Google Drive.
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
            DataManager dataManager = DataManager.getInstance();
            mOperationIdList.add(BusCallback.request(cb -> dataManager.mount(this, dataManager.getRootForMemorySource(MemorySource.GOOGLEDRIVE), MemorySource.GOOGLEDRIVE, cb)));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
            // On denial no mount starts, so mOperationIdList stays as it was and no result event
            // arrives.
            Toast.makeText(this, getResources().getString(R.string.str_no_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions maps the raw grant results to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, StorageLocationFloatingMenuCloudActivity.this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the sign-in page's answer, to the adapter that waits for it
        DataManager.getInstance().onActivityResult(DataManager.getInstance().getRootForMemorySource(mLoginSource), requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DataManager is told only while a mount started here is still waiting, for example when
        // the user comes back from an external sign-in page.
        if (!mOperationIdList.isEmpty()) DataManager.getInstance().onSignInScreenResumed(mLoginSource);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSourceEvent event) {
        // The id check makes mounts started elsewhere leave this screen alone.
        if (mOperationIdList.contains(event.getId())) {
            mOperationIdList.remove(event.getId());
            // This ends the same way as onItemClick: the mounted source is posted as sticky, the
            // parent menu is closed and then this screen finishes.
            EventBus.getDefault().postSticky(new ShowStorageLocationEvent(event.getMemorySource()));
            EventBus.getDefault().post(new CloseStorageFloatingMenu());
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        if (mOperationIdList.contains(event.getId())) {
            com.valtalix.mz.backend.model.error.Error error = event.getError();

            // Authorization errors carry their own intent and request code. The id stays in the
            // list, so the event that follows the sign-in is still matched here.
            if (error != null && error instanceof NeedsExternalAuthorizationError) {
                NeedsExternalAuthorizationError needsExternalAuthorizationError = (NeedsExternalAuthorizationError) error;
                startActivityForResult(needsExternalAuthorizationError.getIntent(), needsExternalAuthorizationError.getRequestCode());
            } else {
                // Any other error ends the operation. Removing the id stops onResume from treating
                // a sign-in as pending, and the message is shown in a Snackbar.
                mOperationIdList.remove(event.getId());
                Snackbar.make(llMainContent, event.getError().getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocalyticsNewIntent event) {
        // Each LocalyticsNewIntent event closes this screen on the main thread.
        finish();
    }

}
