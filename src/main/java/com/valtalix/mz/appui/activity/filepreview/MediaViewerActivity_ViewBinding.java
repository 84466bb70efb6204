/*
 * Connects a MediaViewerActivity to its layout. The constructor fills the activity's view fields
 * by id and routes clicks on next, previous, share, delete and info to the activity's handlers.
 * unbind nulls those fields and detaches the listeners. It may be called once per binding; a
 * second call throws because target is already null.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.PhotoViewPager;

public class MediaViewerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is what rejects a repeated unbind.
   */
  private MediaViewerActivity target;

  /**
   * These View fields exist so unbind can clear the listeners; delete and info have no activity
   * field at all.
   */
  private View nextImageView;

  private View prevImageView;

  private View shareView;

  private View deleteView;

  private View infoView;

  public MediaViewerActivity_ViewBinding(final MediaViewerActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class throws at bind time, with the quoted field name in
    // the message.
    target.vpPhotoBrowser = Utils.findRequiredViewAsType(source, R.id.photoViewPager, "field 'vpPhotoBrowser'", PhotoViewPager.class);
    target.rl_action_items = Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items, "field 'rl_action_items'", LinearLayout.class);
    // Next and previous clicks call the activity's no-argument handlers, which move the pager by
    // one page and hide both arrows.
    view = Utils.findRequiredView(source, R.id.img_next_img, "field 'imgNextImage' and method 'onNextImageClick'");
    target.imgNextImage = Utils.castView(view, R.id.img_next_img, "field 'imgNextImage'", ImageView.class);
    nextImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev_img, "field 'imgPrevImage' and method 'onPrevImageClick'");
    target.imgPrevImage = Utils.castView(view, R.id.img_prev_img, "field 'imgPrevImage'", ImageView.class);
    prevImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrevImageClick();
      }
    });
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
    target.cl_main_layout = Utils.findRequiredViewAsType(source, R.id.cl_main_layout, "field 'cl_main_layout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");
    target.action_share = Utils.castView(view, R.id.action_share, "field 'action_share'", ImageView.class);
    shareView = view;
    // The debouncing listener ignores a click that comes right after another until clicks are
    // re-enabled on the main thread, which keeps a double tap from sharing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MediaViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpPhotoBrowser = null;
    target.rl_action_items = null;
    target.imgNextImage = null;
    target.imgPrevImage = null;
    target.imgLoading = null;
    target.cl_main_layout = null;
    target.action_share = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    nextImageView.setOnClickListener(null);
    nextImageView = null;
    prevImageView.setOnClickListener(null);
    prevImageView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    infoView.setOnClickListener(null);
    infoView = null;
  }
}
