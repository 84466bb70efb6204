/*
 * Sender screen with one tab per FileType that is a kind of file, each page a SenderFragment,
 * collecting selections across all tabs. getTabs builds the tab items once. setupViewPager feeds
 * their fragments to ViewPagerAdapter, and onPageSelected resets every tab icon before marking the
 * current one. refreshNavBar rebuilds the selected items and their total size from each fragment's
 * adapter, then updates the title and bottom bar. Tapping the bottom bar hands the selection to
 * BaseApp, opens SendingFilesActivity and closes this screen.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.ui.adapter.SenderRecyclerViewAdapter;
import com.valtalix.mz.ui.fragment.shareit.SenderFragment;
import com.valtalix.mz.ui.model.FragmentItem;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

public class SenderActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    @BindView(R.id.tv_toolbar_title)
    TextViewCustomFont tvTitle;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout bottomLayout;
    /**
     * Cached by getTabs. Its order defines page order and tab indices, which onPageSelected and
     * setupTabIcons both rely on.
     */
    private List<FragmentItem> mTabs;
    /**
     * Cleared and refilled on every refreshNavBar, so it always reflects all tabs at once, not
     * just the visible one.
     */
    private List<IFileMetadata> mSelectedItems = new ArrayList<>();
    /**
     * Total byte size of mSelectedItems; it is reset and summed alongside the list.
     */
    private long mSelectedItemsSize = 0;

    @Override
    public void readIntentExtras()
    {

    }

    @Override
    public boolean isFullScreenActivity()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to ten pages on each side of the current one with their views attached, so
        // switching tabs does not tear down the pages' lists and selections.
        viewPager.setOffscreenPageLimit(10);
        // ViewPager does not report the initial page to its listener, so the first page's selected
        // icon is set by hand here.
        onPageSelected(viewPager.getCurrentItem());
        tvTitle.setText(getString(R.string.str_tap_to_select));
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_sender;
    }

    @OnClick(R.id.img_back)
    public void onBackClick(View view)
    {
        onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @OnClick(R.id.ll_bottom_menu)
    public void onSendClick(View view)
    {
        // With nothing selected the tap does nothing and the screen stays open.
        if (mSelectedItems != null && !mSelectedItems.isEmpty())
        {
            // The selection is handed to the next screen through the application object, not
            // through Intent extras.
            BaseApp.getInstance().setSelectedItems(mSelectedItems);
            Intent sendFilesIntent = new Intent(this, SendingFilesActivity.class);
            startActivity(sendFilesIntent);
            finish();
        }

    }

    @Override
    public void onPageSelected(int position)
    {
        // Every tab is first set to its unselected icon, so only the tab at position ends up
        // marked. getTabs().get(position) assumes tab index equals list index.
        setupTabIcons();
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        FragmentItem fragmentItem = getTabs().get(position);
        if (tab != null && fragmentItem != null)
            tab.setIcon(fragmentItem.getSelectedIcon());
    }


    private void setupTabIcons()
    {
        int i = 0;
        for (FragmentItem fragmentItem : getTabs())
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i++);
            if (tab != null)
                tab.setIcon(fragmentItem.getUnselectedIcon());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * refreshNavBar reads mFragmentList directly to reach each page's adapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After the activity is recreated, the FragmentManager can return a restored fragment
            // instead of the one added. Overwriting the slot makes mFragmentList point at the live
            // instance, so refreshNavBar reads real selections.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        /**
         * Must be called before setAdapter, because getCount is just the list size.
         */
        public void addFragment(Fragment fragment)
        {
            mFragmentList.add(fragment);
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (FragmentItem fragmentItem : getTabs())
        {
            adapter.addFragment(fragmentItem.getFragment());
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Built lazily once and cached, so the fragments and icons stay the same across calls; FOLDER,
     * CONTACTS, and ALL and PLACES, which are no kind of file, get no tab.
     */
    private List<FragmentItem> getTabs()
    {
        // Built on first use only, so every caller gets the same fragment instances and icons.
        if (mTabs == null)
        {
            mTabs = new ArrayList<>();
            for (FileType fileType : FileType.values())
            {
                switch (fileType)
                {
                    case FOLDER:
                    case CONTACTS:
                    case ALL:
                    case PLACES:
                        break;

                    default:
                        // Each item holds a fragment made for this type, its two icon resources,
                        // and a label from LocalyticsManager for the type.
                        mTabs.add(new FragmentItem(new SenderFragment().newInstance(fileType),
                                getSelectedIcon(fileType),
                                getUnselectedIcon(fileType),
                                LocalyticsManager.getInstance().getFileType(fileType)));
                        break;
                }
            }
        }
        return mTabs;
    }

    /**
     * Maps the seven listed types to their selected drawable. Any other type gets -1, which is not
     * a usable drawable id.
     */
    private int getSelectedIcon(FileType fileType)
    {
        int iconRes;
        switch (fileType)
        {
            case IMAGE:
                iconRes = R.drawable.tabbar1_selected_image;
                break;

            case AUDIO:
                iconRes = R.drawable.tabbar1_selected_music;
                break;

            case VIDEO:
                iconRes = R.drawable.tabbar1_selected_video;
                break;

            case DOCUMENTS:
                iconRes = R.drawable.tabbar1_selected_document;
                break;

            case APPS:
                iconRes = R.drawable.tabbar1_selected_app;
                break;

            case ZIP:
                iconRes = R.drawable.tabbar1_selected_zip;
                break;

            case MISC:
                iconRes = R.drawable.tabbar1_selected_misc;
                break;

            default:
                iconRes = -1;
                break;
        }
        return iconRes;
    }

    /**
     * Same mapping as getSelectedIcon but for unselected drawables; -1 is again the result for
     * unlisted types.
     */
    private int getUnselectedIcon(FileType fileType)
    {
        int iconRes;
        switch (fileType)
        {
            case IMAGE:
                iconRes = R.drawable.tabbar1_unselected_image;
                break;

            case AUDIO:
                iconRes = R.drawable.tabbar1_unselected_music;
                break;

            case VIDEO:
                iconRes = R.drawable.tabbar1_unselected_video;
                break;

            case DOCUMENTS:
                iconRes = R.drawable.tabbar1_unselected_document;
                break;

            case APPS:
                iconRes = R.drawable.tabbar1_unselected_app;
                break;

            case ZIP:
                iconRes = R.drawable.tabbar1_unselected_zip;
                break;

            case MISC:
                iconRes = R.drawable.tabbar1_unselected_misc;
                break;

            default:
                iconRes = -1;
                break;
        }
        return iconRes;
    }

    /**
     * Recomputes from scratch rather than adjusting by deltas. For example, one tab with 2 items
     * totalling 1000 bytes and another with 1 item of 500 bytes give 3 items and 1500 bytes.
     */
    public void refreshNavBar()
    {
        mSelectedItems.clear();
        mSelectedItemsSize = 0;
        // Assumes the adapter set in setupViewPager. Pages that are not SenderFragment, or whose
        // adapter is still null, add nothing.
        for (Fragment fragment : ((ViewPagerAdapter) viewPager.getAdapter()).mFragmentList)
        {
            if (fragment instanceof SenderFragment)
            {
                SenderRecyclerViewAdapter senderRecyclerViewAdapter = ((SenderFragment) fragment).getRecyclerViewAdapter();
                if (senderRecyclerViewAdapter != null)
                {
                    mSelectedItems.addAll(senderRecyclerViewAdapter.getSelectedItems());
                    mSelectedItemsSize += senderRecyclerViewAdapter.getSelectedItemSize();
                }
            }
        }
        String mSelectedText = getToolBarTitle();
        // A null title means nothing is selected, so the prompt returns and the send bar is
        // hidden.
        if (TextUtils.isEmpty(mSelectedText))
        {
            tvTitle.setText(getString(R.string.str_tap_to_select));
            bottomLayout.setVisibility(View.GONE);
        }
        else
        {
            tvTitle.setText(mSelectedText);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when nothing is selected. Otherwise it returns the selected_count text for the
     * count, a space, then the total size made readable by Formatter.formatFileSize.
     */
    public String getToolBarTitle()
    {
        String result = null;
        if (mSelectedItems.size() > 0)
        {
            String mSeletected = getString(R.string.selected_count, mSelectedItems.size());
            String mSize = Formatter.formatFileSize(SenderActivity.this, mSelectedItemsSize);
            result = mSeletected.concat(" ").concat(mSize);
        }
        return result;
    }


}
