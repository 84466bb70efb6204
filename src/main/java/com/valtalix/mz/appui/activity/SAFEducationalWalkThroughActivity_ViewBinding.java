/*
 * Binds the snackbar container field of SAFEducationalWalkThroughActivity and sends clicks on the
 * permission button, through a debouncing listener, to onGivePermissionClick with the clicked
 * view. The button itself is held only here, not in a field of the activity. unbind clears the
 * field and detaches the listener, and it throws if it runs a second time.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SAFEducationalWalkThroughActivity_ViewBinding implements Unbinder {
    private SAFEducationalWalkThroughActivity target;
    private View permissionButtonView;

    public SAFEducationalWalkThroughActivity_ViewBinding(final SAFEducationalWalkThroughActivity sAFEducationalWalkThroughActivity, View view) {
        this.target = sAFEducationalWalkThroughActivity;
        sAFEducationalWalkThroughActivity.fragmentContainerParent = Utils.findRequiredViewAsType(view, R.id.constraintContainer, "field 'fragmentContainerParent'", ConstraintLayout.class);
        // Looked up only to attach the click handler; the label names the method in the failure
        // message if the id is missing.
        View findRequiredView = Utils.findRequiredView(view, R.id.btnPermission, "method 'onGivePermissionClick'");
        this.permissionButtonView = findRequiredView;
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {

            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View view) {
                sAFEducationalWalkThroughActivity.onGivePermissionClick(view);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SAFEducationalWalkThroughActivity sAFEducationalWalkThroughActivity = this.target;
        if (sAFEducationalWalkThroughActivity != null) {
            // Nulling the target first makes a repeated unbind throw.
            this.target = null;
            sAFEducationalWalkThroughActivity.fragmentContainerParent = null;
            this.permissionButtonView.setOnClickListener(null);
            this.permissionButtonView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
