/*
 * Connects an AudioPlayActivity to its layout. The constructor looks up each required view in
 * source by id and stores it in the activity's fields. It also attaches click listeners that
 * forward to the activity's handlers. unbind undoes all of this, and it may run only once per
 * binding. The view references kept here exist so unbind can detach every listener it attached,
 * including those on the delete and info views, which have no activity field.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AudioPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled as the first step of unbind, so its null state also marks
   * the binding as already cleared.
   */
  private AudioPlayActivity target;

  /**
   * The shuffle view is kept only so unbind can remove its click listener; the other View fields
   * below serve the same purpose for their buttons.
   */
  private View shuffleView;

  private View repeatView;

  private View shareView;

  private View nextAudioView;

  private View prevAudioView;

  private View deleteView;

  private View infoView;

  public AudioPlayActivity_ViewBinding(final AudioPlayActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the quoted field when the id is absent
    // or the view has another class, so a layout change shows up here at bind time instead of as a
    // null later.
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.clParent, "field 'parentLayout'", ConstraintLayout.class);
    target.imgAudioPlay = Utils.findRequiredViewAsType(source, R.id.img_audio_play, "field 'imgAudioPlay'", ImageView.class);
    target.imgAudioPlayDef = Utils.findRequiredViewAsType(source, R.id.img_audio_play_def, "field 'imgAudioPlayDef'", ImageView.class);
    target.rlImgAudioPlay = Utils.findRequiredViewAsType(source, R.id.rl_img_audio_play, "field 'rlImgAudioPlay'", RelativeLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.tvCurrentDuration = Utils.findRequiredViewAsType(source, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
    target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tvAlbumName'", TextViewCustomFont.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextViewCustomFont.class);
    // Views that are both a field and a click target are found once as a plain View and then cast,
    // so the field and the listener refer to the same widget.
    view = Utils.findRequiredView(source, R.id.img_shuffle_audio, "field 'imgShuffleAudio' and method 'toggleAudioShuffle'");
    target.imgShuffleAudio = Utils.castView(view, R.id.img_shuffle_audio, "field 'imgShuffleAudio'", ImageView.class);
    shuffleView = view;
    // The debouncing listener ignores a click that arrives right after another until clicks are
    // re-enabled on the main thread, so a quick double tap toggles shuffle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleAudioShuffle(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_repeat_audio, "field 'imgRepeatAudio' and method 'toggleAudioRepeat'");
    target.imgRepeatAudio = Utils.castView(view, R.id.img_repeat_audio, "field 'imgRepeatAudio'", ImageView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleAudioRepeat(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");
    target.action_share = Utils.castView(view, R.id.action_share, "field 'action_share'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next_audio, "field 'ivNextAudio' and method 'moveToNextAudioClick'");
    target.ivNextAudio = Utils.castView(view, R.id.img_next_audio, "field 'ivNextAudio'", ImageView.class);
    nextAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moveToNextAudioClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev_audio, "field 'ivPrevAudio' and method 'moveToPrevAudioClick'");
    target.ivPrevAudio = Utils.castView(view, R.id.img_prev_audio, "field 'ivPrevAudio'", ImageView.class);
    prevAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moveToPrevAudioClick(v);
      }
    });
    // Delete and info are bound by method only: the activity keeps no field for them, and a click
    // just calls the no-argument handler.
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AudioPlayActivity target = this.target;
    // A second unbind fails fast here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.imgAudioPlay = null;
    target.imgAudioPlayDef = null;
    target.rlImgAudioPlay = null;
    target.seekBar = null;
    target.tvCurrentDuration = null;
    target.tvTotalDuration = null;
    target.tvAlbumName = null;
    target.tvSongTitle = null;
    target.imgShuffleAudio = null;
    target.imgRepeatAudio = null;
    target.action_share = null;
    target.ivNextAudio = null;
    target.ivPrevAudio = null;

    // Each listener is removed before its view reference is dropped, so a late click can no longer
    // call back into the activity.
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    nextAudioView.setOnClickListener(null);
    nextAudioView = null;
    prevAudioView.setOnClickListener(null);
    prevAudioView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    infoView.setOnClickListener(null);
    infoView = null;
  }
}
