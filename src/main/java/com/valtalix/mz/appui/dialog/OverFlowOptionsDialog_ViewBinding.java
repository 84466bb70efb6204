/*
 * Connects an OverFlowOptionsDialog to its inflated layout. The constructor looks up each bound
 * view in source, stores it in the dialog's field, and routes clicks on btn_desc to onOkClick and
 * clicks on btn_asc to onCancelClick; unbind reverses all of it. The dialog's ButterKnife.bind
 * call builds this, so the dialog's fields can be used right after that call.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class OverFlowOptionsDialog_ViewBinding implements Unbinder {
  private OverFlowOptionsDialog target;

  /**
   * The two clickable views are kept here so unbind can detach their click listeners once the
   * dialog's fields are cleared.
   */
  private View btnDescView;

  private View btnAscView;

  public OverFlowOptionsDialog_ViewBinding(final OverFlowOptionsDialog target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when the id is missing from the layout,
    // and castView throws when the view has another type, so a layout change surfaces at bind
    // time.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextViewCustomFont.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_desc, "field 'btnDesc' and method 'onOkClick'");
    target.btnDesc = Utils.castView(view, R.id.btn_desc, "field 'btnDesc'", ButtonCustomFont.class);
    btnDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_asc, "field 'btnAsc' and method 'onCancelClick'");
    target.btnAsc = Utils.castView(view, R.id.btn_asc, "field 'btnAsc'", ButtonCustomFont.class);
    btnAscView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    target.rgSortField = Utils.findRequiredViewAsType(source, R.id.rg_sort, "field 'rgSortField'", RadioGroup.class);
    target.btnsAscDesc = Utils.findRequiredViewAsType(source, R.id.btns_asc_desc, "field 'btnsAscDesc'", LinearLayout.class);
    target.rbSortType = Utils.findRequiredViewAsType(source, R.id.rb_sort_type, "field 'rbSortType'", RadioButton.class);
    target.rbSortSize = Utils.findRequiredViewAsType(source, R.id.rb_sort_size, "field 'rbSortSize'", RadioButton.class);
    target.rbSortDefault = Utils.findRequiredViewAsType(source, R.id.rb_sort_default, "field 'rbSortDefault'", RadioButton.class);
  }

  @Override
  public void unbind() {
    OverFlowOptionsDialog target = this.target;
    // A second call to unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnDesc = null;
    target.btnAsc = null;
    target.rgSortField = null;
    target.btnsAscDesc = null;
    target.rbSortType = null;
    target.rbSortSize = null;
    target.rbSortDefault = null;

    // Removing the click listeners drops the anonymous classes that hold the dialog, so the views
    // no longer point back to it.
    btnDescView.setOnClickListener(null);
    btnDescView = null;
    btnAscView.setOnClickListener(null);
    btnAscView = null;
  }
}
