/*
 * Switch preference whose row is restyled on each bind. After the superclass binds the row, its
 * background is set to colorPrimary and the title size to 18 sp. The title text is then replaced
 * by a Spannable from FontManager using common_sans_regular.otf. The attribute set is stored only
 * by the four-argument constructor and is used for a styled-attribute lookup before the title is
 * restyled.
 */
package com.valtalix.mz.appui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceViewHolder;

import com.valtalix.mz.R;

import app.util.FontManager;

public class CustomSwitchPreference extends SwitchPreferenceCompat {

    /**
     * Null unless the four-argument constructor was used.
     */
    AttributeSet attrs;

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attrs = attrs;
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context) {
        super(context);
    }

    private void applyCustomFont(TextView preferenceScreen) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.CustomSwitchPreference);

        // The TypedArray is recycled right after the read, before the title is touched.
        attributeArray.getString(0);
        attributeArray.recycle();
        String title = (String) preferenceScreen.getText();

        Spannable str = FontManager.getInstance().getStyledText(getContext(), title, "common_sans_regular.otf");
        preferenceScreen.setText(str);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Set on every bind, since a bound row view can be reused.
        holder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Sp units scale with the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        applyCustomFont(titleView);
    }
}
