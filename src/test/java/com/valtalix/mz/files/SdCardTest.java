package com.valtalix.mz.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import com.valtalix.mz.HostApp;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import album.FileItem;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import files.ResultCallback;
import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = com.valtalix.mz.host.MediaScannerStandIn.class)
public class SdCardTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A removable card in the slot, as the system lists it beside the phone's storage. */
  File insertCard() throws Exception {
    File card = tmp.newFolder("1A2B-3C4D");
    HostApp.insertSdCard(card);
    return card;
  }

  static FileItem await(java.util.function.Consumer<ResultCallback<FileItem>> call) {
    AtomicReference<Object> result = new AtomicReference<>();
    call.accept(new ResultCallback<FileItem>() {
      @Override public void onSuccess(FileItem f) { result.set(f); }
      @Override public void onError(TreeNode e) { result.set(e); }
    });
    Screens.waitUntil(() -> result.get() != null);
    assertTrue(result.get() instanceof TreeNode ? ((TreeNode) result.get()).getKey() : "no answer", result.get() instanceof FileItem);
    return (FileItem) result.get();
  }

  @Test
  public void theCardIsARootOfMyFilesWhoseFilesAreListedOpenedRenamedCopiedAndDeleted() throws Exception {
    File card = insertCard();
    Files.write(new File(card, "trip.txt").toPath(), "on the card".getBytes());
    DrawerActivity drawer = Screens.myFiles();
    Screens.tapRow(drawer.findViewById(R.id.gridLayout), "SD card");
    FolderContentActivity folder = Screens.next(drawer, FolderContentActivity.class);
    Screens.waitUntil(() -> Screens.texts(folder.findViewById(R.id.fragmentContainer)).contains("trip.txt"));
    assertTrue(Screens.texts(folder.findViewById(R.id.fragmentContainer)).contains("trip.txt"));

    Screens.tapRow(Screens.findList(folder.findViewById(R.id.fragmentContainer)), "trip.txt");
    com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity preview =
        Screens.next(folder, com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity.class);
    FileItem trip = (FileItem) preview.getIntent().getSerializableExtra("fileMetaData");
    assertEquals(new File(card, "trip.txt").getAbsolutePath(), trip.getUri().getPath());

    File phone = android.os.Environment.getExternalStorageDirectory();
    long block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
    org.robolectric.shadows.ShadowStatFs.registerStats(phone, (int) (phone.getTotalSpace() / block),
        (int) (phone.getFreeSpace() / block), (int) (phone.getUsableSpace() / block));
    StorageManager2 storage = StorageManager2.getInstance();
    FileItem cardRoot = storage.findRootOfType(StorageLocation.SDCARD);
    FileItem phoneRoot = storage.findRootOfType(StorageLocation.INTERNAL);
    saf.SafExternalStorage sd = (saf.SafExternalStorage) storage.getSourceAdapter(cardRoot);
    FileItem renamed = await(cb -> sd.renameFile(trip, "journey.txt", cb, folder));
    assertEquals("on the card", new String(Files.readAllBytes(new File(card, "journey.txt").toPath())));
    assertFalse(new File(card, "trip.txt").exists());

    net.sjava.advancedasynctask.AdvancedAsyncTask<Void, Void, Void> task = new net.sjava.advancedasynctask.AdvancedAsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... v) { return null; }
    };
    await(cb -> storage.getSourceAdapter(phoneRoot).copyFile(task, renamed, phoneRoot, cb, model.OperationType.USER, null, folder));
    File onPhone = new File(android.os.Environment.getExternalStorageDirectory(), "journey.txt");
    assertEquals("on the card", new String(Files.readAllBytes(onPhone.toPath())));
    File home = Screens.file("home.txt", "from the phone");
    FileItem homeItem = new album.LocalFileItem(
        new android.net.Uri.Builder().scheme("internal").path(home.getAbsolutePath()).build(), home);
    await(cb -> sd.copyFile(task, homeItem, cardRoot, cb, model.OperationType.USER, null, folder));
    assertEquals("from the phone", new String(Files.readAllBytes(new File(card, "home.txt").toPath())));

    await(cb -> sd.deleteFile(task, renamed, cb, folder));
    assertFalse(new File(card, "journey.txt").exists());
  }

  @Test
  public void theWalkthroughAsksThePickerForTheCardsRootAndClosesOnItsAnswer() throws Exception {
    File card = insertCard();
    DrawerActivity drawer = Screens.myFiles();
    com.valtalix.mz.appui.dialog.SafInfoDialog info = new com.valtalix.mz.appui.dialog.SafInfoDialog(drawer, card.getAbsolutePath());
    info.show();
    info.findViewById(R.id.go_to_settings).performClick();
    com.valtalix.mz.appui.activity.SAFWalkThroughActivity walkthrough =
        Screens.next(drawer, com.valtalix.mz.appui.activity.SAFWalkThroughActivity.class);
    org.robolectric.shadows.ShadowActivity.IntentForResult picker =
        org.robolectric.Shadows.shadowOf(walkthrough).getNextStartedActivityForResult();
    assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
    assertEquals("content://com.android.externalstorage.documents/document/1A2B-3C4D%3A%2F",
        String.valueOf(picker.intent.getParcelableExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI)));
    org.robolectric.Shadows.shadowOf(walkthrough).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
        new android.content.Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents", "1A2B-3C4D:")));
    assertTrue(walkthrough.isFinishing());
  }
}
