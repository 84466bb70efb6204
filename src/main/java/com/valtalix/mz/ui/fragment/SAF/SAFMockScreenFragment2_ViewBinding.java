/*
 * Finds the VideoView with id vv_saf under the fragment's root and stores it in mVideoViewSAF;
 * unbind() nulls that field and throws if run twice.
 */
package com.valtalix.mz.ui.fragment.SAF;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SAFMockScreenFragment2_ViewBinding implements Unbinder {
  private SAFMockScreenFragment2 target;

  public SAFMockScreenFragment2_ViewBinding(final SAFMockScreenFragment2 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.vv_saf, "field 'mVideoViewSAF'");
    // castView throws IllegalStateException when the view under vv_saf is not a VideoView.
    target.mVideoViewSAF = Utils.castView(view, R.id.vv_saf, "field 'mVideoViewSAF'", VideoView.class);
  }

  @Override
  public void unbind() {
    SAFMockScreenFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mVideoViewSAF = null;
  }
}
