package com.valtalix.mz.ui.adapter.timelineview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binder that looks up the holder's views and wires the click handlers onto them.
 */
public class SectionedView$FileItemViewHolder$$ViewBinder<T extends SectionedView.FileItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_file_name, "field 'tvFileName'");
    target.tvFileName = finder.castView(view, R.id.tv_file_name, "field 'tvFileName'");
    view = finder.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = finder.castView(view, R.id.img_file, "field 'imgFile'");
    // Optional views may be missing from a layout; their click listeners are attached only when
    // the view exists.
    view = finder.findOptionalView(source, R.id.ll_file_action_fav, null);
    target.llFileActionFav = finder.castView(view, R.id.ll_file_action_fav, "field 'llFileActionFav'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.favUnfavIconClick(p0);
        }
      });
    }
    view = finder.findRequiredView(source, R.id.img_file_error_def, "field 'imgErrorDef'");
    target.imgErrorDef = finder.castView(view, R.id.img_file_error_def, "field 'imgErrorDef'");
    view = finder.findOptionalView(source, R.id.tv_file_info, null);
    target.tvFileInfo = finder.castView(view, R.id.tv_file_info, "field 'tvFileInfo'");
    view = finder.findOptionalView(source, R.id.rl_container_gradient, null);
    target.rlContainerGradient = finder.castView(view, R.id.rl_container_gradient, "field 'rlContainerGradient'");
    view = finder.findRequiredView(source, R.id.rl_item_selected, "field 'rlItemSelected'");
    target.rlItemSelected = finder.castView(view, R.id.rl_item_selected, "field 'rlItemSelected'");
    view = finder.findOptionalView(source, R.id.img_file_action_more, null);
    target.imgFileActionMore = finder.castView(view, R.id.img_file_action_more, "field 'imgFileActionMore'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.moreActionClick(p0);
        }
      });
    }
    view = finder.findOptionalView(source, R.id.img_file_action_share, null);
    target.imgFileActionShare = finder.castView(view, R.id.img_file_action_share, "field 'imgFileActionShare'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.shareFileClick(p0);
        }
      });
    }
    // Required in every item layout, so a layout without tv_file_name_text fails to bind.
    view = finder.findRequiredView(source, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    target.tvTitleFourGrid = finder.castView(view, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    // The card gets both click and long click; the debounced click listener ignores rapid repeated
    // taps.
    view = finder.findRequiredView(source, R.id.cv_file_item, "method 'fileItemClick' and method 'onLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fileItemClick(p0);
      }
    });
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
  @Override public void unbind(T target) {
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
