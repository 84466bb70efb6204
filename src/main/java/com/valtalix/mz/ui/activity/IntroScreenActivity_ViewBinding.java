package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class IntroScreenActivity_ViewBinding implements Unbinder {
  private IntroScreenActivity target;

  public IntroScreenActivity_ViewBinding(final IntroScreenActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_splash, "field 'rlSplash'");
    target.rlSplash = Utils.castView(view, R.id.rl_splash, "field 'rlSplash'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.video_view_intro, "field 'mVideoViewIntro'");
    target.mVideoViewIntro = Utils.castView(view, R.id.video_view_intro, "field 'mVideoViewIntro'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.tv_video_text_beginning, "field 'tvVideoTextBeginning'");
    target.tvVideoTextBeginning = Utils.castView(view, R.id.tv_video_text_beginning, "field 'tvVideoTextBeginning'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_video_text, "field 'tvVideoText'");
    target.tvVideoText = Utils.castView(view, R.id.tv_video_text, "field 'tvVideoText'", TextViewCustomFont.class);
    // The required-view message names both the field and its click method, so a missing view
    // reports both.
    view = Utils.findRequiredView(source, R.id.tv_play_intro, "field 'tvPlayIntro' and method 'onPlayIntroClick'");
    target.tvPlayIntro = Utils.castView(view, R.id.tv_play_intro, "field 'tvPlayIntro'", TextViewCustomFont.class);
    // DebouncingOnClickListener drops a second click arriving in the same frame. This stops rapid
    // taps from stepping mCurrentVideoPosition twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayIntroClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_skip_intro, "field 'tvSkipIntro' and method 'onSkipIntroClick'");
    target.tvSkipIntro = Utils.castView(view, R.id.tv_skip_intro, "field 'tvSkipIntro'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipIntroClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_using_app, "field 'tvStartUsingApp' and method 'onStartAppClick'");
    target.tvStartUsingApp = Utils.castView(view, R.id.tv_start_using_app, "field 'tvStartUsingApp'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartAppClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tap_on_play_intro, "field 'tvTapOnPlayIntro'");
    target.tvTapOnPlayIntro = Utils.castView(view, R.id.tv_tap_on_play_intro, "field 'tvTapOnPlayIntro'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.ll_replay_go_to_app, "field 'llReplayGoToApp'");
    target.llReplayGoToApp = Utils.castView(view, R.id.ll_replay_go_to_app, "field 'llReplayGoToApp'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_prev, "field 'tvPrev' and method 'previousVideo'");
    target.tvPrev = Utils.castView(view, R.id.tv_prev, "field 'tvPrev'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'nextVideo'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextVideo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bottom_nav_buttons, "field 'llBottonNavButtons'");
    target.llBottonNavButtons = Utils.castView(view, R.id.ll_bottom_nav_buttons, "field 'llBottonNavButtons'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_prev_next_buttons, "field 'llPrevNextButtons'");
    target.llPrevNextButtons = Utils.castView(view, R.id.ll_prev_next_buttons, "field 'llPrevNextButtons'", LinearLayout.class);
    // tv_go_to_app and tv_replay have click handlers but no field, so unbind has nothing to clear
    // for them.
    view = Utils.findRequiredView(source, R.id.tv_go_to_app, "method 'onGoToAppClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToAppClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_replay, "method 'replayIntroClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replayIntroClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    IntroScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rlSplash = null;
    target.mVideoViewIntro = null;
    target.tvVideoTextBeginning = null;
    target.tvVideoText = null;
    target.tvPlayIntro = null;
    target.tvSkipIntro = null;
    target.tvStartUsingApp = null;
    target.tvTapOnPlayIntro = null;
    target.llReplayGoToApp = null;
    target.tvPrev = null;
    target.tvNext = null;
    target.llBottonNavButtons = null;
    target.llPrevNextButtons = null;
  }
}
