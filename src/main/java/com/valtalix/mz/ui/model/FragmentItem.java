package com.valtalix.mz.ui.model;

import com.valtalix.mz.appui.fragments.BaseFragment;

/**
 * Pairs a fragment with its title; the index stays 0 when the two-argument constructor is used.
 */
public class FragmentItem {

    private BaseFragment mFragment;
    private String mSelectedTitle;
    private int mIndex ;

    public BaseFragment getFragment() {
        return mFragment;
    }

    public FragmentItem(BaseFragment fragment, String title) {
        mFragment = fragment;
        mSelectedTitle = title;
    }
    /**
     * Use this constructor when the caller needs getIndex to return a real value.
     */
    public FragmentItem(BaseFragment fragment, String title,int index) {
        mFragment = fragment;
        mSelectedTitle = title;
        mIndex = index;
    }
    public String getTitle() {
        return mSelectedTitle;
    }
    public int getIndex() {
        return mIndex;
    }
}
