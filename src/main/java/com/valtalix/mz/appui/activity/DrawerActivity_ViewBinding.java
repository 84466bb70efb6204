/*
 * Looks up the drawer screen's views by id, stores them in fields of the given DrawerActivity, and
 * routes clicks on the music button and the copy/move progress bar to its handler methods. Each
 * lookup is a required one, so a missing id or a view of the wrong class makes the constructor
 * throw rather than leave a field null. The two clickable views are also kept here so that unbind
 * can detach their listeners after it nulls the activity's fields. One instance can be unbound
 * only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class DrawerActivity_ViewBinding implements Unbinder {
  private DrawerActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on this view.
   */
  private View viewFabMusic;

  private View viewProgressStatus;

  public DrawerActivity_ViewBinding(final DrawerActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mBottomNavView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavView'", BottomNavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.navigation_item_listview = Utils.findRequiredViewAsType(source, R.id.navigation_items, "field 'navigation_item_listview'", ListView.class);
    target.navigation_bar_footer_text = Utils.findRequiredViewAsType(source, R.id.navigation_bar_footer, "field 'navigation_bar_footer_text'", TextViewCustomFont.class);
    // One lookup feeds both the field and the click handler; the description string only appears
    // in the exception raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.fab_music, "field 'fabMusic' and method 'onMusicFabClick'");
    target.fabMusic = Utils.castView(view, R.id.fab_music, "field 'fabMusic'", LinearLayout.class);
    viewFabMusic = view;
    // The debouncing listener drops a rapid repeat tap instead of calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicFabClick(p0);
      }
    });
    target.pbFileTransferOverall = Utils.findRequiredViewAsType(source, R.id.pbFileTransferOverall, "field 'pbFileTransferOverall'", ProgressBar.class);
    target.totalProgressPercentage = Utils.findRequiredViewAsType(source, R.id.totalProgressPercentage, "field 'totalProgressPercentage'", TextViewCustomFont.class);
    target.tvTotalProgress = Utils.findRequiredViewAsType(source, R.id.tvTotalProgress, "field 'tvTotalProgress'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout' and method 'onProgressStatusClick'");
    target.rlProgressStatusLayout = Utils.castView(view, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout'", RelativeLayout.class);
    viewProgressStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no argument, so the clicked view p0 is not passed on.
        target.onProgressStatusClick();
      }
    });
    target.pbDDScan = Utils.findRequiredViewAsType(source, R.id.pbDDScan, "field 'pbDDScan'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DrawerActivity target = this.target;
    // A second unbind call ends here with an exception, because the first call already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mBottomNavView = null;
    target.mDrawerLayout = null;
    target.navigation_item_listview = null;
    target.navigation_bar_footer_text = null;
    target.fabMusic = null;
    target.pbFileTransferOverall = null;
    target.totalProgressPercentage = null;
    target.tvTotalProgress = null;
    target.rlProgressStatusLayout = null;
    target.pbDDScan = null;

    // Removing the listeners matters because each anonymous listener captures the activity and
    // would otherwise keep it reachable through the view.
    viewFabMusic.setOnClickListener(null);
    viewFabMusic = null;
    viewProgressStatus.setOnClickListener(null);
    viewProgressStatus = null;
  }
}
