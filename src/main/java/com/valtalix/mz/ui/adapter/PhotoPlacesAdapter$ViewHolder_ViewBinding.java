/*
 * Binds a place row holder to its fallback icon, photo and location text by id, and releases them
 * on unbind. Unbinding twice throws, since the first call clears the target.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PhotoPlacesAdapter.ViewHolder target;

    public PhotoPlacesAdapter$ViewHolder_ViewBinding(PhotoPlacesAdapter.ViewHolder value, View view) {
        this.target = value;
        // Throws when the row is created if the layout lacks this id or the view has another
        // class.
        value.imgFileErrorDef = Utils.findRequiredViewAsType(view, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
        value.imgFile = Utils.findRequiredViewAsType(view, R.id.imgFile, "field 'imgFile'", ImageView.class);
        value.tvLocation = Utils.findRequiredViewAsType(view, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    }

    @Override
    public void unbind() {
        PhotoPlacesAdapter.ViewHolder value = this.target;
        if (value == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Target reset first so the null check above catches a repeat call.
            this.target = null;
            value.imgFileErrorDef = null;
            value.imgFile = null;
            value.tvLocation = null;
        }
    }
}
