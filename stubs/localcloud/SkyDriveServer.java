// Stand-in for the SkyDrive (Live) servers as the oldest cloud client calls them: the REST API
// v5.0 (quota, a folder's files, an item, its content and picture, uploads, new folders, renames,
// deletes) and the token service's renewal, on 127.0.0.1 over a folder on this machine; ids are
// handed out per path ("folder.N", "file.N"). Any access token (in the query or as a bearer) is
// the account's; none is refused.
// The program reaches it through the "server_apis.live.net" and "server_login.live.com" settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the Live API from one folder, handing out an id the first time each file or folder is
 * described and keeping that id in memory.
 */
public class SkyDriveServer extends LocalServer {
  private final Map<String, File> ids = new HashMap<>();

  public SkyDriveServer(File root) throws IOException {
    super(root);
    ids.put("me/skydrive", root);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body = body(ex);
    try {
      if (path.equals("/oauth20_token.srf")) {
        json(ex, 200, new JSONObject().put("access_token", UUID.randomUUID().toString())
            .put("refresh_token", UUID.randomUUID().toString()).put("expires_in", 3600));
      } else if ((q.get("access_token") == null || q.get("access_token").isEmpty())
          && !String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
        json(ex, 401, new JSONObject().put("error", new JSONObject().put("code", "request_token_missing")
            .put("message", "no access token")));
      } else {
        api(ex, path.substring("/v5.0/".length()), body);
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private void api(HttpExchange ex, String path, byte[] body) throws IOException, JSONException {
    String method = ex.getRequestMethod();
    if (path.equals("me/skydrive/quota")) {
      json(ex, 200, new JSONObject().put("quota", ALLOCATED).put("available", ALLOCATED - Folders.used(root)));
      return;
    }
    String tail = path.endsWith("/files") ? "files" : path.endsWith("/content") ? "content"
        : path.endsWith("/picture") ? "picture" : "";
    File f = ids.get(tail.isEmpty() ? path : path.substring(0, path.length() - tail.length() - 1));
    if (f == null || !f.exists()) {
      json(ex, 404, new JSONObject().put("error", new JSONObject().put("code", "resource_not_found")
          .put("message", "not found")));
    } else if (method.equals("DELETE")) {
      Folders.delete(f);
      reply(ex, 204, "application/json", "");
    } else if (method.equals("POST") && tail.equals("files")) {
      Map.Entry<String, byte[]> part = multipartFile(ex, body);
      File made = new File(f, part.getKey());
      Files.write(made.toPath(), part.getValue());
      json(ex, 201, item(made));
    } else if (method.equals("POST")) {
      File made = new File(f, new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("name"));
      made.mkdirs();
      json(ex, 201, item(made));
    } else if (method.equals("PUT")) {
      File moved = new File(f.getParentFile(), new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("name"));
      Files.move(f.toPath(), moved.toPath());
      ids.values().remove(f);
      json(ex, 200, item(moved));
    } else if (tail.equals("files")) {
      JSONArray data = new JSONArray();
      File[] children = f.listFiles();
      if (children != null) for (File c : children) data.put(item(c));
      json(ex, 200, new JSONObject().put("data", data));
    } else if (!tail.isEmpty()) {
      // Both content and picture answer with the file's own bytes, so a picture is not scaled down
      // as the Live service's is.
      replyFile(ex, f, "application/octet-stream");
    } else {
      // Methods not matched above, such as the API's MOVE and COPY, fall through to here and are
      // answered like a GET.
      json(ex, 200, item(f));
    }
  }

  private JSONObject item(File f) throws JSONException {
    String id = null;
    for (Map.Entry<String, File> e : ids.entrySet()) if (e.getValue().equals(f)) id = e.getKey();
    String type = URLConnection.guessContentTypeFromName(f.getName());
    String kind = f.isDirectory() ? "folder" : type == null ? "file" : type.startsWith("image") ? "photo"
        : type.startsWith("video") ? "video" : type.startsWith("audio") ? "audio" : "file";
    if (id == null) {
      id = (f.isDirectory() ? "folder." : "file.") + (1000 + ids.size());
      ids.put(id, f);
    }
    return new JSONObject().put("id", id).put("name", f.getName()).put("type", kind)
        .put("size", f.isFile() ? f.length() : Folders.used(f))
        .put("updated_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(f.lastModified())));
  }
}
