package com.valtalix.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.provider.MMMProviderTest;
import com.valtalix.mz.service.MMMScannerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The oldest generation's shell: Splash, then the main screen MMM with the phone's storages. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OldestShellTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void splashReachesTheMainScreenWithThePhoneAndTheSdCard() throws Exception {
    File card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    MMMProviderTest.write(new File(card, "Movies"), "trip.mp4", 5000);

    Splash splash = Robolectric.buildActivity(Splash.class).setup().windowFocusChanged(true).get();
    Steps.settle();
    assertTrue(splash.isFinishing());
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MMM.class.getName(), next.getComponent().getClassName());
    // Splash kept the card's app folder
    assertEquals(new File(card, "Android/data/" + splash.getPackageName() + "/files").getAbsolutePath(),
        android.preference.PreferenceManager.getDefaultSharedPreferences(splash).getString("appSpecificDirectorySDCARD", null));

    MMM main = Robolectric.buildActivity(MMM.class, next).setup().get();
    // the main screen starts the file scanner; the host runs it as the phone would
    assertEquals(MMMScannerService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    MMMProviderTest.scan();
    Steps.settle();
    ListView storages = main.findViewById(R.id.memory_list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < storages.getAdapter().getCount(); i++) {
      names.add(((TextView) storages.getAdapter().getView(i, null, storages).findViewById(R.id.memory_name)).getText().toString());
    }
    assertEquals(List.of(main.getString(R.string.memory_phone), main.getString(R.string.memorycard)), names);
  }
}
