/*
 * Builds a tabbed container of storage location pages, one tab per memory source except APPS, and
 * exposes the live instance through a static reference. newInstance stores an optional default
 * page in the arguments, and readArguments copies it into a field. onCreateView selects that page
 * after the parent builds the view. getPageItems creates the tab list once and remembers the
 * FenneDex tab, so a MountedSourceEvent for that source can switch to it and then clear the sticky
 * event. A static flag is set in onResume and cleared in onPause and onDestroy; it is shared by
 * all instances and gates getInstance.
 */
package com.valtalix.mz.ui.fragment.storage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.enums.MemorySource;
import app.preferences.LayoutFragment;
import app.storage2.TabItem;
import com.valtalix.mz.appui.fragments.ContainerFragment;
import com.valtalix.mz.ui.fragment.files.FilesFragment;
import com.valtalix.mz.ui.fragment.files.cloud.BoxFragment;
import com.valtalix.mz.ui.fragment.files.cloud.DropboxFragment;
import com.valtalix.mz.ui.fragment.files.cloud.GoogleDriveFragment;
import com.valtalix.mz.ui.fragment.files.cloud.OneDriveFragment;
import com.valtalix.mz.ui.fragment.files.pluggable.FenneDexFragment;
import com.valtalix.mz.ui.fragment.files.pluggable.SDCardFragment;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageLocationsFragment extends ContainerFragment {

  private static final String ARG_DEFAULT_PAGE = "defaultPage";
  /**
   * Static reference to the most recently created instance; each newInstance call overwrites it.
   */
  private static LayoutFragment sStorageLocationsFragment;
  private int mDefaultPage;
  private List<TabItem> mTabs;
  private TabItem mFenneDexTab;
  /**
   * Static, so there is one flag for all instances: resuming any instance sets it, and pausing or
   * destroying any instance clears it.
   */
  private static boolean isVisible;

  public static LayoutFragment newInstance(int defaultPage) {
    StorageLocationsFragment fragment = new StorageLocationsFragment();

    // Only a positive page is stored; for zero or less no arguments bundle is attached to the
    // fragment.
    if (defaultPage > 0) {
      Bundle args = new Bundle();
      args.putInt(ARG_DEFAULT_PAGE, defaultPage);
      fragment.setArguments(args);
    }

    sStorageLocationsFragment = fragment;
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The screen is tagged for analytics only when the user has agreed to the opt-in.
    if (PreferencesManager.getInstance().isOptinAgreed()) {
      Localytics.tagScreen("Storage Locations");
    }

    View view = super.onCreateView(inflater, container, savedInstanceState);

    // Runs after the parent has built the view; a default of 0 skips the call and leaves the page
    // selection to the parent.
    if (mDefaultPage > 0) {
      setCurrentPageIndex(mDefaultPage);
    }

    return view;
  }

  /**
   * Returns the stored fragment only when it exists, reports itself visible, and the shared resume
   * flag is set, and returns null otherwise, for example after onPause.
   */
  public static LayoutFragment getInstance() {
    return ((sStorageLocationsFragment != null) && sStorageLocationsFragment.isVisible() && isVisible)
        ? sStorageLocationsFragment : null;
  }

  @Override public void onResume() {
    super.onResume();
    isVisible = true;
  }

  @Override public void onPause() {
    super.onPause();
    isVisible = false;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    isVisible = false;
  }

  @Override public void readArguments() {
    // getInt returns 0 when the key is absent, which onCreateView treats as no default page.
    mDefaultPage = getArguments().getInt(ARG_DEFAULT_PAGE);
  }

  @Override protected List<TabItem> getPageItems() {
    // The list is built once, and later calls return the same list. That keeps mFenneDexTab the
    // same object that indexOf looks for in onMessageEvent.
    if (mTabs == null) {
      mTabs = new ArrayList<>();

      for (MemorySource sources : MemorySource.values()) {
        // APPS gets no tab in this container, so it is skipped before a fragment is chosen.
        if (sources == MemorySource.APPS) {
          continue;
        }
        LayoutFragment fragment = null;

        switch (sources) {
          case INTERNAL:
            fragment = FilesFragment.newInstance(sources);
            break;
          case SDCARD:
            fragment = SDCardFragment.newInstance(sources);
            break;
          case FENNEDEX:
            fragment = FenneDexFragment.newInstance(sources);
            break;
          case BOX:
            fragment = BoxFragment.newInstance(sources);
            break;
          case DROPBOX:
            fragment = DropboxFragment.newInstance(sources);
            break;
          case GOOGLEDRIVE:
            fragment = GoogleDriveFragment.newInstance(sources);
            break;
          case ONEDRIVE:
            fragment = OneDriveFragment.newInstance(sources);
            break;
        }

        // A source with no case in the switch leaves fragment null and gets no tab, so tab order
        // follows the enum order minus the sources left out.
        if (fragment != null) {
          // Each tab pairs the page fragment with the value LocalyticsManager returns for that
          // source.
          TabItem tab = new TabItem(fragment, LocalyticsManager.getInstance().getMemorySource(sources));
          mTabs.add(tab);
          if (sources == MemorySource.FENNEDEX) {
            mFenneDexTab = tab;
          }
        }
      }
    }

    return mTabs;
  }

  /**
   * Maps a source to its selected-state tab drawable; any source without a case, such as APPS,
   * returns -1.
   */
  private int getSelectedIcon(MemorySource sources) {
    int res = -1;

    switch (sources) {
      case INTERNAL:
        res = R.drawable.tabbar2_selected_phone;
        break;
      case SDCARD:
        res = R.drawable.tabbar2_selected_sd;
        break;
      case FENNEDEX:
        res = R.drawable.tabbar2_selected_dd;
        break;
      case BOX:
        res = R.drawable.tabbar2_selected_box;
        break;
      case DROPBOX:
        res = R.drawable.tabbar2_selected_dropbox;
        break;
      case GOOGLEDRIVE:
        res = R.drawable.tabbar2_selected_googledrive;
        break;
      case ONEDRIVE:
        res = R.drawable.tabbar2_selected_onedrive;
        break;
    }

    return res;
  }

  /**
   * Unselected counterpart of getSelectedIcon, with the same -1 result for sources that have no
   * case.
   */
  private int getUnselectedIcon(MemorySource sources) {
    int res = -1;

    switch (sources) {
      case INTERNAL:
        res = R.drawable.tabbar2_unselected_;
        break;
      case SDCARD:
        res = R.drawable.tabbar2_unselected_sd;
        break;
      case FENNEDEX:
        res = R.drawable.tabbar2_unselected_dd;
        break;
      case BOX:
        res = R.drawable.tabbar2_unselected_box;
        break;
      case DROPBOX:
        res = R.drawable.tabbar2_unselected_dropbox;
        break;
      case GOOGLEDRIVE:
        res = R.drawable.tabbar2_unselected_googledrive;
        break;
      case ONEDRIVE:
        res = R.drawable.tabbar2_unselected_onedrive;
        break;
    }

    return res;
  }


  /**
   * Delivered on the main thread, since it changes the selected page; only FenneDex mount events
   * act, and events for other sources are left as they are.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MountedSourceEvent sourceEvent) {
    if (sourceEvent.getMemorySource() == MemorySource.FENNEDEX) {
      // If the dual drive tab was never built, mFenneDexTab is null and indexOf gives -1.
      setCurrentPageIndex(getPageItems().indexOf(mFenneDexTab));

      // Removing the sticky event after switching stops EventBus from delivering it again to a
      // subscriber that registers later.
      EventBus.getDefault().removeStickyEvent(sourceEvent);
    }
  }
}
