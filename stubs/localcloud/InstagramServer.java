// Stand-in for Instagram's servers as the middle Instagram adapter calls them, on 127.0.0.1 over a
// folder on this machine whose files are the user's posts (an image, or a video): the sign-in page
// (it accepts at once, or denies when set to, and sends the browser back to the app's redirect address with a code, or the error), the
// exchange of that code for a token, the user's recent media and the media files. The program
// reaches it through the "instagram_url" setting.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramServer extends LocalServer {
  /** The id of the account's user. */
  public static final String USER = "1574083";

  /** When set, the sign-in page answers as when the user denies the app: the redirect carries an error, not a code. */
  public volatile boolean denies;
  /** How many code-for-token exchanges the server was asked for. */
  public volatile int exchanges;

  private final Set<String> codes = new HashSet<>();
  private final Set<String> tokens = new HashSet<>();

  public InstagramServer(File root) throws IOException {
    super(root);
  }

  @Override
  protected synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = query(ex.getRequestURI().getRawQuery());
    try {
      if (path.startsWith("/oauth/authorize")) {
        String code = UUID.randomUUID().toString();
        codes.add(code);
        ex.getResponseHeaders().set("Location", query.get("redirect_uri") + (denies
            ? "?error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request."
            : "?code=" + code));
        reply(ex, 302, "text/plain", "");
      } else if (path.startsWith("/oauth/access_token")) {
        exchanges++;
        query.putAll(query(new String(body(ex), StandardCharsets.UTF_8)));
        if (!codes.remove(query.get("code"))) {
          json(ex, 400, new JSONObject().put("error_type", "OAuthException").put("code", 400)
              .put("error_message", "Matching code was not found or was already used."));
          return;
        }
        String token = USER + "." + UUID.randomUUID();
        tokens.add(token);
        json(ex, 200, new JSONObject().put("access_token", token).put("user", new JSONObject()
            .put("id", USER).put("username", "local.user").put("full_name", "Local User")));
      } else if (path.startsWith("/media/")) {
        File f = file(decode(path.substring(6)));
        if (f.isFile()) replyFile(ex, f, Folders.type(f));
        else reply(ex, 404, "text/plain", "not found");
      } else if (!tokens.contains(query.get("access_token"))) {
        json(ex, 400, new JSONObject().put("meta", new JSONObject().put("code", 400)
            .put("error_type", "OAuthAccessTokenException").put("error_message", "The access_token provided is invalid.")));
      } else if (path.equals("/v1/users/" + USER + "/media/recent/") || path.equals("/v1/users/self/media/recent/")) {
        json(ex, 200, new JSONObject().put("pagination", new JSONObject()).put("data", recent())
            .put("meta", new JSONObject().put("code", 200)));
      } else {
        reply(ex, 404, "text/plain", "not found");
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  private JSONArray recent() throws JSONException {
    JSONArray data = new JSONArray();
    File[] posts = root.listFiles(File::isFile);
    if (posts == null) return data;
    Arrays.sort(posts);
    for (File post : posts) {
      String url = base() + "/media/" + URLEncoder.encode(post.getName(), StandardCharsets.UTF_8).replace("+", "%20");
      JSONObject resolution = new JSONObject().put("standard_resolution", new JSONObject().put("url", url));
      boolean video = Folders.type(post).startsWith("video/");
      data.put(new JSONObject().put("id", post.getName().hashCode() + "_" + USER).put("type", video ? "video" : "image")
          .put(video ? "videos" : "images", resolution));
    }
    return data;
  }
}
