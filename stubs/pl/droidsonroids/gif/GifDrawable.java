// Stand-in for android-gif-drawable's GifDrawable: the served library needs ReLinker, which is not
// served, and its native GIF decoder; this one shows the GIF's first frame, decoded by the platform.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
  private float speed = 1f;
  private int loopCount;

  public GifDrawable(Resources res, int id) throws IOException {
    super(res, BitmapFactory.decodeResource(res, id));
    if (getBitmap() == null) throw new IOException("not an image: " + id);
  }

  public void setSpeed(float factor) {
    speed = factor;
  }

  public void setLoopCount(int count) {
    loopCount = count;
  }
}
