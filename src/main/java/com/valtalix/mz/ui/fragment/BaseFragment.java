package com.valtalix.mz.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import base.BaseActivity;

/**
 * Base of the middle generation's fragments: reads its arguments when created, shows the layout
 * of getLayoutResId() unless the subclass inflates its own, and gets the bus's events while its
 * view stands when it has handlers for them.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * @return the layout onCreateView shows, or 0 when the subclass inflates its own
     */
    public abstract int getLayoutResId();

    /**
     * Reads the fragment's arguments; called in onCreate.
     */
    public abstract void loadIntentExtras();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutResId() == 0 ? null : inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (BaseActivity.subscribes(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
