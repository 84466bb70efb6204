/*
 * Wires the fragment's views for the view-binding library. The constructor finds the timeline
 * RecyclerView and the select-all checkbox, and routes checkbox changes to checkChanged. unbind
 * undoes these steps and then lets the parent class clear its own bindings.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineCollapsedFragment_ViewBinding extends PhotoTimelineBaseFragment_ViewBinding
{
    private PhotoTimelineCollapsedFragment target;

    private View checkboxView;

    public PhotoTimelineCollapsedFragment_ViewBinding(PhotoTimelineCollapsedFragment target, View source)
    {
        super(target, source);

        this.target = target;

        target.rvPhotoTimeline = Utils.findRequiredViewAsType(source, R.id.rvPhotoTimeline, "field 'rvPhotoTimeline'", RecyclerView.class);
        // Throws if the checkbox id is absent; the description text names the bound method in that
        // error.
        View checkbox = Utils.findRequiredView(source, R.id.cbSelectSelectAll, "method 'checkChanged'");
        checkboxView = checkbox;
        ((CompoundButton) checkbox).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                target.checkChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void unbind()
    {
        PhotoTimelineCollapsedFragment target = this.target;
        // Since target is set to null on the first call, a second unbind call fails here instead
        // of clearing the bindings twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvPhotoTimeline = null;

        ((CompoundButton) checkboxView).setOnCheckedChangeListener(null);
        checkboxView = null;

        super.unbind();
    }
}
