/*
 * Runs a six-page troubleshooting walkthrough in a ViewPager, where each page gets its image,
 * description and toolbar title from resource arrays in the same position. The activity's own
 * fields are shared by the adapter, the dot indicator and the prev/next buttons. onPageSelected is
 * the single place that updates currentPage, and it refreshes the title, the dots and the button
 * labels from it. On the last page, Next starts the survey, a log email or the opt-in screen and
 * sets pendingOptIn. onResume then finishes the activity with RESULT_OK when the user returns,
 * unless onActivityResult has cleared the flag first.
 */
package com.valtalix.mz.appui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.backup2.AppPreferences;
import app.util.FontManager;
import app.util.WebLinkLauncher;

import clipboard.ClipboardState;

import model.FeedbackType;

public class FenneDexTroubleShootingInfoActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener {
  /**
   * Obtained in onCreate and recycled in onDestroy; populateItem reads resource ids from it by
   * page position.
   */
  private TypedArray drawableArray;
  private String[] descriptionArray;
  private String[] titleArray;
  @BindView(R.id.pager)
  ViewPager mPager;
  @BindView(R.id.dotsindicator_layout)
  LinearLayout mDotsIndicatorLayout;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.prev)
  TextViewCustomFont mPrev;
  @BindView(R.id.next)
  TextViewCustomFont mNext;
  Drawable inactiveDot;
  Drawable activeDot;
  /**
   * Written only by onPageSelected; handleNext, handlePrev and updateNavButtons read it.
   */
  private int currentPage = 0;
  /**
   * Taken from the CONTACT_US extra; it chooses the last page's button label and what its Next
   * press starts.
   */
  private FeedbackType contactType;
  /**
   * Set when the last page's Next starts another screen, so that returning to this one closes it.
   */
  boolean pendingOptIn = false;

  /**
   * Makes the words exFAT and FAT32 clickable links to their Wikipedia articles, but only when the
   * text contains both; otherwise the view keeps the plain text set earlier.
   */
  private void linkifyFatTerms(TextView textView, String strNum) {
    if (strNum.contains("exFAT") && strNum.contains("FAT32")) {
      SpannableString ss = new SpannableString(strNum);
      ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
          Intent exFatWikiIntent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://en.wikipedia.org/wiki/ExFAT"));
          startActivity(exFatWikiIntent);
        }
      };

      // Each span covers the first occurrence and is 5 characters long, the length of both terms.
      // For example, in "Format as exFAT or FAT32", exFAT covers 10 to 15 and FAT32 covers 19 to
      // 24.
      ss.setSpan(clickableSpan, strNum.indexOf("exFAT"), strNum.indexOf("exFAT") + 5, 0);
      ForegroundColorSpan fcspanex = new ForegroundColorSpan(Color.WHITE);
      ss.setSpan(fcspanex, strNum.indexOf("exFAT"), strNum.indexOf("exFAT") + 5, 0);
      ClickableSpan clickableSpan2 = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
          Intent fat32WikiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
              "https://en.wikipedia.org/wiki/File_Allocation_Table#FAT32"));
          startActivity(fat32WikiIntent);
        }
      };

      ss.setSpan(clickableSpan2, strNum.indexOf("FAT32"), strNum.indexOf("FAT32") + 5, 0);
      ForegroundColorSpan fcspan2x = new ForegroundColorSpan(Color.WHITE);
      ss.setSpan(fcspan2x, strNum.indexOf("FAT32"), strNum.indexOf("FAT32") + 5, 0);
      // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, and
      // the links would not react.
      textView.setMovementMethod(LinkMovementMethod.getInstance());

      textView.setText(ss);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fennedex_troubleshooting_info);
    ButterKnife.bind(this);
    // If the caller sends no CONTACT_US extra, the screen behaves as a plain troubleshooting flow.
    contactType = FeedbackType.fromInt(
        getIntent().getIntExtra("CONTACT_US", FeedbackType.TROUBLE_SHOOT.getValue()));
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Builds the six dots once, with page 0 marked active, before any page change can call
    // updateDots on them.
    setupDots(currentPage);
    TroubleshootPagerAdapter mPagerAdapter = new TroubleshootPagerAdapter(this);
    mPager.setAdapter(mPagerAdapter);
    mPager.addOnPageChangeListener(this);
    // populateItem indexes these arrays by page, so they must be loaded before any page is
    // instantiated.
    drawableArray =
        getResources().obtainTypedArray(R.array.fennedex_troubleshoot_drawable_array);
    descriptionArray =
        getResources().getStringArray(R.array.fennedex_troubleshoot_description_array);

    titleArray =
        getResources().getStringArray(R.array.fennedex_troubleshoot_title);
    updateTitle(currentPage);
    // Counts each time the walkthrough is opened in a shared static counter.
    ClipboardState.troubleshootViewCount++;
  }

  /**
   * Builds each page on demand from the activity's arrays. Its fixed count of 6 must match the
   * array lengths, the dot loops and the value 5 used as the last page.
   */
  class TroubleshootPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    public TroubleshootPagerAdapter(Context context) {
      this.context = context;
      this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself, so identity is enough here.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Inflated without attaching, then added to the container by hand, because the pager expects
      // instantiateItem to add the view.
      View view = inflater.inflate(R.layout.troubleshootinginfo_item_layout, container, false);
      populateItem(view, position);
      container.addView(view);
      return view;
    }

    /**
     * Sets the page's text and image and decides which of the optional links and headings to show
     * for this position.
     */
    private void populateItem(View view, int position) {
      final TextViewCustomFont tvknowMore = view.findViewById(R.id.tvknowmore);
      ImageView imageView = view.findViewById(R.id.imgForInfo);
      TextView tvDescription = view.findViewById(R.id.tvDescription);
      final TextViewCustomFont tvTitle = view.findViewById(R.id.tvCommonDesc);
      final TextViewCustomFont tvHeading = view.findViewById(R.id.tvHeading);
      final TextViewCustomFont writeToUs = view.findViewById(R.id.tvWriteToUS);
      tvknowMore.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Only pages 1, 2 and 4 give this link an action: page 1 opens the system Settings, and
          // pages 2 and 4 open help articles. The other pages do nothing.
          switch (position) {
            case 0:
            case 3:
              break;
            case 1: {
              Intent intent = new Intent(Settings.ACTION_SETTINGS);
              // Launches Settings in its own task.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
              // Counts visits to Settings made from this link.
              ClipboardState.settingsOpenCount++;
            }
            break;
            case 2: {
              WebLinkLauncher.getInstance()
                  .openLink(FenneDexTroubleShootingInfoActivity.this,
                      "https://help.vendor.example/answers/44485");
            }
            break;
            case 4: {
              WebLinkLauncher.getInstance()
                  .openLink(FenneDexTroubleShootingInfoActivity.this,
                      "https://help.vendor.example/answers/39547");

            }
            break;
            case 5:
              break;
            default:
              break;
          }
        }
      });
      tvDescription.setText(descriptionArray[position]);
      // getResourceId returns -1 when the entry at this position is missing or is not a resource.
      imageView.setImageResource(drawableArray.getResourceId(position, -1));

      switch (position) {
        case 0:
          mPrev.setVisibility(View.INVISIBLE);
          tvknowMore.setVisibility(View.INVISIBLE);
          writeToUs.setVisibility(View.GONE);
          tvHeading.setVisibility(View.GONE);
          break;
        case 1:
          tvknowMore.setVisibility(View.VISIBLE);
          tvknowMore.setText(R.string.go_to_settings);
          writeToUs.setVisibility(View.GONE);
          tvHeading.setVisibility(View.GONE);
          break;
        case 2:
          tvknowMore.setVisibility(View.VISIBLE);
          tvknowMore.setText(R.string.knowmore);
          writeToUs.setVisibility(View.GONE);
          tvHeading.setVisibility(View.GONE);
          break;
        case 3:
          tvknowMore.setVisibility(View.GONE);
          writeToUs.setVisibility(View.GONE);
          tvHeading.setVisibility(View.VISIBLE);
          // On pages 3 and 4 the plain description just set is replaced by a linked one if it
          // mentions both filesystem terms.
          linkifyFatTerms(tvDescription, descriptionArray[position]);
          break;
        case 4:
          tvknowMore.setVisibility(View.VISIBLE);
          tvknowMore.setText(R.string.knowmore);
          writeToUs.setVisibility(View.GONE);
          tvHeading.setVisibility(View.GONE);
          linkifyFatTerms(tvDescription, descriptionArray[position]);
          break;
        case 5:
          tvknowMore.setVisibility(View.GONE);
          tvknowMore.setText(R.string.str_write_to_us);
          writeToUs.setVisibility(View.VISIBLE);
          tvHeading.setVisibility(View.GONE);
          break;
        default:
          break;
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The cast requires the inflated page's root to be a RelativeLayout; a different root type
      // in the layout would throw here.
      container.removeView((RelativeLayout) object);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // There is no break, so the home item is also passed to the superclass after going back.
        onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Creates the six dot images and appends them to the layout. Calling it again would add six
   * more, leaving a total of 12.
   */
  private void setupDots(int position) {
    inactiveDot = ContextCompat.getDrawable(this, R.drawable.inactive_dot);
    activeDot = ContextCompat.getDrawable(this, R.drawable.active_dot);
    for (int i = 0; i < 6; i++) {
      ImageView image = new ImageView(this);
      // The padding values are in pixels, not dp.
      image.setPadding(6, 6, 6, 6);
      if (position == i) {
        image.setImageDrawable(activeDot);
      } else {
        image.setImageDrawable(inactiveDot);
      }
      mDotsIndicatorLayout.addView(image);
    }
  }

  /**
   * Assumes that children 0 to 5 of the layout are the dots added by setupDots.
   */
  private void updateDots(int position) {
    if (mDotsIndicatorLayout != null) {
      for (int i = 0; i < 6; i++) {
        ImageView image = (ImageView) mDotsIndicatorLayout.getChildAt(i);
        if (i == position) {
          image.setImageDrawable(activeDot);
        } else {
          image.setImageDrawable(inactiveDot);
        }
      }
    }
  }

  /**
   * A negative position falls back to the first title. A position past the end of the array still
   * throws.
   */
  private void updateTitle(int position) {
    if (getSupportActionBar() != null) {
      if (position >= 0) {
        getSupportActionBar().setTitle(FontManager.getInstance()
            .applyFont(this, titleArray[position], "common_sans_regular.otf"));
      } else {
        getSupportActionBar().setTitle(FontManager.getInstance()
            .applyFont(this, titleArray[0], "common_sans_regular.otf"));
      }
    }
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {

  }

  /**
   * Only scrolls that land on a new page reach here, so these views follow the pager rather than
   * the buttons.
   */
  @Override
  public void onPageSelected(int position) {
    currentPage = position;
    updateTitle(position);
    updateDots(position);
    updateNavButtons();
  }

  @Override
  public void onPageScrollStateChanged(int i) {
  }

  /**
   * When the page actually changes, setCurrentItem leads to onPageSelected, which updates
   * currentPage.
   */
  public void goToPage(int pos) {
    mPager.setCurrentItem(pos);
    PagerAdapter adapter = mPager.getAdapter();
    adapter.notifyDataSetChanged();
  }

  /**
   * On pages 0 to 4 this moves forward one page, for example from 2 to 3. On page 5 it does not
   * move. It sets pendingOptIn, then opens the survey for SEND_LOGS or TROUBLE_SHOOT. For any
   * other type it sends the log email if the user has already opted in, and otherwise asks for
   * opt-in under request code 5004.
   */
  @OnClick(R.id.next)
  public void handleNext(View view) {
    if (currentPage == 5) {
      pendingOptIn = true;
      if (contactType == FeedbackType.SEND_LOGS
          || contactType == FeedbackType.TROUBLE_SHOOT) {
        openSurvey();
      }else {
        if (AppPreferences.getInstance().isOptinAgreed()) {
          sendLogsByEmail();
        } else {
          Intent intent = new Intent(this, OptinActivity.class);
          startActivityForResult(intent, 5004);
        }
      }
    }
    // Checked after the last-page branch, so page 5 never advances past the end.
    if (currentPage < 5) {
      goToPage(currentPage + 1);
    }
  }

  @OnClick(R.id.prev)
  public void handlePrev(View view) {
    // On page 0 there is no earlier page, so the tap is ignored.
    if (currentPage != 0) {
      goToPage(currentPage - 1);
    }
  }

  private void updateNavButtons() {
    if (currentPage == 0) {
      mPrev.setVisibility(View.INVISIBLE);
    } else {
      mPrev.setVisibility(View.VISIBLE);
    }
    // The last page's button shows "send log" only for SEND_LOGS, and the feedback label for every
    // other contact type.
    if (currentPage == 5) {
      mNext.setAllCaps(true);
      if (contactType == FeedbackType.SEND_LOGS) {
        mNext.setText(R.string.send_log);
      } else {
        mNext.setText(R.string.feedback);
      }
    } else {
      mNext.setText(R.string.next);
    }
  }

  private void sendLogsByEmail() {
    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the recipient already
    // filled in.
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
        Uri.fromParts("mailto", "logs@vendor.example", null));
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"logs@vendor.example"});
    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.str_open)));
  }

  private void openSurvey() {
    Intent in = new Intent(this, FenneDexTroubleShootingSurveyActivity.class);
    // Passes the contact type on under the same key this activity read it from.
    in.putExtra("CONTACT_US", contactType.getValue());
    startActivity(in);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 5004: result of the opt-in screen
    if (requestCode == 5004) {
      switch (resultCode) {
        // If the user agreed, the email is sent; if not, the walkthrough closes at once with
        // RESULT_OK.
        case RESULT_OK:
          if (AppPreferences.getInstance().isOptinAgreed()) {
            sendLogsByEmail();
          } else {
            setResult(RESULT_OK);
            finish();
          }
          break;
        case RESULT_CANCELED:
          // Clearing the flag here keeps onResume, which runs after this method, from closing the
          // walkthrough, so the user stays on the last page.
          pendingOptIn = false;
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on the return from the survey, email or opt-in screen, and closes the walkthrough with
    // RESULT_OK, which FenneDexNotConnectedActivity uses to close too.
    if (pendingOptIn) {
      pendingOptIn = false;
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Returns the TypedArray obtained in onCreate; it must not be read after this.
    drawableArray.recycle();
  }
}
