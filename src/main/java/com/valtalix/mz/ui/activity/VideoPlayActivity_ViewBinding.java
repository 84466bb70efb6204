package com.valtalix.mz.ui.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the activity's view fields and click handlers. unbind reverses every binding made here.
 */
public class VideoPlayActivity_ViewBinding implements Unbinder {
  private VideoPlayActivity target;

  private View deleteActionView;

  private View infoActionView;

  private View shareActionView;

  @UiThread
  public VideoPlayActivity_ViewBinding(VideoPlayActivity target) {
    // Looks the views up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayActivity_ViewBinding(final VideoPlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // message names the field.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
    target.imgLoadingVideo = Utils.findRequiredViewAsType(source, R.id.img_loading_video, "field 'imgLoadingVideo'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.btnPlayPause = Utils.findRequiredViewAsType(source, R.id.img_play_pause, "field 'btnPlayPause'", ImageView.class);
    target.rlVideoDuration = Utils.findRequiredViewAsType(source, R.id.rl_video_duration, "field 'rlVideoDuration'", RelativeLayout.class);
    target.rlVideoPlay = Utils.findRequiredViewAsType(source, R.id.rl_video_container, "field 'rlVideoPlay'", RelativeLayout.class);
    target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
    target.tvCurrentDuration = Utils.findRequiredViewAsType(source, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
    target.llBottomActionItems = Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items, "field 'llBottomActionItems'", LinearLayout.class);
    target.rl_video_player = Utils.findRequiredViewAsType(source, R.id.rl_video_player, "field 'rl_video_player'", RelativeLayout.class);
    // Click targets are kept in fields so unbind can detach their listeners.
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    deleteActionView = view;
    // The debouncing listener drops rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    infoActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_share, "method 'onShare'");
    shareActionView = view;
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
    VideoPlayActivity target = this.target;
    // Unbinding works only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.imgLoadingVideo = null;
    target.seekBar = null;
    target.btnPlayPause = null;
    target.rlVideoDuration = null;
    target.rlVideoPlay = null;
    target.tvTotalDuration = null;
    target.tvCurrentDuration = null;
    target.llBottomActionItems = null;
    target.rl_video_player = null;

    // Clearing the listeners stops the views from keeping the activity referenced.
    deleteActionView.setOnClickListener(null);
    deleteActionView = null;
    infoActionView.setOnClickListener(null);
    infoActionView = null;
    shareActionView.setOnClickListener(null);
    shareActionView = null;
  }
}
