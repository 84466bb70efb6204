/*
 * Connects PhoneJunkCleanProcessActivity's fields to views from the inflated layout and routes
 * Done clicks to onDoneClick; unbind undoes all of it once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PhoneJunkCleanProcessActivity_ViewBinding implements Unbinder {
  private PhoneJunkCleanProcessActivity target;

  private View btnDoneView;

  /**
   * Each lookup throws if the id is missing or has the wrong type, and the quoted field name
   * appears in the error.
   */
  public PhoneJunkCleanProcessActivity_ViewBinding(final PhoneJunkCleanProcessActivity target, View source) {
    this.target = target;

    View view;
    target.customProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'customProgressBar'",
        CustomProgressBar.class);
    target.tvJCleanDescription = Utils.findRequiredViewAsType(source, R.id.tvWCleanDescription,
        "field 'tvJCleanDescription'", TextViewCustomFont.class);
    target.tvJCleanStatus = Utils.findRequiredViewAsType(source, R.id.tvWCleanStatus, "field 'tvJCleanStatus'",
        TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onDoneClick'");
    target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", Button.class);
    // The button view is kept so that unbind can detach its listener.
    btnDoneView = view;
    // The debouncing listener keeps rapid repeated taps from calling onDoneClick more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  /**
   * Clears the fields and the listener. A second call throws because target is already null.
   */
  @Override public void unbind() {
    PhoneJunkCleanProcessActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.customProgressBar = null;
    target.tvJCleanDescription = null;
    target.tvJCleanStatus = null;
    target.btnDone = null;

    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
