/*
 * Connects FileOperationActivity's annotated view fields and click handlers to the inflated
 * layout, and undoes that on unbind. The constructor finds each view by id, stores it in the
 * activity's fields and attaches debouncing listeners that call the activity's handlers. unbind
 * clears those fields and listeners, and a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FileOperationActivity_ViewBinding implements Unbinder {
  private FileOperationActivity target;

  /**
   * Kept only so unbind can detach the listener it set.
   */
  private View viewBottomLayout;

  private View viewGetSandiskDevices;

  private View viewAddCloud;

  /**
   * Each required lookup fails with an exception naming the field or method if the id is missing
   * from source.
   */
  public FileOperationActivity_ViewBinding(final FileOperationActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvGridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'rvGridLayout'", RecyclerView.class);
    // bottomLayout is both a bound field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout' and method 'onCancelClick'");
    target.bottomLayout = Utils.castView(view, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    viewBottomLayout = view;
    // A debouncing listener drops rapid repeat clicks, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
    target.tvBackupDescription = Utils.findRequiredViewAsType(source, R.id.tvBackupDescription, "field 'tvBackupDescription'", TextViewCustomFont.class);
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btnGetSandiskDevices, "method 'onBuyNowlick'");
    viewGetSandiskDevices = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyNowlick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddCloud, "method 'onAddCloudClick'");
    viewAddCloud = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddCloudClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    FileOperationActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvGridLayout = null;
    target.bottomLayout = null;
    target.tvBackupDescription = null;
    target.cLParent = null;

    // Detaching the listeners stops the views from holding references back to the activity.
    viewBottomLayout.setOnClickListener(null);
    viewBottomLayout = null;
    viewGetSandiskDevices.setOnClickListener(null);
    viewGetSandiskDevices = null;
    viewAddCloud.setOnClickListener(null);
    viewAddCloud = null;
  }
}
