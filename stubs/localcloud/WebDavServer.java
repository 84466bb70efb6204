// Stand-in for the AirStash device's WebDAV server as the oldest cloud client calls it: PROPFIND
// (depth 0 and 1), GET, PUT, DELETE and MKCOL under /files/, on 127.0.0.1 over a folder on this
// machine, with absolute hrefs, "httpd/unix-directory" folders and decimal etags as the device
// gives them (a folder's href has no closing slash, but the top folder's). The program reaches it through the "server_airstash.net" setting.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WebDavServer extends LocalServer {

  public WebDavServer(File root) throws IOException {
    super(root);
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (!path.startsWith("/files")) {
      reply(ex, 404, "text/plain", "not found");
      return;
    }
    File f = file(path.substring(6));
    byte[] body = body(ex);
    switch (ex.getRequestMethod()) {
      case "PROPFIND": {
        if (!f.exists()) {
          reply(ex, 404, "text/plain", "not found");
          return;
        }
        String depth = ex.getRequestHeaders().getFirst("Depth");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
        response(xml, f);
        File[] children = f.listFiles();
        if (!"0".equals(depth) && children != null) for (File c : children) response(xml, c);
        reply(ex, 207, "text/xml; charset=utf-8", xml.append("</D:multistatus>").toString());
        return;
      }
      case "GET":
      case "HEAD":
        if (!f.isFile()) reply(ex, 404, "text/plain", "not found");
        else replyFile(ex, f, type(f));
        return;
      case "PUT": {
        boolean existed = f.exists();
        if (!f.getParentFile().isDirectory()) {
          reply(ex, 409, "text/plain", "no parent folder");
          return;
        }
        Files.write(f.toPath(), body);
        reply(ex, existed ? 204 : 201, "text/plain", "");
        return;
      }
      case "MKCOL":
        if (f.exists()) reply(ex, 405, "text/plain", "exists");
        else if (!f.getParentFile().isDirectory()) reply(ex, 409, "text/plain", "no parent folder");
        else {
          f.mkdir();
          reply(ex, 201, "text/plain", "");
        }
        return;
      case "DELETE":
        if (!f.exists()) reply(ex, 404, "text/plain", "not found");
        else {
          Folders.delete(f);
          reply(ex, 201, "text/plain", ""); // the device's answer to a delete
        }
        return;
      default:
        reply(ex, 405, "text/plain", "not allowed");
    }
  }

  private void response(StringBuilder xml, File f) {
    String href;
    try {
      href = base() + new URI(null, null, "/files" + path(f), null).toASCIIString();
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
    if (f.equals(root)) href = base() + "/files/";
    SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    http.setTimeZone(TimeZone.getTimeZone("UTC"));
    xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>")
        .append("<D:getcontenttype>").append(f.isDirectory() ? "httpd/unix-directory" : type(f)).append("</D:getcontenttype>")
        .append("<D:getetag>\"").append(Math.abs((long) f.getName().hashCode() * 31 + f.lastModified() + f.length()))
        .append("\"</D:getetag><D:getlastmodified>").append(http.format(new Date(f.lastModified())))
        .append("</D:getlastmodified>");
    if (f.isFile()) xml.append("<D:getcontentlength>").append(f.length()).append("</D:getcontentlength><D:resourcetype/>");
    else xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
    xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
  }

  private static String type(File f) {
    String t = URLConnection.guessContentTypeFromName(f.getName());
    return t != null ? t : "application/octet-stream";
  }
}
