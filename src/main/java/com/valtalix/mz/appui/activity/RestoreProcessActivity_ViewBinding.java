/*
 * Connects RestoreProcessActivity's annotated fields and click handlers to the views of its
 * inflated layout, and undoes this on unbind. The constructor looks up each view by id, casts it
 * to the field's type and stores it in the activity. The Done and Cancel views also get debouncing
 * click listeners that forward to onDoneClick and onCancelClick. unbind clears those fields and
 * listeners, and a second call throws.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class RestoreProcessActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; null marks this binding as already cleared.
     */
    private RestoreProcessActivity target;
    /**
     * Kept so that unbind can detach the listener from the same view it was set on.
     */
    private View doneButtonView;
    private View cancelButtonView;

    public RestoreProcessActivity_ViewBinding(final RestoreProcessActivity restoreProcessActivity, View view) {
        this.target = restoreProcessActivity;
        // The lookup fails if the id is missing from the layout or the view has another type; the
        // quoted text only labels the field in that failure message.
        restoreProcessActivity.tvRestore = Utils.findRequiredViewAsType(view, R.id.tvRestore, "field 'tvRestore'", TextViewCustomFont.class);
        restoreProcessActivity.customProgressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'customProgressBar'", CustomProgressBar.class);
        restoreProcessActivity.tvRestoreDescriptionProgress = Utils.findRequiredViewAsType(view, R.id.tvRestoreDescriptionProgress, "field 'tvRestoreDescriptionProgress'", TextViewCustomFont.class);
        restoreProcessActivity.imgLoadingFiles = Utils.findRequiredViewAsType(view, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        restoreProcessActivity.tvRestoreDescription = Utils.findRequiredViewAsType(view, R.id.tvRestoreDescription, "field 'tvRestoreDescription'", TextViewCustomFont.class);
        // Done is looked up once as a plain View that holds the listener, then cast for the
        // activity's field.
        View findRequiredView = Utils.findRequiredView(view, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
        restoreProcessActivity.btnDone = Utils.castView(findRequiredView, R.id.btnDone, "field 'btnDone'", TextViewCustomFont.class);
        this.doneButtonView = findRequiredView;
        // The debouncing listener drops a click that follows another too closely, so a double tap
        // does not run onDoneClick twice.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {

            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                restoreProcessActivity.onDoneClick();
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
        restoreProcessActivity.btnCancel = Utils.castView(findRequiredView2, R.id.btnCancel, "field 'btnCancel'", TextViewCustomFont.class);
        this.cancelButtonView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {

            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                restoreProcessActivity.onCancelClick();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        RestoreProcessActivity restoreProcessActivity = this.target;
        if (restoreProcessActivity != null) {
            // Cleared first, so a repeated unbind falls through to the exception below.
            this.target = null;
            restoreProcessActivity.tvRestore = null;
            restoreProcessActivity.customProgressBar = null;
            restoreProcessActivity.tvRestoreDescriptionProgress = null;
            restoreProcessActivity.imgLoadingFiles = null;
            restoreProcessActivity.tvRestoreDescription = null;
            restoreProcessActivity.btnDone = null;
            restoreProcessActivity.btnCancel = null;
            // Removing the listeners stops the views from keeping a reference to the activity.
            this.doneButtonView.setOnClickListener(null);
            this.doneButtonView = null;
            this.cancelButtonView.setOnClickListener(null);
            this.cancelButtonView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
