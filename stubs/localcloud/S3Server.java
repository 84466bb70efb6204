// Stand-in for Amazon S3 as the oldest cloud client calls it through the AWS SDK: the REST calls
// (list buckets, create a bucket, list, put, multipart upload, get, head and delete objects) with
// path-style addresses, on 127.0.0.1 over a folder on this machine (a bucket is a folder, a key a
// file). It answers only the access key it is given; signatures are not checked. The program
// reaches it through the "server_s3.amazonaws.com" setting.
package localcloud;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves S3's REST calls from one folder per bucket, covering only part of S3's behaviour: each
 * request is dispatched by method, bucket and key, and multipart parts stay in memory until their
 * upload completes.
 */
public class S3Server extends LocalServer {
  private static final String NS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";
  private final String accessKey;
  private final Map<String, Map<Integer, byte[]>> uploads = new HashMap<>();

  /** The account of the given access key (its id is also the owner's). */
  public S3Server(File root, String accessKey) throws IOException {
    super(root);
    this.accessKey = accessKey;
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String query = ex.getRequestURI().getRawQuery();
    Map<String, String> q = query(query);
    String given = auth != null ? auth : q.containsKey("AWSAccessKeyId") ? q.get("AWSAccessKeyId") : q.get("X-Amz-Credential");
    if (given == null || !given.contains(accessKey)) {
      error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
      return;
    }
    String path = ex.getRequestURI().getPath();
    int slash = path.indexOf('/', 1);
    String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
    String key = slash < 0 ? "" : path.substring(slash + 1);
    String method = ex.getRequestMethod();
    byte[] body = body(ex);
    if (isChunked(ex)) body = unchunk(body);
    File dir = new File(root, bucket);
    if (bucket.isEmpty()) {
      listBuckets(ex);
    } else if (key.isEmpty()) {
      if (method.equals("PUT")) {
        dir.mkdirs();
        reply(ex, 200, "application/xml", "");
      } else if (!dir.isDirectory()) {
        error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
      } else if (method.equals("DELETE")) {
        Folders.delete(dir);
        reply(ex, 204, "application/xml", "");
      } else {
        listObjects(ex, bucket, dir, q);
      }
    } else if (!dir.isDirectory()) {
      error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
    } else {
      object(ex, method, bucket, key, new File(dir, key), q, body);
    }
  }

  private void object(HttpExchange ex, String method, String bucket, String key, File f, Map<String, String> q, byte[] body)
      throws IOException {
    if (method.equals("POST") && q.containsKey("uploads")) {
      String id = Long.toHexString(System.nanoTime());
      uploads.put(id, new HashMap<>());
      reply(ex, 200, "application/xml", "<InitiateMultipartUploadResult" + NS + "><Bucket>" + bucket + "</Bucket><Key>"
          + esc(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
    } else if (method.equals("PUT") && q.containsKey("uploadId")) {
      // An upload id that was never handed out makes this throw, so the caller gets a 500 rather
      // than the NoSuchUpload error that S3 sends.
      uploads.get(q.get("uploadId")).put(Integer.parseInt(q.get("partNumber")), body);
      ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
      reply(ex, 200, "application/xml", "");
    } else if (method.equals("POST") && q.containsKey("uploadId")) {
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      // The part list in the completion request's body is not read: every part received is joined
      // in part-number order, whereas S3 uses only the parts that list names.
      Map<Integer, byte[]> parts = uploads.remove(q.get("uploadId"));
      for (int n : new java.util.TreeSet<>(parts.keySet())) all.write(parts.get(n));
      write(f, all.toByteArray());
      // This ETag is the MD5 of the whole content, unlike S3, whose multipart ETags end in "-" and
      // the part count.
      reply(ex, 200, "application/xml", "<CompleteMultipartUploadResult" + NS + "><Location>" + base() + "/" + bucket + "/"
          + esc(key) + "</Location><Bucket>" + bucket + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + md5(all.toByteArray())
          + "\"</ETag></CompleteMultipartUploadResult>");
    } else if (method.equals("DELETE") && q.containsKey("uploadId")) {
      uploads.remove(q.get("uploadId"));
      reply(ex, 204, "application/xml", "");
    } else if (method.equals("PUT")) {
      write(f, body);
      ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
      reply(ex, 200, "application/xml", "");
    } else if (method.equals("DELETE")) {
      Folders.delete(f);
      reply(ex, 204, "application/xml", "");
    } else if (!f.isFile()) {
      error(ex, 404, "NoSuchKey", "The specified key does not exist.");
    } else {
      byte[] data = Files.readAllBytes(f.toPath());
      ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
      ex.getResponseHeaders().set("Last-Modified", http(f.lastModified()));
      reply(ex, 200, type(f), data);
    }
  }

  private void listBuckets(HttpExchange ex) throws IOException {
    StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult" + NS + ">" + owner() + "<Buckets>");
    File[] dirs = root.listFiles(File::isDirectory);
    if (dirs != null) {
      for (File d : dirs) {
        xml.append("<Bucket><Name>").append(d.getName()).append("</Name><CreationDate>").append(utc(d.lastModified()))
            .append("</CreationDate></Bucket>");
      }
    }
    reply(ex, 200, "application/xml", xml.append("</Buckets></ListAllMyBucketsResult>").toString());
  }

  /**
   * The delimiter parameter is ignored, so keys are never rolled up into CommonPrefixes as S3
   * does.
   */
  private void listObjects(HttpExchange ex, String bucket, File dir, Map<String, String> q) throws IOException {
    String prefix = q.getOrDefault("prefix", "");
    String marker = q.getOrDefault("marker", "");
    // Any max-keys value is honoured here, while S3 returns at most 1000 keys per page.
    int max = q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 1000;
    List<File> files = new ArrayList<>();
    collect(dir, files);
    StringBuilder xml = new StringBuilder();
    int count = 0;
    boolean truncated = false;
    String last = "";
    for (File f : files) {
      String key = dir.toURI().relativize(f.toURI()).getPath();
      if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) continue;
      if (count == max) {
        truncated = max > 0;
        break;
      }
      count++;
      last = key;
      xml.append("<Contents><Key>").append(esc(key)).append("</Key><LastModified>").append(utc(f.lastModified()))
          .append("</LastModified><ETag>&quot;").append(md5(Files.readAllBytes(f.toPath()))).append("&quot;</ETag><Size>")
          .append(f.length()).append("</Size><StorageClass>STANDARD</StorageClass>").append(owner()).append("</Contents>");
    }
    // NextMarker is sent on every truncated page here, whereas S3's version 1 listing sends it
    // only when a delimiter was given.
    reply(ex, 200, "application/xml", "<ListBucketResult" + NS + "><Name>" + bucket + "</Name><Prefix>" + esc(prefix)
        + "</Prefix><Marker>" + esc(marker) + "</Marker>" + (truncated ? "<NextMarker>" + esc(last) + "</NextMarker>" : "")
        + "<MaxKeys>" + max + "</MaxKeys><IsTruncated>" + truncated + "</IsTruncated>" + xml + "</ListBucketResult>");
  }

  private static void collect(File dir, List<File> out) {
    File[] children = dir.listFiles();
    if (children == null) return;
    java.util.Arrays.sort(children);
    for (File c : children) {
      if (c.isDirectory()) collect(c, out);
      else out.add(c);
    }
  }

  private String owner() {
    return "<Owner><ID>" + accessKey.toLowerCase(Locale.ROOT) + "0000</ID><DisplayName>local</DisplayName></Owner>";
  }

  private static void write(File f, byte[] data) throws IOException {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
  }

  private static boolean isChunked(HttpExchange ex) {
    String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
    String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
    return (sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"));
  }

  /** The data of an aws-chunked body: "size;chunk-signature=...\r\n" data "\r\n", ..., size 0. */
  private static byte[] unchunk(byte[] body) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int at = 0;
    while (at < body.length) {
      int eol = at;
      while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
      String head = new String(body, at, eol - at, StandardCharsets.US_ASCII);
      int size = Integer.parseInt(head.split(";")[0].trim(), 16);
      if (size == 0) break;
      out.write(body, eol + 2, size);
      at = eol + 2 + size + 2;
    }
    return out.toByteArray();
  }

  private static void error(HttpExchange ex, int code, String name, String message) throws IOException {
    reply(ex, code, "application/xml", "<Error><Code>" + name + "</Code><Message>" + message
        + "</Message><RequestId>1</RequestId><HostId>local</HostId></Error>");
  }

  private static String type(File f) {
    String t = URLConnection.guessContentTypeFromName(f.getName());
    return t != null ? t : "application/octet-stream";
  }

  private static String md5(byte[] data) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String http(long time) {
    SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(time));
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
