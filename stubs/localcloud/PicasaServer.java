// Stand-in for Picasa Web Albums (the Google Photos data API), beside the Google sign-in of
// GoogleServer, as both cloud clients call it: the user's feed (quota and albums), an album's
// photos (GData Atom, with the media group that the served GData client reads; a video has a second
// media content), a new album, a photo posted to an album (its Atom entry and the photo,
// multipart/related), a photo's download and delete, on 127.0.0.1 over a folder on this machine
// whose folders are the albums. The oldest client reaches it through the "server_www.google.com"
// and "server_picasaweb.google.com" settings, the middle one through "picasa_url" (url()).
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PicasaServer extends GoogleServer {
  private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'"
      + " xmlns:media='http://search.yahoo.com/mrss/'";
  private static final String KIND = "http://schemas.google.com/g/2005#kind";
  private static final int PER_ALBUM = 1000;
  private long updated = System.currentTimeMillis();

  public PicasaServer(File root, String user, String password) throws IOException {
    super(root, user, password);
  }

  /** The feed prefix to put in the "picasa_url" setting (the user's name follows it). */
  public String url() {
    return base() + "/data/feed/api/user/";
  }

  @Override
  protected void changed() {
    super.changed();
    updated = System.currentTimeMillis();
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    // /data/media/<id>/<name>: a photo itself, as its link is handed out (no sign-in)
    String[] at = ex.getRequestURI().getPath().split("/");
    if (at.length > 3 && at[2].equals("media")) {
      File f = ids.get(at[3]);
      if (f == null || !f.isFile()) reply(ex, 404, "text/plain", "not found");
      else replyFile(ex, f, Folders.type(f));
      return;
    }
    super.handle(ex);
  }

  @Override
  protected boolean feeds(HttpExchange ex, String method, String path, byte[] body) throws IOException {
    // /data/{feed|entry}/api/user/<user>[/albumid/<album>[/photoid/<photo>]]
    String[] at = path.split("/");
    if (at.length < 6 || !at[1].equals("data") || !at[4].equals("user")) return super.feeds(ex, method, path, body);
    String user = base() + "/data/entry/api/user/" + at[5];
    File album = at.length > 7 ? ids.get(at[7]) : null;
    if (at.length > 9) {
      File photo = ids.get(at[9]);
      if (photo == null || !photo.isFile()) {
        reply(ex, 404, "text/plain", "not found");
      } else {
        photo.delete();
        changed();
        reply(ex, 200, "text/plain", "");
      }
    } else if (at.length > 7 && (album == null || !album.isDirectory())) {
      reply(ex, 404, "text/plain", "not found");
    } else if (method.equals("POST") && album == null) {
      File made = new File(root, title(new String(body, StandardCharsets.UTF_8)));
      made.mkdirs();
      changed();
      atom(ex, 201, "<entry" + NS + ">" + albumEntry(user, made) + "</entry>");
    } else if (method.equals("POST")) {
      upload(ex, user, album, body);
    } else if (album == null) {
      StringBuilder feed = head(new StringBuilder("<feed" + NS + ">"), user, updated, "user", at[5])
          .append("<gphoto:quotalimit>").append(ALLOCATED).append("</gphoto:quotalimit><gphoto:quotacurrent>")
          .append(Folders.used(root)).append("</gphoto:quotacurrent><gphoto:maxPhotosPerAlbum>").append(PER_ALBUM)
          .append("</gphoto:maxPhotosPerAlbum>");
      for (File a : sorted(root, true)) feed.append("<entry>").append(albumEntry(user, a)).append("</entry>");
      atom(ex, 200, feed.append("</feed>").toString());
    } else {
      StringBuilder feed = head(new StringBuilder("<feed" + NS + ">"), user + "/albumid/" + id(album), updated, "album", album.getName());
      for (File p : sorted(album, false)) feed.append(photoEntry(user, p));
      atom(ex, 200, feed.append("</feed>").toString());
    }
    return true;
  }

  /** The photo of a multipart/related post: the entry's title names it, the second part is it. */
  private void upload(HttpExchange ex, String user, File album, byte[] body) throws IOException {
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int second = text.indexOf(boundary, text.indexOf(boundary) + boundary.length());
    int start = text.indexOf("\r\n\r\n", second) + 4;
    int end = text.indexOf("\r\n" + boundary, start);
    File photo = new File(album, title(new String(body, 0, second, StandardCharsets.UTF_8)));
    byte[] data = new byte[end - start];
    System.arraycopy(body, start, data, 0, data.length);
    Files.write(photo.toPath(), data);
    changed();
    atom(ex, 201, photoEntry(user, photo).toString().replace("<entry>", "<entry" + NS + ">"));
  }

  private String albumEntry(String user, File album) {
    File[] photos = album.listFiles(File::isFile);
    return head(new StringBuilder(), user + "/albumid/" + id(album), album.lastModified(), "album", album.getName())
        .append("<gphoto:id>").append(id(album)).append("</gphoto:id><gphoto:name>").append(esc(album.getName()))
        .append("</gphoto:name><gphoto:numphotosremaining>").append(PER_ALBUM - (photos == null ? 0 : photos.length))
        .append("</gphoto:numphotosremaining>").toString();
  }

  private StringBuilder photoEntry(String user, File photo) {
    String id = id(photo);
    String type = Folders.type(photo);
    String src = base() + "/data/media/" + id + "/" + URLEncoder.encode(photo.getName(), StandardCharsets.UTF_8).replace("+", "%20");
    StringBuilder entry = head(new StringBuilder("<entry>"), user + "/albumid/" + id(photo.getParentFile()) + "/photoid/" + id,
        photo.lastModified(), "photo", photo.getName())
        .append("<gphoto:id>").append(id).append("</gphoto:id><gphoto:size>").append(photo.length())
        .append("</gphoto:size><gphoto:timestamp>").append(photo.lastModified()).append("</gphoto:timestamp><content type='")
        .append(type).append("' src='").append(src).append("'/><media:group>");
    if (type.startsWith("video/")) entry.append("<media:content url='").append(src).append("' type='image/jpeg' medium='image'/>");
    return entry.append("<media:content url='").append(src).append("' type='").append(type).append("' medium='")
        .append(type.startsWith("video/") ? "video" : "image").append("'/><media:thumbnail url='").append(src)
        .append("'/><media:title type='plain'>").append(esc(photo.getName())).append("</media:title></media:group></entry>");
  }

  /** An entry's or feed's id, update time, kind and title. */
  private static StringBuilder head(StringBuilder xml, String id, long updated, String kind, String title) {
    return xml.append("<id>").append(esc(id)).append("</id><updated>").append(utc(updated)).append("</updated>")
        .append("<category scheme='").append(KIND).append("' term='http://schemas.google.com/photos/2007#").append(kind)
        .append("'/><title type='text'>").append(esc(title)).append("</title>");
  }

  /** The albums (folders) or photos (files) of a folder, by name. */
  private static File[] sorted(File dir, boolean folders) {
    File[] files = dir.listFiles(f -> f.isDirectory() == folders);
    if (files == null) return new File[0];
    Arrays.sort(files);
    return files;
  }

  private static String title(String xml) {
    Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>").matcher(xml);
    return m.find() ? m.group(1) : "untitled";
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
  }
}
