/*
 * Backs up device contacts as vCard text. One path streams each contact into a caller's output
 * stream and throws unless every contact was written. The other writes all contacts into
 * ContactsBackup.vcf in the cache directory and returns that file. Both read the contacts table
 * through CONTACTS_PROJECTION and ask the provider for each contact's vCard by lookup key. When
 * that vCard is empty, they assemble a minimal version 2.1 card from the name, phone and email
 * rows. Progress is reported to a BackupService through setFileTransferContacts.
 */
package com.valtalix.mz.utils;

import android.app.Service;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.core.FenneDexAdapter;
import com.valtalix.mz.backend.core.phone.ExternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;
import com.valtalix.mz.backend.interfaces.IAdapter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class ContactUtils {

    /**
     * Per-contact reads use getColumnIndex on these columns, so each column read there must stay
     * in this projection.
     */
    private static final String[] CONTACTS_PROJECTION =
            new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };
    private static final String[] PHONE_PROJECTION =
            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
    private static final String[] EMAIL_PROJECTION =
            new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS};

    /**
     * Counts down from the cursor's row count, one per contact written, and throws if anything is
     * left. With 5 contacts and one failure while the adapter still has space, the count ends at 1
     * and the call throws. A cancel part-way also throws. A null or empty cursor leaves the count
     * at 0, so nothing is thrown.
     */
    public void fetchAllContacts(
            AdvancedAsyncTask asyncTask,
            ContentResolver contentResolver,
            OutputStream mFileOutputStream,
            Service service,
            IAdapter iAdapter)
            throws Exception {
        Cursor mCursor =
                contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);

        int totalCount = 0;

        if (mCursor != null && mCursor.getCount() > 0) {
            totalCount = mCursor.getCount();

            while (mCursor.moveToNext()) {
                if (asyncTask.isCancelled()) {
                    break;
                }
                try {
                    fetchEachContact(mCursor, mFileOutputStream, contentResolver);
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();

                    // On a failure the loop stops if the adapter is unmounted. It also stops if
                    // the adapter is one of the three listed types and reports zero free space.
                    // Any other case skips the contact and moves on.
                    if (iAdapter.isMounted()) {
                        if(iAdapter instanceof ExternalPhoneStorageAdapter) {
                            if (((ExternalPhoneStorageAdapter) iAdapter).getAvailableSpace() == 0) {
                                break;
                            }
                        } else if(iAdapter instanceof FenneDexAdapter) {
                            if (((FenneDexAdapter) iAdapter).getAvailableSpace() == 0) {
                                break;
                            }
                        } else if(iAdapter instanceof PhoneStorageAdapter) {
                            if (((PhoneStorageAdapter) iAdapter).getAvailableSpace() == 0) {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                    // A failed contact is not counted as processed
                    continue;
                }
                // Progress is reported once per successfully written contact, and only when
                // writing to a stream for a BackupService.
                if (mFileOutputStream != null && service != null && service instanceof BackupService) {
                    ((BackupService) service).setFileTransferContacts();
                }

                totalCount--;
            }

            // The cursor is closed on both the non-empty and the empty path. It is not closed if
            // an exception escapes the loop.
            mCursor.close();
        } else if (mCursor != null) {
            mCursor.close();
        }

        if (totalCount != 0) {
            Timber.d("Throw Exception in case all the contacts have not been processed successfully");
            throw new Exception();
        }
    }

    /**
     * Unlike the file-based overload, this one lets every exception reach the caller's loop, which
     * decides whether to skip the contact or stop.
     */
    private void fetchEachContact(
            Cursor mCursor, OutputStream mFileOutputStream, ContentResolver contentResolver)
            throws Exception {
        String lookupKey =
                mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        Uri uri =
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

        if (uri != null) {
            // Opens the provider's vCard for this lookup key read-only. The whole card is then
            // read into memory as UTF-8 text.
            AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(uri, "r");

            FileDescriptor fdd = fd.getFileDescriptor();
            InputStream fis = new FileInputStream(fdd);
            try {

            String vCard = IOUtils.toString(fis, "UTF-8");

            // An empty vCard from the provider triggers the fallback that builds a minimal card
            // from the contact's own rows.
            if (TextUtils.isEmpty(vCard)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("BEGIN:VCARD\r\n");
                stringBuilder.append("VERSION:2.1\r\n");

                String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name =
                        mCursor.getString(
                                mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // A null display name is written literally as "FN:null".
                stringBuilder.append("FN:" + name + "\r\n");

                // Phone rows are queried only when HAS_PHONE_NUMBER is positive, and every number
                // is tagged TYPE=CELL.
                if (mCursor
                        .getInt(
                                mCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        > 0) {
                    Cursor pCur =
                            contentResolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    PHONE_PROJECTION,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null);
                    while (pCur.moveToNext()) {
                        String phoneNo =
                                pCur.getString(
                                        pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        stringBuilder.append("TEL;TYPE=CELL:" + phoneNo + "\r\n");
                    }
                    pCur.close();
                }
                // Email rows are queried for every contact, and every address is tagged TYPE=WORK.
                Cursor cursorEmail =
                        contentResolver.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                EMAIL_PROJECTION,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                new String[]{id},
                                null);

                while (cursorEmail != null && cursorEmail.moveToNext()) {
                    String email =
                            cursorEmail.getString(
                                    cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    stringBuilder.append("EMAIL;TYPE=WORK:" + email + "\r\n");
                }
                cursorEmail.close();
                stringBuilder.append("END:VCARD\r\n");

                // The built card is written as UTF-8. The provider's card below is written with
                // the platform default charset.
                IOUtils.write(stringBuilder, mFileOutputStream, "UTF-8");

            } else {
                IOUtils.write(vCard, mFileOutputStream);
            }

            } finally {
                // Both the descriptor and the input stream are closed even when reading or writing
                // throws.
                if (fd != null) fd.close();
                fis.close();
            }
        }
    }

    /**
     * Returns null when the cache file cannot be created. Otherwise it returns the file even if
     * the loop was cancelled, failed part-way or there were no contacts.
     */
    public File fetchAllContacts(
            AdvancedAsyncTask asyncTask, ContentResolver contentResolver, Service service) throws Exception {
        Cursor mCursor =
                contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);

        File tempFile = null;
        File cacheDir = BaseApp.getContext().getCacheDir();
        // The fixed name means each call replaces the previous backup file.
        tempFile = new File(cacheDir, "ContactsBackup.vcf");

        if (tempFile.exists()) {
            tempFile.delete();
        }

        boolean isFileExist = tempFile.createNewFile();

        if (isFileExist) {
            if (mCursor != null && mCursor.getCount() > 0) {
                int totalCount = mCursor.getCount();

                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                try {
                    // The loop runs over every contact in cursor order and passes the total count
                    // to the per-contact method for progress reporting.
                    while (mCursor.moveToNext()) {
                        if (asyncTask.isCancelled()) break;
                        fetchEachContact(mCursor, fileOutputStream, contentResolver, totalCount, service);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mCursor.close();
                    fileOutputStream.close();
                }


            } else if (mCursor != null) {
                mCursor.close();
            }
        } else {
            if (mCursor != null) mCursor.close();
            tempFile = null;
        }

        return tempFile;
    }

    /**
     * Catches and prints every exception, so a contact that fails to read or write is silently
     * left out of the file.
     */
    private void fetchEachContact(Cursor mCursor, FileOutputStream fileOutputStream, ContentResolver contentResolver, int totalCount, Service service) {
        String lookupKey =
                mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        Uri uri =
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        try {
            if (uri != null) {
                AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(uri, "r");

                FileDescriptor fdd = fd.getFileDescriptor();
                InputStream fis = new FileInputStream(fdd);
                try {

                String vCard = IOUtils.toString(fis, "UTF-8");

                if (!TextUtils.isEmpty(vCard)) {
                    IOUtils.write(vCard, fileOutputStream);
                    // Progress is reported for every position except the last. With 3 contacts,
                    // positions 0 and 1 report and position 2 does not, giving 2 calls.
                    if (mCursor.getPosition() < totalCount - 1 && service != null && service instanceof BackupService) {
                        ((BackupService) service).setFileTransferContacts();
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("BEGIN:VCARD\r\n");
                    stringBuilder.append("VERSION:2.1\r\n");

                    String id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name =
                            mCursor.getString(
                                    mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    stringBuilder.append("FN:" + name + "\r\n");

                    if (mCursor
                            .getInt(
                                    mCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                            > 0) {
                        Cursor pCur =
                                contentResolver.query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        PHONE_PROJECTION,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{id},
                                        null);
                        while (pCur.moveToNext()) {
                            String phoneNo =
                                    pCur.getString(
                                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            stringBuilder.append("TEL;TYPE=CELL:" + phoneNo + "\r\n");
                        }
                        pCur.close();
                    }
                    Cursor cursorEmail =
                            contentResolver.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    EMAIL_PROJECTION,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null);

                    while (cursorEmail != null && cursorEmail.moveToNext()) {
                        String email =
                                cursorEmail.getString(
                                        cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        stringBuilder.append("EMAIL;TYPE=WORK:" + email + "\r\n");
                    }
                    cursorEmail.close();
                    stringBuilder.append("END:VCARD\r\n");

                    // Written with the platform default charset, with no explicit encoding.
                    IOUtils.write(stringBuilder, fileOutputStream);
                    if (mCursor.getPosition() < totalCount - 1 && service != null && service instanceof BackupService) {
                        ((BackupService) service).setFileTransferContacts();
                    }
                }

                } finally {
                    if (fd != null) fd.close();
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
