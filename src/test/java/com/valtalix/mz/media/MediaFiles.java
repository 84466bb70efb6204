package com.valtalix.mz.media;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Makes the media files the tests run on: tagged MP3s, JPEGs with EXIF date and place, a video. */
public final class MediaFiles {
  private MediaFiles() {}

  /** A one-minute MP3 with an ID3v2.3 tag (title, artist, album, track, year) and silent frames. */
  static File mp3(File file, String title, String artist, String album, int track) throws IOException {
    ByteArrayOutputStream frames = new ByteArrayOutputStream();
    frame(frames, "TIT2", title);
    frame(frames, "TPE1", artist);
    frame(frames, "TALB", album);
    frame(frames, "TRCK", String.valueOf(track));
    frame(frames, "TYER", "2020");
    int size = frames.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {'I', 'D', '3', 3, 0, 0,
        (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f), (byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f)});
    frames.writeTo(out);
    // MPEG-1 layer III, 32 kbit/s, 32 kHz: 144-byte frames of 36 ms each; 1667 frames = 60 s
    for (int i = 0; i < 1667; i++) {
      byte[] f = new byte[144];
      f[0] = (byte) 0xFF; f[1] = (byte) 0xFB; f[2] = (byte) 0x18; f[3] = (byte) 0x64;
      out.write(f);
    }
    return write(file, out.toByteArray());
  }

  private static void frame(ByteArrayOutputStream out, String id, String text) throws IOException {
    byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
    int n = value.length + 1;
    out.write(id.getBytes(StandardCharsets.ISO_8859_1));
    out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, 0});
    out.write(value);
  }

  /** A JPEG taken at the date ("yyyy:MM:dd HH:mm:ss"), with GPS when lat/lon are not NaN. */
  public static File jpeg(File file, String dateTaken, double lat, double lon) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    write(file, out.toByteArray());
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTaken);
    exif.setAttribute(ExifInterface.TAG_DATETIME, dateTaken);
    if (!Double.isNaN(lat)) exif.setLatLong(lat, lon);
    exif.saveAttributes();
    // the camera writes the file when it takes the photo
    file.setLastModified(new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US).parse(dateTaken, new java.text.ParsePosition(0)).getTime());
    return file;
  }

  /** A short MP4: the ftyp box and an empty mdat. */
  static File mp4(File file) throws IOException {
    byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
    return write(file, ftyp);
  }

  /** An MP4 whose movie header (moov/mvhd, in milliseconds) gives it the duration. */
  public static File mp4(File file, int durationMs) throws IOException {
    java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + 108 + 8);
    b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
        .put("isommp41".getBytes(StandardCharsets.US_ASCII));
    b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
    b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
        .putInt(1000).putInt(durationMs);
    b.position(24 + 8 + 108);
    b.putInt(8).put("mdat".getBytes(StandardCharsets.US_ASCII));
    return write(file, b.array());
  }

  static File write(File file, byte[] bytes) throws IOException {
    file.getParentFile().mkdirs();
    try (FileOutputStream o = new FileOutputStream(file)) {
      o.write(bytes);
    }
    return file;
  }
}
