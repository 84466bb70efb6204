/*
 * Hosts a tabbed ViewPager whose pages and titles come from the subclass's getTabs, and links the
 * tab strip to the pager. The fragment listens to its own pager so that each selected page,
 * including the one shown first, is reported to analytics, which only MediaFragment instances map
 * to screen names. The hosting context must implement FragmentInteractionListener or attaching
 * fails.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.ui.tabs.TabEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

  @BindView(R.id.viewpager)
  ViewPager viewPager;

  @BindView(R.id.tabs)
  TabLayout tabLayout;

  private FragmentInteractionListener listener;

  protected abstract List<TabEntry> getTabs();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_container, container, false);
    // Binding must come before setupPager because it fills the viewPager and tabLayout fields.
    ButterKnife.bind(this, rootView);

    // initialize view pager
    setupPager(viewPager);

    // Tab titles are read from the adapter's getPageTitle, so the pager needs its adapter before
    // this call.
    tabLayout.setupWithViewPager(viewPager);
    // The pager calls onPageSelected only on a change, not for the page it starts on, which is why
    // the first page is reported by hand below.
    viewPager.addOnPageChangeListener(this);
    // Keep two pages on either side of the current one
    viewPager.setOffscreenPageLimit(2);

    // Report the initially selected page
    onPageSelected(viewPager.getCurrentItem());
    return rootView;
  }

  @Override
  public void onRefresh() {
    // Do nothing
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    //Do Nothing
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    //Do Nothing
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Attaching to a host that does not implement the interface throws at once.
    if (context instanceof FragmentInteractionListener) {
      listener = (FragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onPageSelected(int position) {
    trackPageAnalytics(position);
  }

  public void setCurrentPage(int page) {
    viewPager.setCurrentItem(page);
  }

  public int getCurrentPage() {
    return viewPager.getCurrentItem();
  }

  private void trackPageAnalytics(int position) {
    // Only MediaFragment pages are tracked: positions 0, 1 and 2 map to photos, videos and music,
    // and any other position or subclass records nothing.
    if (this instanceof MediaFragment) {
      switch (position) {
        case 0:
          AnalyticsTracker.getInstance().trackScreen("Media- Photos");
          break;
        case 1:
          AnalyticsTracker.getInstance().trackScreen("Media- Videos");
          break;
        case 2:
          AnalyticsTracker.getInstance().trackScreen("Media- Music");
          break;
      }
    }
  }

  private void setupPager(ViewPager viewPager) {
    // The child fragment manager ties the page fragments to this fragment's lifecycle.
    TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
    // Tabs are added in getTabs order, which fixes each page's position and so also which
    // analytics screen it reports.
    for (TabEntry entry : getTabs()) {
      adapter.addTab(entry.getFragment(), entry.getTitle());
    }

    viewPager.setAdapter(adapter);
  }

  @Override
  public int getDefaultPage() {
    return 0;
  }

  public interface FragmentInteractionListener {

  }

  /**
   * Keeps fragments and titles as parallel lists; addTab is the only writer and adds to both, so
   * index i in each belongs to the same page.
   */
  class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    public void addTab(final Fragment fragment, final String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

  }
}
