/*
 * Binds the seven views of one file-transfer row into the fields of its view holder, and clears
 * them again. The constructor looks up each view by id in the row's root view. unbind drops every
 * reference and may run only once per binding.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FileTransferAdapter$FileTransferItemViewHolder_ViewBinding implements Unbinder {
    private FileTransferAdapter.FileTransferItemViewHolder target;

    public FileTransferAdapter$FileTransferItemViewHolder_ViewBinding(FileTransferAdapter.FileTransferItemViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent or the view has
        // another type. A layout without any one of these ids cannot be bound.
        target.imgDefault = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgDefault'", ImageView.class);
        target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
        target.imgComplete = Utils.findRequiredViewAsType(source, R.id.imgComplete, "field 'imgComplete'", ImageView.class);
        target.tvFileTransferProgress = Utils.findRequiredViewAsType(source, R.id.tvFileTransferProgress, "field 'tvFileTransferProgress'", TextViewCustomFont.class);
        target.pbFileTransfer = Utils.findRequiredViewAsType(source, R.id.pbFileTransfer, "field 'pbFileTransfer'", ProgressBar.class);
        target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
        target.tvFileDesc = Utils.findRequiredViewAsType(source, R.id.tvFileDesc, "field 'tvFileDesc'", TextViewCustomFont.class);
    }

    @Override
    public void unbind() {
        FileTransferAdapter.FileTransferItemViewHolder target = this.target;
        // A second unbind call lands here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields keeps that one-shot check in force even if a later
        // line throws.
        this.target = null;

        target.imgDefault = null;
        target.imgFile = null;
        target.imgComplete = null;
        target.tvFileTransferProgress = null;
        target.pbFileTransfer = null;
        target.tvFileName = null;
        target.tvFileDesc = null;
    }
}
