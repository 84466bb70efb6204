// Stand-in for the Box servers behind the Box Android SDK: the account's files are the folder
// "box-server" in the app's files folder on this machine. An item's id is its path under that
// folder ("0" for the folder itself, as Box names the root). When the folder is missing the
// service can't be reached, and every request fails with BoxException.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.Date;

public final class LocalBox {
  /** Space the local account offers. */
  public static final long TOTAL = 10L * 1024 * 1024 * 1024;

  private LocalBox() {}

  public static File root() {
    return new File(BaseApp.getAppContext().getFilesDir(), "box-server");
  }

  public static File reach() throws BoxException {
    File root = root();
    if (!root.isDirectory()) {
      throw new BoxException("Box can't be reached", 0);
    }
    return root;
  }

  public static File file(String id) throws BoxException {
    File root = reach();
    return id == null || id.equals("0") ? root : new File(root, id);
  }

  public static File existing(String id) throws BoxException {
    File f = file(id);
    if (!f.exists()) {
      throw new BoxException("Not found", 404);
    }
    return f;
  }

  /** A new entry in the folder; a name in use fails with 409, as on Box. */
  public static File free(String folderId, String name) throws BoxException {
    File f = new File(existing(folderId), name);
    if (f.exists()) {
      throw new BoxException("Item with the same name already exists", 409);
    }
    return f;
  }

  public static String id(File f) {
    File root = root();
    if (f.equals(root)) return "0";
    return root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
  }

  public static BoxItem item(File f) {
    return item(f, null);
  }

  public static BoxItem item(File f, String link) {
    Date date = new Date(f.lastModified());
    BoxFolder parent = f.equals(root()) ? null
        : new BoxFolder(id(f.getParentFile()), f.getParentFile().getName(), 0L, date, date, null, null);
    if (f.isDirectory()) {
      return new BoxFolder(id(f), f.getName(), localcloud.Folders.used(f), date, date, parent, link);
    }
    return new BoxFile(id(f), f.getName(), f.length(), date, date, parent, link);
  }
}
