/*
 * Plays audio as an Android service that is started by intent actions and bound through
 * LocalBinder, keeping one MediaPlayer and a shared Cursor of the list being played. Requests end
 * in fetchAndPlayCurrent, which gains audio focus, fetches the file content from StorageManager
 * and hands its Uri to playUri, whose asynchronous prepare calls onPrepared to start sound and
 * progress reports to the attached PlaybackListener. trackChanging blocks controls between a skip
 * and the next prepare, and pendingRequests lets a callback act only while its request id is
 * listed. A foreground notification mirrors the play state, and listening totals gather in static
 * Analytics fields reported on stop.
 */
package com.valtalix.mz.ui.service;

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

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.helpers.FileIndex;
import com.valtalix.mz.backend.helpers.FileSelectionHelper;
import com.valtalix.mz.backend.helpers.RecentFileEntry;
import com.valtalix.mz.backend.helpers.errors.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.backend.localytics.events.LocalyticsEvent;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.model.StorageAdapter;
import com.valtalix.mz.backend.model.adapters.UntrackedStorageAdapter;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.results.FileContentResult;
import com.valtalix.mz.data.CursorMapper;
import com.valtalix.mz.data.database.MediaQueryHandler;
import com.valtalix.mz.enums.CachePolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.settings.AppPreferences;
import com.valtalix.mz.ui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.ui.args.ImageAudioArgs;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.utils.DurationFormatter;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

/**
 * The service registers itself as the focus, completion and prepared listener, so every
 * MediaPlayer and AudioManager callback lands on this one instance and works on its fields.
 */
public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Static so other classes can read it without binding; onCreate sets it true and stopPlayback
     * sets it false.
     */
    public static boolean running = false;
    /**
     * Static mirror of isPaused, written together with it in pause() and play().
     */
    public static boolean paused = false;
    /**
     * The list being played, shared statically; it comes from FileSelectionHelper by id or from a
     * storage callback, and closeCursor closes it and sets it to null.
     */
    public static Cursor cursor;
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer = null;
    private PlaybackListener listener;
    private FileMetaData currentFile;
    /**
     * Index of the current track in cursor; moved by advanceCursor, playPrevious and shuffle, and
     * read by loadCurrentItem and the skip methods.
     */
    private int cursorPosition;
    private SortOrder sortOrder;
    private SortField sortBy;
    private FileMetaData parentFile;
    /**
     * Ids of outstanding storage requests; each callback acts only if its id is still listed.
     * fetchAndPlayCurrent clears the list before adding its own id, so a content result for a
     * track that was skipped past finds no id and is ignored.
     */
    private List<String> pendingRequests = new ArrayList<>();
    private DurationFormatter timeFormatter = new DurationFormatter();
    /**
     * Built with no looper argument, so it posts to the thread that constructs the service, the
     * main thread, where progressUpdater then runs.
     */
    private Handler handler = new Handler();
    /**
     * Drives the play or pause icon and target in the notification and the value sent through
     * onPlayStateChanged.
     */
    private boolean isPaused = false;
    private boolean useFilter;
    private String source;
    /**
     * Both ids default to -1 from the start intent; fetchFile loads album or artist tracks only
     * when albumId is above zero.
     */
    private Long albumId;
    private Long artistId;
    /**
     * Single-file mode: skips and previous replay currentFile through fetchAndPlayCurrent instead
     * of walking the cursor.
     */
    private boolean showOneItem;
    private AudioManager audioManager;
    private FileType mediaType;
    private MemorySource listType;
    private NotificationCompat.Builder notificationBuilder = null;
    private PendingIntent contentIntent = null;
    private PendingIntent pauseIntent = null;
    private PendingIntent playIntent = null;
    private PendingIntent nextIntent = null;
    private PendingIntent prevIntent = null;
    private PendingIntent stopIntent = null;
    /**
     * Reports the position and then reposts itself every 100 ms, ten reports a second, until a
     * removeCallbacks call stops it. It reads mediaPlayer without a null check, which is why
     * stopPlayback, playUri and onStartCommand remove it before releasing or resetting the player.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int progress = mediaPlayer.getCurrentPosition();
            if (listener != null) {
                listener.onProgress(timeFormatter.format(progress), progress);
            }
            handler.postDelayed(this, 100);
        }
    };
    /**
     * True from a skip, previous or startPlayback until onPrepared, a denied focus request or
     * stopPlayback clears it; while true, notification commands, seekTo and reportProgress do
     * nothing, and startPlayback shows a busy toast.
     */
    private boolean trackChanging;
    /**
     * Set by loadFileWithSource; the next accepted list or content callback skips loading or
     * playing once and then resets it to false.
     */
    private boolean suppressLoad;
    private ComponentName mediaButtonReceiver;
    /**
     * Wall-clock millis at which the current listening stretch began, or 0 when no stretch is
     * counted; pause and stopPlayback add the elapsed whole seconds to
     * Analytics.totalPlaybackSeconds.
     */
    private long playStartTime;
    /**
     * Registered in onCreate for the four actions checked below and unregistered in onDestroy; the
     * first three can stop playback, the last only pauses.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean shouldClose = false;

            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                // A detached USB device closes playback only when the current file's storage type
                // is MemorySource.FENNEDEX; files on other storage keep playing.
                shouldClose = currentFile != null && StorageManager.getInstance()
                        .getStorageType(currentFile) == MemorySource.FENNEDEX;
            } else if (intent.getAction().equals("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED")) {
                // Closes when StorageManager reports that the current file is no longer available.
                shouldClose = currentFile != null && !StorageManager.getInstance().isAvailable(currentFile);
            } else if (intent.getAction().equals("com.valtalix.mz.action.FILE_DELETED")) {
                // The extra is an id into FileIndex that names a list of deleted files; -1 means
                // the extra is absent and nothing is checked.
                int deletionListId = intent.getIntExtra("mDeletionList", -1);
                if (deletionListId != -1) {
                    List<FileMetaData> deletedFiles = FileIndex.getInstance().getFilesByDeletion(deletionListId);
                    if (currentFile != null && deletedFiles != null && !deletedFiles.isEmpty()) {
                        String path = currentFile.getUri().toString();
                        for (FileMetaData deletedFile : deletedFiles) {
                            // Substring match on uri strings, so deleting a folder also closes its
                            // tracks: a deleted ".../Music" matches a current ".../Music/a.mp3".
                            if (path.contains(deletedFile.getUri().toString())) {
                                shouldClose = true;
                                break;
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) pause();
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
            }

            // Stopping ends the service as well, so the user gets a file-missing toast through the
            // receiver's context.
            if (shouldClose) {
                stopPlayback();
                Toast.makeText(context, getResources().getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };

    /**
     * Reached after the asynchronous prepare started in playUri. trackChanging is cleared first
     * because reportProgress returns at once while it is set.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        trackChanging = false;
        play();
        if (currentFile != null) {
            // Adds or refreshes the track in the recent-files store each time a track becomes
            // ready.
            recordRecentFile(currentFile);
        }
        // With no listener yet, one retry runs 10 ms later; if there is still none then, no
        // progress loop is started here.
        if (listener == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        reportProgress();
                    }
                }
            }, 10);
        } else {
            reportProgress();
        }
        // The engagement event is sent only when the preference enables it.
        if (AppPreferences.getInstance().isApptentiveEnabled())
            Apptentive.engage(BaseApp.getAppContext(), "event_play_audio");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // The listener is notified only when an activity is attached; any failure falls into
            // stopPlayback instead of advancing.
            if (listener != null) {
                listener.onSkipping();
            }
            // false marks an automatic advance, so with no repeat mode the last track ends
            // playback instead of wrapping to the first.
            skipTrack(false);
        } catch (Exception e) {
            stopPlayback();
        }
    }

    /**
     * Regaining focus only restores volume when already playing; after a loss or transient loss
     * pauses, playback does not resume by itself.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // restore full volume
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Undoes the 0.1 volume set while ducking.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                try {
                    // pause() also banks listening time, rebuilds the notification and broadcasts
                    // the stopped state.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) pause();
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // leaving the service running but wont be playing anything
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) pause();
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lower the volume, keep playing
                try {
                    // Ducks to one tenth of full volume on both channels.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
     * Looks up the shared cursor by its id, or clears it when the id is -1.
     */
    public void loadCursor(int cursorId) {
        // The looked-up cursor replaces the static one shared by all users of this class.
        if (cursorId != -1) {
            cursor = FileSelectionHelper.getInstance().getCursor(cursorId);
        } else {
            cursor = null;
        }
    }

    /**
     * Runs once per service instance, before the first onStartCommand or onBind delivery.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        running = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        IntentFilter stateBroadcastFilter = new IntentFilter();
        stateBroadcastFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        stateBroadcastFilter.addAction("com.valtalix.mz.action.FILE_DELETED");
        stateBroadcastFilter.addAction("com.valtalix.mz.backend.core.FenneDexAdapter.action.CLOUD_UNMOUNTED");
        stateBroadcastFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(stateReceiver, stateBroadcastFilter);
        // Sends hardware media button presses to AudioPlayActivity.MediaBroadcastReceiver while
        // the service lives.
        registerMediaButton();
    }

    private void registerMediaButton() {

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, AudioPlayActivity.MediaBroadcastReceiver.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    /**
     * Dispatches on the intent action. The start action rebuilds the player and reads the list or
     * single-file setup; pause, play, next and previous are ignored while trackChanging is set,
     * and stop always runs.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getAction().equals("com.valtalix.mz.startService")) {
            if (mediaPlayer != null) {
                // The progress loop is removed before release because it reads the player it would
                // otherwise find released.
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.release();
            }
            initMediaPlayer();
            showOneItem = intent.getBooleanExtra("showOneItem", false);
            if (!showOneItem) {
                // List mode: sort, folder, filter and position come from the serialized
                // ImageAudioArgs, while album and artist ids come from separate extras defaulting
                // to -1.
                ImageAudioArgs imageAudioArgs = (ImageAudioArgs) intent
                        .getSerializableExtra("imageAudioArgs");
                mediaType = imageAudioArgs.getMediaType();
                listType = imageAudioArgs.getListType();
                sortBy = imageAudioArgs.getSortBy();
                sortOrder = imageAudioArgs.getSortOrder();
                parentFile = imageAudioArgs.getParentFile();
                useFilter = imageAudioArgs.isUseFilter();
                source = imageAudioArgs.getSource();
                albumId = intent.getLongExtra("albumId", -1L);
                artistId = intent.getLongExtra("artistId", -1L);
                currentFile = imageAudioArgs.getCurrentFile();
                cursorPosition = imageAudioArgs.getCursorPosition();
                // Without a cursor id the static cursor is left as it is, so prepareCurrent plays
                // from a cursor already loaded or requests a list when it is null.
                int cursorId = intent.getIntExtra("cursor_id", -1);
                if (cursorId != -1) {
                    cursor = FileSelectionHelper.getInstance().getCursor(cursorId);
                }
                prepareCurrent();
            } else {
                // Single-file mode uses position 0 and fetches the given file directly, without
                // any cursor.
                currentFile = (FileMetaData) intent.getSerializableExtra("fileMetaData");
                source = intent.getStringExtra("localyticsSource");
                cursorPosition = 0;
                fetchAndPlayCurrent();
            }
        } else if (intent.getAction().equals("com.valtalix.mz.pauseAudio")) {
            if (!trackChanging) pause();
        } else if (intent.getAction().equals("com.valtalix.mz.playAudio")) {
            if (!trackChanging) play();
        } else if (intent.getAction().equals("com.valtalix.mz.playNext")) {
            if (!trackChanging) skipTrack(true);
        } else if (intent.getAction().equals("com.valtalix.mz.playPrev")) {
            if (!trackChanging) playPrevious();
        } else if (intent.getAction().equals("com.valtalix.mz.stopAudio")) {
            stopPlayback();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it until a
        // new start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * In-process callers get the LocalBinder and reach this instance through getService.
     */
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * cancelAll removes every notification this app posted through the manager, not only the
     * player's; the receiver, focus and media button registrations made in onCreate, play and
     * fetchAndPlayCurrent are released here.
     */
    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        unregisterReceiver(stateReceiver);
        audioManager.abandonAudioFocus(this);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        closeCursor();
        super.onDestroy();
    }

    /**
     * The activity must implement PlaybackListener or the cast throws ClassCastException; other
     * methods also cast the listener to AudioPlayActivity, so in practice it must be that
     * activity.
     */
    public void attachActivity(Activity activity) {
        this.listener = (AudioPlayerService.PlaybackListener)activity;
    }

    /**
     * The PendingIntents are built once, when the builder is still null; the RemoteViews and
     * builder are rebuilt on each call so the icon, title and art follow the current state.
     */
    private void showNotification() {
        if(notificationBuilder == null){
            Intent initIntent = new Intent(this, AudioPlayActivity.class);
            initIntent.putExtra("imageAudioArgs", new ImageAudioArgs(true));


            // Opens AudioPlayActivity with ImageAudioArgs(true); FLAG_UPDATE_CURRENT replaces the
            // extras of an existing matching PendingIntent.
            contentIntent = PendingIntent.getActivity(this, 0, initIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // All five service intents share request code 0 but differ in action, and intent
            // matching compares actions, so each stays a separate PendingIntent that
            // onStartCommand tells apart.
            pauseIntent = PendingIntent.getService(getApplicationContext(), 0,
                    new Intent("com.valtalix.mz.pauseAudio"), PendingIntent.FLAG_UPDATE_CURRENT);
            playIntent = PendingIntent.getService(getApplicationContext(), 0,
                    new Intent("com.valtalix.mz.playAudio"), PendingIntent.FLAG_UPDATE_CURRENT);
            nextIntent = PendingIntent.getService(getApplicationContext(), 0,
                    new Intent("com.valtalix.mz.playNext"), PendingIntent.FLAG_UPDATE_CURRENT);
            prevIntent = PendingIntent.getService(getApplicationContext(), 0,
                    new Intent("com.valtalix.mz.playPrev"), PendingIntent.FLAG_UPDATE_CURRENT);
            stopIntent = PendingIntent.getService(getApplicationContext(), 0,
                    new Intent("com.valtalix.mz.stopAudio"), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The one play/pause button sends play when paused and pause when playing, matching the
        // icon chosen below.
        PendingIntent actionPlayPauseIntent;
        /** Changing pause to play if audio is paused */
        if (isPaused) {
            actionPlayPauseIntent = playIntent;
        }
        else {
            actionPlayPauseIntent = pauseIntent;
        }

        // The custom layout is the notification's content; each button gets its own PendingIntent
        // and the close button sends the stop action.
        RemoteViews expandedView = new RemoteViews(this.getPackageName(), R.layout.audio_player_notification_layout);
        expandedView.setImageViewResource(R.id.img_notification_audio_play_pause,
                isPaused ? R.drawable.music_bar_play : R.drawable.music_bar_pause);
        expandedView.setTextViewText(R.id.tv_notification_audio_name,
                currentFile != null ? currentFile.getName() : "");
        expandedView.setOnClickPendingIntent(R.id.img_notification_audio_prev, prevIntent);
        expandedView.setOnClickPendingIntent(R.id.img_notification_audio_next, nextIntent);
        expandedView.setOnClickPendingIntent(R.id.img_notification_audio_play_pause, actionPlayPauseIntent);
        expandedView.setOnClickPendingIntent(R.id.img_notification_remove, stopIntent);

        // From Android O a notification needs a channel, so the channel is created on every call;
        // creating one with an existing id keeps it and only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(
                    this, "com.valtalix.mz.NOTIFICATION_CHANNEL_AUDIO");

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.valtalix.mz.NOTIFICATION_CHANNEL_AUDIO",
                        "Audio Notifications",importance);
                // Sound, lights and vibration are off so the rebuild on every play and pause stays
                // silent.
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            // Before O the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setContentIntent(contentIntent).setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setContentTitle(currentFile != null ? currentFile.getName() : "")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(expandedView);
        // The notification icon differs from Lollipop onward; older versions use the launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        Notification notification = notificationBuilder.build();
        // Art is loaded only for files with a size above zero; otherwise the layout's own image
        // stays.
        boolean albumArtAvailable = currentFile != null && currentFile.getSize() > 0;

        // Picasso loads the thumbnail asynchronously into the RemoteViews and reposts notification
        // id 6, the same id as startForeground, so the image lands on the player notification; on
        // failure it shows default_audio.
        if (albumArtAvailable) {
            Picasso.with(this)
                    .load(StorageManager.getInstance().getThumbnailUri(currentFile))
                    .resize(DimensionUtils.toPx(60), DimensionUtils.toPx(60)).centerCrop()
                    .error(R.drawable.default_audio)
                    .into(expandedView, R.id.img_notification_audio_img, 6, notification);
        }

        // Calling startForeground again with id 6 replaces the earlier player notification instead
        // of adding another.
        startForeground(6, notification);

    }

    /**
     * Creates a new MediaPlayer instance.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // STREAM_MUSIC matches the stream named in every audio focus request; the error listener
        // is set per source in playUri.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Loads the FileMetaData instance for the current cursor position and then starts playing it.
     */
    private void loadCurrentItem() {
        // Needs a non-null cursor: prepareCurrent checks for one and the list callbacks set it
        // just before calling.
        cursor.moveToPosition(cursorPosition);
        this.currentFile = CursorMapper.getInstance().mapCursor(cursor);
        fetchAndPlayCurrent();
    }

    /**
     * Fetches the audio file being played and tells the media player to start playback.
     */
    private void fetchAndPlayCurrent() {
        // Focus is requested again for every track, so another app's playback is interrupted on
        // each track change.
        int request = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // If focus is denied, nothing is requested, and trackChanging set by a skip is cleared
        // so later controls still work.
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            ResultCallback<FileContentResult> callback = new ResultCallback<FileContentResult>() {

                @Override
                public void onSuccess(FileContentResult result) {
                    // A result whose id is no longer pending belongs to an earlier request and is
                    // dropped without touching the player.
                    String requestId = result.getId();
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(requestId);
                        if (!suppressLoad) {
                            // true allows one retry with an encoded uri if the player reports an
                            // unknown error.
                            playUri(result.getUri(), true);
                        }
                        suppressLoad = false;
                    }
                }

                @Override
                public void onError(OperationError error) {
                    String requestId = error.getId();
                    if (pendingRequests.contains(requestId)) {
                        pendingRequests.remove(requestId);
                        // Toasts are shown only while the attached activity is not finishing; a
                        // download failure, found by comparing the message to the download error
                        // string ignoring case, gets the no-internet text.
                        if (listener != null && !((AudioPlayActivity) listener).isFinishing()) {
                            if (error.getMessage().equalsIgnoreCase(AudioPlayerService.this.getString(R.string.error_file_download))) {
                                ((AudioPlayActivity) listener).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AudioPlayerService.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                ((AudioPlayActivity) listener).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AudioPlayerService.this, getResources().getString(R.string.music_player_error_string), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        // Any accepted error ends playback and the service, whether or not a toast
                        // was shown.
                        stopPlayback();
                    }
                }

            };
            // Clearing first drops every earlier id, so only the newest content request can start
            // a track. Two quick skips: the first result arrives after the second request was
            // added, finds no id, and is ignored.
            pendingRequests.clear();
            // The id is listed before executeRequest starts the work, so even a result delivered
            // at once finds it.
            String requestId = StorageManager.getInstance().requestFileContent(currentFile, callback);
            pendingRequests.add(requestId);
            StorageManager.getInstance().executeRequest(requestId);
        } else {
            trackChanging = false;
        }
    }

    /**
     * Requests the file list for the given folder; the current item is played once the cursor arrives.
     */
    private String fetchFile(FileMetaData file, CachePolicy cachePolicy) {
        // A list arrival replaces the static cursor and plays the row at cursorPosition; an error
        // only drops the id, so nothing plays and trackChanging keeps its value.
        ResultCallback<CursorResult> callback = new ResultCallback<CursorResult>() {

            @Override
            public void onSuccess(CursorResult result) {
                String requestId = result.getId();
                if (pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    cursor = result.getCursor();
                    if (!suppressLoad) {
                        loadCurrentItem();
                    }
                    suppressLoad = false;
                }
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getId();
                if (pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                }
            }
        };
        // Stays empty on the album path, because loadFolderTracks lists its own id; the caller
        // then adds the empty string.
        String requestId = "";
        if (file != null) {
            // With the filter on, only audio files of the folder are listed.
            if (useFilter) {
                requestId = StorageManager.getInstance().requestFilesByType(file, sortBy, sortOrder, FileType.AUDIO, null, false, true,
                        callback);
            } else {
                // Plain folder listing, honoring the cache policy passed in.
                requestId = StorageManager.getInstance().requestFile(file, sortBy, sortOrder, false, cachePolicy, callback);
            }
        } else {

            // albumId keeps its intent default of -1 unless an album was chosen; above zero, album
            // or artist tracks are loaded instead of a folder.
            if (albumId > 0) {
                loadFolderTracks(listType, albumId, artistId);
            } else {
                List<FileMetaData> rootFolders = StorageManager.getInstance().getAllFiles();
                if (mediaType == null) {
                    // Without a media type, the first root file of listType is found and the
                    // recursive call lists its contents.
                    FileMetaData first = StorageManager.getInstance().findFirstFile(rootFolders, listType);
                    requestId = fetchFile(first, cachePolicy);
                } else {
                    // With a media type, files of that type are listed across all root folders.
                    if (useFilter) {
                        requestId = StorageManager.getInstance().requestFileList(rootFolders, sortBy, sortOrder, mediaType,
                                null, false, false, callback);
                    } else {
                    requestId = StorageManager.getInstance().requestFileList(rootFolders, sortBy, sortOrder, mediaType,
                            null, false, false, callback);
                }
            }
        }
        }

        // Returns the id for the caller to list; when this method recursed, it is the inner call's
        // id.
        return requestId;
    }

    /**
     * Plays the current item from the cursor, or requests the file list first when no cursor is loaded.
     */
    private void prepareCurrent() {
        // A loaded cursor plays at once; otherwise the listing callback will call loadCurrentItem.
        if (cursor != null) {
            loadCurrentItem();
        } else {
            // Reads only cached listings; listing the returned id lets the cursor callback be
            // accepted.
            pendingRequests.add(fetchFile(parentFile, CachePolicy.USE_CACHE_ONLY));
        }
    }

    /**
     * Moves the cursor to the next position. If the end of the list has been reached, this
     * automatically resets to position 0.
     */
    private void advanceCursor() {
        // With no cursor the position falls back to 0.
        if (cursor == null) {
            cursorPosition = 0;
            return;
        }
        // Wraps around: with 5 rows, position 4 goes to 0 and position 2 goes to 3.
        if (cursorPosition == cursor.getCount() - 1) {
            cursorPosition = 0;
        } else {
            cursorPosition++;
        }
    }

    /**
     * Checks whether the cursor is on the last item.
     */
    private boolean isLastItem() {
        // No cursor counts as the last item, so an automatic advance stops playback.
        if (cursor == null) {
            return true;
        }
        return cursorPosition == cursor.getCount() - 1;
    }

    /**
     * Sends a broadcast to share the fact that the audio player has either started or
     * stopped playback.
     */
    private void broadcastState(boolean audioPlaying) {
        // audioState is true from play and false from pause and stopPlayback.
        Intent intent = new Intent("com.valtalix.mz.ACTION_AUDIO_STATE_CHANGED");
        intent.putExtra("audioState", audioPlaying);
        sendBroadcast(intent);
    }

    /**
     * Pauses the audio playback.
     */
    public void pause() {
        // Banks the listening stretch in whole seconds; 90,500 ms adds 90, since toSeconds
        // truncates.
        if (playStartTime > 0) {
            long duration = System.currentTimeMillis() - playStartTime;
            Analytics.totalPlaybackSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
            playStartTime = 0;
        }
        isPaused = true;
        paused = true;

        // With a player the notification switches to the play icon and the listener and broadcast
        // learn of the pause.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            showNotification();
            // The listener is notified only when an activity is attached, as in play().
            if (listener != null) {
                listener.onPlaybackPaused();
            }
            broadcastState(false);
        } else {
            // Without a player there is nothing to pause, so the flags are reset and the service
            // stops.
            isPaused = false;
            paused = false;
            stopPlayback();
        }
    }

    /**
     * Starts or resume audio play back.
     */
    public void play() {

        // A denied focus request leaves the flags, player and notification unchanged.
        int request = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            isPaused = false;
            paused = false;
            if (mediaPlayer == null) {
                initMediaPlayer();
            }
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            showNotification();

            if (listener != null) {
                listener.onPlaybackStarted();
            }
            broadcastState(true);

            // If a stretch was already running, it is banked before the clock restarts, so calling
            // play while playing neither loses nor counts twice.
            if (playStartTime > 0) {
                long duration = System.currentTimeMillis() - playStartTime;
                Analytics.totalPlaybackSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
            }
            playStartTime = System.currentTimeMillis();
            // contains keeps each file once by equals, so the list acts as a set for the stop
            // report.
            if (!Analytics.playedFiles.contains(currentFile)) {
                Analytics.playedFiles.add(currentFile);
            }
            // Empty sources are not recorded; recorded sources are distinct, which the stop report
            // relies on when counting them.
            if (!TextUtils.isEmpty(source) && !Analytics.playedSources.contains(source)) {
                Analytics.playedSources.add(source);
            }
        }
    }

    /**
     * Plays back audio with the given Uri.
     */
    public void playUri(final Uri uri, final boolean autoRetry) {
        try {

            // The old progress loop stops before the player is reset to a new source.
            handler.removeCallbacks(progressUpdater);
            if (mediaPlayer == null) {
                initMediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AudioPlayerService.this.getApplicationContext(), uri);
            // Preparing is asynchronous; onPrepared starts playback later, or the error listener
            // below runs.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Only an unknown error triggers a retry with the percent-encoded uri and
                    // autoRetry false, so it is tried at most once. Returning false on the second
                    // failure lets MediaPlayer call onCompletion, which skips to the next track.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        // retry once with the encoded uri
                        if (autoRetry) {
                            playUri(Uri.parse(Uri.encode(uri.toString())), false);
                        }
                        return autoRetry;
                    }
                    try {
                        // Other error codes reset the player, stop the service and show the error
                        // toast.
                        mediaPlayer.reset();
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                    }
                    stopPlayback();
                    showPlaybackError();
                    return true;
                }
            });
        } catch (IOException e) {
            // An IOException from setDataSource gets the same toast and stop as any other
            // exception thrown here.
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            showPlaybackError();
            stopPlayback();
        } catch (Exception e) {
            stopPlayback();
            showPlaybackError();
        }
    }

    /**
     * Without an attached activity no message is shown, because the toast is posted through that
     * activity's UI thread.
     */
    private void showPlaybackError() {
        if (listener != null) {
            ((AudioPlayActivity) listener).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errMsg = getResources().getString(R.string.music_player_error_string);
                    Toast.makeText(AudioPlayerService.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Stops the playback, clears notifications from the notification tray and closes the service.
     */
    public void stopPlayback() {
        // Stops everything in order: banks time, clears trackChanging, reports stats, tells the
        // listener, stops the progress loop, releases the player, leaves the foreground and closes
        // the cursor.
        Timber.d("stopAudio");
        if (playStartTime > 0) {
            long duration = System.currentTimeMillis() - playStartTime;
            // Clamps a negative stretch, as when the wall clock moved backward, to zero.
            if (duration <= 0) {
                duration = 0;
            }
            Analytics.totalPlaybackSeconds += TimeUnit.MILLISECONDS.toSeconds(duration);
            playStartTime = 0;
        }
        trackChanging = false;
        // Stats are reported before the service stops, while the static Analytics totals still
        // hold this session.
        reportPlaybackStats();
        if (listener != null) {
            listener.onPlaybackStopped();
        }
        // The loop is removed before release because progressUpdater reads the player.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulling lets play and playUri create a fresh player on later calls.
        mediaPlayer = null;
        stopForeground(true);
        // The service ends once it is also unbound; running turns false at once either way.
        stopSelf();
        running = false;
        broadcastState(false);
        // Closing the shared cursor here means a later start must supply a cursor id or fetch a
        // list.
        closeCursor();
    }

    /**
     * Clears the static cursor for every user of this class; exceptions from close are only
     * logged.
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
     * Starts the progress loop after 100 ms; progressUpdater then keeps reposting itself.
     */
    public void scheduleProgress() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Ignored while a track change is pending or after the player is released.
     */
    public void seekTo(final int position) {
        if (!trackChanging) {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
                scheduleProgress();
            }
        }
    }

    /**
     * Pauses without touching flags, notification or listening time and stops progress reports;
     * needs an existing player and pairs with seekAndResume.
     */
    public void suspendPlayer() {
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.pause();
    }

    /**
     * Seeks, then plays if statusText equals the is-playing string and pauses otherwise; the
     * progress loop restarts either way.
     */
    public void seekAndResume(final int position, String statusText) {
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.seekTo(position);
        if (statusText.equals(getResources().getString(R.string.video_file_tag_is_playing))) {
            play();
        } else {
            pause();
        }
        scheduleProgress();
    }

    /**
     * Within the first 5000 ms it steps back one row, wrapping from 0 to the last row: at 3200 ms
     * on row 0 of 5 it goes to row 4. At 12000 ms it keeps the row and refetches the current track
     * from the start.
     */
    public void playPrevious() {

        if (listener != null) {
            listener.onSkipping();
        }
        trackChanging = true;
        // Single-file mode refetches the same file from the start.
        if (showOneItem) {
            fetchAndPlayCurrent();
        } else {
            // within the first five seconds go to the previous track, otherwise restart the current one
            if (mediaPlayer != null && mediaPlayer.getCurrentPosition() < 5000) {
                // Wraps from the first row to the last.
                if (cursorPosition > 0) {
                    cursorPosition--;
                } else {
                    cursorPosition = cursor.getCount() - 1;
                }
            }
            // Rewinds before the new track is fetched.
            mediaPlayer.seekTo(0);

            // The recursive call repeats the step for rows that are not audio; a closed or missing
            // cursor stops playback.
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(cursorPosition);
                currentFile = CursorMapper.getInstance().mapCursor(cursor);
                if (currentFile.getMediaType() == FileType.AUDIO) {
                    fetchAndPlayCurrent();
                } else {
                    playPrevious();
                }
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Modes are checked in this order: repeat one, shuffle, repeat all, then user skip, then
     * automatic end of list.
     */
    public void skipTrack(boolean fromUser) {

        if (listener != null) {
            listener.onSkipping();
        }
        trackChanging = true;

        if (showOneItem) {
            fetchAndPlayCurrent();
        } else {

            // Repeat one replays the same row on an automatic advance, but a user skip still
            // advances.
            if (AppPreferences.getInstance().isRepeatOne()) {
                if (fromUser) {
                    advanceCursor();
                }
            } else if (AppPreferences.getInstance().isShuffle()) {
                // nextInt(count) picks any row from 0 to count-1; with 8 rows, 0 to 7, and it can
                // pick the current track again.
                cursorPosition = new Random().nextInt((cursor.getCount() - 1) - 0 + 1);
            } else if (AppPreferences.getInstance().isRepeatAll()) {
                advanceCursor();
            } else if (fromUser) {
                advanceCursor();
            } else {
                // With no repeat mode, an automatic advance past the last row stops playback and
                // shows the playlist-finished toast.
                if (isLastItem()) {
                    stopPlayback();
                    Toast.makeText(this, getResources().getString(R.string.str_play_list_finished),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    advanceCursor();
                }
            }

            // Non-audio rows are passed over by recursing with the same fromUser value; a closed
            // or missing cursor stops playback.
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(cursorPosition);
                currentFile = CursorMapper.getInstance().mapCursor(cursor);
                if (currentFile.getMediaType() == FileType.AUDIO) {
                    fetchAndPlayCurrent();
                } else {
                    skipTrack(fromUser);
                }
            } else {
                stopPlayback();
            }
        }
    }

    /**
     * Expects an attached listener; onPrepared checks for one first. Sends the pause state, the
     * duration in ms and formatted, then starts the progress loop.
     */
    public void reportProgress() {
        if (!trackChanging) {
            listener.onPlayStateChanged(isPaused);
            if (mediaPlayer != null) {
                listener.onTrackChanged(mediaPlayer.getDuration(),
                        timeFormatter.format(mediaPlayer.getDuration()), currentFile);
            }
            scheduleProgress();
        }
    }

    /**
     * Switches the service to a new list or file from a bound caller.
     */
    public void startPlayback(int cursorPosition, FileMetaData currentFile, SortOrder sortOrder, SortField sortBy,
                              FileMetaData parentFolder, MemorySource listType, FileType mediaType, boolean showOneItem,
                              boolean useFilter, Long albumId, Long artistId, String source) {
        // Rejects a new start while a track change is pending and shows a toast instead. The
        // pause() below works with or without an attached listener.
        if (!trackChanging) {
            // Set before the pause so commands arriving while the new track loads are ignored
            // until onPrepared.
            trackChanging = true;

            // Banks the running listening time and shows the paused state while the new track
            // loads.
            pause();
            this.cursorPosition = cursorPosition;
            this.currentFile = currentFile;
            this.sortOrder = sortOrder;
            this.sortBy = sortBy;
            this.parentFile = parentFolder;
            this.useFilter = useFilter;
            this.source = source;
            this.albumId = albumId;
            this.artistId = artistId;
            this.listType = listType;
            this.mediaType = mediaType;
            this.showOneItem = showOneItem;
            // With a cursor already loaded, prepareCurrent plays from it at the new position
            // instead of fetching the given folder.
            if (!this.showOneItem) {
                prepareCurrent();
            } else {
                fetchAndPlayCurrent();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.str_processing_prev_req), Toast.LENGTH_SHORT).show();
        }
    }

    public FileMetaData getCurrentFile() {
        return currentFile;
    }

    /**
     * Fetches with suppressLoad set, so the next accepted callback skips playing or loading once.
     */
    public void loadFileWithSource(FileMetaData nextFile, String source) {
        this.currentFile = nextFile;
        this.source = source;
        // In list mode with a loaded cursor, loadCurrentItem still replaces currentFile with the
        // row at cursorPosition before the content request.
        this.suppressLoad = true;
        if (showOneItem) {
            fetchAndPlayCurrent();
        } else {
            prepareCurrent();
        }
    }

    /**
     * Inserts the file into recent files when it is absent, except on untracked storage, then
     * updates its entry; any failure is only logged.
     */
    private void recordRecentFile(FileMetaData file) {
        try {
            StorageAdapter storageDevice = StorageManager.getInstance().getStorageDevice(file);
            MediaQueryHandler mediaQueryHandler = StorageManager.getInstance().getMediaQuery();
            RecentFileEntry recentFile = mediaQueryHandler.findRecentFile(file.getUri());
            // An absent file on untracked storage returns before the update; a file already
            // present is updated whatever its storage.
            if (recentFile == null) {
                if (storageDevice instanceof UntrackedStorageAdapter) {
                    return;
                } else {
                    mediaQueryHandler.insertRecentFile(new RecentFileEntry(file));
                }
            }

            mediaQueryHandler.touchRecentFile(file);
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
    }

    /**
     * Fetches the album or artist tracks of the given source and plays them once loaded.
     */
    private void loadFolderTracks(final MemorySource listType, Long albumId, Long artistId) {
        // Sort comes from the preferences, defaulting to NAME and ASCENDING when they are unset.
        final FileMetaData file = StorageManager.getInstance().getRootFile(listType);
        SortField sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME
                : AppPreferences.getInstance().getSortField();
        SortOrder sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING
                : AppPreferences.getInstance().getSortOrder();

        ResultCallback<CursorResult> callback = new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                String requestId = result.getId();
                if (pendingRequests.contains(requestId)) {
                    Cursor newCursor = result.getCursor();
                    // A null or closed cursor is ignored, but the id is still removed so the
                    // request counts as done.
                    if (newCursor != null && !newCursor.isClosed()) {
                        cursor = result.getCursor();
                        if (!suppressLoad) {
                            loadCurrentItem();
                        }
                        suppressLoad = false;
                    }
                    pendingRequests.remove(requestId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getId();
                // An error with an empty id is ignored; otherwise its id is dropped and nothing
                // plays.
                if (!TextUtils.isEmpty(requestId) && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                }
            }

        };

        // With an artist id above zero both ids go to requestFolderFiles; otherwise only the
        // album's tracks are requested.
        if (artistId > 0) {
            pendingRequests.add(StorageManager.getInstance().requestFolderFiles(file, artistId, albumId, sortField, sortOrder, callback));
        } else {
            pendingRequests.add(StorageManager.getInstance().requestFolderTracks(file, albumId, sortField, sortOrder, callback));
        }
    }

    /**
     * Builds one analytics event from the static session totals; the outer catch swallows every
     * failure so the report can never interrupt stopPlayback.
     */
    private void reportPlaybackStats() {

        try {
            // Nothing is reported unless at least one file and one source were recorded.
            if (((Analytics.playedFiles == null || Analytics.playedFiles.size() == 0)
                    || (Analytics.playedSources == null || Analytics.playedSources.size() == 0))) {
                return;
            }

            List<String> playedExtensions = new ArrayList<String>();
            String playedExtensionString = "";
            String playedFromString = "";

            int internalCount = 0, sdCardCount = 0, fenneDexCount = 0, boxCount = 0, dropboxCount = 0,
                    googleDriveCount = 0, onedriveCount = 0;

            Iterator<FileMetaData> iterator = Analytics.playedFiles.iterator();

            while (iterator.hasNext()) {

                FileMetaData media = iterator.next();

                // The extension comes from the uri path, "/Music/a.mp3" giving "mp3" and a path
                // without one giving an empty string.
                String ext = FilenameUtils.getExtension(media.getUri().getPath());
                if (!playedExtensions.contains(ext)) {
                    playedExtensions.add(ext);
                }
                // Storage types not listed in the switch add to no count.
                switch (StorageManager.getInstance().getStorageType(media)) {
                    case INTERNAL:
                        internalCount++;
                        break;
                    case SDCARD:
                        sdCardCount++;
                        break;
                    case FENNEDEX:
                        fenneDexCount++;
                        break;
                    case BOX:
                        boxCount++;
                        break;
                    case DROPBOX:
                        dropboxCount++;
                        break;
                    case GOOGLEDRIVE:
                        googleDriveCount++;
                        break;
                    case ONEDRIVE:
                        onedriveCount++;
                        break;
                }
            }

            // The recorded sources are distinct, so exactly three is sent as "All".
            int length = Analytics.playedSources.size();
            if (length == 3) {
                playedFromString = "All";
            } else {
                // Sorting makes the joined text independent of play order.
                Collections.sort(Analytics.playedSources);

                for (String source : Analytics.playedSources) {
                    try {
                        // Sources are joined with " & " and the text is cut at the last "&":
                        // sources "b" and "a" give "a & b & ", then "a & b " with the trailing
                        // space kept.
                        source += " & ";
                        if (playedFromString.indexOf(source) != -1) {
                            continue;
                        } else {
                            playedFromString += source;
                        }
                    } catch (Exception e) {

                    }
                }
                if (!TextUtils.isEmpty(playedFromString)) {
                    try {
                        playedFromString = playedFromString.substring(0, playedFromString.lastIndexOf("&"));
                    } catch (Exception e) {

                    }
                }
            }

            // Extensions are joined and cut the same way: "mp3" and "ogg" give "mp3 & ogg ".
            for (String extn : playedExtensions) {
                try {
                    extn += " & ";
                    if (playedExtensionString.indexOf(extn) != -1) {
                        continue;
                    } else {
                        playedExtensionString += extn;
                    }
                } catch (Exception e) {

                }
            }
            if (!TextUtils.isEmpty(playedExtensionString)) {
                try {
                    playedExtensionString = playedExtensionString.substring(0,
                            playedExtensionString.lastIndexOf("&"));
                } catch (Exception e) {

                }
            }

            // Sent only when both joined strings are non-empty; all counts and the seconds total
            // are sent as strings.
            if (!TextUtils.isEmpty(playedFromString) && !TextUtils.isEmpty(playedExtensionString)) {

                LocalyticsEvent localyticsEvent = new LocalyticsEvent();
                localyticsEvent.setExtensions(playedExtensionString);
                localyticsEvent.setPlaybackSeconds(String.valueOf(Analytics.totalPlaybackSeconds));
                localyticsEvent.setSources(playedFromString);
                localyticsEvent.setInternalCount(String.valueOf(internalCount));
                localyticsEvent.setSdCardCount(String.valueOf(sdCardCount));
                localyticsEvent.setFenneDexCount(String.valueOf(fenneDexCount));
                localyticsEvent.setBoxCount(String.valueOf(boxCount));
                localyticsEvent.setDropboxCount(String.valueOf(dropboxCount));
                localyticsEvent.setGoogleDriveCount(String.valueOf(googleDriveCount));
                localyticsEvent.setOneDriveCount(String.valueOf(onedriveCount));

                AnalyticsTracker.getInstance().trackEvent(localyticsEvent);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Callbacks for the activity attached through attachActivity; each call site checks for a
     * listener, except reportProgress, whose callers check.
     */
    public interface PlaybackListener {
        void onPlaybackStopped();

        void onPlaybackStarted();

        void onPlaybackPaused();

        /**
         * Called from the 100 ms loop with the formatted time and the raw position in ms.
         */
        void onProgress(String timestamp, int progress);

        void onTrackChanged(int duration, String durationString, FileMetaData currentTrack);

        /**
         * Called as a skip or previous begins, before the next track is fetched.
         */
        void onSkipping();

        void onPlayStateChanged(boolean isPaused);
    }

    /**
     * Hands the running instance to in-process binders, which then call attachActivity and the
     * public control methods directly.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

}
