/*
 * Shows the feed preference screen. onCreate binds the toolbar, gives it a fixed title and an up
 * arrow, and places a new FeedPreferenceFragment in the content_preference container of
 * activity_preference. A tap on the up arrow is handled as a back press.
 */
package com.valtalix.mz.appui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import app.preferences.FeedPreferenceFragment;

import base.BaseActivity;

public class CustomizeFeedActivity extends BaseActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding has to come before setSupportActionBar, because the toolbar field stays null until
    // bind runs.
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Customize Feed");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // A new fragment is created on every onCreate, and replace swaps out whatever the container
    // held before.
    FeedPreferenceFragment preferenceFragment = new FeedPreferenceFragment();
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_preference, preferenceFragment)
        .commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int i = item.getItemId();
    if (i == android.R.id.home) {
      // After the back press, the item still goes on to the superclass instead of returning true
      // here.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_preference;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {

  }

}
