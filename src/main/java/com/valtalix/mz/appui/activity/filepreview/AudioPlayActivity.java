/*
 * Drives an audio player screen whose playback runs in a bound AudioPlayerService.
 * readIntentExtras fills fields in one of two modes: a list with sort, location and album or
 * artist filters, or a single file. bindPlaybackService starts the service with those extras if it
 * is not running, then binds to it. The service reports back through the PlaybackCallback methods,
 * which update the title, artwork, seek bar and play/pause icon. Headset and media keys arrive
 * through a MediaSession callback or the static MediaBroadcastReceiver. Both share static counters
 * that group quick headset-hook presses into play/pause, next or previous, and both read the play
 * state from a string tag on playPauseView.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.session.MediaSession;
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

import app.permission.StorageManager2;
import app.util.LoadingAnimator;
import app.backup2.AppPreferences;
import app.storage2.ImageAudioArgs;
import album.FileItem;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.service.AudioPlayerService;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import model.FileCategory;
import com.valtalix.mz.enums.AudioRepeat;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

public class AudioPlayActivity extends FilePreviewActivity
    implements AudioPlayerService.PlaybackCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  /**
   * Static so the static MediaBroadcastReceiver can reach it. It is set in onServiceConnected and
   * stays null until the first bind, which is why the media-key paths check it for null.
   */
  private static AudioPlayerService playerService;

  /**
   * Loading dialog shown until track info arrives; it is null whenever no dialog exists, because
   * showProgressDialog only builds a new one when this is null.
   */
  ProgressDialog progressDialog;

  @BindView(R.id.tv_song_title)
  TextViewCustomFont tvSongTitle;

  @BindView(R.id.tv_album_name)
  TextViewCustomFont tvAlbumName;

  @BindView(R.id.tv_current_duration)
  TextViewCustomFont tvCurrentDuration;

  @BindView(R.id.tv_total_duration)
  TextViewCustomFont tvTotalDuration;

  @BindView(R.id.rl_img_audio_play)
  RelativeLayout rlImgAudioPlay;

  @BindView(R.id.img_audio_play)
  ImageView imgAudioPlay;

  @BindView(R.id.img_audio_play_def)
  ImageView imgAudioPlayDef;

  @BindView(R.id.seek_bar)
  SeekBar seekBar;

  @BindView(R.id.img_repeat_audio)
  ImageView imgRepeatAudio;

  @SuppressLint("StaticFieldLeak")
  @BindView(R.id.img_shuffle_audio)
  ImageView imgShuffleAudio;

  @BindView(R.id.clParent)
  ConstraintLayout parentLayout;

  @BindView(R.id.action_share)
  ImageView action_share;

  @BindView(R.id.img_next_audio)
  ImageView ivNextAudio;

  @BindView(R.id.img_prev_audio)
  ImageView ivPrevAudio;

  /**
   * Static for the same reason as playerService. Its tag string ("is playing" or "is paused") is
   * the play state that onClick and the media-key handlers read and write.
   */
  @SuppressLint("StaticFieldLeak")
  private static ImageView playPauseView;

  /**
   * Press-window timer, created lazily in startMediaButtonTimer and reused for every later window.
   */
  private static CountDownTimer mediaButtonTimer;
  /**
   * Number of headset-hook presses in the current window; onFinish and the delayed runnable reset
   * it to 0.
   */
  private static int mediaButtonPressCount = 0;
  /**
   * Last remaining time in ms reported by onTick, used as the delay before a counted press is
   * acted on; it is 0 until the first tick ever fires.
   */
  private static int mediaButtonTickMs;
  /**
   * Set only by onTick and cleared by onFinish, so it is false between start() and the first tick.
   */
  private static boolean mediaButtonTimerRunning = false;
  private FileItem currentFile;
  private Intent serviceIntent;
  private ImageAudioArgs imageAudioArgs;
  private int startPosition;
  private boolean isPaused;
  private StorageLocation storageLocation;
  private SortOrder musicSortOrder;
  private SortField musicSortField;
  private FileCategory fileCategory;
  private boolean showOneItem;
  private FileItem sourceFile;
  private boolean useSearch;
  private Long albumId;
  private Long artistId;
  private String localyticsSource;
  /**
   * True when the service was already running at bind time; only then does onServiceConnected
   * decide how to reuse it, since a freshly started service got everything through its start
   * intent.
   */
  private boolean serviceAlreadyRunning = false;
  /**
   * -1 unless the launching intent supplies "cursor_id".
   */
  private int cursorId = -1;
  /**
   * Shared by all instances of this activity; created once in setupMediaSession and released in
   * onDestroy.
   */
  public static MediaSession mediaSession;
  /**
   * identityHashCode of the instance that last configured mediaSession, so an older instance being
   * destroyed does not release a session a newer instance now uses.
   */
  private static int mediaSessionOwner;

  @Override
  public void onFileOperationStarted(Intent intent) {
    // Any file operation started from this screen closes the player.
    finish();
  }

  @Override
  public View getSnackbarAnchor() {
    return parentLayout;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_audio_play;
  }

  @Override
  public void showLoading() {
  }

  @Override
  public void hideLoading() {
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  /**
   * List mode reads album, artist, cursor and the ImageAudioArgs bundle; without ImageAudioArgs
   * those fields keep their defaults. Single-item mode reads just the file and source string.
   * bindPlaybackService and onServiceConnected consume these fields.
   */
  @Override
  public void readIntentExtras() {
    showOneItem = getIntent().getBooleanExtra("showOneItem", false);
    if (!showOneItem) {
      if (getIntent() != null) {
        // Missing ids come back as -1.
        albumId = getIntent().getLongExtra("albumId", -1);
        artistId = getIntent().getLongExtra("artistId", -1);
        cursorId = getIntent().getIntExtra("cursor_id", -1);
        imageAudioArgs = (ImageAudioArgs) getIntent().getSerializableExtra("imageAudioArgs");
        if (imageAudioArgs != null) {
          fileCategory = imageAudioArgs.getFileCategory();
          fileCategory = imageAudioArgs.getFileCategory();
          storageLocation = imageAudioArgs.getStorageLocation();
          musicSortField = imageAudioArgs.getSortField();
          musicSortOrder = imageAudioArgs.getSortOrder();
          sourceFile = imageAudioArgs.getDestination();
          useSearch = imageAudioArgs.isUseSearch();
          localyticsSource = imageAudioArgs.getLocalyticsSource();
          currentFile = imageAudioArgs.getSource();
          isPaused = imageAudioArgs.isPaused();
          startPosition = imageAudioArgs.getCursorPosition();
        }
      }
    } else {
      currentFile = (FileItem) getIntent().getSerializableExtra("fileMetaData");
      localyticsSource = getIntent().getStringExtra("localyticsSource");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The flag is cleared again before onCreate returns, so it covers only the setup steps in
    // between.
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setBackgroundColor(getResources().getColor(R.color.video_viewer_action_bar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // initViews must run before binding, because service callbacks use playPauseView, the seek bar
    // and the loading dialog it sets up.
    initViews();
    bindPlaybackService();
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the instance in front installs its own callback and becomes the
    // session owner.
    setupMediaSession();
  }

  /**
   * Opens an 800 ms window with 400 ms ticks. A window that is already ticking is not restarted,
   * so extra presses inside it do not extend it.
   */
  private static void startMediaButtonTimer() {

    if (mediaButtonTimer == null) {
      mediaButtonTimer = new CountDownTimer(800, 400) {
        @Override
        public void onTick(long millisUntilFinished) {
          mediaButtonTimerRunning = true;
          mediaButtonTickMs = (int) millisUntilFinished;
        }

        @Override
        public void onFinish() {
          mediaButtonPressCount = 0;
          mediaButtonTimerRunning = false;
        }
      }.start();
    } else {
      if (!mediaButtonTimerRunning) mediaButtonTimer.start();
    }
  }

  private void updateShareButton(FileItem file) {
    // Unshareable files get a dimmed (alpha 90 of 255) and disabled share button.
    if (!StorageManager2.getInstance().isShareable(file)) {
      action_share.setAlpha(90);
      action_share.setEnabled(false);
    } else {
      action_share.setAlpha(255);
      action_share.setEnabled(true);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      case R.id.showmore:
        showMoreActionsDialog();
        break;
    }

    // Every item, handled or not, still reaches the superclass.
    return super.onOptionsItemSelected(item);
  }

  /**
   * The field is cleared on every path, including when dismiss throws, so the next
   * showProgressDialog builds a fresh dialog.
   */
  private void dismissProgressDialog() {
    try {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
        progressDialog = null;
      } else {
        progressDialog = null;
      }
    } catch (Exception e) {
      progressDialog = null;
    }
  }

  private void setupMediaSession() {
    // Only the first call creates the session. Later calls just replace the callback and claim
    // ownership.
    if (mediaSession == null) {
      mediaSession = new MediaSession(getApplicationContext(), "Sandisk_Music");
    }

    mediaSessionOwner = System.identityHashCode(this);
    mediaSession.setCallback(new MediaSession.Callback() {
      @Override
      public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

        if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
          KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
          if (event == null) {
            return super.onMediaButtonEvent(mediaButtonEvent);
          }
          int keyCode = event.getKeyCode();
          int action = event.getAction();
          // A hook key-down is counted even when it is a repeat; only the dispatch below is
          // limited to first presses.
          if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
            mediaButtonPressCount++;
            onMediaButtonPressed();
          }

          // Actions fire only for the first, non-repeated key-down and only once the service is
          // bound.
          if (event.getRepeatCount() == 0
              && (action == KeyEvent.ACTION_DOWN)
              && playerService != null) {
            switch (keyCode) {
              case KeyEvent.KEYCODE_HEADSETHOOK:
                // Counted presses: 1 = play/pause, 2 = next, 3 = previous
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (mediaButtonPressCount == 1) {
                      getPlayPauseView().performClick();
                    } else if (mediaButtonPressCount == 2) {
                      playerService.playNext(true);
                    } else if (mediaButtonPressCount == 3) {
                      playerService.playPrevious();
                    }
                    mediaButtonPressCount = 0;
                  }
                }, mediaButtonTickMs);
                break;
              case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                getPlayPauseView().performClick();
                break;
              case KeyEvent.KEYCODE_MEDIA_NEXT:
                playerService.playNext(true);
                break;
              case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                playerService.playPrevious();
                break;
              case KeyEvent.KEYCODE_MEDIA_PLAY:
                // The tag is forced to "paused" first so the click goes down onClick's resume
                // branch whatever the current state is.
                getPlayPauseView()
                    .setTag(getResources().getString(R.string.video_file_tag_is_paused));
                getPlayPauseView().performClick();
                break;
              case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // The tag is forced to "playing" to match, and the service is paused directly
                // rather than through a click.
                getPlayPauseView()
                    .setTag(getResources().getString(R.string.video_file_tag_is_playing));
                playerService.pausePlayback();
                break;
              default:
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
          }
        }

        // Handled keys also fall through to here and return the superclass result.
        return super.onMediaButtonEvent(mediaButtonEvent);
      }
    });
    // Declares that this session takes media buttons and transport controls, so key events reach
    // the callback above.
    mediaSession.setFlags(
        MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

    if (!mediaSession.isActive()) mediaSession.setActive(true);
  }

  /**
   * Static so MediaBroadcastReceiver can share the same press window.
   */
  private static void onMediaButtonPressed() {
    startMediaButtonTimer();
  }

  private void bindPlaybackService() {
    serviceIntent = new Intent(this, AudioPlayerService.class);

    // A stopped service gets a start intent carrying the list-mode or single-mode extras. A
    // running one is only bound, and serviceAlreadyRunning tells onServiceConnected to steer it.
    if (!AudioPlayerService.running) {
      Bundle extras = new Bundle();
      if (!showOneItem) {
        extras.putSerializable("imageAudioArgs", imageAudioArgs);
        extras.putLong("albumId", albumId);
        extras.putLong("artistId", artistId);
        // Put on the intent directly; putExtras below merges the bundle into the same extras.
        serviceIntent.putExtra("cursor_id", cursorId);
      } else {
        extras.putSerializable("fileMetaData", currentFile);
        extras.putBoolean("showOneItem", showOneItem);
        extras.putString("localyticsSource", localyticsSource);
      }
      serviceIntent.putExtras(extras);
      serviceIntent.setAction("com.valtalix.mz.startService");
      startService(serviceIntent);
    } else {
      serviceAlreadyRunning = true;
    }
    // Bound in both cases. BIND_AUTO_CREATE creates the service if startService has not done so
    // yet.
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Registers this activity as the callback. With an already-running service it picks one of four
   * cases. A paused launch just replays the state. The same file refreshes its track info. A
   * different file moves the cursor and restarts from the start position. No file stops playback
   * and closes with an error toast.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

      playerService = ((AudioPlayerService.LocalBinder) service).getService();
      playerService.setCallback(AudioPlayActivity.this);

      if (serviceAlreadyRunning) {
        if (isPaused) {
          playerService.notifyCallback();
        } else if (currentFile != null) {
          if (currentFile.equals(playerService.getCurrentFile())) {
            playerService.setCurrentTrack(currentFile, localyticsSource);
            playerService.notifyCallback();
          } else {
            // Moves the service cursor to the launching cursorId and rewinds before starting the
            // new track.
            playerService.setCursorById(cursorId);
            playerService.seekToPosition(0);
            playerService.startPlayback(startPosition, currentFile, musicSortOrder, musicSortField,
                sourceFile, storageLocation, fileCategory, showOneItem, useSearch, albumId, artistId, localyticsSource);
          }
        } else {
          playerService.stopPlayback();
          runOnUiThread(() -> Toast
              .makeText(AudioPlayActivity.this,
                  getResources().getString(R.string.music_player_error_string), Toast.LENGTH_SHORT)
              .show());
          finish();
        }
      }
    }

    // Nothing is cleared here, so playerService keeps pointing at the last service.
    @Override
    public void onServiceDisconnected(ComponentName arg0) {

    }
  };

  /**
   * Starts in the paused look with the seek bar disabled, until the first onPlayStateChanged
   * enables it; the loading dialog covers the wait for track info.
   */
  private void initViews() {
    playPauseView = findViewById(R.id.img_play_pause_audio);
    playPauseView.setOnClickListener(this);
    updateRepeatIcon();
    updateShuffleIcon();
    seekBar.setPadding(0, 0, 0, 0);
    seekBar.setEnabled(false);
    playPauseView.setImageResource(R.drawable.music_player_play);
    playPauseView.setTag(getResources().getString(R.string.video_file_tag_is_paused));
    showProgressDialog();
  }

  /**
   * Shows the default art until Picasso loads the cover. The earlier request is cancelled so a
   * slow load cannot overwrite a newer track, and onError leaves the default art in place.
   */
  private void showTrackInfo(FileItem track) {
    dismissProgressDialog();
    updateShareButton(track);
    currentFile = track;
    imgAudioPlayDef.setVisibility(View.VISIBLE);
    imgAudioPlay.setVisibility(View.INVISIBLE);
    // Artwork loading is skipped for null or zero-size files.
    if (currentFile != null && currentFile.getSize() > 0) {
      Picasso.with(this).cancelRequest(imgAudioPlay);
      Picasso.with(this)
          .load(StorageManager2.getInstance().getFileUri(currentFile))
          .fit()
          .centerCrop()
          .priority(Picasso.Priority.HIGH)
          .tag("MemoryZone")
          .into(imgAudioPlay, new Callback() {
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

  /**
   * Builds a dialog only when none exists. Pressing back inside it stops the animation, dismisses
   * it and closes the activity with a toast. Otherwise it cannot be cancelled.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this) {
        @Override
        public void onBackPressed() {
          if (progressDialog != null) {
            LoadingAnimator.getInstance().stop(progressDialog.findViewById(R.id.img_loading_audio), AudioPlayActivity.this);
            progressDialog.dismiss();
            Toast
                .makeText(AudioPlayActivity.this, getResources().getString(R.string.str_playing_audio_in_sometime),
                    Toast.LENGTH_SHORT)
                .show();
            finish();
          }
        }
      };
      try {
        // Showing a dialog for a finishing activity would fail, and BadTokenException below covers
        // a window that is already gone.
        if (!isFinishing()) {
          progressDialog.show();
          progressDialog.setIndeterminate(true);
          progressDialog.setCancelable(false);
          progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          // Set after show(), so the custom layout replaces the one the dialog installs when it is
          // first shown.
          progressDialog.setContentView(R.layout.progress_dialog);
          LoadingAnimator.getInstance().start(progressDialog.findViewById(R.id.img_loading_audio), this);
        }
      } catch (WindowManager.BadTokenException e) {
        Timber.e(e, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onTrackChanging() {
    // Covers the gap until onTrackInfoChanged dismisses the dialog again.
    showProgressDialog();
  }

  @OnClick(R.id.img_next_audio)
  public void moveToNextAudioClick(View view) {
    // Goes straight to the service; playerService is set only after the first bind.
    playerService.playNext(true);
  }

  @OnClick(R.id.img_prev_audio)
  public void moveToPrevAudioClick(View view) {
    playerService.playPrevious();
  }

  /**
   * The first state report enables user input: clicks, seeking and the seek listener are turned on
   * here, not in initViews.
   */
  @Override
  public void onPlayStateChanged(boolean isPaused) {
    rlImgAudioPlay.setOnClickListener(this);
    playPauseView.setOnClickListener(this);
    seekBar.setEnabled(true);
    seekBar.setOnSeekBarChangeListener(this);
    if (isPaused) {
      onPaused();
    } else {
      onPlaying();
    }
  }

  /**
   * timePosition becomes the seek bar maximum, in the same units onPositionChanged later supplies
   * as progress. Setting file updates the item that share, delete and info act on.
   */
  @Override
  public void onTrackInfoChanged(int timePosition, String trackDuration, FileItem track) {
    showTrackInfo(track);
    this.file = track;
    handleFileSelected(track, false);
    tvSongTitle.setText(file.getName());
    seekBar.setProgress(0);
    seekBar.setMax(timePosition);
    tvTotalDuration.setText(trackDuration);
  }

  @Override
  public void refreshRenamedFile(FileItem fileItem) {
  }

  @Override
  public void onFenneDexDetached() {

  }

  @OnClick(R.id.action_share)
  public void onShare() {
    onShare(file);
  }

  @OnClick(R.id.action_delete)
  public void onDelete() {
    onDelete(file);
  }

  @OnClick(R.id.action_info)
  public void onInfoClicked() {
    onInfo(file);
  }

  @Override
  public void onPositionChanged(String curTimeStr, int curPositionInMillis) {
    tvCurrentDuration.setText(curTimeStr);
    seekBar.setProgress(curPositionInMillis);
  }

  @Override
  public void onPaused() {
    playPauseView.setImageResource(R.drawable.music_player_play);
    playPauseView.setTag(getResources().getString(R.string.video_file_tag_is_paused));
  }

  @Override
  public void onStopped() {
    // The seek listener is detached before finishing so no seek reaches the service during
    // teardown.
    seekBar.setOnSeekBarChangeListener(null);
    finish();
  }

  @Override
  public void onPlaying() {
    playPauseView.setImageResource(R.drawable.music_player_pause);
    // The tag change is what makes the next click pause instead of resume.
    playPauseView.setTag(getResources().getString(R.string.video_file_tag_is_playing));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_img_audio_play:
        // Tapping the artwork toggles the action bar.
        if (getSupportActionBar().isShowing()) {
          getSupportActionBar().hide();
        } else {
          getSupportActionBar().show();
        }
        break;

      case R.id.img_play_pause_audio:
        // The decision rests only on the tag string, not on a query to the service.
        if (playPauseView.getTag().equals(getResources().getString(R.string.video_file_tag_is_playing))) {
          playerService.pausePlayback();
        } else {
          playerService.resumePlayback();
        }
        break;
    }
  }

  @OnClick(R.id.img_repeat_audio)
  public void toggleAudioRepeat(View view) {
    // Stores the next repeat mode after the current one in preferences, then redraws the icon from
    // the stored value.
    AudioRepeat repeatMode = AudioRepeat.toggleAudioRepeat(AppPreferences.getInstance().getAudioRepeat());
    AppPreferences.getInstance().setAudioRepeat(repeatMode.getValue());
    updateRepeatIcon();
  }

  @OnClick(R.id.img_shuffle_audio)
  public void toggleAudioShuffle(View view) {
    // Flips the stored shuffle flag and redraws from the stored value.
    AppPreferences.getInstance().setShuffleOn(!AppPreferences.getInstance().isShuffleOn());
    updateShuffleIcon();
  }

  private void updateRepeatIcon() {
    imgRepeatAudio.setImageResource(
        AudioRepeat.getSourceIcon(AppPreferences.getInstance().getAudioRepeat()));
  }

  private void updateShuffleIcon() {
    if (AppPreferences.getInstance().isShuffleOn()) {
      imgShuffleAudio.setImageResource(R.drawable.music_player_shuffle_selected);
    } else {
      imgShuffleAudio.setImageResource(R.drawable.music_player_shuffle_unselected);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Playback is paused for the whole drag; onStopTrackingTouch resumes the seek.
    playerService.pause();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Sends the final position together with the current play-state tag.
    playerService.seekTo(seekBar.getProgress(), playPauseView.getTag().toString());
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Programmatic progress updates from onPositionChanged are ignored, so only user drags seek.
    if (fromUser) {
      playerService.seekToPosition(seekBar.getProgress());
    }
  }

  /**
   * Broadcast path for media keys, using the same logic as the session callback. It has no
   * activity instance, so it works only through the static fields and stays idle until
   * playerService is bound. Unknown keys are ignored here instead of being passed to a superclass.
   */
  public static class MediaBroadcastReceiver extends BroadcastReceiver {

    public MediaBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (!(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))) {
        return;
      }

      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
      if (event == null) {
        return;
      }
      int keyCode = event.getKeyCode();
      int action = event.getAction();
      if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
        mediaButtonPressCount++;
        onMediaButtonPressed();
      }

      if (event.getRepeatCount() == 0
          && (action == KeyEvent.ACTION_DOWN)
          && playerService != null) {
        switch (keyCode) {
          case KeyEvent.KEYCODE_HEADSETHOOK:
            // Counted presses: 1 = play/pause, 2 = next, 3 = previous
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (mediaButtonPressCount == 1) {
                  getPlayPauseView().performClick();
                } else if (mediaButtonPressCount == 2) {
                  playerService.playNext(true);
                } else if (mediaButtonPressCount == 3) {
                  playerService.playPrevious();
                }
                mediaButtonPressCount = 0;
              }
            }, mediaButtonTickMs);
            break;
          case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            getPlayPauseView().performClick();
            break;
          case KeyEvent.KEYCODE_MEDIA_NEXT:
            playerService.playNext(true);
            break;
          case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            playerService.playPrevious();
            break;
          case KeyEvent.KEYCODE_MEDIA_PLAY:
            getPlayPauseView()
                .setTag(context.getResources().getString(R.string.video_file_tag_is_paused));
            getPlayPauseView().performClick();
            break;
          case KeyEvent.KEYCODE_MEDIA_PAUSE:
            getPlayPauseView()
                .setTag(context.getResources().getString(R.string.video_file_tag_is_playing));
            playerService.pausePlayback();
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Static accessor so the static receiver and the session callback reach the current play/pause
   * view.
   */
  private static ImageView getPlayPauseView() {
    return playPauseView;
  }

  @Override
  protected void onDestroy() {
    unbindService(serviceConnection);
    // Only the instance that last configured the session releases it, and the field is nulled so
    // the next setupMediaSession creates a new one.
    if (mediaSession != null && mediaSessionOwner == System.identityHashCode(this)) {
      mediaSession.release();
      mediaSession = null;
    }
    super.onDestroy();
  }
}
