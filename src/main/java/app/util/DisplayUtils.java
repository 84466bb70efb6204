package app.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to screen pixels with the device's display density.
 */
public class DisplayUtils {

  /**
   * Rounds to the nearest pixel, so 60 dp on a 2.625 density screen gives 158 px.
   */
  public static int dpToPx(int dp) {
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int dpToPixels(int dp) {
    return dpToPx(dp);
  }
}
