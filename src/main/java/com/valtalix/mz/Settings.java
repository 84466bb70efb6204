/*
 * Builds the settings screen: onCreate wires each row to a dialog or an activity, and the Facebook
 * sign-out row appears only when FacebookManager reports the service as not added and a renewed
 * authentication returns 1. Sign-out runs FacebookManager.logout on a worker thread, and on
 * success that thread posts MSG_SIGNOUT_FACEBOOK to mHandler, so the toast and the view hiding
 * happen on the main thread. onResume and onPause pair Background.setForeground with
 * Background.setBackground, and onPause also drops any queued sign-out message.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalix.mz.cloud.CloudAddedServicesDialog;
import com.valtalix.mz.cloud.CloudRemoveServiceDialog;
import com.valtalix.mz.cloud.GoogleAccountWebLoginAsyncTask;
import com.valtalix.mz.cloud.boxnet.BoxnetWebloginAsyncTask;
import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.lock.ChangePassword;
import com.valtalix.mz.lock.ForgotPassword;
import com.valtalix.mz.lock.PrivateManager;
import com.valtalix.mz.smartmove.OptiMemSettings;

import java.util.List;

public class Settings extends Activity {
    private static final int MSG_SIGNOUT_FACEBOOK = 1;
    private TextView mSignoutFacebook;
    private ImageView mFacebookAboveLine, mFacebookUnderLine;

    /**
     * Created during activity construction on the main thread, so it runs on the main looper and
     * may touch views; the sign-out worker thread only sends it messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIGNOUT_FACEBOOK:
                    Utils.showToastLong(Settings.this, getString(R.string.inform_facebook_logout));
                    mSignoutFacebook.setVisibility(View.GONE);
                    mFacebookUnderLine.setVisibility(View.GONE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setOriantion(this);
        setContentView(R.layout.settings);

        TextView t = (TextView) findViewById(R.id.titletext);
        t.setText(getString(R.string.menu_settings));

        View button = findViewById(R.id.btn_menu);
        if (button != null)
            button.setVisibility(View.GONE);

        TextView dataUsage = (TextView) findViewById(R.id.usage);
        dataUsage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataSettings settings = new DataSettings(Settings.this);
                settings.show();
            }
        });

        TextView optimemSettings = (TextView) findViewById(R.id.optimem_settings);
        optimemSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchOptiMemSettings(Settings.this);
            }
        });

        Background.setForeground();

        TextView remove = (TextView) findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The remove dialog opens only when Utils.getCloudList returns at least one added
                // service; otherwise a toast says none exist.
                List<StorageInfo> addedcloud = Utils.getCloudList(Settings.this, false, -1);
                if (addedcloud.size() > 0) {
                    CloudRemoveServiceDialog dialog = new CloudRemoveServiceDialog(Settings.this,
                            addedcloud);
                    dialog.show();
                } else {
                    Utils.showToastLong(Settings.this, getString(R.string.inform_not_exist_added_service));
                }
            }
        });

        TextView editLogin = (TextView) findViewById(R.id.editLogin);
        editLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CloudAddedServicesDialog dialog = new CloudAddedServicesDialog(Settings.this, 3);
                dialog.setOwnerActivity(Settings.this);
                dialog.show();
            }
        });

        // Must come after setContentView, because it looks up the Facebook views by id and keeps
        // them in fields that mHandler later uses.
        showSignoutFacebook();

        TextView changePass = (TextView) findViewById(R.id.changePass);
        changePass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Changing the password is offered only once PrivateManager returns a non-null
                // password; otherwise a short toast asks for one first.
                if (PrivateManager.getInstance().getPassword(Settings.this) != null) {

                    ChangePassword dialog = new ChangePassword(Settings.this);
                    dialog.show();
                } else {
                    Utils.showToastShort(Settings.this, getString(R.string.need_pass));
                }
            }
        });

        TextView forgotPass = (TextView) findViewById(R.id.forgotPass);
        forgotPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same guard as the change-password row.
                if (PrivateManager.getInstance().getPassword(Settings.this) != null) {

                    ForgotPassword dialog = new ForgotPassword(Settings.this);
                    dialog.show();
                } else {
                    Utils.showToastShort(Settings.this, getString(R.string.need_pass));

                }
            }
        });

        TextView backupSettingsText = (TextView) findViewById(R.id.backupSettings);
        backupSettingsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.this, MMM.class);
                // FLAG_ACTIVITY_SINGLE_TOP lets an MMM instance already at the top of the task
                // receive this intent through onNewIntent instead of a new instance being stacked;
                // the launch_backup extra is set to true for it to read.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                myIntent.putExtra("launch_backup", true);
                startActivity(myIntent);
            }
        });

        TextView aboutText = (TextView) findViewById(R.id.id_about);
        aboutText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchAbout();
            }
        });

        Background.setForeground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Background.setForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops a sign-out message still in the queue, so no toast appears and no view is hidden
        // after the screen leaves the foreground; a logout that finishes later can still post one.
        mHandler.removeMessages(MSG_SIGNOUT_FACEBOOK);

        Background.setBackground();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 78 sets the static sLoginComplete flag of both BoxnetWebloginAsyncTask
            // and GoogleAccountWebLoginAsyncTask whatever the resultCode; any other code goes to
            // the superclass.
            case 78:
                BoxnetWebloginAsyncTask.sLoginComplete = true;
                GoogleAccountWebLoginAsyncTask.sLoginComplete = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    protected void launchAbout() {
        Intent i = new Intent(this, About.class);
        startActivity(i);
    }

    protected void launchOptiMemSettings(Context context) {
        Intent intent = new Intent(this, OptiMemSettings.class);
        startActivity(intent);
    }

    /**
     * Looks up the sign-out row and its two divider lines and keeps them, wires the row's click,
     * then sets their visibility once from the current FacebookManager state.
     */
    private void showSignoutFacebook() {

        final FacebookManager cloudManager = FacebookManager.getInstance();
        mSignoutFacebook = (TextView) findViewById(R.id.signoutFacebook);
        mFacebookAboveLine = (ImageView) findViewById(R.id.line6);
        mFacebookUnderLine = (ImageView) findViewById(R.id.line6_1);

        mSignoutFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // logout runs off the UI thread; only a true result reaches mHandler, so a failed
                // logout leaves the row visible without any message.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (cloudManager.logout(Settings.this)) {
                            mHandler.sendEmptyMessage(MSG_SIGNOUT_FACEBOOK);
                        }
                    }
                }).start();
            }
        });

        // renewAuthenticate is only called when isAddedService is false, because && stops at the
        // first false operand; when it is not called or returns anything but 1, the row and its
        // under line are hidden.
        if (cloudManager.isAddedService(this) == false && (cloudManager.renewAuthenticate(this, false) == 1)) {
            mSignoutFacebook.setVisibility(View.VISIBLE);
            mFacebookAboveLine.setVisibility(View.VISIBLE);
            mFacebookUnderLine.setVisibility(View.VISIBLE);
        } else {
            mSignoutFacebook.setVisibility(View.GONE);
            mFacebookUnderLine.setVisibility(View.GONE);
        }

    }

}
