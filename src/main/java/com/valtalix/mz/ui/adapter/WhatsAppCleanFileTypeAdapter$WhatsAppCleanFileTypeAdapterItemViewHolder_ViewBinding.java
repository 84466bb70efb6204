/*
 * Wires the five view fields of WhatsAppCleanFileTypeAdapter's item view holder to views looked up
 * by id in the row view, and clears them again on unbind. Each lookup uses ButterKnife's
 * required-view helper, which fails at once if the id is missing from the layout or the view has
 * another type. Unbind may run only once per binding.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class WhatsAppCleanFileTypeAdapter$WhatsAppCleanFileTypeAdapterItemViewHolder_ViewBinding
        implements Unbinder {
    /**
     * Kept so unbind can null the holder's fields; a null value marks the bindings as already
     * cleared.
     */
    private WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target;

    public WhatsAppCleanFileTypeAdapter$WhatsAppCleanFileTypeAdapterItemViewHolder_ViewBinding(
            WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target,
            View source) {
        this.target = target;

        // The quoted field name is used only in the error message when the view is absent or of
        // the wrong type.
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        target.cBWClean = Utils.findRequiredViewAsType(source, R.id.cbWClean, "field 'cBWClean'", CheckBox.class);
        target.tvWCleanType = Utils.findRequiredViewAsType(source, R.id.tvWCleanType, "field 'tvWCleanType'", TextViewCustomFont.class);
        target.tvWCleanSize = Utils.findRequiredViewAsType(source, R.id.tvWCleanSize, "field 'tvWCleanSize'", TextViewCustomFont.class);
        target.imgRight = Utils.findRequiredViewAsType(source, R.id.imgRight, "field 'imgRight'", ImageView.class);
    }

    @Override
    public void unbind() {
        WhatsAppCleanFileTypeAdapter.WhatsAppCleanFileTypeAdapterItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so a second unbind call hits the exception above instead of
        // running again.
        this.target = null;

        target.imgLoadingFiles = null;
        target.cBWClean = null;
        target.tvWCleanType = null;
        target.tvWCleanSize = null;
        target.imgRight = null;
    }
}
