/*
 * Shows one onboarding page: a GIF and a title and description, all chosen by the page index read
 * from the fragment arguments. onCreateView binds the views and loads the three resource arrays.
 * When the page is reported visible, it plays the GIF once at double speed and slides the texts
 * in; when it is hidden, it makes those views invisible. The userVisible flag handles a visibility
 * hint that arrives before the view exists: onCreateView then shows the content itself. The typed
 * array is recycled when the view is destroyed, so loadGif only plays while a view is alive.
 */
package com.valtalix.mz.ui.fragments;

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
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OnBoardingFragment extends BaseFragment {

    /**
     * Index into the animation, title and description arrays at once, so each array needs an entry
     * at this position; stays 0 unless readArguments finds the argument.
     */
    private int screenPosition = 0;
    private TypedArray animationsIn;

    private String[] titles;
    private String[] descriptions;
    OnBoardingCallback callback;
    /**
     * Remembers the last visibility hint so content can be shown once the view is created.
     */
    boolean userVisible = false;
    Drawable activeDot, inactiveDot;

    @BindView(R.id.title)
    TextViewCustomFont mTitle;
    @BindView(R.id.description)
    TextViewCustomFont mDescription;
    @BindView(R.id.GifimageView)
    GifImageView mGifimageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        ButterKnife.bind(this, view);

        // A TypedArray must be recycled after use; onDestroyView does this.
        animationsIn = getResources().obtainTypedArray(R.array.onboarding_screen_animation_in_drawble);
        titles = getResources().getStringArray(R.array.onboarding_titles_array);
        descriptions = getResources().getStringArray(R.array.onboarding_description_array);

        inactiveDot = ContextCompat.getDrawable(getActivity(), R.drawable.inactive_dot);
        activeDot = ContextCompat.getDrawable(getActivity(), R.drawable.active_dot);

        // Covers a visible hint that came before the view was bound, when loadGif and showTexts
        // had nothing to act on.
        if (userVisible) {
            loadGif(screenPosition);
            showTexts(screenPosition);
        }

        return view;

    }

    @Override
    public int getLayoutId() {
        return R.layout.onboarding_item_layout;
    }

    @Override
    public void readArguments() {
        screenPosition = getArguments().getInt("ARG_SCREEN_POSITION");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnBoardingCallback.
        callback = (OnBoardingCallback) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after recycling makes later loadGif calls skip instead of reading a
        // recycled array.
        if (animationsIn != null) {
            animationsIn.recycle();
            animationsIn = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            loadGif(screenPosition);
            showTexts(screenPosition);
            userVisible = true;
        } else {
            // Views are null until onCreateView binds them, so a hide hint may arrive with nothing
            // to hide.
            if (mGifimageView != null)
                mGifimageView.setVisibility(View.INVISIBLE);
            if (mTitle != null)
                mTitle.setVisibility(View.INVISIBLE);
            if (mDescription != null)
                mDescription.setVisibility(View.INVISIBLE);
            userVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadGif(int position) {

        if (animationsIn != null) {
            mGifimageView.setVisibility(View.VISIBLE);
            // getResourceId returns the default -1 when the entry at this index is not a resource
            // reference.
            int resId = animationsIn.getResourceId(position, -1);

            GifDrawable gifDrawable;
            try {
                gifDrawable = new GifDrawable(getResources(), resId);
                // The GIF plays at twice its normal speed and, with a loop count of 1, plays only
                // once.
                gifDrawable.setSpeed(2.0f);

                mGifimageView.setImageDrawable(gifDrawable);
                gifDrawable.setLoopCount(1);

            } catch (IOException e) {
                // On a read failure the trace is printed and the image view keeps its previous
                // drawable.
                e.printStackTrace();
            }

        }
    }

    private void showTexts(int position) {
        // Title and description are bound together, so a bound title is taken to mean both views
        // exist.
        if (mTitle != null) {

            mTitle.setVisibility(View.VISIBLE);
            mDescription.setVisibility(View.VISIBLE);

            mTitle.setText(titles[position]);
            mDescription.setText(descriptions[position]);

            // Each text uses its own bottom-up animation.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up_title);
            mTitle.startAnimation(anim);
            mTitle.setVisibility(View.VISIBLE);

            Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
            mDescription.startAnimation(anim1);
            mDescription.setVisibility(View.VISIBLE);
        }
    }

    public interface OnBoardingCallback {
    }


}
