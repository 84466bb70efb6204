/*
 * Runs the app's first screen. It can show a three-step intro in which each step plays a looping
 * bundled video with a caption, and it then takes the user through EULA acceptance and runtime
 * permission requests before opening DrawerActivity. onCreate collects the permissions not yet
 * granted on Android M and later. It then either goes straight to askPermissionOrMoveToApp, when
 * the EULA is accepted and the intro was not asked for, or shows the start panel.
 * mCurrentVideoPosition is the shared cursor that the play, previous, next and replay handlers
 * move and playVideo reads. askPermissionOrMoveToApp runs again after the EULA result.
 */
package com.valtalix.mz.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;

import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EulaActivity;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.ui.events.CloseSplashScreenEvent;
import com.valtalix.mz.ui.events.LocalyticsNewIntent;
import com.valtalix.mz.ui.model.MemorySourceItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IntroScreenActivity extends BaseActivity {

    /**
     * Request code sent with the runtime permission request made from askPermissionOrMoveToApp.
     */
    private static final int REQUEST_CODE_PERMISSION = 1906;
    private static final int VIDEO_CHUNK_INTERVAL_DURATION = 4000;
    private static final int VIDEO_BG_SHOW_DELAY = 200;
    @BindView(R.id.video_view_intro) VideoView mVideoViewIntro;
    @BindView(R.id.tv_video_text_beginning) TextViewCustomFont tvVideoTextBeginning;
    @BindView(R.id.tv_video_text) TextViewCustomFont tvVideoText;
    @BindView(R.id.tv_play_intro) TextViewCustomFont tvPlayIntro;
    @BindView(R.id.tv_skip_intro) TextViewCustomFont tvSkipIntro;
    @BindView(R.id.tv_start_using_app) TextViewCustomFont tvStartUsingApp;
    @BindView(R.id.tv_tap_on_play_intro) TextViewCustomFont tvTapOnPlayIntro;
    @BindView(R.id.ll_replay_go_to_app) LinearLayout llReplayGoToApp;
    @BindView(R.id.tv_prev) TextViewCustomFont tvPrev;
    @BindView(R.id.tv_next) TextViewCustomFont tvNext;
    @BindView(R.id.ll_bottom_nav_buttons) LinearLayout llBottonNavButtons;
    @BindView(R.id.ll_prev_next_buttons) LinearLayout llPrevNextButtons;
    @BindView(R.id.rl_splash) RelativeLayout rlSplash;


    /**
     * Parallel arrays indexed by mCurrentVideoPosition, filled in onCreate: entry n of each holds
     * the video and the caption of intro step n.
     */
    Uri[] mVideoUriArray = new Uri[3];
    String[] mVideoTextArray = new String[3];
    /**
     * Ranges from 0 to the number of videos, 3; the value 3 is reached only through nextVideo and
     * selects the end panel in playVideo.
     */
    private int mCurrentVideoPosition = 0;
    private Handler mHandler = new Handler();
    /**
     * Each of these is checked in onCreate, and any not granted is copied into
     * mRequiredPermissions.
     */
    private String[] mPermissions = {
        Manifest.permission.INTERNET,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.WAKE_LOCK,
    };
    /**
     * Filled only on Android M and later, so on older versions it stays empty and
     * askPermissionOrMoveToApp goes straight to moveToApp once the EULA is accepted; entries are
     * removed as grants come back.
     */
    private List<String> mRequiredPermissions = new ArrayList<>();
    /**
     * These flags are read from the launching intent and forwarded unchanged to DrawerActivity by
     * moveToApp.
     */
    private boolean mShowFenneDexScreen;
    private boolean mShowStorageScreen;
    private boolean mShowBackUpScreen;
    /**
     * When true, the intro is shown even though the EULA was already accepted.
     */
    private boolean mShowIntroScreen;

    @OnClick(R.id.tv_skip_intro)
    public void onSkipIntroClick(View view) {
        askPermissionOrMoveToApp();
    }

    @OnClick(R.id.tv_play_intro)
    public void onPlayIntroClick(View view) {
        playVideo(mCurrentVideoPosition);
    }

    @OnClick(R.id.tv_prev)
    public void previousVideo(View view) {
        // At position 0 there is no earlier step, so the start panel from onCreate is restored
        // instead; from the end panel, at position 3, this steps back to video 2.
        if (mCurrentVideoPosition > 0) {
            playVideo(--mCurrentVideoPosition);
        } else {
            tvVideoTextBeginning.setVisibility(View.VISIBLE);
            llBottonNavButtons.setVisibility(View.VISIBLE);
            tvTapOnPlayIntro.setVisibility(View.VISIBLE);

            tvVideoText.setVisibility(View.GONE);
            mVideoViewIntro.setVisibility(View.GONE);
            llPrevNextButtons.setVisibility(View.GONE);
            llReplayGoToApp.setVisibility(View.GONE);
            tvStartUsingApp.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.tv_next)
    public void nextVideo(View view) {
        // Example: at position 2 the check 2 < 3 passes, the position becomes 3 and playVideo
        // shows the end panel; at 3 the check fails and nothing happens.
        if (mCurrentVideoPosition < mVideoUriArray.length) {
            playVideo(++mCurrentVideoPosition);
        }
    }

    @OnClick(R.id.tv_start_using_app)
    public void onStartAppClick(View view) {

    }

    @OnClick(R.id.tv_go_to_app)
    public void onGoToAppClick(View view) {
        askPermissionOrMoveToApp();
    }

    @OnClick(R.id.tv_replay)
    public void replayIntroClick(View view) {
        // Resetting the cursor makes later previous and next moves count from the first video
        // again.
        mCurrentVideoPosition = 0;
        playVideo(mCurrentVideoPosition);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_intro;
    }

    @Override
    public void readIntentExtras() {
        // Each flag defaults to false when its extra is missing.
        mShowFenneDexScreen = getIntent().getBooleanExtra("showFenneDexScreen", false);
        mShowStorageScreen = getIntent().getBooleanExtra("showStorageScreen", false);
        mShowBackUpScreen = getIntent().getBooleanExtra("showBackupScreen", false);
        mShowIntroScreen = getIntent().getBooleanExtra("showIntroScreen", false);
    }

    @Override
    public boolean isFullScreenActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);

        getWindow().setBackgroundDrawable(null);
        EventBus.getDefault()
            .post(new LocalyticsNewIntent());

        int color = ContextCompat.getColor(this,R.color.white_text_color);
        // The resolved colour int is passed as a format argument into the string resource, and the
        // result is rendered as HTML.
        String introText = getString(R.string.str_intro_screen_text_at_beginning, color);
        tvVideoTextBeginning.setText(Html.fromHtml(introText));

        // Intro videos bundled as raw resources
        mVideoUriArray[0] = Uri.parse("android.resource://" + getPackageName() + "/2131230720");
        mVideoUriArray[1] = Uri.parse("android.resource://" + getPackageName() + "/2131230721");
        mVideoUriArray[2] = Uri.parse("android.resource://" + getPackageName() + "/2131230723");

        // Captions line up by index with the video URIs above.
        mVideoTextArray[0] = getResources().getString(R.string.str_backup_files);
        mVideoTextArray[1] = getResources().getString(R.string.str_manage_files);
        mVideoTextArray[2] = getResources().getString(R.string.str_transfer_files);

        // Runtime permission checks apply only from Android M; below that the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String mPermission : mPermissions) {
                if (ContextCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                    mRequiredPermissions.add(mPermission);
                }
            }
        }

        // Users who already accepted the EULA skip the intro unless the caller set
        // showIntroScreen; everyone else sees the start panel.
        if (PreferencesManager.getInstance().isEulaAccepted() && !mShowIntroScreen) {
            askPermissionOrMoveToApp();
        } else {
            tvVideoTextBeginning.setVisibility(View.VISIBLE);
            llBottonNavButtons.setVisibility(View.VISIBLE);
            tvTapOnPlayIntro.setVisibility(View.VISIBLE);

            tvVideoText.setVisibility(View.GONE);
            mVideoViewIntro.setVisibility(View.GONE);
            llPrevNextButtons.setVisibility(View.GONE);
            llReplayGoToApp.setVisibility(View.GONE);
            tvStartUsingApp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays. Only granted entries are removed, so a
        // denied permission stays in the list and keeps it non-empty.
        for (int i = 0; i < grantResults.length; i++) {
            switch (grantResults[i]) {
                case PackageManager.PERMISSION_GRANTED:
                    mRequiredPermissions.remove(permissions[i]);
                    break;
                case PackageManager.PERMISSION_DENIED:
                    break;
            }
        }
        // The app opens only when every permission collected in onCreate is granted. Otherwise the
        // splash overlay shown by askPermissionOrMoveToApp is hidden, a toast appears, and the
        // skip or go-to-app buttons can start the request again.
        if (mRequiredPermissions.isEmpty()) {
            moveToApp();
        } else {
            rlSplash.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.str_no_permission), Toast.LENGTH_SHORT)
                .show();
        }
    }

    private void moveToApp() {
        // Reached only after the EULA is accepted and no permissions remain, so this background
        // work starts only once both gates are passed.
        MediaStoreObserver.getInstance()
            .start();
        Indexer.getInstance()
            .tryFetchBackupMapperFiles();
        Intent i = new Intent(IntroScreenActivity.this, DrawerActivity.class);
        i.putExtra("showFenneDexScreen", mShowFenneDexScreen);
        i.putExtra("showStorageScreen", mShowStorageScreen);
        i.putExtra("showBackupScreen", mShowBackUpScreen);

        // The optional memorySourceItem extra is copied over only when present.
        MemorySourceItem sourceItem = (MemorySourceItem) getIntent().getSerializableExtra("memorySourceItem");
        if (sourceItem != null) {
            Bundle b = new Bundle();
            b.putSerializable("memorySourceItem", sourceItem);
            i.putExtras(b);
        }
        startActivity(i);
        // Finishing takes the intro off the back stack; the transition override gives no enter
        // animation and uses the splash fade-out as the exit animation.
        IntroScreenActivity.this.finish();
        overridePendingTransition(0, R.anim.splash_fade_out);
    }

    private void playVideo(int position) {
        // Positions 0 to 2 play a video; position 3, the array length, shows the end panel with
        // the replay, go-to-app and start-using-app controls instead.
        if (position < mVideoUriArray.length) {
            tvVideoText.setText(mVideoTextArray[position]);
            mVideoViewIntro.setVideoURI(mVideoUriArray[position]);
            mVideoViewIntro.requestFocus();
            mVideoViewIntro.setKeepScreenOn(true);
            // Z order is raised here and lowered again in onPrepared once playback starts.
            mVideoViewIntro.setZOrderOnTop(true);
            mVideoViewIntro.setBackgroundColor(Color.TRANSPARENT);
            mVideoViewIntro.setVisibility(View.GONE);


            mVideoViewIntro.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each clip loops until the user moves to another step.
                    mp.setLooping(true);

                    mVideoViewIntro.setZOrderOnTop(false);
                    mVideoViewIntro.start();
                    // After 100 ms the view is made visible only if the end panel is still hidden,
                    // so a late callback cannot put the video over the end panel.
                    mVideoViewIntro.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (llReplayGoToApp.getVisibility() == View.GONE) {
                                mVideoViewIntro.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 100);
                }
            });
            // Switches to the playback layout, with the caption, the video and the previous and
            // next buttons visible.
            tvVideoTextBeginning.setVisibility(View.GONE);
            llBottonNavButtons.setVisibility(View.GONE);
            tvTapOnPlayIntro.setVisibility(View.GONE);

            tvVideoText.setVisibility(View.VISIBLE);
            mVideoViewIntro.setVisibility(View.VISIBLE);
            llPrevNextButtons.setVisibility(View.VISIBLE);
            llReplayGoToApp.setVisibility(View.GONE);
            tvStartUsingApp.setVisibility(View.GONE);
        } else {
            tvVideoTextBeginning.setVisibility(View.GONE);
            llBottonNavButtons.setVisibility(View.GONE);
            tvTapOnPlayIntro.setVisibility(View.GONE);

            tvVideoText.setVisibility(View.GONE);
            mVideoViewIntro.setVisibility(View.GONE);
            llPrevNextButtons.setVisibility(View.GONE);
            llReplayGoToApp.setVisibility(View.VISIBLE);
            tvStartUsingApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the EULA unaccepted, EulaActivity opens with request code 4 and the flow continues in
     * onActivityResult. With it accepted and permissions missing on Android M and later, the
     * splash overlay is shown and the request goes out 2000 ms later on the main looper. Otherwise
     * the app opens directly.
     */
    private void askPermissionOrMoveToApp() {
        if (!PreferencesManager.getInstance().isEulaAccepted()) {
            Intent i = new Intent(this, EulaActivity.class);
            i.putExtra("shouldAcceptEula", true);
            startActivityForResult(i, 4);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mRequiredPermissions.isEmpty()) {
            rlSplash.setVisibility(View.VISIBLE);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions(mRequiredPermissions.toArray(new String[mRequiredPermissions.size()]),
                        REQUEST_CODE_PERMISSION);
                }
            }, 2000);
        } else {
            moveToApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the EULA screen records acceptance and runs the gate again, which
        // then passes the EULA branch; any other result leaves the user on the intro.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            PreferencesManager.getInstance().setIsEulaAccepted(true);
            askPermissionOrMoveToApp();
        }
    }

    @Override
    public void onBackPressed() {
        // CloseSplashScreenEvent is posted before the default back handling finishes the activity.
        EventBus.getDefault()
            .post(new CloseSplashScreenEvent());
        super.onBackPressed();
    }
}
