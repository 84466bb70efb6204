/*
 * Plays one video file on a SurfaceView after first asking StorageManager2 for a usable URI for
 * the FileItem passed in the arguments. onCreateView registers the surface callback and starts
 * that request; the download callback, surfaceCreated and setMenuVisibility can each try to build
 * a MediaPlayer, and a shared guard (page visible, surface ready, no player yet) keeps at most one
 * player alive. preparedListener then wires the controls, restores any position saved in onPause,
 * and starts a 100 ms progress loop. Play or pause state is read from the play button's tag
 * string, and the controls auto-hide 5000 ms after play, pause or a tap. Hiding the page, losing
 * the surface or onDestroy releases the player.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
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

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.filepreview.MediaViewerActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.permission.StorageManager2;
import app.preferences.LayoutFragment;
import app.util.DurationFormatter;
import app.util.FileOpener;
import app.util.LoadingAnimator;
import app.browse.TreeNode;

import results.DownloadResult;

import album.FileItem;
import files.ResultCallback;

import clipboard.ClipboardState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This fragment displays a video
 *
 * @see #newInstance
 */

public class VideoPreviewFragmentWithSuraceView extends LayoutFragment implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnVideoSizeChangedListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * The views below are filled by ButterKnife.bind in onCreateView and are null before that,
     * which is why setMenuVisibility null-checks several of them.
     */
    @BindView(R.id.video_surface)
    SurfaceView mSurfaceView;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.img_play_pause)
    ImageView btnPlayPause;
    @BindView(R.id.tv_total_duration)
    TextViewCustomFont tvTotalDuration;
    @BindView(R.id.tv_current_duration)
    TextViewCustomFont tvCurrentDuration;
    @BindView(R.id.rl_video_duration)
    RelativeLayout rlVideoDuration;
    @BindView(R.id.rl_video_container)
    RelativeLayout rlVideoPlay;
    @BindView(R.id.rl_video_player)
    RelativeLayout rl_video_player;
    @BindView(R.id.img_loading_video)
    ImageView imgLoadingVideo;
    /**
     * Set in onAttach from the host context and cleared in onDetach, so every use checks it for
     * null first.
     */
    VideoControlsListener listener;
    DurationFormatter durationFormatter;
    /**
     * Stays null until the download callback succeeds; setMenuVisibility uses null to choose
     * between fetching again and preparing the player.
     */
    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private AudioManager audioManager;
    private FileItem fileMetadata;
    private String localyticsSource;
    /**
     * Ids returned by requestUsableFileUri; onSuccess acts only on results whose key is still in
     * this list, and removes the entry once handled.
     */
    private List<String> pendingDownloadIds = new ArrayList<>();
    /**
     * At most one error toast is kept; it is cancelled before being replaced and when the page
     * pauses or hides.
     */
    Toast toast = null;
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * creates the fragment.
     */
    private Handler progressHandler = new Handler();
    private Handler hideHandler = new Handler();
    /**
     * Mirrors the last value given to setMenuVisibility; player creation, prepared callbacks and
     * the error exit all do nothing while it is false.
     */
    private boolean isMenuVisible = false;
    private boolean isDownloading = false;
    /**
     * Set when the player becomes prepared; zero means no session to report. onPause and
     * setMenuVisibility report onPlaybackStopped only if more than 1000 ms have passed since then.
     */
    private long lastInteractionTime = 0;
    /**
     * True from surfaceCreated until releaseMediaPlayer, which clears it together with
     * isPlayerPrepared.
     */
    private boolean isSurfaceReady = false;
    private boolean isPlayerPrepared = false;
    private boolean wasPlaying = false;
    /**
     * Saved by onPause together with isPendingResume; preparedListener seeks back to it and then
     * resets both.
     */
    private int seekPosition = 0;
    private boolean isPendingResume = false;
    /**
     * True between onPause and onResume; showPlaybackErrorAndExit returns early while it is set.
     */
    private boolean isPaused = false;
    private long unusedTime = 0;
    /**
     * onDestroy subtracts this from the current time and adds the whole seconds to
     * ClipboardState.totalSeconds.
     */
    private long createdAtMillis = System.currentTimeMillis();
    /**
     * Shared by both prepare methods; runs once the player finishes preparing asynchronously.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The parameter shadows the field, so the outer this is used to check whether the
            // player was released or the page hidden before preparation ended.
            if (!isMenuVisible || VideoPreviewFragmentWithSuraceView.this.mediaPlayer == null) {
                return;
            }
            // Buffering start shows the spinner and locks the seek bar; buffering end reverses
            // both. Returning true marks each info event as handled.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());
                        seekBar.setEnabled(false);
                    }
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        Timber.d("MEDIA_INFO_VIDEO_RENDERING_START : time: " + videoUri + " : " + System.currentTimeMillis());
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
                        seekBar.setEnabled(true);
                        LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
                    }
                    return true;
                }
            });
            LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
            isPlayerPrepared = true;
            Timber.d("ON PREPARED : time: " + videoUri + " : " + System.currentTimeMillis());
            seekBar.setEnabled(true);
            btnPlayPause.setOnClickListener(VideoPreviewFragmentWithSuraceView.this);
            // The tag defaults to playing, so a fresh preparation starts playback at the tag check
            // further down.
            btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));

            rlVideoDuration.setVisibility(View.VISIBLE);
            LoadingAnimator.getInstance().stopAnimation(imgLoadingVideo, getActivity());
            // Restores the position saved in onPause: start then pause puts the player in its
            // paused state, seekTo moves to the saved point, and the tag becomes paused so the
            // check below keeps it paused. For example, pausing at 42000 ms resumes paused at
            // 42000 ms; a saved position of 0 skips this and plays from the start.
            if (isPendingResume && seekPosition != 0) {
                VideoPreviewFragmentWithSuraceView.this.mediaPlayer.start();
                VideoPreviewFragmentWithSuraceView.this.mediaPlayer.pause();
                VideoPreviewFragmentWithSuraceView.this.mediaPlayer.seekTo(seekPosition);
                isPendingResume = false;
                seekPosition = 0;
                btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
            }
            isPendingResume = false;
            // Progress and max are both in milliseconds, so the seek bar position maps directly to
            // seekTo.
            seekBar.setProgress(VideoPreviewFragmentWithSuraceView.this.mediaPlayer.getCurrentPosition());
            seekBar.setMax(VideoPreviewFragmentWithSuraceView.this.mediaPlayer.getDuration());
            scheduleProgressTask();
            seekBar.setOnSeekBarChangeListener(VideoPreviewFragmentWithSuraceView.this);

            if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                pausePlayback();
            } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                startPlayback();
            }
            Timber.d("preview log: calling getUsableFileURI" + "  message" + fileMetadata.getUri() + "time:" + System.currentTimeMillis());
            rlVideoPlay.setOnClickListener(VideoPreviewFragmentWithSuraceView.this);
            // Starts the viewing session that onPause and setMenuVisibility measure against their
            // 1000 ms threshold.
            lastInteractionTime = System.currentTimeMillis();
        }
    };
    /**
     * Posted 5000 ms after play, pause or a tap on the container; hides both control views and
     * tells the host they are gone.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onControlsVisibilityChanged(false);
            }
            rlVideoDuration.setVisibility(View.INVISIBLE);
            btnPlayPause.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Refreshes the time labels and seek bar, then reposts itself every 100 ms; the loop ends by
     * itself once the player field is null.
     */
    private Runnable progressUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                final long totalDuration = mediaPlayer.getDuration();
                final long currentDuration = mediaPlayer.getCurrentPosition();

                // Both values are in milliseconds and are turned into display text by
                // DurationFormatter.
                tvTotalDuration.setText("" + durationFormatter.formatDuration(totalDuration));
                tvCurrentDuration.setText("" + durationFormatter.formatDuration(currentDuration));
                seekBar.setProgress(VideoPreviewFragmentWithSuraceView.this.mediaPlayer.getCurrentPosition());
                seekBar.setMax(VideoPreviewFragmentWithSuraceView.this.mediaPlayer.getDuration());

                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Cancels and forgets the current toast so a hidden or paused page leaves no error message on
     * screen.
     */
    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Requests a usable URI for fileMetadata and prepares the player when it arrives; does nothing
     * if fileMetadata is null.
     */
    private void startDownload() {
        ResultCallback<DownloadResult> callback = new ResultCallback<DownloadResult>() {

            @Override
            public void onError(TreeNode node) {
                Timber.d("onError: " + videoUri + isDownloading + "time:" + System.currentTimeMillis());
                // The node name is treated as the request id and dropped from the pending list, so
                // a later success for it is ignored.
                String fileID = node.getName();
                if (pendingDownloadIds.contains(fileID))
                    pendingDownloadIds.remove(fileID);
                if (null != getActivity()) {
                    // A key equal to the download-error string shows the no-connection message;
                    // any other key shows the generic player error.
                    if ((node.getKey()).equalsIgnoreCase(getString(R.string.error_file_download))) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MediaViewerActivity) getActivity()).showSnackbar(getString(R.string.no_internet_connection));
                            }
                        });

                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MediaViewerActivity) getActivity()).showSnackbar(getResources().getString(R.string.music_player_error_string));
                            }
                        });
                    }
                    // The host activity is closed 2000 ms after the snackbar is posted; the null
                    // check covers the activity going away during that delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                getActivity().finish();

                        }
                    }, 2000);
                }
            }

            @Override
            public void onSuccess(DownloadResult downloadResult) {
                String fileID = downloadResult.getKey();
                // Results for ids no longer pending, such as ones already handled or failed, are
                // ignored.
                if (pendingDownloadIds.contains(fileID)) {
                    videoUri = downloadResult.getUri();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the surface is not ready yet, nothing happens here;
                                // surfaceCreated later sees the stored videoUri and prepares the
                                // player.
                                if (isSurfaceReady) {
                                    prepareMediaPlayerAsync();
                                }
                            }
                        });
                    }
                    pendingDownloadIds.remove(fileID);
                }

            }
        };

        if (fileMetadata != null) {
            Timber.d("preview log: callinf getUsableFileURI  message" + fileMetadata.getUri() + "time:" + System.currentTimeMillis());
            String fileId = StorageManager2.getInstance().requestUsableFileUri(fileMetadata, callback);
            // The id is recorded before resumeTask runs the request, so a result delivered once
            // the task runs can be matched in onSuccess.
            pendingDownloadIds.add(fileId);
            StorageManager2.getInstance().resumeTask(fileId);
        }
    }

    /**
     * Synchronous-path preparer used by surfaceCreated when resuming. Like
     * prepareMediaPlayerAsync, it sets completion and error listeners. It is guarded so
     * that at most one player exists, and only while the page is visible and the surface is ready.
     */
    private void prepareMediaPlayer() {
        // Same guard as prepareMediaPlayerAsync: a hidden page, an existing player or a missing
        // surface all leave the state untouched.
        if (!isMenuVisible || mediaPlayer != null || !isSurfaceReady) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(getActivity(), Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))));
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Clears keep-screen-on once the video ends so the display may sleep again.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // The error exit runs only while the fragment is attached; returning true
                    // counts the error as handled, so MediaPlayer does not also call the
                    // completion listener.
                    if (getActivity() != null && isAdded()) {
                        showPlaybackErrorAndExit();
                    }
                    return true;
                }
            });

            // Preparation continues in the background and ends in preparedListener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Releases first so the field is null again, then shows the error and leaves the
            // screen.
            releaseMediaPlayer();
            e.printStackTrace();
            showPlaybackErrorAndExit();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaPlayer();
            showPlaybackErrorAndExit();
        }
    }

    /**
     * Prepares the player for the download callback, for surfaceCreated when no resume is pending,
     * and for setMenuVisibility when the page is shown again.
     */
    private void prepareMediaPlayerAsync() {
        if (!isMenuVisible || mediaPlayer != null || !isSurfaceReady) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(getActivity(), Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))));

            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    if (getActivity() != null && isAdded()) {
                        showPlaybackErrorAndExit();
                        return true;
                    } else {
                        return true;
                    }


                }
            });

        } catch (IOException e) {
            releaseMediaPlayer();
            e.printStackTrace();
            showPlaybackErrorAndExit();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaPlayer();
            showPlaybackErrorAndExit();
        }
    }

    /**
     * Stores the item and source string under the bundle keys that readArguments reads back.
     */
    public static VideoPreviewFragmentWithSuraceView newInstance(FileItem fileMetadata, String source) {
        VideoPreviewFragmentWithSuraceView playVideoFragment = new VideoPreviewFragmentWithSuraceView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetadata);
        bundle.putString("localyticsSource", source);
        playVideoFragment.setArguments(bundle);
        return playVideoFragment;
    }

    /**
     * Does nothing without a player; otherwise pauses, switches the tag and icon, restarts the
     * 5000 ms hide timer and lets the screen sleep.
     */
    private void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            btnPlayPause.setImageResource(R.drawable.play_video);
            btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_paused));
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.postDelayed(hideControlsTask, 5000);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Only runs once preparedListener has marked the player prepared; audio focus is requested on
     * every start and the screen is kept on while playing.
     */
    private void startPlayback() {
        if (mediaPlayer == null || !isPlayerPrepared) {
            return;
        }
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        rlVideoDuration.setVisibility(View.VISIBLE);
        mediaPlayer.start();
        btnPlayPause.setImageResource(R.drawable.pause_video);
        btnPlayPause.setTag(getResources().getString(R.string.video_file_tag_is_playing));
        hideHandler.removeCallbacks(hideControlsTask);
        hideHandler.postDelayed(hideControlsTask, 5000);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseMediaPlayer() {
        // Clearing isSurfaceReady here means a new player is created only after surfaceCreated
        // runs again.
        isSurfaceReady = false;
        isPlayerPrepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sizes the SurfaceView to fit the full screen while keeping the video's aspect ratio. A
     * 1920x1080 video (1.78) on a 1080x2340 portrait screen (0.46) is wider, so it becomes
     * 1080x607; on a 2340x1080 landscape screen (2.17) it is narrower, so it becomes 1920x1080.
     */
    private void adjustSurfaceSize() {
        if (surfaceHolder == null) {
            surfaceHolder = mSurfaceView.getHolder();
        }
        if (getActivity() != null && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
            if (mediaPlayer == null) {
                return;
            }
            float videoProportion = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();

            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Real metrics give the full display size, including areas used by system bars.
            defaultDisplay.getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            float screenProportion = (float) screenWidth / (float) screenHeight;

            ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = screenHeight;
            }
            mSurfaceView.setLayoutParams(lp);
        }
    }

    private void showPlaybackErrorAndExit() {
        // Ignored while the page is hidden or paused, so only a page the user is viewing shows the
        // error and closes the activity.
        if (!isMenuVisible) {
            return;
        }
        if (isPaused) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), getString(R.string.videoplayer_error_string), Toast.LENGTH_SHORT);
        toast.show();
        // The same URI is passed to FileOpener.openFileWithMimeType before the activity finishes.
        FileOpener.getInstance().openFileWithMimeType(Uri.parse(Uri.decode(Uri.encode(videoUri.toString()))), getActivity());
        getActivity().finish();

    }

    /**
     * Starts the progress loop with its first tick 100 ms later.
     */
    private void scheduleProgressTask() {
        progressHandler.postDelayed(progressUpdateTask, 100);
    }

    @Override
    public void readArguments() {
        // Keys must match those written in newInstance.
        fileMetadata = (FileItem) getArguments().getSerializable("fileMetaData");
        localyticsSource = getArguments().getString("localyticsSource");
    }

    /**
     * Registers this fragment for surface lifecycle callbacks; needs mSurfaceView bound first.
     */
    public void attachSurfaceCallback() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    public void pauseVideo() {
        pausePlayback();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement VideoControlsListener fails at attach time with a
        // RuntimeException.
        if (context instanceof VideoControlsListener) {
            listener = (VideoControlsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImagePreviewFragmentListener");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient focus loss pause playback; focus gain and ducking are ignored,
        // so playback does not resume by itself when focus returns.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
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
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play_pause:
                // The tag, not the player state, decides whether the button plays or pauses.
                if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
                    startPlayback();
                } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
                    pausePlayback();
                }
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000);
                break;
            case R.id.rl_video_container:
                boolean isVisibile = false;

                // Tapping the video toggles both control views; showing them restarts the 5000 ms
                // hide timer, hiding them cancels it, and the host hears the new visibility.
                if (btnPlayPause.getVisibility() == View.VISIBLE) {
                    hideHandler.removeCallbacks(hideControlsTask);
                    btnPlayPause.setVisibility(View.INVISIBLE);
                    rlVideoDuration.setVisibility(View.INVISIBLE);
                } else {
                    btnPlayPause.setVisibility(View.VISIBLE);
                    rlVideoDuration.setVisibility(View.VISIBLE);
                    isVisibile = true;
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000);
                }
                if (listener != null) {
                    listener.onControlsVisibilityChanged(isVisibile);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the surface for the new orientation or screen size.
        adjustSurfaceSize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        durationFormatter = new DurationFormatter();
        // The audio service is looked up here because the activity is available once onCreate
        // runs.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);

        // Any exception during setup is logged and the inflated view is still returned.
        try {
            ButterKnife.bind(this, view);
            Timber.d("Inside onCreateView: AnimationUtils.getInstance().startAnimating" + fileMetadata.getUri() + "time:" + System.currentTimeMillis());

            LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());

            if (fileMetadata != null) {
                Timber.d("Inside onCreateView: mFileMetadataImage" + fileMetadata.getUri() + "time:" + System.currentTimeMillis());

                // The surface callback is registered before the download starts, so whichever of
                // surfaceCreated or onSuccess comes last finds both conditions met.
                attachSurfaceCallback();

                startDownload();

                // Each item and each non-empty source string is added to the shared ClipboardState
                // lists only once.
                if (!ClipboardState.clipboardItems.contains(fileMetadata)) {
                    ClipboardState.clipboardItems.add(fileMetadata);
                }

                if (!TextUtils.isEmpty(localyticsSource) && !ClipboardState.clipboardSources.contains(localyticsSource)) {
                    ClipboardState.clipboardSources.add(localyticsSource);
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives up the audio focus requested by startPlayback.
        audioManager.abandonAudioFocus(this);

        hideHandler.removeCallbacks(hideControlsTask);
        Timber.d("VID mMediaPlayertime:" + System.currentTimeMillis() + mediaPlayer);
        if (mediaPlayer != null) {
            Timber.d("VID releaseMediaPlayertime:" + System.currentTimeMillis());
            // Pausing first clears keep-screen-on and updates the controls before the player is
            // released.
            pausePlayback();
            releaseMediaPlayer();
        }
        mSurfaceView = null;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        long totalTime = System.currentTimeMillis() - createdAtMillis;
        // Negative elapsed time is clamped to zero, and only whole seconds are added; 65900 ms
        // adds 65.
        totalTime = totalTime > 0 ? totalTime : 0;
        ClipboardState.totalSeconds += TimeUnit.MILLISECONDS.toSeconds(totalTime);
        Timber.d("VID Inside onDestroy: mFileMetadataImagetime:" + System.currentTimeMillis());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        cancelToast();
        if (mediaPlayer != null) {
            // The position is saved even if the video was already paused, and isPendingResume
            // makes surfaceCreated take the prepareMediaPlayer path later.
            seekPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            }
            isPendingResume = true;
        }
        isPaused = true;
        long currentTime = System.currentTimeMillis();

        // A stop is reported only for sessions longer than 1000 ms; when the activity is finishing
        // the player is also stopped and reset.
        if (lastInteractionTime > 0 && (currentTime - lastInteractionTime) > 1000) {
            if (listener != null) {
                listener.onPlaybackStopped(fileMetadata);
                lastInteractionTime = 0;
                if (getActivity().isFinishing() && mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            }
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the progress loop's own updates pass fromUser as false.
        if (fromUser) {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onResume() {
        isPaused = false;

        super.onResume();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress loop so it does not move the thumb during the drag, and pauses the
        // player without changing the tag.
        progressHandler.removeCallbacks(progressUpdateTask);
        mediaPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaPlayer.seekTo(seekBar.getProgress());
        // Since the tag was left as it was, the state before the drag is restored, and then the
        // progress loop restarts.
        if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_paused))) {
            pausePlayback();
        } else if (btnPlayPause.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
            startPlayback();
        }
        scheduleProgressTask();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Resizes once the player reports the video's real dimensions.
        adjustSurfaceSize();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Teardown runs only on a change from visible to hidden: the player is stopped, reset and
        // released, and the surface view is set to GONE.
        if (isMenuVisible && !menuVisible) {
            cancelToast();
            pausePlayback();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            releaseMediaPlayer();
            if (null != mSurfaceView) {
                mSurfaceView.setVisibility(View.GONE);
            }
            if (null != btnPlayPause) {
                btnPlayPause.setVisibility(View.INVISIBLE);
            }
            if (null != rlVideoDuration) {
                rlVideoDuration.setVisibility(View.INVISIBLE);
            }
            // Reports a stop for sessions longer than 1000 ms and clears the session start either
            // way.
            if (lastInteractionTime != 0) {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastInteractionTime) > 1000) {
                    if (listener != null) {
                        listener.onPlaybackStopped(fileMetadata);
                    }
                }
                lastInteractionTime = 0;
            }
        }
        // Recorded before any prepare call, because the prepare guard reads isMenuVisible.
        isMenuVisible = menuVisible;
        if (menuVisible) {
            if (null != mSurfaceView) {
                mSurfaceView.setVisibility(View.VISIBLE);
            }
            LoadingAnimator.getInstance().startAnimation(imgLoadingVideo, getActivity());

            // With a URI already known, the controls stay hidden until preparedListener shows
            // them; without one, any leftover player is released and the fetch starts again.
            if (videoUri != null) {
                if (btnPlayPause != null) {
                    btnPlayPause.setVisibility(View.INVISIBLE);
                }
                if (null != rlVideoDuration) {
                    rlVideoDuration.setVisibility(View.INVISIBLE);
                }
                prepareMediaPlayerAsync();
            } else {
                releaseMediaPlayer();
                startDownload();
            }
        }
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Zero-sized surfaces are ignored; only real sizes trigger a resize.
        if (width != 0 && height != 0) {
            if (null != mSurfaceView) {
                adjustSurfaceSize();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        isSurfaceReady = true;
        // After onPause the resume path uses prepareMediaPlayer; otherwise a visible page with a
        // known URI prepares through prepareMediaPlayerAsync.
        if (isPendingResume) {
            prepareMediaPlayer();
            return;
        }
        if (isMenuVisible && videoUri != null) {
            prepareMediaPlayerAsync();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player cannot outlive its surface; a later surfaceCreated builds a new one.
        releaseMediaPlayer();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_video_play_surfaceview;
    }

    /**
     * Callbacks the host activity must implement, checked in onAttach: control visibility changes
     * and the end of a viewing session.
     */
    public interface VideoControlsListener {
        void onControlsVisibilityChanged(boolean isVisible);

        void onPlaybackStopped(FileItem fileItem);
    }
}
