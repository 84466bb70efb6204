/*
 * Reads a vCard file line by line and turns each BEGIN:VCARD to END:VCARD block into one raw
 * contact, with a data row for each name, phone or e-mail line inside it. importOneVCardFromSDCard
 * drives the parse and resets the counter, insert adds one data row under the raw contact created
 * for the current card, and getContactCount returns the count from the most recent run.
 */
package com.valtalix.mz.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Restores contacts from a vCard file (as VCardComposer writes them: name, phone numbers and
 * e-mail addresses) into the given account, or the phone's own when none is given.
 */
public class ImportVCard {
    private final Context mContext;
    private final String mPath;
    private final String mAccountName;
    private final String mAccountType;
    private int mContactCount;

    public ImportVCard(Context context, String path, String accountName, String accountType) {
        mContext = context;
        mPath = path;
        mAccountName = accountName;
        mAccountType = accountType;
    }

    /** True when the whole file was read; each vCard in it becomes one contact. */
    public boolean importOneVCardFromSDCard() {
        // The count is reset on each run, so it only reflects the latest import.
        mContactCount = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(mPath), "UTF-8"))) {
            Uri rawContact = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("BEGIN:VCARD")) {
                    ContentValues v = new ContentValues();
                    v.put(ContactsContract.RawContacts.ACCOUNT_NAME, mAccountName);
                    v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, mAccountType);
                    // If the provider returns null, rawContact stays null, so the card's lines are
                    // skipped and the card is not counted.
                    rawContact = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, v);
                } else if (line.equals("END:VCARD")) {
                    // Only cards whose raw contact was created are counted, and an END with no
                    // open card changes nothing.
                    if (rawContact != null) mContactCount++;
                    rawContact = null;
                } else if (rawContact != null) {
                    int colon = line.indexOf(':');
                    // Lines without a colon carry no property and are ignored.
                    if (colon < 0) continue;
                    // Only the first colon splits the line, and parameters after the first
                    // semicolon are dropped. For example, "TEL;TYPE=CELL:555" gives the key TEL
                    // and the value 555.
                    String key = line.substring(0, colon).split(";")[0];
                    String value = line.substring(colon + 1);
                    if (key.equals("FN")) {
                        insert(rawContact, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, value);
                    } else if (key.equals("TEL")) {
                        insert(rawContact, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Phone.NUMBER, value);
                    } else if (key.equals("EMAIL")) {
                        insert(rawContact, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                                ContactsContract.CommonDataKinds.Email.ADDRESS, value);
                    }
                }
            }
            // A card still open at end of file has already been inserted but is not counted.
            return true;
        } catch (IOException e) {
            // Any IOException, including a missing file, ends the import, but contacts inserted
            // before it remain.
            return false;
        }
    }

    private void insert(Uri rawContact, String mimeType, String column, String value) {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues v = new ContentValues();
        // The raw contact id is the last segment of the Uri returned by the insert, so
        // ".../raw_contacts/42" gives 42.
        v.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawContact.getLastPathSegment()));
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        v.put(column, value);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    public int getContactCount() {
        return mContactCount;
    }
}
