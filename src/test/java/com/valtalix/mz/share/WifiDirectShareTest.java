package com.valtalix.mz.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.WifiDirectStandIn;
import com.valtalix.mz.ui.activity.ReceivingFilesActivity;
import com.valtalix.mz.ui.activity.SenderActivity;
import com.valtalix.mz.ui.activity.SendingFilesActivity;
import com.valtalix.mz.ui.activity.ShareTranferActivity;
import com.valtalix.mz.ui.activity.ShareiTActivity;
import com.valtalix.mz.ui.events.ShareTransferManagerEvent;
import com.valtalix.mz.ui.events.ShareTransferManagerUpdatedEvent;
import com.valtalix.mz.ui.events.ShareitSuccessEvent;
import com.valtalix.mz.ui.receiver.WiFiDirectBroadcastReceiver;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Wi-Fi Direct sharing between two phones, both run here: the sender picks files and a peer, the
 * receiver waits; the files go over a socket on this machine (127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WifiDirectShareTest {
  /** Share tasks that ended well, on either phone: the receiver's once it kept every file. */
  private final AtomicInteger ended = new AtomicInteger();

  /**
   * Called on the default EventBus once the full-transfer test registers this instance; a success
   * from either side adds one, so that test waits for the count to reach 2.
   */
  @Subscribe
  public void onMessageEvent(ShareitSuccessEvent end) {
    ended.incrementAndGet();
  }

  /** The phone's files may be read (the picker lists them by kind). */
  private static void readAccess() {
    // Both grants are made because the picker tests wait for the two written photos to be listed.
    Steps.grantAllFilesAccess();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  private static byte[] file(String path, int size) throws Exception {
    byte[] bytes = new byte[size];
    // Seeding Random with the size makes each file's bytes repeatable but different between the
    // 3000- and 5192-byte photos, so a swapped or truncated file fails the byte comparison.
    new Random(size).nextBytes(bytes);
    File f = new File(Environment.getExternalStorageDirectory(), path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), bytes);
    return bytes;
  }

  /** The files tab the picker shows first (photos), once it lists them. */
  private static RecyclerView photos(SenderActivity sender) {
    Fragment first = sender.getSupportFragmentManager().getFragments().get(0);
    RecyclerView list = first.getView().findViewById(R.id.rv_file);
    // Waits for an adapter showing exactly 2 items, the two photos the test wrote; any other count
    // keeps it waiting.
    Steps.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    return list;
  }

  /** The sender, as far as its peer list, with the two photos picked. */
  private static SendingFilesActivity pickTwoPhotos(Application app) {
    // The share screen is set up, given a device name and saved; only then does the Send button
    // lead to SenderActivity.
    ShareiTActivity shareIt = Robolectric.buildActivity(ShareiTActivity.class).setup().get();
    Steps.idle();
    ((TextView) shareIt.findViewById(R.id.et_dialog_user_input)).setText("Sender phone");
    shareIt.findViewById(R.id.tv_save_proceed).performClick();
    Steps.idle();
    shareIt.findViewById(R.id.rlsendButtonLayout).performClick();
    SenderActivity sender = Screens.next(shareIt, SenderActivity.class);
    RecyclerView list = photos(sender);
    Screens.tapRow(list, "beach.jpg");
    Screens.tapRow(list, "hills.jpg");
    // The title carries the pick count and the total size: 3000 + 5192 = 8192 bytes, formatted by
    // the platform Formatter for the app's locale.
    assertEquals("2 selected " + android.text.format.Formatter.formatFileSize(app, 3000 + 5192),
        Screens.texts(sender.findViewById(R.id.tv_toolbar_title)));
    // The bottom bar moves on to the sending screen with the picked files.
    sender.findViewById(R.id.ll_bottom_menu).performClick();
    return Screens.next(sender, SendingFilesActivity.class);
  }

  private static WifiP2pInfo group(boolean owner) throws Exception {
    WifiP2pInfo info = new WifiP2pInfo();
    info.groupFormed = true;
    info.isGroupOwner = owner;
    // Both roles get the loopback address, so the sender's connection to the group owner reaches
    // the receiver's server socket in this same process.
    info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
    return info;
  }

  private static WifiP2pManager p2p(Activity screen) {
    return (WifiP2pManager) screen.getSystemService(android.content.Context.WIFI_P2P_SERVICE);
  }

  @Test
  public void twoFilesGoFromOnePhoneToTheOtherOverTheSocket() throws Exception {
    readAccess();
    Application app = RuntimeEnvironment.getApplication();
    // Binding port 0 lets the system choose a free port; the socket is closed at once so the
    // receiver can bind that port itself.
    try (ServerSocket free = new ServerSocket(0)) {
      WiFiDirectBroadcastReceiver.PORT = free.getLocalPort();
    }
    byte[] beach = file("DCIM/Camera/beach.jpg", 3000);
    byte[] hills = file("DCIM/Camera/hills.jpg", 5192);
    // Registered before any screen starts, so no success event posted during the share is missed.
    EventBus.getDefault().register(this);
    SendingFilesActivity sending = pickTwoPhotos(app);
    ReceivingFilesActivity receiving = Robolectric.buildActivity(ReceivingFilesActivity.class).setup().get();
    // The receiver shows the name entered on the share screen, since both screens run in one app
    // here.
    assertEquals("Sender phone", Screens.texts(receiving.findViewById(R.id.tv_receiver_name)));

    // the receiving phone comes in range, and the sender connects to it
    WifiDirectStandIn.inRange("Receiver phone", "02:00:00:00:00:02", WifiP2pDevice.AVAILABLE);
    // The peers-changed broadcast makes the sending screen refresh its peer list, which now holds
    // the receiver.
    app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    Steps.idle();
    RecyclerView peers = sending.findViewById(R.id.rv_peer_list);
    Screens.tapRow(peers, "Receiver phone");
    // the group formed: the receiver owns it, the sender reaches it at its address
    shadowOf(p2p(sending)).setConnectionInfo(WifiDirectStandIn.channelOf(sending), group(false));
    shadowOf(p2p(receiving)).setConnectionInfo(WifiDirectStandIn.channelOf(receiving), group(true));
    // A CONNECTED network info in the connection-changed broadcast lets each side ask for
    // connection info, which returns the group set just above.
    app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true,
            NetworkInfo.State.CONNECTED)));

    // each side opens its transfer screen, which follows the files to the end
    List<ShareTranferActivity> transfers = new ArrayList<>();
    // Each pass takes at most one started activity from the application's queue and builds a
    // transfer screen from it; it is done once the sender's and the receiver's screens both exist.
    Steps.waitFor(() -> {
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null) transfers.add(Robolectric.buildActivity(ShareTranferActivity.class, next).setup().get());
      return transfers.size() == 2;
    });
    for (ShareTranferActivity transfer : transfers) {
      Steps.waitFor(() -> "Done".contentEquals(((TextView) transfer.findViewById(R.id.tv_dismiss)).getText()));
      assertEquals("0 files pending", Screens.texts(transfer.findViewById(R.id.tv_transfer_pending_files)));
      assertEquals("100%", Screens.texts(transfer.findViewById(R.id.tv_transfer_pending_files_progress_percentage)));
    }
    // both phones run here, so each screen hears the other's progress too and may say Done before the
    // receiver has kept the files: wait for both phones' share to end, as each phone's own screen would
    Steps.waitFor(() -> ended.get() == 2);

    // Received files land under MemoryZone-Share/<sender name>/<one subfolder>/Photos; exactly one
    // subfolder is expected, whatever its name.
    File[] received = new File(Environment.getExternalStorageDirectory(), "MemoryZone-Share/Sender phone").listFiles();
    assertEquals(1, received.length);
    File photos = new File(received[0], "Photos");
    assertArrayEquals(beach, Files.readAllBytes(new File(photos, "beach.jpg").toPath()));
    assertArrayEquals(hills, Files.readAllBytes(new File(photos, "hills.jpg").toPath()));
    // the sender keeps what it shared, and with whom
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mz_db_1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
         android.database.Cursor shared = db.rawQuery("SELECT RECEIVER_NAME FROM FILES_SHARE_IT_METADATA", null)) {
      // One row per shared file, two here, and the first names the peer that was tapped.
      assertEquals(2, shared.getCount());
      shared.moveToFirst();
      assertEquals("Receiver phone", shared.getString(0));
    }
  }

  @Test
  public void theTransferScreenTurnedMidwayFollowsTheSendingToTheEnd() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    file("DCIM/Camera/beach.jpg", 3000);
    File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
    IFileMetadata beach = new FileMetadata(Uri.fromFile(f), f);
    SendingFilesActivity sending = Robolectric.buildActivity(SendingFilesActivity.class).setup().get();
    // No peer or socket is used here: the file list reaches the transfer screen as a sticky event,
    // which a rebuilt screen can read again.
    EventBus.getDefault().postSticky(new ShareTransferManagerEvent(Collections.singletonList(beach)));
    ActivityController<ShareTranferActivity> transfer = Robolectric.buildActivity(ShareTranferActivity.class,
        new Intent(app, ShareTranferActivity.class).putExtra("fileAction", FileAction.SEND).putExtra("fileCount", 1)
            .putExtra("fileTransferDestination", "Receiver phone")).setup();
    // recreate() destroys and rebuilds the activity, as a turn of the phone would.
    transfer.recreate();
    // the phone turned: the sending goes on, and the screen still lists the file and follows it
    assertFalse(sending.isFinishing());
    RecyclerView rows = transfer.get().findViewById(R.id.rv_file_transfer);
    assertEquals(1, rows.getAdapter().getItemCount());
    // A COMPLETE update for the only file should bring pending to zero and the button to Done,
    // with no socket involved.
    EventBus.getDefault().post(new ShareTransferManagerUpdatedEvent(beach, new FileTransfer(beach, FileTransferStatus.COMPLETE)));
    assertEquals("0 files pending", Screens.texts(transfer.get().findViewById(R.id.tv_transfer_pending_files)));
    assertEquals("Done", Screens.texts(transfer.get().findViewById(R.id.tv_dismiss)));
  }

  @Test
  public void aPhotoPickedAfterThePickerIsTurnedIsCountedForSending() throws Exception {
    readAccess();
    file("DCIM/Camera/beach.jpg", 3000);
    file("DCIM/Camera/hills.jpg", 5192);
    ActivityController<SenderActivity> picker = Robolectric.buildActivity(SenderActivity.class).setup();
    // Waits for the two photos before recreating, so the pick below is made on the rebuilt list.
    photos(picker.get());
    picker.recreate();
    SenderActivity sender = picker.get();
    Screens.tapRow(photos(sender), "beach.jpg");
    // Only beach.jpg is counted: 3000 bytes, formatted in the sender's locale.
    assertEquals("1 selected " + android.text.format.Formatter.formatFileSize(sender, 3000),
        Screens.texts(sender.findViewById(R.id.tv_toolbar_title)));
  }

  @Test
  public void nothingPickedSendsNothingAndABusyOrRefusingPeerIsNotSentTo() throws Exception {
    readAccess();
    Application app = RuntimeEnvironment.getApplication();
    file("DCIM/Camera/beach.jpg", 3000);
    file("DCIM/Camera/hills.jpg", 5192);
    ShareiTActivity shareIt = Robolectric.buildActivity(ShareiTActivity.class).setup().get();
    Steps.idle();
    // Saves without typing a name first.
    shareIt.findViewById(R.id.tv_save_proceed).performClick();
    Steps.idle();
    shareIt.findViewById(R.id.rlsendButtonLayout).performClick();
    SenderActivity sender = Screens.next(shareIt, SenderActivity.class);
    photos(sender);
    // nothing picked: no send bar, and a tap on it sends nothing
    assertEquals("Tap files to select them", Screens.texts(sender.findViewById(R.id.tv_toolbar_title)));
    sender.findViewById(R.id.ll_bottom_menu).performClick();
    // No intent is queued, so no sending screen was started.
    assertNull(shadowOf(sender).getNextStartedActivity());

    SendingFilesActivity sending = Robolectric.buildActivity(SendingFilesActivity.class).setup().get();
    // The INVITED status marks this peer as busy, and a tap on it is expected to show the busy
    // toast.
    WifiDirectStandIn.inRange("Busy phone", "02:00:00:00:00:03", WifiP2pDevice.INVITED);
    WifiDirectStandIn.inRange("Refusing phone", "02:00:00:00:00:04", WifiP2pDevice.AVAILABLE);
    app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    Steps.idle();
    RecyclerView peers = sending.findViewById(R.id.rv_peer_list);
    Screens.tapRow(peers, "Busy phone");
    assertEquals("That phone is busy. Try again.", ShadowToast.getTextOfLatestToast());
    // The next manager action fails with BUSY, so connecting to the refusing peer shows the
    // failure text with the BUSY code appended, and the sending screen finishes.
    shadowOf(p2p(sending)).setNextActionFailure(WifiP2pManager.BUSY);
    Screens.tapRow(peers, "Refusing phone");
    assertEquals("Connection Failure" + WifiP2pManager.BUSY, ShadowToast.getTextOfLatestToast());
    assertTrue(sending.isFinishing());
  }

  /** A phone whose Wi-Fi Direct has no call that names it. */
  @Implements(WifiP2pManager.class)
  public static class NoNamingCall extends WifiDirectStandIn {
    @Implementation
    @Override
    protected void setDeviceName(WifiP2pManager.Channel channel, String name, WifiP2pManager.ActionListener listener) {
      throw new UnsupportedOperationException("setDeviceName");
    }
  }

  @Test
  @Config(shadows = NoNamingCall.class)
  public void aPhoneThatCantBeNamedGoesOnToSendOrReceive() {
    ShareiTActivity shareIt = Robolectric.buildActivity(ShareiTActivity.class).setup().get();
    Steps.idle();
    shareIt.findViewById(R.id.tv_save_proceed).performClick();
    Steps.idle();
    // After saving, the main layout shows and the name entry hides, so the exception from the
    // naming call did not stop the flow.
    assertEquals(View.VISIBLE, shareIt.findViewById(R.id.shareItMainLayout).getVisibility());
    assertEquals(View.GONE, shareIt.findViewById(R.id.shareItUserLayout).getVisibility());
  }
}
