/*
 * Checkbox preference whose title is restyled each time its row is bound. After the normal
 * binding, the title TextView's text is replaced by a Spannable that FontManager builds with the
 * common_sans_regular.otf font. The attribute set from the three-argument constructor is kept for
 * a styled-attribute lookup during that restyling.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import app.util.FontManager;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    /**
     * Only assigned by the three-argument constructor; the other constructors leave it null.
     */
    AttributeSet
            attrs;

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }


    private void applyCustomFont(TextView preferenceScreen) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                com.valtalix.mz.R.styleable.CustomCheckBoxPreference);

        attributeArray.getString(0);
        attributeArray.recycle();
        // The current title is read back as a String and set again in styled form, so this has to
        // run after super.onBindViewHolder has put the title text in place.
        String title = (String) preferenceScreen.getText();

        Spannable str = FontManager.getInstance().getStyledText(getContext(), title, "common_sans_regular.otf");
        preferenceScreen.setText(str);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);


        // android.R.id.title is the standard title view id in preference layouts.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        applyCustomFont(titleView);
    }
}
