/*
 * Binds AppZipDocumentMiscActivity's annotated fields to views found by id in source, and wires
 * each click handler through a debouncing listener. unbind reverses this by nulling the activity's
 * fields and detaching the listeners. The constructor must run after the layout holding these ids
 * is inflated. unbind may be called only once, because a second call throws.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AppZipDocumentMiscActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as released, which the guard in unbind
     * checks.
     */
    private AppZipDocumentMiscActivity target;

    /**
     * These are the four views that carry click listeners, kept so unbind can detach the listeners
     * after the target's fields are nulled.
     */
    private View fileIconLayoutView;
    private View actionInfoView;
    private View actionDeleteView;
    private View actionShareView;

    public AppZipDocumentMiscActivity_ViewBinding(AppZipDocumentMiscActivity target,
                                                  View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is not the given class,
        // naming the field in the message.
        target.rl_file_preview_action_items = Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items, "field 'rl_file_preview_action_items'", LinearLayout.class);
        target.file_icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'file_icon'", ImageView.class);
        // A view with both a field and a click handler is looked up once, cast for the field, and
        // kept here for unbind.
        View fileIconLayoutReqView = Utils.findRequiredView(source, R.id.file_icon_layout, "field 'file_icon_layout' and method 'onIconClick'");
        target.file_icon_layout = Utils.castView(fileIconLayoutReqView, R.id.file_icon_layout, "field 'file_icon_layout'", RelativeLayout.class);
        fileIconLayoutView = fileIconLayoutReqView;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap calls onIconClick
        // only once.
        fileIconLayoutReqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onIconClick();
            }
        });
        target.file_preview_subtitle = Utils.findRequiredViewAsType(source, R.id.file_preview_subtitle, "field 'file_preview_subtitle'", TextViewCustomFont.class);
        target.rl_main_layout = Utils.findRequiredViewAsType(source, R.id.rl_main_layout, "field 'rl_main_layout'", RelativeLayout.class);
        // The same pattern is used for info, delete and share: find, cast, keep for unbind, then
        // route the debounced click to the matching handler.
        View actionInfoReqView = Utils.findRequiredView(source, R.id.action_info, "field 'action_info' and method 'onInfoClicked'");
        target.action_info = Utils.castView(actionInfoReqView, R.id.action_info, "field 'action_info'", ImageView.class);
        actionInfoView = actionInfoReqView;
        actionInfoReqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onInfoClicked();
            }
        });
        View actionDeleteReqView = Utils.findRequiredView(source, R.id.action_delete, "field 'action_delete' and method 'onDelete'");
        target.action_delete = Utils.castView(actionDeleteReqView, R.id.action_delete, "field 'action_delete'", ImageView.class);
        actionDeleteView = actionDeleteReqView;
        actionDeleteReqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDelete();
            }
        });
        View actionShareReqView = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");
        target.action_share = Utils.castView(actionShareReqView, R.id.action_share, "field 'action_share'", ImageView.class);
        actionShareView = actionShareReqView;
        actionShareReqView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShare();
            }
        });
        // This view has no click handler, so only the field is set and nothing is kept for unbind.
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    }

    @Override
    public void unbind() {
        AppZipDocumentMiscActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the views
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these fields are null, the activity's null checks in showLoading and hideLoading
        // skip their work.
        target.rl_file_preview_action_items = null;
        target.file_icon = null;
        target.file_icon_layout = null;
        target.file_preview_subtitle = null;
        target.rl_main_layout = null;
        target.action_info = null;
        target.action_delete = null;
        target.action_share = null;
        target.imgLoadingFiles = null;

        // Listeners are detached so the views no longer hold references to the activity through
        // the click callbacks.
        fileIconLayoutView.setOnClickListener(null);
        fileIconLayoutView = null;
        actionInfoView.setOnClickListener(null);
        actionInfoView = null;
        actionDeleteView.setOnClickListener(null);
        actionDeleteView = null;
        actionShareView.setOnClickListener(null);
        actionShareView = null;
    }
}
