/*
 * Connects the audio player screen's layout to its activity. The constructor looks up each
 * required view in the source view and stores it in the matching activity field. For seven
 * controls it also attaches a click listener that forwards to an activity handler. Each of those
 * clickable views is kept in its own field so unbind can later detach the listener from that exact
 * view. unbind must follow the constructor and may run only once; it clears the activity fields
 * and listeners and drops the reference to the activity.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AudioPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value is how unbind detects a second call.
   */
  private AudioPlayActivity target;

  /**
   * These seven fields hold the clickable views only so that unbind can remove their listeners;
   * views bound just as fields need no such copy.
   */
  private View viewShuffleAudio;

  private View viewRepeatAudio;

  private View viewShare;

  private View viewNextAudio;

  private View viewPrevAudio;

  private View viewDelete;

  private View viewInfo;

  public AudioPlayActivity_ViewBinding(final AudioPlayActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class, and the quoted text names the field in that message, so a layout change fails here
    // rather than later as a null field.
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.clParent, "field 'parentLayout'", ConstraintLayout.class);
    target.imgAudioPlay = Utils.findRequiredViewAsType(source, R.id.img_audio_play, "field 'imgAudioPlay'", ImageView.class);
    target.imgAudioPlayDef = Utils.findRequiredViewAsType(source, R.id.img_audio_play_def, "field 'imgAudioPlayDef'", ImageView.class);
    target.rlImgAudioPlay = Utils.findRequiredViewAsType(source, R.id.rl_img_audio_play, "field 'rlImgAudioPlay'", RelativeLayout.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.tvCurrentDuration = Utils.findRequiredViewAsType(source, R.id.tv_current_duration, "field 'tvCurrentDuration'", TextViewCustomFont.class);
    target.tvTotalDuration = Utils.findRequiredViewAsType(source, R.id.tv_total_duration, "field 'tvTotalDuration'", TextViewCustomFont.class);
    target.tvAlbumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'tvAlbumName'", TextViewCustomFont.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tv_song_title, "field 'tvSongTitle'", TextViewCustomFont.class);
    // A view that is both a field and a click target is fetched once as a plain View, then cast
    // for the field, and that same object gets the listener.
    view = Utils.findRequiredView(source, R.id.img_shuffle_audio, "field 'imgShuffleAudio' and method 'toggleAudioShuffle'");
    target.imgShuffleAudio = Utils.castView(view, R.id.img_shuffle_audio, "field 'imgShuffleAudio'", ImageView.class);
    viewShuffleAudio = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // reaches toggleAudioShuffle once; the tapped view is passed on as the argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleAudioShuffle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_repeat_audio, "field 'imgRepeatAudio' and method 'toggleAudioRepeat'");
    target.imgRepeatAudio = Utils.castView(view, R.id.img_repeat_audio, "field 'imgRepeatAudio'", ImageView.class);
    viewRepeatAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleAudioRepeat(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");
    target.action_share = Utils.castView(view, R.id.action_share, "field 'action_share'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_next_audio, "field 'ivNextAudio' and method 'moveToNextAudioClick'");
    target.ivNextAudio = Utils.castView(view, R.id.img_next_audio, "field 'ivNextAudio'", ImageView.class);
    viewNextAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.moveToNextAudioClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prev_audio, "field 'ivPrevAudio' and method 'moveToPrevAudioClick'");
    target.ivPrevAudio = Utils.castView(view, R.id.img_prev_audio, "field 'ivPrevAudio'", ImageView.class);
    viewPrevAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.moveToPrevAudioClick(clickedView);
      }
    });
    // Delete and info have no field in the activity, so only the listener is wired and the handler
    // takes no view argument.
    view = Utils.findRequiredView(source, R.id.action_delete, "method 'onDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_info, "method 'onInfoClicked'");
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInfoClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AudioPlayActivity target = this.target;
    // Fails on a second call instead of dereferencing listener views that were already nulled
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields removes the activity's own references to the bound views.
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

    // Removing each listener also breaks the path from the view back to the activity through the
    // anonymous listener, which captures target.
    viewShuffleAudio.setOnClickListener(null);
    viewShuffleAudio = null;
    viewRepeatAudio.setOnClickListener(null);
    viewRepeatAudio = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewNextAudio.setOnClickListener(null);
    viewNextAudio = null;
    viewPrevAudio.setOnClickListener(null);
    viewPrevAudio = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewInfo.setOnClickListener(null);
    viewInfo = null;
  }
}
