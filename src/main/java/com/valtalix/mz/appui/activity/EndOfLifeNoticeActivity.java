/*
 * Shows an end-of-life notice with a toolbar and two link texts that open web pages in another
 * app. onCreate binds the views and styles the title. It then builds one SpannableString where
 * only the learn-more phrase is clickable and another where the whole text is. Both spans are
 * drawn dark blue with no underline. The up arrow and the back button both close the screen.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.FontManager;

import base.BaseActivity;

public class EndOfLifeNoticeActivity extends BaseActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.txtDescription)
  TextViewCustomFont txtDescription;

  @BindView(R.id.txtDownloadApp)
  TextViewCustomFont txtDownloadApp;

  /**
   * Returns where the learn-more phrase starts inside the description text, or -1 when the
   * description doesn't contain it; onCreate uses the -1 to skip the link.
   */
  private int findLearnMoreStart() {

    return getResources()
        .getString(R.string.str_eol_date_learn_more)
        .indexOf(getString(R.string.str_eol_learn_more_url));
  }

  /**
   * Gives the exclusive end of the phrase as its start plus its length: for a 10-character phrase
   * found at index 20 the result is 30. The result is only meaningful when the phrase was found.
   */
  private int findLearnMoreEnd() {
    String textToSearch = getResources().getString(R.string.str_eol_date_learn_more);
    String textSearched = getString(R.string.str_eol_learn_more_url);
    return textToSearch.indexOf(textSearched) + textSearched.length();
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {}

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(FontManager.getInstance().applyTypeface(this, getString(R.string.str_eol_header), "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    SpannableString ss =
        new SpannableString(getResources().getString(R.string.str_eol_date_learn_more));
    ClickableSpan onClickSpan =
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {

            Intent i =
                new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.str_eol_url_learn_more)));
            startActivity(i);
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getColor(R.color.dark_blue));
            ds.setUnderlineText(false);
          }
        };

    // The span is attached only when the phrase exists, because setSpan with a negative start
    // would throw.
    if (findLearnMoreStart() != -1) {
      ss.setSpan(onClickSpan, findLearnMoreStart(), findLearnMoreEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    txtDescription.setText(ss);
    // LinkMovementMethod routes taps on a ClickableSpan to its onClick; without it the text would
    // be coloured but would not react.
    txtDescription.setMovementMethod(LinkMovementMethod.getInstance());

    SpannableString ss1 =
        new SpannableString(getResources().getString(R.string.str_eol_download_app));
    // The span covers the whole string, from 0 to its length, so a tap anywhere on the download
    // text opens the explore link.
    ss1.setSpan(
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {

            Intent i =
                new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.str_smz_explore_link)));
            startActivity(i);
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getColor(R.color.dark_blue));
            ds.setUnderlineText(false);
          }
        },
        0,
        ss1.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    txtDownloadApp.setText(ss1);
    txtDownloadApp.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_end_of_life_notice;
  }
}
