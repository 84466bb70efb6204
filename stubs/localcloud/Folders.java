// Part of the local cloud stand-ins (DropboxServer, LocalBox, LocalDrive, FacebookServer,
// InstagramServer): what each does to the account's folder on this machine, the size of a tree, a
// copy and a delete of one, a file's content type.
package localcloud;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class Folders {
  private Folders() {}

  public static long used(File f) {
    if (f.isFile()) return f.length();
    long total = 0;
    File[] children = f.listFiles();
    if (children != null) for (File c : children) total += used(c);
    return total;
  }

  public static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      File[] children = from.listFiles();
      if (children != null) for (File c : children) copy(c, new File(to, c.getName()));
    } else {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** A file's content type, from its name. */
  public static String type(File f) {
    String t = URLConnection.guessContentTypeFromName(f.getName());
    if (t == null && f.getName().endsWith(".mp4")) t = "video/mp4";
    return t == null ? "application/octet-stream" : t;
  }

  public static void delete(File f) {
    File[] children = f.listFiles();
    if (children != null) for (File c : children) delete(c);
    f.delete();
  }
}
