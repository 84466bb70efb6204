/*
 * Refreshes the storage views on the UI thread after a storage load. It first runs the same My
 * Files step as MyFilesRunnable: reload the fragment if it is visible, or else switch to a new
 * MyFilesFragment when showFiles is set and the activity is resumed. It then refreshes the home
 * fragment if that one is visible. Both fragments are found by string-resource tags, my_files and
 * home.
 */
package com.valtalix.mz.appui.activity;

import androidx.fragment.app.FragmentTransaction;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.HomeFragment;
import com.valtalix.mz.appui.fragments.MyFilesFragment;

import app.util.FontManager;

class StorageRefreshRunnable implements Runnable {
  final StorageLoadCallback callback;

  StorageRefreshRunnable(StorageLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    MyFilesFragment fragment =
            (MyFilesFragment) callback.activity.getSupportFragmentManager()
                    .findFragmentByTag(callback.activity.getResources().getString(R.string.my_files));
    // A My Files fragment that exists but is not visible is not reloaded, and the else branch
    // below may replace it.
    if (fragment != null && fragment.isVisible()) {
      fragment.loadStorages(false);
    } else {
      // When showFiles is false or the activity is not resumed, the My Files step does nothing.
      if (callback.showFiles && callback.activity.resumed) {
        FragmentTransaction fragmentTransaction =
                callback.activity.getSupportFragmentManager().beginTransaction();
        callback.activity.mBottomNavView.setSelectedItemId(R.id.action_files);
        fragmentTransaction.replace(R.id.content_frame,
                new MyFilesFragment(),
                callback.activity.getResources().getString(R.string.my_files));
        callback.activity.toolbar.setTitle(FontManager.getInstance().createStyledText(callback.activity,
                callback.activity.getResources().getString(R.string.my_files),
                "common_sans_regular.otf"));
        fragmentTransaction.commit();
      }
    }
    // Refresh the home screen's storage info if it is showing
    HomeFragment homeFragment = (HomeFragment) callback.activity.getSupportFragmentManager()
            .findFragmentByTag(callback.activity.getResources().getString(R.string.home));
    // This check runs whatever the My Files step did. commit only schedules the replace, so the
    // home fragment can still be found visible here. It then refreshes in a fixed order: initial
    // memory info, then the storage list, then memory info.
    if (homeFragment != null && homeFragment.isVisible()) {
      homeFragment.loadInitialMemoryInfo(false);
      homeFragment.refreshStorageList();
      homeFragment.loadMemoryInfo(false);
    }
  }
}
