/*
 * Text view that chooses its typeface at inflation. A non-empty first attribute of the CustomFont
 * styleable names a font that FontManager loads, and an empty or missing one selects FontManager's
 * default text typeface. SectionedHeaderViewHolder binds its header to this type.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.FontManager;

import com.valtalix.mz.R;

public class TextViewCustomFont extends AppCompatTextView {
  public TextViewCustomFont(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadFontAttributes(context, attrs);
  }

  public boolean setCustomFont(Context ctx, String font) {
    setTypeface(FontManager.getInstance().getTypeface(font, ctx));
    // Always returns true.
    return true;
  }

  private void loadFontAttributes(Context context, AttributeSet attrs) {
    TypedArray T = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
    String CustomFont = T.getString(0);
    if (!TextUtils.isEmpty(CustomFont)) {
      setCustomFont(context, CustomFont);
      T.recycle();
    } else {
      // On this branch the default font is set before the TypedArray is recycled; both branches
      // recycle it.
      applyDefaultFont(context);
      T.recycle();
    }
  }
  private void applyDefaultFont(Context context) {
    setTypeface(FontManager.getInstance().getDefaultTextTypeface(context));
  }
}
