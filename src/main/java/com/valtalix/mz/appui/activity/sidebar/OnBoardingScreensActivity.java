/*
 * Runs a three-page onboarding pager with a row of dot indicators and Skip and Next buttons.
 * onCreate binds the views and attaches the adapter, with this activity as page listener. It also
 * decides from AppPreferences whether leaving should open SplashActivity, draws the dots and bumps
 * ClipboardState.launchCount. onPageSelected keeps currentPage and the dots in step with the
 * pager. Next moves one page on or exits from the last page, and Skip exits at once. The count 3
 * appears in getCount, both dot loops and the last-page check, which must change together.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.SplashActivity;
import com.valtalix.mz.appui.fragments.OnBoardingFragment;

import app.backup2.AppPreferences;

import clipboard.ClipboardState;

public class OnBoardingScreensActivity extends AppCompatActivity
        implements
        ViewPager.OnPageChangeListener,
        OnBoardingFragment.OnBoardingListener {

    @BindView(R.id.pager)
    ViewPager mPager;

    @BindView(R.id.dotsindicator_layout)
    LinearLayout mDotsIndicatorLayout;

    /**
     * True only when onboarding was never marked shown; exiting then marks it shown and starts
     * SplashActivity, otherwise exiting just finishes.
     */
    boolean showSplashOnExit = false;

    /**
     * Index of the shown page, changed only by onPageSelected; Skip and Next act on it.
     */
    private int currentPage = 0;

    Drawable inactiveDot, activeDot;

    /**
     * Adds one ImageView per page in order, so updateDots can later reach each dot by child index
     * 0 to 2.
     */
    private void initDots(int currentPosition) {
        inactiveDot = ContextCompat.getDrawable(OnBoardingScreensActivity.this,
                R.drawable.inactive_dot);
        activeDot = ContextCompat.getDrawable(OnBoardingScreensActivity.this,
                R.drawable.active_dot);

        for (int i = 0; i < 3; i++) {
            ImageView dotImage = new ImageView(OnBoardingScreensActivity.this);
            dotImage.setPadding(6, 6, 6, 6);
            if (currentPosition == i) {
                dotImage.setImageDrawable(activeDot);
            } else {
                dotImage.setImageDrawable(inactiveDot);
            }
            mDotsIndicatorLayout.addView(dotImage);
        }
    }

    private void updateDots(int currentPosition) {
        if(null!=mDotsIndicatorLayout) {
            for (int i = 0; i < 3; i++) {
                // The cast relies on initDots having added three ImageView children at indices 0
                // to 2.
                ImageView dotImage = (ImageView) mDotsIndicatorLayout.getChildAt(i);

                if (i == currentPosition) {
                    dotImage.setImageDrawable(activeDot);
                } else {
                    dotImage.setImageDrawable(inactiveDot);
                }
            }
        }
    }

    @OnClick(R.id.skip)
    public void handleSkip(View view) {
        skipOnboarding(currentPage);
    }

    @OnClick(R.id.next)
    public void handleNext(View view) {
        advanceOrFinish(currentPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);
        mPager.setAdapter(new OnBoardingPagerAdapter(getSupportFragmentManager()));
        mPager.addOnPageChangeListener(this);

        showSplashOnExit = !AppPreferences.getInstance().isOnboardingScreensShown();

        initDots(currentPage);

        // Incremented on every onCreate, so a recreated activity counts again.
        ClipboardState.launchCount++;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDots(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class OnBoardingPagerAdapter extends FragmentStatePagerAdapter
    {

        public OnBoardingPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        // Pages are recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return 3;
        }


        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            super.destroyItem(collection, position, view);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment screenFragment = new OnBoardingFragment();
            Bundle args = new Bundle();
            // The page index 0 to 2 goes in under ARG_SCREEN_POSITION, so each new fragment is
            // told which screen it shows.
            args.putInt("ARG_SCREEN_POSITION", position);
            screenFragment.setArguments(args);
            return screenFragment;
        }
    }

    public void advanceOrFinish(int currentPos) {
        // Index 2 is the last page: from 0 Next shows page 1, from 1 it shows page 2, and from 2
        // it exits.
        if (currentPos < 2) {
            showPage(currentPos + 1);
        } else {
            if (showSplashOnExit) {
                AppPreferences.getInstance().setOnboardingScreensShown(true);
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    public void skipOnboarding(int currentPos) {
        if (showSplashOnExit) {
            AppPreferences.getInstance().setOnboardingScreensShown(true);
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
        finish();
    }

    public void showPage(int pos) {
        // setCurrentItem leads to onPageSelected, which updates currentPage and the dots; the
        // notify call then rebuilds the pages through getItem because of POSITION_NONE.
        mPager.setCurrentItem(pos);
        //Notify item adapter
        mPager.getAdapter().notifyDataSetChanged();
    }
}
