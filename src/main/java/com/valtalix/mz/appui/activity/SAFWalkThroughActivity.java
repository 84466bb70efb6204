/*
 * Guides the user through four illustrated steps for granting folder access to the SD card, or
 * goes straight to the system folder picker. When the intent does not ask for the walkthrough,
 * onCreate opens the picker at once; otherwise a pager shows four pages, and the last page's
 * button opens the picker. The picker starts at the SD card volume whose ID is the last segment of
 * the storage path from the intent. Any picker result closes the screen. Back and the close icon
 * report a cancellation to the SD card storage adapter before closing.
 */
package com.valtalix.mz.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.widget.WrapContentHeightViewPager;

import timber.log.Timber;

import model.StorageLocation;

import base.BaseActivity;

import saf.SafExternalStorage;

/**
 * Activity which guides the user to give permission to external sdcard
 */
public class SAFWalkThroughActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    int currentPage = 0;
    /**
     * Reloaded by every buildDots call, so they hold the drawables of the page built most
     * recently.
     */
    Drawable inactiveDot;
    Drawable activeDot;
    /**
     * Storage path from the intent; its last segment after '/' is used as the volume ID.
     */
    String storageVolumePath;
    @BindView(R.id.pager) WrapContentHeightViewPager mPager;
    private boolean showWalkthrough;
    /**
     * Comes from "showSdCardPermission" and is -1 if absent. It is used both to start the picker
     * and in the cancellation reported by exitWithResult.
     */
    private int sdCardRequestCode;

    /**
     * Builds the folder-picker intent and, when a volume ID can be derived, sets the picker's
     * start location to that volume's root; otherwise the picker opens at its default location.
     */
    private void requestSdCardAccess() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            String volumePath = storageVolumePath;
            if (!TextUtils.isEmpty(volumePath)) {
                // For example, "/storage/ABCD-1234" splits into "", "storage" and "ABCD-1234", so
                // the volume ID is "ABCD-1234". A trailing '/' is dropped by split, and a path
                // without '/' gives one part and is skipped.
                String[] split = volumePath.split("/");
                // Collecting volume ID from storage path
                if (split.length >= 2) {
                    String volumeId = split[split.length - 1];
                    if (!TextUtils.isEmpty(volumeId)) {
                        Timber.d("volumeId %s", volumeId);
                        // "%3A%2F" is the URL-encoded ":/", which points the document URI at the
                        // volume's root.
                        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/" + volumeId + "%3A%2F");
                        if (uri != null) {
                            // Directly navigating to sd card directory
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                        }
                    }
                }
            }
            // The picker is started even when no volume ID was found.
            startActivityForResult(intent, sdCardRequestCode);
        } catch (Exception error) {
            // For example, when no app handles the picker, the message is shown as a toast and the
            // screen stays open.
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one dot per page to this page's own dot row, with the active drawable at the page's
     * position. For example, position 2 gives inactive, inactive, active, inactive.
     */
    private void buildDots(int position, LinearLayout dotsLayout) {
        inactiveDot = ContextCompat.getDrawable(this, R.drawable.inactive_dot);
        activeDot = ContextCompat.getDrawable(this, R.drawable.active_dot_saf);
        // 4 matches getCount in the pager adapter.
        for (int i = 0; i < 4; i++) {
            ImageView dot = new ImageView(this);
            // setPadding takes raw pixels, not dp.
            dot.setPadding(6, 6, 6, 6);
            if (position == i) {
                dot.setImageDrawable(activeDot);
            } else {
                dot.setImageDrawable(inactiveDot);
            }
            dotsLayout.addView(dot);
        }
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        sdCardRequestCode = getIntent().getIntExtra("showSdCardPermission", -1);
        // Without this extra there is no walkthrough, and onCreate opens the picker at once.
        showWalkthrough = getIntent().getBooleanExtra("showSAFWalkthrough", false);
        storageVolumePath = getIntent().getStringExtra("storageVolumePath");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the screen on any result, for any request code.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports a cancellation to the storage adapter through exitWithResult.
        exitWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
        if (!showWalkthrough) {
            // Opens the picker straight away; the pager below is still set up behind it.
            requestSdCardAccess();
        }

        // Dialog spans the full width and wraps its content height
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Instantiate a ViewPager and a PagerAdapter.
        mPager.setAdapter(new WalkThroughPagerAdapter(this));
        WalkThroughPagerAdapter adapter = new WalkThroughPagerAdapter(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * These callbacks are required by the listener interface and left empty. Dots are drawn per
     * page, so nothing has to be updated on a swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reports RESULT_CANCELED with no data to the SD card root's adapter, which must be a
     * SafExternalStorage, then closes the screen.
     */
    public void exitWithResult() {
        StorageManager2 instance = StorageManager2.getInstance();
        SafExternalStorage source = (SafExternalStorage) instance.getSourceAdapter(instance.findRootOfType(StorageLocation.SDCARD));
        source.onActivityResult(sdCardRequestCode, RESULT_CANCELED, null);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_safwalkthrough;
    }

    /**
     * Inflates one step page per position and fills it in bindStepPage; each page carries its own
     * dot row, close icon and settings button.
     */
    class WalkThroughPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public WalkThroughPagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because instantiateItem adds the view itself on the next line.
            View view = inflater.inflate(R.layout.safwalkthrough_layout, container, false);
            bindStepPage(view, position);
            // The view serves as both the page and its key, which isViewFromObject compares by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the page layout's root to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        private void bindStepPage(View view, int position) {
            LinearLayout dotsLayout = (LinearLayout) view.findViewById(R.id.saf_dotsindicator_layout);
            TextViewCustomFont goToSettings = (TextViewCustomFont) view.findViewById(R.id.go_to_settings);
            ImageView stepNumberImage = (ImageView) view.findViewById(R.id.step_number_image);
            goToSettings.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The settings button opens the picker.
                            requestSdCardAccess();
                        }
                    });

            TextViewCustomFont sAFWalkThroughTitle = (TextViewCustomFont) view.findViewById(R.id.saf_walkthrough_title);

            RelativeLayout safStepsInfo = (RelativeLayout) view.findViewById(R.id.saf_steps_info);

            ImageView screenShot = (ImageView) view.findViewById(R.id.screen_shot);

            ImageView closeSafButton = (ImageView) view.findViewById(R.id.close_saf_button);
            closeSafButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close icon on every page reports a cancellation and closes the
                            // screen.
                            exitWithResult();
                        }
                    });

            // Hidden by default, then set again by each case below. Only position 3 shows the
            // button; positions 0 to 2 keep its space with INVISIBLE.
            goToSettings.setVisibility(View.GONE);
            buildDots(position, dotsLayout);
            // Position 0 shows the title and the steps info, position 1 shows only the steps info,
            // and positions 2 and 3 hide both. Each position gets its own screenshot and step
            // number.
            switch (position) {
                case 0:
                    goToSettings.setVisibility(View.INVISIBLE);
                    screenShot.setImageResource(R.drawable.screen_shot_one);
                    sAFWalkThroughTitle.setVisibility(View.VISIBLE);
                    safStepsInfo.setVisibility(View.VISIBLE);
                    stepNumberImage.setImageResource(R.drawable.number_1);
                    break;

                case 1:
                    sAFWalkThroughTitle.setVisibility(View.INVISIBLE);
                    goToSettings.setVisibility(View.INVISIBLE);
                    screenShot.setImageResource(R.drawable.screen_shot_two);
                    safStepsInfo.setVisibility(View.VISIBLE);
                    stepNumberImage.setImageResource(R.drawable.number_2);
                    break;

                case 2:
                    goToSettings.setVisibility(View.INVISIBLE);
                    sAFWalkThroughTitle.setVisibility(View.INVISIBLE);
                    safStepsInfo.setVisibility(View.INVISIBLE);
                    screenShot.setImageResource(R.drawable.screen_shot_three);
                    stepNumberImage.setImageResource(R.drawable.number_3);
                    break;

                case 3:
                    goToSettings.setVisibility(View.VISIBLE);
                    sAFWalkThroughTitle.setVisibility(View.INVISIBLE);
                    safStepsInfo.setVisibility(View.INVISIBLE);
                    screenShot.setImageResource(R.drawable.screen_shot_four);
                    stepNumberImage.setImageResource(R.drawable.number_4);
                    break;

            }
        }
    }
}
