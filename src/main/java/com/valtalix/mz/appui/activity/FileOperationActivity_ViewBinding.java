/*
 * Connects the activity's annotated view fields and click handlers to the inflated layout, and
 * undoes all of it in unbind. The constructor looks up each required view, failing if one is
 * missing. It also attaches debounced listeners that route the bottom bar, buy-now button and
 * add-cloud button to their activity methods.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileOperationActivity_ViewBinding implements Unbinder {

  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private FileOperationActivity target;

  /**
   * Clicked views are kept so that unbind can detach their listeners.
   */
  private View bottomLayoutView;

  private View buyNowView;

  private View addCloudView;

  @UiThread
  public FileOperationActivity_ViewBinding(final FileOperationActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvGridLayout = Utils.findRequiredViewAsType(source, R.id.gridLayout, "field 'rvGridLayout'", RecyclerView.class);
    // bottomLayout is both a field and a click target, so it is looked up once, cast for the field
    // and given the cancel listener.
    view = Utils.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout' and method 'onCancelClick'");
    target.bottomLayout = Utils.castView(view, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    bottomLayoutView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the main thread has
    // handled the first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClick(clickedView);
      }
    });
    target.tvBackupDescription = Utils.findRequiredViewAsType(source, R.id.tvBackupDescription, "field 'tvBackupDescription'", TextViewCustomFont.class);
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btnGetSandiskDevices, "method 'onBuyNowlick'");
    buyNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBuyNowlick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddCloud, "method 'onAddCloudClick'");
    addCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddCloudClick(clickedView);
      }
    });
  }

  /**
   * A second call throws because target is already null; removing the listeners stops the views
   * from calling into the released activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    FileOperationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvGridLayout = null;
    target.bottomLayout = null;
    target.tvBackupDescription = null;
    target.cLParent = null;

    bottomLayoutView.setOnClickListener(null);
    bottomLayoutView = null;
    buyNowView.setOnClickListener(null);
    buyNowView = null;
    addCloudView.setOnClickListener(null);
    addCloudView = null;
  }
}
