package com.valtalix.mz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valtalix.mz.provider.MMMProviderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The main screen's phone storage opens its detail: the usage per category of the user's files. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MMMDetailTest {
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void showsThePhonesUsagePerCategory() throws Exception {
    File phone = android.os.Environment.getExternalStorageDirectory();
    MMMProviderTest.write(new File(phone, "Music"), "song.mp3", 600_000);
    MMMProviderTest.write(new File(phone, "DCIM"), "beach.jpg", 200_000);
    MMMProviderTest.write(new File(phone, "DCIM"), "hill.jpg", 150_000);
    MMMProviderTest.write(new File(phone, "Documents"), "notes.pdf", 4000);

    MMM main = Robolectric.buildActivity(MMM.class).setup().get();
    MMMProviderTest.scan();
    Steps.settle();
    ListView storages = main.findViewById(R.id.memory_list);
    storages.performItemClick(storages.getAdapter().getView(0, null, storages), 0, 0);
    Intent detail = shadowOf(main).getNextStartedActivity();
    MMMDetail screen = Robolectric.buildActivity(MMMDetail.class, detail).setup().get();
    Steps.settle();
    // the phone's page: its name, then the files per category as the scanner sorted them
    String texts = Steps.texts(screen);
    assertTrue(texts, texts.startsWith(screen.getString(R.string.memory_phone) + "|"));
    assertTrue(texts, texts.endsWith("|1 songs|2 photos|0 videos|1 documents|0 apps|0 other files|"));
    // all of it on the phone's screen, down to the last row
    android.graphics.Rect shown = new android.graphics.Rect();
    assertTrue(screen.findViewById(R.id.resultnumofother).getGlobalVisibleRect(shown) && shown.height() > 0);
  }
}
