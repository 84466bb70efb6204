/*
 * Blurs bitmaps for Picasso with RenderScript's intrinsic blur at radius 20. The constructor
 * creates one RenderScript context per instance, and each transform call reuses it. Each call
 * copies the input into a mutable ARGB_8888 bitmap, blurs it through an input and an output
 * allocation, copies the result back, frees the per-call objects and recycles the source.
 */
package app.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    /**
     * Kept for the life of the instance and never destroyed here; only the allocations and script
     * made per call are freed.
     */
    RenderScript renderScript;

    public BlurTransformation(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // A mutable ARGB_8888 copy is needed because the blurred pixels are written back into it,
        // and 4 bytes per pixel match the U8_4 element used by the script.
        Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        // The output takes the input's type, so its size and element match and copyTo fills the
        // bitmap exactly.
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // The intrinsic blur accepts radii above 0 and up to 25, so 20 is a strong blur.
        script.setRadius(20);
        script.forEach(output);
        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        // A new bitmap is returned, so the source is recycled; callers must not use it after
        // transform.
        bitmap.recycle();
        return blurredBitmap;
    }

    @Override
    public String key() {
        // A constant key means results from any instance are treated as the same transformation in
        // Picasso's cache.
        return "blur";
    }

}
