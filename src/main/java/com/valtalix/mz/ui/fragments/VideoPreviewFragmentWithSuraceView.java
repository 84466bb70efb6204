/*
 * Plays one video file on a SurfaceView with a MediaPlayer, a play/pause button, a seek bar and
 * controls that hide themselves, inside a MediaViewerActivity host. A playable Uri is resolved
 * asynchronously through StorageManager, and a player is built only while this fragment is the
 * visible page (tracked through setMenuVisibility) and its Uri is known; the Uri callback,
 * surfaceCreated and setMenuVisibility each try to start it when their own event arrives. The play
 * state lives in the button's tag string, which the prepared callback, the seek bar and the click
 * handler all read to choose between starting and pausing. Leaving the page or pausing the
 * activity pauses or releases the player, saves the position for a later restore, and reports
 * viewing time to the host listener and to the Analytics counters.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.events.AlbumResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.errors.model.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.ui.utils.DurationFormatter;
import com.valtalix.mz.ui.utils.FileShareHelper;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Fragment that previews a video on a SurfaceView, with play/pause and seek controls.
 */
public class VideoPreviewFragmentWithSuraceView extends BaseFragment implements
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static String TAG = VideoPreviewFragmentWithSuraceView.class.getSimpleName();

    @BindView(R.id.video_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.rl_video_player)
    RelativeLayout rl_video_player;
    @BindView(R.id.img_play_pause)
    ImageView btnPlayPause;
    @BindView(R.id.img_loading_video)
    ImageView imgLoadingVideo;
    @BindView(R.id.rl_video_duration)
    RelativeLayout rlVideoDuration;
    @BindView(R.id.rl_video_container)
    RelativeLayout rlVideoPlay;
    @BindView(R.id.tv_total_duration)
    TextViewCustomFont tvTotalDuration;
    @BindView(R.id.tv_current_duration)
    TextViewCustomFont tvCurrentDuration;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    /**
     * Playable Uri from StorageManager, null until a request succeeds; setMenuVisibility uses null
     * to decide between building the player and requesting the Uri again.
     */
    private Uri fileUri;
    private SurfaceHolder surfaceHolder;
    private AudioManager audioManager;

    /**
     * Ids of StorageManager requests started by loadVideoUri; onSuccess acts only on a result
     * whose id is still listed here.
     */
    private List<String> pendingRequestIds = new ArrayList<>();
    private FileMetaData fileMetaData;
    private String localyticsSource;
    /**
     * Host callbacks, set in onAttach from the context and cleared in onDetach, so each use checks
     * for null.
     */
    VideoPreviewListener listener;
    /**
     * Held so an earlier error toast can be cancelled before a new one is shown or when the page
     * is left.
     */
    Toast toast = null;
    /**
     * Drives the progressUpdater loop, which re-posts itself every 100 ms.
     */
    private Handler seekHandler = new Handler();
    /**
     * Runs hideControlsRunnable 5000 ms after the last play, pause or tap; every poster removes
     * the pending run first so the delay restarts.
     */
    private Handler hideHandler = new Handler();
    DurationFormatter durationFormatter;
    private android.media.MediaPlayer mediaPlayer;
    /**
     * True while this fragment is the current page; initPlayer, prepareMediaPlayer, onPrepared and
     * handleErrorAndExit all do nothing while it is false.
     */
    private boolean isMenuVisible = false;
    private boolean isReady = false;
    /**
     * Set when the player is prepared; setMenuVisibility and onPause report onVideoClosed only
     * when more than 1000 ms have passed since then, and reset it to 0.
     */
    private long playStartTime = 0;

    /**
     * Set by surfaceCreated; the Uri callback builds the player at once only when this is true.
     */
    private boolean isSurfaceCreated = false;
    /**
     * True from onPrepared until releasePlayer; startPlayback refuses to start a player that is
     * not prepared.
     */
    private boolean isPrepared = false;
    private boolean isStarted = false;
    /**
     * Position in ms saved by onPause and restored by onPrepared, which then sets it back to 0.
     */
    private int savedPosition = 0;
    /**
     * Set by onPause when a player exists; makes surfaceCreated build a fresh player and
     * onPrepared restore savedPosition.
     */
    private boolean shouldResumePlayback = false;
    /**
     * True between onPause and onResume; handleErrorAndExit shows nothing and keeps the activity
     * open while it is set.
     */
    private boolean isPaused = false;
    private long startTime = 0;
    /**
     * Construction time; onDestroy adds the whole seconds since then to
     * Analytics.previewDurationSeconds.
     */
    private long createTime = System.currentTimeMillis();

    /**
     * Stores the metadata as a Serializable and the analytics source under the keys that
     * readArguments reads back, so both places must use the same key strings.
     */
    public static VideoPreviewFragmentWithSuraceView newInstance(FileMetaData fileMetadata, String lyticsSource) {
        VideoPreviewFragmentWithSuraceView mPreviewFragmentNew = new VideoPreviewFragmentWithSuraceView();

        Bundle args = new Bundle();
        args.putSerializable("fileMetaData", fileMetadata);
        args.putString("localyticsSource", lyticsSource);

        mPreviewFragmentNew.setArguments(args);

        return mPreviewFragmentNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        durationFormatter = new DurationFormatter();
        // Kept for the whole fragment life: startPlayback requests audio focus through it and
        // onDestroy abandons that focus.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_play_surfaceview;
    }

    /**
     * Binds the views, starts the loading spinner and, when readArguments supplied metadata,
     * registers for surface events and starts resolving the Uri; any exception during this is
     * logged and the view is returned anyway.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        try {
            ButterKnife.bind(VideoPreviewFragmentWithSuraceView.this, rootView);
            // Animation
            Timber.d("Inside onCreateView: AnimationUtils.getInstance().startAnimating"+fileMetaData.getName()+"time:"+System.currentTimeMillis());
            LoadingIndicator.getInstance().startAnimating(imgLoadingVideo, getActivity());

            if (fileMetaData != null) {
                Timber.d("Inside onCreateView: mFileMetadataImage"+fileMetaData.getName()+"time:"+System.currentTimeMillis());
                setupSurfaceHolder();
                loadVideoUri();

                // The contains checks keep each file and each source at most once in the shared
                // Analytics lists, however often the page is recreated.
                if (!Analytics.previewedFiles.contains(fileMetaData)) {
                    Analytics.previewedFiles.add(fileMetaData);
                }

                if (!TextUtils.isEmpty(localyticsSource)) {
                    if (!Analytics.previewSources.contains(localyticsSource)) {
                        Analytics.previewSources.add(localyticsSource);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Reads the two values newInstance stored; onCreateView relies on fileMetaData set here to
     * decide whether to load anything.
     */
    @Override
    public void readArguments() {
        fileMetaData = (FileMetaData) getArguments().getSerializable("fileMetaData");
        localyticsSource = getArguments().getString("localyticsSource");
    }

    /**
     * Registering this fragment as the holder callback lets surfaceCreated, surfaceChanged and
     * surfaceDestroyed drive player creation, sizing and release.
     */
    public void setupSurfaceHolder() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Called when the page becomes or stops being the current one. On the change from visible to
     * hidden the player is paused, stopped, reset and released, the surface and controls are
     * hidden, and onVideoClosed is sent if the video was prepared more than a second earlier; for
     * example prepared at 10,000 ms and swiped away at 10,800 ms gives 800 ms, so nothing is
     * reported but playStartTime still goes back to 0.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        if (isMenuVisible && !visible) {
            cancelToast();
            pausePlayback();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            releasePlayer();
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(View.GONE);
            }
            if (btnPlayPause != null) {
                btnPlayPause.setVisibility(View.INVISIBLE);
            }
            if (rlVideoDuration != null) {
                rlVideoDuration.setVisibility(View.INVISIBLE);
            }
            if (playStartTime != 0) {
                if ((System.currentTimeMillis() - playStartTime) > 1000) {
                    if (listener != null) {
                        listener.onVideoClosed(fileMetaData);
                    }
                }
                playStartTime = 0;
            }
        }
        // Must be stored before initPlayer runs below, because initPlayer returns at once while
        // the flag is false.
        isMenuVisible = visible;
        // Becoming visible shows the surface and spinner; with a known Uri the player is built
        // now, otherwise the Uri is requested again and its callback builds it.
        if (visible) {
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(View.VISIBLE);
            }

            LoadingIndicator.getInstance().startAnimating(imgLoadingVideo, getActivity());
            if (fileUri != null) {
                if (btnPlayPause != null) {
                    btnPlayPause.setVisibility(View.INVISIBLE);
                }
                if (rlVideoDuration != null) {
                    rlVideoDuration.setVisibility(View.INVISIBLE);
                }
                initPlayer();
            } else {
                releasePlayer();
                loadVideoUri();
            }
        }

        super.setMenuVisibility(visible);
    }

    /**
     * Pauses an existing player and switches the button to the play icon and the paused tag, which
     * later start/pause decisions read; it restarts the hide timer and lets the screen sleep
     * again.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            btnPlayPause.setImageResource(R.drawable.play_video);
            btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
            hideHandler.removeCallbacks(hideControlsRunnable);
            hideHandler.postDelayed(hideControlsRunnable, 5000);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Clearing isPaused lets handleErrorAndExit react to errors again once the fragment is back in
     * front.
     */
    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
    }

    /**
     * Starts an asynchronous Uri lookup for the file; the callback may arrive on another thread,
     * so player setup and messages are moved to the UI thread with runOnUiThread.
     */
    private void loadVideoUri() {
        ResultCallback<AlbumResult> resultCallback = new ResultCallback<AlbumResult>() {
            @Override
            public void onSuccess(AlbumResult result) {
                String requestId = result.getRequestId();
                // Results for ids not in the pending list are ignored, and a handled id is removed
                // afterwards.
                if (pendingRequestIds.contains(requestId)) {
                    fileUri = result.getUri();

                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the surface does not exist yet, surfaceCreated builds the
                                // player later because fileUri is now set.
                                if (isSurfaceCreated) {
                                    initPlayer();
                                }
                            }
                        });


                    pendingRequestIds.remove(requestId);
                }
            }

            @Override
            public void onError(OperationError operationError) {
                Timber.d("onError: " + fileUri + isReady +"time:"+System.currentTimeMillis());
                String requestId = operationError.getRequestId();
                if (pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);
                }

                // A download failure whose message matches the download-error string is shown as a
                // no-connection message, any other failure as a generic error; the cast means the
                // host must be a MediaViewerActivity.
                if (getActivity() != null) {
                    if (operationError.getMessage().equalsIgnoreCase(getString(R.string.error_file_download))) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MediaViewerActivity) (getActivity())).showMessage(getString(R.string.no_internet_connection));
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MediaViewerActivity) (getActivity())).showMessage(getResources().getString(R.string.music_player_error_string));
                            }
                        });
                    }
                    // The activity is closed 2000 ms after the message, and only if the fragment
                    // still has an activity at that point.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 2000);
                }
            }
        };
        // No request is made without metadata, so fileUri stays null.
        if (fileMetaData != null) {
            Timber.d("preview log: callinf getUsableFileURI  message" + fileMetaData.getName()+"time:"+System.currentTimeMillis());
            String requestId = StorageManager.getInstance().getUsableFileUri(fileMetaData, resultCallback);
            // The id is listed before startRequest so that a result delivered right after the
            // request starts already finds it in pendingRequestIds.
            pendingRequestIds.add(requestId);
            StorageManager.getInstance().startRequest(requestId);
        }
    }

    /**
     * Unlike initPlayer, always discards any existing player and builds a new one; surfaceCreated
     * uses it when restoring after onPause. All listeners are attached before prepareAsync, and
     * setup continues in preparedListener.
     */
    private void prepareMediaPlayer() {
        if (!isMenuVisible) {
            return;
        }
        releasePlayer();
        mediaPlayer = new android.media.MediaPlayer();

        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(getActivity(), Uri
                    .parse(Uri.decode(Uri.encode(fileUri.toString()))));
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            // Returning true marks the error as handled, which keeps MediaPlayer from also calling
            // the completion listener; the exit path runs only while the fragment is attached.
            mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                    if (getActivity() != null && isAdded())
                        handleErrorAndExit();

                    return true;
                }
            });
            // prepareAsync returns at once; the player is not usable for start or seek until
            // onPrepared runs.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            releasePlayer();
            e.printStackTrace();
            handleErrorAndExit();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            handleErrorAndExit();
        }
    }

    /**
     * Shared by both player builders. It ignores a player that finished preparing after the page
     * was hidden or the player released, then wires buffering feedback, enables the controls,
     * restores a saved position, sets the seek bar range in ms, starts the progress loop and
     * finally starts or pauses according to the button tag.
     */
    android.media.MediaPlayer.OnPreparedListener preparedListener = new android.media.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            if (!isMenuVisible || mediaPlayer == null) {
                return;
            }
            // Buffering start shows the spinner and locks the seek bar; buffering end hides it and
            // unlocks the bar.
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            LoadingIndicator.getInstance().startAnimating(imgLoadingVideo, getActivity());
                            seekBar.setEnabled(false);
                            break;
                        }
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                            Timber.d("MEDIA_INFO_VIDEO_RENDERING_START : time: "+ String.valueOf(fileUri)+" : "+System.currentTimeMillis());
                            break;
                        }
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            LoadingIndicator.getInstance().stopAnimating(imgLoadingVideo, getActivity());
                            seekBar.setEnabled(true);
                            LoadingIndicator.getInstance().stopAnimating(imgLoadingVideo, getActivity());
                            break;
                        }
                    }
                    return true;
                }
            });

            LoadingIndicator.getInstance().stopAnimating(imgLoadingVideo, getActivity());

            isPrepared = true;
            Timber.d("ON PREPARED : time: "+ String.valueOf(fileUri)+" : "+System.currentTimeMillis());
            seekBar.setEnabled(true);
            btnPlayPause.setOnClickListener(VideoPreviewFragmentWithSuraceView.this);
            // Defaults to the playing tag, so a fresh open starts playing unless the restore below
            // changes the tag.
            btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
            rlVideoDuration.setVisibility(View.VISIBLE);
            LoadingIndicator.getInstance().stopAnimating(imgLoadingVideo, getActivity());

            // Restores the position saved in onPause and leaves it paused; for example
            // savedPosition 42,000 seeks to 42 s and sets the paused tag, so the tag check below
            // pauses instead of starting. A saved position of 0 skips this and
            // shouldResumePlayback stays set.
            if (shouldResumePlayback && savedPosition != 0) {
                mediaPlayer.start();
                mediaPlayer.pause();
                mediaPlayer.seekTo(savedPosition);
                shouldResumePlayback = false;
                savedPosition = 0;
                btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
            }

            seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            // Progress and max both use the player's ms values, so seek bar progress maps straight
            // to a seekTo position.
            seekBar.setMax((int) mediaPlayer.getDuration());
            scheduleProgressUpdate();
            seekBar.setOnSeekBarChangeListener(VideoPreviewFragmentWithSuraceView.this);

            if (AppPreferences.getInstance().isApptentiveEnabled())
                Apptentive.engage(BaseApp.getAppContext(), "event_play_video");

            // The tag decides the initial state, since the restore block may have switched it to
            // paused.
            if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                pausePlayback();
            } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                startPlayback();
            }

            Timber.d("preview log: calling getUsableFileURI  message" + fileMetaData.getName()+"time:"+System.currentTimeMillis());
            rlVideoPlay.setOnClickListener(VideoPreviewFragmentWithSuraceView.this);
            // Marks the start of the viewing window that onPause and setMenuVisibility measure
            // against.
            playStartTime = System.currentTimeMillis();
        }
    };

    /**
     * Hides the duration bar and play button and tells the host the controls are hidden; posted
     * through hideHandler after each interaction.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null)
                listener.onControlsVisibilityChanged(false);
            rlVideoDuration.setVisibility(View.INVISIBLE);
            btnPlayPause.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds a player only when none exists, so the repeated calls from the Uri callback,
     * surfaceCreated and setMenuVisibility leave a player that is already preparing alone; setup
     * continues in preparedListener.
     */
    private void initPlayer() {

        if (!isMenuVisible) {
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new android.media.MediaPlayer();

            mediaPlayer.setDisplay(surfaceHolder);
            try {
                mediaPlayer.setDataSource(getActivity(), Uri
                        .parse(Uri.decode(Uri.encode(fileUri.toString()))));
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        if (getActivity() != null && isAdded())
                            handleErrorAndExit();

                        return true;
                    }
                });
            } catch (IOException e) {
                releasePlayer();
                e.printStackTrace();
                handleErrorAndExit();
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayer();
                handleErrorAndExit();
            }
        }

    }

    /**
     * Does nothing while the page is hidden or the fragment paused; otherwise replaces any earlier
     * toast with an error toast, passes the file Uri to FileShareHelper.openFile and finishes the
     * activity.
     */
    private void handleErrorAndExit() {

        if (!isMenuVisible || isPaused) {
            return;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(getActivity(), getString(R.string.videoplayer_error_string), Toast.LENGTH_SHORT);
        toast.show();
        FileShareHelper.getInstance().openFile(Uri.parse(Uri.decode(Uri.encode(fileUri.toString()))), getActivity());
        getActivity().finish();
    }

    /**
     * Fits the surface to the full display while keeping the video aspect ratio, using real
     * metrics (including system bars) on API 17 and later. A 1920x1080 video (ratio 1.778) on a
     * 1080x1920 portrait screen (0.5625) is wider, so it gets width 1080 and height 1080/1.778 =
     * 607; a 4:3 video (1.333) on a 1920x1080 landscape screen gets height 1080 and width 1440.
     */
    private void adjustSurfaceSize() {
        if (surfaceHolder == null) {
            surfaceHolder = mSurfaceView.getHolder();
        }

        // Skips sizing while detached, before the surface is valid, or before a player exists,
        // since the video size comes from the player.
        if (getActivity() == null || surfaceHolder == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        int screenWidth;
        int screenHeight;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        float screenProportion = (float) screenWidth / (float) screenHeight;

        android.view.ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }

        mSurfaceView.setLayoutParams(lp);
    }

    /**
     * Detaches the surface, releases the player and clears isPrepared so startPlayback waits for
     * the next onPrepared; a call with no player does nothing, so it can be called repeatedly.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }
    }

    /**
     * Requests music-stream audio focus, shows the duration bar, starts the player, switches to
     * the pause icon and playing tag, restarts the hide timer and keeps the screen on while
     * playing.
     */
    private void startPlayback() {
        if (mediaPlayer != null && isPrepared) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            rlVideoDuration.setVisibility(View.VISIBLE);
            mediaPlayer.start();
            btnPlayPause.setImageResource(R.drawable.pause_video);
            btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
            hideHandler.removeCallbacks(hideControlsRunnable);
            hideHandler.postDelayed(hideControlsRunnable, 5000);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Posts one run; progressUpdater then keeps re-posting itself for as long as a player exists.
     */
    private void scheduleProgressUpdate() {
        seekHandler.postDelayed(progressUpdater, 100);
    }

    /**
     * Every 100 ms refreshes the total and current time labels and the seek bar from the player;
     * the loop ends by itself once mediaPlayer is null because it is not re-posted.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                tvTotalDuration.setText("" + durationFormatter.format(totalDuration));
                tvCurrentDuration.setText("" + durationFormatter.format(currentDuration));
                seekBar.setProgress((int) mediaPlayer.getCurrentPosition());
                seekBar.setMax((int) mediaPlayer.getDuration());
                seekHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * The host must implement VideoPreviewListener, otherwise attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoPreviewListener) {
            listener = (VideoPreviewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImagePreviewFragmentListener");
        }
    }

    /**
     * Abandons audio focus, cancels the hide timer, pauses and releases any player, drops the
     * surface references, then adds the fragment's lifetime in whole seconds to the Analytics
     * total; for example 95,400 ms adds 95, and a negative difference counts as 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        audioManager.abandonAudioFocus(this);
        hideHandler.removeCallbacks(hideControlsRunnable);
        Timber.d("VID mMediaPlayertime:" + System.currentTimeMillis() + mediaPlayer);
        if (mediaPlayer != null) {
            Timber.d("VID releaseMediaPlayertime:" + System.currentTimeMillis());
            pausePlayback();
            releasePlayer();
        }

        mSurfaceView = null;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        long duration = System.currentTimeMillis() - createTime;
        duration = (duration > 0) ? duration : 0;
        Analytics.previewDurationSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
        Timber.d("VID Inside onDestroy: mFileMetadataImagetime:" + System.currentTimeMillis());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * After onPause has marked a resume, always builds a fresh player so onPrepared can restore
     * the saved position; otherwise builds one only if the page is visible and the Uri is known.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        isSurfaceCreated = true;
        if (shouldResumePlayback) {
            prepareMediaPlayer();
        } else {
            if (isMenuVisible && fileUri != null) {
                initPlayer();
            }
        }
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Saves the position, pauses a playing video and marks the player for resume, then reports
     * onVideoClosed if playback began more than a second earlier; when the activity is finishing
     * the player is also stopped and reset inside that report branch. The screen is always allowed
     * to sleep.
     */
    @Override
    public void onPause() {
        cancelToast();
        if (mediaPlayer != null) {
            savedPosition = (int) mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            }
            shouldResumePlayback = true;
        }
        isPaused = true;
        long curTime = System.currentTimeMillis();
        if (playStartTime > 0 && (curTime - playStartTime) > 1000) {
            if (listener != null) {
                listener.onVideoClosed(fileMetaData);
                playStartTime = 0;

                if (getActivity().isFinishing()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                }
            }
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    /**
     * Rotation changes the screen ratio, so the surface is refitted.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        adjustSurfaceSize();
    }

    /**
     * Zero sizes are skipped, since the sizing needs a real surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        if (width != 0 && height != 0 && mSurfaceView != null) {
            adjustSurfaceSize();
        }
    }

    /**
     * The player cannot render without its surface, so it is released here; the next
     * surfaceCreated builds a new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer();
    }

    /**
     * Only user drags seek the player; programmatic updates from progressUpdater also fire this
     * callback and must not seek.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mediaPlayer.seekTo(seekBar.getProgress());
            scheduleProgressUpdate();
        }
    }

    /**
     * Stops the progress loop so it does not pull the thumb back during a drag, and pauses while
     * the user scrubs.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekHandler.removeCallbacks(progressUpdater);
        mediaPlayer.pause();
    }

    /**
     * Seeks to the released thumb position, then resumes or stays paused according to the button
     * tag, and restarts the progress loop that was stopped when the drag began.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaPlayer.seekTo(seekBar.getProgress());
        if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
            pausePlayback();
        } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
            startPlayback();
        }

        scheduleProgressUpdate();
    }

    /**
     * The button toggles play and pause by its tag; a tap on the video area toggles the controls,
     * schedules their auto-hide only when showing them, and tells the host the new visibility.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.img_play_pause:
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                    startPlayback();
                } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                    pausePlayback();
                }
                hideHandler.removeCallbacks(hideControlsRunnable);
                hideHandler.postDelayed(hideControlsRunnable, 5000);
                break;
            case R.id.rl_video_container:
                boolean showControls = false;
                if (btnPlayPause.getVisibility() == View.VISIBLE) {
                    hideHandler.removeCallbacks(hideControlsRunnable);
                    btnPlayPause.setVisibility(View.INVISIBLE);
                    rlVideoDuration.setVisibility(View.INVISIBLE);
                } else {
                    btnPlayPause.setVisibility(View.VISIBLE);
                    rlVideoDuration.setVisibility(View.VISIBLE);
                    showControls = true;
                    hideHandler.removeCallbacks(hideControlsRunnable);
                    hideHandler.postDelayed(hideControlsRunnable, 5000);
                }

                if (listener != null) {
                    listener.onControlsVisibilityChanged(showControls);
                }
                break;
        }
    }

    /**
     * Called once the player knows the real video dimensions, which adjustSurfaceSize needs for
     * the ratio.
     */
    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
        adjustSurfaceSize();
    }

    /**
     * Permanent and transient focus loss both pause a playing video; regaining focus and ducking
     * are not handled, so playback is not resumed automatically.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        pausePlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        pausePlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Lets the host pause playback, for example when it shows its own UI over the video.
     */
    public void pauseVideo() {
        pausePlayback();
    }

    /**
     * Implemented by the host activity: controls visibility drives its own chrome, and
     * onVideoClosed receives the file after more than a second of viewing.
     */
    public interface VideoPreviewListener {
        void onControlsVisibilityChanged(boolean isShown);

        void onVideoClosed(FileMetaData fileMetadata);
    }
}
