package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class IntroScreenActivity$$ViewBinder<T extends IntroScreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_splash, "field 'rlSplash'");
    target.rlSplash = finder.castView(view, R.id.rl_splash, "field 'rlSplash'");
    view = finder.findRequiredView(source, R.id.video_view_intro, "field 'mVideoViewIntro'");
    target.mVideoViewIntro = finder.castView(view, R.id.video_view_intro, "field 'mVideoViewIntro'");
    view = finder.findRequiredView(source, R.id.tv_video_text_beginning, "field 'tvVideoTextBeginning'");
    target.tvVideoTextBeginning = finder.castView(view, R.id.tv_video_text_beginning, "field 'tvVideoTextBeginning'");
    view = finder.findRequiredView(source, R.id.tv_video_text, "field 'tvVideoText'");
    target.tvVideoText = finder.castView(view, R.id.tv_video_text, "field 'tvVideoText'");
    // The required-view message names both the field and its click method, so a missing view
    // reports both.
    view = finder.findRequiredView(source, R.id.tv_play_intro, "field 'tvPlayIntro' and method 'onPlayIntroClick'");
    target.tvPlayIntro = finder.castView(view, R.id.tv_play_intro, "field 'tvPlayIntro'");
    // DebouncingOnClickListener drops a second click arriving in the same frame. This stops rapid
    // taps from stepping mCurrentVideoPosition twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayIntroClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_skip_intro, "field 'tvSkipIntro' and method 'onSkipIntroClick'");
    target.tvSkipIntro = finder.castView(view, R.id.tv_skip_intro, "field 'tvSkipIntro'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipIntroClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_start_using_app, "field 'tvStartUsingApp' and method 'onStartAppClick'");
    target.tvStartUsingApp = finder.castView(view, R.id.tv_start_using_app, "field 'tvStartUsingApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartAppClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tap_on_play_intro, "field 'tvTapOnPlayIntro'");
    target.tvTapOnPlayIntro = finder.castView(view, R.id.tv_tap_on_play_intro, "field 'tvTapOnPlayIntro'");
    view = finder.findRequiredView(source, R.id.ll_replay_go_to_app, "field 'llReplayGoToApp'");
    target.llReplayGoToApp = finder.castView(view, R.id.ll_replay_go_to_app, "field 'llReplayGoToApp'");
    view = finder.findRequiredView(source, R.id.tv_prev, "field 'tvPrev' and method 'previousVideo'");
    target.tvPrev = finder.castView(view, R.id.tv_prev, "field 'tvPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousVideo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'nextVideo'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextVideo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_bottom_nav_buttons, "field 'llBottonNavButtons'");
    target.llBottonNavButtons = finder.castView(view, R.id.ll_bottom_nav_buttons, "field 'llBottonNavButtons'");
    view = finder.findRequiredView(source, R.id.ll_prev_next_buttons, "field 'llPrevNextButtons'");
    target.llPrevNextButtons = finder.castView(view, R.id.ll_prev_next_buttons, "field 'llPrevNextButtons'");
    // tv_go_to_app and tv_replay have click handlers but no field, so unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.tv_go_to_app, "method 'onGoToAppClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToAppClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_replay, "method 'replayIntroClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replayIntroClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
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
