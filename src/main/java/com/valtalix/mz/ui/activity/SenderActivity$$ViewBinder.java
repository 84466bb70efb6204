package com.valtalix.mz.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds SenderActivity's views and its back and send clicks; each findRequiredView fails quickly
 * when an id is missing from the layout.
 */
public class SenderActivity$$ViewBinder<T extends com.valtalix.mz.ui.activity.SenderActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field \'tvTitle\'");
        target.tvTitle = (TextViewCustomFont) finder.castView(view, R.id.tv_toolbar_title, "field \'tvTitle\'");
        view = finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'toolbar\'");
        view = finder.findRequiredView(source, R.id.tabs, "field \'tabLayout\'");
        target.tabLayout = (TabLayout) finder.castView(view, R.id.tabs, "field \'tabLayout\'");
        view = finder.findRequiredView(source, R.id.viewpager, "field \'viewPager\'");
        target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field \'viewPager\'");
        // One view acts as both the bottomLayout field and the send button, so it is looked up
        // once and used for both.
        view = finder.findRequiredView(source, R.id.ll_bottom_menu, "field \'bottomLayout\' and method \'onSendClick\'");
        target.bottomLayout = (LinearLayout) finder.castView(view, R.id.ll_bottom_menu, "field \'bottomLayout\'");
        // The debouncing listener drops rapid repeat taps, so a quick double tap does not start
        // SendingFilesActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendClick(p0);
            }
        });
        // The back button is bound by method only, so it has no field and nothing to clear in
        // unbind.
        view = finder.findRequiredView(source, R.id.img_back, "method \'onBackClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only fields are nulled, so the activity no longer holds views after unbinding; click
        // listeners go away with the views.
        target.tvTitle = null;
        target.toolbar = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.bottomLayout = null;
    }
}
