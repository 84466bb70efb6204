// Stand-in for the Google Photos (Picasa Web Albums) data API: the GData feeds the served GData
// client reads, a user's albums and an album's photos, and the photos themselves, on 127.0.0.1.
// Each folder in the account's folder on this machine is an album, each file in it a photo (a
// video has a second media content). The program reaches it through the "picasa_url" setting.
package localcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PicasaServer {
  private static final String KIND = "http://schemas.google.com/g/2005#kind";

  private final File root;
  private final HttpServer server;

  public PicasaServer(File root) throws IOException {
    this.root = root;
    root.mkdirs();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The feed prefix to put in the "picasa_url" setting. */
  public String url() {
    return base() + "data/feed/api/user/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (ex.getRequestHeaders().getFirst("Authorization") == null && !path.startsWith("/media/")) {
      send(ex, 401, "text/plain", "Token invalid".getBytes(StandardCharsets.UTF_8));
      return;
    }
    if (path.startsWith("/media/")) {
      File f = new File(root, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
      if (!f.isFile()) {
        send(ex, 404, "text/plain", new byte[0]);
        return;
      }
      send(ex, 200, type(f), Files.readAllBytes(f.toPath()));
      return;
    }
    String[] parts = path.substring("/data/feed/api/user/".length()).split("/");
    String user = parts[0];
    StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
        + " xmlns:gphoto='http://schemas.google.com/photos/2007' xmlns:media='http://search.yahoo.com/mrss/'>");
    if (parts.length < 3) {
      head(xml, url() + user, "user", user);
      File[] albums = sorted(root);
      for (int i = 0; i < albums.length; i++) {
        if (!albums[i].isDirectory()) continue;
        xml.append("<entry>");
        head(xml, base() + "data/entry/api/user/" + user + "/albumid/" + i, "album", albums[i].getName());
        xml.append("<gphoto:id>").append(i).append("</gphoto:id><gphoto:name>").append(esc(albums[i].getName()))
            .append("</gphoto:name></entry>");
      }
    } else {
      int album = Integer.parseInt(parts[2]);
      File[] albums = sorted(root);
      if (album >= albums.length) {
        send(ex, 404, "text/plain", new byte[0]);
        return;
      }
      head(xml, url() + user + "/albumid/" + album, "album", albums[album].getName());
      File[] photos = sorted(albums[album]);
      for (int i = 0; i < photos.length; i++) {
        String media = base() + "media/" + URLEncoder.encode(albums[album].getName(), StandardCharsets.UTF_8).replace("+", "%20")
            + "/" + URLEncoder.encode(photos[i].getName(), StandardCharsets.UTF_8).replace("+", "%20");
        xml.append("<entry>");
        head(xml, base() + "data/entry/api/user/" + user + "/albumid/" + album + "/photoid/" + i, "photo", photos[i].getName());
        xml.append("<gphoto:id>").append(i).append("</gphoto:id><media:group>");
        if (type(photos[i]).startsWith("video/")) {
          xml.append("<media:content url='").append(media).append("' type='image/jpeg' medium='image'/>");
        }
        xml.append("<media:content url='").append(media).append("' type='").append(type(photos[i]))
            .append("' medium='").append(type(photos[i]).startsWith("video/") ? "video" : "image").append("'/>");
        xml.append("<media:title type='plain'>").append(esc(photos[i].getName())).append("</media:title></media:group></entry>");
      }
    }
    xml.append("</feed>");
    send(ex, 200, "application/atom+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void head(StringBuilder xml, String id, String kind, String title) {
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    xml.append("<id>").append(esc(id)).append("</id><updated>").append(fmt.format(new Date())).append("</updated>")
        .append("<category scheme='").append(KIND).append("' term='http://schemas.google.com/photos/2007#").append(kind).append("'/>")
        .append("<title type='text'>").append(esc(title)).append("</title>");
  }

  private static File[] sorted(File dir) {
    File[] files = dir.listFiles();
    if (files == null) return new File[0];
    Arrays.sort(files);
    return files;
  }

  private static String type(File f) {
    String t = URLConnection.guessContentTypeFromName(f.getName());
    if (t == null && f.getName().endsWith(".mp4")) t = "video/mp4";
    return t == null ? "application/octet-stream" : t;
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
  }

  private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().add("Content-Type", type);
    ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }
}
