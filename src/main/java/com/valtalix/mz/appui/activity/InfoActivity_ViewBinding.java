/*
 * Connects InfoActivity's six view fields to views found by id under the source view, and clears
 * them in unbind. Each lookup fails with an exception naming the quoted field if the id is missing
 * or the view has the wrong type. No click listeners are involved, so unbinding only sets fields
 * to null.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class InfoActivity_ViewBinding implements Unbinder
{
    /**
     * The activity being bound. It is set to null by the first unbind, and a second call then
     * throws.
     */
    private InfoActivity target;

    /**
     * Fields are assigned in order, so a failing lookup leaves the earlier ones already set.
     */
    public InfoActivity_ViewBinding(InfoActivity target, View source)
    {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
            Toolbar.class);
        target.imagePreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'imagePreview'",
            ImageView.class);
        target.ivPlaceHolder = Utils.findRequiredViewAsType(source, R.id.iv_placeHolder, "field 'ivPlaceHolder'",
            ImageView.class);
        target.tvInfoTitle = Utils.findRequiredViewAsType(source, R.id.tvInfoTitle, "field 'tvInfoTitle'",
            TextViewCustomFont.class);
        target.rvInfoList = Utils.findRequiredViewAsType(source, R.id.rv_info_list, "field 'rvInfoList'",
            RecyclerView.class);
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'",
            ImageView.class);
    }

    @Override
    public void unbind()
    {
        InfoActivity activity = this.target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields so that any later unbind call fails at the null check
            // above.
            this.target = null;

            activity.toolbar = null;
            activity.imagePreview = null;
            activity.ivPlaceHolder = null;
            activity.tvInfoTitle = null;
            activity.rvInfoList = null;
            activity.imgLoadingFiles = null;
        }
    }
}
