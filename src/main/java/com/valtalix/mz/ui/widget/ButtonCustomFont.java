/*
 * Sets this view's typeface at construction from a font name read from the TextViewCustomFont
 * styleable. When no name is given, it falls back to FontManager's default typeface.
 */
package com.valtalix.mz.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valtalix.mz.resources.AttrStyleables;
import com.valtalix.mz.ui.utils.FontManager;

public class ButtonCustomFont extends androidx.appcompat.widget.g
{
	public ButtonCustomFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyDefaultTypeface(Context context)
	{
		setTypeface(FontManager.getInstance().getDefaultTypeface(context));
	}

	private void applyAttributes(Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.TextViewCustomFont);
		// Index 0 is the first attribute in the styleable array. A missing or empty value leads to
		// the default typeface.
		String fontName = typedArray.getString(0);
		if (!TextUtils.isEmpty(fontName))
		{
			setCustomFont(context, fontName);

			// The TypedArray is recycled in both branches before any further work, so it is
			// returned to the pool exactly once.
			typedArray.recycle();
		}
		else
		{
			typedArray.recycle();
			applyDefaultTypeface(context);
		}
	}

	public boolean setCustomFont(Context context, String fontName)
	{
		setTypeface(FontManager.getInstance().getTypeface(fontName, context));
		// Always returns true, whatever typeface FontManager supplies.
		return true;
	}
}
