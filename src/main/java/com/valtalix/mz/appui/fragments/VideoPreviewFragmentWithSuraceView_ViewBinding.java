/*
 * Binds the video preview fragment's views: a surface view, a loading image, a seek bar, a
 * play/pause image, three layout containers and two custom-font duration labels. Each one is
 * written into a field of the fragment. unbind clears the same fields; this class sets no
 * listeners, so there is nothing to detach.
 */
package com.valtalix.mz.appui.fragments;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class VideoPreviewFragmentWithSuraceView_ViewBinding implements Unbinder {
  private VideoPreviewFragmentWithSuraceView target;

  public VideoPreviewFragmentWithSuraceView_ViewBinding(
      VideoPreviewFragmentWithSuraceView target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view has another type.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.video_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.imgLoadingVideo = Utils.findRequiredViewAsType(source, R.id.img_loading_video, "field 'imgLoadingVideo'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.btnPlayPause = Utils.findRequiredViewAsType(source, R.id.img_play_pause, "field 'btnPlayPause'", ImageView.class);
    target.rlVideoDuration = Utils.findRequiredViewAsType(source, R.id.rl_video_duration, "field 'rlVideoDuration'", RelativeLayout.class);
    target.rlVideoPlay = Utils.findRequiredViewAsType(source, R.id.rl_video_container, "field 'rlVideoPlay'", RelativeLayout.class);
    // Both duration labels are bound as TextViewCustomFont, so the layout must use that widget
    // class for these ids.
    target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
    target.tvCurrentDuration = Utils.findRequiredViewAsType(source, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
    target.rl_video_player = Utils.findRequiredViewAsType(source, R.id.rl_video_player, "field 'rl_video_player'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoPreviewFragmentWithSuraceView target = this.target;
    // A repeated unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nine fields set in the constructor are cleared here, so the fragment keeps no views
    // after unbinding.
    target.mSurfaceView = null;
    target.imgLoadingVideo = null;
    target.seekBar = null;
    target.btnPlayPause = null;
    target.rlVideoDuration = null;
    target.rlVideoPlay = null;
    target.tvTotalDuration = null;
    target.tvCurrentDuration = null;
    target.rl_video_player = null;
  }
}
