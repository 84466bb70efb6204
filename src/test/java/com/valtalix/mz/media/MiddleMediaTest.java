/*
 * Tests the data layer's media queries against real files written under the emulated external
 * storage: MP3s with ID3 tags, JPEGs with EXIF dates, an MP4 and a plain text file. Each test
 * writes its files through MediaFiles, asks DataManager for a listing, and waits for the callback
 * through await. It then reads the resulting cursor one column at a time. The @Before step grants
 * the storage permissions and fetches the INTERNAL root, which most of the queries take as the
 * place to search from.
 */
package com.valtalix.mz.media;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.os.Environment;

import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryDetailInformationEvent;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's media through the middle generation's data layer, as its screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleMediaTest {
  /**
   * Files written under this directory are what the queries on the INTERNAL memory source are
   * expected to find.
   */
  private final File storage = Environment.getExternalStorageDirectory();
  private DataManager data;
  private IFileMetadata phone;

  @Before
  public void start() {
    // Both storage permissions are granted before any query runs, as on a phone where the user
    // allowed access.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    data = DataManager.getInstance();
    // The phone's root; it is passed to every listing below except the per-type storage detail,
    // which takes MemorySource.INTERNAL instead.
    phone = data.getRootForMemorySource(MemorySource.INTERNAL);
  }

  /** The column's values, row by row, of what a DataManager listing answers with. */
  private static List<String> column(Object fetched, String name) {
    // await hands back a plain Object, so a wrong event fails with its own text printed rather
    // than with a ClassCastException.
    assertTrue(String.valueOf(fetched), fetched instanceof FetchedFilesEvent);
    return column(((FetchedFilesEvent) fetched).getCursor(), name);
  }

  /**
   * Reads the named column from the cursor's current position to its end, then closes the cursor,
   * so a cursor can go through here only once.
   */
  private static List<String> column(Cursor cursor, String name) {
    List<String> values = new ArrayList<>();
    while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
    cursor.close();
    return values;
  }

  @Test
  public void musicIsGroupedIntoAlbumsAndArtists() throws Exception {
    // Blue's two songs sit in different folders, and Zed Band has two albums, so any grouping has
    // to follow the tags rather than the folders.
    MediaFiles.mp3(new File(storage, "Music/a1.mp3"), "Alpha", "Zed Band", "Blue", 1);
    MediaFiles.mp3(new File(storage, "Download/a2.mp3"), "Beta", "Zed Band", "Blue", 2);
    MediaFiles.mp3(new File(storage, "Music/b1.mp3"), "Gamma", "Ann", "Red", 1);
    MediaFiles.mp3(new File(storage, "Music/c1.mp3"), "Delta", "Zed Band", "Green", 1);

    // await's callback has a wildcard type; casting through ISDCallback<?> lets it pass as the
    // typed callback the query expects.
    Object albums = await(cb -> data.queryMusicAlbums(phone, SortField.NAME, SortOrder.ASCENDING,
        (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    // Three distinct albums in name order; Blue appears once even though its songs are split
    // between Music and Download.
    assertEquals("[Blue, Green, Red]", column(albums, "album").toString());
    Object artists = await(cb -> data.queryMusicArtists(phone, SortField.NAME, SortOrder.ASCENDING,
        (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    // Zed Band shows once for its three songs.
    assertEquals("[Ann, Zed Band]", column(artists, "artist").toString());

    // This query returns its cursor directly rather than through a callback; the album is found by
    // the id that MediaStore gave it.
    Cursor blue = data.queryMusicAlbumSongs(phone, albumId("Blue"), SortField.NAME, SortOrder.ASCENDING);
    // Sorted by file name across both folders: a1.mp3 first, then a2.mp3.
    assertEquals("[a1.mp3, a2.mp3]", column(blue, "_display_name").toString());
  }

  /**
   * Looks up the album_id of the first MediaStore audio row whose album tag matches.
   */
  private long albumId(String album) {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"album_id"}, "album = ?", new String[] {album}, null)) {
      c.moveToFirst();
      return c.getLong(0);
    }
  }

  @Test
  public void photosAreSectionedByMonthAndTheStorageIsSizedPerFileType() throws Exception {
    // jpeg also sets each file's last-modified time to its date, so sorting by DATE_MODIFIED
    // descending puts July ahead of June.
    MediaFiles.jpeg(new File(storage, "DCIM/june1.jpg"), "2021:06:03 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(storage, "DCIM/june2.jpg"), "2021:06:20 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(storage, "DCIM/july.jpg"), "2021:07:04 10:00:00", Double.NaN, 0);
    // A video and a 1000-byte text file sit beside the photos, so the image filter and the
    // per-type totals have other types to leave out.
    MediaFiles.mp4(new File(storage, "Movies/clip.mp4"));
    MediaFiles.write(new File(storage, "Documents/notes.txt"), new byte[1000]);

    Object timeline = await(cb -> data.listFilesRecursively(phone, SortField.DATE_MODIFIED, SortOrder.DESCENDING, FileType.IMAGE, true,
        (ISDCallback<FetchedFilesEvent>) (ISDCallback<?>) cb));
    TimelineCursor sections = (TimelineCursor) ((FetchedFilesEvent) timeline).getCursor();
    // One row per photo: the three JPEGs, without the video or the text file.
    assertEquals(3, sections.getCount());
    List<Integer> counts = new ArrayList<>();
    for (Map.Entry<String, android.util.Pair<Object, Integer>> s : sections.getSections().entrySet()) counts.add(s.getValue().second);
    // The sections come out newest first: July with one photo, then June with two.
    assertEquals("[1, 2]", counts.toString());
    // The IMAGE filter leaves out clip.mp4.
    assertEquals(3, data.getPhotosAndVideos(phone, FileType.IMAGE).size());

    Object detail = await(cb -> data.getMemorySourceDetailInformation(
        (ISDCallback<MemoryDetailInformationEvent>) (ISDCallback<?>) cb, MemorySource.INTERNAL, false));
    Map<FileType, Long> perType = new TreeMap<>();
    long documents = 0;
    for (MemoryDetailInformation info : ((MemoryDetailInformationEvent) detail).getMemoryDetailInformation()) {
      perType.put(info.getFileType(), info.getCount());
      if (info.getFileType() == FileType.DOCUMENTS) documents = info.getSize();
    }
    assertEquals(Long.valueOf(3), perType.get(FileType.IMAGE));
    assertEquals(Long.valueOf(1), perType.get(FileType.VIDEO));
    assertEquals(Long.valueOf(1), perType.get(FileType.DOCUMENTS));
    // The documents' size is exactly notes.txt's 1000 bytes.
    assertEquals(1000, documents);
  }
}
