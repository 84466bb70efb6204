/*
 * Shows the settings screen for one cloud or social account, chosen by the string resource id
 * passed in the intent. It shows either a sign-in panel, whose title, image, description and
 * button label depend on that id, or a signed-in panel with the stored account name. Sign-in and
 * sign-out go through DataManager mount and unmount calls, and each call's operation id is kept in
 * a list. The main-thread event handlers match results against that list: a mount posts a sticky
 * ShowStorageLocationEvent and closes the screen, an unmount redraws it, and an error shows a
 * snackbar or launches an external authorization screen whose result goes back to DataManager. For
 * Google Drive, the GET_ACCOUNTS permission is requested through EasyPermissions before signing
 * in.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.UnmountedSourceEvent;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.events.ShowStorageLocationEvent;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class SettingCloudSocialActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_toolbar_title)
    TextViewCustomFont tvToolbarTitle;

    @BindView(R.id.tv_cloud_not_authenticated)
    TextViewCustomFont tvCloudNotAuthenticated;

    @BindView(R.id.img_cloud_not_authenticated)
    ImageView imgCloudNotAuthenticated;

    @BindView(R.id.tv_cloud_empty_desc)
    TextViewCustomFont tvCloudNotAuthenticatedDesc;

    @BindView(R.id.tv_cloud_login)
    TextViewCustomFont tvLogin;

    @BindView(R.id.sv_not_authenticated)
    ScrollView svNotAuthenticated;

    @BindView(R.id.ll_authenticated_cloud)
    LinearLayout llAuthenticatedCloud;

    @BindView(R.id.tv_cloud_account_email)
    TextViewCustomFont tvCloudAccountEmail;

    @BindView(R.id.ll_cloud_main_content)
    LinearLayout llMainContent;

    @BindView(R.id.tv_cloud_account_desc)
    TextViewCustomFont tvCloudAccountDesc;

    /**
     * String resource id from the "cloudSocialItem" extra, or -1 if the extra is absent. It is the
     * toolbar title and the key of every lookup switch below, and onCreate reads it right after
     * super.onCreate, so it must already be set by then.
     */
    private int mStrResId;
    /**
     * Null for the Facebook, Instagram and Twitter ids, because getMemorySource maps only the four
     * cloud storage ids.
     */
    private MemorySource mMemorySource;

    private boolean mIsSourceMounted;

    /**
     * Ids of mount and unmount operations started here, used by the event handlers to recognise
     * their own results. An id is removed when its result arrives, except on
     * NeedsExternalAuthorizationError, where it stays so the later outcome still matches and
     * onResume sees a pending operation.
     */
    protected List<String> mOperationIdList = new ArrayList<>();

    /**
     * Request code shared by the permission request and both EasyPermissions callbacks, which
     * ignore any other code.
     */
    private final int REQUEST_PERMISSION_GET_ACCOUNTS = 2003;

    @OnClick(R.id.img_back)
    public void onBackClicked(View view) {
        finish();
    }

    @OnClick(R.id.tv_cloud_login)
    public void onLoginClicked(View view) {
        // Only Google Drive needs GET_ACCOUNTS. Without it, the code asks for the permission and
        // returns, and onPermissionsGranted clicks the login button again so this method reruns
        // and passes the check.
        if (mMemorySource == MemorySource.GOOGLEDRIVE && !EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.str_google_drive_permission),
                    REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
            return;
        }
        DataManager dataManager = DataManager.getInstance();
        BusCallback<MountedSourceEvent> callback = new BusCallback<>();
        // The id returned by callback.of is stored so that the MountedSourceEvent or ErrorEvent
        // for this mount is recognised by the handlers below.
        String operationId = callback.of(dataManager.mount(this, dataManager.getRootForMemorySource(mMemorySource), mMemorySource, callback));
        mOperationIdList.add(operationId);
    }

    @OnClick(R.id.tv_sign_out)
    public void onSignOutClicked(View view) {
        DataManager dataManager = DataManager.getInstance();
        // The callback is built with an UnmountedSourceEvent for this screen's source up front,
        // and the returned id is stored just like a mount's.
        BusCallback<Void> callback = new BusCallback<>(new UnmountedSourceEvent(null, mMemorySource));
        String operationId = callback.of(dataManager.unmount(dataManager.getRootForMemorySource(mMemorySource), callback));
        mOperationIdList.add(operationId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Precondition: the intent must carry a valid string id, since getString(-1) throws
        // Resources.NotFoundException.
        tvToolbarTitle.setText(getResources().getString(mStrResId));

        int accountColor = ContextCompat.getColor(SettingCloudSocialActivity.this, R.color.white_text_color);
        // The format string receives the service name and a colour int resolved from the white
        // text colour, and is then parsed as HTML.
        String formattedAccountDetailsMessage = getString(R.string.str_cloud_account_desc,
                getResources().getString(mStrResId), accountColor);

        tvCloudAccountDesc.setText(Html.fromHtml(formattedAccountDetailsMessage));

        // Set before setUi, which needs the source to query its mount state.
        mMemorySource = getMemorySource();
        setUi();

    }

    @Override
    public void readIntentExtras() {
        mStrResId = getIntent().getIntExtra("cloudSocialItem", -1);
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_setting_cloud;
    }

    private int getNotAuthenticatedTitleStringResId() {
        // Stays -1 for any id not listed, for example the -1 default, and getString(-1) in setUi
        // would then throw. For example, str_box gives box_not_authenticated.
        int id = -1;
        switch (mStrResId) {
            case R.string.setting_fb:
                id = R.string.fb_not_authenticated;
                break;
            case R.string.setting_instagram:
                id = R.string.instagram_not_authenticated;
                break;
            case R.string.setting_twitter:
                id = R.string.twitter_not_authenticated;
                break;
            case R.string.str_box:
                id = R.string.box_not_authenticated;
                break;
            case R.string.str_dropbox:
                id = R.string.dropbox_not_authenticated;
                break;
            case R.string.str_google_drive:
                id = R.string.google_drive_not_authenticated;
                break;
            case R.string.str_one_drive:
                id = R.string.one_drive_not_authenticated;
                break;
        }
        return id;
    }

    private int getNotAuthenticatedDescriptionStringResId() {
        // Same keys as the title lookup; str_dropbox, for example, gives
        // dropbox_not_authenticated_desc.
        int id = -1;
        switch (mStrResId) {
            case R.string.setting_fb:
                id = R.string.fb_not_authenticated_desc;
                break;
            case R.string.setting_instagram:
                id = R.string.instagram_not_authenticated_desc;
                break;
            case R.string.setting_twitter:
                id = R.string.twitter_not_authenticated_desc;
                break;
            case R.string.str_box:
                id = R.string.box_not_authenticated_desc;
                break;
            case R.string.str_dropbox:
                id = R.string.dropbox_not_authenticated_desc;
                break;
            case R.string.str_google_drive:
                id = R.string.google_drive_not_authenticated_desc;
                break;
            case R.string.str_one_drive:
                id = R.string.one_drive_not_authenticated_desc;
                break;
        }
        return id;
    }

    private int getNotAuthenticatedImgResId() {
        // Drawable for the sign-in panel image; str_google_drive, for example, gives
        // emptystate_googledrive.
        int id = -1;
        switch (mStrResId) {
            case R.string.setting_fb:
                id = R.drawable.emptystate_facebook;
                break;
            case R.string.setting_instagram:
                id = R.drawable.emptystate_instagram;
                break;
            case R.string.setting_twitter:
                id = R.drawable.emptystate_twitter;
                break;
            case R.string.str_box:
                id = R.drawable.emptystate_box;
                break;
            case R.string.str_dropbox:
                id = R.drawable.emptystate_dropbox;
                break;
            case R.string.str_google_drive:
                id = R.drawable.emptystate_googledrive;
                break;
            case R.string.str_one_drive:
                id = R.drawable.emptystate_onedrive;
                break;
        }
        return id;
    }

    private int getLoginStringResId() {
        // Label for the login button; str_one_drive, for example, gives one_drive_login.
        int id = -1;
        switch (mStrResId) {
            case R.string.setting_fb:
                id = R.string.fb_login;
                break;
            case R.string.setting_instagram:
                id = R.string.instagram_login;
                break;
            case R.string.setting_twitter:
                id = R.string.twitter_login;
                break;
            case R.string.str_box:
                id = R.string.box_login;
                break;
            case R.string.str_dropbox:
                id = R.string.dropbox_login;
                break;
            case R.string.str_google_drive:
                id = R.string.google_drive_login;
                break;
            case R.string.str_one_drive:
                id = R.string.one_drive_login;
                break;
        }
        return id;
    }

    /**
     * Only the four cloud storage ids produce a source; every other id yields null.
     */
    private MemorySource getMemorySource() {
        MemorySource memorySource = null;
        switch (mStrResId) {
            case R.string.str_box:
                memorySource = MemorySource.BOX;
                break;
            case R.string.str_dropbox:
                memorySource = MemorySource.DROPBOX;
                break;
            case R.string.str_google_drive:
                memorySource = MemorySource.GOOGLEDRIVE;
                break;
            case R.string.str_one_drive:
                memorySource = MemorySource.ONEDRIVE;
                break;
        }
        return memorySource;
    }

    private String getUsernameForMemorySource(MemorySource memorySource) {
        String username = PreferencesManager.getInstance().getUserAccountName(memorySource);
        // Empty text replaces null so that formatting str_username does not print the word "null".
        if (username == null) username = "";
        return username;
    }

    private void setUi() {
        DataManager dataManager = DataManager.getInstance();
        // Mount state is read fresh from DataManager on every call, so calling this again after an
        // unmount shows the sign-in panel.
        mIsSourceMounted = dataManager.isMounted(dataManager.getRootForMemorySource(mMemorySource));

        if (mIsSourceMounted) {
            svNotAuthenticated.setVisibility(View.GONE);
            llAuthenticatedCloud.setVisibility(View.VISIBLE);
            tvCloudAccountEmail.setText(getResources().getString(R.string.str_username,
                    getUsernameForMemorySource(mMemorySource)));
        } else {
            svNotAuthenticated.setVisibility(View.VISIBLE);
            llAuthenticatedCloud.setVisibility(View.GONE);
            tvCloudNotAuthenticated.setText(getResources().getString(getNotAuthenticatedTitleStringResId()));
            imgCloudNotAuthenticated.setImageResource(getNotAuthenticatedImgResId());
            tvCloudNotAuthenticatedDesc.setText(getResources().getString(getNotAuthenticatedDescriptionStringResId()));
            tvLogin.setText(getResources().getString(getLoginStringResId()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSourceEvent event) {
        // The method returns early only if the id is unknown and the source also differs. An event
        // is handled if this screen started it or if it concerns this screen's source. For
        // example, a Dropbox mount started elsewhere while this is the Dropbox screen is still
        // handled. Removing an id that is not in the list changes nothing.
        if (!mOperationIdList.contains(event.getId())&& event.getMemorySource()!=mMemorySource) return;
        mOperationIdList.remove(event.getId());

        // Sticky, so a subscriber that registers after this activity finishes still receives it.
        EventBus.getDefault().postSticky(new ShowStorageLocationEvent(mMemorySource));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnmountedSourceEvent event) {
        // Same matching as for mounts, but the screen stays open and setUi switches it back to the
        // sign-in panel.
        if (!mOperationIdList.contains(event.getId())&& event.getMemorySource()!=mMemorySource) return;
        mOperationIdList.remove(event.getId());
        setUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {

        // Errors are matched by operation id only; unlike the mount handlers, there is no source
        // check.
        if (!mOperationIdList.contains(event.getId())) return;

        com.valtalix.mz.backend.model.error.Error error = event.getError();
        // An authorization error keeps its id pending and starts the supplied intent with its own
        // request code; the answer arrives in onActivityResult.
        if(error != null && (error instanceof NeedsExternalAuthorizationError)){
            NeedsExternalAuthorizationError needsExternalAuthorizationError = (NeedsExternalAuthorizationError) error;
            startActivityForResult(needsExternalAuthorizationError.getIntent(), needsExternalAuthorizationError.getRequestCode());
        }else {
            // Any other error ends the operation, so its id is dropped before the message is
            // shown.
            mOperationIdList.remove(event.getId());
            Snackbar.make(llMainContent, event.getError().getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in page's answer goes to the source's adapter, which then ends the mount.
        DataManager dataManager = DataManager.getInstance();
        // Every result is forwarded, whatever its request code, and the source's root selects
        // where DataManager delivers it.
        dataManager.onActivityResult(dataManager.getRootForMemorySource(mMemorySource), requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty list means a sign-in or sign-out is still pending, typically after returning
        // from an external sign-in screen.
        if (!mOperationIdList.isEmpty()) DataManager.getInstance().onSignInScreenResumed(mMemorySource);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // performClick reruns onLoginClicked, which now passes the permission check and starts the
        // mount.
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS && tvLogin != null)
            tvLogin.performClick();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
            Toast.makeText(this, getResources().getString(R.string.str_no_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions checks the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
