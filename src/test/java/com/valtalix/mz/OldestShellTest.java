package com.valtalix.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.cloud.CloudListOTG;
import com.valtalix.mz.provider.MMMProviderTest;
import com.valtalix.mz.service.MMMScannerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    // After setup the window is reported as focused, as a shown screen would be.
    Splash splash = Robolectric.buildActivity(Splash.class).setup().windowFocusChanged(true).get();
    Steps.settle();
    // Splash finishes itself once it has started the next screen.
    assertTrue(splash.isFinishing());
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MMM.class.getName(), next.getComponent().getClassName());
    // Splash kept the card's app folder
    assertEquals(new File(card, "Android/data/" + splash.getPackageName() + "/files").getAbsolutePath(),
        android.preference.PreferenceManager.getDefaultSharedPreferences(splash).getString("appSpecificDirectorySDCARD", null));

    // MMM is built from the very intent Splash started, so it sees the same extras.
    MMM main = Robolectric.buildActivity(MMM.class, next).setup().get();
    // the main screen starts the file scanner; the host runs it as the phone would
    assertEquals(MMMScannerService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    MMMProviderTest.scan();
    Steps.settle();
    // Exactly two rows: the phone first, then the card.
    assertEquals(List.of(main.getString(R.string.memory_phone), main.getString(R.string.memorycard)), names(main, R.id.memory_list));
    // each storage's sizes, in gigabytes
    ListView storages = main.findViewById(R.id.memory_list);
    // Row 1 is the card, given the order asserted above.
    String sizes = ((TextView) storages.getAdapter().getView(1, null, storages).findViewById(R.id.memory_desc)).getText().toString();
    // Exactly one decimal digit, with either '.' or ',' as the separator to allow for the locale.
    // For example, "12.5 GB free of 31,9 GB" matches, but "12 GB free of 32 GB" does not.
    assertTrue(sizes, sizes.matches("\\d+[.,]\\d GB free of \\d+[.,]\\d GB"));
  }

  @Test
  public void settingsAboutAndTheDrivesListSayWhatTheyDo() throws Exception {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    settings.findViewById(R.id.usage).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.usage_apply).performClick();
    // The usage dialog's apply button confirms with this exact toast.
    assertEquals("Your data usage setting is saved.", ShadowToast.getTextOfLatestToast());
    settings.findViewById(R.id.id_about).performClick();
    // About is built from the intent Settings started for it.
    About about = Robolectric.buildActivity(About.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    assertTrue(Steps.texts(about), Steps.texts(about).contains("|See what fills your phone and memory card, move photos"));

    // the drive's photos: the options menu, then "Sort by date" and back by name
    CloudListOTG list = Robolectric.buildActivity(CloudListOTG.class,
        new Intent().putExtra("memoryType", 14).putExtra("fileType", 1)).setup().get();
    // RoboMenu is an in-memory Menu. Calling onCreateOptionsMenu and then onPrepareOptionsMenu
    // fills it as the framework would, so titles set while preparing, such as "Sort by date", are
    // included.
    RoboMenu menu = new RoboMenu(list);
    list.onCreateOptionsMenu(menu);
    list.onPrepareOptionsMenu(menu);
    List<String> items = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) items.add(menu.getItem(i).getTitle().toString());
    // Both the order and the count of the five items are checked.
    assertEquals(List.of("Search", "Select several", "Sort by date", "Select all", "Select none"), items);
    // Two clicks on the same item: the first sorts by date and the second goes back to name, after
    // which the Name and Size headers show.
    shadowOf(list).clickMenuItem(Utils.MENU_ARRANGEBY);
    shadowOf(list).clickMenuItem(Utils.MENU_ARRANGEBY);
    assertTrue(Steps.texts(list), Steps.texts(list).contains("|Name|Size|"));
  }

  @Test
  public void settingsBackupSettingsOpensTheBackupWizard() throws Exception {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    settings.findViewById(R.id.backupSettings).performClick();
    // Only the dialog matters here, so the controller from setup is not kept.
    Robolectric.buildActivity(MMM.class, shadowOf(settings).getNextStartedActivity()).setup();
    // the wizard shows once its backup info has loaded
    Steps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valtalix.mz.backup.Backup);
    // The exact class, not merely an instance of it.
    assertEquals(com.valtalix.mz.backup.Backup.class, ShadowDialog.getLatestDialog().getClass());
  }

  @Test
  public void aTurnOfTheMainScreenDoesNotOpenTheBackupWizardAgain() throws Exception {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    settings.findViewById(R.id.backupSettings).performClick();
    org.robolectric.android.controller.ActivityController<MMM> main =
        Robolectric.buildActivity(MMM.class, shadowOf(settings).getNextStartedActivity()).setup();
    Steps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valtalix.mz.backup.Backup);
    ShadowDialog.getLatestDialog().dismiss();
    // recreate destroys MMM and builds it again with the same intent, as a rotation would.
    main.recreate();
    Steps.settle();
    // Counted over every dialog shown during the test; a second Backup after the recreate would
    // make this 2.
    assertEquals(1, ShadowDialog.getShownDialogs().stream()
        .filter(d -> d instanceof com.valtalix.mz.backup.Backup).count());
  }

  @Test
  public void anAddedCloudIsListedOnceAmongTheOnlineStorages() throws Exception {
    localcloud.DropboxV1Server dropbox = new localcloud.DropboxV1Server(tmp.newFolder("dropbox"));
    try {
      for (String host : new String[] {"api.dropbox.com", "api-content.dropbox.com"}) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("server_" + host, dropbox.base()).commit();
      }
      // The controller is kept so the intent MMM starts for itself can later be delivered through
      // newIntent.
      org.robolectric.android.controller.ActivityController<MMM> screen = Robolectric.buildActivity(MMM.class).setup();
      MMM main = screen.get();
      MMMProviderTest.scan();
      // cloud services, Dropbox, sign in
      main.findViewById(R.id.add_service).performClick();
      ListView services = ShadowDialog.getLatestDialog().findViewById(R.id.memoryList);
      // Row 0 of the services dialog is the service picked; the last assertion expects it listed
      // as Dropbox.
      services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
      ShadowDialog.getLatestDialog().findViewById(R.id.submitLayout).performClick();
      // signed in, the main screen comes back to scan the new cloud
      Steps.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
      // The intent goes to the existing MMM instance rather than to a newly built one.
      screen.newIntent(shadowOf(main).getNextStartedActivity());
      Steps.waitFor(() -> !names(main, R.id.online_list).isEmpty());
      // Only the phone appears, since this test inserts no card.
      assertEquals(List.of(main.getString(R.string.memory_phone)), names(main, R.id.memory_list));
      // A single entry: the new cloud is listed once.
      assertEquals(List.of(main.getString(R.string.services_dropbox)), names(main, R.id.online_list));
    } finally {
      // Stopped even when an assertion fails, so the server outlives no test.
      dropbox.stop();
    }
  }

  @Test
  public void aboutShowsTheVersionThePrivacyPolicyAndTheLicence() throws Exception {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    settings.findViewById(R.id.id_about).performClick();
    About about = Robolectric.buildActivity(About.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    // The expected text comes from the package's own versionName, so no version is written into
    // the test.
    String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
    assertEquals("Version " + version, ((TextView) about.findViewById(R.id.appversion)).getText().toString());
    about.findViewById(R.id.privacypolicy).performClick();
    com.valtalix.mz.cloud.CloudWebView privacy = Robolectric.buildActivity(com.valtalix.mz.cloud.CloudWebView.class, shadowOf(about).getNextStartedActivity()).setup().get();
    assertEquals("https://example.com/mz/privacy", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.wv)).getLastLoadedUrl());
    // the licence, read from About: the agreement itself, and its accept button says so
    about.findViewById(R.id.eula).performClick();
    // About starts EULA for a result; its intent is taken from that queue.
    EULA eula = Robolectric.buildActivity(EULA.class, shadowOf(about).getNextStartedActivityForResult().intent).setup().get();
    assertEquals("file:///android_asset/eula.html", shadowOf((android.webkit.WebView) eula.findViewById(R.id.tv_eula)).getLastLoadedUrl());
    TextView accept = eula.findViewById(R.id.eula_accept);
    assertEquals(eula.getString(R.string.eula_accept), accept.getText().toString());
    accept.performClick();
    // Accepting ends the EULA screen with RESULT_OK.
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(eula).getResultCode());
  }

  /** The storages a list of the main screen shows, by name. */
  private static List<String> names(MMM main, int list) {
    // getView(i, null, ...) builds each row fresh from the adapter, so rows not laid out count
    // too. Every row must have a memory_name TextView, or the cast and getText fail.
    ListView storages = main.findViewById(list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < storages.getAdapter().getCount(); i++) {
      names.add(((TextView) storages.getAdapter().getView(i, null, storages).findViewById(R.id.memory_name)).getText().toString());
    }
    return names;
  }
}
