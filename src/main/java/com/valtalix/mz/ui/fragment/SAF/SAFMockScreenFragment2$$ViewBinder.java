package com.valtalix.mz.ui.fragment.SAF;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Fills mVideoViewSAF from the inflated layout.
 */
public class SAFMockScreenFragment2$$ViewBinder<T extends SAFMockScreenFragment2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vv_saf, "field 'mVideoViewSAF'");
    // castView fails if the view with this id is not a VideoView.
    target.mVideoViewSAF = (VideoView) finder.castView(view, R.id.vv_saf, "field 'mVideoViewSAF'");
  }

  @Override
  public void unbind(T target) {
    // Clears the reference so the fragment does not hold on to the old view.
    target.mVideoViewSAF = null;
  }
}
