/*
 * Connects OverFlowOptionsDialog to its inflated layout. The constructor looks up each required
 * view by id and stores it in the dialog's fields. It also routes clicks on the two order buttons
 * to onOkClick and onCancelClick. unbind reverses this exactly once.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class OverFlowOptionsDialog_ViewBinding implements Unbinder {
  private OverFlowOptionsDialog target;

  /**
   * The two clickable views are kept here so unbind can detach their listeners after the dialog's
   * own fields are cleared.
   */
  private View viewBtnDesc;
  private View viewBtnAsc;

  @UiThread
  public OverFlowOptionsDialog_ViewBinding(
      final OverFlowOptionsDialog target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent from the layout or the view has a different type,
    // so the layout must contain every id bound here.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btn_desc, "field 'btnDesc' and method 'onOkClick'");
    target.btnDesc = Utils.castView(view, R.id.btn_desc, "field 'btnDesc'", ButtonCustomFont.class);
    viewBtnDesc = view;
    // ButterKnife's debouncing listener ignores a rapid repeat click before forwarding it to the
    // dialog's handler.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_asc, "field 'btnAsc' and method 'onCancelClick'");
    target.btnAsc = Utils.castView(view, R.id.btn_asc, "field 'btnAsc'", ButtonCustomFont.class);
    viewBtnAsc = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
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
  @CallSuper
  public void unbind() {
    OverFlowOptionsDialog target = this.target;
    // A second unbind throws. Clearing target first makes any later call fail fast.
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

    // Removing the listeners drops the views' references to the dialog.
    viewBtnDesc.setOnClickListener(null);
    viewBtnDesc = null;
    viewBtnAsc.setOnClickListener(null);
    viewBtnAsc = null;
  }
}
