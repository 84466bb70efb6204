/*
 * Backs up one phone contact as a vCard to the inserted SD card, then restores it after all
 * contacts are deleted. SdCardVolume supplies the card, and BackupRun adds the contact, runs the
 * backup and drives the restore screens. The card file is checked for the name and the cell
 * number. After the restore, the contacts provider must hold exactly that one contact, with a
 * phone number.
 */
package com.valtalix.mz.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;


import com.valtalix.mz.BaseApp;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.backup2.AppPreferences;
import model.BackupMode;
import model.FileCategory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class ContactsBackupTest {

  @Test
  public void contactsAreExportedAsVCardAndImportedBackOnRestore() throws Exception {
    BackupRun.grantAllFilesAccess();
    File sd = SdCardVolume.insert();
    Application app = (Application) BaseApp.getAppContext();
    // Both contact permissions are granted: reading for the export and writing for the import on
    // restore.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    ContentResolver resolver = app.getContentResolver();
    BackupRun.addAnnLee(resolver);

    // Only the Contacts category is switched on for manual backups, set in preferences rather than
    // on the settings screen.
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.CONTACTS, true);
    BackupRun.backUpToSdCard();
    String card = new String(Files.readAllBytes(
        new File(sd, "MemoryZone/Backup/Contacts/ContactsBackup.vcf").toPath()), "UTF-8");
    // The card text is the failure message, so a miss shows what was actually written.
    assertTrue(card, card.contains("FN:Ann Lee") && card.contains("TEL;TYPE=CELL:555-0100"));

    // Every raw contact is removed, so anything counted below comes from the restore.
    resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
    RestoreProcessActivity process =
        BackupRun.restore(BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get()));
    // Screen texts are joined with '|', and only the start of the joined string is compared.
    assertTrue(Steps.texts(process), Steps.texts(process).startsWith("Restore complete|Your items were restored|Done|"));

    try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null)) {
      // A count of one also shows the contact was imported once, not twice.
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Ann Lee", c.getString(0));
      // HAS_PHONE_NUMBER of 1 shows the phone row came back along with the name.
      assertEquals(1, c.getInt(1));
    }
  }
}
