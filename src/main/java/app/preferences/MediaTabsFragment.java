/*
 * Hosts three tabs, for photos, videos and music, and opens on a chosen one. readArguments sets
 * defaultTab from the "defaultPage" argument and, when a memory source is passed, replaces it with
 * the tab matching the passed file category. getPageItems uses memorySource and defaultTab to
 * build the tab pages once and cache them, so both should be set before the list is first
 * requested. onCreateView then selects defaultTab.
 */
package app.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.ContainerFragment;
import com.valtalix.mz.appui.fragments.MusicFragment;

import app.storage2.TabItem;
import model.FileCategory;
import model.StorageLocation;

import java.util.ArrayList;
import java.util.List;

public class MediaTabsFragment extends ContainerFragment {
  private List<TabItem> tabs;
  private int defaultTab;
  private StorageLocation memorySource;

  /**
   * Indices follow the tab order built in getPageItems; any other index gets an empty title.
   */
  private String tabTitle(int index) {
    switch (index) {
      case 0:
        return getResources().getString(R.string.str_photos_tab);
      case 1:
        return getResources().getString(R.string.str_videos_tab);
      case 2:
        return getResources().getString(R.string.str_music_tab);
      default:
        return "";
    }
  }

  /**
   * Only a positive page is stored, since Bundle.getInt returns 0 for a missing key, which already
   * means the first tab.
   */
  public static LayoutFragment newInstance(int defaultPage) {
    MediaTabsFragment mediaTabsFragment = new MediaTabsFragment();
    if (defaultPage > 0) {
      Bundle b = new Bundle();
      b.putInt("defaultPage", defaultPage);
      mediaTabsFragment.setArguments(b);
    }
    return mediaTabsFragment;
  }

  @Override
  protected List<TabItem> getPageItems() {
    // The list is built once and reused, so later changes to memorySource or defaultTab do not
    // rebuild the tabs.
    if (tabs == null) {
      tabs = new ArrayList<>();
      for (int i = 0; i < 3; i++) {
        LayoutFragment frag = null;
        switch (i) {
          case 0:
            frag = PhotosFragment.newInstance(FileCategory.IMAGE, memorySource);
            break;
          case 1:
            frag = PhotosFragment.newInstance(FileCategory.VIDEO, memorySource);
            break;
          case 2:
            {
              // The music tab is tied to memorySource only when music is the default tab, for
              // example when the arguments carry fileType AUDIO.
              if (defaultTab == 2) {
                frag = MusicFragment.newInstanceForSource(memorySource);
              } else {
                frag = MusicFragment.newInstance();
              }
            }
            break;
        }
        if (frag != null) {
          TabItem tabItem = new TabItem(frag, tabTitle(i));
          tabs.add(tabItem);
        }
      }
    }

    return tabs;
  }

  @Override
  public void readArguments() {
    defaultTab = getArguments().getInt("defaultPage");

    Bundle args = getArguments();

    // A file category of IMAGE, VIDEO or AUDIO overrides "defaultPage"; any other value, including
    // null, keeps it.
    if (args != null && args.containsKey("memorySourceString")) {

      memorySource = (StorageLocation) args.getSerializable("memorySourceString");
      FileCategory fileCategory = (FileCategory) args.getSerializable("fileType");

      if (fileCategory == FileCategory.IMAGE) {
        defaultTab = 0;
      } else if (fileCategory == FileCategory.VIDEO) {
        defaultTab = 1;
      } else if (fileCategory == FileCategory.AUDIO) {
        defaultTab = 2;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
    m.findItem(R.id.action_search_files).setVisible(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The default tab is selected only after the base class has built the view.
    setCurrentPageIndex(defaultTab);
    return view;
  }
}
