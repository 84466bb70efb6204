package com.valtalix.mz.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * This binds SendingFilesActivity's annotated fields and its back-button click to views from the
 * layout.
 */
public class SendingFilesActivity$$ViewBinder<T extends SendingFilesActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, so every bound id must exist in the
        // layout.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.tv_receive_desc_warning, "field 'tvReceive'");
        target.tvReceive = finder.castView(view, R.id.tv_receive_desc_warning, "field 'tvReceive'");
        view = finder.findRequiredView(source, R.id.rv_peer_list, "field 'rvPeerList'");
        target.rvPeerList = finder.castView(view, R.id.rv_peer_list, "field 'rvPeerList'");
        view = finder.findRequiredView(source, R.id.img_loading_files, "field 'imgLoadingFiles'");
        target.imgLoadingFiles = finder.castView(view, R.id.img_loading_files, "field 'imgLoadingFiles'");
        view = finder.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
        // A debouncing listener drops a repeat click made in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    /**
     * Only the view fields are cleared here. The click listener on img_back stays set.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.tvReceive = null;
        target.rvPeerList = null;
        target.imgLoadingFiles = null;
    }
}
