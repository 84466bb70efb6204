/*
 * Binds SongsActivity's views and click handlers through ButterKnife. The constructor looks up
 * each required view under the source root, casts it to the target field's type and stores it on
 * the activity, then wires five action views to the activity's handler methods through debouncing
 * click listeners. Those five click views are kept in this binder's own fields so that unbind()
 * can detach their listeners later. unbind() clears every bound field on the activity and works
 * once; a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class SongsActivity_ViewBinding implements Unbinder {

  /**
   * Activity receiving the bound views; set to null by unbind(), which is how a repeated unbind is
   * detected.
   */
  private SongsActivity target;

  /**
   * Kept only so unbind() can remove the share listener; the view is also stored on the activity
   * as tvShare.
   */
  private View shareView;

  private View copyView;

  private View moreView;

  private View moveView;

  private View deleteView;

  /**
   * Each findRequiredViewAsType call fails with an error naming the quoted field if the id is
   * absent from the inflated layout or has a different view type, so the layout and the activity's
   * fields must stay in step.
   */
  public SongsActivity_ViewBinding(final SongsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
        Toolbar.class);
    target.rvSourceFilters = Utils
        .findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'",
            RecyclerView.class);
    target.rvFile = Utils
        .findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles,
        "field 'imgLoadingFiles'", ImageView.class);
    target.swipeRefreshLayout = Utils
        .findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'",
            SwipeRefreshLayout.class);
    target.llEmptyLayout = Utils
        .findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'",
            LinearLayout.class);
    target.tVEmptyDesc = Utils
        .findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'",
            TextViewCustomFont.class);
    target.llBottomMenu = Utils
        .findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'",
            LinearLayout.class);
    target.selectionLayout = Utils
        .findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'",
            LinearLayout.class);
    target.selectioAllLayout = Utils
        .findRequiredViewAsType(source, R.id.selectioAllLayout, "field 'selectioAllLayout'",
            CheckBox.class);
    target.cLParent = Utils
        .findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'",
            ConstraintLayout.class);
    // tv_share is bound twice over: as the tvShare field and as the share click target, so it is
    // fetched untyped first and cast afterwards.
    view = Utils
        .findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
    target.tvShare = Utils
        .castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class);
    shareView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not start the share action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectShareClick(v);
      }
    });
    // tv_copy, tv_more, tv_move and tv_delete have no field on the activity; they are only looked
    // up here to attach click handlers.
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectMoreClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    moveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the fields can still be cleared after this.target is
    // nulled.
    SongsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the target first makes any later unbind() call reach the IllegalStateException
    // above.
    this.target = null;

    target.toolbar = null;
    target.rvSourceFilters = null;
    target.rvFile = null;
    target.imgLoadingFiles = null;
    target.swipeRefreshLayout = null;
    target.llEmptyLayout = null;
    target.tVEmptyDesc = null;
    target.llBottomMenu = null;
    target.selectionLayout = null;
    target.selectioAllLayout = null;
    target.cLParent = null;
    target.tvShare = null;

    // Removing the listeners breaks the link from each view to an anonymous listener that holds
    // the activity.
    shareView.setOnClickListener(null);
    shareView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    moveView.setOnClickListener(null);
    moveView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
