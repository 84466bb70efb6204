/*
 * Checks through the screens, as a user drives them, that a removable card given to HostApp shows
 * up as a root of My Files beside Phone. The first test lists, opens, renames, copies both ways
 * and deletes a file on the card, waiting on the file system after each step because the work runs
 * off the main looper. The second checks that the storage access walkthrough asks the document
 * picker for the card's root and closes once it answers. Copies and the delete run through
 * Screens.transfer, whose service the After method stops.
 */
package com.valtalix.mz.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.filepreview.AppZipDocumentMiscActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import album.FileItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdCardTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A removable card in the slot, as the system lists it beside the phone's storage. */
  File insertCard() throws Exception {
    // The folder's name serves as the card's volume name: the second test expects it inside the
    // picker's initial URI and sends it back in the tree URI.
    File card = tmp.newFolder("1A2B-3C4D");
    HostApp.insertSdCard(card);
    return card;
  }

  /**
   * Screens keeps the last transfer service in a static field, so it is destroyed here even when a
   * test fails midway; with none started, endTransfer only clears the field.
   */
  @After
  public void endTheTransfer() {
    Screens.endTransfer();
  }

  /** Opens the SD card from My Files once it lists the file. */
  private static FolderContentActivity openCard(String listed) {
    // Each call builds a new drawer, so a later step can reopen the card after an earlier screen
    // has moved on.
    DrawerActivity drawer = Screens.myFiles();
    Screens.tapRow(drawer.findViewById(R.id.gridLayout), "SD card");
    FolderContentActivity folder = Screens.next(drawer, FolderContentActivity.class);
    // Waits on every visible text under the fragment container; if the name never appears,
    // Screens.waitUntil returns after its 300 rounds without failing, and the next tap fails
    // instead.
    Screens.waitUntil(() -> Screens.texts(folder.findViewById(R.id.fragmentContainer)).contains(listed));
    return folder;
  }

  @Test
  public void theCardIsARootOfMyFilesWhoseFilesAreListedOpenedRenamedCopiedAndDeleted() throws Exception {
    File card = insertCard();
    Files.write(new File(card, "trip.txt").toPath(), "on the card".getBytes());
    FolderContentActivity folder = openCard("trip.txt");
    Screens.tapRow(Screens.list(folder), "trip.txt");
    // Tapping a plain file row starts the preview, which gets the file as the serializable
    // FileItem extra read below.
    AppZipDocumentMiscActivity preview = Screens.next(folder, AppZipDocumentMiscActivity.class);
    FileItem opened = (FileItem) preview.getIntent().getSerializableExtra("fileMetaData");
    assertEquals(new File(card, "trip.txt").getAbsolutePath(), opened.getUri().getPath());

    // The rename runs off the main thread, so the test polls for journey.txt before checking that
    // trip.txt has gone.
    Screens.moreAction(Screens.list(folder), "trip.txt", "Rename");
    Screens.typeName(folder, "journey.txt");
    Screens.waitUntil(() -> new File(card, "journey.txt").exists());
    assertFalse(new File(card, "trip.txt").exists());

    // A new card screen is opened so that its list shows the renamed file; endTransfer then drops
    // this copy's service before the next copy builds its own.
    copyTo(openCard("journey.txt"), "journey.txt", "Phone");
    Screens.waitUntil(() -> new File(Screens.storage(), "journey.txt").exists());
    assertEquals("on the card", new String(Files.readAllBytes(new File(Screens.storage(), "journey.txt").toPath())));
    Screens.endTransfer();

    // The reverse direction: a file written at the phone storage's root is copied from Phone's
    // root listing onto the card.
    Screens.file("home.txt", "from the phone");
    FolderContentActivity phone = Screens.openFolder();
    Screens.waitUntil(() -> Screens.texts(Screens.list(phone)).contains("home.txt"));
    copyTo(phone, "home.txt", "SD card");
    Screens.waitUntil(() -> new File(card, "home.txt").exists());
    assertEquals("from the phone", new String(Files.readAllBytes(new File(card, "home.txt").toPath())));
    Screens.endTransfer();

    FolderContentActivity again = openCard("journey.txt");
    Screens.moreAction(Screens.list(again), "journey.txt", "Delete");
    // Of all views in the confirm dialog whose text holds "Delete", the last one found in its view
    // tree is clicked as the button.
    java.util.ArrayList<android.view.View> delete = new java.util.ArrayList<>();
    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
        .findViewsWithText(delete, "Delete", android.view.View.FIND_VIEWS_WITH_TEXT);
    delete.get(delete.size() - 1).performClick();
    Screens.idle();
    // A delete also goes through the transfer screen and its service, so the file is only gone
    // once Screens.transfer has run them.
    Screens.transfer(again);
    Screens.waitUntil(() -> !new File(card, "journey.txt").exists());
    assertFalse(new File(card, "journey.txt").exists());
  }

  /** Selects the row, taps copy, picks the storage's root in the operation screen and confirms. */
  private static void copyTo(FolderContentActivity folder, String name, String storage) {
    // The long click selects the row, and the copy action then works on that selection.
    Screens.row(Screens.list(folder), name).performLongClick();
    Screens.idle();
    folder.findViewById(R.id.tv_copy).performClick();
    Screens.idle();
    com.valtalix.mz.appui.activity.FileOperationActivity pick =
        Screens.next(folder, com.valtalix.mz.appui.activity.FileOperationActivity.class);
    Screens.tapRow(pick.findViewById(R.id.gridLayout), storage);
    FolderContentActivity dest = Screens.next(pick, FolderContentActivity.class);
    // Waits until the destination's list has an adapter before confirming; own looks outside the
    // fragment container because the list fragment may reuse the button's id.
    Screens.waitUntil(() -> Screens.list(dest) != null && Screens.list(dest).getAdapter() != null);
    Screens.own(dest, R.id.btnFileOperation).performClick();
    // Screens.transfer expects dest to have just started the FileTransferActivity.
    Screens.transfer(dest);
  }

  @Test
  public void theWalkthroughAsksThePickerForTheCardsRootAndClosesOnItsAnswer() throws Exception {
    File card = insertCard();
    DrawerActivity drawer = Screens.myFiles();
    // The dialog is built directly with the card's path rather than reached through a failed
    // write.
    com.valtalix.mz.appui.dialog.SafInfoDialog info = new com.valtalix.mz.appui.dialog.SafInfoDialog(drawer, card.getAbsolutePath());
    info.show();
    info.findViewById(R.id.go_to_settings).performClick();
    com.valtalix.mz.appui.activity.SAFWalkThroughActivity walkthrough =
        Screens.next(drawer, com.valtalix.mz.appui.activity.SAFWalkThroughActivity.class);
    org.robolectric.shadows.ShadowActivity.IntentForResult picker =
        org.robolectric.Shadows.shadowOf(walkthrough).getNextStartedActivityForResult();
    // The walkthrough must start the tree picker for a result, with an initial URI naming the root
    // of the card's volume, the ":/" after the volume name being percent-encoded.
    assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
    assertEquals("content://com.android.externalstorage.documents/document/1A2B-3C4D%3A%2F",
        String.valueOf(picker.intent.getParcelableExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI)));
    // Answering RESULT_OK with the tree URI of that volume's root must make the walkthrough
    // finish.
    org.robolectric.Shadows.shadowOf(walkthrough).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
        new android.content.Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents", "1A2B-3C4D:")));
    assertTrue(walkthrough.isFinishing());
  }
}
