/*
 * Binds the fragment's seven view fields to views from the inflated layout and clears them again.
 * The constructor looks up each id in source and throws if a view is absent or of the wrong type,
 * so the layout must contain all seven ids.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.valtalix.mz.R;

public class WhatsAppCleanTimelineCollapsedFragment_ViewBinding implements Unbinder {
    private WhatsAppCleanTimelineCollapsedFragment target;

    public WhatsAppCleanTimelineCollapsedFragment_ViewBinding(WhatsAppCleanTimelineCollapsedFragment target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.llTabContent = Utils.findRequiredViewAsType(source, R.id.llTabContent, "field 'llTabContent'", LinearLayout.class);
        target.llTabEmpty = Utils.findRequiredViewAsType(source, R.id.llTabEmpty, "field 'llTabEmpty'", LinearLayout.class);
        target.rvWCleanTimeline = Utils.findRequiredViewAsType(source, R.id.rvWCleanTimeline, "field 'rvWCleanTimeline'", RecyclerView.class);
        target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
        target.tvSelectAll = Utils.findRequiredViewAsType(source, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
        target.llSelectAll = Utils.findRequiredViewAsType(source, R.id.llSelectAll, "field 'llSelectAll'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WhatsAppCleanTimelineCollapsedFragment target = this.target;
        // unbind may run only once; a second call throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment outlive its views without holding on to them.
        target.mTabLayout = null;
        target.llTabContent = null;
        target.llTabEmpty = null;
        target.rvWCleanTimeline = null;
        target.cbSelectAll = null;
        target.tvSelectAll = null;
        target.llSelectAll = null;
    }
}
