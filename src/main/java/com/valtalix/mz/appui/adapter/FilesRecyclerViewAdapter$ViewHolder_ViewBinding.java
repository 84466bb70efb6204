/*
 * Copies each view of a file row into the matching field of a FilesRecyclerViewAdapter.ViewHolder,
 * looking it up by id in the row view. Each lookup is optional, so a layout that lacks a view
 * leaves that field null. The imgActionMore and imgActionNavigate views also get click listeners
 * that forward to the holder's moreActionClick and navigateActionClick. References to those two
 * views are kept so that unbind can detach their listeners. unbind clears every field and may run
 * once per binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FilesRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled. unbind sets this to null, which marks the binding as
     * cleared.
     */
    private FilesRecyclerViewAdapter.ViewHolder target;

    /**
     * Set only when imgActionMore exists in the row, so unbind knows whether there is a listener
     * to remove.
     */
    private View imgActionMoreView;

    private View imgActionNavigateView;

    public FilesRecyclerViewAdapter$ViewHolder_ViewBinding(final FilesRecyclerViewAdapter.ViewHolder target,
                                                           View source) {
        this.target = target;

        View view;
        target.cvFileItem = Utils.findOptionalViewAsType(source, R.id.cvFileItem, "field 'cvFileItem'", CardView.class);
        target.imgFileErrorDef = Utils.findOptionalViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
        target.imgFile = Utils.findOptionalViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
        target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
        target.tvFileInfo = Utils.findOptionalViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextViewCustomFont.class);
        target.imgThumb = Utils.findOptionalViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
        target.imgItemSelected = Utils.findOptionalViewAsType(source, R.id.imgItemSelected, "field 'imgItemSelected'", ImageView.class);
        target.rlItemSelected = Utils.findOptionalViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
        target.checkMark = Utils.findOptionalViewAsType(source, R.id.img_checkMark, "field 'checkMark'", ImageView.class);
        target.actionMore = Utils.findOptionalViewAsType(source, R.id.actionMore, "field 'actionMore'", ImageView.class);
        // Looked up directly because the same view is needed both for the field and for the
        // listener; a missing view leaves it null.
        view = source.findViewById(R.id.imgActionMore);
        target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
        // The listener and the saved reference are set only when the layout contains the view.
        if (view != null) {
            imgActionMoreView = view;
            // The debouncing listener ignores rapid repeat taps before calling the holder's
            // handler with the tapped view.
            view.setOnClickListener(
                    new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View p0) {
                            target.moreActionClick(p0);
                        }
                    }
            );
        }
        target.actionNavigate = Utils.findOptionalViewAsType(source, R.id.actionNavigate, "field 'actionNavigate'", ImageView.class);
        // Same pattern as imgActionMore: the field, the saved reference and a listener that calls
        // navigateActionClick.
        view = source.findViewById(R.id.imgActionNavigate);
        target.imgActionNavigate = Utils.castView(view, R.id.imgActionNavigate, "field 'imgActionNavigate'", ImageView.class);
        if (view != null) {
            imgActionNavigateView = view;
            view.setOnClickListener(
                    new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View p0) {
                            target.navigateActionClick(p0);
                        }
                    }
            );
        }
        target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvSectionTitle, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FilesRecyclerViewAdapter.ViewHolder target = this.target;
        // A second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.cvFileItem = null;
        target.imgFileErrorDef = null;
        target.imgFile = null;
        target.tvFileName = null;
        target.tvFileInfo = null;
        target.imgThumb = null;
        target.imgItemSelected = null;
        target.rlItemSelected = null;
        target.checkMark = null;
        target.actionMore = null;
        target.imgActionMore = null;
        target.actionNavigate = null;
        target.imgActionNavigate = null;
        target.tvTitle = null;

        // Removing the listeners stops these views from calling back into a holder whose fields
        // have been cleared.
        if (imgActionMoreView != null) {
            imgActionMoreView.setOnClickListener(null);
            imgActionMoreView = null;
        }
        if (imgActionNavigateView != null) {
            imgActionNavigateView.setOnClickListener(null);
            imgActionNavigateView = null;
        }
    }
}
