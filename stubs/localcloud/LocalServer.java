// Part of the local cloud stand-ins: what the replacement servers of the oldest cloud client
// (DropboxV1Server, S3Server, WebDavServer, ...) and of the middle one (FacebookServer,
// InstagramServer, PicasaServer) share: an HTTP server on 127.0.0.1 over one account folder, and
// the reading of requests and writing of answers.
package localcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class LocalServer {
  /** Space each local account offers. */
  public static final long ALLOCATED = 2L * 1024 * 1024 * 1024;

  protected final File root;
  private final HttpServer server;

  protected LocalServer(File root) throws IOException {
    this.root = root;
    root.mkdirs();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      try {
        handle(ex);
      } catch (RuntimeException | IOException e) {
        reply(ex, 500, "text/plain", e.toString());
      } finally {
        ex.close();
      }
    });
    server.start();
  }

  /** The base to put in the program's server setting: scheme, host and port. */
  public String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The account's folder. */
  public File folder() {
    return root;
  }

  public void stop() {
    server.stop(0);
  }

  protected abstract void handle(HttpExchange ex) throws IOException;

  /** The file at a path of the account ("/a/b"), inside its folder. */
  protected File file(String path) {
    File f = root;
    for (String part : path.split("/")) {
      if (part.isEmpty() || part.equals(".") || part.equals("..")) continue;
      f = new File(f, part);
    }
    return f;
  }

  /** The path of a file of the account, "/" for the folder itself. */
  protected String path(File f) {
    String p = root.toURI().relativize(f.toURI()).getPath();
    if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return "/" + p;
  }

  protected static Map<String, String> query(String q) {
    Map<String, String> out = new HashMap<>();
    if (q == null) return out;
    for (String kv : q.split("&")) {
      int eq = kv.indexOf('=');
      if (eq < 0) out.put(decode(kv), "");
      else out.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
    }
    return out;
  }

  protected static String decode(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  protected static byte[] body(HttpExchange ex) throws IOException {
    try (InputStream in = ex.getRequestBody()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
    }
  }

  /** The content of the first file part of a multipart/form-data body, with its file name. */
  protected static Map.Entry<String, byte[]> multipartFile(HttpExchange ex, byte[] body) {
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int at = 0;
    while ((at = text.indexOf(boundary, at)) >= 0) {
      int headEnd = text.indexOf("\r\n\r\n", at);
      if (headEnd < 0) break;
      String head = text.substring(at, headEnd);
      int end = text.indexOf("\r\n" + boundary, headEnd);
      int nameAt = head.indexOf("filename=\"");
      if (nameAt >= 0 && end > 0) {
        String name = head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
        byte[] data = new byte[end - headEnd - 4];
        System.arraycopy(body, headEnd + 4, data, 0, data.length);
        return Map.entry(new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data);
      }
      at = headEnd;
    }
    return null;
  }

  protected static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
    reply(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
  }

  protected static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    if (ex.getRequestMethod().equals("HEAD")) {
      ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
      ex.sendResponseHeaders(code, -1);
      return;
    }
    ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    if (data.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(data);
      }
    }
  }

  protected static void json(HttpExchange ex, int code, org.json.JSONObject o) throws IOException {
    reply(ex, code, "application/json", o.toString());
  }

  /** A time as the Atom feeds and S3 listings write it: ISO 8601 in UTC, with milliseconds. */
  protected static String utc(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  protected static void replyFile(HttpExchange ex, File f, String type) throws IOException {
    reply(ex, 200, type, Files.readAllBytes(f.toPath()));
  }
}
