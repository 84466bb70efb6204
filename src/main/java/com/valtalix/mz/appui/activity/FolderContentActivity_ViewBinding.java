/*
 * Connects the views of a FolderContentActivity layout to the activity's fields and click
 * handlers, and later disconnects them. The constructor finds each view by id under the root view
 * and assigns it to the activity. It attaches debounced click listeners to three views and keeps
 * those views here so unbind can remove the listeners. unbind works once; after that target is
 * null and a further call throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FolderContentActivity_ViewBinding implements Unbinder
{
    /**
     * Activity receiving the bound views. It becomes null in unbind, which marks this binding as
     * cleared.
     */
    private FolderContentActivity target;

    /**
     * The three views that have click listeners. They are held here only for listener removal in
     * unbind; cancelView has no matching activity field.
     */
    private View fileOperationView, musicFabView, cancelView;

    /**
     * Each lookup fails with an exception naming the quoted field when the id is missing or the
     * view has another type. Fields assigned before a failing lookup stay set.
     */
    public FolderContentActivity_ViewBinding(FolderContentActivity folderContentActivity, View view)
    {
        this.target = folderContentActivity;

        folderContentActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'",
            Toolbar.class);
        folderContentActivity.frameLayout =
            Utils.findRequiredViewAsType(view, R.id.fragmentContainer, "field 'frameLayout'",
                FrameLayout.class);
        folderContentActivity.rvBreadCrumb =
            Utils.findRequiredViewAsType(view, R.id.rvBreadcrumb, "field 'rvBreadCrumb'",
                RecyclerView.class);
        folderContentActivity.imgStorageType =
            Utils.findRequiredViewAsType(view, R.id.imgStorageType, "field 'imgStorageType'",
                ImageView.class);
        folderContentActivity.imgLoadingFiles =
            Utils.findRequiredViewAsType(view, R.id.imgLoadingFiles, "field 'imgLoadingFiles'",
                ImageView.class);

        folderContentActivity.relativeLayout =
            Utils.findRequiredViewAsType(view, R.id.rlParent, "field 'relativeLayout'",
                RelativeLayout.class);
        folderContentActivity.selectionLayout =
            Utils.findRequiredViewAsType(view, R.id.selectionLayout, "field 'selectionLayout'",
                LinearLayout.class);
        folderContentActivity.selectioAllLayout =
            Utils.findRequiredViewAsType(view, R.id.selectioAllLayout, "field 'selectioAllLayout'",
                CheckBox.class);
        folderContentActivity.tvNewFolderSelect =
            Utils.findRequiredViewAsType(view, R.id.tvNewFolderSelect, "field 'tvNewFolderSelect'",
                TextViewCustomFont.class);
        folderContentActivity.llBottomMenuFileOperation =
            Utils.findRequiredViewAsType(view, R.id.llBottomMenuFileOperation,
                "field 'llBottomMenuFileOperation'", RelativeLayout.class);

        // Found once as a View so the same object both fills btnFileOperation and gets the click
        // listener. castView checks that it really is a TextViewCustomFont.
        View view1 =
            Utils.findRequiredView(view, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onFileOperationClick'");
        folderContentActivity.btnFileOperation =
            Utils.castView(view1, R.id.btnFileOperation, "field 'btnFileOperation'",
                TextViewCustomFont.class);
        this.fileOperationView = view1;
        // The debounced listener drops clicks that come in before it re-enables itself on the main
        // thread, so rapid taps call onFileOperationClick once.
        view1.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                folderContentActivity.onFileOperationClick(p0);
            }
        });

        // fab_music follows the same pattern: the found view is cast to LinearLayout for the
        // fabMusic field, and its clicks go to onMusicFabClick.
        View view2 =
            Utils.findRequiredView(view, R.id.fab_music, "field 'fabMusic' and method 'onMusicFabClick'");
        folderContentActivity.fabMusic =
            Utils.castView(view2, R.id.fab_music, "field 'fabMusic'",
                LinearLayout.class);
        this.musicFabView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                folderContentActivity.onMusicFabClick(p0);
            }
        });

        // tvCancel is looked up only to attach onCancelClick; no field on the activity refers to
        // it.
        View view3 =
            Utils.findRequiredView(view, R.id.tvCancel, "method 'onCancelClick'");
        this.cancelView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                folderContentActivity.onCancelClick(p0);
            }
        });
    }

    /**
     * Sets every bound field on the activity to null and detaches the three listeners.
     */
    @Override public void unbind()
    {
        FolderContentActivity folderContentActivity = this.target;
        if (folderContentActivity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        else
        {
            // Cleared before the fields so that a second unbind call fails at the null check.
            this.target = null;

            folderContentActivity.toolbar = null;
            folderContentActivity.frameLayout = null;
            folderContentActivity.rvBreadCrumb = null;
            folderContentActivity.imgStorageType = null;
            folderContentActivity.imgLoadingFiles = null;

            folderContentActivity.relativeLayout = null;
            folderContentActivity.selectionLayout = null;
            folderContentActivity.selectioAllLayout = null;
            folderContentActivity.tvNewFolderSelect = null;
            folderContentActivity.llBottomMenuFileOperation = null;

            folderContentActivity.btnFileOperation = null;
            folderContentActivity.fabMusic = null;

            // Listeners are removed through the saved views, not the activity fields, because
            // those fields are already null here and the cancel view was never stored there.
            this.fileOperationView.setOnClickListener(null);
            this.fileOperationView = null;

            this.musicFabView.setOnClickListener(null);
            this.musicFabView = null;

            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
        }
    }
}
