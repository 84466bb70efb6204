package com.valtalix.mz.ui.activity.filepreview;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds each annotated field after the parent binder has bound its own fields. Every view here is
 * required, so binding fails if the layout lacks any of these ids.
 */
public class VideoPlayActivity$$ViewBinder<T extends VideoPlayActivity> extends com.valtalix.mz.ui.activity.filepreview.FilePreviewActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.videoView, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.img_loading_video, "field 'imgLoadingVideo'");
    target.imgLoadingVideo = finder.castView(view, R.id.img_loading_video, "field 'imgLoadingVideo'");
    view = finder.findRequiredView(source, R.id.img_play_pause, "field 'btnPlayPause'");
    target.btnPlayPause = finder.castView(view, R.id.img_play_pause, "field 'btnPlayPause'");
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seek_bar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.rl_video_container, "field 'rlVideoPlay'");
    target.rlVideoPlay = finder.castView(view, R.id.rl_video_container, "field 'rlVideoPlay'");
    view = finder.findRequiredView(source, R.id.tv_current_duration, "field 'tvCurrentDuration'");
    target.tvCurrentDuration = finder.castView(view, R.id.tv_current_duration, "field 'tvCurrentDuration'");
    view = finder.findRequiredView(source, R.id.tv_total_duration, "field 'tvTotalDuration'");
    target.tvTotalDuration = finder.castView(view, R.id.tv_total_duration, "field 'tvTotalDuration'");
    view = finder.findRequiredView(source, R.id.rl_video_duration, "field 'rlVideoDuration'");
    target.rlVideoDuration = finder.castView(view, R.id.rl_video_duration, "field 'rlVideoDuration'");
  }

  /**
   * Clears only the fields bound here; the parent's unbind clears its own. Calls made after
   * unbind, such as the still-posted runnables, would see null views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mVideoView = null;
    target.mWebView = null;
    target.imgLoadingVideo = null;
    target.btnPlayPause = null;
    target.seekBar = null;
    target.rlVideoPlay = null;
    target.tvCurrentDuration = null;
    target.tvTotalDuration = null;
    target.rlVideoDuration = null;
  }
}
