/*
 * Edit text that sets its typeface at inflation from the first attribute of the EditTextCustomFont
 * styleable, as resolved by FontManager.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.FontManager;

import com.valtalix.mz.R;

public class EditTextCustomFont extends AppCompatEditText {

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFontAttributes(context, attrs);
    }

    private void loadFontAttributes(Context context, AttributeSet attrs) {
        TypedArray T = context.obtainStyledAttributes(attrs, R.styleable.EditTextCustomFont);
        // The value goes to setCustomFont with no emptiness check and no default-font branch;
        // TypedArray.getString returns null when the attribute is not set.
        String CustomFont = T.getString(0);
        setCustomFont(context, CustomFont);
        T.recycle();
    }

    public boolean setCustomFont(Context ctx, String font) {
        setTypeface(FontManager.getInstance().getTypeface(font, ctx));
        // Always returns true.
        return true;
    }


}
