/*
 * Shows a full-screen player for one audio file or a list, driving a bound AudioPlayerService and
 * showing its callbacks on screen. onCreate binds the views, puts up a loading dialog, and starts
 * or binds the service. The service then reports track changes, progress and play state through
 * PlaybackListener, and these update the title, art, seek bar and play/pause icon. The play/pause
 * ImageView's tag string records whether playback is on, and onClick reads it to choose between
 * pause and play. The service and that view sit in static fields so that headset and media keys
 * can drive playback with a shared press counter and timer, whether they arrive through the
 * MediaSession callback or MediaBroadcastReceiver.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.RepeatMode;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.model.ImageAudioArgs;
import com.valtalix.mz.ui.service.AudioPlayerService;
import com.valtalix.mz.ui.util.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class AudioPlayActivity extends BaseFilePreviewActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayerService.PlaybackListener {

  // Headset button presses are counted within a short window: one toggles playback, two skip ahead, three go back.
  private static int mediaClickCount;
  /**
   * Milliseconds left in the press window at the last timer tick; each headset press waits this
   * long before its presses are acted on.
   */
  private static int mediaClickDelay;
  /**
   * True from the first tick until onFinish, so a press during a running window does not restart
   * the timer.
   */
  private static boolean mediaClickTimerActive;
  /**
   * Shared across activity instances; each onResume swaps in a callback bound to the current
   * instance.
   */
  public static MediaSession mediaSession;
  @SuppressLint("StaticFieldLeak")
  private static ImageView playPauseImage;
  /**
   * Set when the binder connects and cleared in onDestroy; media-key handlers check it for null
   * before calling it.
   */
  private static AudioPlayerService audioService;
  private static CountDownTimer mediaClickTimer;
  ProgressDialog loadingDialog;
  private FileType fileCategory;
  private SortField musicSortField;
  private SortOrder musicSortOrder;
  private FileMetaData currentInfo;
  private MemorySource storageLocation;
  private boolean isFromSearch;
  private Long albumId, artistId;
  private boolean showOneItem;

  @BindView(R.id.img_audio_play)
  ImageView imgAudioPlay;
  @BindView(R.id.img_audio_play_def)
  ImageView imgAudioPlayDef;
  @BindView(R.id.img_repeat_audio)
  ImageView imgRepeatAudio;
  @BindView(R.id.img_shuffle_audio)
  @SuppressLint("StaticFieldLeak")
  ImageView imgShuffleAudio;
  @BindView(R.id.img_next_audio)
  ImageView ivNextAudio;
  @BindView(R.id.img_prev_audio)
  ImageView ivPrevAudio;
  @BindView(R.id.clParent)
  ConstraintLayout parentLayout;
  @BindView(R.id.rl_img_audio_play)
  RelativeLayout rlImgAudioPlay;
  @BindView(R.id.seek_bar)
  SeekBar seekBar;
  private FileMetaData currentFile;
  @BindView(R.id.tv_album_name)
  TextViewCustomFont tvAlbumName;
  @BindView(R.id.tv_current_duration)
  TextViewCustomFont tvCurrentDuration;
  @BindView(R.id.tv_song_title)
  TextViewCustomFont tvSongTitle;
  @BindView(R.id.tv_total_duration)
  TextViewCustomFont tvTotalDuration;
  @BindView(R.id.action_share)
  ImageView action_share;
  private String localyticsSource;
  private Intent serviceIntent;
  private ImageAudioArgs audioArgs;
  private int startIndex;
  private boolean isResuming;
  /**
   * Set only when the service was already running before this activity started it; it decides
   * whether the connection callback must also hand the service its playlist.
   */
  private boolean isServiceRunning = false;
  /**
   * Stays -1 in single-item mode, because readIntentData reads the cursor extra only for list
   * playback.
   */
  private int cursorId = -1;

  /**
   * Registers this activity as the playback listener as soon as the binder arrives. When the
   * service was already running, three cases follow: resuming only asks for a progress report, the
   * same file is reloaded and then reported, and anything else loads the cursor, rewinds to 0 and
   * starts the full playlist with the intent arguments. When this activity started the service,
   * the arguments already went in the start intent, so nothing more is sent.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
      audioService = binder.getService();
      audioService.setPlaybackListener(AudioPlayActivity.this);
      if (isServiceRunning) {
        if (isResuming) {
          audioService.reportProgress();
        } else if (currentFile.equals(audioService.getCurrentFile())) {
          audioService.loadFileWithSource(currentFile, localyticsSource);
          audioService.reportProgress();
        } else {
          audioService.loadCursor(cursorId);
          audioService.seekTo(0);
          audioService
              .startPlayback(startIndex, currentFile, musicSortOrder, musicSortField, currentInfo, storageLocation,
                  fileCategory, showOneItem, isFromSearch, albumId, artistId, localyticsSource);
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };
  @OnClick(R.id.img_next_audio)
  public void moveToNextAudioClick(View view)
  {
    audioService.skipTrack(true);
  }

  @OnClick(R.id.img_prev_audio)
  public void moveToPrevAudioClick(View view)
  {
    audioService.playPrevious();
  }
  @OnClick(R.id.img_shuffle_audio)
  public void toggleAudioShuffle(View view)
  {
    AppPreferences.getInstance().setShuffleEnabled(!AppPreferences.getInstance().isShuffleEnabled());
    updateShuffleIcon();
  }
  @OnClick(R.id.img_repeat_audio)
  public void toggleAudioRepeat(View view)
  {
    RepeatMode repeatMode = RepeatMode.toggleAudioRepeat(AppPreferences.getInstance().getRepeatMode());
    AppPreferences.getInstance().setRepeatMode(repeatMode.getValue());
    updateRepeatIcon();
  }
  @OnClick(R.id.action_delete)
  public void onDelete() {
    deleteFile(previewFile);
  }
  @OnClick(R.id.action_get_info)
  public void onInfoClicked() {
    showFileInfo(previewFile);
  }
  @OnClick(R.id.action_share)
  public void onShare() {
    shareFile(previewFile);
  }
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_play_pause_audio:
        // The tag, not the icon, holds the play state: onPlaybackStarted sets the playing tag and
        // onPlaybackPaused sets the paused tag. Any other tag value counts as paused and leads to
        // play().
        if (playPauseImage.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
          audioService.pause();
        } else {
          audioService.play();
        }
        break;
      case R.id.rl_img_audio_play:
        // Tapping the artwork area shows or hides the toolbar. onPlayStateChanged registers this
        // listener, so the tap has no effect before the first state report.
        if (getSupportActionBar().isShowing()) {
          getSupportActionBar().hide();
        } else {
          getSupportActionBar().show();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Views must be bound before initViews, and initViews must run before the service is bound,
    // because service callbacks write to playPauseImage and seekBar.
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(getResources().getColor(R.color.video_viewer_action_bar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    initViews();
    startAndBindService();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the shared session's callback always points at the instance now in
    // front.
    initMediaSession();
  }

  @Override
  public void readIntentData() {
    // Two modes: single-item mode reads one FileMetaData, while list mode unpacks ImageAudioArgs
    // plus album, artist and cursor ids. The keys here must match those that startAndBindService
    // copies into the service intent.
    showOneItem = getIntent().getBooleanExtra("showOneItem", false);
    if (!showOneItem) {
      audioArgs = (ImageAudioArgs) getIntent().getSerializableExtra("imageAudioArgs");
      fileCategory = audioArgs.getFileType();
      fileCategory = audioArgs.getFileType();
      storageLocation = audioArgs.getMemorySource();
      musicSortField = audioArgs.getSortField();
      musicSortOrder = audioArgs.getSortOrder();
      currentInfo = audioArgs.getCurrentInfo();
      isFromSearch = audioArgs.isFromSearch();
      localyticsSource = audioArgs.getLocalyticsSource();
      currentFile = audioArgs.getCurrentFile();
      isResuming = audioArgs.isResuming();
      startIndex = audioArgs.getStartIndex();
      // -1 is the fallback when the extra is absent.
      albumId = getIntent().getLongExtra("albumId", -1L);
      artistId = getIntent().getLongExtra("artistId", -1L);
      cursorId = getIntent().getIntExtra("cursor_id", -1);
    } else {
      currentFile = (FileMetaData) getIntent().getSerializableExtra("fileMetaData");
      localyticsSource = getIntent().getStringExtra("localyticsSource");
    }
  }

  @Override
  public void onFinishRequested(Intent intent) {
    finish();
  }

  @Override
  public View getParentLayout() {
    return parentLayout;
  }

  @Override
  protected void onDestroy() {
    unbindService(serviceConnection);
    // Only the instance that still owns the static view clears the shared state. If a newer
    // instance has already replaced playPauseImage, its media callback, view and service reference
    // are left in place.
    if (playPauseImage == findViewById(R.id.img_play_pause_audio)) {
      if (mediaSession != null) mediaSession.setCallback(null);
      playPauseImage = null;
      audioService = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.showmore:
        showMoreOptions();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void initMediaSession() {
    if (Build.VERSION.SDK_INT >= 21) {
      // MediaSession exists from API 21, hence the version check; the application context keeps
      // the long-lived static session from holding this activity.
      if (mediaSession == null) mediaSession = new MediaSession(this.getApplicationContext(), "Example_Music");
      mediaSession.setCallback(new MediaSession.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
          if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
            KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) return super.onMediaButtonEvent(mediaButtonEvent);
            int keyCode = keyEvent.getKeyCode();
            int keyAction = keyEvent.getAction();
            // Every headset-hook press counts toward the multi-press window, even repeated
            // key-downs; only the dispatch below requires a repeat count of 0.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && keyAction == KeyEvent.ACTION_DOWN) {
              mediaClickCount++;
              startMediaClickTimer();
            }
            if (keyEvent.getRepeatCount() == 0 && keyAction == KeyEvent.ACTION_DOWN) {
              if (audioService != null) {
                switch (keyCode) {
                  case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Each press posts its own delayed action. The first one to run acts on the
                    // count so far and sets it to 0, so later actions find 0 and do nothing unless
                    // more presses arrived. Example: two presses inside the window leave the count
                    // at 2 when the first action runs, so it skips ahead once.
                    new Handler().postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        if (mediaClickCount == 1) {
                          playPauseImage.performClick();
                        } else if (mediaClickCount == 2) audioService.skipTrack(true);
                        else if (mediaClickCount == 3) audioService.playPrevious();
                        mediaClickCount = 0;
                      }
                    }, mediaClickDelay);
                    break;
                  case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    playPauseImage.performClick();
                    break;
                  case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // Setting the paused tag first makes onClick take the play() branch, so PLAY
                    // always plays even when the tag was already playing.
                    playPauseImage.setTag(getResources().getString(R.string.video_file_tag_is_paused));
                    playPauseImage.performClick();
                    break;
                  case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Pause goes straight to the service; the tag is set to playing here and is
                    // later reset by onPlaybackPaused if the service reports the pause.
                    playPauseImage.setTag(getResources().getString(R.string.video_file_tag_is_playing));
                    audioService.pause();
                    break;
                  case KeyEvent.KEYCODE_MEDIA_NEXT:
                    audioService.skipTrack(true);
                    break;
                  case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    audioService.playPrevious();
                    break;
                }
              }
            }
          }
          // The key is still passed on to the default handling after it has been dispatched here.
          return super.onMediaButtonEvent(mediaButtonEvent);
        }
      });
      // Asks the system to route media buttons and transport controls to this session; it is
      // activated only once, even though the callback is replaced on each resume.
      mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
      if (!mediaSession.isActive()) mediaSession.setActive(true);
    }
  }

  private void initViews() {
    playPauseImage = findViewById(R.id.img_play_pause_audio);
    playPauseImage.setOnClickListener(AudioPlayActivity.this);
    updateRepeatIcon();
    updateShuffleIcon();
    seekBar.setPadding(0, 0, 0, 0);
    // The seek bar stays disabled and has no listener until the first onPlayStateChanged, so no
    // seek reaches the service before it has a track.
    seekBar.setEnabled(false);
    playPauseImage.setImageResource(R.drawable.music_player_play);
    // Starts in the paused state, so a click before any service callback calls play().
    playPauseImage.setTag(getResources().getString(R.string.video_file_tag_is_paused));
    // The dialog stays up until showTrack dismisses it on the first track change.
    showLoadingDialog();
  }
  private void updateRepeatIcon(){
    imgRepeatAudio.setImageResource(RepeatMode.getSourceIcon(AppPreferences.getInstance().getRepeatMode()));
  }
  private void updateShuffleIcon(){
    if (AppPreferences.getInstance().isShuffleEnabled()){
      imgShuffleAudio.setImageResource(R.drawable.music_player_shuffle_selected);
    }
    else {
      imgShuffleAudio.setImageResource(R.drawable.music_player_shuffle_unselected);
    }
  }


  private void showLoadingDialog() {
    // Skipped while a dialog already exists, so repeated onSkipping calls do not stack dialogs;
    // dismissLoadingDialog nulls the field so the next call builds a fresh one.
    if (loadingDialog == null) {
      loadingDialog = new ProgressDialog(AudioPlayActivity.this) {
        @Override
        public void onBackPressed() {
          if (loadingDialog != null) {
            LoadingIndicator.getInstance().stopAnimation((ImageView) loadingDialog.findViewById(R.id.img_loading_audio), AudioPlayActivity.this);
            loadingDialog.dismiss();
            Toast.makeText(AudioPlayActivity.this, getResources().getString(R.string.str_playing_audio_in_sometime), Toast.LENGTH_SHORT).show();
            finish();
          }
        }
      };
      try {
        loadingDialog.show();
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        // A transparent window background leaves only the custom progress_dialog layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        loadingDialog.setContentView(R.layout.progress_dialog);
        LoadingIndicator.getInstance().startAnimation((ImageView) loadingDialog.findViewById(R.id.img_loading_audio), AudioPlayActivity.this);
      } catch (WindowManager.BadTokenException e) {
        Timber.e(e, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void dismissLoadingDialog() {
    try {
      // Whatever happens, including an exception from dismiss, the field ends up null.
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
        loadingDialog = null;
      } else {
        loadingDialog = null;
      }
    } catch (Exception e) {
      loadingDialog = null;
    }
  }

  private void startAndBindService() {
    serviceIntent = new Intent(AudioPlayActivity.this, AudioPlayerService.class);
    // When the service is not running, the playback arguments go in the start intent; when it is
    // already running, only the flag is set and the arguments are passed later in
    // onServiceConnected. Binding happens in both cases.
    if (!AudioPlayerService.running) {
      Bundle bundle = new Bundle();
      if (!showOneItem) {
        bundle.putSerializable("imageAudioArgs", audioArgs);
        bundle.putLong("albumId", albumId);
        bundle.putLong("artistId", artistId);
        serviceIntent.putExtra("cursor_id", cursorId);

      } else {
        bundle.putSerializable("fileMetaData", currentFile);
        bundle.putBoolean("showOneItem", showOneItem);
        bundle.putString("localyticsSource", localyticsSource);
      }
      serviceIntent.putExtras(bundle);
      serviceIntent.setAction("com.valtalix.mz.startService");
      startService(serviceIntent);
    } else {
      isServiceRunning = true;
    }
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private void updateShareButton(FileMetaData fileMetaData) {
    if(!StorageManager.getInstance().isShareable(fileMetaData)){
      // ImageView.setAlpha(int) uses the 0–255 range, so 90 dims the button to about a third while
      // it is disabled.
      action_share.setAlpha(90);
      action_share.setEnabled(false);
    }
    else {
      action_share.setAlpha(255);
      action_share.setEnabled(true);
    }
  }

  private void showTrack(final FileMetaData track) {
    // The first track report ends the loading state that initViews or onSkipping started.
    dismissLoadingDialog();
    updateShareButton(track);
    currentFile = track;
    // The default art is shown until Picasso loads the thumbnail; a failed load, or a thumbnail id
    // of 0 or less, leaves the default in place.
    imgAudioPlayDef.setVisibility(View.VISIBLE);
    imgAudioPlay.setVisibility(View.INVISIBLE);
    if (currentFile != null && currentFile.getThumbnailId() > 0L) {
      // Cancels any load still pending for the previous track, so its image cannot land over the
      // new one.
      Picasso.with(this).cancelRequest(imgAudioPlay);
      Picasso.with(this).load(StorageManager.getInstance().getThumbnail(currentFile)).fit().centerCrop().priority(Picasso.Priority.HIGH)
          .tag("MemoryZone").into(imgAudioPlay, new com.squareup.picasso.Callback() {
        @Override
        public void onSuccess() {
          imgAudioPlayDef.setVisibility(View.INVISIBLE);
          imgAudioPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError() {

        }
      });
    }
  }

  @Override
  public void onPlayStateChanged(boolean shouldPlay) {
    // Click and seek listeners are attached only here, on the first state report from the service.
    rlImgAudioPlay.setOnClickListener(this);
    playPauseImage.setOnClickListener(this);
    seekBar.setEnabled(true);
    seekBar.setOnSeekBarChangeListener(this);

    // A true flag leads to the paused icon and tag, and a false flag leads to the playing ones.
    if (shouldPlay) {
      onPlaybackPaused();
    } else {
      onPlaybackStarted();
    }
  }

  @Override
  public void onPreviewStarted() {

  }

  @Override
  public void onPreviewPaused() {

  }

  @Override
  public void onPreviewStopped() {

  }

  @Override
  public void onFileChanged(FileMetaData fileMetaData) {

  }

  @Override
  public void onTrackChanged(int trackDuration, String durationTime, FileMetaData track) {
    showTrack(track);
    // previewFile is what the delete, info and share actions act on, so it follows the track now
    // playing.
    previewFile=track;
    updateFileDetails(track,false);
    tvSongTitle.setText(previewFile.getName());
    seekBar.setProgress(0);
    // The bar's range is the track duration, in the same units as the progress values that
    // onProgress and the seek callbacks pass.
    seekBar.setMax(trackDuration);
    tvTotalDuration.setText(durationTime);
  }

  @Override
  public void onProgress(String totalProgress, int progress) {
    tvCurrentDuration.setText(totalProgress);
    seekBar.setProgress(progress);
  }

  @Override
  public void onPlaybackPaused() {
    playPauseImage.setImageResource(R.drawable.music_player_play);
    playPauseImage.setTag(getResources().getString(R.string.video_file_tag_is_paused));

  }

  @Override
  public void onPlaybackStarted() {
    playPauseImage.setImageResource(R.drawable.music_player_pause);
    playPauseImage.setTag(getResources().getString(R.string.video_file_tag_is_playing));
  }

  @Override
  public void onPlaybackStopped() {
    // The listener is detached before finishing so no further seek calls go to the service from
    // this activity.
    seekBar.setOnSeekBarChangeListener(null);
    finish();
  }

  @Override
  public void onSkipping() {
    // The service calls this while it moves to another track; the next onTrackChanged dismisses
    // the dialog.
    showLoadingDialog();
  }

  @Override
  public boolean shouldShowActionBar() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_audio_play;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only seeks the user makes are sent; progress set by onProgress has fromUser false and is
    // ignored here.
    if (fromUser) {
      audioService.seekTo(seekBar.getProgress());
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Playback is held while the thumb is dragged; onStopTrackingTouch resumes it at the final
    // position.
    audioService.suspendPlayer();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The tag string tells the service whether playback was on before the drag, so it can resume
    // in that state.
    audioService.seekAndResume(seekBar.getProgress(), playPauseImage.getTag().toString());

  }

  // Opens the multi-press window; the time left in it becomes the delay before the presses are handled.
  private static void startMediaClickTimer() {
    if (mediaClickTimer == null) {
      // An 800 ms window ticking every 400 ms, so mediaClickDelay moves through the time left at
      // each tick, such as 800 and then 400. Presses late in the window therefore wait less.
      // onFinish clears the count when the window ends.
      mediaClickTimer = new CountDownTimer(800, 400) {
        public void onTick(long millisUntilFinished) {
          mediaClickTimerActive = true;
          mediaClickDelay = (int) millisUntilFinished;
        }

        public void onFinish() {
          mediaClickCount = 0;
          mediaClickTimerActive = false;
        }
      }.start();
    } else if (!mediaClickTimerActive) mediaClickTimer.start();
  }

  /**
   * Handles media keys that come in as broadcasts the same way the session callback does. It
   * reaches playback only through the static service and view, so it does nothing while no
   * activity has bound the service.
   */
  public static class MediaBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
        return;
      }
      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      if (event == null) return;
      int keycode = event.getKeyCode();
      int action = event.getAction();
      // This counts toward the shared press window just as in initMediaSession, so presses from
      // both paths add to one count.
      if (keycode == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
        mediaClickCount++;
        startMediaClickTimer();
      }
      if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
        if (audioService != null) {
          switch (keycode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (mediaClickCount == 1) {
                    playPauseImage.performClick();
                  } else if (mediaClickCount == 2) audioService.skipTrack(true);
                  else if (mediaClickCount == 3) audioService.playPrevious();
                  mediaClickCount = 0;
                }
              }, mediaClickDelay);
              break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
              playPauseImage.performClick();
              break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
              // The tag comes from the receiver's context here, since the receiver has no activity
              // to get resources from.
              playPauseImage.setTag(context.getResources().getString(R.string.video_file_tag_is_paused));
              playPauseImage.performClick();
              break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
              playPauseImage.setTag(context.getResources().getString(R.string.video_file_tag_is_playing));
              audioService.pause();
              break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
              audioService.skipTrack(true);
              break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
              audioService.playPrevious();
              break;
          }
        }
      }
    }
  }
}
