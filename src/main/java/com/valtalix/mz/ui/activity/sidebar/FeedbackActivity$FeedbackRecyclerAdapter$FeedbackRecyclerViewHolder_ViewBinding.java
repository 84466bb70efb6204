/*
 * ButterKnife binding for one row holder of the contact list. It finds the single text view in the
 * row's view and stores it on the holder, and unbind clears it. The holder's constructor creates
 * this binding.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FeedbackActivity$FeedbackRecyclerAdapter$FeedbackRecyclerViewHolder_ViewBinding
        implements Unbinder
{
    private FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target;
    
    public FeedbackActivity$FeedbackRecyclerAdapter$FeedbackRecyclerViewHolder_ViewBinding(
            FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target, View source)
    {
        this.target = target;
        
        // The text view is required; a row layout without that id makes holder creation fail.
        target.item_text = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'item_text'",
                                                        TextView.class);
    }
    
    @Override
    public void unbind()
    {
        FeedbackActivity.FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder target = this.target;
        // A null target means the binding was already cleared, so a repeated unbind throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.item_text = null;
    }
}
