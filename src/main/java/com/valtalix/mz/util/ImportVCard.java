package com.valtalix.mz.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a vCard file written by ExportVCard and adds each card (its name, phone numbers and email
 * addresses) as a new contact of the given account, or of the phone when the account is null.
 */
public class ImportVCard {
    private static final String TAG = "ImportVCard";

    private final Context mContext;
    private final String mFilePath;
    private final String mAccountName;
    private final String mAccountType;
    private int mContactCount;

    public ImportVCard(Context context, String filePath, String accountName, String accountType) {
        mContext = context;
        mFilePath = filePath;
        mAccountName = accountName;
        mAccountType = accountType;
    }

    /** True when every card of the file was added; getContactCount then tells how many. */
    public boolean importOneVCardFromSDCard() {
        mContactCount = 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFilePath), "UTF-8"))) {
            int first = 0;
            String pending = reader.readLine();
            while (pending != null) {
                StringBuilder line = new StringBuilder(pending);
                // a line that starts with a blank continues the one before it
                while ((pending = reader.readLine()) != null && pending.startsWith(" ")) {
                    line.append(pending.substring(1));
                }
                int colon = line.indexOf(":");
                if (colon < 0) {
                    continue;
                }
                // the name before its parameters: "TEL;TYPE=CELL" is a TEL
                String field = line.substring(0, colon).toUpperCase().split(";")[0];
                String value = line.substring(colon + 1).trim();
                if (field.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
                    first = ops.size();
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, mAccountType)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, mAccountName).build());
                    mContactCount++;
                } else if (field.equals("FN")) {
                    ops.add(data(first, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, value));
                } else if (field.equals("TEL")) {
                    ops.add(data(first, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, value));
                } else if (field.equals("EMAIL")) {
                    ops.add(data(first, CommonDataKinds.Email.CONTENT_ITEM_TYPE, value));
                }
            }
            if (!ops.isEmpty()) {
                mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            mContactCount = 0;
            return false;
        }
    }

    public int getContactCount() {
        return mContactCount;
    }

    private static ContentProviderOperation data(int rawContact, String mimeType, String value) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(ContactsContract.Data.DATA1, value).build();
    }
}
