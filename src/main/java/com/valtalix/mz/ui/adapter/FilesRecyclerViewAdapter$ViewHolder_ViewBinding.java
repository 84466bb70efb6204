/*
 * Looks up each view of a file-list row by id and stores it in the matching ViewHolder field, then
 * hooks the more-actions and navigate icons to the holder's click methods. Lookups are optional,
 * so an id missing from the inflated layout leaves its field null. This lets one holder class
 * serve every row layout. unbind() undoes all of it: it clears every field, detaches both
 * listeners and drops the target, so a second call throws IllegalStateException.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FilesRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() is detected.
   */
  private FilesRecyclerViewAdapter.ViewHolder target;

  /**
   * Non-null only when the layout contained imgActionMore and a listener was attached, so unbind()
   * knows there is something to detach.
   */
  private View imgActionMoreView;

  /**
   * Same role as imgActionMoreView, for the navigate icon.
   */
  private View imgActionNavigateView;

  @UiThread
  public FilesRecyclerViewAdapter$ViewHolder_ViewBinding(final FilesRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType returns null instead of failing when the id is absent, which is why
    // every ViewHolder field is marked @Nullable.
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
    // Looked up directly rather than through findOptionalViewAsType because the raw view is needed
    // below to attach the listener; castView passes a null through unchanged.
    view = source.findViewById(R.id.imgActionMore);
    target.imgActionMore = Utils.castView(view, R.id.imgActionMore, "field 'imgActionMore'", ImageView.class);
    if (view != null) {
      imgActionMoreView = view;
      // DebouncingOnClickListener drops rapid repeat taps so a double tap does not open two
      // dialogs.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.moreActionClick(p0);
        }
      });
    }
    target.actionNavigate = Utils.findOptionalViewAsType(source, R.id.actionNavigate, "field 'actionNavigate'", ImageView.class);
    view = source.findViewById(R.id.imgActionNavigate);
    target.imgActionNavigate = Utils.castView(view, R.id.imgActionNavigate, "field 'imgActionNavigate'", ImageView.class);
    if (view != null) {
      imgActionNavigateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.navigateActionClick(p0);
        }
      });
    }
    // The field name differs from its id, so search for R.id.tvSectionTitle when tracing where
    // this title comes from.
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.tvSectionTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilesRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above fires on any later call, even if a step below throws.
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

    // Removing the listener stops the row view from keeping the unbound holder reachable through
    // the anonymous click listener.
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
