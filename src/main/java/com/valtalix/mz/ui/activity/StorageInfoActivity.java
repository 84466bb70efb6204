/*
 * Shows the details of one storage source: its name and icon, free space out of total with a usage
 * bar, and the signed-in account's name, email and photo. A sign-out action is shown for every
 * source except FENNEDEX. The source comes from intent extras read in readIntentExtras. onCreate
 * asks StorageManager for memory info asynchronously and records the returned operation id in
 * pendingStorageViews, so the callback knows which view to fill in. Sign-out first asks for
 * confirmation. On success it broadcasts an unmount action, clears the source's index and saved
 * account details, and closes the screen. A receiver registered in onCreate and unregistered in
 * onDestroy closes the screen when a detach broadcast arrives while FENNEDEX is shown.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.indexing.IndexingManager;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.results.MemoryInfoResult;
import com.valtalix.mz.backend.results.SpaceInfo;
import com.valtalix.mz.backend.results.errors.OperationError;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.utils.SizeFormatter;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.LinkedHashMap;

public class StorageInfoActivity extends BaseActivity {
    /**
     * Display name of the source, reused in the title, the sign-out labels and the confirmation
     * dialog text.
     */
    String storageName;
    /**
     * Used as the fragment tag when the sign-out dialog is shown.
     */
    private final String logTag = StorageInfoActivity.class.getCanonicalName();
    @BindView(R.id.toolBar)
    Toolbar toolBar;
    @BindView(R.id.imgStorageType)
    ImageView imgStorageType;
    @BindView(R.id.tvToolbarTitle)
    TextViewCustomFont tvTitle;
    @BindView(R.id.tvStorageStatus)
    TextViewCustomFont tvStorageStatus;
    @BindView(R.id.progressbarOverallStorage)
    ProgressBar progressbarOverallStorage;
    @BindView(R.id.tvAccountName)
    TextViewCustomFont tvAccountName;
    @BindView(R.id.imgProfilePic)
    ImageView imgProfilePic;
    @BindView(R.id.tvAccountEmail)
    TextViewCustomFont tvAccountEmail;
    @BindView(R.id.btnSignOut)
    TextViewCustomFont btnSignOut;
    @BindView(R.id.tvLogOutWarning)
    TextViewCustomFont tvLogOutWarning;
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;
    private MemorySource storageType;
    /**
     * Maps each outstanding memory-info operation id to the view that should show its result.
     * Entries are removed on success or error, and results for ids not in the map are ignored.
     */
    private LinkedHashMap<String, TextViewCustomFont> pendingStorageViews = new LinkedHashMap<>();
    private FileMetaData fileMetaData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must happen before any @BindView field below is used, or those fields are still
        // null.
        ButterKnife.bind(this);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The receiver listens for an app-specific action string rather than the platform USB
        // detach action, so only senders that use this exact string close the screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(usbDetachReceiver, filter);

        storageName = getResources().getString(getStorageNameRes(storageType));
        tvTitle.setText(storageName);
        // FENNEDEX has no account to sign out of, so the sign-out button and its warning are
        // hidden; other sources get labels that include the storage name.
        if (isFenneDex()) {
            btnSignOut.setVisibility(View.GONE);
            tvLogOutWarning.setVisibility(View.GONE);
        } else {
            btnSignOut.setVisibility(View.VISIBLE);
            tvLogOutWarning.setVisibility(View.VISIBLE);
            btnSignOut.setText(getResources().getString(R.string.str_signout, storageName));
            tvLogOutWarning.setText(getResources().getString(R.string.str_signout_desc, storageName));
        }

        imgStorageType.setImageResource(MemorySourceHelper.getInstance().getIconRes(storageType));
        int text_color = getResources().getColor(R.color.box_accent);

        // A "calculating" placeholder is shown until the memory-info callback replaces it.
        final CharSequence noOfFiles = getResources().getText(R.string.str_calculating);
        tvStorageStatus.setText(noOfFiles);

        //create result callback
        ResultCallback memoryCallback = new ResultCallback<MemoryInfoResult>() {
            @Override
            public void onSuccess(MemoryInfoResult result) {
                String operationID = result.getOperationId();
                // Only a pending id is handled, so a result for an unknown or already handled
                // operation changes nothing.
                if (pendingStorageViews.containsKey(operationID)) {
                    final TextViewCustomFont storageView = pendingStorageViews.get(operationID);
                    SpaceInfo spaceInfo = result.getSpaceInfo();
                    // Example: used 30 and total 64 (same units) give 34 available, and the bar
                    // shows ceil(30/64*100) = ceil(46.875) = 47.
                    final long usedSpace = spaceInfo.getUsedSpace();
                    final long totalSpace = spaceInfo.getTotalSpace();

                    final String totalStorageFormatted = SizeFormatter.getInstance().formatSize(totalSpace);

                    // Free space is clamped to 0 when the reported used space exceeds the total,
                    // so a negative size is never formatted.
                    final String availableSpaceFormatted =
                            SizeFormatter.getInstance().formatSize((totalSpace - usedSpace) < 0 ? 0 : (totalSpace - usedSpace));

                    // The view and progress bar updates are posted to the main thread, whichever
                    // thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            storageView.setText(Html.fromHtml(getResources().getString(R.string.str_available_of,
                                    availableSpaceFormatted, totalStorageFormatted)));
                            progressbarOverallStorage.setProgress(computeUsagePercent(usedSpace, totalSpace));
                        }
                    });
                    pendingStorageViews.remove(operationID);
                }
            }

            @Override
            public void onError(OperationError error) {
                String operationID = error.getOperationId();
                if (pendingStorageViews.containsKey(operationID)) {
                    pendingStorageViews.remove(operationID);
                }
            }
        };

        // The id returned here is the key the callback later receives in its result or error,
        // which ties the answer back to tvStorageStatus.
        String operationId = StorageManager.getInstance().getMemoryInfo(memoryCallback, storageType);
        pendingStorageViews.put(operationId, tvStorageStatus);

        tvAccountName.setText(getAccountName(storageType));
        tvAccountEmail.setText(getAccountEmail(storageType));
        String accountPhotoUri = getAccountPhoto(storageType);

        // Crops the profile picture to an oval with a 3 dp black border; the same transformation
        // is applied to a real photo and to the fallback drawable.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(30)
                .borderColor(Color.BLACK)
                .borderWidthDp(3)
                .oval(true)
                .build();


        // With no saved photo URI, the bundled placeholder drawable is loaded directly instead of
        // a remote image.
        if (!TextUtils.isEmpty(accountPhotoUri)) {
            Uri accountPhoto = Uri.parse(accountPhotoUri);

            Picasso.with(this)
                    .load(accountPhoto)
                    .placeholder(R.drawable.photo)
                    .error(R.drawable.photo)
                    .centerInside()
                    .resize(getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height),
                            getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height))
                    .transform(transformation)
                    .priority(Picasso.Priority.HIGH)
                    .into(imgProfilePic, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            imgProfilePic.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            imgProfilePic.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            Picasso.with(this)
                    .load(R.drawable.photo)
                    .centerInside()
                    .resize(getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height),
                            getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height))
                    .transform(transformation)
                    .into(imgProfilePic);
        }
    }

    @Override
    public void readIntentExtras() {
        // The source and file metadata arrive as serializable extras under these keys; a missing
        // extra leaves the field null.
        storageType = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
        fileMetaData = (FileMetaData) getIntent().getSerializableExtra("fileMetaData");
    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_info;
    }

    @OnClick(R.id.backIcon)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.btnSignOut)
    public void onSignOutClick(View view) {
        // The storage name fills the title and both placeholders of the confirmation message;
        // cancelling does nothing.
        String title = getResources().getString(R.string.signout_title, storageName);

        MessageDialog dialog = MessageDialog.newInstance(title, getResources().getString(R.string.str_signout_message, storageName,
                storageName), getResources().getString(R.string.signout), getResources().getString(R.string.str_cancel));

        dialog.setListener(new MessageDialog.MessageListener() {
            @Override
            public void onPositiveClick() {
                ResultCallback signoutCallback = new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Other components are told the cloud source was unmounted before its
                        // local index and account details are cleared.
                        Intent intent = new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
                        sendBroadcast(intent);
                        IndexingManager.getInstance().clearIndex(storageType);
                        // Saving null makes getAccountName, getAccountEmail and getAccountPhoto
                        // return empty strings for this source afterwards.
                        AppPreferences.getInstance().setAccountName(storageType, null);
                        AppPreferences.getInstance().setAccountEmail(storageType, null);
                        AppPreferences.getInstance().setAccountPhoto(storageType, null);
                        finish();
                    }

                    @Override
                    public void onError(OperationError error) {
                        // A failed sign-out keeps the screen open and shows the error message in a
                        // short snackbar.
                        showSnackbar(error.getMessage());
                    }
                };

                StorageManager storageManager = StorageManager.getInstance();
                // The adapter for the current source is looked up from StorageManager and passed
                // in together with the callback.
                storageManager.signOut(storageManager.getStorageAdapter(storageType), signoutCallback);
            }

            @Override
            public void onNegativeClick() {
            }
        });

        dialog.show(getSupportFragmentManager(), logTag);
    }

    /**
     * Falls back to the internal storage name for any source value not listed in the switch.
     */
    private int getStorageNameRes(MemorySource memorySource) {
        int nameRes = R.string.internal_storage_name;
        switch (memorySource) {
            case INTERNAL:
                nameRes = R.string.internal_storage_name;
                break;
            case SDCARD:
                nameRes = R.string.external_storage_name;
                break;
            case FENNEDEX:
                nameRes = R.string.dual_drive_storage_name;
                break;
            case BOX:
                nameRes = R.string.box_storage_name;
                break;
            case DROPBOX:
                nameRes = R.string.dropbox_storage_name;
                break;
            case GOOGLEDRIVE:
                nameRes = R.string.google_drive_storage_name;
                break;
            case ONEDRIVE:
                nameRes = R.string.one_drive_storage_name;
                break;
        }
        return nameRes;
    }

    /**
     * Rounds up, so any nonzero usage below 1% still shows as 1; for example, used 1 of total 1000
     * gives ceil(0.1) = 1.
     */
    private int computeUsagePercent(long used, long total) {
        return (int) (Math.ceil((used / (double) total) * 100));
    }

    /**
     * A missing value becomes an empty string, so the text view shows nothing instead of "null".
     */
    private String getAccountName(MemorySource memorySource) {
        String accountName = AppPreferences.getInstance().getAccountName(memorySource);
        if (accountName == null) {
            return "";
        } else {
            return accountName;
        }
    }

    private String getAccountEmail(MemorySource memorySource) {
        String accountEmail = AppPreferences.getInstance().getAccountEmail(memorySource);
        if (accountEmail == null) {
            return "";
        } else {
            return accountEmail;
        }
    }

    private String getAccountPhoto(MemorySource memorySource) {
        String accountPhoto = AppPreferences.getInstance().getAccountPhoto(memorySource);
        if (accountPhoto == null) {
            return "";
        } else {
            return accountPhoto;
        }
    }

    private void showSnackbar(String message) {
        Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbDetachReceiver);
    }

    /**
     * Returns false when no source was passed in.
     */
    private boolean isFenneDex() {
        return storageType != null && storageType == MemorySource.FENNEDEX;
    }

    /**
     * Closes the screen only when the shown source is FENNEDEX. Other sources ignore the
     * broadcast, as does a screen with no source set.
     */
    public BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                if (storageType != null) {
                    if (storageType == MemorySource.FENNEDEX) {
                        finish();
                    }
                }
            }
        }
    };
}
