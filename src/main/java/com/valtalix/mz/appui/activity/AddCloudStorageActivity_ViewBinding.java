/*
 * Binds the activity's annotated view fields to views found under the given root and routes clicks
 * on the back image to onBackClick through a debouncing listener. unbind reverses this once: it
 * nulls the fields and detaches the click listener, and a second call throws
 * IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AddCloudStorageActivity_ViewBinding implements Unbinder {
  private AddCloudStorageActivity target;

  private View imgBack;

  public AddCloudStorageActivity_ViewBinding(final AddCloudStorageActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.toolBar, "field 'toolBar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvTitle'", TextViewCustomFont.class);
    target.tvConnected = Utils.findRequiredViewAsType(source, R.id.tvConnected, "field 'tvConnected'", TextViewCustomFont.class);
    target.rvMountedRoots = Utils.findRequiredViewAsType(source, R.id.rvMountedRoots, "field 'rvMountedRoots'", RecyclerView.class);
    target.tvChooseRoot = Utils.findRequiredViewAsType(source, R.id.tvChooseRoot, "field 'tvChooseRoot'", TextViewCustomFont.class);
    target.rvNonMountedRoots = Utils.findRequiredViewAsType(source, R.id.rvNonMountedRoots, "field 'rvNonMountedRoots'", RecyclerView.class);
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onBackClick'");
    imgBack = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // has run, so a quick double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AddCloudStorageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast instead of nulling the fields
    // again.
    this.target = null;

    target.toolBar = null;
    target.tvTitle = null;
    target.tvConnected = null;
    target.rvMountedRoots = null;
    target.tvChooseRoot = null;
    target.rvNonMountedRoots = null;
    target.cLParent = null;

    imgBack.setOnClickListener(null);
    imgBack = null;
  }
}
