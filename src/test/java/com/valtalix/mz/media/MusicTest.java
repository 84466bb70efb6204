/*
 * Tests the drawer's Music tab end to end. Tagged MP3s are grouped into songs, artists and albums,
 * and a selected album is deleted or copied. A song is moved, and a rename fails on an album's
 * songs screen. Media.openMediaTab(2) shows the music page, and openSection taps a section and
 * follows the activity it starts. Copies and moves pick the Dest folder through the storage
 * picker. Transfers run in FileTransferService, which each test prepares with Media.bindable,
 * creates, starts and binds through followStartingService, and finishes by tapping Done.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.files.Screens;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MusicTest {
  @Test
  public void albumsArtistsAndSongsAreGroupedAndSortedByTheTags() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    // a1 is track 2 and a2 track 1 of Blue, in different folders, so the songs of an album must be
    // gathered from both places.
    MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 2);
    MediaFiles.mp3(new File(root, "Download/a2.mp3"), "Beta", "Zed Band", "Blue", 1);
    MediaFiles.mp3(new File(root, "Music/b1.mp3"), "Gamma", "Ann", "Red", 1);
    MediaFiles.mp3(new File(root, "Music/c1.mp3"), "Delta", "Zed Band", "Green", 1);
    DrawerActivity drawer = Media.openMediaTab(2);
    // The summary counts four songs, two artists (Ann, Zed Band) and three albums (Blue, Green,
    // Red).
    assertTrue(Media.texts(drawer).contains("|Songs|4|Artists|2|Albums|3|"));

    Activity albums = Media.openSection(drawer, R.id.llAlbums);
    // Albums in name order, each followed by its artist.
    assertTrue(Media.texts(albums).endsWith("|Blue|Zed Band|Green|Zed Band|Red|Ann|"));
    // Position 0 is Blue, the first album by name.
    Media.tap(albums, R.id.rvFile, 0);
    Activity blue = Media.follow(albums);
    String blueSongs = Media.texts(blue);
    // c1.mp3 is on Green, so it must not be listed under Blue.
    assertTrue(blueSongs.contains("a1.mp3") && blueSongs.contains("a2.mp3") && !blueSongs.contains("c1.mp3"));

    Activity artists = Media.openSection(drawer, R.id.llArtists);
    assertTrue(Media.texts(artists).endsWith("|Ann|Zed Band|"));
    // Position 1 is Zed Band, since Ann sorts first.
    Media.tap(artists, R.id.rvFile, 1);
    Activity zed = Media.follow(artists);
    String zedAlbums = Media.texts(zed);
    // Zed Band's albums are Blue and Green; Red is Ann's.
    assertTrue(zedAlbums.contains("Blue") && zedAlbums.contains("Green") && !zedAlbums.contains("Red"));

    // the songs by name, each under the section of its first letter
    RecyclerView songs = Media.openSection(drawer, R.id.llSongs).findViewById(R.id.rvFile);
    // A tall layout makes every row, headings included, a child so all the texts can be read.
    songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    songs.layout(0, 0, 1080, 5000);
    // The regex removes each row's size and date text, the "… kB, …|" pieces, leaving only the
    // headings and the file names.
    assertEquals("A|a1.mp3|a2.mp3|B|b1.mp3|C|c1.mp3|", Media.texts(songs).replaceAll("[^|]* kB, [^|]*\\|", ""));
  }

  @Test
  public void aSelectedAlbumIsDeletedWithItsSongs() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    MediaFiles.mp3(new File(root, "Music/c1.mp3"), "Delta", "Zed Band", "Green", 1);
    MediaFiles.mp3(new File(root, "Music/c2.mp3"), "Echo", "Zed Band", "Green", 2);
    DrawerActivity drawer = Media.openMediaTab(2);
    AppCompatActivity albums = Media.openSection(drawer, R.id.llAlbums);
    RecyclerView list = albums.findViewById(R.id.rvFile);
    // A long press on position 1 selects Green, which sorts after Blue, and opens the action bar
    // that holds delete.
    list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
    albums.findViewById(R.id.tv_delete).performClick();
    Media.idle();
    // The delete is confirmed in the message dialog before the transfer screen is started.
    Media.confirm(albums);
    // The service is prepared before its start intent is delivered, so followStartingService can
    // create, start and bind it in that order.
    ServiceController<FileTransferService> transfers = Media.bindable(FileTransferService.class);
    Activity transfer = Media.followStartingService(albums, transfers);
    // Both Green songs are gone, while Blue's song is untouched.
    assertFalse(new File(root, "Music/c1.mp3").exists() || new File(root, "Music/c2.mp3").exists());
    assertTrue(new File(root, "Music/a1.mp3").exists());
    Media.done(transfer, transfers);
  }

  @Test
  public void aSelectedAlbumIsCopiedToAnEmptyFolderPickedThroughFileOperation() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    // An empty folder to copy into.
    new File(root, "Dest").mkdirs();
    DrawerActivity drawer = Media.openMediaTab(2);
    AppCompatActivity albums = Media.openSection(drawer, R.id.llAlbums);
    RecyclerView list = albums.findViewById(R.id.rvFile);
    // Position 0 is Blue, the only album.
    list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    Activity dest = toDest(albums, R.id.tv_copy);
    ServiceController<FileTransferService> transfers = Media.bindable(FileTransferService.class);
    Activity transfer = Media.followStartingService(dest, transfers);
    // A copy leaves the source in place and writes identical bytes under Dest.
    assertArrayEquals(Files.readAllBytes(new File(root, "Music/a1.mp3").toPath()),
        Files.readAllBytes(new File(root, "Dest/a1.mp3").toPath()));
    Media.done(transfer, transfers);
  }

  @Test
  public void aSongIsMovedFromTheSongsScreenToAFolderPickedThroughFileOperation() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    // The bytes are kept because the source file is gone after the move.
    byte[] song = Files.readAllBytes(MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1).toPath());
    new File(root, "Dest").mkdirs();
    DrawerActivity drawer = Media.openMediaTab(2);
    AppCompatActivity songs = Media.openSection(drawer, R.id.llSongs);
    RecyclerView list = songs.findViewById(R.id.rvFile);
    list.findViewHolderForAdapterPosition(1).itemView.performLongClick(); // row 0 is the section "A"
    Activity dest = toDest(songs, R.id.tv_move);
    ServiceController<FileTransferService> transfers = Media.bindable(FileTransferService.class);
    Activity transfer = Media.followStartingService(dest, transfers);
    assertArrayEquals(song, Files.readAllBytes(new File(root, "Dest/a1.mp3").toPath()));
    // A move removes the source file.
    assertFalse(new File(root, "Music/a1.mp3").exists());
    Media.done(transfer, transfers);
    // The songs screen closes itself once the transfer is done.
    assertTrue(songs.isFinishing());
    // back on the Music tab, the songs are listed again: the moved song once, at its new place only
    Media.leaveAndReturn();
    String shown = Media.texts(Media.openSection(drawer, R.id.llSongs));
    // The moved song appears once under its heading; a second match would mean its old entry was
    // still listed.
    assertTrue(shown, shown.contains("|A|a1.mp3|") && shown.indexOf("a1.mp3") == shown.lastIndexOf("a1.mp3"));
  }

  @Test
  public void theRingLeavesAnAlbumOnceItsSongsShowAndOnceARenameFails() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.mp3(new File(root, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    MediaFiles.mp3(new File(root, "Music/a2.mp3"), "Beta", "Zed Band", "Blue", 2);
    DrawerActivity drawer = Media.openMediaTab(2);
    Activity albums = Media.openSection(drawer, R.id.llAlbums);
    Media.tap(albums, R.id.rvFile, 0);
    // The album's songs screen, reached from the Blue row.
    AppCompatActivity blue = Media.follow(albums);
    assertTrue(Media.texts(blue).contains("a1.mp3"));
    // The loading indicator is hidden once the songs show.
    assertEquals(View.GONE, blue.findViewById(R.id.imgLoadingFiles).getVisibility());
    // the other song's name is taken
    Screens.row(blue.findViewById(R.id.rvAlbumSongs), "a1.mp3").findViewById(R.id.imgActionMoreParent).performClick();
    // The more-actions menu opens as a dialog, whose list holds Rename.
    Media.idle();
    Screens.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvFileActionsMore), "Rename");
    // a2.mp3 already exists, so the rename fails and a1.mp3 keeps its name.
    Screens.typeName(blue, "a2.mp3");
    Media.idle();
    assertTrue(new File(root, "Music/a1.mp3").exists());
    // The indicator is hidden again after the failed rename.
    assertEquals(View.GONE, blue.findViewById(R.id.imgLoadingFiles).getVisibility());
  }

  /** Taps copy or move and picks the folder Dest on the phone through FileOperation. */
  private static Activity toDest(AppCompatActivity screen, int action) {
    // Each step follows the activity the previous one started: first the storage picker, then the
    // Phone's folder screen.
    screen.findViewById(action).performClick();
    Media.idle();
    Activity pick = Media.follow(screen);
    // The picker shows the storages by name in a grid.
    Media.tapText(pick.findViewById(R.id.gridLayout), "Phone");
    Activity dest = Media.follow(pick);
    Media.tapText(Media.list(dest), "Dest");
    // The folder screen's own button, not one inside its list fragment, confirms Dest as the
    // target and starts the transfer.
    Media.own(dest, R.id.btnFileOperation).performClick();
    return dest;
  }
}
