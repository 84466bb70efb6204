/*
 * Checks that GoogleCustomButton, built from XML attributes, uses FontManager's shared Google
 * typeface and white text with no transformation. Drawn, it shows a white pixel near its left edge
 * over a colorPrimary background that turns button_pressed when pressed. A second test checks that
 * a customFont attribute replaces that typeface and leaves a transformation method set. Pixels are
 * read from a bitmap the button is drawn into at a fixed 800 by 144 pixel size, with Robolectric's
 * native graphics so drawing yields real colors.
 */
package com.valtalix.mz.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.GoogleCustomButton;

import app.util.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Google button: its icon on the Google background, its text in white Roboto Medium. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleButtonTest {
  /**
   * Built once per test, since JUnit makes a new instance of the class for each test method; the
   * button needs a real activity context for its resources and colors.
   */
  private final Activity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

  @Test
  public void theButtonShowsTheGoogleIconAndItsTextAndDarkensWhenPressed() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.text, "Sign in with Google").build();
    GoogleCustomButton button = new GoogleCustomButton(screen, attrs);
    assertEquals("Sign in with Google", button.getText().toString());
    // assertSame, not assertEquals: the button must hold the very Typeface object FontManager
    // hands out, not one loaded again.
    assertSame(FontManager.getInstance().getGoogleButtonTypeface(screen), button.getTypeface());
    // A null transformation method means the text is drawn exactly as set, with no all-caps
    // change.
    assertNull(button.getTransformationMethod());
    assertEquals(Color.WHITE, button.getCurrentTextColor());

    float dp = screen.getResources().getDisplayMetrics().density;
    Bitmap shown = draw(button);
    // Samples the middle row; the first check reads 20 * dp pixels from the left, 8dp past the
    // icon's 12dp inset, which must be pure white.
    int middle = shown.getHeight() / 2;
    // the icon 12dp in from the left, the background at the far right
    assertEquals(Color.WHITE, shown.getPixel((int) (20 * dp), middle));
    assertEquals(screen.getColor(R.color.colorPrimary), shown.getPixel(shown.getWidth() - 2, middle));
    button.setPressed(true);
    // The pressed state is redrawn into a fresh bitmap of the same 800 pixel width, so the same
    // far-right column is compared.
    assertEquals(screen.getColor(R.color.button_pressed), draw(button).getPixel(shown.getWidth() - 2, middle));
  }

  @Test
  public void aCustomFontKeepsTheButtonsOwnLook() {
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.customFont, "Gotham-Book.ttf").build();
    GoogleCustomButton button = new GoogleCustomButton(screen, attrs);
    assertSame(FontManager.getInstance().getTypeface("Gotham-Book.ttf", screen), button.getTypeface());
    assertNotSame(FontManager.getInstance().getGoogleButtonTypeface(screen), button.getTypeface());
    assertNotNull(button.getTransformationMethod());
  }

  /**
   * Measures and lays the view out at exactly 800 by 144 pixels before drawing, since an
   * unmeasured view has zero size and would paint nothing into the bitmap.
   */
  private static Bitmap draw(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 800, 144);
    Bitmap bitmap = Bitmap.createBitmap(800, 144, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }
}
