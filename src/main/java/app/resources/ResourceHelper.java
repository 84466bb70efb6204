package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Helper class providing methods to resolve resources, such as drawables or colors.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper {

    /**
     * Resolves a color state list through ContextCompat so it works on every supported API level.
     */
    public static ColorStateList resolveColorStateList(final Context context, @ColorRes final int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Loads the drawable through ResourceManagerInternal with the given context and id.
     */
    public static Drawable resolveDrawable(final Context context, @DrawableRes final int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

}
