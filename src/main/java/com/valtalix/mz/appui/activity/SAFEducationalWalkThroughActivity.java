/*
 * Shows a walkthrough for granting folder access to the SD card and reports the user's choice to
 * the SD card storage adapter. The button opens the system folder picker with the request code
 * read from the intent. onActivityResult accepts the pick only if it is a volume root: it then
 * records the pick and closes, and otherwise it shows an error snackbar and the screen stays open.
 * When the activity is finishing, onDestroy passes the recorded result, or a cancellation, to the
 * SafExternalStorage adapter of the SD card root. showScreen swaps in one of three pages over the
 * whole content area.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.ui.fragment.SAF.SAFMockScreenFragment1;
import com.valtalix.mz.ui.fragment.SAF.SAFMockScreenFragment2;
import com.valtalix.mz.ui.fragment.SAF.SAFMockScreenFragment3;

import app.storage.TreeUriResolver;
import app.browse.TreeNode;
import app.files.ErrorFactory;
import saf.SafExternalStorage;
import files.DownloadOptions;

import model.StorageLocation;

import base.BaseActivity;

public class SAFEducationalWalkThroughActivity extends BaseActivity {

    /**
     * Anchor view for the error snackbar.
     */
    @BindView(R.id.constraintContainer) ConstraintLayout fragmentContainerParent;
    /**
     * Set only when a picked folder passed the root check; it decides between OK and CANCELED in
     * deliverResultAndFinish.
     */
    private boolean permissionGranted = false;
    /**
     * Comes from "showSdCardPermission" and is -1 if absent. The same code starts the picker,
     * matches its result and goes with the answer to the storage adapter.
     */
    private int permissionRequestCode;
    private Intent permissionResultIntent = null;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        permissionRequestCode = getIntent().getIntExtra("showSdCardPermission", -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other codes, or a picker closed without a choice, are ignored and the screen
        // stays open.
        if (requestCode == permissionRequestCode && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            // Only a volume root is accepted; picking a subfolder leaves permissionGranted false.
            if (TreeUriResolver.getInstance().isTreeUriRoot(treeUri)) {
                permissionGranted = true;
                // Kept for delivery in onDestroy rather than passed on here.
                permissionResultIntent = data;
                finish();
            } else {
                TreeNode error = ErrorFactory.getInstance().provideSdCardAccessError();
                Snackbar.make(fragmentContainerParent, error.getKey(), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every exit path, including back, so the SD card storage always gets exactly one
        // answer from this screen. A screen destroyed to be recreated (a rotation) leaves the
        // answer to its new instance.
        if (isFinishing()) {
            deliverResultAndFinish();
        }
    }

    @OnClick(R.id.btnPermission)
    public void onGivePermissionClick(View view) {
        try {
            // Failures such as no app handling the picker intent are shown as a toast.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), permissionRequestCode);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the walkthrough's page (1 to 3) over the screen.
     */
    public void showScreen(int screen) {
        // Any value other than 1 or 2, such as 0 or 4, shows the third page. Replacing
        // android.R.id.content covers the activity's own layout.
        Fragment page = screen == 1 ? new SAFMockScreenFragment1()
                : screen == 2 ? new SAFMockScreenFragment2() : new SAFMockScreenFragment3();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
    }

    public void finishActivity() {
        finish();
    }

    public void deliverResultAndFinish() {
        StorageManager2 instance = StorageManager2.getInstance();
        // The SD card root's adapter is cast to SafExternalStorage below, so it must be of that
        // type or a ClassCastException follows.
        DownloadOptions adapter = instance.getSourceAdapter(instance.findRootOfType(StorageLocation.SDCARD));

        // When permission was not granted, CANCELED is sent with whatever intent was kept, which
        // is null if nothing was picked. When it was granted, OK is sent with the picked intent.
        if (!permissionGranted) {
            ((SafExternalStorage) adapter).onActivityResult(permissionRequestCode, RESULT_CANCELED, permissionResultIntent);
        } else {
            if (permissionResultIntent != null) {
                ((SafExternalStorage) adapter).onActivityResult(permissionRequestCode, RESULT_OK, permissionResultIntent);
            }
        }

        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_saf_mock_screen;
    }
}
