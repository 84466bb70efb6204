/*
 * Assigns EndOfLifeNoticeActivity's three view fields from the views found under a root view, and
 * sets them back to null on unbind.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class EndOfLifeNoticeActivity_ViewBinding implements Unbinder {
  private EndOfLifeNoticeActivity target;

  public EndOfLifeNoticeActivity_ViewBinding(EndOfLifeNoticeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing or the view
    // has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextViewCustomFont.class);
    target.txtDownloadApp = Utils.findRequiredViewAsType(source, R.id.txtDownloadApp, "field 'txtDownloadApp'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    EndOfLifeNoticeActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;



    target.toolbar = null;
    target.txtDescription = null;
    target.txtDownloadApp = null;

  }
}
