// Stand-in for the phone's media decoder behind MediaPlayer, which the host (Robolectric) lacks:
// Robolectric's MediaPlayer plays any source it is told the length of; this tells it the length
// of the real file behind each file://, path or raw resource (android.resource://) source (from its MPEG frames, as AudioTags reads
// them), and has a source that is no readable file (or a resource of another type than raw) fail to
// open, as a decoder would: its player (Player, a shadow that robolectric.properties names) tells
// the error listener when asked to prepare, instead of preparing.
package com.valtalix.mz.host;

import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

public final class MediaPlayerStandIn {
  private MediaPlayerStandIn() {}

  public static void install() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      File file = file(source);
      if (file == null || !file.isFile()) return new NoMedia();
      return new ShadowMediaPlayer.MediaInfo((int) AudioTags.read(file).durationMs, 0);
    });
  }

  /** What a source that the decoder can't open gives. */
  private static final class NoMedia extends ShadowMediaPlayer.MediaInfo {}

  /** Robolectric's MediaPlayer, but one whose source can't be opened fails to prepare, as a phone's does. */
  @Implements(MediaPlayer.class)
  public static class Player extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void prepareAsync() {
      if (!(getMediaInfo() instanceof NoMedia)) {
        super.prepareAsync();
        return;
      }
      setState(State.PREPARING);
      postEvent((mp, player) -> player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
    }
  }

  private static File file(DataSource source) {
    try {
      Field f = DataSource.class.getDeclaredField("dataSource");
      f.setAccessible(true);
      String s = (String) f.get(source);
      Uri uri = Uri.parse(s);
      if ("android.resource".equals(uri.getScheme())) return raw(uri);
      return new File("file".equals(uri.getScheme()) ? uri.getPath() : s);
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /** The program's raw resource that the uri names by number, copied out as the file the decoder reads. */
  private static File raw(Uri uri) {
    android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
    File copy = new File(app.getCacheDir(), "raw-" + uri.getLastPathSegment());
    try {
      int id = Integer.parseInt(uri.getLastPathSegment());
      if (!"raw".equals(app.getResources().getResourceTypeName(id))) return null;
      try (java.io.InputStream in = app.getResources().openRawResource(id)) {
        java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
      }
    } catch (java.io.IOException | RuntimeException noSuchResource) {
      return null;
    }
  }
}
