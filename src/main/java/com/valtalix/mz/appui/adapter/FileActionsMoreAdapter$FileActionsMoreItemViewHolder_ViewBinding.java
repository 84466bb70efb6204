/*
 * Copies the label, icon and divider views of one file-action row onto a
 * FileActionsMoreItemViewHolder and later clears them. Utils.findRequiredViewAsType looks up each
 * id under source and casts the view to the given class. unbind may succeed only once per binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FileActionsMoreAdapter$FileActionsMoreItemViewHolder_ViewBinding implements Unbinder
{

    private FileActionsMoreAdapter.FileActionsMoreItemViewHolder target;

    public FileActionsMoreAdapter$FileActionsMoreItemViewHolder_ViewBinding(FileActionsMoreAdapter.FileActionsMoreItemViewHolder target, View source)
    {

        this.target = target;

        target.tvFileActionText = Utils.findRequiredViewAsType(source, R.id.tvFileActionText, "field 'tvFileActionText'", TextView.class);
        target.imgFileAction = Utils.findRequiredViewAsType(source, R.id.imgFileAction, "field 'imgFileAction'", ImageView.class);
        target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);

    }

    @Override
    public void unbind()
    {

        FileActionsMoreAdapter.FileActionsMoreItemViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any later unbind call fail at the check above. The holder's
        // view fields are then released so they no longer reach the row's views.
        this.target = null;

        target.tvFileActionText = null;
        target.imgFileAction = null;
        target.divider = null;

    }

}
