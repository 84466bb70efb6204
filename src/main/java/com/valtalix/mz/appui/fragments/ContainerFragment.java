/*
 * An abstract fragment that hosts a tabbed ViewPager whose pages come from the subclass through
 * getPageItems. onCreateView inflates the container layout and binds the tab bar and pager with
 * ButterKnife. It then fills a pager adapter, links the tabs to the pager and registers the
 * fragment for page changes. onAttach requires the host context to implement
 * FragmentInteractionListener, and onDetach drops that reference.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;

import app.preferences.LayoutFragment;
import app.storage2.TabItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ContainerFragment extends LayoutFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.viewpager) ViewPager viewPager;
    private FragmentInteractionListener listener;

    /**
     * Fragments and titles sit in two parallel lists. addFragment appends to both, so index i
     * matches in each, which getItem and getPageTitle rely on.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Tabs shown in the pager, in order.
     */
    protected abstract List<TabItem> getPageItems();

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        // Tabs follow the order getPageItems returns, and each item gives the page fragment from
        // getDevice and the tab title from getName.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        for (TabItem item : getPageItems()) {
            adapter.addFragment(item.getDevice(), item.getName());
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException naming that context.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_container, container, false);
        ButterKnife.bind(this, view);

        // setupViewPager must run before setupWithViewPager, because the tabs are built from the
        // adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one alive, so with three tabs all of
        // them stay created while the user switches.
        viewPager.setOffscreenPageLimit(2);
        // Calls onPageSelected once by hand with the starting index, so subclasses that override
        // it see the first page as well as later changes.
        onPageSelected(viewPager.getCurrentItem());
        return view;
    }

    @Override
    public void refreshData(){}

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Both need the view to exist, since viewPager is only assigned by the binding in
     * onCreateView.
     */
    public int getCurrentPageIndex(){
        return  viewPager.getCurrentItem();
    }

    public void setCurrentPageIndex(int tabIndex){
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    public interface FragmentInteractionListener {

    }

    @Override
    public int getLayoutResId() {
        return 0;
    }
}
