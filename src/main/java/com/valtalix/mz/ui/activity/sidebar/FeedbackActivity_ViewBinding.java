/*
 * ButterKnife binding for the contact screen. It finds the RecyclerView that holds the contact
 * items and stores it in the activity's field, and fails if no view has that id or the view is not
 * a RecyclerView. unbind clears the field once.
 */
package com.valtalix.mz.ui.activity.sidebar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FeedbackActivity_ViewBinding implements Unbinder
{
    private FeedbackActivity target;
    
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source)
    {
        this.target = target;
        
        target.feedbackRecyclerview = Utils.findRequiredViewAsType(source, R.id.feedback_items_view,
                                                                   "field 'feedbackRecyclerview'",
                                                                   RecyclerView.class);
    }
    
    @Override
    public void unbind()
    {
        FeedbackActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so calling unbind again throws instead of touching a
        // released activity.
        this.target = null;
        
        target.feedbackRecyclerview = null;
    }
}
