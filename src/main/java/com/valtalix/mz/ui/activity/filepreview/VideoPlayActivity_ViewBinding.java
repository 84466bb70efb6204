package com.valtalix.mz.ui.activity.filepreview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds each annotated field after the parent binder has bound its own fields. Every view here is
 * required, so binding fails if the layout lacks any of these ids.
 */
public class VideoPlayActivity_ViewBinding extends com.valtalix.mz.ui.activity.filepreview.FilePreviewActivity_ViewBinding {
  private VideoPlayActivity target;

  public VideoPlayActivity_ViewBinding(final VideoPlayActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.videoView, "field 'mVideoView'");
    target.mVideoView = Utils.castView(view, R.id.videoView, "field 'mVideoView'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = Utils.castView(view, R.id.webview, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.img_loading_video, "field 'imgLoadingVideo'");
    target.imgLoadingVideo = Utils.castView(view, R.id.img_loading_video, "field 'imgLoadingVideo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_play_pause, "field 'btnPlayPause'");
    target.btnPlayPause = Utils.castView(view, R.id.img_play_pause, "field 'btnPlayPause'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.seek_bar, "field 'seekBar'");
    target.seekBar = Utils.castView(view, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.rl_video_container, "field 'rlVideoPlay'");
    target.rlVideoPlay = Utils.castView(view, R.id.rl_video_container, "field 'rlVideoPlay'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_current_duration, "field 'tvCurrentDuration'");
    target.tvCurrentDuration = Utils.castView(view, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_total_duration, "field 'tvTotalDuration'");
    target.tvTotalDuration = Utils.castView(view, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.rl_video_duration, "field 'rlVideoDuration'");
    target.rlVideoDuration = Utils.castView(view, R.id.rl_video_duration, "field 'rlVideoDuration'", RelativeLayout.class);
  }

  /**
   * Clears only the fields bound here; the parent's unbind clears its own. Calls made after
   * unbind, such as the still-posted runnables, would see null views.
   */
  @Override
  public void unbind() {
    VideoPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mWebView = null;
    target.imgLoadingVideo = null;
    target.btnPlayPause = null;
    target.seekBar = null;
    target.rlVideoPlay = null;
    target.tvCurrentDuration = null;
    target.tvTotalDuration = null;
    target.rlVideoDuration = null;
    super.unbind();
  }
}
