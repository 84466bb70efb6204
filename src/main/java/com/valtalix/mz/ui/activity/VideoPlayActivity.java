/*
 * Plays one video file inside a preview screen and supplies the preview base class's share, delete
 * and info actions. Startup asks DataManager for a playable URI without blocking; its callback
 * hands the URI to setVideo, and onPrepared then starts playback and a 100 ms loop that refreshes
 * the time labels and seek bar. The play/pause state lives only in btnPlayPause's tag string,
 * which the prepared, error, seek-end and click handlers all read. A second handler hides the
 * controls after 5 s, lifecycle callbacks pause and resume playback, and audio focus is requested
 * on play and given up in onDestroy.
 */
package com.valtalix.mz.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.appui.activity.filepreview.FilePreviewActivity;
import com.valtalix.mz.ui.uiutils.AnimationUtils;
import com.valtalix.mz.ui.uiutils.VideoPlaySeekBarUtilities;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends FilePreviewActivity
        implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    @BindView(R.id.videoView)
    VideoView mVideoView;

    @BindView(R.id.img_loading_video)
    ImageView imgLoadingVideo;

    @BindView(R.id.seek_bar)
    SeekBar seekBar;

    @BindView(R.id.img_play_pause)
    ImageView btnPlayPause;
    @BindView(R.id.rl_video_duration)
    RelativeLayout rlVideoDuration;
    @BindView(R.id.rl_video_container)
    RelativeLayout rlVideoPlay;

    @BindView(R.id.tv_total_duration)
    TextViewCustomFont tvTotalDuration;
    @BindView(R.id.tv_current_duration)
    TextViewCustomFont tvCurrentDuration;

    @BindView(R.id.rl_file_preview_action_items)
    LinearLayout llBottomActionItems;
    @BindView(R.id.rl_video_player)
    RelativeLayout rl_video_player;

    /**
     * Formats millisecond positions for the current and total time labels.
     */
    VideoPlaySeekBarUtilities mUtils;

    private Uri mVideoUri;

    /**
     * IDs of outstanding URI requests; callbacks act only on IDs found here, and each handled ID
     * is removed, so responses to any other request are ignored.
     */
    private List<String> mOperationIdList = new ArrayList<>();

    private Handler mHandler = new Handler();

    private static final int VIDEO_TIME_UPDATE_INTERVAL = 100;
    private static final int HIDE_VIDEO_CONTROLS_INTERVAL = 5000;
    /**
     * Position saved in onPause so onResume can seek back to it; 0 means nothing to restore.
     */
    private int mVideoPosition = 0;
    /**
     * True only when onPause interrupted real playback, so onResume restarts only videos that were
     * playing.
     */
    private boolean mIsPaused = false;
    /**
     * Runs the auto-hide task for the controls, kept apart from mHandler's progress loop.
     */
    private Handler mHideVideoControlsHandler = new Handler();

    private AudioManager mAudioManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @BindView field and @OnClick listener; all later view access depends on this
        // running first.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.video_viewer_action_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mUtils = new VideoPlaySeekBarUtilities();

        // The loading animation started next keeps running until onPrepared (or buffering end)
        // stops it.
        getUsableFileURI();
        AnimationUtils.getInstance().startAnimating(imgLoadingVideo, this);

        //adjust the player layout when the system bars are shown or hidden
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // With the fullscreen flag cleared the bars are visible, so the player fits system
                // windows and stays clear of them; with it set, padding is zeroed so the video
                // fills the screen.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    rl_video_player.setFitsSystemWindows(true);
                } else {
                    rl_video_player.setFitsSystemWindows(false);
                    rl_video_player.setPadding(0, 0, 0, 0);
                }
            }
        });

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void loadIntentExtras() {
        // Requires a serializable "fileMetaData" extra; without it getType below throws a
        // NullPointerException.
        mCurrentlyShownPreviewFileMetadata = (IFileMetadata) getIntent()
                .getSerializableExtra("fileMetaData");
        mFileType = mCurrentlyShownPreviewFileMetadata.getType();
        mMemorySource = DataManager.getInstance()
                .getMemorySourceForFile(mCurrentlyShownPreviewFileMetadata);
    }

    /**
     * Starts the URI lookup and records the returned operation ID so the callback can recognise
     * its own answer.
     */
    private void getUsableFileURI() {
        ISDCallback<UsableFilePathEvent> usableFilePathEventISDCallback =
                new ISDCallback<UsableFilePathEvent>() {
                    @Override
                    public void onSuccess(UsableFilePathEvent response) {
                        String operationId = response.getId();

                        if (mOperationIdList.contains(operationId)) {
                            mVideoUri = response.getUri();
                            // View and VideoView calls must run on the main thread, so the UI work
                            // is posted rather than run in the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setPreviewFileUi(mCurrentlyShownPreviewFileMetadata, true);
                                    setVideo(mVideoUri, true);
                                }
                            });
                            mOperationIdList.remove(operationId);
                        }
                    }

                    @Override
                    public void onError(com.valtalix.mz.backend.model.error.Error error) {
                        String operationId = error.getId();
                        if (mOperationIdList.contains(operationId)) {
                            mOperationIdList.remove(operationId);
                        }
                    }
                };
        mOperationIdList.add(DataManager.getInstance()
                .getUsableFileUri(mCurrentlyShownPreviewFileMetadata,
                        usableFilePathEventISDCallback));
    }


    private void setVideo(Uri videoUri, boolean isMediaMount) {

        mVideoView.setVideoURI(Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))));
        mVideoView.requestFocus();
        mVideoView.setKeepScreenOn(true);

        mVideoView.setOnCompletionListener(this);
        btnPlayPause.setOnClickListener(this);
        // Listeners are attached before prepare finishes; playback starts only inside onPrepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                //Code to show buffering Option
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // While buffering, the seek bar is disabled and the spinner shown;
                        // buffering end reverses both. Returning false leaves the info event
                        // unhandled.
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            //Buffering Started
                            AnimationUtils.getInstance().startAnimating(imgLoadingVideo, VideoPlayActivity.this);
                            seekBar.setEnabled(false);
                        }

                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            //Buffering Ended Now
                            AnimationUtils.getInstance().stopAnimating(imgLoadingVideo, VideoPlayActivity.this);
                            seekBar.setEnabled(true);
                        }

                        return false;
                    }
                });

                AnimationUtils.getInstance().stopAnimating(imgLoadingVideo, VideoPlayActivity.this);
                // Reapplies whatever state the tag records, so a paused tag keeps the video paused
                // after preparing. The tag must be non-null, and if it matches neither string,
                // playback is not started.
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
                    pauseVideo();
                else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
                    playVideo();

                // Tap-to-toggle and the seek listener are attached only now, once duration is
                // known; before this, seeking has no valid max.
                rlVideoPlay.setOnClickListener(VideoPlayActivity.this);
                seekBar.setProgress(mVideoView.getCurrentPosition());
                seekBar.setMax(mVideoView.getDuration());
                updateProgressBar();
                seekBar.setOnSeekBarChangeListener(VideoPlayActivity.this);
                // Sends the analytics event only if the user has opted in.
                if(PreferencesManager.getInstance().isOptinAgreed()){
                    Apptentive.engage(BaseApp.getContext(),"event_play_video");
                }
            }

        });
        this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returns true (handled) only while paused; while playing, VideoView's default
                // error handling runs instead.
                return btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused));
            }
        });
    }

    @Override
    public void fetchedCursor(Cursor cursor) {

    }

    /**
     * Posts the first tick; mUpdateTimeTask then reschedules itself every 100 ms until its
     * callbacks are removed.
     */
    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, VIDEO_TIME_UPDATE_INTERVAL);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mVideoView.getDuration();
            long currentDuration = mVideoView.getCurrentPosition();

            // Displaying Total and Current Duration
            tvTotalDuration.setText("" + mUtils.milliSecondsToTimer(totalDuration));
            tvCurrentDuration.setText("" + mUtils.milliSecondsToTimer(currentDuration));

            // Progress and max are both in milliseconds, so a 120000 ms video at 30 s shows the
            // thumb at 30000 of 120000, one quarter across. Max is reset on each tick as well.
            seekBar.setProgress(mVideoView.getCurrentPosition());
            seekBar.setMax(mVideoView.getDuration());
            mHandler.postDelayed(this, VIDEO_TIME_UPDATE_INTERVAL);
        }
    };

    /**
     * Besides starting the video, sets the tag to "playing", which the other handlers read to
     * restore state.
     */
    private void playVideo() {
        //Request audio focus on video play
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        rlVideoDuration.setVisibility(View.VISIBLE);
        // Controls disappear 5000 ms after playback starts unless a container tap reschedules the
        // hide.
        mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
        mVideoView.start();
        btnPlayPause.setImageResource(R.drawable.pause_video);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
    }

    private Runnable mHideVideoControls = new Runnable() {
        public void run() {
            hideVideoControlsAndStatusBar();
        }
    };

    /**
     * Leaves audio focus and any pending auto-hide untouched; only the video and the button icon
     * and tag change.
     */
    private void pauseVideo() {
        mVideoView.pause();
        btnPlayPause.setImageResource(R.drawable.play_video);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
    }

    @Override
    public FileType getFileType() {
        return FileType.VIDEO;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finishing playback leaves the screen; if back handling throws, finish() closes the
        // activity instead.
        try {
            mVideoView.stopPlayback();
            onBackPressed();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The update task's own setProgress calls arrive with fromUser false, so only drags seek
        // and no feedback loop forms.
        if (fromUser) {
            mVideoView.seekTo(seekBar.getProgress());
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks so they don't move the thumb mid-drag. The pause here leaves the tag
        // alone, so onStopTrackingTouch can restore the state from before the drag.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mVideoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mVideoView.seekTo(seekBar.getProgress());
        if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
            pauseVideo();
        else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
            playVideo();
        updateProgressBar();
    }


    @Override
    protected void onPause() {
        mVideoPosition = mVideoView.getCurrentPosition();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mIsPaused = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Skips the seek when no position was saved or the URI hasn't arrived yet.
        if (mVideoPosition != 0 && mVideoUri != null) {
            mVideoView.seekTo(mVideoPosition);
        }
        if (mIsPaused) {
            mIsPaused = false;
            playVideo();
        }
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play_pause:
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
                    playVideo();
                else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
                    pauseVideo();
                break;
            case R.id.rl_video_container:
                // Visibility of the bottom bar decides the toggle: INVISIBLE means the controls
                // are hidden. Showing them cancels any pending hide and schedules a fresh one 5 s
                // out.
                if (llBottomActionItems.getVisibility() == View.INVISIBLE) {
                    //show the system bars
                    showVideoControlsAndStatusBar();
                    mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
                    //hide the system bars after 5 secs
                    mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
                } else {
                    //Hide the system bars
                    hideVideoControlsAndStatusBar();
                }
                break;
        }
    }

    private void hideVideoControlsAndStatusBar() {
        //Hide the System ActionBar
        getSupportActionBar().hide();
        //hides the video controls including the Play button
        rlVideoDuration.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the layout stable and is the exact value onClick tests.
        llBottomActionItems.setVisibility(View.INVISIBLE);
        btnPlayPause.setVisibility(View.INVISIBLE);
        hideStatusBar();
    }

    private void showVideoControlsAndStatusBar() {
        getSupportActionBar().show();
        //shows the video controls including the Play button
        rlVideoDuration.setVisibility(View.VISIBLE);
        llBottomActionItems.setVisibility(View.VISIBLE);
        btnPlayPause.setVisibility(View.VISIBLE);
    }


    //method for AudioManager interface
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus does nothing, so audio is not resumed automatically after a loss.
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Both loss cases pause through pauseVideo, so the tag becomes "paused" and the
                // user must tap play again. Errors are logged, not rethrown.
                try {
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        pauseVideo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        pauseVideo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing both posted runnables stops them touching views after the activity is
        // destroyed.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        super.onDestroy();
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void updateFile(IFileMetadata fileMetadata) {

    }

    @Override
    public void onMemorySourceUnmounted() {
        // Either event closes the player outright.
        finish();
    }

    @Override
    public void onFileOperationEvent() {
        finish();
    }

    @Override
    public void hideLoadingProgress() {

    }

    @Override
    public void showLoadingProgress() {

    }

    @Override
    public boolean isFullScreenActivity() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unrecognised IDs, so none reach other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.showmore:
                showMoreActions();
                break;
        }
        return true;
    }

    /**
     * Wired through the generated binding's debounced listeners; each action passes the currently
     * shown file's metadata to the base-class handler.
     */
    @OnClick(R.id.action_share)
    public void onShare() {
        onShareFileClicked(mCurrentlyShownPreviewFileMetadata);
    }

    @OnClick(R.id.action_delete)
    public void onDelete() {
        onFileActionDeleteClicked(mCurrentlyShownPreviewFileMetadata);
    }

    @OnClick(R.id.action_info)
    public void onInfoClicked() {
        onInfoViewClicked(mCurrentlyShownPreviewFileMetadata);
    }
}
