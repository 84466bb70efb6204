/*
 * ButterKnife binding for the About screen. It finds the RecyclerView that lists the about items
 * in the given view tree and stores it in the activity's field, and fails if no view has that id
 * or the view is not a RecyclerView. unbind clears that field once.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AboutActivity_ViewBinding implements Unbinder
{
    private AboutActivity target;
    
    public AboutActivity_ViewBinding(AboutActivity target, View source)
    {
        this.target = target;
        
        target.aboutRecyclerview = Utils.findRequiredViewAsType(source,
                                                                R.id.about_items_recyclerview,
                                                                "field 'aboutRecyclerview'",
                                                                RecyclerView.class);
    }
    
    @Override
    public void unbind()
    {
        AboutActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the field makes any later unbind call throw.
        this.target = null;
        
        target.aboutRecyclerview = null;
    }
}
