/*
 * Connects InfoDialog to its views. Three required lookups fill the action list, file name and
 * thumbnail fields. The info icon gets a click listener that calls onInfoClick. A missing or
 * mistyped view throws at bind time. unbind clears the fields, removes the click listener and
 * throws if called twice.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class InfoDialog_ViewBinding implements Unbinder {
  private InfoDialog target;

  /**
   * Kept so unbind can remove the listener installed on it.
   */
  private View infoClickView;

  public InfoDialog_ViewBinding(final InfoDialog target, View source) {
    this.target = target;

    target.lvFileActionsMore = Utils.findRequiredViewAsType(source, R.id.lvFileActionsMore, "field 'lvFileActionsMore'", RecyclerView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    View view;
    // The info icon is required, so a layout without R.id.imgInfo fails here.
    view = Utils.findRequiredView(source, R.id.imgInfo, "method 'onInfoClick'");
    infoClickView = view;
    // Debouncing ignores clicks that arrive before the previous click's posted reset, so a quick
    // double tap runs onInfoClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFileActionsMore = null;
    target.tvFileName = null;
    target.imgFile = null;

    // Removing the listener drops its hold on the old target.
    infoClickView.setOnClickListener(null);
    infoClickView = null;
  }
}
