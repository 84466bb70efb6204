/*
 * Turns each contact of the contacts provider into a vCard 3.0 text and passes it to every
 * registered handler in turn. A caller adds handlers, calls init to open a cursor over all
 * contacts ordered by id, then calls createOneEntry while isAfterLast is false, and finally calls
 * terminate. For each entry a second query collects that contact's phone and e-mail rows. Failures
 * of the query or of a handler leave a message in one shared error string that getErrorReason
 * reads.
 */
package com.valtalix.mz.util.vcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the phone's contacts as vCards (3.0), one entry at a time, to its handlers: the name,
 * phone numbers and e-mail addresses of each contact.
 */
public class VCardComposer {
    /** Receives each composed vCard. */
    public interface OneEntryHandler {
        /**
         * Returning false stops the entry: createOneEntry returns false at once, and later
         * handlers never see that vCard.
         */
        boolean onEntryCreated(String vcard);

        void onTerminate();
    }

    /** Writes the vCards to a stream, which terminate closes. */
    public class HandlerForOutputStream implements OneEntryHandler {
        private final OutputStream out;

        public HandlerForOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public boolean onEntryCreated(String vcard) {
            try {
                // The stream stays open across entries until onTerminate closes it.
                out.write(vcard.getBytes("UTF-8"));
                return true;
            } catch (IOException e) {
                // The inner class writes the outer composer's field, so getErrorReason reports
                // this failure.
                mErrorReason = "write failed: " + e.getMessage();
                return false;
            }
        }

        @Override
        public void onTerminate() {
            try {
                out.close();
            } catch (IOException e) {
                mErrorReason = "close failed: " + e.getMessage();
            }
        }
    }

    private final Context mContext;
    private final List<OneEntryHandler> mHandlers = new ArrayList<OneEntryHandler>();
    private Cursor mCursor;
    /**
     * Starts empty; each later failure overwrites it, so only the latest message is kept.
     */
    private String mErrorReason = "";

    public VCardComposer(Context context, String vcardType, boolean careHandlerErrors) {
        mContext = context;
    }

    public void addHandler(OneEntryHandler handler) {
        mHandlers.add(handler);
    }

    private Cursor queryContacts() {
        // Only the id and display name are fetched, so createOneEntry reads column 0 as the id and
        // column 1 as the name.
        return mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
                ContactsContract.Contacts._ID);
    }

    public boolean init() {
        mCursor = queryContacts();
        if (mCursor == null) {
            mErrorReason = "no contacts provider";
            return false;
        }
        // With no contacts the cursor is already after the last row, so isAfterLast is true at
        // once.
        mCursor.moveToFirst();
        return true;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Uses its own query, closed right away, so it works before init and leaves the main cursor
     * where it is.
     */
    public int getContactCount() {
        Cursor c = queryContacts();
        if (c == null) return 0;
        int n = c.getCount();
        c.close();
        return n;
    }

    public boolean isAfterLast() {
        // Also true before init and after terminate, so a loop on it ends.
        return mCursor == null || mCursor.isAfterLast();
    }

    public boolean createOneEntry() {
        // Needs init to have succeeded and isAfterLast to be false.
        long id = mCursor.getLong(0);
        StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String name = mCursor.getString(1);
        v.append("FN:").append(name == null ? "" : name).append("\r\n");
        // Only this contact's data rows are read; rows that are neither phone nor e-mail are
        // skipped.
        Cursor data = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
                ContactsContract.Data.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
        if (data != null) {
            while (data.moveToNext()) {
                String mime = data.getString(0);
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For example, "Ann" with one phone gives BEGIN, VERSION, FN:Ann, one TEL line
                    // and END, each ending in CRLF.
                    v.append("TEL:").append(data.getString(1)).append("\r\n");
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    v.append("EMAIL:").append(data.getString(1)).append("\r\n");
                }
            }
            data.close();
        }
        v.append("END:VCARD\r\n");
        // The cursor advances before the handlers run, so a refused entry is not built again on
        // the next call.
        mCursor.moveToNext();
        for (OneEntryHandler h : mHandlers) {
            if (!h.onEntryCreated(v.toString())) return false;
        }
        return true;
    }

    public void terminate() {
        // Handlers finish before the cursor closes; clearing it makes getCount 0 and isAfterLast
        // true.
        for (OneEntryHandler h : mHandlers) h.onTerminate();
        if (mCursor != null) mCursor.close();
        mCursor = null;
    }

    public String getErrorReason() {
        return mErrorReason;
    }
}
