// Stand-in for Picasa Web Albums as the oldest cloud client calls it, beside the Google sign-in
// of GoogleServer: the user's feed (quota and albums), an album's photos, a new album, a photo
// posted to an album (its Atom entry and the photo, multipart/related), a photo's download and
// delete, on 127.0.0.1 over a folder on this machine whose folders are the albums. The program
// reaches it through the "server_www.google.com" and "server_picasaweb.google.com" settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PicasaServer extends GoogleServer {
  private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'"
      + " xmlns:media='http://search.yahoo.com/mrss/'";
  private static final int PER_ALBUM = 1000;
  private long updated = System.currentTimeMillis();

  public PicasaServer(File root, String user, String password) throws IOException {
    super(root, user, password);
  }

  @Override
  protected void changed() {
    super.changed();
    updated = System.currentTimeMillis();
  }

  @Override
  protected boolean feeds(HttpExchange ex, String method, String path, byte[] body) throws IOException {
    if (path.startsWith("/data/media/")) {
      File f = ids.get(path.substring(12));
      if (f == null || !f.isFile()) reply(ex, 404, "text/plain", "not found");
      else replyFile(ex, f, "image/jpeg");
      return true;
    }
    // /data/{feed|entry}/api/user/<user>[/albumid/<album>[/photoid/<photo>]]
    String[] at = path.split("/");
    if (at.length < 6 || !at[1].equals("data") || !at[4].equals("user")) return super.feeds(ex, method, path, body);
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
      atom(ex, 201, "<entry" + NS + ">" + albumEntry(made) + "</entry>");
    } else if (method.equals("POST")) {
      upload(ex, album, body);
    } else if (album == null) {
      StringBuilder feed = new StringBuilder("<feed" + NS + "><updated>" + time(updated) + "</updated><gphoto:quotalimit>"
          + ALLOCATED + "</gphoto:quotalimit><gphoto:quotacurrent>" + Folders.used(root)
          + "</gphoto:quotacurrent><gphoto:maxPhotosPerAlbum>" + PER_ALBUM + "</gphoto:maxPhotosPerAlbum>");
      File[] albums = root.listFiles(File::isDirectory);
      if (albums != null) for (File a : albums) feed.append("<entry>").append(albumEntry(a)).append("</entry>");
      atom(ex, 200, feed.append("</feed>").toString());
    } else {
      StringBuilder feed = new StringBuilder("<feed" + NS + "><updated>" + time(updated) + "</updated>");
      File[] photos = album.listFiles(File::isFile);
      if (photos != null) for (File p : photos) feed.append(photoEntry(p));
      atom(ex, 200, feed.append("</feed>").toString());
    }
    return true;
  }

  /** The photo of a multipart/related post: the entry's title names it, the second part is it. */
  private void upload(HttpExchange ex, File album, byte[] body) throws IOException {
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
    atom(ex, 201, photoEntry(photo).toString().replace("<entry>", "<entry" + NS + ">"));
  }

  private String albumEntry(File album) {
    File[] photos = album.listFiles(File::isFile);
    return "<gphoto:id>" + id(album) + "</gphoto:id><title>" + album.getName() + "</title><updated>"
        + time(album.lastModified()) + "</updated><gphoto:numphotosremaining>"
        + (PER_ALBUM - (photos == null ? 0 : photos.length)) + "</gphoto:numphotosremaining>";
  }

  private StringBuilder photoEntry(File photo) {
    String id = id(photo);
    String type = URLConnection.guessContentTypeFromName(photo.getName());
    String src = base() + "/data/media/" + id;
    return new StringBuilder("<entry><gphoto:id>").append(id).append("</gphoto:id><title>").append(photo.getName())
        .append("</title><gphoto:size>").append(photo.length()).append("</gphoto:size><gphoto:timestamp>")
        .append(photo.lastModified()).append("</gphoto:timestamp><content type='")
        .append(type == null ? "image/jpeg" : type).append("' src='").append(src)
        .append("'/><media:group><media:thumbnail url='").append(src).append("'/></media:group></entry>");
  }

  private static String title(String xml) {
    Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>").matcher(xml);
    return m.find() ? m.group(1) : "untitled";
  }

  private static String time(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }
}
