/*
 * Plays a list or a single audio file through one MediaPlayer as a started and bound service,
 * keeps a foreground notification with previous, next, play/pause and stop buttons, and reports
 * state and progress to a bound activity through PlaybackCallback. For a list, a Cursor is reused
 * or requested from StorageManager2, the item at position is read, a playable Uri is requested for
 * it, and prepareAsync hands control to onPrepared, which starts playback. Each storage request
 * returns a key kept in pendingKeys, and a callback acts only while its key is still pending.
 * inTransition is set while a track is being chosen and prepared, and most controls are ignored
 * until onPrepared clears it. Played time, files and sources are accumulated into ClipboardState.
 */
package com.valtalix.mz.appui.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.permission.StorageManager2;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.squareup.picasso.Picasso;

import album.ListVersionCache;
import album.QueryCache;
import album.RecentEntry;

import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;
import app.media.query.MediaQueryBuilder;
import app.util.DisplayUtils;
import app.util.DurationFormatter;

import results.DownloadResult;
import results.LoadResult;

import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;

import app.storage2.ImageAudioArgs;

import app.tasks.CloudProvider;

import clipboard.ClipboardState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import model.CachePolicy;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import timber.log.Timber;

public class AudioPlayerService extends Service
    implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

  /**
   * Set in onCreate and cleared in stopPlayback, so other classes can tell whether a player
   * service instance is active.
   */
  public static boolean running;
  /**
   * Shared list of tracks; position indexes into it, and closeCursor closes it and sets it to null
   * when playback stops or the service is destroyed.
   */
  public static Cursor cursor;
  /**
   * Set by pausePlayback and cleared by resumePlayback, or at once when a pause finds no player
   * and playback is stopped instead.
   */
  public static boolean pauseRequested;
  private final IBinder binder = new LocalBinder();
  /**
   * Registered in onCreate for the four actions it tests and unregistered in onDestroy; each
   * branch acts only when the current file is affected.
   */
  public BroadcastReceiver noisyReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent
              .getAction()
              .equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) { // remove device
            // Stops only when the detached device could hold the playing file, judged by the
            // file's storage location.
            if (currentFile != null
                && StorageManager2.getInstance().resolveStorageType(currentFile)
                    == StorageLocation.FENNEDEX) {
              stopPlayback();
              Toast.makeText(
                      context,
                      getResources().getString(R.string.error_file_not_exist),
                      Toast.LENGTH_SHORT)
                  .show();
            }

          } else if (intent
              .getAction()
              .equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED")) {
            if (currentFile != null && !StorageManager2.getInstance().isMounted(currentFile)) {
              stopPlayback();
              Toast.makeText(
                      context,
                      getResources().getString(R.string.error_file_not_exist),
                      Toast.LENGTH_SHORT)
                  .show();
            }

          } else if (intent.getAction().equals("com.valtalix.mz.action.FILE_DELETED")) {
            // The extra is a version number looked up in ListVersionCache; -1 means the extra was
            // absent and nothing is checked.
            int versionNo = intent.getIntExtra("mDeletionList", -1);
            if (versionNo == -1) return;
            List<FileItem> deletedItems = ListVersionCache.getInstance().getItemsForVersion(versionNo);
            if (currentFile != null && deletedItems != null && !deletedItems.isEmpty()) {
              String currentuid = currentFile.getUri().toString();
              for (FileItem fileItem : deletedItems) {
                // Substring match, so a deleted item whose Uri string is a prefix of the current
                // Uri (such as a containing folder) also stops playback.
                if (currentuid.contains(fileItem.getUri().toString())) {
                  stopPlayback();
                  Toast.makeText(
                      context,
                      getResources().getString(R.string.error_file_not_exist),
                      Toast.LENGTH_SHORT)
                      .show();
                  break;
                }
              }
            }

          } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // Pauses rather than stops, so the player and position survive and playback can be
            // resumed.
            try {
              if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePlayback();
              }
            } catch (Exception e) {
              Timber.e(e, e.getMessage());
              e.printStackTrace();
            }
          }
        }
      };
  /**
   * Recorded into ClipboardState.playedSources on each resume when not empty.
   */
  private String source;
  private int position;
  /**
   * When true, the next successful load callback skips starting playback and then clears the flag;
   * set only by setCurrentTrack.
   */
  private boolean autoPlay;
  private FileItem currentFile;
  private FileCategory mediaType;
  private StorageLocation storageType;
  private boolean useSearch;
  private Long albumId;
  private Long artistId;
  private SortField sortField;
  private SortOrder sortOrder;
  /**
   * Folder root from which loadTrackList builds the list when no cursor is available.
   */
  private FileItem queuedFile;
  /**
   * Single-file mode: next and previous replay currentFile instead of moving through the cursor.
   */
  private boolean showOneItem;
  /**
   * True from the moment a track change starts until onPrepared, or until audio focus is refused;
   * guards start, pause, play, next, previous and seek requests.
   */
  private boolean inTransition;
  private MediaPlayer mediaPlayer = null;
  /**
   * Keys of storage requests still awaited; callbacks whose key is absent are ignored.
   */
  private List<String> pendingKeys = new ArrayList<>();
  private DurationFormatter playbackHelper = new DurationFormatter();
  private Handler handler = new Handler();
  private PlaybackCallback callback;
  /**
   * Wall-clock millis when the current playing stretch began; 0 means no stretch is being counted.
   */
  private long playStartTime;
  private boolean paused = false;
  /**
   * Null until the first updateNotification, which then builds the PendingIntents once and reuses
   * them.
   */
  private NotificationCompat.Builder notificationBuilder = null;
  private PendingIntent contentIntent = null;
  private PendingIntent pauseIntent = null;
  private PendingIntent playIntent = null;
  private PendingIntent nextIntent = null;
  private PendingIntent prevIntent = null;
  private PendingIntent stopIntent = null;
  /**
   * Reports the position every 100 ms by reposting itself; stopped with removeCallbacks in seek,
   * pause, stop and playUri.
   */
  private Runnable progressUpdater =
      new Runnable() {

        @Override
        public void run() {
          if (mediaPlayer != null) {
            int pos = mediaPlayer.getCurrentPosition();

            if (callback != null) {
              callback.onPositionChanged(playbackHelper.formatDuration(pos), pos);
            }
          }

          handler.postDelayed(this, 100);
        }
      };
  private AudioManager audioManager;
  private ComponentName mediaButtonComponent;

  /**
   * Requests audio focus, then asks StorageManager2 to resolve currentFile to a playable Uri; on
   * success playUri prepares it with tryEncoded true, so one retry is allowed.
   */
  private void playCurrentTrack() {

    int result =
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    // A result of 1 is AUDIOFOCUS_REQUEST_GRANTED. Without focus no stream is requested and
    // inTransition is cleared, so later controls still work.
    if (result == 1) {
      ResultCallback<DownloadResult> callback =
          new ResultCallback<DownloadResult>() {
            @Override
            public void onError(TreeNode error) {
              String key = error.getName();

              // Only the request still in pendingKeys reacts, so failures of superseded requests
              // are silent.
              if (pendingKeys.contains(key)) {
                pendingKeys.remove(key);
                if (AudioPlayerService.this.callback != null
                    && !((AudioPlayActivity) AudioPlayerService.this.callback).isFinishing()) {
                  // The error key is compared with the download error string to show a
                  // connectivity message instead of the general player error.
                  if (error.getKey().equalsIgnoreCase(getString(R.string.error_file_download))) {
                    ((AudioPlayActivity) AudioPlayerService.this.callback)
                        .runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                Toast.makeText(
                                        AudioPlayerService.this,
                                        getResources()
                                            .getString(R.string.no_internet_connection),
                                        Toast.LENGTH_SHORT)
                                    .show();
                              }
                            });

                  } else {
                    ((AudioPlayActivity) AudioPlayerService.this.callback)
                        .runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                Toast.makeText(
                                        AudioPlayerService.this,
                                        getResources()
                                            .getString(R.string.music_player_error_string),
                                        Toast.LENGTH_SHORT)
                                    .show();
                              }
                            });
                  }
                }
                stopPlayback();
              }
            }

            @Override
            public void onSuccess(DownloadResult result) {
              String key = result.getKey();
              if (pendingKeys.contains(key)) {
                pendingKeys.remove(key);
                if (!autoPlay) {
                  playUri(result.getUri(), true);
                }
                autoPlay = false;
              }
            }
          };

      // Clearing first leaves only the new key pending, so results of earlier track requests are
      // dropped.
      pendingKeys.clear();
      String k = StorageManager2.getInstance().requestMediaFileUri(currentFile, callback);
      pendingKeys.add(k);
      // Starts the request just registered under key k.
      StorageManager2.getInstance().resumeTask(k);
    } else {
      inTransition = false;
    }
  }

  /**
   * Prepared and completion events go to this service; the error listener is attached later in
   * playUri for each source.
   */
  private void createMediaPlayer() {

    mediaPlayer = new MediaPlayer();

    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
  }

  /**
   * Routes hardware media buttons to the activity's receiver; onDestroy unregisters the same
   * component.
   */
  private void registerMediaButton() {

    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    mediaButtonComponent =
        new ComponentName(this, AudioPlayActivity.MediaBroadcastReceiver.class);
    audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
  }

  /**
   * No cursor counts as the last track. With 5 rows, position 4 is last.
   */
  private boolean isLastTrack() {
    return cursor == null || position == cursor.getCount() - 1;
  }

  /**
   * Toast is posted through the activity's runOnUiThread and only when a callback is set.
   */
  private void showPlaybackError() {

    if (callback != null) {
      ((AudioPlayActivity) callback)
          .runOnUiThread(
              new Runnable() {
                @Override
                public void run() {
                  Toast.makeText(
                          AudioPlayerService.this,
                          getResources().getString(R.string.music_player_error_string),
              Toast.LENGTH_SHORT)
                      .show();
                }
              });
    }
  }

  /**
   * Requires a non-null cursor; reads the row at position into currentFile and starts loading it.
   */
  private void playCursorItem() {

    cursor.moveToPosition(position);
    currentFile = MediaQueryBuilder.getInstance().readItem(cursor);
    playCurrentTrack();
  }

  /**
   * Wraps to 0 after the last row. With 3 rows: 0 to 1, 1 to 2, 2 to 0; with no cursor, always 0.
   */
  private void advanceIndex() {
    if (cursor == null) {
      position = 0;
    } else if (position == cursor.getCount() - 1) {
      position = 0;
    } else {
      position++;
    }
  }

  /**
   * Known entries are only marked opened; a file with no entry is inserted and marked unless its
   * adapter is a CloudProvider, in which case nothing is recorded. Errors are logged so playback
   * goes on.
   */
  private void saveToHistory(FileItem root) {
    DownloadOptions adapter;

    try {
      adapter = StorageManager2.getInstance().getSourceAdapter(root);

      FileMetadataStore db = StorageManager2.getInstance().getMetadataStore();
      RecentEntry entry = db.getByUri(root.getUri());
      if (entry == null) {
        if (adapter instanceof CloudProvider) {
          return;
        }
        db.insert2(new RecentEntry(root));
      }
      db.markOpened(root);
    } catch (Exception e) {
      Timber.e(e, e.getMessage());
    }
  }

  /**
   * Rebuilds the notification on each call and posts it as the foreground notification; buttons
   * fire PendingIntents whose actions onStartCommand handles.
   */
  private void updateNotification() {

    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
    if (notificationBuilder == null) {

      Intent intent = new Intent(this, AudioPlayActivity.class);
      ImageAudioArgs argsImages = new ImageAudioArgs(true);
      intent.putExtra("imageAudioArgs", argsImages);
      int flag;
      // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
      // there.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
        flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
      } else {
        flag = PendingIntent.FLAG_UPDATE_CURRENT;
      }
      // All use request code 0; they stay distinct because their intents differ in action, which
      // PendingIntent matching compares.
      contentIntent = PendingIntent.getActivity(this, 0, intent, flag);
      pauseIntent =
          PendingIntent.getService(
              getApplicationContext(),
              0,
              new Intent("com.valtalix.mz.pauseAudio")
              .setPackage(BaseApp.getAppContext().getPackageName()),
              flag);
      playIntent =
          PendingIntent.getService(
              getApplicationContext(),
              0,
              new Intent("com.valtalix.mz.playAudio")
              .setPackage(BaseApp.getAppContext().getPackageName()),
              flag);
      nextIntent =
          PendingIntent.getService(
              getApplicationContext(),
              0,
              new Intent("com.valtalix.mz.playNext").setPackage(BaseApp.getAppContext().getPackageName()),
              flag);
      prevIntent =
          PendingIntent.getService(
              getApplicationContext(),
              0,
              new Intent("com.valtalix.mz.playPrev").setPackage(BaseApp.getAppContext().getPackageName()),
              flag);
      stopIntent =
          PendingIntent.getService(
              getApplicationContext(),
              0,
              new Intent("com.valtalix.mz.stopAudio").setPackage(BaseApp.getAppContext().getPackageName()),
              flag);
    }

    // The middle button sends play while paused and pause while playing, matching the icon chosen
    // below.
    PendingIntent pendingIntent = pauseIntent;
    if (paused) pendingIntent = playIntent;

    RemoteViews remoteViews =
        new RemoteViews(getPackageName(), R.layout.audio_player_notification_layout);

    RemoteViews collapsedViews =
            new RemoteViews(getPackageName(), R.layout.audio_player_notification_collasped);

    RemoteViews expandedViews =
            new RemoteViews(getPackageName(), R.layout.audio_player_notification_expand);

    // From Android 8 a notification needs a channel; sound, lights and vibration are off so the
    // frequent updates on pause and resume stay silent.
    if (currentApiVersion >= android.os.Build.VERSION_CODES.O) {
      notificationBuilder =
          new NotificationCompat.Builder(this, "com.valtalix.mz.NOTIFICATION_CHANNEL_AUDIO");
      NotificationManager mNotificationManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      String CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_AUDIO";
      CharSequence name = "Audio Notifications";
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
      mChannel.setSound(null, null);
      mChannel.enableLights(false);
      mChannel.enableVibration(false);
      mNotificationManager.createNotificationChannel(mChannel);
    } else {
      notificationBuilder = new NotificationCompat.Builder(this);
    }

    // From Android 12 the collapsed and expanded layouts are used with the decorated custom view
    // style; earlier versions use the single layout as an ongoing, non-cancelling notification.
    if (currentApiVersion >= android.os.Build.VERSION_CODES.S) {
      notificationBuilder
              .setContentIntent(contentIntent)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
      notificationBuilder.setCustomContentView(collapsedViews);
      notificationBuilder.setCustomBigContentView(expandedViews);
      notificationBuilder.setSmallIcon(R.drawable.ic_squirrel);
      notificationBuilder.setColor(BaseApp.getAppContext().getColor(R.color.colorAccent));
      collapsedViews.setTextViewText(R.id.tv_notification_audio_name,
              currentFile != null ? currentFile.getName() : "");
      expandedViews.setImageViewResource(
              R.id.img_notification_audio_play_pause,
              paused ? R.drawable.music_bar_play : R.drawable.music_bar_pause);
      expandedViews.setTextViewText(
              R.id.tv_notification_audio_name,
              currentFile != null ? currentFile.getName() : "");
      expandedViews.setOnClickPendingIntent(R.id.img_notification_audio_prev, prevIntent);
      expandedViews.setOnClickPendingIntent(R.id.img_notification_audio_next, nextIntent);
      expandedViews.setOnClickPendingIntent(R.id.img_notification_audio_play_pause, pendingIntent);
      expandedViews.setOnClickPendingIntent(R.id.img_notification_remove, stopIntent);
    } else {
      remoteViews.setImageViewResource(
              R.id.img_notification_audio_play_pause,
              paused ? R.drawable.music_bar_play : R.drawable.music_bar_pause);
      remoteViews.setTextViewText(
              R.id.tv_notification_audio_name, currentFile != null ? currentFile.getName() : "");
      remoteViews.setOnClickPendingIntent(R.id.img_notification_audio_prev, prevIntent);
      remoteViews.setOnClickPendingIntent(R.id.img_notification_audio_next, nextIntent);
      remoteViews.setOnClickPendingIntent(R.id.img_notification_audio_play_pause, pendingIntent);
      remoteViews.setOnClickPendingIntent(R.id.img_notification_remove, stopIntent);
      notificationBuilder
              .setContentIntent(contentIntent)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .setContentTitle(currentFile != null ? currentFile.getName() : "")
              .setAutoCancel(false)
              .setOngoing(true)
              .setContent(remoteViews);

      notificationBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
    }

    Notification notification = notificationBuilder.build();
    // set album art on notification
    if (currentFile != null && currentFile.getSize() > 0) {
      Picasso.with(this)
              .load(StorageManager2.getInstance().getFileUri(currentFile))
              .resize(
                      DisplayUtils.dpToPx(60),
                      DisplayUtils.dpToPx(60))
              .centerCrop()
              .error(R.drawable.default_audio)
              .into(remoteViews, R.id.img_notification_audio_img, 6, notification);
    }

    // Using the same id on each call replaces the shown notification instead of adding a new one.
    startForeground(6, notification);
  }

  /**
   * Sort field and order come from preferences, defaulting to NAME and ASCENDING; an artistId
   * above 0 selects the artist's songs in the album, otherwise only the album is queried.
   */
  private void loadAlbumOrArtist(StorageLocation storageType, Long albumId, Long artistId) {

    FileItem root = StorageManager2.getInstance().findRootOfType(storageType);
    SortField field;

    if (AppPreferences.getInstance().getMusicFileSortField() == null) {
      field = SortField.NAME;
    } else {
      field = AppPreferences.getInstance().getMusicFileSortField();
    }

    SortOrder order;

    if (AppPreferences.getInstance().getMusicFileSortOrder() == null) {
      order = SortOrder.ASCENDING;
    } else {
      order = AppPreferences.getInstance().getMusicFileSortOrder();
    }

    ResultCallback<LoadResult> callback =
        new ResultCallback<LoadResult>() {
          @Override
          public void onError(TreeNode error) {
            String key = error.getName();

            if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
              pendingKeys.remove(key);
            }
          }

          @Override
          public void onSuccess(LoadResult result) {
            String key = result.getKey();

            if (pendingKeys.contains(key)) {

              Cursor crs = result.getCursor();

              // A null or closed cursor is ignored, but the key is still removed so the request
              // counts as done.
              if (crs != null && !crs.isClosed()) {
                cursor = result.getCursor();
                if (!autoPlay) {
                  playCursorItem();
                }
                autoPlay = false;
              }
              pendingKeys.remove(key);
            }
          }
        };
    String key;
    if (artistId > 0) {
      key = StorageManager2.getInstance().requestMusicArtistAlbumSongs(root, artistId, albumId, field, order, callback);
    } else {
      key = StorageManager2.getInstance().requestMusicAlbumSongs(root, albumId, field, order, callback);
    }
    pendingKeys.add(key);
  }

  /**
   * Reuses the shared cursor when present; otherwise requests the list from queuedFile using only
   * cached data, and playback starts from the load callback.
   */
  private void startCursorPlayback() {
    if (cursor != null) {
      playCursorItem();
    } else {
      pendingKeys.add(loadTrackList(queuedFile, CachePolicy.USE_CACHE_ONLY));
    }
  }

  /**
   * Picks the request by case: with a root, a recursive audio search when useSearch is set, else a
   * plain listing; without a root, an album or artist query when albumId is above 0, else a search
   * across all sources, or a retry with the first source of storageType when mediaType is null.
   * Returns the request key, or an empty string when no request key is produced here.
   */
  private String loadTrackList(FileItem root, CachePolicy policy) {
    // Stores the result cursor of a pending request and starts playback
    // unless a track was already chosen.

    ResultCallback<LoadResult> callback =
        new ResultCallback<LoadResult>() {
          @Override
          public void onError(TreeNode error) {
            String key = error.getName();
            if (pendingKeys.contains(key)) {
              pendingKeys.remove(key);
            }
          }

          @Override
          public void onSuccess(LoadResult result) {
            String key = result.getKey();

            if (pendingKeys.contains(key)) {
              pendingKeys.remove(key);
              // The cursor is replaced before playing, so playCursorItem reads from the new list
              // at the existing position.
              cursor = result.getCursor();
              if (!autoPlay) {

                playCursorItem();
              }
              autoPlay = false;
            }
          }
        };

    String k = "";

    if (root != null) {
      if (useSearch) {
        k =
            StorageManager2.getInstance()
                .requestFilesRecursively(
                    root,
                    sortField,
                    sortOrder,
                    FileCategory.AUDIO,
                    null,
                    false,
                    true,
                    false,
                    -1,
                    callback);
      } else {
        k =
            StorageManager2.getInstance()
                .requestFileListNoFilter(
                    root, sortField, sortOrder, false, policy, callback);
      }
    } else {
      if (albumId > 0) {
        // This path adds its own key inside loadAlbumOrArtist, and k stays empty.
        loadAlbumOrArtist(storageType, albumId, artistId);
      } else {
        List<FileItem> all = StorageManager2.getInstance().listAvailableSources();

        if (mediaType == null) {
          // No media type filter
          root = StorageManager2.getInstance().findFirstOfType(all, storageType);
          // No source of the wanted type means no request and an empty key.
          if (root == null) return k;
          return loadTrackList(root, policy);
        } else {
          if (useSearch) {
            k =
                StorageManager2.getInstance()
                    .requestFilesRecursivelyInFolders(
                        all,
                        sortField,
                        sortOrder,
                        mediaType,
                        null,
                        false,
                        false,
                        false,
                        -1,
                        callback);
          } else {
            k =
                StorageManager2.getInstance()
                    .requestFilesRecursivelyInFolders(
                        all,
                        sortField,
                        sortOrder,
                        mediaType,
                        null,
                        false,
                        false,
                        false,
                        -1,
                        callback);
          }
        }
      }
    }

    return k;
  }

  /**
   * Progress reporting is stopped during the seek and restarted after; the accessibility
   * description decides the state, so a description equal to the playing tag resumes and any other
   * pauses.
   */
  public void seekTo(int position, String talkBackContentDescription) {
    handler.removeCallbacks(progressUpdater);
    mediaPlayer.seekTo(position);
    if (talkBackContentDescription.equals(getResources().getString(R.string.video_file_tag_is_playing))){
      resumePlayback();
    } else {
      pausePlayback();
    }
    scheduleProgressUpdate();
  }


  /**
   * Only pauses the player and progress reporting; paused, the notification, play time and
   * listeners are left unchanged.
   */
  public void pause() {
    handler.removeCallbacks(progressUpdater);
    mediaPlayer.pause();
  }

  /**
   * Skipped during a transition or when the callback is not a live Activity; otherwise sends play
   * state, duration as number and text, and the current file, then restarts progress reporting.
   */
  public void notifyCallback() {
    if (!inTransition) {
      if (callback != null
          && callback instanceof Activity
          && !((Activity) callback).isFinishing()) {
        callback.onPlayStateChanged(paused);
        if (mediaPlayer != null) {
          callback.onTrackInfoChanged(
              mediaPlayer.getDuration(),
              playbackHelper.formatDuration(mediaPlayer.getDuration()) + "",
              currentFile);
        }
        scheduleProgressUpdate();
      } else {
        Timber.d("Activity not runnning");
      }
    }
  }

  /**
   * -1 clears the cursor; other ids are looked up in QueryCache. The previous cursor is not closed
   * here.
   */
  public void setCursorById(int cursorId) {
    if (cursorId != -1) {
      cursor = QueryCache.getInstance().getCursor(cursorId);
    } else {
      cursor = null;
    }
  }

  /**
   * Adds the playing stretch to the total in whole seconds (2500 ms adds 2), then releases the
   * player, removes the foreground notification, stops the service, broadcasts not playing and
   * closes the shared cursor.
   */
  public void stopPlayback() {
    Timber.d("stopAudio");

    if (playStartTime > 0) {
      long endTime = System.currentTimeMillis();
      long duration = endTime - playStartTime;
      if (duration > 0)
        ClipboardState.playSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
      playStartTime = 0;
    }

    if (callback != null) callback.onStopped();

    handler.removeCallbacks(progressUpdater);

    if (mediaPlayer != null) {
      mediaPlayer.release();
    }

    mediaPlayer = null;
    stopForeground(true);
    stopSelf();
    running = false;
    broadcastPlayState(false);
    closeCursor();
  }

  /**
   * Ignored with a toast while a transition is running; otherwise pauses, stores the new playlist
   * settings and starts either list or single-file playback.
   */
  public void startPlayback(
      int position,
      FileItem currentFile,
      SortOrder sortOrder,
      SortField sortField,
      FileItem queuedFile,
      StorageLocation storageType,
      FileCategory mediaType,
      boolean showOneItem,
      boolean useSearch,
      Long albumId,
      Long artistId,
      String source) {

    if (!inTransition) {
      inTransition = true;
      pausePlayback();
      this.position = position;
      this.currentFile = currentFile;
      this.sortOrder = sortOrder;
      this.sortField = sortField;
      this.queuedFile = queuedFile;
      this.useSearch = useSearch;
      this.source = source;
      this.albumId = albumId;
      this.artistId = artistId;
      this.storageType = storageType;
      this.mediaType = mediaType;
      this.showOneItem = showOneItem;

      if (!showOneItem) {
        startCursorPlayback();
      } else {
        playCurrentTrack();
      }
    } else
      Toast.makeText(
              this, getResources().getString(R.string.str_processing_prev_req), Toast.LENGTH_SHORT)
          .show();
  }

  /**
   * autoPlay makes the next successful load skip starting playback. In list mode with a cursor
   * already present, playCursorItem replaces newFile with the row at position.
   */
  public void setCurrentTrack(FileItem newFile, String newSource) {
    currentFile = newFile;
    source = newSource;
    autoPlay = true;

    if (showOneItem) {
      playCurrentTrack();
    } else {
      startCursorPlayback();
    }
  }

  public void scheduleProgressUpdate() {
    handler.postDelayed(progressUpdater, 100);
  }

  /**
   * Ignored during a transition or without a player.
   */
  public void seekToPosition(int position) {
    if (!inTransition && mediaPlayer != null) {
      mediaPlayer.seekTo(position);
      scheduleProgressUpdate();
    }
  }

  /**
   * Close failures are logged and swallowed so teardown continues.
   */
  public void closeCursor() {
    try {
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    } catch (Exception e) {
      Timber.d(e.getMessage());
    }
  }

  /**
   * Regaining focus restores full volume, a full or transient loss pauses, and a duckable loss
   * lowers volume to 0.1; each acts only while the player is playing.
   */
  @Override
  public void onAudioFocusChange(int focusChange) {
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        // restore full volume
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
          mediaPlayer.setVolume(1.0f, 1.0f);
        }
        break;

      case AudioManager.AUDIOFOCUS_LOSS:
        // Lost focus for an unbounded amount of time: pause playback
        try {
          if (mediaPlayer != null && mediaPlayer.isPlaying()) pausePlayback();
        } catch (Exception e) {
          Timber.e(e, e.getMessage());
          e.printStackTrace();
        }
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        // Lost focus for a short time, but we have to stop
        // playback. We don't release the
        // media player because playback
        // is likely to resume
        try {
          if (mediaPlayer != null && mediaPlayer.isPlaying()) pausePlayback();
        } catch (Exception e) {
          Timber.e(e, e.getMessage());
          e.printStackTrace();
        }
        break;

      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        // Lost focus for a short time, but it's ok to keep playing
        // at an attenuated level
        try {
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.setVolume(0.1f, 0.1f);
          }
        } catch (Exception e) {
          Timber.e(e, e.getMessage());
          e.printStackTrace();
        }
        break;
    }
  }

  // Handles completion of playback
  @Override
  public void onCompletion(MediaPlayer mp) {
    try {
      callback.onTrackChanging();

      playNext(false);

    } catch (Exception e) {
      stopPlayback();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Timber.d("onCreate");
    running = true;
    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    IntentFilter noisyIntentFilter = new IntentFilter();
    noisyIntentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
    noisyIntentFilter.addAction("com.valtalix.mz.action.FILE_DELETED");
    noisyIntentFilter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
    noisyIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(noisyReceiver, noisyIntentFilter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(noisyReceiver, noisyIntentFilter);
    }
    registerMediaButton();
  }

  @Override
  public void onDestroy() {
    Timber.d("onDestroy");
    stopForeground(true);
    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancelAll();
    unregisterReceiver(noisyReceiver);
    audioManager.abandonAudioFocus(this);
    audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
    closeCursor();
    super.onDestroy();
  }

  // Called when MediaPlayer is ready
  @Override
  public void onPrepared(MediaPlayer player) {

    // Start playback when media has buffered enough to begin playback
    inTransition = false;
    // inTransition is cleared first because notifyCallback does nothing during a transition.
    resumePlayback();
    if (currentFile != null) saveToHistory(currentFile);
    // With no callback yet, one delayed attempt is made after 10 ms, which notifies only if an
    // activity registered meanwhile.
    if (callback == null) {
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  if (callback != null) AudioPlayerService.this.notifyCallback();
                }
              },
              10);

    } else {
      notifyCallback();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The service is starting, due to a call to startService()

    if (intent.getAction().equals("com.valtalix.mz.startService")) {
      if (mediaPlayer != null) mediaPlayer.release();
      createMediaPlayer();
      showOneItem = intent.getBooleanExtra("showOneItem", false);
      if (!showOneItem) {
        ImageAudioArgs args = (ImageAudioArgs) intent.getSerializableExtra("imageAudioArgs");
        mediaType = args.getFileCategory();
        storageType = args.getStorageLocation();
        sortField = args.getSortField();
        sortOrder = args.getSortOrder();
        queuedFile = args.getDestination();
        useSearch = args.isUseSearch();
        source = args.getLocalyticsSource();
        // -1 is the default when absent, so loadTrackList skips the album query and artist
        // filtering.
        albumId = intent.getLongExtra("albumId", -1);
        artistId = intent.getLongExtra("artistId", -1);
        currentFile = args.getSource();
        position = args.getCursorPosition();
        int savedCursorId = intent.getIntExtra("cursor_id", -1);
        if (savedCursorId != -1) {
          // A cached cursor id lets the list be reused without a new storage request.
          cursor = QueryCache.getInstance().getCursor(savedCursorId);
        }
        startCursorPlayback();
      } else {
        currentFile = (FileItem) intent.getSerializableExtra("fileMetaData");
        source = intent.getStringExtra("localyticsSource");
        // Single-file mode has no list, so the index is reset to 0.
        position = 0;
        playCurrentTrack();
      }
    } else if (intent.getAction().equals("com.valtalix.mz.pauseAudio")) {
      if (!inTransition) {
        pausePlayback();
      }
    } else if (intent.getAction().equals("com.valtalix.mz.playAudio")) {
      if (!inTransition) {
        resumePlayback();
      }
    } else if (intent.getAction().equals("com.valtalix.mz.playNext")) {
      if (!inTransition) {
        playNext(true);
      }
    } else if (intent.getAction().equals("com.valtalix.mz.playPrev")) {
      if (!inTransition) {
        playPrevious();
      }
    } else if (intent.getAction().equals("com.valtalix.mz.stopAudio")) {
      stopPlayback();
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  public FileItem getCurrentFile() {
    return currentFile;
  }

  /**
   * Repeat-one advances only on user action, otherwise replaying the same row; shuffle picks a
   * random row in [0, count); repeat-all and user skips advance with wrap; a natural end on the
   * last row stops with a toast. With 4 rows at position 3 and no repeat, a natural end stops
   * while a user skip goes to 0.
   */
  public void playNext(boolean userAction) {

    if (callback != null)
      callback.onTrackChanging();

    inTransition = true;
    if (showOneItem) {
      playCurrentTrack();
    } else {
      if (AppPreferences.getInstance().isAudioRepeatOne()) {
        if (userAction) advanceIndex();

      } else if (AppPreferences.getInstance().isShuffleOn()) {

        if (cursor != null && !cursor.isClosed()) {
          position = new Random().nextInt(cursor.getCount());
        }

      } else {
        if (AppPreferences.getInstance().isAudioRepeatAll()) {
          advanceIndex();

        } else {
          if (userAction) {
            advanceIndex();

          } else {
            if (isLastTrack()) {
              stopPlayback();
              Toast.makeText(
                      this,
                      getResources().getString(R.string.str_play_list_finished),
                      Toast.LENGTH_SHORT)
                  .show();
              return;
            } else {
              advanceIndex();
            }
          }
        }
      }

      if (cursor != null && !cursor.isClosed()) {
        cursor.moveToPosition(position);
        currentFile = MediaQueryBuilder.getInstance().readItem(cursor);
        // Non-audio rows are skipped by recursing with the same userAction.
        if (currentFile != null && currentFile.getType() == FileCategory.AUDIO) {
          playCurrentTrack();
        } else {
          playNext(userAction);
        }

      } else {
        stopPlayback();
      }
    }
  }

  public void playPrevious() {

    if (callback != null)
      callback.onTrackChanging();

    inTransition = true;
    if (showOneItem) {
      playCurrentTrack();

    } else {
      // Within the first 5000 ms the index moves back, wrapping from 0 to the last row; later the
      // same row is restarted. With 4 rows at position 0 and 2000 ms played, position becomes 3.
      if (mediaPlayer != null && mediaPlayer.getCurrentPosition() < 5000) {
        if (position > 0) {
          position = position - 1;
        } else if (cursor != null) {
          position = cursor.getCount() - 1;
        }
      }

      // Without a player a new one is created and started so the following seek has a player to
      // act on.
      if (mediaPlayer == null) {
        createMediaPlayer();
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.start();
      }

      mediaPlayer.seekTo(0);

      if (cursor != null && !cursor.isClosed()) {
        cursor.moveToPosition(position);
        currentFile = MediaQueryBuilder.getInstance().readItem(cursor);
        // Non-audio rows are skipped by recursing backwards.
        if (currentFile.getType() == FileCategory.AUDIO)
          playCurrentTrack();
        else playPrevious();

      } else {
        stopPlayback();
      }
    }
  }

  /**
   * Counts the played stretch in seconds and marks paused; without a player, the flags are reset
   * and playback is stopped entirely instead.
   */
  public void pausePlayback() {

    if (playStartTime > 0) {
      long endTime = System.currentTimeMillis();
      long duration = endTime - playStartTime;
      ClipboardState.playSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
      playStartTime = 0;
    }
    paused = true;
    pauseRequested = true;

    if (mediaPlayer != null) {
      mediaPlayer.pause();
      updateNotification();
      if (callback != null) callback.onPaused();
      broadcastPlayState(false);
    } else {
      paused = false;
      pauseRequested = false;
      stopPlayback();
    }
  }

  /**
   * Acts only when audio focus is granted (1); creates a player if needed, starts at full volume,
   * updates notification and listeners, and begins a new counted stretch.
   */
  public void resumePlayback() {

    int result =
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (result == 1) {
      paused = false;
      pauseRequested = false;
      if (mediaPlayer == null) {
        createMediaPlayer();
      }
      mediaPlayer.setVolume(1.0f, 1.0f);
      mediaPlayer.start();
      updateNotification();
      if (callback != null) callback.onPlaying();
      broadcastPlayState(true);

      // A stretch still being counted is added before the clock restarts, so time played before a
      // resume without a pause is kept.
      if (playStartTime > 0) {
        long endTime = System.currentTimeMillis();
        long duration = endTime - playStartTime;
        ClipboardState.playSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
      }

      playStartTime = System.currentTimeMillis();
      // The lists work as sets: a file or source is added only once.
      if (!ClipboardState.playedFiles.contains(currentFile)) ClipboardState.playedFiles.add(currentFile);
      if (!TextUtils.isEmpty(source) && !ClipboardState.playedSources.contains(source))
        ClipboardState.playedSources.add(source);
    }
  }

  /**
   * Package-limited broadcast telling app components whether audio is playing.
   */
  private void broadcastPlayState(boolean playing){
    Intent intent = new Intent("com.valtalix.mz.ACTION_AUDIO_STATE_CHANGED");
    intent.setPackage(this.getPackageName());
    intent.putExtra("audioState", playing);
    sendBroadcast(intent);
  }

  // Streams the given uri, retrying once with the encoded uri on an unknown error
  public void playUri(final Uri uri, final boolean tryEncoded) {

    try {
      handler.removeCallbacks(progressUpdater);
      // Reset clears the previous source so setDataSource can be called again; prepareAsync
      // finishes in onPrepared.
      mediaPlayer.reset();
      mediaPlayer.setDataSource(getApplicationContext(), uri);
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnErrorListener(
          new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer player, int arg, int arg2) {
              // What code 1 is MEDIA_ERROR_UNKNOWN. The retry rebuilds the Uri from its decoded
              // path, which the builder encodes again, and passes false so a second failure does
              // not retry; returning false lets MediaPlayer also call onCompletion.
              switch (arg) {
                case 1:
                  if (tryEncoded) {
                    playUri(uri.buildUpon().path(uri.getPath()).build(), false);
                  }
                  return tryEncoded;
                // Any other error resets the player, stops the service and shows a toast.
                default:
                  try {
                    mediaPlayer.reset();
                  } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                  }
                  stopPlayback();
                  showPlaybackError();
                  return true;
              }
            }
          });

    } catch (IOException e) {
      Timber.e(e, e.getMessage());
      e.printStackTrace();
      showPlaybackError();
      stopPlayback();
    } catch (Exception e) {
      stopPlayback();
      showPlaybackError();
    }
  }

  // Set the callback to our Activity
  public void setCallback(Activity activity) {
    callback = (PlaybackCallback) activity;
  }

  /**
   * Events the service sends to the bound activity: track change start, play state, duration and
   * file, pause, stop, play and position.
   */
  public interface PlaybackCallback {
    void onTrackChanging();

    void onPlayStateChanged(boolean paused);

    void onTrackInfoChanged(int duration, String string, FileItem file);

    void onPaused();

    void onStopped();

    void onPlaying();

    void onPositionChanged(String transform, int pos);
  }

  /**
   * In-process binding returns this service instance so the activity can call its public methods
   * directly.
   */
  public class LocalBinder extends Binder {
    public AudioPlayerService getService() {
      // Return this instance of the service
      // so clients can call public methods
      return AudioPlayerService.this;
    }
  }
}
