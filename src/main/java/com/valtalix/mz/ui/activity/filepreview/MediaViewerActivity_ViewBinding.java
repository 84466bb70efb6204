/*
 * Connects the media viewer layout to MediaViewerActivity. The constructor finds each required
 * view, assigns the activity's fields, and attaches click listeners that forward five controls to
 * the activity's handlers. The five clickable views are kept in fields so that unbind can detach
 * their listeners. unbind runs once, after the constructor, and clears both the fields and the
 * listeners.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.PhotoViewPager;

public class MediaViewerActivity_ViewBinding implements Unbinder {
  private MediaViewerActivity target;

  private View viewNextImage;

  private View viewPrevImage;

  private View viewShare;

  private View viewDelete;

  private View viewInfo;

  public MediaViewerActivity_ViewBinding(final MediaViewerActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view class throws here, and the quoted field name appears in that
    // message.
    target.vpPhotoBrowser = Utils.findRequiredViewAsType(source, R.id.photoViewPager, "field 'vpPhotoBrowser'", PhotoViewPager.class);
    target.rl_action_items = Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items, "field 'rl_action_items'", LinearLayout.class);
    // The next and previous arrows are each fetched once, stored as a field and given a debounced
    // listener on the same view object.
    view = Utils.findRequiredView(source, R.id.img_next_img, "field 'imgNextImage' and method 'onNextImageClick'");
    target.imgNextImage = Utils.castView(view, R.id.img_next_img, "field 'imgNextImage'", ImageView.class);
    viewNextImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev_img, "field 'imgPrevImage' and method 'onPrevImageClick'");
    target.imgPrevImage = Utils.castView(view, R.id.img_prev_img, "field 'imgPrevImage'", ImageView.class);
    viewPrevImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPrevImageClick();
      }
    });
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
    target.cl_main_layout = Utils.findRequiredViewAsType(source, R.id.cl_main_layout, "field 'cl_main_layout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");
    target.action_share = Utils.castView(view, R.id.action_share, "field 'action_share'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShare();
      }
    });
    // Delete and info are click targets only, with no activity field, so their handlers take no
    // arguments.
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MediaViewerActivity target = this.target;
    // A second unbind throws rather than touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpPhotoBrowser = null;
    target.rl_action_items = null;
    target.imgNextImage = null;
    target.imgPrevImage = null;
    target.imgLoading = null;
    target.cl_main_layout = null;
    target.action_share = null;

    // Detaching each listener drops the anonymous listener's captured reference to the activity.
    viewNextImage.setOnClickListener(null);
    viewNextImage = null;
    viewPrevImage.setOnClickListener(null);
    viewPrevImage = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewInfo.setOnClickListener(null);
    viewInfo = null;
  }
}
