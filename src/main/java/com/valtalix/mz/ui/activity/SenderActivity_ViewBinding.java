/*
 * Binds SenderActivity to its layout. The constructor resolves five views under source into the
 * activity's fields and attaches debounced click handlers to the bottom menu and the back image.
 * One local view is reused for every lookup, so each listener is set right after its own lookup
 * and before the next reassignment. unbind nulls the five fields and throws if the binding was
 * already cleared.
 */
package com.valtalix.mz.ui.activity;

import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SenderActivity_ViewBinding implements Unbinder {
  private com.valtalix.mz.ui.activity.SenderActivity target;

    public SenderActivity_ViewBinding(final com.valtalix.mz.ui.activity.SenderActivity target, View source) {
    this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field \'tvTitle\'");
        target.tvTitle = Utils.castView(view, R.id.tv_toolbar_title, "field \'tvTitle\'", TextViewCustomFont.class);
        view = Utils.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
        target.toolbar = Utils.castView(view, R.id.toolbar, "field \'toolbar\'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.tabs, "field \'tabLayout\'");
        target.tabLayout = Utils.castView(view, R.id.tabs, "field \'tabLayout\'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.viewpager, "field \'viewPager\'");
        target.viewPager = Utils.castView(view, R.id.viewpager, "field \'viewPager\'", ViewPager.class);
        // ll_bottom_menu is both a field and a click target, so one lookup serves both, and its
        // error description names both uses.
        view = Utils.findRequiredView(source, R.id.ll_bottom_menu, "field \'bottomLayout\' and method \'onSendClick\'");
        target.bottomLayout = Utils.castView(view, R.id.ll_bottom_menu, "field \'bottomLayout\'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendClick(p0);
            }
        });
        // img_back is wired only for clicks and kept in no field, which is why unbind has nothing
        // to clear for it.
        view = Utils.findRequiredView(source, R.id.img_back, "method \'onBackClick\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
  public void unbind() {
    // Setting target to null before the fields are cleared makes a second unbind fail at the check
    // above, rather than run the clearing again.
    com.valtalix.mz.ui.activity.SenderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
        target.tvTitle = null;
        target.toolbar = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.bottomLayout = null;
    }
}
