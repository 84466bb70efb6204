package com.valtalix.mz.appui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds the GIF view, title and description. The required lookups throw if the layout lacks any of
 * these ids.
 */
public class OnBoardingFragment_ViewBinding implements Unbinder {
  private OnBoardingFragment target;

  public OnBoardingFragment_ViewBinding(OnBoardingFragment target, View source) {
    this.target = target;

    target.mGifimageView = Utils.findRequiredViewAsType(source, R.id.GifimageView, "field 'mGifimageView'", GifImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextViewCustomFont.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    OnBoardingFragment target = this.target;
    // unbind() may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGifimageView = null;
    target.mTitle = null;
    target.mDescription = null;
  }
}
