// Stand-in for the phone's video playback behind VideoView, which the host (Robolectric) only
// records: a VideoView given a video opens it in a MediaPlayer (decoded by MediaPlayerStandIn,
// which must be installed) and prepares it, then plays, pauses, seeks and completes through that
// player and tells the view's listeners, as the system's VideoView does. A test that plays video
// lists it in its @Config shadows.
package com.valtalix.mz.host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class VideoViewStandIn extends ShadowVideoView {
  private MediaPlayer player;
  private boolean prepared;
  private MediaPlayer.OnPreparedListener onPrepared;
  private MediaPlayer.OnCompletionListener onCompletion;
  private MediaPlayer.OnErrorListener onError;

  @Override
  @Implementation
  protected void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
    onPrepared = l;
  }

  @Override
  @Implementation
  protected void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    onCompletion = l;
  }

  @Override
  @Implementation
  protected void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    onError = l;
  }

  @Override
  @Implementation
  protected void setVideoPath(String path) {
    setVideoURI(Uri.parse(path));
  }

  @Override
  @Implementation
  protected void setVideoURI(Uri uri) {
    stopPlayback();
    player = new MediaPlayer();
    player.setOnPreparedListener(mp -> {
      prepared = true;
      if (onPrepared != null) onPrepared.onPrepared(mp);
    });
    player.setOnCompletionListener(mp -> {
      if (onCompletion != null) onCompletion.onCompletion(mp);
    });
    player.setOnErrorListener((mp, what, extra) -> {
      if (onError == null || !onError.onError(mp, what, extra)) {
        if (onCompletion != null) onCompletion.onCompletion(mp);
      }
      return true;
    });
    try {
      player.setDataSource(RuntimeEnvironment.getApplication(), uri);
      player.prepareAsync();
    } catch (Exception e) {
      e.printStackTrace();
      if (onError != null) onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
  }

  @Override
  @Implementation
  protected void start() {
    if (prepared) player.start();
  }

  @Override
  @Implementation
  protected void pause() {
    if (prepared && player.isPlaying()) player.pause();
  }

  @Override
  @Implementation
  protected boolean isPlaying() {
    return prepared && player.isPlaying();
  }

  @Override
  @Implementation
  protected void seekTo(int msec) {
    if (prepared) player.seekTo(msec);
  }

  @Override
  @Implementation
  protected int getCurrentPosition() {
    return prepared ? player.getCurrentPosition() : 0;
  }

  @Override
  @Implementation
  protected int getDuration() {
    return prepared ? player.getDuration() : -1;
  }

  @Override
  @Implementation
  protected void stopPlayback() {
    if (player != null) {
      player.release();
      player = null;
      prepared = false;
    }
  }
}
