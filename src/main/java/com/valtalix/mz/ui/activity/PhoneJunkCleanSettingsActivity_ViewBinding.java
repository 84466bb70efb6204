/*
 * Connects the selection activity's layout views to its fields and wires the clean button. The
 * constructor looks up each required view by id, casts it to its declared type and assigns it to
 * the activity's package-private fields, and routes clicks on the clean button through a
 * debouncing listener to cleanPhoneJunkFiles. unbind nulls every field and detaches the listener,
 * and can run only once per binding.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhoneJunkCleanSettingsActivity_ViewBinding implements Unbinder {

    private PhoneJunkCleanSettingsActivity target;
    private View view2;

    public PhoneJunkCleanSettingsActivity_ViewBinding(final PhoneJunkCleanSettingsActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvJCleanSize = Utils.findRequiredViewAsType(source, R.id.tvJCleanSize, "field 'tvJCleanSize'", TextViewCustomFont.class);
        target.tvJCleanText = Utils.findRequiredViewAsType(source, R.id.tvJCleanText, "field 'tvJCleanText'", TextViewCustomFont.class);
        target.tvSelectItems = Utils.findRequiredViewAsType(source, R.id.tvSelectItems, "field 'tvSelectItems'", TextViewCustomFont.class);
        target.rvJClean = Utils.findRequiredViewAsType(source, R.id.rvJClean, "field 'rvJClean'", RecyclerView.class);
        target.btnJCleanParent = Utils.findRequiredViewAsType(source, R.id.btnJCleanParent, "field 'btnJCleanParent'", LinearLayout.class);
        // The description names both the field and the click method, so a missing button reports
        // both in the exception message.
        View view = Utils.findRequiredView(source, R.id.btnJClean, "field 'btnJClean' and method 'cleanPhoneJunkFiles'");
        target.btnJClean = Utils.castView(view, R.id.btnJClean, "field 'btnJClean'", ButtonCustomFont.class);
        // The button view is kept so that unbind can remove its click listener later.
        view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cleanPhoneJunkFiles();
            }
        });
        // The empty-state image is bound after the button; the order of lookups makes no
        // difference, since each one is independent.
        target.imgJCleanEmpty = Utils.findRequiredViewAsType(source, R.id.imgJCleanEmpty, "field 'imgJCleanEmpty'", ImageView.class);
    }

    @Override
    public void unbind() {
        PhoneJunkCleanSettingsActivity target = this.target;
        // target is nulled on the first call, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.tvJCleanSize = null;
        target.tvJCleanText = null;
        target.tvSelectItems = null;
        target.rvJClean = null;
        target.btnJCleanParent = null;
        target.btnJClean = null;
        target.imgJCleanEmpty = null;
        // Removing the listener stops a later click from reaching an activity whose fields are
        // already null.
        view2.setOnClickListener(null);
        view2 = null;
    }
}
