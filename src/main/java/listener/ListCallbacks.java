package listener;

import album.FileItem;

import com.valtalix.mz.appui.fragments.ListFragment;
import com.valtalix.mz.enums.SortField;

import model.FileCategory;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

/**
 * Callbacks from the file list fragment to the screen that hosts it: opening items, entering
 * folders and following the selection state.
 */
public interface ListCallbacks {

  /**
   * Opens an image or video; folder, sort and position let the viewer page through the siblings.
   */
  void openMedia(FileItem item, FileItem folder, SortOrder sortOrder, SortField sortField,
      FileCategory category, StorageLocation source, boolean isAudio, int position);

  void playAudio(FileItem item, FileItem folder, SortOrder sortOrder, SortField sortField,
      FileCategory category, StorageLocation source, boolean isAudio, int position);

  void openFolder(FileItem folder, StorageLocation source, ViewMode viewMode, int scrollPosition);

  void openFile(FileItem item);

  void onCheckStateChanged(ListFragment.CheckState state);

  void setActionModeActive(boolean active);
}
