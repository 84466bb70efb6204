package path;

import com.google.firebase.FirebaseApp;
import com.valtalix.mz.BaseApp;

import model.FileCategory;
import model.JunkType;
import model.WhatsAppMediaType;

/**
 * Gives the fixed English labels that reports use for file categories, junk types and WhatsApp
 * media, and tells whether push messaging can be used.
 */
public class PathResolver {

  private static PathResolver instance;

  public static PathResolver getInstance() {
    if (instance == null) instance = new PathResolver();
    return instance;
  }

  /**
   * Push messaging needs a configured Firebase app; without one there is no token to fetch.
   */
  public boolean isMessagingEnabled() {
    return !FirebaseApp.getApps(BaseApp.getAppContext()).isEmpty();
  }

  /**
   * Any category not listed, FOLDER included, is "Folder". A null category throws.
   */
  public String getTypeName(FileCategory category) {
    switch (category) {
      case IMAGE:
        return "Photos";
      case AUDIO:
        return "Music";
      case VIDEO:
        return "Videos";
      case DOCUMENTS:
        return "Documents";
      case APPS:
        return "Apps";
      case ZIP:
        return "Zipped Files";
      case MISC:
        return "Miscellaneous Files";
      default:
        return "Folder";
    }
  }

  public String resolvePath(JunkType junkType) {
    switch (junkType) {
      case TEMP_FILES:
        return "Temp Files";
      case CACHE_JUNK:
        return "Cache Junk";
      case RESIDUAL_JUNK:
        return "Residual Junk";
      default:
        return "Obsolete APK";
    }
  }

  public String resolvePath(WhatsAppMediaType mediaType) {
    switch (mediaType) {
      case IMAGE:
        return "Photos";
      case AUDIO:
        return "Music";
      case VIDEO:
        return "Videos";
      case VOICE:
        return "Voice Notes";
      case DOCUMENTS:
        return "Documents";
      default:
        return "Other";
    }
  }
}
