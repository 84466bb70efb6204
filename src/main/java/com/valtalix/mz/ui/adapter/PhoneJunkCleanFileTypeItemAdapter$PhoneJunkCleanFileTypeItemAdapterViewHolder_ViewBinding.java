/*
 * Connects a file row holder to its four views by id and later drops those references. The
 * constructor fills the holder's container, checkbox, title and size fields from the inflated row.
 * Unbind nulls them once; calling it again throws because the target is already gone.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhoneJunkCleanFileTypeItemAdapter$PhoneJunkCleanFileTypeItemAdapterViewHolder_ViewBinding
    implements Unbinder {
    private PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder target;

    public PhoneJunkCleanFileTypeItemAdapter$PhoneJunkCleanFileTypeItemAdapterViewHolder_ViewBinding(
            PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder value,
            View view) {
        this.target = value;
        // Fails immediately if the row layout lacks this id or holds a view of another class.
        value.clJCleanItemContainer = Utils.findRequiredViewAsType(view, R.id.clJCleanItemContainer, "field 'clJCleanItemContainer'", ConstraintLayout.class);
        value.cbJCleanItem = Utils.findRequiredViewAsType(view, R.id.cbJCleanItem, "field 'cbJCleanItem'", CheckBox.class);
        value.tvJCleanItemTitle = Utils.findRequiredViewAsType(view, R.id.tvJCleanItemTitle, "field 'tvJCleanItemTitle'", TextViewCustomFont.class);
        value.tvJCleanItemSize = Utils.findRequiredViewAsType(view, R.id.tvJCleanItemSize, "field 'tvJCleanItemSize'", TextViewCustomFont.class);
    }

    @Override
    public void unbind() {
        PhoneJunkCleanFileTypeItemAdapter.PhoneJunkCleanFileTypeItemAdapterViewHolder value = this.target;
        if (value == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared first so that a repeated unbind takes the throwing branch.
            this.target = null;
            value.clJCleanItemContainer = null;
            value.cbJCleanItem = null;
            value.tvJCleanItemTitle = null;
            value.tvJCleanItemSize = null;
        }
    }
}
