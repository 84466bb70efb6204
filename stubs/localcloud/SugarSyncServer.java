// Stand-in for the SugarSync servers as the oldest cloud client calls them: the sign-in by user
// name and password (a token's address back), the user (quota and the special folders: Web
// Archive, Magic Briefcase, Mobile Photos; no synced workspaces), folders and their contents,
// new folders and files, file data up and down, deletes, and the registration of a new user, on
// 127.0.0.1 over a folder on this machine, resources named by their addresses. The program
// reaches it through the "server_api.sugarsync.com" and "server_provisioning-api.sugarsync.com"
// settings.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers SugarSync's XML API from one folder whose paths form the resource addresses, after a
 * sign-in whose tokens stay valid as long as the server runs.
 */
public class SugarSyncServer extends LocalServer {
  private static final String[] SPECIAL = {"webArchive", "Web Archive", "magicBriefcase", "Magic Briefcase",
      "mobilePhotos", "Mobile Photos"};
  private final Set<String> tokens = new HashSet<>();
  private final String user;
  private final String password;

  public SugarSyncServer(File root, String user, String password) throws IOException {
    super(root);
    this.user = user;
    this.password = password;
    for (int i = 1; i < SPECIAL.length; i += 2) new File(root, SPECIAL[i]).mkdirs();
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    byte[] raw = body(ex);
    String body = new String(raw, StandardCharsets.UTF_8);
    if (path.equals("/authorization")) {
      // Only the user name and password are compared; the access key fields that SugarSync's
      // sign-in also requires are not checked.
      if (user.equals(tag(body, "username")) && password.equals(tag(body, "password"))) {
        String token = base() + "/authorization/" + UUID.randomUUID();
        // Tokens are never removed from this set, so they do not expire as SugarSync's do.
        tokens.add(token);
        ex.getResponseHeaders().set("Location", token);
        reply(ex, 201, "application/xml", "");
      } else {
        reply(ex, 401, "text/plain", "Authorization required");
      }
    } else if (path.equals("/users")) {
      // No account is made here: any email but the configured user's gets 201.
      reply(ex, user.equals(tag(body, "email")) ? 400 : 201, "application/xml", "");
    } else if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
      reply(ex, 401, "text/plain", "Authorization required");
    } else if (path.equals("/user")) {
      StringBuilder me = new StringBuilder("<user><username>" + user + "</username><quota><limit>" + ALLOCATED
          + "</limit><usage>" + Folders.used(root) + "</usage></quota><workspaces>" + base()
          + "/workspaces</workspaces>");
      for (int i = 0; i < SPECIAL.length; i += 2) {
        me.append('<').append(SPECIAL[i]).append('>').append(ref("folder", new File(root, SPECIAL[i + 1])))
            .append("</").append(SPECIAL[i]).append('>');
      }
      xml(ex, 200, me.append("</user>").toString());
    } else if (path.equals("/workspaces")) {
      xml(ex, 200, "<collectionContents/>");
    } else if (path.startsWith("/folder/")) {
      folder(ex, method, path.substring(7), body);
    } else if (path.startsWith("/file/")) {
      boolean data = path.endsWith("/data");
      File f = file(data ? path.substring(5, path.length() - 5) : path.substring(5));
      if (!f.isFile()) {
        reply(ex, 404, "text/plain", "not found");
      } else if (method.equals("DELETE")) {
        f.delete();
        reply(ex, 204, "text/plain", "");
      } else if (method.equals("PUT")) {
        Files.write(f.toPath(), raw);
        reply(ex, 204, "text/plain", "");
      } else {
        replyFile(ex, f, "application/octet-stream");
      }
    } else {
      reply(ex, 404, "text/plain", "not found");
    }
  }

  private void folder(HttpExchange ex, String method, String path, String body) throws IOException {
    boolean contents = path.endsWith("/contents");
    File dir = file(contents ? path.substring(0, path.length() - 9) : path);
    if (!dir.isDirectory()) {
      reply(ex, 404, "text/plain", "not found");
    } else if (method.equals("DELETE")) {
      Folders.delete(dir);
      reply(ex, 204, "text/plain", "");
    } else if (method.equals("POST")) {
      boolean isFolder = body.contains("<folder>");
      File made = new File(dir, tag(body, "displayName"));
      if (isFolder) made.mkdirs();
      else Files.write(made.toPath(), new byte[0]);
      ex.getResponseHeaders().set("Location", ref(isFolder ? "folder" : "file", made));
      reply(ex, 201, "application/xml", "");
    } else if (!contents) {
      xml(ex, 200, "<folder><displayName>" + dir.getName() + "</displayName><ref>" + ref("folder", dir)
          + "</ref><contents>" + ref("folder", dir) + "/contents</contents></folder>");
    } else {
      // The paging and type-filter parameters of a contents request are ignored; the whole folder
      // is listed in one answer.
      StringBuilder list = new StringBuilder("<collectionContents>");
      SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
      File[] children = dir.listFiles();
      if (children != null) {
        for (File c : children) {
          String ref = ref(c.isDirectory() ? "folder" : "file", c);
          if (c.isDirectory()) {
            list.append("<collection type=\"folder\"><displayName>").append(c.getName()).append("</displayName><ref>")
                .append(ref).append("</ref><contents>").append(ref).append("/contents</contents></collection>");
          } else {
            String type = URLConnection.guessContentTypeFromName(c.getName());
            list.append("<file><displayName>").append(c.getName()).append("</displayName><ref>").append(ref)
                .append("</ref><size>").append(c.length()).append("</size><lastModified>")
                .append(time.format(new Date(c.lastModified()))).append("</lastModified><mediaType>")
                .append(type == null ? "application/octet-stream" : type).append("</mediaType><fileData>")
                .append(ref).append("/data</fileData></file>");
          }
        }
      }
      xml(ex, 200, list.append("</collectionContents>").toString());
    }
  }

  /** The address of a folder or file of the account. */
  private String ref(String kind, File f) {
    StringBuilder r = new StringBuilder(base()).append('/').append(kind);
    for (String part : path(f).split("/")) {
      if (!part.isEmpty()) r.append('/').append(URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20"));
    }
    return r.toString();
  }

  private static String tag(String xml, String name) {
    Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
    return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
  }

  private static void xml(HttpExchange ex, int code, String xml) throws IOException {
    reply(ex, code, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
  }
}
