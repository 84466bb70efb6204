// Stand-in for the OneDrive servers behind the old Android Microsoft Graph SDK: the drive is the
// folder "onedrive-server" in the app's files folder on this machine. An item's id is its path
// under that folder ("root" for the folder itself). When the folder is missing the service can't
// be reached, and every request fails with ServiceNotAvailable.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

final class LocalDrive {
  /** Space the local account offers. */
  static final long TOTAL = 5L * 1024 * 1024 * 1024;

  private LocalDrive() {}

  static File root() {
    return new File(BaseApp.getAppContext().getFilesDir(), "onedrive-server");
  }

  /** The drive folder, or ServiceNotAvailable when it can't be reached. */
  static File reach() {
    File root = root();
    if (!root.isDirectory()) {
      throw Unavailable.error();
    }
    return root;
  }

  /** "root", "items/<id>", each followed by any number of ":/<path>:". */
  static File resolve(String address) {
    File root = reach();
    String[] parts = address.split(":");
    File f = parts[0].startsWith("items/") ? item(root, parts[0].substring(6)) : root;
    for (int i = 1; i < parts.length; i++) {
      if (parts[i].startsWith("/")) f = new File(f, parts[i].substring(1));
    }
    return f;
  }

  static File item(File root, String id) {
    return id == null || id.equals("root") ? root : new File(root, id);
  }

  static File existing(String address) {
    File f = resolve(address);
    if (!f.exists()) {
      throw new ClientException("Item not found", null, GraphErrorCodes.ItemNotFound);
    }
    return f;
  }

  static DriveItem toItem(File f) {
    File root = root();
    DriveItem item = new DriveItem();
    item.id = id(root, f);
    item.name = f.getName();
    item.size = f.isDirectory() ? localcloud.Folders.used(f) : f.length();
    Calendar modified = Calendar.getInstance();
    modified.setTimeInMillis(f.lastModified());
    item.createdDateTime = modified;
    item.lastModifiedDateTime = modified;
    if (f.isDirectory()) item.folder = new Folder();
    item.parentReference = new ItemReference();
    item.parentReference.id = id(root, f.getParentFile());
    if (!f.isDirectory()) {
      ThumbnailSet set = new ThumbnailSet();
      set.large = new Thumbnail();
      set.large.url = f.toURI().toString();
      item.thumbnails = new ThumbnailSetCollectionPage(Collections.singletonList(set));
    }
    return item;
  }

  static List<DriveItem> children(File dir) {
    List<DriveItem> items = new ArrayList<>();
    File[] files = dir.listFiles();
    if (files != null) for (File c : files) items.add(toItem(c));
    return items;
  }

  static String id(File root, File f) {
    if (f.equals(root)) return "root";
    return root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
  }
}
