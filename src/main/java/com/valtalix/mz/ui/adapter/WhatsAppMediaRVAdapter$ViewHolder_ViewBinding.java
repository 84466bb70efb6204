/*
 * Looks up the four views of a media cell in the inflated cell layout and stores them in the
 * holder's fields, then clears those fields again on unbind. Each lookup throws if its id is
 * missing or has the wrong view type, so the cell layout must contain all four.
 */
package com.valtalix.mz.ui.adapter;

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
  public WhatsAppMediaRVAdapter$ViewHolder_ViewBinding(WhatsAppMediaRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.flMediaCell = Utils
        .findRequiredViewAsType(source, R.id.flMediaCell, "field 'flMediaCell'",
            FrameLayout.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'",
        ImageView.class);
    target.imgFileErrorDef = Utils
        .findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'",
            ImageView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'",
        CheckBox.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    WhatsAppMediaRVAdapter.ViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields means a second unbind call hits the exception above
    // instead of running again.
    this.target = null;

    target.flMediaCell = null;
    target.imgFile = null;
    target.imgFileErrorDef = null;
    target.cbSelect = null;
  }
}
