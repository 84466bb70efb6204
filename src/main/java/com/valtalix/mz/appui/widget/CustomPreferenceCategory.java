/*
 * Preference category header whose title gets a custom font. On each bind, after the superclass
 * fills the row, the title TextView's text is swapped for a Spannable that FontManager styles with
 * common_sans_regular.otf. The four constructors only forward to PreferenceCategory.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.util.FontManager;

public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    private void applyCustomFont(TextView preferenceScreen) {
        // Reads the text the superclass has already set; the restyled text replaces it in the same
        // view.
        String title = (String) preferenceScreen.getText();

        Spannable str = FontManager.getInstance().getStyledText(getContext(), title, "common_sans_regular.otf");
        preferenceScreen.setText(str);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);


        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Runs on every bind, because the superclass sets the plain title again each time a row is
        // bound.
        applyCustomFont(titleView);
    }
}
