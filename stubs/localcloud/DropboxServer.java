// Stand-in for the Dropbox servers: a small Dropbox v2 API (the endpoints the program calls) on
// 127.0.0.1, keeping the account's files in a folder on this machine. The served SDK reaches it
// through the "dropbox_host" preference; the host run starts it.
package localcloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DropboxServer {
  /** Space the local account offers. */
  public static final long ALLOCATED = 2L * 1024 * 1024 * 1024;

  private final File root;
  private final HttpServer server;
  private final Gson gson = new Gson();
  private final Map<String, ByteArrayHolder> sessions = new HashMap<>();
  /** The next this many appends to an upload session are answered "busy" (503), their bytes not kept. */
  public volatile int busyAppends;

  private static class ByteArrayHolder { java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(); }

  public DropboxServer(File root) throws IOException {
    this.root = root;
    root.mkdirs();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/2/", this::handle);
    server.start();
    LocalHttps.install();
    System.setProperty("localcloud.https.port", String.valueOf(server.getAddress().getPort()));
  }

  /** The host to put in the "dropbox_host" setting. */
  public String host() {
    return "127.0.0.1";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    String endpoint = ex.getRequestURI().getPath().substring(3);
    String argHeader = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
    byte[] body = readAll(ex.getRequestBody());
    // No request's Authorization header is ever checked, so every call succeeds without a token,
    // unlike Dropbox, which answers 401 to a missing or invalid one.
    try {
      if (argHeader != null) {
        content(ex, endpoint, gson.fromJson(argHeader, JsonObject.class), body);
      } else {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject arg = text.isEmpty() || text.equals("null") ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        reply(ex, 200, rpc(endpoint, arg));
      }
    } catch (ApiError e) {
      reply(ex, 409, "{\"error_summary\":\"" + e.tag + "/\",\"error\":" + e.error + "}");
    } catch (RuntimeException e) {
      reply(ex, 500, "{\"error_summary\":\"" + e + "\"}");
    }
  }

  private String rpc(String endpoint, JsonObject arg) throws IOException {
    switch (endpoint) {
      case "users/get_current_account":
        return "{\"account_id\":\"dbid:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\",\"name\":{\"given_name\":\"Local\",\"surname\":\"User\","
            + "\"familiar_name\":\"Local\",\"display_name\":\"Local User\",\"abbreviated_name\":\"LU\"},\"email\":\"user@localhost\","
            + "\"email_verified\":true,\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://127.0.0.1/referral\","
            + "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";
      case "users/get_space_usage":
        return "{\"used\":" + Folders.used(root) + ",\"allocation\":{\".tag\":\"individual\",\"allocated\":" + ALLOCATED + "}}";
      case "files/get_metadata":
        return metadata(existing(arg, "path"));
      case "files/list_folder": {
        File dir = existing(arg, "path");
        List<String> entries = new ArrayList<>();
        list(dir, arg.has("recursive") && arg.get("recursive").getAsBoolean(), entries);
        // Every entry comes back in one page with has_more false and a fixed cursor, unlike
        // Dropbox, which pages large listings and expects files/list_folder/continue with the
        // cursor.
        return "{\"entries\":[" + String.join(",", entries) + "],\"cursor\":\"end\",\"has_more\":false}";
      }
      case "files/create_folder_v2": {
        File dir = file(arg.get("path").getAsString());
        if (dir.exists()) throw new ApiError("path", "{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"folder\"}}}");
        dir.mkdirs();
        return "{\"metadata\":" + metadata(dir) + "}";
      }
      case "files/delete_v2": {
        File f = existing(arg, "path");
        String meta = metadata(f);
        Folders.delete(f);
        return "{\"metadata\":" + meta + "}";
      }
      case "files/copy_v2":
      case "files/move_v2": {
        File from = existing(arg, "from_path");
        File to = file(arg.get("to_path").getAsString());
        if (to.exists()) throw new ApiError("to", "{\".tag\":\"to\",\"to\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}}}");
        to.getParentFile().mkdirs();
        if (endpoint.equals("files/move_v2")) Files.move(from.toPath(), to.toPath());
        else Folders.copy(from, to);
        return "{\"metadata\":" + metadata(to) + "}";
      }
      case "sharing/list_shared_links":
        // No link is ever listed, even one created earlier, unlike Dropbox, which returns a path's
        // existing shared links.
        return "{\"links\":[],\"has_more\":false}";
      case "sharing/create_shared_link_with_settings": {
        File f = existing(arg, "path");
        return metadata(f).replaceFirst("\\{", "{\"url\":\"https://" + host() + "/s" + display(f) + "\",\"link_permissions\":{\"can_revoke\":true},");
      }
      default:
        throw new ApiError("other", "{\".tag\":\"other\"}");
    }
  }

  private void content(HttpExchange ex, String endpoint, JsonObject arg, byte[] body) throws IOException {
    switch (endpoint) {
      case "files/download":
      // A thumbnail request returns the whole file unscaled, unlike Dropbox, which returns a
      // resized image.
      case "files/get_thumbnail": {
        File f = existing(arg, "path");
        ex.getResponseHeaders().add("Dropbox-API-Result", metadata(f));
        byte[] data = Files.readAllBytes(f.toPath());
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
        return;
      }
      case "files/upload":
        reply(ex, 200, write(arg, body));
        return;
      case "files/upload_session/start": {
        String id = newSession();
        sessions.get(id).bytes.write(body);
        reply(ex, 200, "{\"session_id\":\"" + id + "\"}");
        return;
      }
      case "files/upload_session/append_v2":
        if (busyAppends > 0) {
          busyAppends--;
          reply(ex, 503, "{\"error_summary\":\"busy\"}");
          return;
        }
        sessions.get(arg.getAsJsonObject("cursor").get("session_id").getAsString()).bytes.write(body);
        reply(ex, 200, "null");
        return;
      case "files/upload_session/finish": {
        ByteArrayHolder s = sessions.remove(arg.getAsJsonObject("cursor").get("session_id").getAsString());
        s.bytes.write(body);
        reply(ex, 200, write(arg.getAsJsonObject("commit"), s.bytes.toByteArray()));
        return;
      }
      default:
        throw new ApiError("other", "{\".tag\":\"other\"}");
    }
  }

  private synchronized String newSession() {
    String id = "s" + sessions.size() + System.nanoTime();
    sessions.put(id, new ByteArrayHolder());
    return id;
  }

  private String write(JsonObject commit, byte[] data) throws IOException {
    File f = file(commit.get("path").getAsString());
    boolean overwrite = commit.has("mode") && commit.get("mode").toString().contains("overwrite");
    if (f.exists() && !overwrite) {
      throw new ApiError("path", "{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"x\"}");
    }
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return metadata(f);
  }

  private File existing(JsonObject arg, String key) {
    File f = file(arg.get(key).getAsString());
    if (!f.exists()) {
      throw new ApiError("path", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
    }
    return f;
  }

  /** Dropbox paths are case-insensitive: each segment matches an existing name in any case. */
  private File file(String path) {
    File f = root;
    for (String part : path.split("/")) {
      if (part.isEmpty()) continue;
      File next = new File(f, part);
      String[] names = f.list();
      if (names != null) {
        for (String n : names) if (n.equalsIgnoreCase(part)) next = new File(f, n);
      }
      f = next;
    }
    return f;
  }

  private String display(File f) {
    String p = root.toURI().relativize(f.toURI()).getPath();
    if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return "/" + p;
  }

  private String metadata(File f) {
    JsonObject o = new JsonObject();
    String display = display(f);
    o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
    o.addProperty("name", f.getName());
    // The id comes from the lowercased path, so a moved or renamed file gets a new id, unlike
    // Dropbox, where an id stays with the file.
    o.addProperty("id", "id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()));
    o.addProperty("path_lower", display.toLowerCase(Locale.ROOT));
    o.addProperty("path_display", display);
    if (f.isFile()) {
      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
      fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
      String date = fmt.format(new Date(f.lastModified()));
      o.addProperty("client_modified", date);
      o.addProperty("server_modified", date);
      o.addProperty("rev", String.format("%016x", f.lastModified()));
      o.addProperty("size", f.length());
    }
    return gson.toJson(o);
  }

  private void list(File dir, boolean recursive, List<String> out) {
    File[] children = dir.listFiles();
    if (children == null) return;
    for (File c : children) {
      out.add(metadata(c));
      if (recursive && c.isDirectory()) list(c, true, out);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try (InputStream is = in) { return is.readAllBytes(); }
  }

  private static void reply(HttpExchange ex, int code, String json) throws IOException {
    byte[] data = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, data.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(data); }
  }

  private static class ApiError extends RuntimeException {
    final String tag;
    final String error;

    ApiError(String tag, String error) {
      this.tag = tag;
      this.error = error;
    }
  }

  /**
   * The SDK only builds https URLs on the default port; this machine's server speaks plain http on
   * its own port, so https requests to 127.0.0.1 are made over http to that port. Requests to any
   * other host keep the JVM's own https handler.
   */
  static final class LocalHttps {
    private static boolean installed;

    static synchronized void install() throws IOException {
      if (installed) return;
      installed = true;
      final URL base = new URL("https://127.0.0.1/");
      try {
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
          @Override
          protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
          }

          @Override
          protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            if ("127.0.0.1".equals(u.getHost())) {
              return new URL("http", u.getHost(), Integer.getInteger("localcloud.https.port"), u.getFile()).openConnection(p);
            }
            return new URL(base, u.toString()).openConnection(p);
          }
        });
      } catch (Error alreadySet) {
        // set by an earlier sandbox of this JVM, which routes 127.0.0.1 the same way
      }
    }
  }
}
