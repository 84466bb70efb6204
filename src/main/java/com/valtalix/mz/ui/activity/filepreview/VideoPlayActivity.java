/*
 * Plays one video file whose metadata comes in the launching intent. onCreate starts a DataManager
 * request for a usable URI and keeps its id. The matching UsableFilePathEvent calls setVideo,
 * which plays the URI in the WebView for Nexus devices loading .mp4 files from a cloud
 * localhost:8989 address, and in the VideoView for everything else. The play button's tag holds
 * the intended play or paused state, which prepare, seek and lifecycle callbacks restore. Two
 * handlers run a 100 ms progress refresh and a 2000 ms auto-hide of the controls. Two static
 * fields carry the position and paused flag from onPause to onResume.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.FenneDexAdapter;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.ui.events.VideoPlayEvent;
import com.valtalix.mz.ui.fragment.dialog.popup.ListPopUpWindow;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.SystemUtils;

import app.util.DurationFormatter;
import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayActivity extends FilePreviewActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
{

    @BindView(R.id.videoView)
    VideoView mVideoView;

    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.img_loading_video)
    ImageView imgLoadingVideo;

    private AudioManager mAudioManager;

    @BindView(R.id.img_play_pause)
    ImageView btnPlayPause;

    @BindView(R.id.seek_bar)
    SeekBar seekBar;

    @BindView(R.id.rl_video_container)
    RelativeLayout rlVideoPlay;

    @BindView(R.id.tv_current_duration)
    TextViewCustomFont tvCurrentDuration;

    @BindView(R.id.tv_total_duration)
    TextViewCustomFont tvTotalDuration;

    @BindView(R.id.rl_video_duration)
    RelativeLayout rlVideoDuration;

    /**
     * The bar of file actions (share, info, delete) shown over the video with its controls.
     */
    View rlActionItems;

    /**
     * The action bar's options popup and the view that opens it, which a rotation reopens.
     */
    ListPopUpWindow mListPopUpWindow;
    View appBarOptions;

    /**
     * Ids of DataManager requests still waiting for an answer; onMessageEvent acts only on events
     * whose id is listed here.
     */
    private List<String> mOperationIdList = new ArrayList<>();

    private DurationFormatter mUtils;

    /**
     * Runs the self-reposting mUpdateTimeTask loop; kept apart from the hide handler so each can
     * be cancelled on its own.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds only the delayed mHideVideoControls task, so playVideo schedules it and pauseVideo or
     * a tap cancels it.
     */
    private Handler mHideVideoControlsHandler = new Handler();

    /**
     * Set only once the usable URI arrives; until then onResume skips restoring playback.
     */
    private Uri mVideoUri;

    /**
     * Static, so the value is shared by every instance and outlives a recreated activity; onPause
     * writes it in milliseconds and onDestroy resets it to 0.
     */
    private static int mVideoPosition = 0;
    /**
     * True only when onPause interrupted actual playback, telling onResume to start playing again.
     */
    private static boolean mIsPaused = false;

    /**
     * Milliseconds between refreshes of the seek bar and the time labels.
     */
    private static final int VIDEO_TIME_UPDATE_INTERVAL = 100;
    /**
     * Milliseconds the controls stay visible after being shown or after play starts.
     */
    private static final int HIDE_VIDEO_CONTROLS_INTERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setupToolbar(findViewById(R.id.toolbar));
        rlActionItems = findViewById(R.id.rl_file_preview_action_items);

        // Tells other bus subscribers that a video preview has opened; this activity does not act
        // on the event itself.
        EventBus.getDefault().post(new VideoPlayEvent());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // BusCallback.request hands back an id that the answering UsableFilePathEvent carries, so
        // the id is stored before the operation starts and can match an answer that arrives
        // quickly.
        String usableUriRequest = BusCallback.request(cb -> DataManager.getInstance().getUsableFileUri(mCurrentlyShownPreviewFileMetadata, cb));
        mOperationIdList.add(usableUriRequest);
        // The request is only registered until it is started.
        DataManager.getInstance().startOperation(usableUriRequest);

        seekBar.setEnabled(false);
        mUtils = new DurationFormatter();

        seekBar.setEnabled(false);
        // The loading animation keeps running until onPrepared or the WebView's page-finished
        // callback stops it.
        LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, this);

        // The contains check keeps each file at most once in the viewed-videos list, even when the
        // activity is opened again for the same file.
        if(!LocalyticsConstants.localyticsViewedVideosInfo.contains(mCurrentlyShownPreviewFileMetadata))
        {
            LocalyticsConstants.localyticsViewedVideosInfo.add(mCurrentlyShownPreviewFileMetadata);
        }
    }

    @Override
    public void readIntentExtras()
    {
        // Gives null if the extra is missing; every later step reads this metadata.
        mCurrentlyShownPreviewFileMetadata =
                (IFileMetadata) getIntent().getSerializableExtra("fileMetaData");
    }

    @Override
    public boolean isFullScreenActivity()
    {
        return true;
    }

    public void pauseVideoScreen()
    {
        pauseVideo();
    }

    @Override
    public void updateFile(IFileMetadata fileMetadata)
    {
        // Only swaps the metadata; the video already being played is not reloaded.
        this.mCurrentlyShownPreviewFileMetadata = fileMetadata;
    }

    @Override
    public void fetchedCursor(Cursor cursor)
    {
    }

    @Override
    public void onMemorySourceUnmounted()
    {
        // The file can no longer be read once its storage is gone, so the screen closes.
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Playback reaching its end leaves the screen through the normal back handling; if that
        // throws, finish closes the activity directly.
        try
        {
            mVideoView.stopPlayback();
            onBackPressed();
        }
        catch(Exception e)
        {
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.rl_video_container:
                // The play button's visibility stands for all controls, so a tap shows them when
                // hidden and hides them when shown.
                if(btnPlayPause.getVisibility() == View.INVISIBLE)
                {
                    btnPlayPause.setVisibility(View.VISIBLE);
                    rlVideoDuration.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    rlActionItems.setVisibility(View.VISIBLE);
                    rlActionItems.setAlpha(0);
                    rlActionItems.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            rlActionItems.setVisibility(View.VISIBLE);
                        }
                    });
                    // The shown controls disappear again after 2000 ms unless a pause or another
                    // tap cancels the task first.
                    mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
                }
                else
                {
                    // Cancels the pending hide so it does not run again right after this manual
                    // hide.
                    mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
                    hideVideoControlsAndStatusBar();
                }
                break;

            case R.id.img_play_pause:
                // The tag, not the image, decides the action; a tag that matches neither string
                // leaves the click without effect.
                if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
                {
                    pauseVideo();
                }
                else if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
                {
                    playVideo();
                }
                break;
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_video_play;
    }

    @Override
    public FileType getFileType()
    {
        return FileType.VIDEO;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UsableFilePathEvent event)
    {
        String id = event.getId();


        // Events for other requests are ignored, and removing the id afterwards makes a repeated
        // event for the same request do nothing.
        if(mOperationIdList.contains(id))
        {
            mVideoUri = event.getUri();
            // The preview UI is set first, then the player is pointed at the URI.
            setPreviewFileUi(mCurrentlyShownPreviewFileMetadata, true);
            setVideo(mVideoUri, true);
            mOperationIdList.remove(id);
        }
    }

    @Override
    public View getParentLayout()
    {
        return rlVideoPlay;
    }

    @Override
    public void showLoadingProgress()
    {
    }

    @Override
    public void hideLoadingProgress()
    {
    }

    @Override
    public void onFileOperationEvent()
    {
        finish();
    }

    private void setVideo(Uri videoUri, boolean firstAttempt)
    {

        // The WebView path needs all four checks: an .mp4 ending, a Nexus device, the cloud scheme
        // prefix and the localhost:8989 address; any other URI goes to the VideoView.
        if(videoUri.toString().endsWith(".mp4") && SystemUtils.getInstance().isNexus() && videoUri.toString().startsWith(FenneDexAdapter.CLOUD_SCHEME) && videoUri.toString().contains("localhost:8989"))
        {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebView.getSettings().setAllowFileAccess(false);
            // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip
            // it.
            if(Build.VERSION.SDK_INT >= 17)
            {
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    setProgressBarIndeterminateVisibility(false);
                    // The WebView becomes visible 300 ms after the page finishes, when the loading
                    // animation also stops and the bars are hidden.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mWebView.setVisibility(View.VISIBLE);
                            LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, VideoPlayActivity.this);
                            hideVideoControlsAndStatusBar();
                        }
                    }, 300);

                    super.onPageFinished(view, url);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.loadUrl(videoUri.toString());
            mWebView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only the first touch of a gesture toggles the action bar; the play button,
                    // seek bar and times are not shown on this path.
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if(rlActionItems.getVisibility() == View.VISIBLE)
                        {
                            hideVideoControlsAndStatusBar();
                        }
                        else
                        {
                            mWebView.setVisibility(View.VISIBLE);
                            rlActionItems.setVisibility(View.VISIBLE);
                            rlActionItems.setAlpha(0);
                            rlActionItems.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    super.onAnimationEnd(animation);
                                    rlActionItems.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the WebView still handles it
                    // itself.
                    return false;
                }
            });
        }
        else
        {
            // Encoding and then decoding returns the same text before parsing, so the VideoView
            // gets the URI as the string holds it.
            mVideoView.setVideoURI(Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))));

            mVideoView.requestFocus();
            mVideoView.setKeepScreenOn(true);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Buffering start shows the loading animation and locks the seek bar;
                    // buffering end reverses both. Returning false leaves other info handling
                    // untouched.
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
                    {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra)
                        {
                            if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                            {
                                LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, VideoPlayActivity.this);
                                seekBar.setEnabled(false);
                            }
                            if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                            {
                                LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, VideoPlayActivity.this);
                                seekBar.setEnabled(true);
                            }

                            return false;
                        }
                    });

                    seekBar.setEnabled(true);
                    LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, VideoPlayActivity.this);
                    // Preparing restores the state held by the tag: a paused tag pauses (which
                    // also cancels auto-hide) and a playing tag starts playback with audio focus.
                    if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
                    {
                        pauseVideo();
                    }
                    else if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
                    {
                        playVideo();
                    }
                    // Tap, seek and play button listeners are attached only here, so none of these
                    // controls reacts before the video is prepared.
                    rlVideoPlay.setOnClickListener(VideoPlayActivity.this);
                    seekBar.setProgress(mVideoView.getCurrentPosition());
                    // Progress and max are both in milliseconds, so a seek bar value is a playback
                    // position; a 90 s video gives a max of 90000.
                    seekBar.setMax(mVideoView.getDuration());
                    // Starts the 100 ms refresh loop for the seek bar and time labels.
                    updateProgressBar();
                    seekBar.setOnSeekBarChangeListener(VideoPlayActivity.this);
                    btnPlayPause.setOnClickListener(VideoPlayActivity.this);

                    //AppTentive
                    Apptentive.engage(BaseApp.getContext(), "event_play_video");
                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    boolean status = true;

                    // Errors while the tag says paused are reported as handled, so nothing else
                    // happens.
                    if(!btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
                    {
                        // While playing, only a cloud localhost:8989 URI with extra -1007 stops
                        // playback and leaves the screen; it is still reported as handled.
                        if(videoUri != null && videoUri.toString().startsWith(FenneDexAdapter.CLOUD_SCHEME) &&
                                videoUri.toString().contains("localhost:8989") && extra == -1007)
                        {
                            mVideoView.stopPlayback();
                            onBackPressed();
                        }
                        else
                        {
                            // False passes the error on to the VideoView's default error handling.
                            status = false;
                        }
                    }

                    return status;
                }
            });
        }
    }

    private void pauseVideo()
    {
        // Cancelling the pending hide keeps the controls on screen while paused.
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        mVideoView.pause();
        btnPlayPause.setImageResource(R.drawable.music_player_play);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
    }

    private void playVideo()
    {
        // Focus changes are delivered to onAudioFocusChange, which pauses on loss.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Each start schedules the controls to hide 2000 ms later.
        mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
        mVideoView.start();
        btnPlayPause.setImageResource(R.drawable.music_player_pause);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
    }

    private void hideVideoControlsAndStatusBar()
    {
        // Hide Status Bar
        hideStatusBar();

        // INVISIBLE rather than GONE keeps the layout space, and onClick reads this same
        // visibility to decide whether to show or hide.
        btnPlayPause.setVisibility(View.INVISIBLE);
        rlVideoDuration.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);

        // The bar is made fully visible first so the fade and slide always start from the shown
        // state.
        rlActionItems.setVisibility(View.VISIBLE);
        rlActionItems.setAlpha(1);
        // The bar fades out while sliding up 100 px, then turns INVISIBLE once the animation ends.
        rlActionItems.animate().translationY(-100).alpha(0).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                rlActionItems.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Delayed by mHideVideoControlsHandler and cancelled with removeCallbacks, so it must stay
     * this one instance.
     */
    private Runnable mHideVideoControls = new Runnable()
    {
        @Override
        public void run()
        {
            hideVideoControlsAndStatusBar();
        }
    };

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only drags by the user seek; progress set by the refresh loop has fromUser false and
        // passes by.
        if(fromUser)
        {
            mVideoView.seekTo(seekBar.getProgress());
            updateProgressBar();
        }

        // When paused with a saved position above zero and the bar at or past it, playVideo then
        // pauseVideo starts and stops the view at once; the tag and icon end at paused, the hide
        // task is cancelled and audio focus stays requested.
        if(mVideoPosition > 0 && btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)) && seekBar.getProgress() >= mVideoPosition)
        {
            playVideo();
            pauseVideo();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Stopping the refresh loop keeps it from moving the thumb away from the user's finger
        // during the drag.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        // Pauses the view without changing the tag, so onStopTrackingTouch can restore the earlier
        // state from it.
        mVideoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Each user progress change posts another copy of the refresh task; removing all copies
        // here leaves exactly one loop after updateProgressBar below.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);

        // Seeks to the released position before playing or pausing according to the tag.
        mVideoView.seekTo(seekBar.getProgress());
        if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)))
        {
            pauseVideo();
        }
        else if(btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing)))
        {
            playVideo();
        }
        updateProgressBar();
    }

    private void updateProgressBar()
    {
        // Posts without removing earlier posts, so each call adds one more self-reposting loop
        // unless removeCallbacks ran first.
        mHandler.postDelayed(mUpdateTimeTask, VIDEO_TIME_UPDATE_INTERVAL);
    }

    private Runnable mUpdateTimeTask = new Runnable()
    {
        public void run()
        {
            // Both values are in milliseconds; for example 65000 total and 5000 current go to the
            // formatter for the two labels.
            long totalDuration = mVideoView.getDuration();
            long currentDuration = mVideoView.getCurrentPosition();

            tvTotalDuration.setText("" + mUtils.formatDuration(totalDuration));
            tvCurrentDuration.setText("" + mUtils.formatDuration(currentDuration));

            // Updating progress bar
            seekBar.setProgress(mVideoView.getCurrentPosition());
            // Max is set again on every tick, so it follows the duration the view reports.
            seekBar.setMax(mVideoView.getDuration());

            // Run again after 100 milliseconds
            mHandler.postDelayed(this, VIDEO_TIME_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only a turn to landscape with the options popup open is handled; a turn to portrait
        // changes nothing here.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //Handle screen rotation
            if(mListPopUpWindow != null && mListPopUpWindow.isShowing())
            {
                mListPopUpWindow.dismiss();

                if(appBarOptions != null)
                {
                    // The bar slides back into view, the options view is clicked again to reopen
                    // the popup after the rotation, and the bar is then hidden.
                    rlActionItems.animate().translationY(0).alpha(1).setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            rlActionItems.setVisibility(View.VISIBLE);
                            appBarOptions.performClick();
                            rlActionItems.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        // The position is saved on every pause, playing or not, and onResume uses it only when it
        // is not 0.
        mVideoPosition = mVideoView.getCurrentPosition();
        // mIsPaused marks that playback was cut off here, so onResume knows to restart it.
        if(mVideoView != null && mVideoView.isPlaying())
        {
            pauseVideo();
            mIsPaused = true;
        }
        // The WebView is visible only on the WebView path, so only then is it paused.
        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE)
        {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // Needs both a saved position and a URI; a new instance whose URI has not arrived yet
        // skips this block.
        if(mVideoPosition != 0 && mVideoUri != null)
        {
            //Resume video
            if(!mIsPaused && mVideoUri.toString().startsWith(FenneDexAdapter.CLOUD_SCHEME) && mVideoUri.toString().contains("localhost:8989"))
            {
                // For a cloud localhost:8989 URI that was not playing at pause time, the view is
                // started before seeking.
                mVideoView.start();
            }
            // With a saved 42000 ms and mIsPaused true, the view seeks to 42000 and playVideo
            // restarts it, resetting the flag.
            mVideoView.seekTo(mVideoPosition);
            if(mIsPaused)
            {
                mIsPaused = false;
                playVideo();
            }
        }
        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE)
        {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the refresh loop so it no longer reads the destroyed VideoView.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Resetting the static fields keeps the next opened video from using this one's position
        // or paused flag.
        mVideoPosition = 0;
        mIsPaused = false;
        // Releases the focus requested by playVideo.
        mAudioManager.abandonAudioFocus(this);

        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE)
        {
            mWebView.onPause();
        }

        //Localytics
        long sVideoTimeSpentInMilli = System.currentTimeMillis() - localytics_VideoStartTime;
        // Time is measured from the construction of the activity; a negative span is counted as 0
        // and toSeconds truncates, so 65900 ms adds 65 seconds.
        LocalyticsConstants.sVideosTimeSpentInSeconds += TimeUnit.MILLISECONDS.toSeconds
                (sVideoTimeSpentInMilli < 0 ? 0 : sVideoTimeSpentInMilli);
    }

    /**
     * Set when the instance is constructed, before onCreate, and read only in onDestroy.
     */
    private long localytics_VideoStartTime = System.currentTimeMillis();

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Lasting and short losses both pause, only while the view is playing. Ducking and
        // regained focus do nothing, so playback does not resume by itself.
        switch(focusChange)
        {
            case AudioManager.AUDIOFOCUS_LOSS:
                try
                {
                    if(mVideoView != null && mVideoView.isPlaying())
                    {
                        pauseVideo();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                try
                {
                    if(mVideoView != null && mVideoView.isPlaying())
                    {
                        pauseVideo();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
        }
    }

}
