/*
 * Fills and clears CustomLayoutPopUpWindow's six row fields. The constructor looks each id up in
 * the source view and casts it to the field's type. Five lookups are optional and yield null when
 * the id is missing. select is required and throws if absent. unbind nulls all six and refuses to
 * run twice.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class CustomLayoutPopUpWindow_ViewBinding implements Unbinder {
  private CustomLayoutPopUpWindow target;

  public CustomLayoutPopUpWindow_ViewBinding(CustomLayoutPopUpWindow target, View source) {
    this.target = target;

    target.layout = Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.layoutImage = Utils.findOptionalViewAsType(source, R.id.iv_layout, "field 'layoutImage'", ImageView.class);
    target.layoutText = Utils.findOptionalViewAsType(source, R.id.tv_layout, "field 'layoutText'", TextView.class);
    target.sort = Utils.findOptionalViewAsType(source, R.id.sort, "field 'sort'", LinearLayout.class);
    target.newFolder = Utils.findOptionalViewAsType(source, R.id.new_folder, "field 'newFolder'", LinearLayout.class);
    // A missing or wrongly typed select view throws IllegalStateException, so every layout used
    // with this popup must contain it.
    target.select = Utils.findRequiredViewAsType(source, R.id.select, "field 'select'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CustomLayoutPopUpWindow target = this.target;
    // target is cleared before the fields, so a repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.layoutImage = null;
    target.layoutText = null;
    target.sort = null;
    target.newFolder = null;
    target.select = null;
  }
}
