/*
 * Runs the SD card permission flow, with an optional four-page walkthrough. When the
 * "showSAFWalkthrough" extra is false, onCreate opens the system folder picker at once. Otherwise
 * the user pages through four steps and opens the picker from the last page's settings button. Any
 * picker result for this request code finishes the activity; an OK result first stores the
 * returned intent and sets the granted flag. When the activity is really finishing, onDestroy
 * passes the outcome to the SD card storage device through ActivityResultHandler. RESULT_CANCELED
 * is passed when nothing was granted, including when a page's close button or back is used.
 */
package com.valtalix.mz.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.manager.StorageManager;
import com.valtalix.mz.backend.core.sdcard.ActivityResultHandler;
import com.valtalix.mz.backend.device.StorageDevice;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.valtalix.mz.ui.widget.WrapContentHeightViewPager;

public class SAFWalkThroughActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

  private int requestCode;
  @BindView(R.id.pager)
  WrapContentHeightViewPager mPager;
  private boolean permissionGranted = false;
  private Intent resultIntent = null;
  int currentPage = 0;
  /**
   * Defaults to false, so without the extra the picker opens straight from onCreate.
   */
  private boolean showWalkthrough;

  @Override
  public void readIntentExtras() {
    requestCode = getIntent().getIntExtra("showSdCardPermission", -1);
    showWalkthrough = getIntent().getBooleanExtra("showSAFWalkthrough", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    if (!showWalkthrough) {
      // The picker is launched before the pager is built, so the pages are set up behind it all
      // the same.
      requestSafPermission();
    }
    // Full width but wrap-content height, so the window is sized to the pager instead of filling
    // the screen.
    getWindow()
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mPager.setAdapter(new WalkThroughPagerAdapter(this));
    WalkThroughPagerAdapter adapter = new WalkThroughPagerAdapter(this);
    ViewPager myPager = (ViewPager) findViewById(R.id.pager);
    myPager.setAdapter(adapter);
    myPager.addOnPageChangeListener(this);
  }

  private void requestSafPermission() {
    if (Build.VERSION.SDK_INT >= 21) {
      Intent mIntent;
      try {
        mIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(mIntent, requestCode);
      } catch (Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
  }

  // Hands the SAF permission outcome to the SD card storage.
  public void returnResult() {
    StorageManager mStorageManager = StorageManager.getInstance();
    StorageDevice mStorageDevice = mStorageManager.getDevice(
            mStorageManager.getSource(MemorySource.SDCARD));
    // A finish without an OK picker result reaches here with the flag false and resultIntent null.
    if (permissionGranted == false) {
      ((ActivityResultHandler) mStorageDevice).handleActivityResult(requestCode, Activity.RESULT_CANCELED, resultIntent);
    } else {
      if (resultIntent != null) {
        ((ActivityResultHandler) mStorageDevice).handleActivityResult(requestCode, Activity.RESULT_OK, resultIntent);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (isFinishing()) {
      returnResult();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
    // Unlike a filter on OK only, any result for this code, cancelled included, finishes the
    // screen after a single picker attempt.
    if (requestCode == this.requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        // The URI is read but not checked; the whole result intent is what the storage device
        // receives.
        Uri treeUri = resultData.getData();
        permissionGranted = true;
        resultIntent = resultData;
      }
      finish();
    }
  }

  Drawable activeDot;
  Drawable inactiveDot;

  /**
   * Adds four dots to the given layout, with only index `current` drawn active; for example,
   * current 2 gives inactive, inactive, active, inactive. The count must match getCount, and the
   * drawables are fetched again on each call and kept in the fields.
   */
  private void addPageDots(int current, LinearLayout mDotLayout) {
    inactiveDot = ContextCompat.getDrawable(this, R.drawable.inactive_dot);
    activeDot = ContextCompat.getDrawable(this, R.drawable.active_dot_saf);

    for (int i = 0; i < 4; i++) {
      ImageView dotImage = new ImageView(this);
      // setPadding takes raw pixels, so the dot spacing is not scaled by screen density.
      int p = 6;
      dotImage.setPadding(p, p, p, p);

      if (current == i) {
        dotImage.setImageDrawable(activeDot);
      } else {
        dotImage.setImageDrawable(inactiveDot);
      }

      mDotLayout.addView(dotImage);
    }
  }

  /**
   * Builds each page by inflating the same layout and then adjusting images and visibility by
   * position, with no page views reused.
   */
  class WalkThroughPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    public WalkThroughPagerAdapter(Context context) {
      this.context = context;
      inflater = (LayoutInflater) this.context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      // Fixed at four, matching the dot loop and the four cases in bindPage's switch.
      return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // The object is the inflated page root returned by instantiateItem, so this cast needs that
      // layout's root to be a RelativeLayout.
      return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Not attached during inflation because it is added to the container by hand below and must
      // also be returned as the page key.
      View itemView = inflater.inflate(R.layout.safwalkthrough_layout, container,
              false);
      bindPage(itemView, position);
      ((ViewGroup) container).addView(itemView);
      return itemView;
    }

    private void bindPage(View v, final int position) {

      LinearLayout mDotLayout = (LinearLayout) v.findViewById(
              R.id.saf_dotsindicator_layout);

      TextViewCustomFont widgetGotoSettings = (TextViewCustomFont) v.findViewById(
              R.id.go_to_settings);
      ImageView image = (ImageView) v.findViewById(R.id.step_number_image);
      // Wired on every page, but only page 3 makes the button visible.
      widgetGotoSettings.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requestSafPermission();
        }
      });

      TextViewCustomFont title = (TextViewCustomFont) v.findViewById(R.id.saf_walkthrough_title);
      RelativeLayout safInformation = (RelativeLayout) v.findViewById(
              R.id.saf_steps_info);
      ImageView screenShot = (ImageView) v.findViewById(R.id.screen_shot);
      ImageView mClose = (ImageView) v.findViewById(R.id.close_saf_button);

      mClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

      // A default only; every case below sets the visibility again, using INVISIBLE on pages 0 to
      // 2 so the button keeps its space.
      widgetGotoSettings.setVisibility(View.GONE);

      //View Pager Dot's
      addPageDots(position, mDotLayout);
      switch (position) {

        // Only page 0 shows the title, pages 0 and 1 show the steps block, and page 3 alone shows
        // the settings button.
        case 0:
          widgetGotoSettings.setVisibility(View.INVISIBLE);
          screenShot.setImageResource(R.drawable.screen_shot_one);
          title.setVisibility(View.VISIBLE);
          safInformation.setVisibility(View.VISIBLE);
          image.setImageResource(R.drawable.number_1);
          break;

        case 1:

          title.setVisibility(View.INVISIBLE);
          widgetGotoSettings.setVisibility(View.INVISIBLE);
          screenShot.setImageResource(R.drawable.screen_shot_two);
          safInformation.setVisibility(View.VISIBLE);
          image.setImageResource(R.drawable.number_2);
          break;

        case 2:
          widgetGotoSettings.setVisibility(View.INVISIBLE);
          title.setVisibility(View.INVISIBLE);
          safInformation.setVisibility(View.INVISIBLE);
          screenShot.setImageResource(R.drawable.screen_shot_three);
          image.setImageResource(R.drawable.number_3);
          break;

        case 3:
          widgetGotoSettings.setVisibility(View.VISIBLE);
          title.setVisibility(View.INVISIBLE);
          safInformation.setVisibility(View.INVISIBLE);
          screenShot.setImageResource(R.drawable.screen_shot_four);
          image.setImageResource(R.drawable.number_4);
          break;

      }

    }

    /**
     * Uses the same RelativeLayout cast as isViewFromObject to remove the page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      ((ViewGroup) container).removeView((RelativeLayout) object);
    }
  }

  @Override
  public boolean isToolbarHidden() {
    return false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_safwalkthrough;
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {

  }

  @Override
  public void onPageSelected(int i) {
  }

  @Override
  public void onPageScrollStateChanged(int i) {

  }
}
