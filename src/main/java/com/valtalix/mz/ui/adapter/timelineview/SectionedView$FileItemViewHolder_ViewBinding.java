/*
 * Links a file item holder to whichever item layout was inflated, where some views may be absent.
 * Required ids are looked up with findRequiredView and fail at once when missing: name, image,
 * error image, selection overlay, grid title and card. Optional ones come from findViewById and
 * may leave their field null. Handlers for favourite, more and share are attached only when their
 * view exists, while the card always gets both a click and a long-click handler. unbind nulls all
 * ten fields and may run only once.
 */
package com.valtalix.mz.ui.adapter.timelineview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binder that looks up the holder's views and wires the click handlers onto them.
 */
public class SectionedView$FileItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. The handlers use the constructor's final target
   * parameter, not this field, so they still reach the holder after unbind.
   */
  private SectionedView.FileItemViewHolder target;

  public SectionedView$FileItemViewHolder_ViewBinding(final SectionedView.FileItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_file_name, "field 'tvFileName'");
    target.tvFileName = Utils.castView(view, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = Utils.castView(view, R.id.img_file, "field 'imgFile'", ImageView.class);
    // Optional views may be missing from a layout; their click listeners are attached only when
    // the view exists.
    view = source.findViewById(R.id.ll_file_action_fav);
    // castView passes a null view through as null, so a missing optional view leaves the field
    // null instead of failing.
    target.llFileActionFav = Utils.castView(view, R.id.ll_file_action_fav, "field 'llFileActionFav'", LinearLayout.class);
    // Without this check, a layout lacking the favourite view would throw when the listener is
    // set.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.favUnfavIconClick(p0);
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.img_file_error_def, "field 'imgErrorDef'");
    target.imgErrorDef = Utils.castView(view, R.id.img_file_error_def, "field 'imgErrorDef'", ImageView.class);
    view = source.findViewById(R.id.tv_file_info);
    // May be null when the inflated layout has no tv_file_info, so code using tvFileInfo must
    // check for null first.
    target.tvFileInfo = Utils.castView(view, R.id.tv_file_info, "field 'tvFileInfo'", TextView.class);
    view = source.findViewById(R.id.rl_container_gradient);
    // Also optional, so rlContainerGradient can be null for the same reason.
    target.rlContainerGradient = Utils.castView(view, R.id.rl_container_gradient, "field 'rlContainerGradient'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_item_selected, "field 'rlItemSelected'");
    // Required, so every item layout must carry the selection overlay.
    target.rlItemSelected = Utils.castView(view, R.id.rl_item_selected, "field 'rlItemSelected'", RelativeLayout.class);
    view = source.findViewById(R.id.img_file_action_more);
    target.imgFileActionMore = Utils.castView(view, R.id.img_file_action_more, "field 'imgFileActionMore'", ImageView.class);
    // Same guard as for the favourite view: if the more button is absent, no listener is set.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.moreActionClick(p0);
        }
      });
    }
    view = source.findViewById(R.id.img_file_action_share);
    target.imgFileActionShare = Utils.castView(view, R.id.img_file_action_share, "field 'imgFileActionShare'", ImageView.class);
    // Same guard again, for the share button.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.shareFileClick(p0);
        }
      });
    }
    // Required in every item layout, so a layout without tv_file_name_text fails to bind.
    view = Utils.findRequiredView(source, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    target.tvTitleFourGrid = Utils.castView(view, R.id.tv_file_name_text, "field 'tvTitleFourGrid'", TextView.class);
    // The card gets both click and long click; the debounced click listener ignores rapid repeated
    // taps.
    view = Utils.findRequiredView(source, R.id.cv_file_item, "method 'fileItemClick' and method 'onLongClick'");
    // fileItemClick goes through the debounce, so two taps inside its window give one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fileItemClick(p0);
      }
    });
    // Not debounced. It returns the holder's answer, and true tells Android the long press was
    // consumed, so no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick();
      }
    });
  }

  /**
   * Clears view references so the holder does not keep views after unbinding.
   */
  @Override
  public void unbind() {
    SectionedView.FileItemViewHolder target = this.target;
    // Throws on a second call because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvFileName = null;
    target.imgFile = null;
    target.llFileActionFav = null;
    target.imgErrorDef = null;
    target.tvFileInfo = null;
    target.rlContainerGradient = null;
    target.rlItemSelected = null;
    target.imgFileActionMore = null;
    target.imgFileActionShare = null;
    target.tvTitleFourGrid = null;
  }
}
