// Stand-in for the Google Drive servers: the Drive v3 REST calls the served Drive client makes
// (files get/list/create/update/copy/delete, media up- and download, about) and the profile
// (oauth2/v1/userinfo), on 127.0.0.1 over a folder on this machine. The program reaches it through
// the "googleapis_url" preference, the client's root URL.
package localcloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class GoogleDriveServer {
  /** Space the local account offers. */
  public static final long LIMIT = 15L * 1024 * 1024 * 1024;
  /** Whether the account's storage is unlimited: Drive then gives its quota no limit. */
  public volatile boolean unlimited;
  private static final String FOLDER = "application/vnd.google-apps.folder";

  private final File root;
  private final HttpServer server;
  private final Gson gson = new Gson();
  /** Drive ids of the files seen so far; the root folder is "root". */
  private final Map<String, File> files = new HashMap<>();
  private final Map<String, Upload> uploads = new HashMap<>();

  private static class Upload {
    JsonObject meta;
    String fileId;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  }

  public GoogleDriveServer(File root) throws IOException {
    this.root = root;
    root.mkdirs();
    files.put("root", root);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The root URL to put in the "googleapis_url" setting. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * Unlike Drive, no request here needs an Authorization token: every caller is served, and the
   * userinfo profile is the same fixed name, email and picture address whoever asks.
   */
  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
    String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
    String method = override != null ? override : ex.getRequestMethod();
    byte[] body = ex.getRequestBody().readAllBytes();
    if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
      body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
    }
    try {
      if (path.equals("/oauth2/v1/userinfo")) {
        reply(ex, 200, "{\"name\":\"Local User\",\"email\":\"user@localhost\",\"picture\":\"" + url() + "picture\"}");
      } else if (path.equals("/drive/v3/about")) {
        reply(ex, 200, "{\"storageQuota\":{" + (unlimited ? "" : "\"limit\":\"" + LIMIT + "\",") + "\"usage\":\"" + Folders.used(root)
            + "\",\"usageInDrive\":\"" + Folders.used(root) + "\",\"usageInDriveTrash\":\"0\"}}");
      } else if (path.startsWith("/upload/drive/v3/files")) {
        upload(ex, method, path, query, body);
      } else if (path.startsWith("/drive/v3/files")) {
        files(ex, method, path.substring("/drive/v3/files".length()), query, body);
      } else {
        reply(ex, 404, error(404, "notFound"));
      }
    } catch (NotFound e) {
      reply(ex, 404, error(404, "notFound"));
    } catch (RuntimeException e) {
      reply(ex, 400, error(400, "badRequest"));
    }
  }

  private void files(HttpExchange ex, String method, String rest, Map<String, String> query, byte[] body) throws IOException {
    if (rest.isEmpty() || rest.equals("/")) {
      if (method.equals("GET")) {
        reply(ex, 200, list(query.get("q")));
      } else {
        reply(ex, 200, json(create(parse(body), null)));
      }
      return;
    }
    String[] parts = rest.substring(1).split("/");
    File f = existing(parts[0]);
    if (parts.length > 1 && parts[1].equals("copy")) {
      JsonObject meta = parse(body);
      File to = new File(parent(meta, f.getParentFile()), meta.has("name") ? meta.get("name").getAsString() : f.getName());
      Folders.copy(f, to);
      reply(ex, 200, json(to));
      return;
    }
    switch (method) {
      case "GET":
        if ("media".equals(query.get("alt"))) {
          media(ex, f);
        } else {
          reply(ex, 200, json(f));
        }
        return;
      case "DELETE":
        Folders.delete(f);
        ex.sendResponseHeaders(204, -1);
        ex.close();
        return;
      default: // PATCH
        reply(ex, 200, json(update(parts[0], f, parse(body), query)));
    }
  }

  /** Resumable uploads: the first request carries the metadata, the next ones the content. */
  private void upload(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws IOException {
    String session = query.get("upload_id");
    if (session == null) {
      Upload u = new Upload();
      u.meta = parse(body);
      String[] parts = path.split("/");
      u.fileId = parts.length > 5 ? parts[5] : null;
      // Drive also accepts simple and multipart uploads, but this stub answers any uploadType
      // other than resumable with a 400, through the IllegalArgumentException that handle catches.
      if (!"resumable".equals(query.get("uploadType"))) {
        throw new IllegalArgumentException("uploadType");
      }
      if (u.fileId != null) existing(u.fileId);
      session = "u" + uploads.size() + System.nanoTime();
      uploads.put(session, u);
      ex.getResponseHeaders().add("Location", url() + path.substring(1) + "?uploadType=resumable&upload_id=" + session);
      reply(ex, 200, "");
      return;
    }
    Upload u = uploads.get(session);
    u.bytes.write(body);
    String range = ex.getRequestHeaders().getFirst("Content-Range");
    Matcher m = range == null ? null : Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(range);
    if (m != null && m.matches() && !m.group(3).equals("*") && Long.parseLong(m.group(2)) + 1 < Long.parseLong(m.group(3))) {
      ex.getResponseHeaders().add("Range", "bytes=0-" + m.group(2));
      ex.sendResponseHeaders(308, -1);
      ex.close();
      return;
    }
    uploads.remove(session);
    File f = u.fileId == null ? create(u.meta, null) : update(u.fileId, existing(u.fileId), u.meta, new HashMap<>());
    Files.write(f.toPath(), u.bytes.toByteArray());
    reply(ex, 200, json(f));
  }

  private File create(JsonObject meta, File defaultParent) throws IOException {
    // Drive lets files in one folder share a name, each with its own id, but here a name already
    // in the folder maps to the same file. createNewFile leaves that file as it is, so a second
    // create returns the first file's id.
    File f = new File(parent(meta, defaultParent == null ? root : defaultParent), meta.get("name").getAsString());
    if (meta.has("mimeType") && FOLDER.equals(meta.get("mimeType").getAsString())) {
      f.mkdirs();
    } else {
      f.createNewFile();
    }
    return f;
  }

  private File update(String id, File f, JsonObject meta, Map<String, String> query) throws IOException {
    File to = f;
    if (query.containsKey("addParents")) to = new File(existing(query.get("addParents")), f.getName());
    if (meta.has("name")) to = new File(to.getParentFile(), meta.get("name").getAsString());
    if (!to.equals(f)) {
      Files.move(f.toPath(), to.toPath());
      files.put(id, to);
    }
    return to;
  }

  private File parent(JsonObject meta, File fallback) {
    if (meta.has("parents")) return existing(meta.getAsJsonArray("parents").get(0).getAsString());
    return fallback;
  }

  /** The queries the client sends: "'<id>' in parents [and name='<name>'] and trashed=false". */
  private String list(String q) {
    Matcher m = Pattern.compile("'([^']*)' in parents").matcher(q == null ? "" : q);
    // Without an "in parents" clause Drive searches the whole account, but this stub lists only
    // the root's direct children. It reads no clause but the parent and the name (trashed=false is
    // ignored) and pages nothing: every match comes in one list with no nextPageToken.
    File dir = m.find() ? existing(m.group(1)) : root;
    Matcher n = Pattern.compile("name='((?:[^'\\\\]|\\\\.)*)'").matcher(q == null ? "" : q);
    String name = n.find() ? n.group(1).replace("\\'", "'").replace("\\\\", "\\") : null;
    JsonArray out = new JsonArray();
    File[] children = dir.listFiles();
    if (children != null) {
      for (File c : children) {
        if (name == null || name.equals(c.getName())) out.add(gson.fromJson(json(c), JsonObject.class));
      }
    }
    JsonObject list = new JsonObject();
    list.addProperty("kind", "drive#fileList");
    list.add("files", out);
    return gson.toJson(list);
  }

  private void media(HttpExchange ex, File f) throws IOException {
    byte[] data = Files.readAllBytes(f.toPath());
    String range = ex.getRequestHeaders().getFirst("Range");
    int from = 0;
    int to = data.length - 1;
    Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
    if (m != null && m.matches()) {
      from = Integer.parseInt(m.group(1));
      if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
      ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
    }
    int length = Math.max(0, to - from + 1);
    ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, length == 0 ? -1 : length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data, from, length);
    }
  }

  private File existing(String id) {
    File f = files.get(id);
    if (f == null || !f.exists()) throw new NotFound();
    return f;
  }

  private String idOf(File f) {
    for (Map.Entry<String, File> e : files.entrySet()) {
      if (e.getValue().equals(f)) return e.getKey();
    }
    String id = "d" + files.size() + Integer.toHexString(f.getPath().hashCode());
    files.put(id, f);
    return id;
  }

  private String json(File f) {
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    String date = fmt.format(new Date(f.lastModified()));
    JsonObject o = new JsonObject();
    String id = idOf(f);
    o.addProperty("kind", "drive#file");
    o.addProperty("id", id);
    o.addProperty("name", f.getName());
    String name = f.getName();
    String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
    String type = f.isDirectory() ? FOLDER : java.net.URLConnection.guessContentTypeFromName(name);
    o.addProperty("mimeType", type == null ? "application/octet-stream" : type);
    o.addProperty("createdTime", date);
    o.addProperty("modifiedTime", date);
    if (f.isFile()) {
      o.addProperty("fileExtension", ext);
      o.addProperty("size", String.valueOf(f.length()));
    }
    JsonArray parents = new JsonArray();
    if (!f.equals(root)) parents.add(idOf(f.getParentFile()));
    o.add("parents", parents);
    o.addProperty("webViewLink", url() + "file/d/" + id + "/view");
    return gson.toJson(o);
  }

  private JsonObject parse(byte[] body) {
    String text = new String(body, StandardCharsets.UTF_8).trim();
    return text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw == null) return out;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  private static String error(int code, String reason) {
    return "{\"error\":{\"code\":" + code + ",\"message\":\"" + reason + "\",\"errors\":[{\"domain\":\"global\",\"reason\":\"" + reason + "\",\"message\":\"" + reason + "\"}]}}";
  }

  private static void reply(HttpExchange ex, int code, String json) throws IOException {
    byte[] data = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
    ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }

  private static class NotFound extends RuntimeException {}
}
