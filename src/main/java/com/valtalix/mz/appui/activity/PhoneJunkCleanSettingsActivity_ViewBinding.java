/*
 * Connects PhoneJunkCleanSettingsActivity's fields to views from the inflated layout and routes
 * clean-button clicks to cleanPhoneJunkFiles; unbind undoes all of it once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PhoneJunkCleanSettingsActivity_ViewBinding implements Unbinder {
  private PhoneJunkCleanSettingsActivity target;

  private View btnJCleanView;

  /**
   * Each lookup throws if its id is missing or has the wrong view type, and the quoted field name
   * appears in the message. The toolbar is bound here before onCreate uses it as the action bar.
   */
  public PhoneJunkCleanSettingsActivity_ViewBinding(final PhoneJunkCleanSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvJCleanSize = Utils.findRequiredViewAsType(source, R.id.tvJCleanSize, "field 'tvJCleanSize'",
        TextViewCustomFont.class);
    target.tvJCleanText = Utils.findRequiredViewAsType(source, R.id.tvJCleanText, "field 'tvJCleanText'",
        TextViewCustomFont.class);
    target.tvSelectItems = Utils.findRequiredViewAsType(source, R.id.tvSelectItems, "field 'tvSelectItems'",
        TextViewCustomFont.class);
    target.rvJClean = Utils.findRequiredViewAsType(source, R.id.rvJClean, "field 'rvJClean'", RecyclerView.class);
    target.btnJCleanParent = Utils.findRequiredViewAsType(source, R.id.btnJCleanParent, "field 'btnJCleanParent'",
        LinearLayout.class);
    // The clean button is bound both as a field and as the click source for cleanPhoneJunkFiles,
    // so the view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.btnJClean, "field 'btnJClean' and method 'cleanPhoneJunkFiles'");
    target.btnJClean = Utils.castView(view, R.id.btnJClean, "field 'btnJClean'", ButtonCustomFont.class);
    btnJCleanView = view;
    // The debouncing listener keeps a quick double tap from gathering the selection and starting
    // the process screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cleanPhoneJunkFiles();
      }
    });
    // The empty-state image is shown by addScanResult when a finished scan found nothing.
    target.imgJCleanEmpty = Utils.findRequiredViewAsType(source, R.id.imgJCleanEmpty, "field 'imgJCleanEmpty'",
        ImageView.class);
  }

  /**
   * Clears every bound field. Calling it a second time throws, because target is set to null on
   * the first call.
   */
  @Override public void unbind() {
    PhoneJunkCleanSettingsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.tvJCleanSize = null;
    target.tvJCleanText = null;
    target.tvSelectItems = null;
    target.rvJClean = null;
    target.btnJCleanParent = null;
    target.btnJClean = null;
    target.imgJCleanEmpty = null;

    // The listener is removed so that the button no longer refers to the activity.
    btnJCleanView.setOnClickListener(null);
    btnJCleanView = null;
  }
}
