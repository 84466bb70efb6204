/*
 * Second walkthrough screen, which plays a bundled video and hands navigation back to the host
 * activity. Playback starts only once the VideoView reports it is prepared, and the end of the
 * clip moves the walkthrough on to screen 3 through onCompletion. The back key returns to screen
 * 1.
 */
package com.valtalix.mz.ui.fragment.SAF;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.SAFEducationalWalkThroughActivity;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.interfaces.OnBackPressedListener;

public class SAFMockScreenFragment2 extends BaseFragment implements OnBackPressedListener,
        MediaPlayer.OnCompletionListener {

    @BindView(R.id.vv_saf)
    VideoView mVideoViewSAF;

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void loadIntentExtras() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mockscreen_2, container, false);
        ButterKnife.bind(this, view);
        // The android.resource URI names the app's own package, so the clip is read from the app's
        // packaged resources.
        mVideoViewSAF.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131230722"));
        mVideoViewSAF.requestFocus();
        mVideoViewSAF.setKeepScreenOn(true);
        // The video surface is drawn above the window, and the fully transparent background set
        // next keeps the view itself from covering the video.
        mVideoViewSAF.setZOrderOnTop(true);
        mVideoViewSAF.setBackgroundColor(0x00000000);
        mVideoViewSAF.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoViewSAF.start();
            }
        });
        mVideoViewSAF.setOnCompletionListener(this);
        return view;
    }


    @Override
    public void onBackPressed() {
        ((SAFEducationalWalkThroughActivity) getActivity()).showScreen(1);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ((SAFEducationalWalkThroughActivity) getActivity()).showScreen(3);
    }

}
