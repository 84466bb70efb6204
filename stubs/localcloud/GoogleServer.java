// Stand-in for the Google servers as the oldest cloud client calls them: the account's sign-in by
// name and password (ClientLogin) or on Google's page (OAuth 1.0, the page accepting), and the
// Documents List feeds (account data, files, folders, a folder's contents, new folders and files,
// downloads, deletes), on 127.0.0.1 over a folder on this machine; ids are handed out per path.
// The program reaches it through the "server_www.google.com" and "server_docs.google.com"
// settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleServer extends LocalServer {
  private static final String NS = " xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'"
      + " xmlns:docs='http://schemas.google.com/docs/2007'";
  protected final Map<String, File> ids = new HashMap<>();
  private final Set<String> tokens = new HashSet<>();
  private final Map<String, String> callbacks = new HashMap<>();
  private final String user;
  private final String password;
  private int changestamp = 1;

  public GoogleServer(File root, String user, String password) throws IOException {
    super(root);
    this.user = user;
    this.password = password;
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body = body(ex);
    if (path.startsWith("/accounts/")) {
      account(ex, path.substring(10), q, body);
      return;
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    // Google's servers check each OAuth 1.0 request's signature, but this stub checks none. Any
    // string that token() has handed out passes, whether it was an Auth value, a request token, a
    // secret or a verifier.
    if (!tokens.contains(auth == null ? q.get("oauth_token") : auth.replace("GoogleLogin auth=", ""))) {
      reply(ex, 401, "text/plain", "Token invalid");
      return;
    }
    if (!feeds(ex, ex.getRequestMethod(), path, body)) reply(ex, 404, "text/plain", "not found");
  }

  /** Answers a signed-in call to the account's feeds; false when there is no such feed. */
  protected boolean feeds(HttpExchange ex, String method, String path, byte[] body) throws IOException {
    if (path.equals("/feeds/metadata/default")) {
      atom(ex, 200, "<entry" + NS + "><gd:quotaBytesTotal>" + ALLOCATED + "</gd:quotaBytesTotal><gd:quotaBytesUsed>"
          + Folders.used(root) + "</gd:quotaBytesUsed><docs:largestChangestamp value='" + changestamp
          + "'/><docs:maxUploadSize kind='file'>" + ALLOCATED + "</docs:maxUploadSize></entry>");
    } else if (path.startsWith("/feeds/download/")) {
      File f = ids.get(path.substring(16));
      if (f == null || !f.isFile()) reply(ex, 404, "text/plain", "not found");
      else replyFile(ex, f, "application/octet-stream");
    } else if (path.startsWith("/feeds/default/private/full")) {
      docs(ex, method, path.substring(27), body);
    } else {
      return false;
    }
    return true;
  }

  private void account(HttpExchange ex, String call, Map<String, String> q, byte[] body) throws IOException {
    if (call.equals("ClientLogin")) {
      Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
      if (user.equals(form.get("Email")) && password.equals(form.get("Passwd"))) {
        reply(ex, 200, "text/plain", "SID=local\nLSID=local\nAuth=" + token() + "\n");
      } else {
        reply(ex, 403, "text/plain", "Error=BadAuthentication\n");
      }
    } else if (call.equals("OAuthGetRequestToken")) {
      String token = token();
      callbacks.put(token, URLDecoder.decode(q.get("oauth_callback"), StandardCharsets.UTF_8));
      reply(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + token());
    } else if (call.equals("OAuthAuthorizeToken")) {
      // the sign-in page: it accepts
      ex.getResponseHeaders().set("Location", callbacks.get(q.get("oauth_token")) + "?oauth_verifier=" + token()
          + "&oauth_token=" + q.get("oauth_token"));
      reply(ex, 302, "text/html", "");
    } else if (call.equals("OAuthGetAccessToken") && tokens.contains(q.get("oauth_verifier"))) {
      reply(ex, 200, "text/plain", "oauth_token=" + token() + "&oauth_token_secret=" + token());
    } else {
      reply(ex, 400, "text/plain", "Error=Unknown");
    }
  }

  /** After ".../private/full": "" all files, "/-/folder" all folders, "/<kind>:<id>[/contents]". */
  private void docs(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
    // Google's feeds come in pages with a next link, but here every matching entry comes in this
    // one feed, with no paging links.
    StringBuilder feed = new StringBuilder("<feed" + NS + ">");
    if (rest.isEmpty() || rest.equals("/-/folder")) {
      if (method.equals("POST")) {
        made(ex, root, body);
        return;
      }
      list(feed, root, rest.isEmpty() ? 1 : 2, true);
    } else {
      File f = ids.get(rest.substring(rest.indexOf(':') + 1).replace("/contents", ""));
      if (f == null || !f.exists()) {
        reply(ex, 404, "text/plain", "not found");
        return;
      } else if (method.equals("DELETE")) {
        // The Documents List API moves a deleted entry to the trash unless asked to delete it for
        // good. This stub removes the file, or the whole folder tree, from disk at once.
        Folders.delete(f);
        changed();
        reply(ex, 200, "text/plain", "");
        return;
      } else if (method.equals("POST")) {
        made(ex, f, body);
        return;
      }
      list(feed, f, 3, false);
    }
    atom(ex, 200, feed.append("</feed>").toString());
  }

  /** A folder (an entry naming that kind) or a file (its content, named by the Slug) made there. */
  private void made(HttpExchange ex, File dir, byte[] body) throws IOException {
    String text = new String(body, StandardCharsets.UTF_8);
    File f;
    if (text.contains("docs/2007#folder")) {
      Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(text);
      title.find();
      f = new File(dir, title.group(1));
      f.mkdirs();
    } else {
      f = new File(dir, URLDecoder.decode(ex.getRequestHeaders().getFirst("Slug"), StandardCharsets.UTF_8));
      Files.write(f.toPath(), body);
    }
    changed();
    atom(ex, 201, entry(f, new StringBuilder()).toString().replace("<entry>", "<entry" + NS + ">"));
  }

  /** Entries of the folder: 1 files below it, 2 folders below it, 3 what it holds. */
  private void list(StringBuilder feed, File dir, int which, boolean below) {
    File[] children = dir.listFiles();
    if (children == null) return;
    for (File c : children) {
      if (which == 3 || (which == 1) != c.isDirectory()) entry(c, feed);
      if (below && c.isDirectory()) list(feed, c, which, true);
    }
  }

  private StringBuilder entry(File f, StringBuilder out) {
    String kind = f.isDirectory() ? "folder" : "file";
    String id = id(f);
    String type = URLConnection.guessContentTypeFromName(f.getName());
    out.append("<entry><updated>").append(utc(f.lastModified())).append("</updated>")
        .append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#")
        .append(kind).append("' label='").append(kind).append("'/><title>").append(f.getName()).append("</title>")
        .append("<content type='").append(type == null ? "application/octet-stream" : type).append("' src='")
        .append(base()).append("/feeds/download/").append(id).append("'/>")
        .append("<link rel='self' href='").append(base()).append("/feeds/default/private/full/").append(kind)
        .append("%3A").append(id).append("'/>");
    if (!f.getParentFile().equals(root)) {
      out.append("<link rel='http://schemas.google.com/docs/2007#parent' href='").append(base())
          .append("/feeds/default/private/full/folder%3A").append(id(f.getParentFile())).append("'/>");
    }
    return out.append("<gd:resourceId>").append(kind).append(':').append(id).append("</gd:resourceId><gd:quotaBytesUsed>")
        .append(f.isFile() ? f.length() : 0).append("</gd:quotaBytesUsed></entry>");
  }

  /** The account changed: its changestamp moves on. */
  protected void changed() {
    changestamp++;
  }

  protected String id(File f) {
    for (Map.Entry<String, File> e : ids.entrySet()) if (e.getValue().equals(f)) return e.getKey();
    String id = "d" + (1000 + ids.size());
    ids.put(id, f);
    return id;
  }

  /** A token of the account, as the phone's account service gets one for it. */
  public String token() {
    String t = UUID.randomUUID().toString().replace("-", "");
    tokens.add(t);
    return t;
  }

  protected static void atom(HttpExchange ex, int code, String xml) throws IOException {
    reply(ex, code, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>" + xml);
  }
}
