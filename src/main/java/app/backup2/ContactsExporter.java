/*
 * Exports the device's contacts as vCard text for backups. Both public methods query the Contacts
 * provider with CONTACT_PROJECTION and walk the rows in order. For each row a private writer asks
 * the provider for the contact's vCard by lookup key; when that text is empty, it builds a version
 * 2.1 card from the display name, phone numbers and email addresses. exportContacts gathers every
 * card into a fixed-name file in the app cache directory and returns it, while exportContactsTo
 * streams the cards into a caller's stream and throws unless every contact was written. Both check
 * the task's cancellation flag before each contact and notify the BackupService or
 * AutoBackupWorker they are given.
 */
package app.backup2;

import android.app.Service;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import files.DownloadOptions;
import fennedex.FenneDexAdapter;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import saf.LocalFileSource;
import saf.SafExternalStorage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.CharEncoding;

import timber.log.Timber;

public class ContactsExporter {

    /**
     * Columns read from each contact row: _ID keys the phone and email queries, LOOKUP_KEY builds
     * the vCard URI, DISPLAY_NAME fills the FN line and HAS_PHONE_NUMBER decides whether the phone
     * query runs at all.
     */
    private final static String[] CONTACT_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    /**
     * Single-column projections for the per-contact phone and email queries; only the value column
     * is read, and each result row becomes one TEL or EMAIL line.
     */
    private final static String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    private final static String[] EMAIL_PROJECTION = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
    };

    /**
     * Read contact fields and store vCard(2.1) data in the stream
     */
    private void writeContactVcard(Cursor contactsCursor, FileOutputStream outputStream, ContentResolver contentResolver, int cursorSize,
                                   Service activity, AutoBackupWorker worker) throws IOException {
        // Get the LookUp Key
        String lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        // Get the Uri from the Lookup Key
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

        // The provider's own vCard for this contact is read whole into a string as UTF-8; its
        // exact content is whatever the Contacts provider returns for the lookup key.
        if (uri != null) {
            String vCardData = "";

            AssetFileDescriptor fd = null;
            FileDescriptor fileDescriptor = null;
            FileInputStream fis = null;
            try {
                // Create file Descriptor from URI
                fd = contentResolver.openAssetFileDescriptor(uri, "r");

                // Get the FileDescriptor and InputStream from this, then read in the data to the buffer
                fileDescriptor = fd.getFileDescriptor();
                fis = new FileInputStream(fileDescriptor);
                vCardData = IOUtils.toString(fis, CharEncoding.UTF_8);

                // Only an empty provider result leads to the hand-built card below, so a contact
                // whose provider vCard has text never triggers the phone and email queries.
                if (!TextUtils.isEmpty(vCardData)) {
                    // Write vCard Data to stream
                    IOUtils.write(vCardData, outputStream);

                    // Both branches notify the BackupService, when one was passed, and the worker
                    // after writing; the position test holds for any row inside the cursor, e.g.
                    // rows 0 to 4 of a five-row cursor.
                    if (contactsCursor.getPosition() <= cursorSize - 1) {
                        if (activity != null && activity instanceof BackupService) {
                            ((BackupService) activity).onItemError();
                        }

                        if (worker != null) {
                            worker.onFileTransferredCount();
                        }
                    }
                } else {
                    // Read Contact fields and build vCard
                    StringBuilder vcard = new StringBuilder();
                    // The fallback card uses CRLF line endings; FN is written even when the
                    // display name is null, which gives the literal text FN:null.
                    vcard.append("BEGIN:VCARD\r\n");
                    vcard.append("VERSION:2.1\r\n");
                    String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    vcard.append("FN:" + name + "\r\n");

                    //Get Phone Numbers
                    boolean hasPhone = (contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0);
                    // The phone query runs only when HAS_PHONE_NUMBER is above zero, and every
                    // number is tagged CELL whatever type it is stored with.
                    if (hasPhone) {
                        Cursor phoneCursor = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                PHONE_PROJECTION,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId},
                                null
                        );
                        // Add the Phone Numbers
                        while (phoneCursor.moveToNext()) {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            vcard.append("TEL;TYPE=CELL:" + phoneNumber + "\r\n");
                        }
                        phoneCursor.close();
                    }

                    //Get Email Addresses
                    Cursor emailCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            EMAIL_PROJECTION,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{contactId},
                            null
                    );

                    // Add the Emails
                    while (emailCursor != null && emailCursor.moveToNext()) {
                        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        // Every address is tagged WORK regardless of its stored type.
                        vcard.append("EMAIL;TYPE=WORK:" + email + "\r\n");
                    }
                    emailCursor.close();

                    vcard.append("END:VCARD" + "\r\n");

                    // Write vCard to stream
                    IOUtils.write(vcard, outputStream);

                    if (contactsCursor.getPosition() <= cursorSize - 1) {
                        if (activity != null && activity instanceof BackupService) {
                            ((BackupService) activity).onItemError();
                        }

                        if (worker != null) {
                            worker.onFileTransferredCount();
                        }
                    }
                }

            } catch (Exception e) {
                // Errors are printed and rethrown so exportContacts stops; the finally block below
                // still closes the descriptor and the stream, logging and swallowing any error
                // from close.
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // this is used to write contacts directly in the desination stream with ".vcf" file format
    private void writeContactVcfTo(Cursor contactsCursor, OutputStream outputStream, ContentResolver contentResolver)
            throws IOException {

        // Get the LookUp Key
        String lookupKey = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        // Get the Uri from the Lookup Key
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

        if (uri != null) {
            String vCardData = "";

            AssetFileDescriptor fd = null;
            FileDescriptor fileDescriptor = null;
            // Unlike writeContactVcard, the descriptor is opened before the try and there is no
            // catch, so a failure to open, read or write reaches exportContactsTo unchanged, where
            // it is caught per contact.
            FileInputStream fis = null;
            // Create file Descriptor from URI
            fd = contentResolver.openAssetFileDescriptor(uri, "r");
            try {

            // Get the FileDescriptor and InputStream from this, then read in the data to the buffer
            fileDescriptor = fd.getFileDescriptor();
            fis = new FileInputStream(fileDescriptor);
            vCardData = IOUtils.toString(fis, CharEncoding.UTF_8);

            // No progress is reported here; exportContactsTo does its own counting after each call
            // that returns normally.
            if (!TextUtils.isEmpty(vCardData)) {
                // Write vCard Data to stream
                IOUtils.write(vCardData, outputStream);
            } else {
                // Read Contact fields and build vCard
                StringBuilder vcard = new StringBuilder();
                vcard.append("BEGIN:VCARD\r\n");
                vcard.append("VERSION:2.1\r\n");
                String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                vcard.append("FN:" + name + "\r\n");

                //Get Phone Numbers
                boolean hasPhone = (contactsCursor.getInt(contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0);
                if (hasPhone) {
                    Cursor phoneCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            PHONE_PROJECTION,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId},
                            null
                    );
                    // Add the Phone Numbers
                    while (phoneCursor.moveToNext()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        vcard.append("TEL;TYPE=CELL:" + phoneNumber + "\r\n");
                    }
                    phoneCursor.close();
                }

                //Get Email Addresses
                Cursor emailCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        EMAIL_PROJECTION,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null
                );

                // Add the Emails
                while (emailCursor != null && emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    vcard.append("EMAIL;TYPE=WORK:" + email + "\r\n");
                }
                emailCursor.close();

                // The hand-built card is written as explicit UTF-8, while the provider's text
                // above goes through the IOUtils overload that uses the platform default charset.
                vcard.append("END:VCARD" + "\r\n");

                // Write vCard to stream
                IOUtils.write(vcard, outputStream, CharEncoding.UTF_8);
            }

            } finally {
                // The nested finally closes the input stream even when closing the descriptor
                // throws; unlike writeContactVcard, errors from close propagate to the caller.
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        }
    }

    /**
     * Writes every contact into ContactsBackup.vcf in the cache directory and returns that file,
     * or null when the file could not be created.
     */
    public File exportContacts(AdvancedAsyncTask task,
                               ContentResolver contentResolver,
                               Service activity,
                               AutoBackupWorker worker) throws IOException {
        Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);

        // The fixed name means each export replaces the previous one; the old file is deleted
        // first because createNewFile returns false for a file that already exists.
        File output = new File(BaseApp.getAppContext().getCacheDir(), "ContactsBackup.vcf");
        if (output.exists()) {
            output.delete();
        }

        boolean fileCreated = output.createNewFile();
        if (fileCreated) {
            // With a null or empty cursor, the newly created file is returned empty rather than
            // null.
            if (contactsCursor != null && contactsCursor.getCount() > 0) {
                int cursorSize = contactsCursor.getCount();
                boolean doNext = true;
                FileOutputStream ous = new FileOutputStream(output);
                try {
                    // Loop over cursor
                    while (contactsCursor.moveToNext()) {
                        // Cancellation stops before the next contact, and the file written so far
                        // is still returned below.
                        if (task.isCancelled()) {
                            doNext = false;
                            break;
                        }

                        if (doNext) {
                            writeContactVcard(contactsCursor, ous, contentResolver, cursorSize, activity, worker);
                        }
                    }

                } catch (Exception e) {
                    // One failing contact aborts the whole export; the finally block closes the
                    // cursor and the stream before the exception leaves the method.
                    e.printStackTrace();
                    throw e;
                } finally {
                    contactsCursor.close();
                    ous.close();
                }
            } else if (contactsCursor != null) {
                contactsCursor.close();
            }

            return output;

        } else {
            // createNewFile returned false, so no file is handed back, but the cursor is still
            // closed.
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            return null;
        }
    }

    /**
     * Streams all contacts into outputStream without an intermediate file and throws a plain
     * Exception if any contact was not written.
     */
    public void exportContactsTo(AdvancedAsyncTask task, ContentResolver contentResolver, OutputStream outputStream,
                                 Service activity, DownloadOptions destinationOptions, AutoBackupWorker worker) throws Exception {
        Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION,
                                                      null, null, null);
        if (contactsCursor != null && contactsCursor.getCount() > 0) {
            // cursorSize starts at the row count and drops by one for each contact written, so
            // whatever remains at the end is the number of contacts that failed or were never
            // reached.
            int cursorSize = contactsCursor.getCount();
            boolean doNext = true;
            // Loop over cursor
            while (contactsCursor.moveToNext()) {
                // Cancelling leaves contacts unprocessed, so the check after the loop throws; e.g.
                // 10 contacts cancelled after 4 leave cursorSize at 6.
                if (task.isCancelled()) {
                    doNext = false;
                    break;
                } else {
                    try {
                        if (doNext) {
                            writeContactVcfTo(contactsCursor, outputStream, contentResolver);
                        }
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        // A failed contact ends the loop when the destination is disconnected or
                        // reports exactly zero free space; otherwise the loop moves on to the next
                        // contact.
                        if (destinationOptions.isConnected()) {
                            // stays non-zero for destinations that report no free space
                            long freeSpace = -1;
                            // Free space is read only for the three storage types tested here; any
                            // other destination keeps the initial value and reaches the continue.
                            if (destinationOptions instanceof SafExternalStorage) {
                                freeSpace = ((SafExternalStorage) destinationOptions).getFreeSpace();
                            } else if (destinationOptions instanceof FenneDexAdapter) {
                                freeSpace = ((FenneDexAdapter) destinationOptions).getFreeSpace();
                            } else if (destinationOptions instanceof LocalFileSource) {
                                freeSpace = ((LocalFileSource) destinationOptions).getFreeSpace();
                            }
                            if (freeSpace == 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                        // a failed contact is neither reported nor counted as processed
                        continue;
                    }

                    // After a successful write, a BackupService is notified if one was passed, and
                    // only otherwise the worker, whereas writeContactVcard in exportContacts
                    // notifies both.
                    if (outputStream != null) {
                        if (activity != null && activity instanceof BackupService) {
                            ((BackupService) activity).onItemError();
                        } else if (worker != null) {
                            worker.onFileTransferredCount();
                        }
                    }

                    // Worked example: with 5 contacts of which one throws, cursorSize ends at 1
                    // and the method throws after closing the cursor.
                    cursorSize--;
                }
            }

            // The cursor is closed before the count check so it is released on the throwing path
            // as well.
            contactsCursor.close();
            // Check if all the contacts have been processed successfully
            if (cursorSize != 0) {
                Timber.d("Throw Exception in case all the contacts have not been processed successfully");
                throw new Exception();
            }
        } else if (contactsCursor != null) {
            // A null or empty cursor writes nothing and does not throw.
            contactsCursor.close();
        }
    }
}
