/*
 * Final walkthrough screen, which offers either another viewing of the video or the permission
 * step. Each action is forwarded to SAFEducationalWalkThroughActivity, so the hosting activity
 * must be of that type or the casts fail.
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

public class SAFMockScreenFragment3 extends BaseFragment implements OnBackPressedListener {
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
        View view = inflater.inflate(R.layout.fragment_mockscreen_3, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Despite the view id, this click replays the video by returning to screen 2 rather than
     * leaving the walkthrough.
     */
    @OnClick(R.id.saf_memory_cancel_text)
    public void onPlayAgainClick(View view) {
        ((SAFEducationalWalkThroughActivity) getActivity()).showScreen(2);
    }

    /**
     * The clicked view is passed through unchanged, so the activity handles the permission
     * request.
     */
    @OnClick(R.id.saf_give_permission)
    public void onGivePermissionClick(View view) {
        ((SAFEducationalWalkThroughActivity) getActivity()).onGivePermissionClick(view);
    }


    @Override
    public void onBackPressed() {
        ((SAFEducationalWalkThroughActivity) getActivity()).finishActivity();
    }

}
