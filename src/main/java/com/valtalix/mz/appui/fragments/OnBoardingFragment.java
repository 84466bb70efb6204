/*
 * Shows one onboarding page: a title, a description and a GIF, chosen by the page index read from
 * the arguments and animated in when the page becomes visible. Visibility may be reported by
 * setUserVisibleHint before or after the view exists. The visibleToUser flag records an early
 * signal so onCreateView can play the page once its views and resource arrays are loaded. Hiding
 * makes the three views invisible. onDestroyView recycles the typed array of GIF resources, which
 * disables showGif until the view is created again.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.preferences.LayoutFragment;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OnBoardingFragment extends LayoutFragment {
  @BindView(R.id.GifimageView)
  GifImageView mGifimageView;

  @BindView(R.id.title)
  TextViewCustomFont mTitle;

  @BindView(R.id.description)
  TextViewCustomFont mDescription;

  Drawable inactiveDot;
  Drawable activeDot;
  OnBoardingListener listener;
  private int screenPosition = 0;
  private TypedArray animationsIn;
  private String[] descriptions;

  private String[] titles;
  private boolean visibleToUser = false;

  /**
   * Does nothing until views are bound; the mTitle check stands in for the description too,
   * because binding sets them together. screenPosition must be a valid index into both titles and
   * descriptions.
   */
  private void animateSlide(final int screenPosition) {
    if (mTitle != null) {
      mTitle.setVisibility(View.VISIBLE);
      mDescription.setVisibility(View.VISIBLE);
      mTitle.setText(titles[screenPosition]);
      mDescription.setText(descriptions[screenPosition]);

      Animation animationTitle =
              AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up_title);
      mTitle.startAnimation(animationTitle);

      mTitle.setVisibility(View.VISIBLE);
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);

      mDescription.startAnimation(animation);
      mDescription.setVisibility(View.VISIBLE);
    }
  }

  public void showGif(int screenPosition) {
    // animationsIn is non-null only between onCreateView and onDestroyView, so mGifimageView is
    // bound whenever this branch runs.
    if (animationsIn != null) {
      mGifimageView.setVisibility(View.VISIBLE);
      int resourceId = animationsIn.getResourceId(screenPosition, -1);
      try {
        final GifDrawable gifFromResource = new GifDrawable(getResources(), resourceId);
        // The GIF plays at double speed and, with a loop count of 1, runs once rather than
        // repeating.
        gifFromResource.setSpeed(2f);
        mGifimageView.setImageDrawable(gifFromResource);

        gifFromResource.setLoopCount(1);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void readArguments() {
    Bundle bundle = getArguments();
    // A missing ARG_SCREEN_POSITION key yields 0, so the page falls back to the first entry of
    // each array.
    screenPosition = bundle.getInt("ARG_SCREEN_POSITION");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host activity must implement OnBoardingListener, or this cast throws ClassCastException.
    listener = (OnBoardingListener) getActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutResId(), container, false);
    ButterKnife.bind(this, view);
    // The resource arrays are loaded after binding and before the visibility check, so a page
    // already marked visible can animate at once.
    animationsIn = getResources().obtainTypedArray(R.array.onboarding_screen_animation_in_drawble);
    titles = getResources().getStringArray(R.array.onboarding_titles_array);
    descriptions = getResources().getStringArray(R.array.onboarding_description_array);
    inactiveDot = ContextCompat.getDrawable(getActivity(), R.drawable.inactive_dot);
    activeDot = ContextCompat.getDrawable(getActivity(), R.drawable.active_dot);
    if (visibleToUser) {
      showGif(screenPosition);
      animateSlide(screenPosition);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (animationsIn != null) {
      animationsIn.recycle();
      animationsIn = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.onboarding_item_layout;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (isVisibleToUser) {
      showGif(screenPosition);
      animateSlide(screenPosition);
      // The flag is kept so that, if the view does not exist yet, onCreateView later replays the
      // GIF and the text animation.
      visibleToUser = isVisibleToUser;
    } else {
      if (mGifimageView != null) {
        mGifimageView.setVisibility(View.INVISIBLE);
      }
      if (mTitle != null) {
        mTitle.setVisibility(View.INVISIBLE);
      }
      if (mDescription != null) {
        mDescription.setVisibility(View.INVISIBLE);
      }
      visibleToUser = false;
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  public interface OnBoardingListener {}
}
