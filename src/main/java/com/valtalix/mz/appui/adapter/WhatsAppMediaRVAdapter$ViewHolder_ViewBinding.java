/*
 * Attaches the views of a media cell to a WhatsAppMediaRVAdapter.ViewHolder and detaches them on
 * unbind. The constructor looks up four views by id, all required, so a missing or mistyped view
 * throws at construction. unbind clears the same fields.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhatsAppMediaRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WhatsAppMediaRVAdapter.ViewHolder target;

  @UiThread
  public WhatsAppMediaRVAdapter$ViewHolder_ViewBinding(WhatsAppMediaRVAdapter.ViewHolder target, View source) {
    this.target = target;

    target.flMediaCell = Utils.findRequiredViewAsType(source, R.id.flMediaCell, "field 'flMediaCell'", FrameLayout.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhatsAppMediaRVAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flMediaCell = null;
    target.imgFile = null;
    target.imgFileErrorDef = null;
    target.cbSelect = null;
  }
}
