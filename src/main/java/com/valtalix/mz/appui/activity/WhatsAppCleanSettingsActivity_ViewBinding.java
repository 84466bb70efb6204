/*
 * Assigns the activity's view fields from the given root by id, failing if a required view is
 * missing or has another type. It also attaches a debounced click listener to the clean button
 * that calls cleanWhatsAppMedia. unbind clears those fields and the listener and may run only once
 * per binding.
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

public class WhatsAppCleanSettingsActivity_ViewBinding implements Unbinder {
  private WhatsAppCleanSettingsActivity target;

  private View btnWCleanView;

  public WhatsAppCleanSettingsActivity_ViewBinding(WhatsAppCleanSettingsActivity target,
                                                   View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the stated class, and the text
    // names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvWCleanSize = Utils.findRequiredViewAsType(source, R.id.tvWCleanSize, "field 'tvWCleanSize'", TextViewCustomFont.class);
    target.tvWCleanText = Utils.findRequiredViewAsType(source, R.id.tvWCleanText, "field 'tvWCleanText'", TextViewCustomFont.class);
    target.tvSelectItems = Utils.findRequiredViewAsType(source, R.id.tvSelectItems, "field 'tvSelectItems'", TextViewCustomFont.class);
    target.rvWClean = Utils.findRequiredViewAsType(source, R.id.rvWClean, "field 'rvWClean'", RecyclerView.class);
    target.btnWCleanParent = Utils.findRequiredViewAsType(source, R.id.btnWCleanParent, "field 'btnWCleanParent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnWClean, "field 'btnWClean' and method 'cleanWhatsAppMedia'");
    target.btnWClean = Utils.castView(view, R.id.btnWClean, "field 'btnWClean'", ButtonCustomFont.class);
    // The button view is kept so that unbind can remove its listener.
    btnWCleanView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself after a
    // click, so rapid taps call cleanWhatsAppMedia once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cleanWhatsAppMedia();
      }
    });
    target.imgWCleanEmpty = Utils.findRequiredViewAsType(source, R.id.imgWCleanEmpty, "field 'imgWCleanEmpty'", ImageView.class);
  }

  @Override
  public void unbind() {
    WhatsAppCleanSettingsActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvWCleanSize = null;
    target.tvWCleanText = null;
    target.tvSelectItems = null;
    target.rvWClean = null;
    target.btnWCleanParent = null;
    target.btnWClean = null;
    target.imgWCleanEmpty = null;

    // Removing the listener drops its reference to the activity, which is held through target.
    btnWCleanView.setOnClickListener(null);
    btnWCleanView = null;
  }
}
