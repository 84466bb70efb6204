/*
 * Runs on the UI thread after a successful load. If the My Files fragment is visible, it reloads
 * that fragment's storages. Otherwise, when the callback asked to show files and the activity is
 * resumed, it selects files in the bottom navigation, puts a new MyFilesFragment into
 * content_frame and sets a styled title. The fragment is found by the my_files string tag, so the
 * tag given to replace must match it.
 */
package com.valtalix.mz.appui.activity;

import androidx.fragment.app.FragmentTransaction;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.MyFilesFragment;

import app.util.FontManager;

class MyFilesRunnable implements Runnable {
  final MyFilesLoadCallback callback;

  MyFilesRunnable(MyFilesLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    MyFilesFragment fragment =
        (MyFilesFragment) callback.activity.getSupportFragmentManager()
            .findFragmentByTag(callback.activity.getResources().getString(R.string.my_files));
    if (fragment != null && fragment.isVisible()) {
      fragment.loadStorages(false);
    } else {
      // Switch to the My Files tab only if requested and the activity is resumed
      if (callback.showFiles && callback.activity.resumed) {
        // Calling commit after the activity has saved its state throws IllegalStateException, and
        // this branch runs only while the resumed flag is set.
        FragmentTransaction fragmentTransaction =
            callback.activity.getSupportFragmentManager().beginTransaction();
        callback.activity.mBottomNavView.setSelectedItemId(R.id.action_files);
        fragmentTransaction.replace(R.id.content_frame,
            new MyFilesFragment(),
            callback.activity.getResources().getString(R.string.my_files));
        callback.activity.toolbar.setTitle(FontManager.getInstance()
            .createStyledText(callback.activity,
            callback.activity.getResources().getString(R.string.my_files),
                "common_sans_regular.otf"));
        fragmentTransaction.commit();
      }
    }
  }
}
