/*
 * Button that picks its typeface at inflation. The first attribute of the CustomFont styleable
 * names a font that FontManager resolves; when that attribute is empty or missing, the button
 * falls back to FontManager's default button typeface.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.FontManager;

import com.valtalix.mz.R;

public class ButtonCustomFont extends AppCompatButton {
  public ButtonCustomFont(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyFontAttributes(context, attrs);
  }

  public boolean setCustomFont(Context ctx, String font) {
    setTypeface(FontManager.getInstance().getTypeface(font, ctx));
    // Always returns true.
    return true;
  }

  private void applyFontAttributes(Context context, AttributeSet attrs) {
    TypedArray T = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
    String CustomFont = T.getString(0);
    if (!TextUtils.isEmpty(CustomFont)) {
      setCustomFont(context, CustomFont);
      // The TypedArray is recycled on both branches, after the name has been read.
      T.recycle();
    } else {
      T.recycle();
      applyDefaultFont(context);
    }
  }

  private void applyDefaultFont(Context context) {
    setTypeface(FontManager.getInstance().getDefaultButtonTypeface(context));
  }
}
