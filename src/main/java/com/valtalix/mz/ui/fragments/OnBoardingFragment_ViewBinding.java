/*
 * Fills an OnBoardingFragment's GIF view, title and description fields from its inflated view,
 * throwing if any of the three ids is absent or has another view type, and sets them back to null
 * on unbind.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import pl.droidsonroids.gif.GifImageView;

public class OnBoardingFragment_ViewBinding implements Unbinder {

  private OnBoardingFragment target;

  @UiThread
  public OnBoardingFragment_ViewBinding(OnBoardingFragment target, View source) {
    this.target = target;

    target.mGifimageView = Utils
        .findRequiredViewAsType(source, R.id.GifimageView, "field 'mGifimageView'",
            GifImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",
        TextViewCustomFont.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'",
        TextViewCustomFont.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    OnBoardingFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // With target null, any later unbind call fails at the check above, so the fields are cleared
    // only once.
    this.target = null;

    target.mGifimageView = null;
    target.mTitle = null;
    target.mDescription = null;
  }
}
