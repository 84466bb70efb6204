/*
 * Binds ImagePreviewFragment's three annotated view fields from an inflated layout and clears them
 * again on unbind.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.valtalix.mz.R;

public class ImagePreviewFragment_ViewBinding implements Unbinder {

    private ImagePreviewFragment target;

    public ImagePreviewFragment_ViewBinding(ImagePreviewFragment target, View source) {
        this.target = target;

        // All three lookups are required, so a layout missing img_loading, img_file or
        // rl_image_container, or holding another view type under one of those ids, makes the
        // constructor throw.
        target.imgLoadingImage = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'imgLoadingImage'", ImageView.class);
        target.img_file = Utils.findRequiredViewAsType(source, R.id.img_file, "field 'img_file'", PhotoView.class);
        target.rl_image_container = Utils.findRequiredViewAsType(source, R.id.rl_image_container, "field 'rl_image_container'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ImagePreviewFragment target = this.target;
        // A second unbind throws because target has already been nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgLoadingImage = null;
        target.img_file = null;
        target.rl_image_container = null;
    }
}
