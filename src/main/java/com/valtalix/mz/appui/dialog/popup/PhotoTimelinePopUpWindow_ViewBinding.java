/*
 * Connects a PhotoTimelinePopUpWindow's four view fields to views under a source view, and clears
 * them again on unbind. Three lookups are optional and leave their field null when the id is
 * missing from the layout. Only select is required and throws when absent.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelinePopUpWindow_ViewBinding implements Unbinder {
  private PhotoTimelinePopUpWindow target;

  public PhotoTimelinePopUpWindow_ViewBinding(PhotoTimelinePopUpWindow target, View source) {
    this.target = target;

    target.layout = Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.layoutImage = Utils.findOptionalViewAsType(source, R.id.iv_layout, "field 'layoutImage'", ImageView.class);
    target.layoutText = Utils.findOptionalViewAsType(source, R.id.tv_layout, "field 'layoutText'", TextView.class);
    target.select = Utils.findRequiredViewAsType(source, R.id.select, "field 'select'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhotoTimelinePopUpWindow target = this.target;
    // The target field is the bound flag: unbind clears it first, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.layoutImage = null;
    target.layoutText = null;
    target.select = null;
  }
}
