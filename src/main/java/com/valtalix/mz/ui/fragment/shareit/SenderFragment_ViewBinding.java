/*
 * Looks up five views in the fragment's inflated view tree and stores them in the fragment's
 * fields, then releases them on unbind. The constructor runs once per view tree, and the fields
 * stay set until unbind is called. Unbind clears the target reference first, so the binder can be
 * used for only one unbind and a second call throws.
 */
package com.valtalix.mz.ui.fragment.shareit;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

/**
 * Generated binder for SenderFragment's layout; each view is required and a missing id throws
 * during bind.
 */
public class SenderFragment_ViewBinding implements Unbinder {
  private SenderFragment target;

  public SenderFragment_ViewBinding(final SenderFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is followed by a cast to the field's declared type, so an id that belongs to a
    // view of another class also fails here, with the field name in the message.
    view = Utils.findRequiredView(source, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'");
    target.swipeToRefreshFiles = Utils.castView(view, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_files_container, "field 'rlFilesContainer'");
    target.rlFilesContainer = Utils.castView(view, R.id.rl_files_container, "field 'rlFilesContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
    target.llEmpty = Utils.castView(view, R.id.ll_empty, "field 'llEmpty'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.img_loading_files, "field 'imgLoadingFiles'");
    target.imgLoadingFiles = Utils.castView(view, R.id.img_loading_files, "field 'imgLoadingFiles'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rv_file, "field 'rvFile'");
    target.rvFile = Utils.castView(view, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
  }

  /**
   * Nulls the bound fields so the fragment does not hold its destroyed view tree; any later use of
   * them must expect null.
   */
  @Override
  public void unbind() {
    SenderFragment target = this.target;
    // This check comes before any field is cleared, so a repeated unbind leaves the fragment
    // unchanged.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.swipeToRefreshFiles = null;
    target.rlFilesContainer = null;
    target.llEmpty = null;
    target.imgLoadingFiles = null;
    target.rvFile = null;
  }
}
