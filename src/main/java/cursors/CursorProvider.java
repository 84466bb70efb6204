package cursors;

import android.database.Cursor;

import app.files.metadata.FileMetadataStore;
import app.permission.StorageManager2;

import model.FileCategory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cursors over the recently opened files, one per file category, for the recent files tabs.
 */
public class CursorProvider {

  /** Most recent files listed per category. */
  private static final int RECENT_LIMIT = 100;

  private static final FileCategory[] CATEGORIES = {
      FileCategory.IMAGE, FileCategory.VIDEO, FileCategory.AUDIO, FileCategory.DOCUMENTS,
      FileCategory.ZIP, FileCategory.APPS, FileCategory.MISC
  };

  private static CursorProvider instance;

  public static synchronized CursorProvider getInstance() {
    if (instance == null) {
      instance = new CursorProvider();
    }
    return instance;
  }

  /**
   * ALL, then every category with at least one recent file.
   */
  public Map<FileCategory, Cursor> getFileCursors() {
    FileMetadataStore store = StorageManager2.getInstance().getMetadataStore();
    Map<FileCategory, Cursor> cursors = new LinkedHashMap<>();
    cursors.put(FileCategory.ALL, store.queryRecentByType(FileCategory.ALL, RECENT_LIMIT));
    addNonEmpty(store, cursors, false);
    return cursors;
  }

  /**
   * Same as getFileCursors without photos, videos and music; ALL then holds the other files only.
   */
  public Map<FileCategory, Cursor> getNonMediaFileCursors() {
    FileMetadataStore store = StorageManager2.getInstance().getMetadataStore();
    Map<FileCategory, Cursor> cursors = new LinkedHashMap<>();
    cursors.put(FileCategory.ALL, store.queryRecentFiles(RECENT_LIMIT));
    addNonEmpty(store, cursors, true);
    return cursors;
  }

  private void addNonEmpty(FileMetadataStore store, Map<FileCategory, Cursor> cursors, boolean excludeMedia) {
    for (FileCategory category : CATEGORIES) {
      if (excludeMedia && (category == FileCategory.IMAGE || category == FileCategory.VIDEO
          || category == FileCategory.AUDIO)) {
        continue;
      }
      Cursor cursor = store.queryRecentByType(category, RECENT_LIMIT);
      if (cursor.getCount() > 0) {
        cursors.put(category, cursor);
      } else {
        cursor.close();
      }
    }
  }
}
