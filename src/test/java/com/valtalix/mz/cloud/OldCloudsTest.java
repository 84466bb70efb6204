/*
 * Drives the app's cloud client under Robolectric against local servers, one test per service or
 * failure case, by clicking through its dialogs and lists the way a user would. Before each test,
 * a temporary folder is inserted as the memory card and the app starts with Splash, then the main
 * screen. serve() records every server so stopServers() can shut it down after the test. It also
 * points each host name the client contacts at that server through shared preferences. Tests then
 * chain the helpers in order: signIn/submit/scanAfter add a service, open() shows its list, menu()
 * runs a row's option, and the test checks the account folder with find() and titles(). jobs() and
 * downloads() bundle the usual download, upload, delete and remove steps.
 */
package com.valtalix.mz.cloud;

import static com.valtalix.mz.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.MMM;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Settings;
import com.valtalix.mz.Splash;
import com.valtalix.mz.Steps;
import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.host.WebViewStandIn;
import com.valtalix.mz.provider.MMMProviderTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localcloud.BoxServer;
import localcloud.DropboxV1Server;
import localcloud.FacebookServer;
import localcloud.GoogleServer;
import localcloud.LocalServer;
import localcloud.PicasaServer;
import localcloud.S3Server;
import localcloud.SkyDriveServer;
import localcloud.SugarSyncServer;
import localcloud.WebDavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The oldest generation's cloud client against the replacement servers: each service is added
 * from the main screen, its files listed by type in CloudList, a phone file uploaded, files
 * downloaded to the phone and the memory card, one deleted, and the service removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = WebViewStandIn.class)
public class OldCloudsTest {
  /**
   * Each test gets fresh folders for the card, the accounts and the USB drive, and JUnit deletes
   * them after the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Every server passed to serve(), so stopServers() can stop all of them. Some tests also call
   * stopServers() part way through to take their service offline.
   */
  private final List<LocalServer> servers = new ArrayList<>();

  /**
   * The folder inserted as the memory card; downloads to the card are looked for under it.
   */
  private File card;

  /** The phone has a memory card in, and the program starts (Splash, then the main screen). */
  @Before
  public void start() throws Exception {
    // The card is inserted before any activity is built, so the program already has it when Splash
    // starts.
    card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    // Splash must get window focus before it moves on. After settle(), the Intent it started is
    // used to build the main screen, so the main screen starts as Splash launched it.
    Splash splash = Robolectric.buildActivity(Splash.class).setup().windowFocusChanged(true).get();
    Steps.settle();
    main = Robolectric.buildActivity(MMM.class, shadowOf(splash).getNextStartedActivity()).setup();
  }

  /**
   * The main screen's controller, used by all helpers. newIntent() on it passes the results of
   * sign-ins and mounts back to the screen.
   */
  private ActivityController<MMM> main;

  @After
  public void stopServers() {
    // Stopping a server that a test already stopped goes through here a second time.
    for (LocalServer s : servers) s.stop();
  }

  /**
   * For each host, writes server_ plus the host (for example server_api.dropbox.com) with the
   * server's base address to the default preferences. commit() writes synchronously, so the
   * entries are in place before the test signs in. Returns the server, so tests can keep it and
   * stop it later.
   */
  private <T extends LocalServer> T serve(T server, String... hosts) {
    servers.add(server);
    for (String host : hosts) {
      PreferenceManager.getDefaultSharedPreferences(HostApp.getAppContext()).edit()
          .putString("server_" + host, server.base()).commit();
    }
    return server;
  }

  @Test
  public void dropbox() throws Exception {
    File account = tmp.newFolder("dropbox");
    MMMProviderTest.write(new File(account, "Photos"), "beach.jpg", 3000);
    MMMProviderTest.write(account, "notes.txt", 40);
    serve(new DropboxV1Server(account), "api.dropbox.com", "api-content.dropbox.com");

    // Adds the service with no user name or password, so submit() uses the service's web sign-in
    // if it shows one.
    addService(2);
    // its sizes, as the main screen, the details and the backup wizard show them
    com.valtalix.mz.StorageInfo sizes = com.valtalix.mz.Utils.getMemoryInfo(main.get(), 2);
    assertEquals(LocalServer.ALLOCATED, sizes.totalSize);
    // The used size 3040 is the two files written above, 3000 + 40. The photo size counts only
    // beach.jpg.
    assertEquals(3040, sizes.usedSize);
    assertEquals(3000, sizes.photoSize);
    // File type 1 opens the image list, so notes.txt is not among its rows.
    CloudList list = open(2, 1);
    assertEquals(List.of("beach.jpg"), titles(list, R.id.image_listview));
    jobs(list, 2, R.id.image_listview, "beach.jpg", 3000, account);
  }

  /** Several files deleted, down and up at once: the warning, the progress, the toasts and the retry count them. */
  @Test
  public void dropboxCountsTheFilesOfADownloadAndAnUpload() throws Exception {
    File account = tmp.newFolder("dropbox");
    MMMProviderTest.write(new File(account, "Photos"), "one.jpg", 300);
    MMMProviderTest.write(new File(account, "Photos"), "two.jpg", 400);
    serve(new DropboxV1Server(account), "api.dropbox.com", "api-content.dropbox.com");
    addService(2);
    CloudList list = open(2, 1);
    // Select-all shows a dialog while it marks the rows. The test waits for it to close before
    // using the menu.
    shadowOf(list).clickMenuItem(com.valtalix.mz.Utils.MENU_SELECTALL);
    Dialog selecting = ShadowDialog.getLatestDialog();
    waitFor(() -> !selecting.isShowing());
    // With both rows selected, deleting from row 0 warns about both files. Cancel keeps them for
    // the download that follows.
    menu(list, R.id.image_listview, 0, R.string.delete);
    assertEquals("Delete 2 file(s)?", text(R.id.warning_msg));
    ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
    menu(list, R.id.image_listview, 0, R.string.menu_copytointernal);
    waitFor(() -> "Files downloaded: 2".equals(ShadowToast.getTextOfLatestToast()));
    // The progress dialog's second line still shows the last step, file 2 of 2.
    assertEquals("Downloading file 2 of 2", text(R.id.message2));

    // Downloads land in external storage under the manager's OTG download folder. The two files
    // just downloaded are uploaded back from there.
    File phone = new File(android.os.Environment.getExternalStorageDirectory(), CloudManagerFactory.getCloudManager(2).getOtgDownloadFolder());
    upload(list, new File(phone, "one.jpg"), new File(phone, "two.jpg"));
    waitFor(() -> "Files uploaded: 2".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("Uploading file 2 of 2", text(R.id.message2));
    // one of two is gone: the result offers to retry it
    upload(list, new File(phone, "one.jpg"), new File(phone, "gone.jpg"));
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.valtalix.mz.DialogWarning);
    assertEquals("Files uploaded: 1. Files that failed: 1.", text(R.id.dialog_message));
    // The id dialog_cencel is used as the layout spells it, to close the warning without retrying.
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cencel).performClick();
  }

  /** Over mobile data a file over 20 MB is copied to the phone only after the warning's continue, and there. */
  @Test
  public void dropboxCopiesALargeFileToThePhoneAfterTheWarning() throws Exception {
    File account = tmp.newFolder("dropbox");
    // 20_971_521 bytes is 20 × 1024 × 1024 + 1, one byte over the limit that brings up the
    // warning.
    MMMProviderTest.write(new File(account, "Photos"), "big.jpg", 20_971_521);
    serve(new DropboxV1Server(account), "api.dropbox.com", "api-content.dropbox.com");
    addService(2);
    CloudList list = open(2, 1);
    menu(list, R.id.image_listview, 0, R.string.menu_copytointernal);
    assertEquals(list.getString(R.string.warning_msg_size), text(R.id.dialog_message));
    // Nothing is copied until the warning's OK is pressed. After that, the whole file arrives on
    // the phone.
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    File phone = new File(android.os.Environment.getExternalStorageDirectory(), CloudManagerFactory.getCloudManager(2).getOtgDownloadFolder());
    waitFor(() -> new File(phone, "big.jpg").length() == 20_971_521);
  }

  /** The list closed while its jobs run: the file already on the phone and the failed upload ask no one, and both end. */
  @Test
  public void dropboxJobsOfAClosedListStillEnd() throws Exception {
    File account = tmp.newFolder("dropbox");
    MMMProviderTest.write(new File(account, "Photos"), "one.jpg", 300);
    serve(new DropboxV1Server(account), "api.dropbox.com", "api-content.dropbox.com");
    addService(2);
    CloudList list = open(2, 1);
    menu(list, R.id.image_listview, 0, R.string.menu_copytointernal);
    waitFor(() -> "Files downloaded: 1".equals(ShadowToast.getTextOfLatestToast()));
    // The list is finishing from here on, but its menu and dialogs still run the jobs below.
    list.finish();
    menu(list, R.id.image_listview, 0, R.string.menu_copytointernal);
    // The file is already on the phone from the first download, so nothing is counted and the job
    // still ends with a toast.
    waitFor(() -> "Files downloaded: 0".equals(ShadowToast.getTextOfLatestToast()));
    File phone = new File(android.os.Environment.getExternalStorageDirectory(), CloudManagerFactory.getCloudManager(2).getOtgDownloadFolder());
    upload(list, new File(phone, "one.jpg"), new File(phone, "gone.jpg"));
    // With the list closed, the failed half of this upload brings no retry dialog: the toast
    // counts only the one that went through.
    waitFor(() -> "Files uploaded: 1".equals(ShadowToast.getTextOfLatestToast()));
  }

  private static void upload(CloudList list, File... files) {
    ArrayList<MetadataEntity> items = new ArrayList<>();
    for (File f : files) {
      // Each path becomes an upload item of file type 1, as the image list would hand it over.
      items.add(new MetadataEntity(f.getAbsolutePath()));
      items.get(items.size() - 1).setFileType(1);
    }
    CloudAddedServicesDialog pick = new CloudAddedServicesDialog(list, 4, 1, items, 0, "Phone");
    pick.show();
    ListView rows = pick.findViewById(R.id.added_services);
    // Row 0 of the added services is the one service this test added.
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
  }

  /** The text of that view in the last dialog shown that has it. */
  private static String text(int id) {
    // Looks from the newest dialog shown back to the oldest and returns the first match. If no
    // dialog has the view, the index runs below zero, get() throws, and the test fails.
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; ; i--) {
      if (shown.get(i).findViewById(id) != null) {
        return ((android.widget.TextView) shown.get(i).findViewById(id)).getText().toString();
      }
    }
  }

  /**
   * Deleting the Dropbox backup makes its folder again at /MemoryZone/backup; a download that the
   * server refuses leaves no file behind.
   */
  @Test
  public void dropboxBackupFolderAndARefusedDownload() throws Exception {
    File account = tmp.newFolder("dropbox");
    File backup = new File(account, "MemoryZone/backup");
    // The backup folder starts with one file, so its being empty afterwards shows deleteBackup
    // cleared it.
    MMMProviderTest.write(backup, "old.jpg", 10);
    serve(new DropboxV1Server(account), "api.dropbox.com", "api-content.dropbox.com");
    addService(2);
    com.valtalix.mz.Utils.deleteBackup(main.get(), 2);
    // After the delete the folder exists again, and it is empty.
    assertTrue(backup.isDirectory());
    assertEquals(0, backup.list().length);

    // The target path is only a path on the phone. The server has no /gone.jpg, so nothing should
    // be created there.
    File local = new File(android.os.Environment.getExternalStorageDirectory(), "gone.jpg");
    MetadataEntity gone = new MetadataEntity();
    gone.setCloudFilePath("/gone.jpg");
    gone.setFileName("gone.jpg");
    gone.setLocalFilePath(local.getPath());
    // The return code is compared as the manager gives it for this refused download, and the local
    // file must not exist afterwards.
    assertEquals(-999, CloudManagerFactory.getCloudManager(2).getFileFromCloud(gone, main.get(), null, true, false, null).getReturnCode());
    assertFalse(local.exists());
  }

  @Test
  public void box() throws Exception {
    File account = tmp.newFolder("box");
    MMMProviderTest.write(new File(account, "Photos"), "beach.jpg", 3000);
    // Box's client uses four hosts; each is mapped to the same local server.
    serve(new BoxServer(account, "user@box", "secret"), "account.box.com", "api.box.com", "upload.box.com", "www.box.net");

    addService(3);
    CloudList list = open(3, 1);
    assertEquals(List.of("beach.jpg"), titles(list, R.id.image_listview));
    jobs(list, 3, R.id.image_listview, "beach.jpg", 3000, account);
  }

  /** A rescan of Box while its server is off ends as a failure, said so, not as a done scan, and keeps the files found before. */
  @Test
  public void boxRescanWithTheServerOffFails() throws Exception {
    File account = tmp.newFolder("box");
    MMMProviderTest.write(new File(account, "Photos"), "beach.jpg", 3000);
    serve(new BoxServer(account, "user@box", "secret"), "account.box.com", "api.box.com", "upload.box.com", "www.box.net");
    addService(3);
    // The servers stop after the first scan, so the first scan's files are already stored when the
    // rescan fails.
    stopServers();
    Dialog scan = CloudConstants.getCloudScanDialog(main.get(), 3, false);
    scan.show();
    waitFor(() -> !scan.isShowing());
    assertEquals(main.get().getString(R.string.inform_cloud_network_error), ShadowToast.getTextOfLatestToast());
    // The scan status afterwards is the value this failed rescan leaves, not that of a completed
    // scan.
    assertEquals(-3, CloudManagerFactory.getCloudManager(3).getScanStatus(main.get()));
    // A freshly opened list still shows the file found by the first scan.
    assertEquals(List.of("beach.jpg"), titles(open(3, 1), R.id.image_listview));
  }

  /** The user's own folder named backup is scanned; the app's MemoryZone/backup is not. */
  @Test
  public void boxScansAFolderNamedBackup() throws Exception {
    File account = tmp.newFolder("box");
    MMMProviderTest.write(new File(account, "Work/backup"), "report.jpg", 2000);
    // Both folders hold a photo, so the list proves which one was scanned: report.jpg only.
    MMMProviderTest.write(new File(account, "MemoryZone/backup"), "old.jpg", 1000);
    serve(new BoxServer(account, "user@box", "secret"), "account.box.com", "api.box.com", "upload.box.com", "www.box.net");
    addService(3);
    assertEquals(List.of("report.jpg"), titles(open(3, 1), R.id.image_listview));
  }

  @Test
  public void sugarSync() throws Exception {
    File account = tmp.newFolder("sugarsync");
    SugarSyncServer server = serve(new SugarSyncServer(account, "me@sync", "secret"), "api.sugarsync.com");
    // The file is written after the server starts. That is early enough, because the scan runs
    // only when addService signs in.
    MMMProviderTest.write(new File(account, "Magic Briefcase"), "notes.txt", 40);

    // SugarSync signs in with the typed user name and password, not a web page.
    addService(6, "me@sync", "secret");
    // File type 3 opens the text list, hence text_listview.
    CloudList list = open(6, 3);
    assertEquals(List.of("notes.txt"), titles(list, R.id.text_listview));
    jobs(list, 6, R.id.text_listview, "notes.txt", 40, account);
  }

  @Test
  public void sugarSyncRefusesAWrongPasswordAndAnOfflineServer() throws Exception {
    SugarSyncServer server = serve(new SugarSyncServer(tmp.newFolder("sugarsync"), "me@sync", "secret"), "api.sugarsync.com");
    refused(6, server, R.string.login_error, "me@sync", "wrong");
  }

  @Test
  public void sugarSyncCreatesAnAccount() throws Exception {
    // Only the provisioning host is mapped, since creating an account needs nothing else.
    serve(new SugarSyncServer(tmp.newFolder("sugarsync"), "me@sync", "secret"), "provisioning-api.sugarsync.com");
    // accountLayout on the sign-in dialog opens the form for a new account.
    signIn(6).findViewById(R.id.accountLayout).performClick();
    Dialog create = ShadowDialog.getLatestDialog();
    assertEquals(main.get().getString(R.string.services_sugarsync), ((android.widget.TextView) create.findViewById(R.id.cloud_name)).getText().toString());
    ((android.widget.EditText) create.findViewById(R.id.login_id)).setText("new@sync");
    ((android.widget.EditText) create.findViewById(R.id.nickname)).setText("newbie");
    ((android.widget.EditText) create.findViewById(R.id.login_password)).setText("pass");
    ((android.widget.EditText) create.findViewById(R.id.login_password2)).setText("pass");
    // The agree box is ticked before submitting, as a user would.
    create.findViewById(R.id.check_agree).performClick();
    create.findViewById(R.id.submitLayout).performClick();
    // The form closes once the server accepts the new account, and the toast confirms it.
    waitFor(() -> !create.isShowing());
    assertEquals(main.get().getString(R.string.inform_boxnet_successful_register), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void googleDocs() throws Exception {
    File account = tmp.newFolder("gdocs");
    MMMProviderTest.write(new File(account, "Work"), "plan.pdf", 900);
    serve(new GoogleServer(account, "me@gmail.com", "secret"), "www.google.com", "docs.google.com");

    addService(4);
    CloudList list = open(4, 3);
    assertEquals(List.of("plan.pdf"), titles(list, R.id.text_listview));
    jobs(list, 4, R.id.text_listview, "plan.pdf", 900, account);
  }

  @Test
  public void googleDocsRefusesAWrongPasswordAndAnOfflineServer() throws Exception {
    GoogleServer server = serve(new GoogleServer(tmp.newFolder("gdocs"), "me@gmail.com", "secret"), "www.google.com", "docs.google.com");
    // The wrong-password attempt for this service is expected to show login_incorrect rather than
    // login_error.
    refused(4, server, R.string.login_incorrect, "me@gmail.com", "wrong");
  }

  @Test
  public void picasa() throws Exception {
    File account = tmp.newFolder("picasa");
    MMMProviderTest.write(new File(account, "Trip"), "lake.jpg", 2500);
    serve(new PicasaServer(account, "me@gmail.com", "secret"), "www.google.com", "picasaweb.google.com");

    addService(5);
    CloudList list = open(5, 1);
    assertEquals(List.of("lake.jpg"), titles(list, R.id.image_listview));
    jobs(list, 5, R.id.image_listview, "lake.jpg", 2500, account);
  }

  @Test
  public void skyDrive() throws Exception {
    File account = tmp.newFolder("skydrive");
    MMMProviderTest.write(new File(account, "Documents"), "letter.txt", 120);
    serve(new SkyDriveServer(account), "apis.live.net", "login.live.com");

    addService(7);
    CloudList list = open(7, 3);
    assertEquals(List.of("letter.txt"), titles(list, R.id.text_listview));
    jobs(list, 7, R.id.text_listview, "letter.txt", 120, account);
  }

  /** Facebook: its photos listed and downloaded, a phone photo shared to it. */
  @Test
  public void facebook() throws Exception {
    File account = tmp.newFolder("facebook");
    MMMProviderTest.write(new File(account, "Holidays"), "beach.jpg", 1800);
    serve(new FacebookServer(account), "graph.facebook.com", "api.facebook.com");

    addService(8);
    CloudList list = open(8, 1);
    assertEquals(List.of("beach.jpg"), titles(list, R.id.image_listview));
    // Only downloads are run for this service, not the full jobs(). The share below stands in for
    // the upload.
    downloads(list, 8, R.id.image_listview, "beach.jpg", 1800);
    // Shares one phone photo of file type 1 through the manager's share dialog. Its OK starts the
    // upload.
    FacebookManager.getInstance().shareDialog(list, 1, new ArrayList<>(List.of(phoneFile())), false);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    // find() searches every folder of the account, so the photo counts wherever the server stores
    // it.
    waitFor(() -> find(account, "mine.jpg") == 1234);
    remove(8);
  }

  /** The USB drive: scanned once mounted, its files copied to the phone and card, renamed, deleted. */
  @Test
  public void usbDrive() throws Exception {
    File usb = tmp.newFolder("usb");
    MMMProviderTest.write(new File(usb, "DCIM"), "otg.jpg", 1500);
    // The drive is mounted and scanned before its list opens.
    plugUsb(usb);

    // The drive's list is a CloudListOTG opened with memory type 14, not a CloudList.
    Intent i = new Intent(main.get(), CloudListOTG.class).putExtra("memoryType", 14).putExtra("fileType", 1);
    CloudListOTG list = Robolectric.buildActivity(CloudListOTG.class, i).setup().get();
    Steps.idle();
    assertEquals(List.of("otg.jpg"), titles(list, R.id.image_listview));
    File phone = android.os.Environment.getExternalStorageDirectory();
    menu(list, R.id.image_listview, 0, R.string.menu_copytointernal);
    // Copying to the phone is checked anywhere under external storage, since find() descends into
    // folders.
    waitFor(() -> find(phone, "otg.jpg") == 1500);
    menu(list, R.id.image_listview, 0, R.string.copytosd);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    waitFor(() -> find(card, "otg.jpg") == 1500);

    menu(list, R.id.image_listview, 0, R.string.rename);
    Dialog rename = ShadowDialog.getLatestDialog();
    ((android.widget.EditText) rename.findViewById(R.id.rename_id)).setText("sunset");
    rename.findViewById(R.id.ok_btn).performClick();
    waitFor(() -> find(usb, "sunset.jpg") == 1500);
    // The list must also refresh to the new name before the delete below uses row 0.
    waitFor(() -> titles(list, R.id.image_listview).equals(List.of("sunset.jpg")));

    menu(list, R.id.image_listview, 0, R.string.delete);
    ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    // find() returns -1 once the file is gone from every folder of the drive.
    waitFor(() -> find(usb, "sunset.jpg") == -1);
  }

  /** Mounts the folder as a USB drive and lets the main screen scan it. */
  private void plugUsb(File usb) throws Exception {
    // Adds a mounted storage volume for the folder, so the system's storage manager reports the
    // drive.
    shadowOf(main.get().getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
        new android.os.storage.StorageVolume("usb", usb, usb, "USB drive", false, true, false, false, false, 0L,
            android.os.Process.myUserHandle(), null, "usb", "mounted"));
    // The mount broadcast is handed straight to the receiver, as the system would deliver it.
    new com.valtalix.mz.otg.OnTheGoReceiver().onReceive(main.get(),
        new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.fromFile(usb)));
    MMM.isLoggedIn = true;
    // Passes the same memory type to the main screen as the one just added. The scan dialog it
    // opens is awaited until it closes.
    main.newIntent(new Intent(main.get(), MMM.class).putExtra(CloudConstants.CLOUD_FIRST_ADDED, 14));
    Dialog scan = ShadowDialog.getLatestDialog();
    waitFor(() -> !scan.isShowing());
  }

  /** The drive's files in the cloud list: renaming one to the name of another says that it is taken. */
  @Test
  public void usbDriveRenameToATakenNameSaysSo() throws Exception {
    File usb = tmp.newFolder("usb");
    MMMProviderTest.write(new File(usb, "DCIM"), "a.jpg", 1500);
    MMMProviderTest.write(new File(usb, "DCIM"), "b.jpg", 1600);
    plugUsb(usb);

    CloudList list = open(14, 1);
    // Row 1 holds the other file, so row 0's new name is already taken on the drive.
    String other = titles(list, R.id.image_listview).get(1);
    menu(list, R.id.image_listview, 0, R.string.rename);
    Dialog rename = ShadowDialog.getLatestDialog();
    ((android.widget.EditText) rename.findViewById(R.id.rename_id)).setText(other.replace(".jpg", ""));
    rename.findViewById(R.id.ok_btn).performClick();
    waitFor(() -> list.getString(R.string.error_rename).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void amazonS3() throws Exception {
    File account = tmp.newFolder("s3");
    // The bucket is a folder in the account named as the S3 server expects it for this key.
    File bucket = new File(account, "memoryzone-local-akia");
    MMMProviderTest.write(bucket, "song.mp3", 5000);
    serve(new S3Server(account, "AKIALOCAL"), "s3.amazonaws.com");

    addService(9, "AKIALOCAL", "secret");
    // File type 0 opens the music list, hence music_listview.
    CloudList list = open(9, 0);
    assertEquals(List.of("song.mp3"), titles(list, R.id.music_listview));
    jobs(list, 9, R.id.music_listview, "song.mp3", 5000, account);
  }

  /** The AirStash, linked while the phone is on its Wi-Fi network. */
  @Test
  public void airStash() throws Exception {
    File stash = tmp.newFolder("stash");
    MMMProviderTest.write(new File(stash, "DCIM"), "cat.jpg", 2000);
    serve(new WebDavServer(stash), "airstash.net");
    // The phone is put on a Wi-Fi network with this SSID and a connected Wi-Fi network state
    // before the login dialog opens.
    android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
    shadowOf(wifi).setSSID("AirStash-A01");
    shadowOf(wifi).setNetworkId(3);
    shadowOf(main.get().getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
    shadowOf(main.get().getSystemService(android.net.ConnectivityManager.class)).setNetworkInfo(
        android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
            android.net.NetworkInfo.State.CONNECTED));

    // The AirStash is not among the rows signIn() knows, so its login dialog is built directly.
    // The owner activity is set to the main screen, which receives what it starts.
    CloudLoginDialog login = new CloudLoginDialog(main.get(), 1, 11, false);
    login.setOwnerActivity(main.get());
    login.show();
    scanAfter(login, 11, "stash", "stash");
    CloudList list = open(11, 1);
    assertEquals(List.of("cat.jpg"), titles(list, R.id.image_listview));
    // a backup to the stash, as the backup service hands each file to it
    File photo = MMMProviderTest.write(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM"), "kept.jpg", 777);
    MetadataEntity item = new MetadataEntity(photo.getAbsolutePath());
    item.setLocalFilePath(photo.getAbsolutePath());
    // A return code of 1 is what this backup is expected to report, and the file must then be in
    // the stash's MemoryZone/backup.
    assertEquals(1, CloudManagerFactory.getBackupManager(11, main.get(), 1).backupFile(item, true, null).getReturnCode());
    assertEquals(777, find(new File(stash, "MemoryZone/backup"), "kept.jpg"));

    jobs(list, 11, R.id.image_listview, "cat.jpg", 2000, stash);
  }

  /** Deleting the S3 backup removes its objects and counts as done: the last backup's list goes. */
  @Test
  public void amazonS3DeletesItsBackup() throws Exception {
    File account = tmp.newFolder("s3");
    File bucket = new File(account, "memoryzone-local-akia");
    MMMProviderTest.write(new File(bucket, "backup"), "old.jpg", 10);
    serve(new S3Server(account, "AKIALOCAL"), "s3.amazonaws.com");
    addService(9, "AKIALOCAL", "secret");
    // The list of the last backup is a file on the phone at the path BackupFilesMetadata gives. It
    // is written first, so its removal can be seen.
    File list = new File(com.valtalix.mz.backup.BackupFilesMetadata.getXmlFilePath(main.get(), 9, 1));
    MMMProviderTest.write(list.getParentFile(), list.getName(), 10);
    com.valtalix.mz.Utils.deleteBackup(main.get(), 9);
    // find() returns -1 when no folder of the bucket still has the object.
    assertEquals(-1, find(bucket, "old.jpg"));
    assertFalse(list.exists());
  }

  @Test
  public void amazonS3RefusesAnotherKeyAndAnOfflineServer() throws Exception {
    S3Server server = serve(new S3Server(tmp.newFolder("s3"), "AKIALOCAL"), "s3.amazonaws.com");
    // A key the server does not know is refused with login_error.
    refused(9, server, R.string.login_error, "AKIAOTHER", "secret");
  }

  /**
   * The list's jobs on its one file: download it to the phone and to the memory card, upload a
   * phone file (as the list hands a file to the upload), delete the file, then remove the service.
   */
  private void jobs(CloudList list, int memoryType, int listId, String name, int size, File account)
      throws Exception {
    downloads(list, memoryType, listId, name, size);
    // Same steps as upload(), with one phone photo. Row 0 is the service this test added.
    CloudAddedServicesDialog pick = new CloudAddedServicesDialog(list, 4, 1, new ArrayList<>(List.of(phoneFile())), 0, "Phone");
    pick.show();
    ListView rows = pick.findViewById(R.id.added_services);
    rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    // The upload is complete once the server holds mine.jpg at its full 1234 bytes.
    waitFor(() -> find(account, "mine.jpg") == 1234);

    menu(list, listId, 0, R.string.delete);
    ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    // The delete is awaited through the list first, then checked on the server's folder.
    waitFor(() -> titles(list, listId).isEmpty());
    assertEquals(-1, find(account, name));
    remove(memoryType);
  }

  /** The list's file downloaded to the phone, then to the memory card. */
  private void downloads(CloudList list, int memoryType, int listId, String name, int size) {
    File phone = android.os.Environment.getExternalStorageDirectory();
    // A manager with no OTG download folder saves under MemoryZone, and this path is built the
    // same way.
    String folder = CloudManagerFactory.getCloudManager(memoryType).getOtgDownloadFolder();
    if (folder == null) folder = "MemoryZone";
    File down = new File(phone, folder + "/" + name);
    menu(list, listId, 0, R.string.menu_copytointernal);
    // Waiting on the length, not only on existence, ensures the whole file arrived.
    waitFor(() -> down.length() == size);

    menu(list, listId, 0, R.string.menu_cloud_down_sd);
    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    // On the card the file goes into the app's own folder, for example
    // Android/data/<package>/files/MemoryZone/beach.jpg.
    File onCard = new File(card, "Android/data/" + list.getPackageName() + "/files/" + folder + "/" + name);
    waitFor(() -> onCard.length() == size);
  }

  /** A photo on the phone, as a list hands it to an upload. */
  private static MetadataEntity phoneFile() throws Exception {
    // 1234 bytes is the size tests wait for on the server after an upload.
    File mine = MMMProviderTest.write(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM"), "mine.jpg", 1234);
    MetadataEntity upload = new MetadataEntity(mine.getAbsolutePath());
    upload.setFileType(1);
    return upload;
  }

  /** Settings, remove: the service ticked and removed. */
  private void remove(int memoryType) {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    settings.findViewById(R.id.remove).performClick();
    Dialog remove = ShadowDialog.getLatestDialog();
    ListView added = remove.findViewById(R.id.added_services);
    // Row 0 is ticked; it is the only added service in each test that calls this.
    added.performItemClick(added.getAdapter().getView(0, null, added), 0, 0);
    remove.findViewById(R.id.remove_btn).performClick();
    assertFalse(CloudManagerFactory.getCloudManager(memoryType).isAddedService(settings));
  }

  /** The size of the file of that name in the account's folder, -1 when there is none. */
  private static long find(File folder, String name) {
    // Depth-first search. listFiles() gives null for a missing folder, which also yields -1.
    File[] files = folder.listFiles();
    if (files == null) return -1;
    for (File f : files) {
      // A match inside a subfolder wins over later entries. The search runs a second time to
      // return its size.
      if (f.isDirectory() && find(f, name) >= 0) return find(f, name);
      if (f.getName().equals(name)) return f.length();
    }
    return -1;
  }

  /** Long-presses a row of the list and picks an option of its menu. */
  private static void menu(android.app.Activity list, int listId, int row, int option) {
    ListView lv = list.findViewById(listId);
    // Calls the list's long-press listener directly with the row's view, instead of simulating a
    // touch.
    lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(row, null, lv), row, row);
    AlertDialog options = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    ListView items = options.getListView();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      // Options are matched by their shown text, so this follows the app's string resources.
      if (items.getAdapter().getItem(i).toString().equals(list.getString(option))) {
        shadowOf(options).clickOnItem(i);
        return;
      }
    }
    throw new AssertionError("no option " + list.getString(option));
  }

  // --- steps of the cloud client, as a user takes them ---

  /** On the main screen: cloud services, the service's row, sign in; then its files are scanned. */
  private MMM addService(int memoryType, String... userAndPassword) {
    // Opens the service's sign-in from the main screen, signs in, and waits for the scan that
    // follows.
    scanAfter(signIn(memoryType), memoryType, userAndPassword);
    return main.get();
  }

  /** Signs in on the open dialog; the main screen, back, scans the cloud's files. */
  private void scanAfter(Dialog login, int memoryType, String... userAndPassword) {
    submit(login, userAndPassword);
    Intent next;
    while (true) {
      // Waits until the main screen has started something, then takes it.
      waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
      next = shadowOf(main.get()).getNextStartedActivity();
      // Any started activity other than the web view ends the loop and is the result of the
      // sign-in.
      if (!next.getComponent().getClassName().equals(CloudWebView.class.getName())) break;
      // the service's sign-in page in the app's web view; the main screen hears it close
      CloudWebView page = Robolectric.buildActivity(CloudWebView.class, next).setup().get();
      waitFor(page::isFinishing);
      shadowOf(main.get()).receiveResult(next, android.app.Activity.RESULT_CANCELED, null);
    }
    // The main screen gets the sign-in's result as a new intent. That opens the scan dialog, whose
    // close ends the wait.
    main.newIntent(next);
    Dialog scan = ShadowDialog.getLatestDialog();
    waitFor(() -> !scan.isShowing());
    assertTrue(CloudManagerFactory.getCloudManager(memoryType).isAddedService(main.get()));
  }

  /** Signs in with the user name and password, if given, else on the service's page if it has one. */
  private static void submit(Dialog login, String... userAndPassword) {
    // When credentials are given, both a user name and a password are read, so callers pass two
    // values.
    if (userAndPassword.length > 0) {
      ((android.widget.EditText) login.findViewById(R.id.login_id)).setText(userAndPassword[0]);
      ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(userAndPassword[1]);
    }
    // The web sign-in is used only when no credentials are given and its button is visible;
    // otherwise the form is submitted.
    View web = login.findViewById(R.id.websubmitLayout);
    (userAndPassword.length == 0 && web.isShown() ? web : login.findViewById(R.id.submitLayout)).performClick();
  }

  /** Cloud services, the service's row: its sign-in. */
  private Dialog signIn(int memoryType) {
    main.get().findViewById(R.id.add_service).performClick();
    Dialog services = ShadowDialog.getLatestDialog();
    ListView rows = services.findViewById(R.id.memoryList);
    // The services' rows in their order on screen, by memory type. For example, 8 is row 5 and 7
    // is row 6. A type not in this list runs the index past the end and throws.
    int[] order = {2, 3, 4, 5, 6, 8, 7, 9};
    int at = 0;
    while (order[at] != memoryType) at++;
    // The row's adapter view is passed, as a tap would, and the newest dialog afterwards is the
    // service's sign-in.
    rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
    return ShadowDialog.getLatestDialog();
  }

  /** A refused sign-in, which says so, then one to a server that is off: neither adds the service. */
  private void refused(int memoryType, LocalServer server, int message, String... userAndPassword) {
    Dialog login = signIn(memoryType);
    submit(login, userAndPassword);
    // The sign-in is over once its progress bar hides, and the toast then holds its message.
    waitFor(() -> !login.findViewById(R.id.progress_scan).isShown());
    assertEquals(main.get().getString(message), ShadowToast.getTextOfLatestToast());
    // The second attempt uses the same credentials with the server stopped, so this time only the
    // connection can fail.
    server.stop();
    Dialog again = signIn(memoryType);
    submit(again, userAndPassword);
    waitFor(() -> !again.findViewById(R.id.progress_scan).isShown());
    assertFalse(CloudManagerFactory.getCloudManager(memoryType).isAddedService(main.get()));
    // A failed sign-in must start nothing, not even the service's web page.
    assertEquals(null, shadowOf(main.get()).peekNextStartedActivity());
  }


  private CloudList open(int memoryType, int fileType) {
    Intent i = new Intent(HostApp.getAppContext(), CloudList.class)
        .putExtra("memoryType", memoryType).putExtra("fileType", fileType);
    // The list is set up with the extras it reads: the memory type and the file type.
    CloudList list = Robolectric.buildActivity(CloudList.class, i).setup().get();
    // Lets the list finish loading its rows before the test reads them.
    Steps.idle();
    return list;
  }

  private static List<String> titles(android.app.Activity list, int listId) {
    ListView lv = list.findViewById(listId);
    List<String> out = new ArrayList<>();
    // A list with no adapter yet gives an empty list of titles. Otherwise each row's title text is
    // read in order.
    for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
      out.add(((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.list_title)).getText().toString());
    }
    return out;
  }
}
