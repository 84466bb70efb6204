// Stand-in for Facebook's servers as the oldest cloud client calls them: the Graph API's photo
// calls (the user, albums and their photos, uploaded videos, the pictures themselves) and the old
// REST server's photo and video uploads and sign-out, on 127.0.0.1 over a folder on this machine
// whose folders are the albums ("Videos" holds the videos). Any access token is the account's.
// The program reaches it through the "server_graph.facebook.com" and "server_api.facebook.com"
// settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FacebookServer extends LocalServer {
  private static final String VIDEOS = "Videos";
  private final Map<String, File> ids = new HashMap<>();

  public FacebookServer(File root) throws IOException {
    super(root);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body = body(ex);
    try {
      if (path.startsWith("/media/")) {
        File f = ids.get(path.split("/")[2]);
        if (f == null || !f.isFile()) reply(ex, 404, "text/plain", "not found");
        else replyFile(ex, f, "application/octet-stream");
      } else if (q.get("access_token") == null) {
        json(ex, 400, new JSONObject().put("error", new JSONObject().put("type", "OAuthException")));
      } else if (path.equals("/restserver.php")) {
        rest(ex, q, body);
      } else if (path.equals("/me")) {
        json(ex, 200, new JSONObject().put("id", "1").put("name", "Local User"));
      } else if (path.equals("/me/albums")) {
        JSONArray data = new JSONArray();
        File[] albums = root.listFiles(f -> f.isDirectory() && !f.getName().equals(VIDEOS));
        if (albums != null) {
          for (File a : albums) {
            data.put(new JSONObject().put("id", id(a)).put("name", a.getName()).put("updated_time", time(a))
                .put("count", media(a).length()));
          }
        }
        json(ex, 200, new JSONObject().put("data", data));
      } else if (path.equals("/me/videos/uploaded")) {
        json(ex, 200, new JSONObject().put("data", media(new File(root, VIDEOS))));
      } else if (path.endsWith("/photos") && ids.containsKey(path.split("/")[1])) {
        json(ex, 200, new JSONObject().put("data", media(ids.get(path.split("/")[1]))));
      } else {
        json(ex, 404, new JSONObject().put("error", new JSONObject().put("type", "GraphMethodException")));
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  /** The old REST calls: a photo or a video posted as the body, and the end of a session. */
  private void rest(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException, JSONException {
    String method = q.get("method");
    if ("auth.expireSession".equals(method)) {
      reply(ex, 200, "application/json", "true");
    } else if ("photos.upload".equals(method) || "video.upload".equals(method)) {
      boolean video = method.startsWith("video");
      File dir = new File(root, video ? VIDEOS : "Mobile Uploads");
      dir.mkdirs();
      File f = new File(dir, new File(q.get(video ? "video" : "picture")).getName());
      Files.write(f.toPath(), body);
      json(ex, 200, new JSONObject().put("id", id(f)));
    } else {
      json(ex, 400, new JSONObject().put("error_code", 3).put("error_msg", "Unknown method"));
    }
  }

  /** The photos (or videos) of a folder as the Graph API lists them. */
  private JSONArray media(File dir) throws JSONException {
    JSONArray data = new JSONArray();
    File[] files = dir.listFiles(File::isFile);
    if (files == null) return data;
    for (File f : files) {
      String source = base() + "/media/" + id(f) + "/" + f.getName();
      data.put(new JSONObject().put("id", id(f)).put("name", f.getName()).put("description", f.getName())
          .put("source", source).put("picture", source).put("updated_time", time(f)));
    }
    return data;
  }

  private String id(File f) {
    for (Map.Entry<String, File> e : ids.entrySet()) if (e.getValue().equals(f)) return e.getKey();
    String id = String.valueOf(100000 + ids.size());
    ids.put(id, f);
    return id;
  }

  private static String time(File f) {
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(f.lastModified()));
  }
}
