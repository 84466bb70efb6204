// Stand-in for Facebook's servers as both Facebook clients call them, on 127.0.0.1 over a folder
// on this machine: the Graph API (a user, "me", its albums with their photos, the photos it is
// tagged in, its uploaded videos, and the media files), as the Facebook SDK's requests and the old
// SDK of the oldest cloud client reach it, and the old REST server's photo and video uploads and
// sign-out. Each folder of the account is an album and each image in it a photo; the images at the
// top are the photos the user is tagged in, the videos there its uploaded videos. Every request
// needs an access token; all of an edge comes in one page. The host points the SDK's Graph address
// at it through the "facebook_graph_url" setting, the oldest client through the
// "server_graph.facebook.com" and "server_api.facebook.com" settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookServer extends LocalServer {
  /** The id of the account's user. */
  public static final String USER = "100001";

  private final Map<String, File> files = new HashMap<>();
  private final Map<File, String> ids = new HashMap<>();

  public FacebookServer(File root) throws IOException {
    super(root);
    files.put(USER, root);
    ids.put(root, USER);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/media/")) {
      File f = file(decode(path.substring(6)));
      if (f.isFile()) replyFile(ex, f, Folders.type(f));
      else reply(ex, 404, "text/plain", "not found");
      return;
    }
    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
    // "/v8.0/me/videos/uploaded": a node, then its edge
    String[] parts = path.replaceFirst("^/+(v[0-9.]+/+)?", "").split("/");
    File node = parts[0].equals("me") ? root : files.get(parts[0]);
    try {
      if (query.getOrDefault("access_token", "").isEmpty()) {
        json(ex, 400, error("An active access token must be used to query this node.", 2500));
      } else if (path.equals("/restserver.php")) {
        rest(ex, query, body(ex));
      } else if (node == null || !node.exists()) {
        json(ex, 404, error("Unsupported get request. Object with ID '" + parts[0] + "' does not exist.", 100));
      } else if (parts.length > 1) {
        json(ex, 200, page(edge(node, parts[1])));
      } else {
        json(ex, 200, node(node, fields(query.getOrDefault("fields", "id,name"))));
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  /** The old REST calls: a photo (to the "Mobile Uploads" album) or a video posted as the body, and the end of a session. */
  private void rest(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException, JSONException {
    String method = q.get("method");
    if ("auth.expireSession".equals(method)) {
      reply(ex, 200, "application/json", "true");
    } else if ("photos.upload".equals(method) || "video.upload".equals(method)) {
      boolean video = method.startsWith("video");
      File dir = video ? root : new File(root, "Mobile Uploads");
      dir.mkdirs();
      File f = new File(dir, new File(q.get(video ? "video" : "picture")).getName());
      Files.write(f.toPath(), body);
      json(ex, 200, new JSONObject().put("id", id(f)));
    } else {
      json(ex, 400, new JSONObject().put("error_code", 3).put("error_msg", "Unknown method"));
    }
  }

  private JSONObject node(File node, Set<String> fields) throws JSONException {
    JSONObject o = new JSONObject().put("id", id(node));
    if (fields.contains("name")) o.put("name", node == root ? "Local User" : node.getName());
    if (fields.contains("count")) o.put("count", edge(node, "photos").length());
    if (fields.contains("updated_time")) o.put("updated_time", time(node));
    for (String edge : new String[] {"albums", "photos"}) {
      // an empty edge is left out of the answer, as the Graph API leaves it out
      JSONArray data = fields.contains(edge) ? edge(node, edge) : new JSONArray();
      if (data.length() > 0) o.put(edge, page(data));
    }
    return o;
  }

  /** A node's edge: the user's albums, photos (tagged) and videos, an album's photos. */
  private JSONArray edge(File node, String edge) throws JSONException {
    JSONArray data = new JSONArray();
    File[] children = node.listFiles();
    if (children == null) return data;
    Arrays.sort(children);
    for (File c : children) {
      String type = Folders.type(c);
      if (edge.equals("albums") && c.isDirectory()) {
        data.put(node(c, fields("id,name,count,updated_time,photos")));
      } else if (edge.equals("photos") && c.isFile() && type.startsWith("image/")) {
        JSONObject photo = media(c).put("images", new JSONArray().put(new JSONObject().put("source", media(c).get("source"))));
        if (node != root) photo.put("album", new JSONObject().put("id", id(node)).put("name", node.getName()));
        data.put(photo);
      } else if (edge.equals("videos") && node == root && c.isFile() && type.startsWith("video/")) {
        data.put(media(c));
      }
    }
    return data;
  }

  /** The top-level names of a fields parameter: "albums{id,photos{id}},name" gives albums and name. */
  private static Set<String> fields(String spec) {
    Set<String> names = new HashSet<>();
    int depth = 0;
    StringBuilder name = new StringBuilder();
    for (char c : (spec + ",").toCharArray()) {
      if (c == '{') depth++;
      else if (c == '}') depth--;
      else if (depth == 0 && c == ',') {
        names.add(name.toString().trim());
        name.setLength(0);
      } else if (depth == 0) name.append(c);
    }
    return names;
  }

  private static JSONObject page(JSONArray data) throws JSONException {
    return new JSONObject().put("data", data);
  }

  private String id(File f) {
    return ids.computeIfAbsent(f, k -> {
      String id = String.valueOf(200000 + files.size());
      files.put(id, k);
      return id;
    });
  }

  /** A photo or video: its id, name, time, and its file's address as source and picture. */
  private JSONObject media(File f) throws JSONException {
    StringBuilder url = new StringBuilder(base() + "/media");
    for (String part : path(f).substring(1).split("/")) {
      url.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
    }
    return new JSONObject().put("id", id(f)).put("name", f.getName()).put("updated_time", time(f))
        .put("source", url.toString()).put("picture", url.toString());
  }

  private static String time(File f) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(f.lastModified()));
  }

  private static JSONObject error(String message, int code) throws JSONException {
    return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code));
  }
}
