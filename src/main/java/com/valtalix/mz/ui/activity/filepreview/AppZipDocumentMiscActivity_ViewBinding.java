/*
 * Fills the activity's view fields from the layout by id and attaches click handlers to the icon
 * area and the info, delete and share buttons. Each clickable view is kept so unbind can detach
 * its listener later. The Utils lookups fail when a required view is missing or has the wrong
 * type. unbind nulls every field and may run only once.
 */
package com.valtalix.mz.ui.activity.filepreview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AppZipDocumentMiscActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; a null value marks the bindings as already cleared.
     */
    private AppZipDocumentMiscActivity target;

    private View fileIconLayoutView;
    private View actionDeleteView;
    private View actionInfoView;
    private View actionShareView;

    /**
     * source is the root view searched for every id; target is the activity whose fields are
     * assigned.
     */
    public AppZipDocumentMiscActivity_ViewBinding(AppZipDocumentMiscActivity target, View source){
        this.target = target;

        View view;
        target.rl_file_preview_action_items =
                Utils.findRequiredViewAsType(source, R.id.rl_file_preview_action_items,
                        "field 'rl_file_preview_action_items'", LinearLayout.class);
        target.file_icon = Utils.findRequiredViewAsType(source, R.id.file_icon,
                "field 'file_icon'", ImageView.class);
        // The view is looked up and cast in two steps because the same reference is also needed
        // for the click listener and for unbind.
        view = Utils.findRequiredView(source, R.id.file_icon_layout, "field 'file_icon_layout' and method 'onIconClick'");
        target.file_icon_layout = Utils.castView(view, R.id.file_icon_layout, "field 'file_icon_layout'", RelativeLayout.class);

        fileIconLayoutView = view;
        // ButterKnife's debouncing listener ignores further clicks until the next main-thread
        // pass, so a fast double tap runs onIconClick once.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override public void doClick(View clickedView){
                target.onIconClick();
            }
        });
        target.file_preview_subtitle = Utils.findRequiredViewAsType(source, R.id.file_preview_subtitle,
                "field 'file_preview_subtitle'", TextViewCustomFont.class);
        target.rl_main_layout = Utils.findRequiredViewAsType(source, R.id.rl_main_layout,
                "field 'rl_main_layout'", RelativeLayout.class);

        view = Utils.findRequiredView(source, R.id.action_info, "field 'action_info' and method 'onInfoClicked'");

        target.action_info = Utils.castView(view, R.id.action_info, "field 'action_info'", ImageView.class);

        actionInfoView = view;

        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override public void doClick(View clickedView){
                target.onInfoClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.action_delete, "field 'action_delete' and method 'onDelete'");

        target.action_delete = Utils.castView(view, R.id.action_delete, "field 'action_delete'", ImageView.class);

        actionDeleteView = view;

        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override public void doClick(View clickedView){
                target.onDelete();
            }
        });

        view = Utils.findRequiredView(source, R.id.action_share, "field 'action_share' and method 'onShare'");

        target.action_share = Utils.castView(view, R.id.action_share, "field 'action_share'", ImageView.class);

        actionShareView = view;

        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override public void doClick(View clickedView){
                target.onShare();
            }
        });

        // The loading spinner is bound as a field only and gets no click handler.
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles,
                "field 'imgLoadingFiles'", ImageView.class);
    }

    @Override public void unbind(){
        AppZipDocumentMiscActivity target = this.target;

        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields so this binding can no longer reach the activity.
        this.target = null;

        target.rl_file_preview_action_items = null;
        target.file_icon = null;
        target.file_icon_layout = null;
        target.file_preview_subtitle = null;
        target.rl_main_layout = null;
        target.action_info = null;
        target.action_delete = null;
        target.action_share = null;
        target.imgLoadingFiles = null;

        // The stored views let their listeners be removed, so the click handlers, which reach the
        // activity through this binding's target field, stay attached no longer than the binding.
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
