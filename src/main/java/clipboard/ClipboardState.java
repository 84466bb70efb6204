package clipboard;

import java.util.ArrayList;
import java.util.List;

import album.FileItem;
import model.DocumentType;

/**
 * Process-wide state shared between screens: the files handed to a share or preview, the code of
 * the file operation in progress, and counters of what the user viewed, played and opened.
 */
public class ClipboardState {

  /**
   * Why a storage request could not go ahead; carried by errors so the caller can react.
   */
  public enum ItemAction {
    mounted_path_not_found,
    not_able_to_launch_sysyem_intent,
    permission_not_granted,
    intent_data_null
  }

  public enum Result {
    SUCCESS
  }

  /**
   * Code of the screen or operation that last used the clipboard: 1111 copy and 1113 move from
   * the picker, 1112 and 1114 the same from a file list, 1115 a view or share with nothing
   * pending.
   */
  public static int requestCode = 1115;

  /**
   * The files most recently shared or opened, read back when the chosen app is known.
   */
  public static List<FileItem> items = new ArrayList<>();

  public static List<FileItem> clipboardItems = new ArrayList<>();
  public static List<String> clipboardSources = new ArrayList<>();

  public static List<FileItem> viewedFiles = new ArrayList<>();
  public static List<String> viewedSources = new ArrayList<>();
  public static int viewedCount;
  public static long viewDurationSeconds;
  public static long totalSeconds;

  public static List<FileItem> playedFiles = new ArrayList<>();
  public static List<String> playedSources = new ArrayList<>();
  public static long playSeconds;

  public static List<FileItem> openedDocuments = new ArrayList<>();
  public static List<DocumentType> openedDocumentTypes = new ArrayList<>();
  public static List<String> documentSources = new ArrayList<>();
  public static long totalDocumentSeconds;

  public static int launchCount;
  public static int troubleshootViewCount;
  public static int settingsOpenCount;

  /**
   * Above 0 when a screen must reload its content the next time it is shown.
   */
  public static int refreshScreen;

  private ClipboardState() {
  }
}
