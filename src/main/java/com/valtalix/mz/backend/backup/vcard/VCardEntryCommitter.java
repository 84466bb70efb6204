package com.valtalix.mz.backend.backup.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Adds each contact read from a vCard to the phone's contacts, as a raw contact with its name,
 * phone number and e-mail rows, and keeps the uris of the raw contacts it made.
 */
public class VCardEntryCommitter {
    private final ContentResolver contentResolver;
    private final ArrayList<Uri> createdUris = new ArrayList<>();

    public VCardEntryCommitter(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void onEntryCreated(String name, List<String> phones, List<String> emails) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        if (name != null) ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name));
        for (String phone : phones) ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone));
        for (String email : emails) ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email));
        try {
            ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            createdUris.add(results[0].uri);
        } catch (Exception e) {
            Timber.e(e, "onEntryCreated");
        }
    }

    private static ContentProviderOperation data(String mimeType, String value) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(ContactsContract.Data.DATA1, value).build();
    }

    public ArrayList<Uri> getCreatedUris() {
        return createdUris;
    }
}
