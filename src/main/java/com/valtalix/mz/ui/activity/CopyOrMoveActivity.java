/*
 * Screen that asks whether a copy or move should pick files by storage location or by media type.
 * onCreate relies on fileAction, read from the "fileAction" intent extra. It uses that action for
 * the toolbar title, the description text and the wizard image. Both choices start the next screen
 * and pass the action forward. A receiver registered in onCreate and unregistered in onDestroy
 * closes this screen when a FILE_OPERATION_STARTED broadcast arrives. Closing at that point means
 * the user does not return to it after starting an operation.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class CopyOrMoveActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvCopyMoveDesc)
    TextViewCustomFont tvCopyMoveDesc;
    @BindView(R.id.imgCopyWizard)
    ImageView imgCopyWizard;
    /**
     * Must be non-null before onCreate: switching on a null enum throws NullPointerException in
     * getActionName and getWizardImage.
     */
    private FileAction fileAction;

    // Closes this screen once a file operation has been started
    public BroadcastReceiver operationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver is registered once per
        // instance.
        unregisterReceiver(operationReceiver);
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Only this one action is registered, so onReceive sees nothing else.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        registerReceiver(operationReceiver, intentFilter);
        // The localized verb fills the title template, and then the custom font is applied to the
        // resulting text.
        String finalString = getString(R.string.str_copy_move_title, getActionName(fileAction));
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, finalString, "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvCopyMoveDesc.setText(getString(R.string.str_copy_move_select, getActionName(fileAction)));
        imgCopyWizard.setImageResource(getWizardImage(fileAction));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_copy_move;
    }

    /**
     * Returns the localized verb for the two handled actions; any other FileAction leaves the
     * empty string.
     */
    private String getActionName(FileAction fileAction) {
        String name = "";
        switch (fileAction) {
            case MOVE_TO:
                name = getResources().getString(R.string.str_move);
                break;
            case COPY_TO:
                name = getResources().getString(R.string.str_copy);
                break;
        }
        return name;
    }

    /**
     * Starts from copy_wizard, so every action except MOVE_TO shows the copy image.
     */
    public int getWizardImage(FileAction tfileAction) {
        int imageResource = R.drawable.copy_wizard;
        switch (tfileAction) {
            case MOVE_TO:
                imageResource = R.drawable.move_wizard;
                break;
            case COPY_TO:
                imageResource = R.drawable.copy_wizard;
                break;
        }
        return imageResource;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button may log a feedback event and then acts as back; the item still
        // goes on to super.
        if (item.getItemId() == android.R.id.home) {
            if (AppPreferences.getInstance().isFeedbackEnabled()) {
                Apptentive.engage(BaseApp.getAppContext(), "event_back_button");
            }
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.llLocation)
    public void onStorageLocationClick(View view) {
        // Analytics.eventId is a shared static set before leaving: COPY_TO records 1111 and every
        // other action records 1113.
        if (fileAction == FileAction.COPY_TO) {
            Analytics.eventId = 1111;
        } else {
            Analytics.eventId = 1113;
        }
        Intent intent = new Intent(CopyOrMoveActivity.this, FileOperationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileAction", fileAction);
        // A boxed -1 is stored through putSerializable, so readers of this extra get an Integer,
        // not an int.
        bundle.putSerializable("fileSelectionAction", -1);
        bundle.putBoolean("isFileSelection", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.llType)
    public void onMediaTypeClick(View view) {
        // The by-type screen receives only the action and builds its own per-type extras.
        Intent intent = new Intent(CopyOrMoveActivity.this, CopyOrMoveByTypeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileAction", fileAction);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
