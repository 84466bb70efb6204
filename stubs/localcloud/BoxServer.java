// Stand-in for the Box servers as the oldest cloud client calls them: the sign-in page (it
// accepts, sending the browser back to the app with a code), the token call, the v2 API (user,
// folder items, folders, file content, thumbnails, deletes, uploads) and the v1 REST calls
// (sign-in and registration by user name and password), on 127.0.0.1 over a folder on this
// machine. Ids are handed out per path, "0" being the top folder. The program reaches it through
// the "server_account.box.com", "server_api.box.com", "server_upload.box.com" and
// "server_www.box.net" settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BoxServer extends LocalServer {
  private final Map<String, File> files = new HashMap<>();
  private final Set<String> tokens = new HashSet<>();
  private final String user;
  private final String password;

  /** The account of that user (the v1 sign-in's login and password). */
  public BoxServer(File root, String user, String password) throws IOException {
    super(root);
    this.user = user;
    this.password = password;
    files.put("0", root);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body = body(ex);
    try {
      if (path.equals("/api/oauth2/authorize")) {
        // the sign-in page: it accepts
        String to = q.get("redirect_uri") + "?code=" + newToken() + "&state=" + q.get("state");
        ex.getResponseHeaders().set("Location", to);
        reply(ex, 302, "text/html", "");
      } else if (path.equals("/oauth2/token")) {
        Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
        // All tokens (codes, access tokens and refresh tokens) share one set and none is ever
        // removed or expires, so a code or an access token can be exchanged any number of times,
        // unlike Box, where a code is single-use and short-lived and tokens expire.
        String given = form.containsKey("code") ? form.get("code") : form.get("refresh_token");
        if (!tokens.contains(given)) {
          json(ex, 400, new JSONObject().put("error", "invalid_grant"));
        } else {
          json(ex, 200, new JSONObject().put("access_token", newToken()).put("refresh_token", newToken())
              .put("expires_in", 3600).put("token_type", "bearer"));
        }
      } else if (path.equals("/api/1.0/rest")) {
        v1(ex, q);
      } else if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
        json(ex, 401, new JSONObject().put("type", "error").put("status", 401));
      } else if (path.equals("/api/2.0/files/content")) {
        Map.Entry<String, byte[]> part = multipartFile(ex, body);
        JSONObject attributes = new JSONObject(formField(body, "attributes"));
        File f = new File(files.get(attributes.getJSONObject("parent").getString("id")), attributes.getString("name"));
        Files.write(f.toPath(), part.getValue());
        json(ex, 201, new JSONObject().put("total_count", 1).put("entries", new JSONArray().put(item(f))));
      } else {
        v2(ex, path.substring("/2.0/".length()).split("/"), body);
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private void v2(HttpExchange ex, String[] at, byte[] body) throws IOException, JSONException {
    String method = ex.getRequestMethod();
    File f = at.length > 1 ? files.get(at[1]) : null;
    if (at[0].equals("users")) {
      json(ex, 200, new JSONObject().put("type", "user").put("login", user).put("space_amount", ALLOCATED)
          .put("space_used", Folders.used(root)).put("max_upload_size", ALLOCATED));
    } else if (at[0].equals("folders") && at.length == 1) {
      JSONObject asked = new JSONObject(new String(body, StandardCharsets.UTF_8));
      File parent = files.get(asked.getJSONObject("parent").getString("id"));
      File dir = new File(parent, asked.getString("name"));
      if (dir.exists()) {
        json(ex, 409, new JSONObject().put("type", "error").put("code", "item_name_in_use")
            .put("context_info", new JSONObject().put("conflicts", new JSONArray().put(item(dir)))));
      } else {
        dir.mkdirs();
        json(ex, 201, item(dir));
      }
    } else if (f == null || !f.exists()) {
      json(ex, 404, new JSONObject().put("type", "error").put("status", 404));
    } else if (method.equals("DELETE")) {
      Folders.delete(f);
      reply(ex, 204, "application/json", "");
    } else if (at.length > 2 && at[2].equals("items")) {
      JSONArray entries = new JSONArray();
      // Every child is returned in one response whatever limit or offset the request carries,
      // unlike Box, which pages folder items.
      File[] children = f.listFiles();
      if (children != null) for (File c : children) entries.put(item(c));
      json(ex, 200, new JSONObject().put("total_count", entries.length()).put("entries", entries));
    } else if (at.length > 2) { // content, thumbnail.png
      // The thumbnail path returns the file's own bytes unscaled, unlike Box, which returns a
      // rendered image.
      replyFile(ex, f, "application/octet-stream");
    } else {
      json(ex, 200, item(f));
    }
  }

  private void v1(HttpExchange ex, Map<String, String> q) throws IOException {
    String status;
    String token = "";
    if ("register_new_user".equals(q.get("action"))) {
      status = user.equals(q.get("login")) ? "email_already_registered"
          : q.get("login").contains("@") ? "successful_register" : "email_invalid";
    } else if (user.equals(q.get("login")) && password.equals(q.get("password"))) {
      status = "logged";
      token = newToken();
    } else {
      status = "not_logged_in";
    }
    reply(ex, 200, "text/xml", "<?xml version='1.0' encoding='UTF-8' ?><response><status>" + status
        + "</status><auth_token>" + token + "</auth_token></response>");
  }

  /** A file's or folder's entry, its id handed out on first sight. */
  private JSONObject item(File f) throws JSONException {
    String id = null;
    for (Map.Entry<String, File> e : files.entrySet()) if (e.getValue().equals(f)) id = e.getKey();
    if (id == null) {
      id = String.valueOf(1000 + files.size());
      files.put(id, f);
    }
    return new JSONObject().put("type", f.isDirectory() ? "folder" : "file").put("id", id)
        .put("name", f.getName()).put("size", f.isFile() ? f.length() : Folders.used(f));
  }

  private String newToken() {
    String t = UUID.randomUUID().toString();
    tokens.add(t);
    return t;
  }

  /** A plain field of a multipart/form-data body. */
  private static String formField(byte[] body, String name) {
    String text = new String(body, StandardCharsets.UTF_8);
    int at = text.indexOf("name=\"" + name + "\"");
    int start = text.indexOf("\r\n\r\n", at) + 4;
    return text.substring(start, text.indexOf("\r\n--", start));
  }
}
