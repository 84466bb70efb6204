/*
 * Wires the section view holder of WhatsAppCleanTimelineCollapsedAdapter to views in its row
 * layout and clears them on unbind. Only the checkbox uses the required lookup. The other four use
 * ButterKnife's optional lookup, which leaves the field null instead of failing when the id is
 * absent. Unbind may run only once, since the target is cleared first.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhatsAppCleanTimelineCollapsedAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target;

    public WhatsAppCleanTimelineCollapsedAdapter$ViewHolder_ViewBinding(
            WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target, View source) {
        this.target = target;

        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
        // Optional here, but the holder's constructor and bind method dereference tvDate,
        // tvNoOfItems, rvWMediaCollapsed and clHeader. In practice the layout must contain them.
        target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvNoOfItems = Utils.findOptionalViewAsType(source, R.id.tvNoOfItems, "field 'tvNoOfItems'", TextView.class);
        target.rvWMediaCollapsed = Utils.findOptionalViewAsType(source, R.id.rvWMediaCollapsed, "field 'rvWMediaCollapsed'", RecyclerView.class);
        target.clHeader = Utils.findOptionalViewAsType(source, R.id.clHeader, "field 'clHeader'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target first makes any repeated unbind throw instead of clearing again.
        this.target = null;

        target.cbSelect = null;
        target.tvDate = null;
        target.tvNoOfItems = null;
        target.rvWMediaCollapsed = null;
        target.clHeader = null;
    }
}
