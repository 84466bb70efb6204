/*
 * Copies the icon, name and remaining-space views of one storage row onto a
 * FileOperationStorageViewHolder, and clears them on unbind. A second unbind throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileOperationStorageViewAdapter$FileOperationStorageViewHolder_ViewBinding implements Unbinder
{

    private FileOperationStorageViewAdapter.FileOperationStorageViewHolder target;

    public FileOperationStorageViewAdapter$FileOperationStorageViewHolder_ViewBinding(
            FileOperationStorageViewAdapter.FileOperationStorageViewHolder target, View source)
    {

        this.target = target;

        // The field names and ids differ: imgStorageItem is bound to R.id.imgStorageType, and
        // tvStorageItem to R.id.tvStorageType. A required view that is missing fails the binding.
        target.imgStorageItem = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field" +
                " 'imgStorageItem'", ImageView.class);
        target.tvStorageItem = Utils.findRequiredViewAsType(source, R.id.tvStorageType, "field " +
                "'tvStorageItem'", TextViewCustomFont.class);
        target.tvRemainingSpace = Utils.findRequiredViewAsType(source, R.id.tvRemainingSpace,
                "field 'tvRemainingSpace'", TextViewCustomFont.class);

    }

    @Override
    public void unbind()
    {

        FileOperationStorageViewAdapter.FileOperationStorageViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The field is cleared before the views are released, so a repeated unbind hits the check
        // above.
        this.target = null;

        target.imgStorageItem = null;
        target.tvStorageItem = null;
        target.tvRemainingSpace = null;

    }

}
