/*
 * Loads typefaces from the app's "fonts/" asset folder and caches them by file name in the
 * singleton's Hashtable, so a font that loaded successfully is reused on later calls.
 * createStyledText wraps a string in a span carrying one of the two common sans faces. The other
 * methods are named shortcuts that call loadTypeface or createStyledText.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.Hashtable;

import span.CustomTypefaceSpan;
import timber.log.Timber;

public class FontManager {

  private static FontManager instance;
  /**
   * Hashtable rejects null keys, so a null font name throws on lookup rather than returning null.
   */
  private Hashtable<String, Typeface> fontCache = new Hashtable<>();

  public static FontManager getInstance() {
    if (instance == null) instance = new FontManager();
    return instance;
  }

  /**
   * A failed load, such as a missing asset, is logged and returns null without being cached, so
   * the next call tries again; callers have to handle a null typeface.
   */
  public Typeface loadTypeface(String fontName, Context context) {
    Typeface tf = fontCache.get(fontName);
    if (tf == null) {
      try {
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
        return null;
      }
      fontCache.put(fontName, tf);
    }
    return tf;
  }

  public Typeface getSansMedium(Context context) {
    return loadTypeface("common_sans_medium.otf", context);
  }

  public Typeface getSansRegular(Context context) {
    return loadTypeface("common_sans_regular.otf", context);
  }

  /**
   * Loads the same asset as getSansRegular and so returns the same cached object.
   */
  public Typeface getSansRegularFallback(Context context) {
    return loadTypeface("common_sans_regular.otf", context);
  }

  public Typeface getRobotoMedium(Context context) {
    return loadTypeface("Roboto-Medium.ttf", context);
  }

  /**
   * Null or empty text gives an empty SpannableString. The span covers the whole string only when
   * fontName is one of the two sans files; any other name returns the text unstyled. A null
   * typeface from a failed load is still placed in the span.
   */
  public SpannableString createStyledText(Context context, String str, String fontName) {
    SpannableString styledString = new SpannableString("");
    if (!TextUtils.isEmpty(str)) {
      styledString = new SpannableString(str);
      if ("common_sans_regular.otf".equals(fontName)) {
        styledString.setSpan(
            new CustomTypefaceSpan("", getSansRegularFallback(context)),
            0,
            styledString.length(),
            0);
      } else if ("common_sans_medium.otf".equals(fontName)) {
        styledString.setSpan(
            new CustomTypefaceSpan("", getSansMedium(context)), 0, styledString.length(), 0);
      }
    }
    return styledString;
  }

  /**
   * applyFont, applyTypeface, createTypeface and getStyledText are aliases of createStyledText.
   */
  public SpannableString applyFont(Context context, String str, String fontName) {
    return createStyledText(context, str, fontName);
  }

  public SpannableString applyTypeface(Context context, String str, String fontName) {
    return createStyledText(context, str, fontName);
  }

  public SpannableString createTypeface(Context context, String str, String fontName) {
    return createStyledText(context, str, fontName);
  }

  public SpannableString getStyledText(Context context, String str, String fontName) {
    return createStyledText(context, str, fontName);
  }

  public Typeface getTypeface(String fontName, Context context) {
    return loadTypeface(fontName, context);
  }

  /**
   * Text uses regular sans and buttons use medium sans; the last of these three uses Roboto
   * Medium.
   */
  public Typeface getDefaultTextTypeface(Context context) {
    return getSansRegular(context);
  }

  public Typeface getDefaultButtonTypeface(Context context) {
    return getSansMedium(context);
  }

  public Typeface getGoogleButtonTypeface(Context context) {
    return getRobotoMedium(context);
  }
}
