package com.valtalix.mz.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds ReceivingFilesActivity's views and back-button click; findRequiredView fails when an id is
 * missing from the layout.
 */
public class ReceivingFilesActivity$$ViewBinder<T extends com.valtalix.mz.ui.activity.ReceivingFilesActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'toolbar\'");
        view = finder.findRequiredView(source, R.id.tv_receiver_name, "field \'tvReceive\'");
        target.tvReceive = (TextViewCustomFont) finder.castView(view, R.id.tv_receiver_name, "field \'tvReceive\'");
        view = finder.findRequiredView(source, R.id.img_back, "method \'onBackClick\'");
        // The debouncing listener drops rapid repeat taps on back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only view fields are cleared; the click listener goes away with the view hierarchy.
        target.toolbar = null;
        target.tvReceive = null;
    }
}
