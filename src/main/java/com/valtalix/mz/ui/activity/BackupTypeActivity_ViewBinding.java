/*
 * Binds views from a layout to fields of a BackupTypeActivity and connects four clickable views to
 * its handler methods, then undoes all of it on unbind. The constructor looks up each view by id
 * and assigns it to the activity's field. For every clickable view it also keeps its own
 * reference, so unbind can detach the listener later. Each handler is wrapped in ButterKnife's
 * debouncing listener, so rapid repeat taps do not fire the handler again and again. unbind may
 * run only once per binding.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class BackupTypeActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind and used there as the already-unbound marker.
     */
    private BackupTypeActivity target;

    /**
     * Kept only so unbind can remove the listener; the activity holds the same view as
     * rlProgressStatusLayout.
     */
    private View progressStatusView;

    /**
     * The auto, manual and social media views get no activity field; these references exist only
     * for unbinding.
     */
    private View autoBackupView;

    private View manualBackupView;

    private View socialMediaBackupView;

    public BackupTypeActivity_ViewBinding(final BackupTypeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is absent from the layout or the view is of
        // another class; the quoted text names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
        target.tvAutoBackupSummary = Utils.findRequiredViewAsType(source, R.id.tvAutoBackupSummary, "field 'tvAutoBackupSummary'", TextViewCustomFont.class);
        target.tvRestore = Utils.findRequiredViewAsType(source, R.id.tvRestore, "field 'tvRestore'", TextViewCustomFont.class);
        target.rvBackupList = Utils.findRequiredViewAsType(source, R.id.rvBackupList, "field 'rvBackupList'", RecyclerView.class);
        target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
        target.pbFileTransferOverall = Utils.findRequiredViewAsType(source, R.id.pbFileTransferOverall, "field 'pbFileTransferOverall'", ProgressBar.class);
        target.totalProgressPercentage = Utils.findRequiredViewAsType(source, R.id.totalProgressPercentage, "field 'totalProgressPercentage'", TextViewCustomFont.class);
        target.tvTotalProgress = Utils.findRequiredViewAsType(source, R.id.tvTotalProgress, "field 'tvTotalProgress'", TextViewCustomFont.class);
        // One lookup serves both the field and the click handler, so the error text names both;
        // castView then checks that the view is a RelativeLayout.
        view = Utils.findRequiredView(source, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout' and method 'onProgressStatusClick'");
        target.rlProgressStatusLayout = Utils.castView(view, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout'", RelativeLayout.class);
        progressStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onProgressStatusClick();
            }
        });
        // This view and the next two are bound to methods only, so findRequiredView is enough and
        // no cast is done.
        view = Utils.findRequiredView(source, R.id.llAutoBackup, "method 'showAutoBackupSettings'");
        autoBackupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showAutoBackupSettings();
            }
        });
        view = Utils.findRequiredView(source, R.id.llManualBackup, "method 'showManualBackupSettings'");
        manualBackupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showManualBackupSettings();
            }
        });
        view = Utils.findRequiredView(source, R.id.llSocialMediaBackup, "method 'showSocialMediaBackupSettings'");
        socialMediaBackupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showSocialMediaBackupSettings();
            }
        });
    }

    @Override
    public void unbind() {
        BackupTypeActivity target = this.target;
        // A second unbind finds target already null and throws, so this state makes the call
        // one-shot.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.nestedScrollView = null;
        target.tvAutoBackupSummary = null;
        target.tvRestore = null;
        target.rvBackupList = null;
        target.imgLoadingFiles = null;
        target.pbFileTransferOverall = null;
        target.totalProgressPercentage = null;
        target.tvTotalProgress = null;
        target.rlProgressStatusLayout = null;

        // Listeners are detached before the references are dropped, so a late tap cannot call into
        // the released activity.
        progressStatusView.setOnClickListener(null);
        progressStatusView = null;
        autoBackupView.setOnClickListener(null);
        autoBackupView = null;
        manualBackupView.setOnClickListener(null);
        manualBackupView = null;
        socialMediaBackupView.setOnClickListener(null);
        socialMediaBackupView = null;
    }
}
