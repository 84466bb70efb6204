package com.valtalix.mz.ui.activity.filepreview;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.PhotoViewPager;

/**
 * Wires the activity's bound fields and click handlers to the inflated views, and undoes both in
 * unbind.
 */
public class ImageBrowserActivity_ViewBinding implements Unbinder {
  private ImageBrowserActivity target;

  /**
   * Each clickable view is kept so unbind can detach its listener.
   */
  private View view2131296597;

  private View view2131296607;

  private View view2131296279;

  private View view2131296284;

  private View view2131296294;

  @UiThread
  public ImageBrowserActivity_ViewBinding(ImageBrowserActivity target) {
    // Binds against the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageBrowserActivity_ViewBinding(final ImageBrowserActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView* throws if the id is absent or has the wrong type, so the layout must
    // contain every one of these ids.
    target.vpPhotoBrowser = Utils.findRequiredViewAsType(source, R.id.photoViewPager, "field 'vpPhotoBrowser'", PhotoViewPager.class);
    target.rl_action_items = Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items, "field 'rl_action_items'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_next_img, "field 'imgNextImage' and method 'onNextImageClick'");
    target.imgNextImage = Utils.castView(view, R.id.img_next_img, "field 'imgNextImage'", ImageView.class);
    view2131296597 = view;
    // The debouncing listener ignores a second click posted before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev_img, "field 'imgPrevImage' and method 'onPrevImageClick'");
    target.imgPrevImage = Utils.castView(view, R.id.img_prev_img, "field 'imgPrevImage'", ImageView.class);
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevImageClick();
      }
    });
    target.imgLoading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoading'", ImageView.class);
    target.cl_main_layout = Utils.findRequiredViewAsType(source, R.id.cl_main_layout, "field 'cl_main_layout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    view2131296279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    view2131296284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_share, "method 'onShare'");
    view2131296294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageBrowserActivity target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and listeners stops the views and the activity from holding each other
    // after unbinding.
    target.vpPhotoBrowser = null;
    target.rl_action_items = null;
    target.imgNextImage = null;
    target.imgPrevImage = null;
    target.imgLoading = null;
    target.cl_main_layout = null;

    view2131296597.setOnClickListener(null);
    view2131296597 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296279.setOnClickListener(null);
    view2131296279 = null;
    view2131296284.setOnClickListener(null);
    view2131296284 = null;
    view2131296294.setOnClickListener(null);
    view2131296294 = null;
  }
}
