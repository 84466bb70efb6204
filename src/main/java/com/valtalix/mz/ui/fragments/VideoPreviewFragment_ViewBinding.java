package com.valtalix.mz.ui.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the fragment's view fields to views in the inflated layout. Each lookup is required, so a
 * missing id or a wrong view type fails while binding.
 */
public class VideoPreviewFragment_ViewBinding implements Unbinder {
    private VideoPreviewFragment target;

    @UiThread
    public VideoPreviewFragment_ViewBinding(VideoPreviewFragment target, View source) {
        this.target = target;

        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
        target.imgLoadingVideo = Utils.findRequiredViewAsType(source, R.id.img_loading_video, "field 'imgLoadingVideo'", ImageView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        target.btnPlayPause = Utils.findRequiredViewAsType(source, R.id.img_play_pause, "field 'btnPlayPause'", ImageView.class);
        target.rlVideoDuration = Utils.findRequiredViewAsType(source, R.id.rl_video_duration, "field 'rlVideoDuration'", RelativeLayout.class);
        target.rlVideoPlay = Utils.findRequiredViewAsType(source, R.id.rl_video_container, "field 'rlVideoPlay'", RelativeLayout.class);
        target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
        target.tvCurrentDuration = Utils.findRequiredViewAsType(source, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
        target.rl_video_player = Utils.findRequiredViewAsType(source, R.id.rl_video_player, "field 'rl_video_player'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Can be unbound only once; a second call throws.
        VideoPreviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every view field, so fragment code after unbinding must handle null views.
        target.mVideoView = null;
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
