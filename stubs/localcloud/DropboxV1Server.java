// Stand-in for the Dropbox servers as the oldest cloud client calls them: the Dropbox v1 REST API
// (account/info, metadata, files up and down, media links, thumbnails, fileops) on 127.0.0.1 over
// a folder on this machine. Any bearer token is an account's; none is refused. The program
// reaches it through the "server_api.dropbox.com" and "server_api-content.dropbox.com" settings.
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
import java.util.Locale;
import java.util.Map;

public class DropboxV1Server extends LocalServer {

  public DropboxV1Server(File root) throws IOException {
    super(root);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
      reply(ex, 401, "application/json", "{\"error\":\"no access token\"}");
      return;
    }
    String target = ex.getRequestURI().getPath().substring(3); // after "/1/"
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body = body(ex);
    try {
      if (target.equals("account/info")) {
        json(ex, 200, new JSONObject().put("uid", 1).put("display_name", "Local User").put("quota_info",
            new JSONObject().put("quota", ALLOCATED).put("normal", Folders.used(root)).put("shared", 0)));
      } else if (target.startsWith("metadata/dropbox")) {
        // A "hash" parameter is ignored here, so an unchanged folder never gets Dropbox's 304.
        File f = file(target.substring(16));
        if (!f.exists()) json(ex, 404, new JSONObject().put("error", "not found"));
        else json(ex, 200, metadata(f, !"false".equals(q.get("list"))));
      } else if (target.startsWith("files/dropbox") && ex.getRequestMethod().equals("POST")) {
        Map.Entry<String, byte[]> part = multipartFile(ex, body);
        File dir = file(target.substring(13));
        dir.mkdirs();
        File f = new File(dir, part.getKey());
        Files.write(f.toPath(), part.getValue());
        json(ex, 200, metadata(f, false));
      } else if (target.startsWith("files/dropbox") || target.startsWith("thumbnails/dropbox")) {
        // Thumbnails come back as the file's own bytes here, where Dropbox sends a scaled-down
        // image.
        File f = file(target.substring(target.indexOf("dropbox") + 7));
        if (!f.isFile()) json(ex, 404, new JSONObject().put("error", "not found"));
        else replyFile(ex, f, "application/octet-stream");
      } else if (target.startsWith("media/dropbox")) {
        File f = file(target.substring(13));
        // The media link is only the files address, with no "expires" time, where Dropbox gives an
        // expiring link.
        if (!f.isFile()) json(ex, 404, new JSONObject().put("error", "not found"));
        else json(ex, 200, new JSONObject().put("url", base() + "/1/files/dropbox" + path(f)));
      } else if (target.equals("fileops/create_folder")) {
        File f = file(q.get("path"));
        if (f.exists()) {
          json(ex, 403, new JSONObject().put("error", "exists"));
        } else {
          f.mkdirs();
          json(ex, 200, metadata(f, false));
        }
      } else if (target.equals("fileops/delete")) {
        File f = file(q.get("path"));
        if (!f.exists()) {
          json(ex, 404, new JSONObject().put("error", "not found"));
        } else {
          JSONObject meta = metadata(f, false);
          Folders.delete(f);
          json(ex, 200, meta.put("is_deleted", true));
        }
      } else if (target.equals("fileops/move")) {
        File from = file(q.get("from_path"));
        File to = file(q.get("to_path"));
        if (!from.exists() || to.exists()) {
          json(ex, to.exists() ? 403 : 404, new JSONObject().put("error", "can't move"));
        } else {
          to.getParentFile().mkdirs();
          Files.move(from.toPath(), to.toPath());
          json(ex, 200, metadata(to, false));
        }
      } else {
        json(ex, 404, new JSONObject().put("error", "unknown call " + target));
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private JSONObject metadata(File f, boolean list) throws JSONException {
    SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    // "size" is always a plain byte count here, where Dropbox writes a readable size; there is
    // also no rev, thumb_exists or icon.
    JSONObject o = new JSONObject().put("path", path(f)).put("is_dir", f.isDirectory())
        .put("bytes", f.isFile() ? f.length() : 0).put("size", f.length() + " bytes")
        .put("modified", fmt.format(new Date(f.lastModified()))).put("root", "dropbox");
    if (f.isDirectory()) {
      long hash = 0;
      JSONArray contents = new JSONArray();
      File[] children = f.listFiles();
      if (children != null) {
        for (File c : children) {
          contents.put(metadata(c, false));
          hash = hash * 31 + c.getName().hashCode() + c.lastModified() + c.length();
        }
      }
      o.put("hash", Long.toHexString(hash));
      if (list) o.put("contents", contents);
    }
    return o;
  }
}
