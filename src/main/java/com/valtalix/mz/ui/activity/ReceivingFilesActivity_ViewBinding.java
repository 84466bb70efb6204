/*
 * Connects ReceivingFilesActivity to its inflated layout. The constructor looks up the toolbar and
 * the receiver-name text view inside source, stores them in the activity's fields, and routes taps
 * on the back image to onBackClick. unbind clears the two stored fields and may run only once per
 * binding.
 */
package com.valtalix.mz.ui.activity;

import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ReceivingFilesActivity_ViewBinding implements Unbinder {
  private com.valtalix.mz.ui.activity.ReceivingFilesActivity target;

    /**
     * Each lookup throws an exception naming the field or method when the id is missing under
     * source or the view has another type, so the layout must contain all three ids.
     */
    public ReceivingFilesActivity_ViewBinding(final com.valtalix.mz.ui.activity.ReceivingFilesActivity target, View source) {
    this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
        target.toolbar = Utils.castView(view, R.id.toolbar, "field \'toolbar\'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.tv_receiver_name, "field \'tvReceive\'");
        target.tvReceive = Utils.castView(view, R.id.tv_receiver_name, "field \'tvReceive\'", TextViewCustomFont.class);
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
    com.valtalix.mz.ui.activity.ReceivingFilesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
        target.toolbar = null;
        target.tvReceive = null;
    }
}
