/*
 * Loads typefaces from the app's assets/fonts folder and caches them by file name in one shared
 * instance. The named getters all go through get, which loads a font once and returns the cached
 * Typeface after that. getStringWithFontApplied uses those getters to wrap a whole string in a
 * font span.
 */
package com.valtalix.mz.ui.uiutils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;

import com.valtalix.mz.ui.widget.CustomTypefaceSpan;

import java.util.Hashtable;

import timber.log.Timber;

public class FontManager {

	private Hashtable<String, Typeface> sFontCache = new Hashtable<>();
	public static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
	public static final String ROBOTO_MEDIUM = "Roboto-Medium.ttf";
	public static final String GOTHAM_BOOK = "Gotham-Book.ttf";

	private static FontManager fontManager;

	public static FontManager getInstance(){
		if(fontManager == null){
			fontManager = new FontManager();
		}
		return fontManager;
	}

	public Typeface getRegularFont(Context ctx) {
		return get(ROBOTO_REGULAR, ctx);
	}

	public Typeface getRegularGothamFont(Context ctx) {
		return get(GOTHAM_BOOK, ctx);
	}

	public Typeface getMediumFont(Context ctx) {
		return get(ROBOTO_MEDIUM, ctx);
	}

	/**
	 * A failed load returns null and caches nothing, so the next call tries again. Hashtable
	 * rejects null keys, so a null name throws NullPointerException.
	 */
	public Typeface get(String name, Context ctx) {
		Typeface tf = sFontCache.get(name);
		if (tf == null) {
			try {
				tf = Typeface
						.createFromAsset(ctx.getAssets(), "fonts/" + name);
			} catch (Exception e) {
				Timber.e(e, e.getMessage());
				return null;
			}
			sFontCache.put(name, tf);
		}
		return tf;
	}

	/**
	 * Get the String with applied Font
	 */
	public SpannableString getStringWithFontApplied(Context ctx, String string,
			String font) {

		// Null or empty input gives an empty string. A font other than GOTHAM_BOOK or
		// ROBOTO_MEDIUM, including ROBOTO_REGULAR, gets no span, so the view's own typeface shows;
		// otherwise the span covers the whole text with flags 0.
		SpannableString spannableTitle = new SpannableString("");
		if (!TextUtils.isEmpty(string)) {
			spannableTitle = new SpannableString(string);
			if (FontManager.GOTHAM_BOOK.equals(font)) {
				spannableTitle.setSpan(
						new CustomTypefaceSpan("",
								getRegularGothamFont(ctx)), 0,
						spannableTitle.length(), 0);
			} else if (FontManager.ROBOTO_MEDIUM.equals(font)) {
				spannableTitle.setSpan(
						new CustomTypefaceSpan("", getMediumFont(ctx)),
						0, spannableTitle.length(), 0);
			}
		}
		return spannableTitle;
	}

}
