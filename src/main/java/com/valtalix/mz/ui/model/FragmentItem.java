/*
 * Pairs a fragment with how its tab or page is labelled: a title, an index, or a selected and an
 * unselected icon, all set only through the constructors.
 */
package com.valtalix.mz.ui.model;

import androidx.fragment.app.Fragment;

public class FragmentItem {

    private Fragment mFragment;
    private String mSelectedTitle;
    private int mIndex ;
    private int mSelectedIcon;
    private int mUnselectedIcon;

    public Fragment getFragment() {
        return mFragment;
    }

    public FragmentItem(Fragment fragment, String title) {
        mFragment = fragment;
        mSelectedTitle = title;
    }
    /**
     * The only constructor that sets the index; the other two leave getIndex at 0.
     */
    public FragmentItem(Fragment fragment, String title,int index) {
        mFragment = fragment;
        mSelectedTitle = title;
        mIndex = index;
    }
    /**
     * A tab shown by its icons: the one of the selected tab, the other's, and its screen's name.
     */
    public FragmentItem(Fragment fragment, int selectedIcon, int unselectedIcon, String screenType) {
        // Delegating makes the screen name the title that getTitle returns.
        this(fragment, screenType);
        mSelectedIcon = selectedIcon;
        mUnselectedIcon = unselectedIcon;
    }

    public int getSelectedIcon() {
        return mSelectedIcon;
    }

    public int getUnselectedIcon() {
        return mUnselectedIcon;
    }

    public String getTitle() {
        return mSelectedTitle;
    }
    public int getIndex() {
        return mIndex;
    }
}
