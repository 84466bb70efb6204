/*
 * First step of a three-screen walkthrough hosted by SAFEducationalWalkThroughActivity. It
 * inflates its own layout and routes each user action to that activity. The how-to button moves on
 * to screen 2, while the cancel text and the back key both end the walkthrough.
 */
package com.valtalix.mz.ui.fragment.SAF;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.SAFEducationalWalkThroughActivity;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.interfaces.OnBackPressedListener;

public class SAFMockScreenFragment1 extends BaseFragment implements OnBackPressedListener {
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void loadIntentExtras() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mockscreen_1, container, false);
        // Binding after inflation wires the @OnClick methods below to views in this layout;
        // without it no click reaches them.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.saf_memory_how_to_button)
    public void onNextButtonClick(View view) {
        ((SAFEducationalWalkThroughActivity) getActivity()).showScreen(2);
    }

    @OnClick(R.id.saf_memory_cancel_text)
    public void onCancelClick(View view) {
        ((SAFEducationalWalkThroughActivity) getActivity()).finishActivity();
    }

    @Override
    public void onBackPressed() {
        ((SAFEducationalWalkThroughActivity) getActivity()).finishActivity();
    }

}
