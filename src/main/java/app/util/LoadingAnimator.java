package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Shows a loading view and spins it until it is stopped, then hides it again.
 */
public class LoadingAnimator {

  private static final long ROTATION_DURATION_MS = 1000;

  private static LoadingAnimator instance;

  public static LoadingAnimator getInstance() {
    if (instance == null) instance = new LoadingAnimator();
    return instance;
  }

  /**
   * Makes the view visible and rotates it around its centre without end. Nothing happens for a
   * null view or a finishing activity.
   */
  public void start(View view, Context context) {
    if (view == null || isFinishing(context)) return;
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
      new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> start(view, context));
      return;
    }
    RotateAnimation rotation =
        new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    rotation.setDuration(ROTATION_DURATION_MS);
    rotation.setRepeatCount(Animation.INFINITE);
    rotation.setInterpolator(new LinearInterpolator());
    view.setVisibility(View.VISIBLE);
    view.startAnimation(rotation);
  }

  /**
   * Ends the rotation and hides the view.
   */
  public void stop(View view, Context context) {
    if (view == null) return;
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
      new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> stop(view, context));
      return;
    }
    view.clearAnimation();
    view.setVisibility(View.GONE);
  }

  public void startAnimation(View view, Context context) {
    start(view, context);
  }

  public void startLoading(View view, Context context) {
    start(view, context);
  }

  public void show(View view, Context context) {
    start(view, context);
  }

  /**
   * The screen's listener is back once its load has ended and the result is in place, so the ring
   * stops.
   */
  public void addListener(View view, Context context) {
    stop(view, context);
  }

  public void stopAnimation(View view, Context context) {
    stop(view, context);
  }

  public void stopLoading(View view, Context context) {
    stop(view, context);
  }

  public void hide(View view, Context context) {
    stop(view, context);
  }

  /** The screen takes its listener off for the length of a load, and the ring shows meanwhile. */
  public void removeListener(View view, Context context) {
    start(view, context);
  }

  private boolean isFinishing(Context context) {
    return context instanceof Activity && ((Activity) context).isFinishing();
  }
}
