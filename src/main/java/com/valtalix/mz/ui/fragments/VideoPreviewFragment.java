/*
 * Shows one video file inside a paged preview. Its metadata arrives through the arguments bundle.
 * onCreateView and each call to setMenuVisibility(true) ask DataManager for a playable URI. A
 * matching success callback calls setVideo on the UI thread, and setVideo installs the player
 * listeners. When the video is prepared, onPrepared starts playback and the progress updater. The
 * play/pause button's tag string holds the shared play state, which prepare, clicks and seek-bar
 * release all read. Controls hide themselves after five seconds. If a prepared video stays on
 * screen for more than a second, it is reported to the host as recently viewed when it is hidden
 * or paused.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import app.preferences.LayoutFragment;
import app.util.DurationFormatter;
import app.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The fragment is its own completion, seek bar, click and audio-focus listener, so each of those
 * callbacks below is registered by passing this.
 */
public class VideoPreviewFragment extends LayoutFragment
        implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Milliseconds between progress refreshes, so the labels and seek bar update ten times a
     * second.
     */
    private static final int VIDEO_TIME_UPDATE_INTERVAL = 100;

    /**
     * Bundle key under which newInstance stores the metadata and readArguments reads it back.
     */
    private static final String ARG_PARAM_FILE_METADATA = "fileMetaData";

    private static final int HIDE_VIDEO_CONTROLS_INTERVAL = 5 * 1000; // 5 seconds

    /**
     * How long, in milliseconds, a prepared video must stay on screen before hiding or pausing
     * reports it; the test is strictly greater than 1000.
     */
    private static final int UPDATE_RECENTFILES_INTERVAL = 1 * 1000; // 1 second

    private static String TAG = VideoPreviewFragment.class.getSimpleName();

    @BindView(R.id.videoView)
    VideoView mVideoView;

    @BindView(R.id.img_play_pause)
    ImageView btnPlayPause;

    @BindView(R.id.img_loading_video)
    ImageView imgLoadingVideo;

    @BindView(R.id.tv_total_duration)
    TextViewCustomFont tvTotalDuration;

    @BindView(R.id.tv_current_duration)
    TextViewCustomFont tvCurrentDuration;

    @BindView(R.id.rl_video_duration)
    RelativeLayout rlVideoDuration;

    @BindView(R.id.rl_video_container)
    RelativeLayout rlVideoPlay;

    @BindView(R.id.seek_bar)
    SeekBar seekBar;

    @BindView(R.id.rl_video_player)
    RelativeLayout rl_video_player;

    /**
     * Ids of URI requests still pending. Callbacks whose id is not listed are ignored, and an id
     * is removed on success or on error.
     */
    private List<String> mOperationIdList = new ArrayList<>();

    /**
     * Drives mUpdateTimeTask only. It is kept apart from mHideVideoControlsHandler, so removing
     * callbacks from one leaves the other's runnable pending.
     */
    private Handler mHandler = new Handler();
    VideoPreviewFragmentListener mListener;
    private IFileMetadata mFileMetadataImage;
    private Uri mVideoUri;
    DurationFormatter mUtils;
    /**
     * Set from the player in onPause and restored with seekTo in onResume; 0 skips the restore.
     */
    private int mVideoPosition = 0;
    private boolean mIsPaused = false;
    private Handler mHideVideoControlsHandler = new Handler();
    /**
     * Mirrors the last setMenuVisibility value. setVideo returns early while this is false, so a
     * URI that resolves after the page was swiped away is not loaded.
     */
    private boolean mFragmentVisible = false;
    private AudioManager mAudioManager;
    private boolean mPrepared = false;
    private boolean mWasInit = false;
    private boolean mStartedInit = false;
    /**
     * Time the video finished preparing. 0 means no recent-file report is pending; each report
     * resets it to 0 so the same viewing is not reported twice.
     */
    private long mInitiallyVisibleTime = 0;

    /**
     * The metadata travels in the arguments bundle, so it survives fragment recreation;
     * readArguments pulls it back out.
     */
    public static VideoPreviewFragment newInstance(IFileMetadata fileMetadata) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_FILE_METADATA, fileMetadata);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for requesting focus in playVideo and abandoning it in onDestroy.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mUtils = new DurationFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView =
                inflater.inflate(getLayoutResId(), container, false);
        try {
            // Binding and the first URI request share one try block. A failure in either is
            // logged, and the loading animation below still starts.
            ButterKnife.bind(this, rootView);
            // When the metadata has already been read, URI resolution starts here. The result is
            // only played if the page is visible by the time it arrives.
            if (mFileMetadataImage != null) {
                mStartedInit = true;
                Timber.d("Inside onCreateView: mFileMetadataImage" + mFileMetadataImage.getUri() + "time:" + System.currentTimeMillis());
                getUsableFileURI();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());
        return rootView;
    }

    @Override
    public void readArguments() {
        // Expects the bundle written by newInstance; the cast relies on that key holding
        // IFileMetadata.
        mFileMetadataImage =
                (IFileMetadata) getArguments().getSerializable(ARG_PARAM_FILE_METADATA);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        mFragmentVisible = menuVisible;
        if (!mFragmentVisible) {
            if (mVideoView != null) {
                pauseVideo();
                mVideoView.setVisibility(View.GONE);
                rlVideoDuration.setVisibility(View.INVISIBLE);
            }
            // Example: prepared at 10000 ms and hidden at 11500 gives 1500 > 1000, so it is
            // reported; hidden at 10800 gives 800, so it is not. In both cases the stamp is reset.
            if (mInitiallyVisibleTime != 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mInitiallyVisibleTime > UPDATE_RECENTFILES_INTERVAL) {
                    if (mListener != null) {
                        mListener.onUpdateRecentVideo(mFileMetadataImage);
                    }
                }
                mInitiallyVisibleTime = 0;
            }

        } else {
            // mVideoView is non-null only after binding, so a visibility change before
            // onCreateView only records the flag, and onCreateView starts the request.
            if (mVideoView != null) {
                mVideoView.setVisibility(View.VISIBLE);
                LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());
                getUsableFileURI();
            }
        }
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onResume() {
        // Restores the saved position only once a playable URI has been resolved.
        if (mVideoPosition != 0 && mVideoUri != null) {
            mVideoView.seekTo(mVideoPosition);
        }
        super.onResume();
    }

    /**
     * Requests a playable URI for the metadata and records the returned operation id so the
     * callback can recognise its own response.
     */
    private void getUsableFileURI() {
        ISDCallback<UsableFilePathEvent> callback = new ISDCallback<UsableFilePathEvent>() {
            @Override
            public void onSuccess(UsableFilePathEvent response) {
                String id = response.getId();
                Timber.d("onSuccess: " + String.valueOf(mVideoUri) + mStartedInit + "filemetadatsUri" + mFileMetadataImage.getUri() + "time:" + System.currentTimeMillis());
                // Accepts only responses to this fragment's own requests. The id is removed
                // afterwards, so a second response with the same id is ignored.
                if (mOperationIdList.contains(id)) {
                    mVideoUri = response.getUri();
                    Timber.d("onSuccess: " + String.valueOf(mVideoUri) + mStartedInit + "filemetadatsUri" + mFileMetadataImage.getUri() + "time:" + System.currentTimeMillis());
                    // runOnUiThread makes sure setVideo touches views on the UI thread. If the
                    // fragment has no activity, the URI is stored but not played.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWasInit = true;
                                Timber.d("getUsableFileURI success message" + mFileMetadataImage.getUri() + "time:" + System.currentTimeMillis());
                                setVideo(mVideoUri, true);
                            }
                        });
                    }
                    mOperationIdList.remove(id);
                }
            }

            @Override
            public void onError(com.valtalix.mz.backend.model.error.Error error) {
                Timber.d("onError: " + String.valueOf(mVideoUri) + mStartedInit + "time:" + System.currentTimeMillis());
                String id = error.getId();
                if (mOperationIdList.contains(id)) {
                    mOperationIdList.remove(id);
                }
            }
        };
        // Without metadata no request is made and nothing is added to the list.
        if (mFileMetadataImage != null) {
            mOperationIdList.add(DataManager.getInstance().getUsableFileUri(mFileMetadataImage, callback));
        }
    }

    /**
     * Points the VideoView at the URI and installs the prepared, info, error, completion and click
     * listeners; playback itself begins in onPrepared.
     */
    private void setVideo(final Uri videoUri, boolean firstAttempt) {
        if (!mFragmentVisible) {
            Timber.d("setcvideo , returning since fragment not visible: " + String.valueOf(mVideoUri) + mStartedInit);
            return;
        }
        mVideoView.setVideoURI(Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))));
        mVideoView.requestFocus();
        mVideoView.setKeepScreenOn(true);
        mVideoView.setOnCompletionListener(this);
        btnPlayPause.setOnClickListener(this);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // While the player is buffering, the spinner shows and seeking is disabled; both
                // are undone when buffering ends. Returning false marks the event as not handled.
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());
                            seekBar.setEnabled(false);
                        }
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
                            seekBar.setEnabled(true);
                            LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
                            Timber.d("MEDIA_INFO_BUFFERING_END : time: " + String.valueOf(videoUri) + " : " + System.currentTimeMillis());
                        }
                        return false;
                    }
                });
                Timber.d("setOnPreparedListener: filew Uri : time: " + String.valueOf(videoUri) + " : " + System.currentTimeMillis());
                // Because the tag is set to playing here, the tag check further down picks
                // playVideo.
                btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
                rlVideoDuration.setVisibility(View.VISIBLE);
                LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
                mPrepared = true;
                // Seek bar units are milliseconds: progress is the current position and max is the
                // duration.
                seekBar.setProgress(mVideoView.getCurrentPosition());
                seekBar.setMax(mVideoView.getDuration());
                // The first refresh runs after 100 ms; after that the task reposts itself.
                updateProgressBar();
                seekBar.setOnSeekBarChangeListener(VideoPreviewFragment.this);
                // The engagement event is sent only when the user has opted in.
                if (PreferencesManager.getInstance().isOptinAgreed()) {
                    Apptentive.engage(BaseApp.getContext(), "event_play_video");
                }
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                    pauseVideo();
                } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                    playVideo();
                }

                Timber.d("Update recents after some time in setVideo" + String.valueOf(videoUri) + " : " + System.currentTimeMillis());
                // Starts the timer for the recent-file report.
                mInitiallyVisibleTime = System.currentTimeMillis();
            }
        });
        // Returns true, which means handled, only when the paused tag is set; otherwise false,
        // which leaves the error to VideoView's default handling.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Timber.d("onError: ");
                return (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused)));
            }
        });
        rlVideoPlay.setOnClickListener(this);
    }

    /**
     * Posts the updater once. It then reposts itself, so each call starts a chain that runs until
     * removeCallbacks clears it.
     */
    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, VIDEO_TIME_UPDATE_INTERVAL);
    }

    private void playVideo() {
        // Focus is requested on every play, and losses are handled in onAudioFocusChange.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        rlVideoDuration.setVisibility(View.VISIBLE);
        mVideoView.start();
        btnPlayPause.setImageResource(R.drawable.pause_video);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
        // Removing before posting leaves exactly one pending hide, so the five-second countdown
        // restarts on each play.
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
    }

    private void pauseVideo() {
        // Pausing keeps audio focus; focus is abandoned only in onDestroy.
        mVideoView.pause();
        btnPlayPause.setImageResource(R.drawable.play_video);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof VideoPreviewFragmentListener) {
            mListener = (VideoPreviewFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImagePreviewFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both runnable chains so neither touches views or the player after destruction.
        mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
        mHandler.removeCallbacks(mUpdateTimeTask);
        mAudioManager.abandonAudioFocus(this);
        if (mVideoView != null) {
            // stopPlayback and the mPrepared reset happen only when the view is playing at destroy
            // time.
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mPrepared = false;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mVideoView.setVisibility(View.GONE);
        mListener = null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_video_play;
    }

    /**
     * Hides the controls and tells the host to hide its bars as well.
     */
    private Runnable mHideVideoControls = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onVideoClick(false);
            }
            rlVideoDuration.setVisibility(View.INVISIBLE);
            btnPlayPause.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient loss pause a playing video. Gain and ducking leave playback as
        // it is, so regaining focus does not resume on its own.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (mVideoView != null) {
                        if (mVideoView.isPlaying()) {
                            pauseVideo();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    if (mVideoView != null) {
                        if (mVideoView.isPlaying()) {
                            pauseVideo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    /**
     * Periodically refreshes the duration labels and the seek bar
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reschedules itself every interval. removeCallbacks in onStartTrackingTouch or onDestroy
        // stops it.
        public void run() {
            // VideoView reports both values in milliseconds. The seek bar's max is reset on every
            // tick along with its progress.
            long totalDuration = mVideoView.getDuration();
            long currentDuration = mVideoView.getCurrentPosition();
            // Displaying Total Duration time
            tvTotalDuration.setText("" + mUtils.formatDuration(totalDuration));
            // Displaying time completed playing
            tvCurrentDuration.setText("" + mUtils.formatDuration(currentDuration));
            seekBar.setProgress(mVideoView.getCurrentPosition());
            seekBar.setMax(mVideoView.getDuration());

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, VIDEO_TIME_UPDATE_INTERVAL);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onClick(View v) {
        // Both the play/pause button and the video container send clicks here.
        switch (v.getId()) {
            case R.id.img_play_pause:
                // The tag chooses the toggle: paused becomes playing and playing becomes paused.
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                    playVideo();
                } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                    pauseVideo();
                }
                mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
                mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
                break;
            case R.id.rl_video_container:
                boolean video_clicked;
                // A tap hides controls that are showing and cancels the timer. If they are hidden,
                // it shows them and schedules a hide in five seconds. The host then learns whether
                // its bars should show.
                if (btnPlayPause.getVisibility() == View.VISIBLE) {
                    mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
                    btnPlayPause.setVisibility(View.INVISIBLE);
                    rlVideoDuration.setVisibility(View.INVISIBLE);
                    video_clicked = false;
                } else {
                    btnPlayPause.setVisibility(View.VISIBLE);
                    rlVideoDuration.setVisibility(View.VISIBLE);
                    video_clicked = true;
                    mHideVideoControlsHandler.removeCallbacks(mHideVideoControls);
                    mHideVideoControlsHandler.postDelayed(mHideVideoControls, HIDE_VIDEO_CONTROLS_INTERVAL);
                }
                if (mListener != null) {
                    mListener.onVideoClick(video_clicked);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. The updater's setProgress calls arrive with fromUser
        // false, so they cause no seek loop.
        if (fromUser) {
            mVideoView.seekTo(seekBar.getProgress());
            // Restarts the updater during a drag, after onStartTrackingTouch removed it.
            updateProgressBar();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater so it cannot move the thumb while dragging. The player pauses without
        // changing the tag, so the play state from before the drag is kept.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mVideoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to where the thumb was released, then the tag restores the state from before the
        // drag: paused stays paused and playing resumes.
        mVideoView.seekTo(seekBar.getProgress());
        if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
            pauseVideo();
        } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
            playVideo();
        }
        updateProgressBar();
    }

    @Override
    public void onPause() {
        // Saved for onResume to seek back to.
        mVideoPosition = mVideoView.getCurrentPosition();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                btnPlayPause.setImageResource(R.drawable.play_video);
                // The paused tag makes the next button tap or seek release treat the video as
                // paused.
                btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
                mIsPaused = true;
            }
        }
        long currentTime = System.currentTimeMillis();
        // Same more-than-one-second rule as setMenuVisibility, but here the stamp is cleared only
        // when a listener received the report.
        if (mInitiallyVisibleTime > 0) {
            if (currentTime - mInitiallyVisibleTime > UPDATE_RECENTFILES_INTERVAL) {
                if (mListener != null) {
                    mListener.onUpdateRecentVideo(mFileMetadataImage);
                    mInitiallyVisibleTime = 0;
                }
            }
        }
        super.onPause();
        super.onPause();
    }

    /**
     * Host callbacks: onVideoClick says whether the host's bars should show, and
     * onUpdateRecentVideo reports a file viewed for more than a second.
     */
    public interface VideoPreviewFragmentListener {
        void onVideoClick(boolean showBars);

        void onUpdateRecentVideo(IFileMetadata mFileMetadataImage);
    }
}
