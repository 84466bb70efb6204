/*
 * Wires a junk-type row holder to the views of its inflated layout and later releases them. The
 * constructor looks each of the ten views up by id and stores it in the matching holder field.
 * Unbind nulls the same fields so the holder no longer keeps the row views reachable. A binding is
 * meant to be unbound once: a second call finds no target and throws.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhoneJunkCleanFileTypeAdapter$PhoneJunkCleanFileTypeAdapterItemViewHolder_ViewBinding
    implements Unbinder {
    /**
     * Holder whose fields this binding fills; unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder target;

    public PhoneJunkCleanFileTypeAdapter$PhoneJunkCleanFileTypeAdapterItemViewHolder_ViewBinding(
            PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder value,
            View view) {
        this.target = value;
        // Each lookup fails at once if the layout has no view with this id or the view is not of
        // the requested class, so a layout change shows up when the row is created rather than
        // later as a null field.
        value.clJCleanHeader = Utils.findRequiredViewAsType(view, R.id.clJCleanHeader, "field 'clJCleanHeader'", ConstraintLayout.class);
        value.imgLoadingFiles = Utils.findRequiredViewAsType(view, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        value.cBJClean = Utils.findRequiredViewAsType(view, R.id.cbJClean, "field 'cBJClean'", CheckBox.class);
        value.tvJCleanType = Utils.findRequiredViewAsType(view, R.id.tvJCleanType, "field 'tvJCleanType'", TextViewCustomFont.class);
        value.tvJCleanSize = Utils.findRequiredViewAsType(view, R.id.tvJCleanSize, "field 'tvJCleanSize'", TextViewCustomFont.class);
        value.imgDropDown = Utils.findRequiredViewAsType(view, R.id.imgDropDown, "field 'imgDropDown'", ImageView.class);
        value.imgArrowUp = Utils.findRequiredViewAsType(view, R.id.imgArrowUp, "field 'imgArrowUp'", ImageView.class);
        value.clJCleanTypeDetail = Utils.findRequiredViewAsType(view, R.id.clJCleanTypeDetail, "field 'clJCleanTypeDetail'", ConstraintLayout.class);
        value.tvJCleanTypeDesc = Utils.findRequiredViewAsType(view, R.id.tvJCleanTypeDesc, "field 'tvJCleanTypeDesc'", TextViewCustomFont.class);
        value.rvJCleanTypeItems = Utils.findRequiredViewAsType(view, R.id.rvJCleanTypeItems, "field 'rvJCleanTypeItems'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PhoneJunkCleanFileTypeAdapter.PhoneJunkCleanFileTypeAdapterItemViewHolder value = this.target;
        if (value == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before the fields so that any later unbind call takes the
            // throwing branch above.
            this.target = null;
            value.clJCleanHeader = null;
            value.imgLoadingFiles = null;
            value.cBJClean = null;
            value.tvJCleanType = null;
            value.tvJCleanSize = null;
            value.imgDropDown = null;
            value.imgArrowUp = null;
            value.clJCleanTypeDetail = null;
            value.tvJCleanTypeDesc = null;
            value.rvJCleanTypeItems = null;
        }
    }
}
