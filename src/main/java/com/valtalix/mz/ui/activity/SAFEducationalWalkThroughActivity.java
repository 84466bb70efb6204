/*
 * Shows an explanatory screen whose permission button opens the system folder picker
 * (ACTION_OPEN_DOCUMENT_TREE) under the request code taken from the "showSdCardPermission" extra.
 * When the picker returns OK, SafPermissionHelper checks the chosen tree URI. A valid URI is
 * stored with the granted flag and the screen finishes. An invalid one shows a snackbar and leaves
 * the screen open for another pick. When the activity is really finishing, onDestroy calls
 * returnResult, which hands the stored outcome to the SD card storage device through its
 * ActivityResultHandler interface.
 */
package com.valtalix.mz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.AppContainer;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.core.sdcard.ActivityResultHandler;
import com.valtalix.mz.backend.device.StorageDevice;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.ui.utils.SafPermissionHelper;

public class SAFEducationalWalkThroughActivity extends BaseActivity {
    /**
     * Defaults to -1 when the extra is absent; the same value launches the picker, filters its
     * result and is passed back to the storage device.
     */
    private int requestCode;
    @BindView(R.id.constraintContainer)
    ConstraintLayout fragmentContainerParent;
    /**
     * Set together with resultIntent, and only after a valid tree URI; while false, returnResult
     * reports RESULT_CANCELED.
     */
    private boolean permissionGranted = false;
    private Intent resultIntent = null;

    @Override
    public void readIntentExtras() {
        requestCode = getIntent().getIntExtra("showSdCardPermission", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btnPermission)
    public void onGivePermissionClick(View view) {
        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, so on older versions a click does
        // nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            Intent mIntent;
            try {
                mIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(mIntent, requestCode);
            } catch (Exception e) {
                // Covers a launch failure, such as no app able to handle the picker intent; the
                // screen stays open.
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Hands the SAF permission outcome to the SD card storage, then closes the screen.
    public void returnResult() {
        StorageManager mStorageManager = StorageManager.getInstance();
        StorageDevice mStorageDevice = mStorageManager.getDevice(
                mStorageManager.getSource(MemorySource.SDCARD));
        // Reached by back navigation or an abandoned picker, with resultIntent still null.
        if(permissionGranted == false) {
            ((ActivityResultHandler) mStorageDevice).handleActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent);
        } else {
            if(resultIntent!=null) {
                ((ActivityResultHandler) mStorageDevice).handleActivityResult(requestCode, Activity.RESULT_OK, resultIntent);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every closing destroy, including back navigation, so the storage device always
        // receives an outcome. A screen destroyed to be recreated (a rotation) leaves it to the new one.
        if (isFinishing()) {
            returnResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelled picks and other request codes are ignored, so the user can press the button
        // again.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            if (SafPermissionHelper.getInstance().isValidTreeUri(treeUri)) {
                permissionGranted = true;
                resultIntent = resultData;
                finish();
            }else {
                // The snackbar text comes from the last error held by AppContainer, not from the
                // check's return value.
                OperationError error = AppContainer.getInstance().getLastError();
                Snackbar.make(fragmentContainerParent, error.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean isToolbarHidden() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_saf_mock_screen;
    }
}
