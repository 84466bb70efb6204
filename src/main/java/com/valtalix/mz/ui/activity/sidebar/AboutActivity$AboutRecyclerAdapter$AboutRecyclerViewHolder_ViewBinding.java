/*
 * ButterKnife binding for one row holder of the about list. It finds the title and subtitle text
 * views in the row's view and stores them on the holder, and unbind clears both. Each holder
 * creates its own binding in its constructor.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class AboutActivity$AboutRecyclerAdapter$AboutRecyclerViewHolder_ViewBinding
        implements Unbinder
{
    private AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target;
    
    public AboutActivity$AboutRecyclerAdapter$AboutRecyclerViewHolder_ViewBinding(
            AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target, View source)
    {
        this.target = target;
        
        // Both views are required; a row layout that lacks either id makes the lookup fail when
        // the holder is created.
        target.itemText = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'itemText'",
                                                       TextView.class);
        target.itemSubtext = Utils.findRequiredViewAsType(source, R.id.item_sub_text,
                                                          "field 'itemSubtext'", TextView.class);
    }
    
    @Override
    public void unbind()
    {
        AboutActivity.AboutRecyclerAdapter.AboutRecyclerViewHolder target = this.target;
        // A null target means unbind has already run, and a second call is treated as an error.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.itemText = null;
        target.itemSubtext = null;
    }
}
