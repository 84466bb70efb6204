/*
 * Connects the views of a FileTypeActivity layout to the activity's fields and click handlers, and
 * later disconnects them. The constructor looks up each view by id under the given root view and
 * stores it on the activity. It also keeps the two clickable views in this object so that unbind
 * can detach their listeners. unbind may run once after construction; a second call finds target
 * null and throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileTypeActivity_ViewBinding implements Unbinder
{
    /**
     * Activity whose fields this binding fills in. unbind sets it to null, and the null check in
     * unbind uses that to detect a repeated call.
     */
    private FileTypeActivity target;

    /**
     * These views carry the click listeners set in the constructor. They are kept here only so
     * unbind can remove those listeners; the cancel view has no matching field on the activity.
     */
    private View fileOperationView, cancelView;

    /**
     * Each findRequiredViewAsType call fails with an exception when the id is absent under view or
     * the view is not of the stated class. The quoted string names the field in that error.
     * Lookups run in order, so a failure partway leaves the earlier fields already assigned.
     */
    public FileTypeActivity_ViewBinding(FileTypeActivity fileTypeActivity, View view)
    {
        this.target = fileTypeActivity;

        fileTypeActivity.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'",
            Toolbar.class);
        fileTypeActivity.rvSourceFilters =
            Utils.findRequiredViewAsType(view, R.id.rvSourceFilters, "field 'rvSourceFilters'",
                RecyclerView.class);
        fileTypeActivity.rvFile =
            Utils.findRequiredViewAsType(view, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
        fileTypeActivity.imgLoadingFiles =
            Utils.findRequiredViewAsType(view, R.id.imgLoadingFiles, "field 'imgLoadingFiles'",
                ImageView.class);
        fileTypeActivity.swipeRefreshLayout =
            Utils.findRequiredViewAsType(view, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'",
                SwipeRefreshLayout.class);
        fileTypeActivity.llEmptyLayout =
            Utils.findRequiredViewAsType(view, R.id.llEmpty, "field 'llEmptyLayout'",
                LinearLayout.class);
        fileTypeActivity.tVEmptyDesc =
            Utils.findRequiredViewAsType(view, R.id.tVEmptyDesc, "field 'tVEmptyDesc'",
                TextViewCustomFont.class);

        fileTypeActivity.llBottomMenu =
            Utils.findRequiredViewAsType(view, R.id.ll_bottom_menu, "field 'llBottomMenu'",
                RelativeLayout.class);
        fileTypeActivity.selectionLayout =
            Utils.findRequiredViewAsType(view, R.id.selectionLayout, "field 'selectionLayout'",
                LinearLayout.class);
        fileTypeActivity.selectioAllLayout =
            Utils.findRequiredViewAsType(view, R.id.selectioAllLayout, "field 'selectioAllLayout'",
                CheckBox.class);
        fileTypeActivity.cLParent =
            Utils.findRequiredViewAsType(view, R.id.cLParent, "field 'cLParent'",
                ConstraintLayout.class);

        // The file-operation button is both a field and a click target. It is found once as a
        // plain View, then cast for the field, and that same instance receives the listener.
        View view1 =
            Utils.findRequiredView(view, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onFileOperationClick'");
        fileTypeActivity.btnFileOperation =
            Utils.castView(view1, R.id.btnFileOperation, "field 'btnFileOperation'",
                TextViewCustomFont.class);
        this.fileOperationView = view1;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the
        // main thread, so a quick double tap reaches onFileOperationClick once.
        view1.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                fileTypeActivity.onFileOperationClick(p0);
            }
        });

        // The cancel view is bound only for its click handler; the activity keeps no reference to
        // it.
        View view2 =
            Utils.findRequiredView(view, R.id.tvCancel, "method 'onCancelClick'");
        this.cancelView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                fileTypeActivity.onCancelClick(p0);
            }
        });
    }

    /**
     * Clears every view field on the activity and detaches both listeners, so the views no longer
     * call into the activity through this object.
     */
    @Override public void unbind()
    {
        FileTypeActivity fileTypeActivity = this.target;
        if (fileTypeActivity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        else
        {
            // Setting target to null first makes any later unbind call fail at the null check
            // above.
            this.target = null;

            fileTypeActivity.toolbar = null;
            fileTypeActivity.rvSourceFilters = null;
            fileTypeActivity.rvFile = null;
            fileTypeActivity.imgLoadingFiles = null;
            fileTypeActivity.swipeRefreshLayout = null;
            fileTypeActivity.llEmptyLayout = null;

            fileTypeActivity.tVEmptyDesc = null;

            fileTypeActivity.llBottomMenu = null;
            fileTypeActivity.selectionLayout = null;
            fileTypeActivity.selectioAllLayout = null;
            fileTypeActivity.cLParent = null;

            fileTypeActivity.btnFileOperation = null;

            // Listeners are removed through the views saved here, because btnFileOperation on the
            // activity was just set to null and the cancel view was never stored on the activity.
            this.fileOperationView.setOnClickListener(null);
            this.fileOperationView = null;

            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
        }
    }
}
