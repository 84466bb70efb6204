/*
 * Button for a Google-styled action. At inflation, a non-empty first attribute of the
 * GoogleCustomButton styleable names a font that FontManager resolves. Otherwise the button gets
 * FontManager's Google button typeface plus a fixed look: no text transformation, 14 sp white text
 * and a selector background drawable. That look is applied only on the fallback path, so a custom
 * font leaves size, color and background as the layout set them.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.valtalix.mz.R;

import app.util.FontManager;

public class GoogleCustomButton extends AppCompatButton {

  public GoogleCustomButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadFontAttributes(context, attrs, 0);
  }

  public boolean setCustomFont(Context ctx, String font) {
    setTypeface(FontManager.getInstance().getTypeface(font, ctx));
    return true;
  }

  private void loadFontAttributes(Context context, AttributeSet attrs, int defStyle) {
    final TypedArray a =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.GoogleCustomButton, defStyle, 0);
    String CustomFont = a.getString(0);
    if (!TextUtils.isEmpty(CustomFont)) {
      setCustomFont(context, CustomFont);
      // Recycled on both branches once the string has been read.
      a.recycle();
    } else {
      a.recycle();
      applyDefaultFont(context);
    }
  }

  private void applyDefaultFont(Context context) {
    setTypeface(FontManager.getInstance().getGoogleButtonTypeface(context));
      applyGoogleStyle();
  }

  private void applyGoogleStyle() {
    // Clearing the transformation method removes any all-caps transformation, so the text shows as
    // written.
    setTransformationMethod(null);
    setGoogleTextSize();
    setGoogleTextColor();
      setGoogleBackground();
  }

  private void setGoogleBackground() {
      // Replaces whatever background the layout gave.
      setBackgroundResource(R.drawable.dark_theme_google_icon_selector);
  }

  private void setGoogleTextSize() {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
  }

  private void setGoogleTextColor() {
    setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
  }
}
