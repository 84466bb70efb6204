/*
 * Writes one contact into a vCard file through DataManager.copyContact and reads it back with
 * importContacts. ContactsStandIn is registered as a content provider and seeded in a single batch
 * with a raw contact, a name row and a phone row. Each DataManager call is wrapped in
 * MiddleCloudTest.await, with the callback cast to the event type that call reports. The result
 * must be a CopiedFileEvent for the export and a FinishedContactRestoreEvent for the import. After
 * all raw contacts are deleted, the import must leave exactly one contact named Ann Lee with a
 * phone number.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static com.valtalix.mz.cloud.MiddleCloudTest.phoneUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FinishedContactRestoreEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.host.ContactsStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone's contacts to a vCard and back through the middle generation's data layer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleContactsTest {
  @Test
  public void contactsAreWrittenToAVCardAndReadBack() throws Exception {
    Robolectric.setupContentProvider(ContactsStandIn.class, ContactsStandIn.AUTHORITY);
    // Read and write for contacts, plus external storage, since the vCard is written to and read
    // from a folder there.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
    // Op 0 inserts the raw contact with a null account type; ops 1 and 2 get its new id through
    // withValueBackReference(…, 0).
    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
    // In a StructuredName row DATA1 is the display name; in a Phone row it is the number.
    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.Data.DATA1, "Ann Lee").build());
    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.Data.DATA1, "555-0100").build());
    // The batch runs in order, so op 0's id exists by the time the data rows are inserted.
    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    // The vCard's target folder is created up front under external storage.
    File folder = new File(Environment.getExternalStorageDirectory(), "Backup");
    folder.mkdirs();
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    DataManager data = DataManager.getInstance();
    // The cast through ISDCallback<?> turns await's callback into the typed callback that
    // copyContact takes.
    Object copied = await(cb -> data.copyContact(1, new FileMetadata(phoneUri(folder), folder), CopyOperationTransferStatusType.BACKUP,
        (ISDCallback<CopiedFileEvent>) (ISDCallback<?>) cb, activity, null));
    // String.valueOf puts whatever came back, null included, into the failure message.
    assertTrue(String.valueOf(copied), copied instanceof CopiedFileEvent);
    // The vCard is expected in the target folder under the name ContactsBackup.vcf.
    File vcf = new File(folder, "ContactsBackup.vcf");
    String card = new String(Files.readAllBytes(vcf.toPath()), "UTF-8");
    assertTrue(card, card.contains("FN:Ann Lee") && card.contains("555-0100"));

    // Every raw contact is removed, so the query below sees only what the import adds.
    resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
    Object restored = await(cb -> data.importContacts(vcf, resolver, (ISDCallback<FinishedContactRestoreEvent>) (ISDCallback<?>) cb, null));
    assertTrue(String.valueOf(restored), restored instanceof FinishedContactRestoreEvent);
    try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null)) {
      // One contact with that name and HAS_PHONE_NUMBER of 1 shows both data rows came back.
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Ann Lee", c.getString(0));
      assertEquals(1, c.getInt(1));
    }
  }
}
