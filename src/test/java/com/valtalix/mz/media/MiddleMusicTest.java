/*
 * Tests the album and song fragments shown on their own in a FragmentHost. Album rows are built
 * from tagged MP3s, and tapping an album replaces the fragment with that album's songs. Further
 * tests cover a tap racing a list refresh, the case with no music, and an empty recently-played
 * list. The RecyclerViews are measured and laid out by hand at fixed sizes so their rows exist as
 * children, and their texts are read as one "|"-separated string.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.R;
import com.valtalix.mz.ui.adapter.RecentlyPlayedMusicAdapter;
import com.valtalix.mz.ui.fragments.AlbumFragment;
import com.valtalix.mz.ui.fragments.SongsFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The middle generation's music screens: the albums, then an album's songs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleMusicTest {
  @Test
  public void anAlbumTappedShowsItsSongs() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    // Two songs on Blue by Zed Band and one on Green by Ann, giving two albums under different
    // first letters.
    MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    MediaFiles.mp3(new File(root, "Music/a2.mp3"), "Beta", "Zed Band", "Blue", 2);
    MediaFiles.mp3(new File(root, "Music/c1.mp3"), "Delta", "Ann", "Green", 1);
    FragmentHost host = FragmentHost.show(AlbumFragment.class);
    Media.idle();
    RecyclerView albums = host.findViewById(R.id.rv_album_frag);
    // a letter heads each run of albums
    assertTrue(Media.texts(albums), Media.texts(albums).startsWith("B|Blue|Zed Band|G|Green|Ann|"));

    // tapText lays the list out and clicks the first row whose texts include "Blue".
    Media.tapText(albums, "Blue");
    // The tap swaps the content frame to the songs fragment.
    assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SongsFragment);
    // The songs fragment shows its rows in a list with the same view id.
    String songs = Media.texts(host.findViewById(R.id.rv_album_frag));
    assertTrue(songs, songs.contains("|Alpha|Zed Band|") && songs.contains("|Beta|Zed Band|"));
    // Delta is on Green, so it must not be listed under Blue.
    assertFalse(songs, songs.contains("Delta"));
  }

  @Test
  public void anAlbumTappedWhileTheListRefreshesIsIgnored() throws Exception {
    MediaFiles.mp3(new File(Environment.getExternalStorageDirectory(), "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    FragmentHost host = FragmentHost.show(AlbumFragment.class);
    Media.idle();
    RecyclerView albums = host.findViewById(R.id.rv_album_frag);
    // Lays the list out so its rows exist as children; child 0 is the letter heading "B", so child
    // 1 is Blue's row.
    albums.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    albums.layout(0, 0, 1080, 5000);
    View blue = albums.getChildAt(1);
    albums.getAdapter().notifyDataSetChanged(); // the rows are laid out again on the next frame

    // The row view is now stale; clicking it must not open the songs, so the albums fragment stays
    // in the frame.
    blue.performClick();
    assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlbumFragment);
  }

  @Test
  public void withoutMusicTheAlbumsSayThereAreNoSongs() {
    // No MP3 is written, so the album list stays empty and a toast says so; the expected text
    // includes its trailing space.
    FragmentHost host = FragmentHost.show(AlbumFragment.class);
    Media.idle();
    assertEquals(0, ((RecyclerView) host.findViewById(R.id.rv_album_frag)).getAdapter().getItemCount());
    assertEquals("No Songs in the device ", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theRecentlyPlayedListWithNothingPlayedLaysOutEmpty() {
    // The adapter is built with nothing played; laying out the list must create no rows and throw
    // nothing.
    RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
    list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
    list.setAdapter(new RecentlyPlayedMusicAdapter());
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
    assertEquals(0, list.getChildCount());
  }
}
