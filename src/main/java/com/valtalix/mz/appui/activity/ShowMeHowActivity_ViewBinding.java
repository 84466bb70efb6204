/*
 * Connects ShowMeHowActivity's annotated view fields and click method to views found under a
 * source view, and disconnects them in unbind. Both the close icon and the next button go through
 * a DebouncingOnClickListener to the activity's single onClick, which branches on the view id. The
 * constructor must run before the activity reads those fields, and unbind may run only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.widget.WrapContentHeightViewPager;

public class ShowMeHowActivity_ViewBinding implements Unbinder {
    private ShowMeHowActivity target;

    /**
     * Clicked views kept so unbind can remove their listeners.
     */
    private View closeButtonView;
    private View nextButtonView;

    public ShowMeHowActivity_ViewBinding(ShowMeHowActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent; the description text names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onClick'");
        target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
        closeButtonView = view;
        // The debouncing listener drops rapid repeat clicks before calling onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", WrapContentHeightViewPager.class);
        target.safDotsindicatorLayout = Utils.findRequiredViewAsType(source, R.id.saf_dotsindicator_layout, "field 'safDotsindicatorLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.txtGoToSettings, "field 'next' and method 'onClick'");
        target.next = Utils.castView(view, R.id.txtGoToSettings, "field 'next'", TextViewCustomFont.class);
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ShowMeHowActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.closeButton = null;
        target.mPager = null;
        target.safDotsindicatorLayout = null;
        target.next = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
