/*
 * Shows one storage location's details: its name and icon, free and total space with a usage bar,
 * and the signed-in account with a round profile picture. onCreate reads the location passed in
 * the intent and asks StorageManager2 for its space without blocking. It then stores the status
 * view in pendingStatusViews under the returned request id, so the result callback can find and
 * fill that view. Account name, email and photo URL come from AppPreferences. A registered
 * receiver closes the screen when the USB detach broadcast arrives while StorageLocation.FENNEDEX
 * is shown. For other locations, a confirmed sign-out asks StorageManager2 to sign out, then
 * clears the index and the stored account data.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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

import app.permission.StorageManager2;

import com.google.android.material.snackbar.Snackbar;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import indexing.Indexer;

import java.util.LinkedHashMap;

import app.util.FileIconProvider;
import app.util.FileSizeFormatter;

import album.Span;
import album.SpanResult;

import app.browse.TreeNode;

import model.StorageLocation;

import app.backup2.AppPreferences;

import base.BaseActivity;

public class StorageInfoActivity extends BaseActivity {
    @BindView(R.id.toolBar)
    Toolbar toolBar;
    @BindView(R.id.tvToolbarTitle)
    TextViewCustomFont tvTitle;
    @BindView(R.id.imgStorageType)
    ImageView imgStorageType;
    @BindView(R.id.tvStorageStatus)
    TextViewCustomFont tvStorageStatus;
    @BindView(R.id.progressbarOverallStorage)
    ProgressBar progressbarOverallStorage;
    @BindView(R.id.imgProfilePic)
    ImageView imgProfilePic;
    @BindView(R.id.tvAccountName)
    TextViewCustomFont tvAccountName;
    @BindView(R.id.tvAccountEmail)
    TextViewCustomFont tvAccountEmail;
    @BindView(R.id.btnSignOut)
    TextViewCustomFont btnSignOut;
    @BindView(R.id.tvLogOutWarning)
    TextViewCustomFont tvLogOutWarning;
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;
    private album.FileItem fileMetaData;
    /**
     * Set from the memorySourceString extra in readIntentExtras. It must be non-null before
     * onCreate calls getStorageNameResId, because that switch throws on null.
     */
    private StorageLocation memorySource;
    /**
     * Maps a space request id to the view waiting for its result. An entry is removed once it is
     * answered or fails, so a repeated result for the same id changes nothing.
     */
    private LinkedHashMap<String, TextViewCustomFont> pendingStatusViews = new LinkedHashMap<>();
    /**
     * Fragment tag for the sign-out dialog.
     */
    private final String canonicalName = StorageInfoActivity.class.getCanonicalName();
    String storageName;

    /**
     * Registered in onCreate and unregistered in onDestroy. It closes only a
     * StorageLocation.FENNEDEX screen; other locations stay open after a detach.
     */
    public BroadcastReceiver usbDetachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                if (memorySource != null && memorySource == StorageLocation.FENNEDEX) {
                    finish();
                }
            }
        }
    };

    @Override
    public void readIntentExtras() {
        memorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
        fileMetaData = (album.FileItem) getIntent().getSerializableExtra("fileMetaData");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        // From API 33, registration must state whether the receiver is exported.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbDetachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbDetachReceiver, filter);
        }

        storageName = getResources().getString(getStorageNameResId(memorySource));
        tvTitle.setText(storageName);
        // StorageLocation.FENNEDEX gets neither a sign-out button nor a warning. Every other
        // location shows both, with the storage name inserted into the text.
        if (isFenneDex()) {
            btnSignOut.setVisibility(View.GONE);
            tvLogOutWarning.setVisibility(View.GONE);
        } else {
            btnSignOut.setVisibility(View.VISIBLE);
            tvLogOutWarning.setVisibility(View.VISIBLE);
            btnSignOut.setText(getResources().getString(R.string.str_signout, storageName));
            tvLogOutWarning.setText(getResources().getString(R.string.str_signout_desc, storageName));
        }

        imgStorageType.setImageResource(FileIconProvider.getInstance().getStorageIcon(memorySource));
        // Placeholder text that stays until the space result replaces it.
        tvStorageStatus.setText(getResources().getText(R.string.str_calculating));
        files.ResultCallback<SpanResult> statusCallback = new files.ResultCallback<SpanResult>() {
            @Override
            public void onError(TreeNode treeNode) {
                // Failures are keyed by the node's name. The entry is dropped only if that name
                // equals the request id stored below, and the status keeps the calculating text.
                String key = treeNode.getName();
                if (pendingStatusViews.containsKey(key)) {
                    pendingStatusViews.remove(key);
                }
            }

            @Override
            public void onSuccess(SpanResult spanResult) {
                // Read on the UI thread, after onCreate has stored the request id below.
                runOnUiThread(() -> {
                String key = spanResult.getRequestId();

                if (pendingStatusViews.containsKey(key)) {
                    TextViewCustomFont tVStatus = pendingStatusViews.get(key);
                    Span span = spanResult.getSpan();
                    // start acts as the used amount and end as the total. The text shows end -
                    // start free out of end, and the bar shows start as a share of end.
                    long start = span.getStart();
                    long end = span.getEnd();
                    String strALlSpace = FileSizeFormatter
                            .getInstance()
                            .formatSize(end, memorySource.getMemorySourceUnitKBSize());
                    long availableSpace = end - start;
                    // Clamped so that usage above the total shows zero free rather than a negative
                    // size. For example, start 1100 and end 1000 gives 0.
                    if (availableSpace < 0) {
                        availableSpace = 0;
                    }
                    String strAvailabelSpace = FileSizeFormatter
                            .getInstance()
                            .formatSize(availableSpace, memorySource.getMemorySourceUnitKBSize());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The formatted string goes through Html.fromHtml, so any markup in
                            // str_available_of is rendered rather than shown as text.
                            tVStatus.setText(Html.fromHtml(getResources().getString(R.string.str_available_of, strAvailabelSpace, strALlSpace)));
                            progressbarOverallStorage.setProgress(computeUsagePercent(start, end));
                        }
                    });
                    // Removing the entry makes a later result with the same id do nothing.
                    pendingStatusViews.remove(key);
                }
                });
            }
        };
        // The returned request id is the key that onSuccess looks up. The status view is put in
        // the map only after this call returns.
        String span = StorageManager2.getInstance().requestStorageSpace(statusCallback, memorySource);
        pendingStatusViews.put(span, tvStorageStatus);


        tvAccountName.setText(getAccountName(memorySource));
        tvAccountEmail.setText(getAccountEmail(memorySource));
        String photoUrl = getProfilePicUrl(memorySource);
        // One rounded, bordered transformation shared by both image loads below.
        Transformation build = new RoundedTransformationBuilder()
                .cornerRadiusDp(30)
                .borderColor(Color.BLACK)
                .borderWidthDp(3)
                .oval(true)
                .build();
        // An empty URL, which includes a missing preference, loads the bundled photo drawable
        // instead of a remote image.
        if (!TextUtils.isEmpty(photoUrl)) {
            Uri uri = Uri.parse(photoUrl);
            // The photo drawable shows while loading and on failure. Both callbacks make the view
            // visible, so it appears either way.
            Picasso
                    .with(this)
                    .load(uri)
                    .placeholder(R.drawable.photo)
                    .error(R.drawable.photo)
                    .centerInside()
                    .resize(getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height),
                            getResources().getDimensionPixelOffset(R.dimen.img_profile_pic_width_height))
                    .transform(build)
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
                    .transform(build)
                    .into(imgProfilePic);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
        // as the activity.
        unregisterReceiver(usbDetachReceiver);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_info;
    }

    @OnClick(R.id.ivBack)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.btnSignOut)
    public void onSignOutClick(View view) {
        // The title and message both insert storageName; the message uses it twice.
        MessageDialog.newInstanceWithListener(
                        getResources().getString(R.string.signout_title, storageName),
                        getResources().getString(R.string.str_signout_message, storageName, storageName),
                        getResources().getString(R.string.signout),
                        getResources().getString(R.string.str_cancel),
                        new MessageDialog.ResultListener() {
                            @Override
                            public void onConfirm() {
                                // Runs only after the user confirms. On failure, the error node's
                                // key is shown in a snackbar and the screen stays open.
                                files.ResultCallback<Void> resultCallback = new files.ResultCallback<Void>() {
                                    @Override
                                    public void onError(TreeNode error) {
                                        showMessage(error.getKey());
                                    }

                                    @Override
                                    public void onSuccess(Void value) {
                                        Intent intent = new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
                                        // setPackage limits the unmount broadcast to this app.
                                        // After it, the location's index entries and stored name,
                                        // email and photo URL are removed. Reopening the screen
                                        // then shows empty fields and the default picture.
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                        Indexer.getInstance().deleteSource(memorySource);
                                        AppPreferences.getInstance().setUserAccountName(memorySource, null);
                                        AppPreferences.getInstance().setUserAccountEmail(memorySource, null);
                                        AppPreferences.getInstance().setUserAccountPhotoUrl(memorySource, null);
                                        finish();
                                    }
                                };

                                StorageManager2 storageManager2 = StorageManager2.getInstance();
                                // Sign-out is sent for the root item that StorageManager2 finds
                                // for this location type.
                                album.FileItem meta = storageManager2.findRootOfType(memorySource);
                                storageManager2.requestSignOut(meta, resultCallback);
                            }

                            @Override
                            public void onCancel() {
                            }
                        })
                .show(getSupportFragmentManager(), canonicalName);
    }

    /**
     * Rounds up to a whole percent. For example, start 1 and end 3 gives 33.33 and returns 34,
     * while start 250 and end 1000 returns 25. If end is 0, a start of 0 gives NaN and returns 0,
     * and a positive start gives Infinity and returns Integer.MAX_VALUE.
     */
    private int computeUsagePercent(long start, long end) {
        double percent = (double) start / (double) end;
        percent = percent * 100;
        percent = Math.ceil(percent);
        return (int) percent;
    }

    private boolean isFenneDex() {
        return memorySource != null && memorySource == StorageLocation.FENNEDEX;
    }

    /**
     * These three account getters turn a missing preference into an empty string. setText and the
     * TextUtils.isEmpty check in onCreate then treat absent and blank values alike.
     */
    private String getAccountName(StorageLocation memorySourceName) {
        String name = AppPreferences.getInstance().getUserAccountName(memorySourceName);
        if (name == null) {
            name = "";
        }
        return name;
    }

    private String getAccountEmail(StorageLocation memorySourceName) {
        String email = AppPreferences.getInstance().getUserAccountEmail(memorySourceName);
        if (email == null) {
            email = "";
        }
        return email;
    }

    private String getProfilePicUrl(StorageLocation memorySourceName) {
        String photoUrl = AppPreferences.getInstance().getUserAccountPhotoUrl(memorySourceName);
        if (photoUrl == null) {
            photoUrl = "";
        }
        return photoUrl;
    }

    /**
     * SDCARD, FENNEDEX, BOX, DROPBOX and ONEDRIVE have their own names, and any other location
     * falls back to the internal storage name. A null argument throws NullPointerException at the
     * switch.
     */
    private int getStorageNameResId(StorageLocation memorySource) {
        int storageNameRedId;
        switch (memorySource) {
            case SDCARD:
                storageNameRedId = R.string.external_storage_name;
                break;

            case FENNEDEX:
                storageNameRedId = R.string.dual_drive_storage_name;
                break;
            case BOX:
                storageNameRedId = R.string.box_storage_name;
                break;
            case DROPBOX:
                storageNameRedId = R.string.dropbox_storage_name;
                break;
            case ONEDRIVE:
                storageNameRedId = R.string.one_drive_storage_name;
                break;

            default:
                storageNameRedId = R.string.internal_storage_name;
        }
        return storageNameRedId;
    }

    private void showMessage(String message) {
        // Short snackbar used for sign-out errors, with cLParent as the anchor view.
        Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }
}
