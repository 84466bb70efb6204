/*
 * ButterKnife binding for the timeline cleaning activity. The constructor finds the toolbar, frame
 * container and clean button in the given view tree and stores them in the activity's fields, then
 * routes the button's clicks to cleanWhatsAppMedia. unbind undoes this once: it nulls the fields
 * and detaches the click listener, and a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhatsAppCleanTimelineActivity_ViewBinding implements Unbinder
{
    private WhatsAppCleanTimelineActivity target;
    
    /**
     * Holds the button view so unbind can still remove its listener after the activity's field has
     * been nulled.
     */
    private View                          buttonView;
    
    public WhatsAppCleanTimelineActivity_ViewBinding(WhatsAppCleanTimelineActivity target, View source)
    {
        this.target = target;
        
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'",
                                                       Toolbar.class);
        target.frameContainer = Utils.findRequiredViewAsType(source, R.id.frame_container,
                                                             "field 'frameContainer'",
                                                             FrameLayout.class);
        // One lookup serves both the field and the click method, so its error text names both;
        // castView then checks that the found view really is a Button.
        View view = Utils.findRequiredView(source, R.id.btnWClean, "field 'btnWClean' and method 'cleanWhatsAppMedia'");
        target.btnWClean = Utils.castView(view, R.id.btnWClean, "field 'btnWClean'", Button.class);
        buttonView = view;
        // The debouncing listener drops a click that arrives before its re-enable step runs on the
        // main thread, so a fast double tap starts the clean only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.cleanWhatsAppMedia();
            }
        });
    }
    
    @Override
    public void unbind()
    {
        WhatsAppCleanTimelineActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.mToolbar = null;
        target.frameContainer = null;
        target.btnWClean = null;
        
        // Detaching the listener drops the view's reference back to the target activity through
        // the anonymous class.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
