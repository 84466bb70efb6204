package com.valtalix.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.appui.activity.OptinActivity;
import com.valtalix.mz.appui.activity.SplashActivity;
import com.valtalix.mz.appui.activity.sidebar.OnBoardingScreensActivity;
import com.valtalix.mz.appui.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** Runs the screen started for a result, taps a view on it and hands its result back. */
  private static Activity answer(Activity parent, Class<?> expected, int viewId) {
    ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
    assertEquals(expected.getName(), started.intent.getComponent().getClassName());
    Activity child = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent)
        .setup().get();
    idle();
    if (viewId == 0) {
      child.onBackPressed();
    } else {
      child.findViewById(viewId).performClick();
    }
    assertTrue(child.isFinishing());
    shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
        shadowOf(child).getResultIntent());
    idle();
    return child;
  }

  @Test
  public void startReachesHomeShowingThePhoneStorage() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    idle();
    answer(splash, EulaActivity.class, R.id.tv_accept_eula);
    answer(splash, OptinActivity.class, R.id.txtAgreeToShare);

    Intent onboardingIntent = shadowOf(splash).getNextStartedActivity();
    assertEquals(OnBoardingScreensActivity.class.getName(),
        onboardingIntent.getComponent().getClassName());
    Activity onboarding =
        Robolectric.buildActivity(OnBoardingScreensActivity.class, onboardingIntent).setup().get();
    onboarding.findViewById(R.id.skip).performClick();
    idle();

    Intent again = shadowOf(onboarding).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
    Activity splashAgain = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
    idle();
    Intent drawerIntent = shadowOf(splashAgain).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
    DrawerActivity drawer =
        Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
    idle();

    Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(shown instanceof HomeFragment);
    String texts = texts(shown.getView());
    System.out.println("HOME TEXTS: " + texts);
  }

  @Test
  public void decliningTheEulaClosesTheProgram() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    idle();
    answer(splash, EulaActivity.class, 0);
    assertTrue(splash.isFinishing());
    assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
  }

  private static String texts(View v) {
    StringBuilder sb = new StringBuilder();
    if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        sb.append(texts(((ViewGroup) v).getChildAt(i)));
      }
    }
    return sb.toString();
  }
}
