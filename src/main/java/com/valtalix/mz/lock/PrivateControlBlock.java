/*
 * Holds one fixed-size 512-byte record that sits near the end of a private file and stores an
 * encrypted check phrase, an encrypted random pass phrase, a question and an answer. Setters fill
 * length-prefixed fields at fixed offsets, updateToFile or appendToFile writes the record with
 * zero padding, and readFromFile loads it back after checking the "M3CB" header. The buffer is
 * single-use: a successful write or a failed read sets it to null, after which the getters return
 * null and the setters' asserts fail. mType chooses where the record goes inside its 1536-byte
 * tail region.
 */
package com.valtalix.mz.lock;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import junit.framework.Assert;

public class PrivateControlBlock {
    /**
     * Tail sizes: legacy files end with 512 bytes and newer files with 1536 bytes. CB1 starts 1536
     * bytes before the end of the file and CB2 starts 512 bytes before it.
     */
    public final static int LEGACY_CB_LENGTH = 512;
    public final static int NEW_CB_LENGTH = 1536;
    public final static int EOF_OFFSET_CB1 = 1536;
    public final static int EOF_OFFSET_CB2 = 512;

    /**
     * Block layout kinds stored in mType; only TYPE_CB1 and TYPE_CB2 change how updateToFile pads
     * the record.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_CB1 = 1;
    public final static int TYPE_CB2 = 2;
    public final static int TYPE_LEGACY = 3;

    public static final int BUFFER_LENGTH = 512;

    /**
     * Owned by this object until a write consumes it. It is null after a successful write or a
     * failed read.
     */
    private byte[] mBuffer = null;
    private int mType = TYPE_NONE;

    private static final int MAXLEN_ENCCRYPTED_CHECK_PHRASE = 64;
    private static final int MAXLEN_ENCCRYPTED_RANDOM_PASS_PHRASE = 64;
    private static final int MAXLEN_QUESTION = 128;
    private static final int MAXLEN_ANSWER = 128;
    private static final String M3CB_HEADER = "M3CB";
    private static final int MAXLEN_M3CB_HEADER = M3CB_HEADER.getBytes().length;

    /**
     * The length bytes sit at 8 to 11 and the data at 16, 80, 144 and 272. The answer's 128-byte
     * slot ends at 400, which fits inside the 512-byte buffer.
     */
    private static final int OFFSET_ENCRYPTED_CHECK_PHRASE_LENGTH = 8;
    private static final int OFFSET_ENCRYPTED_CHECK_PHRASE = 16;
    private static final int OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE_LENGTH = 9;
    private static final int OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE = 80;
    private static final int OFFSET_QUESTION_LENGTH = 10;
    private static final int OFFSET_QUESTION = 144;
    private static final int OFFSET_ANSWER_LENGTH = 11;
    private static final int OFFSET_ANSWER = 272;

    public PrivateControlBlock() {
        mBuffer = new byte[BUFFER_LENGTH];
    }

    /**
     * Copies the 4 header bytes to offset 0. Both write methods call it so the written record
     * always passes readFromFile's header check.
     */
    public void setHeader() {
        System.arraycopy(M3CB_HEADER.getBytes(), 0, mBuffer, 0, MAXLEN_M3CB_HEADER);
    }

    public void setEncryptedCheckPhrase(byte[] encryptedCheckPhrase) {
        Assert.assertTrue(mBuffer != null);
        Assert.assertTrue(encryptedCheckPhrase != null);
        // Each setter requires a length below its slot size, so at most 63 bytes here. That keeps
        // the length byte non-negative, and the data cannot overrun into the next field.
        Assert.assertTrue(encryptedCheckPhrase.length < MAXLEN_ENCCRYPTED_CHECK_PHRASE);
        mBuffer[OFFSET_ENCRYPTED_CHECK_PHRASE_LENGTH] = (byte) encryptedCheckPhrase.length;
        System.arraycopy(encryptedCheckPhrase, 0, mBuffer, OFFSET_ENCRYPTED_CHECK_PHRASE,
                encryptedCheckPhrase.length);
    }

    public void setEncryptedRandomPassPhrase(byte[] encryptedRandomPassPhrase) {
        Assert.assertTrue(mBuffer != null);
        Assert.assertTrue(encryptedRandomPassPhrase != null);
        Assert.assertTrue(encryptedRandomPassPhrase.length < MAXLEN_ENCCRYPTED_RANDOM_PASS_PHRASE);
        mBuffer[OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE_LENGTH] = (byte) encryptedRandomPassPhrase.length;
        System.arraycopy(encryptedRandomPassPhrase, 0, mBuffer, OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE,
                encryptedRandomPassPhrase.length);
    }

    public void setQuestion(byte[] question) {
        Assert.assertTrue(mBuffer != null);
        Assert.assertTrue(question != null);
        Assert.assertTrue(question.length < MAXLEN_QUESTION);
        mBuffer[OFFSET_QUESTION_LENGTH] = (byte) question.length;
        System.arraycopy(question, 0, mBuffer, OFFSET_QUESTION, question.length);
    }

    public void setAnswer(byte[] answer) {
        Assert.assertTrue(mBuffer != null);
        Assert.assertTrue(answer != null);
        Assert.assertTrue(answer.length < MAXLEN_ANSWER);
        mBuffer[OFFSET_ANSWER_LENGTH] = (byte) answer.length;
        System.arraycopy(answer, 0, mBuffer, OFFSET_ANSWER, answer.length);
    }

    /**
     * Overwrites the record at oldOffsetFromEof bytes before the end of the file and returns true
     * only after the bytes are written and synced to disk. A file no longer than the offset is
     * left untouched and the method returns false.
     */
    public boolean updateToFile(String privateFilePath, int oldOffsetFromEof) {
        setHeader();
        boolean success = false;
        RandomAccessFile file = null;

        File privateFile = new File(privateFilePath);
        if (privateFile.length() > oldOffsetFromEof) {
            try { // update existing private control block
                file = new RandomAccessFile(privateFile, "rwd");
                file.seek(privateFile.length() - oldOffsetFromEof);
                // With 1024 zero bytes of padding, the region written for CB1 or CB2 is 1024 + 512
                // = 1536 bytes. For example, with a 10000-byte file, offset 1536 and type CB1, the
                // record goes at 8464 and padding fills 8976 to 9999.
                byte[] padding = new byte[512 * 2];
                if (getType() == TYPE_CB2) {
                    file.write(padding);
                }
                file.write(mBuffer);
                if (getType() == TYPE_CB1) {
                    file.write(padding);
                }
                // Nulling the buffer marks that both writes finished; the finally block uses this
                // to decide whether to sync and report success.
                mBuffer = null; // consumed
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (file != null) {
                    try {
                        if (mBuffer == null) {
                            // make sure data are flushed on the disk
                            file.getFD().sync();
                            success = true;
                        }
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Adds 1024 zero bytes and then the record at the end of the file, so the new 1536-byte tail
     * has the record in its last 512 bytes, where EOF_OFFSET_CB2 expects it.
     */
    public boolean appendToFile(String privateFilePath) {
        setHeader();
        boolean success = false;
        RandomAccessFile file = null;

        File privateFile = new File(privateFilePath);
        try { // append new private control block
            file = new RandomAccessFile(privateFile, "rwd");
            file.seek(privateFile.length());
            // always write padding and new private control block
            byte[] padding = new byte[512 * 2];
            file.write(padding);
            file.write(mBuffer);
            mBuffer = null; // consumed
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    if (mBuffer == null) {
                        // make sure data are flushed on the disk
                        file.getFD().sync();
                        success = true;
                    }
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Loads 512 bytes starting offsetFromEof bytes before the end of the file and keeps them only
     * if they begin with the header. The target buffer must still exist, so this must run before
     * any successful write on the same object.
     */
    public boolean readFromFile(String privateFilePath, int offsetFromEof) {
        Log.e("lockdebug", "readFromFile 1");
        boolean success = false;
        RandomAccessFile file = null;

        File privateFile = new File(privateFilePath);
        Log.e("lockdebug", "readFromFile privateFile = " + privateFile.getAbsolutePath());
        if (privateFile.length() > offsetFromEof) {
            Log.e("lockdebug", "readFromFile 2");
            try {
                Log.e("lockdebug", "readFromFile 3");
                file = new RandomAccessFile(privateFile, "rwd");
                file.seek(privateFile.length() - offsetFromEof);
                file.read(mBuffer);
                success = true;
                Log.e("lockdebug", "readFromFile 4");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // check if the content is valid
        if (success) {
            // Each of the 4 header bytes must match; any mismatch rejects the whole record.
            for (int i = 0; i < MAXLEN_M3CB_HEADER; i++) {
                if (mBuffer[i] != M3CB_HEADER.getBytes()[i]) {
                    Log.e("lockdebug", "readFromFile 5");
                    success = false;
                }
            }
        }

        // Dropping the buffer on failure makes the getters return null rather than stale or
        // partial data.
        if (!success) {
            mBuffer = null;
        }

        return success;
    }

    /**
     * Returns a copy of exactly as many bytes as the stored length byte records, or null when no
     * valid buffer is held.
     */
    public byte[] getEncryptedCheckPhrase() {
        byte[] encryptedCheckPhrase = null;
        if (mBuffer != null) {
            int length = (int) mBuffer[OFFSET_ENCRYPTED_CHECK_PHRASE_LENGTH];
            encryptedCheckPhrase = new byte[length];
            System.arraycopy(mBuffer, OFFSET_ENCRYPTED_CHECK_PHRASE, encryptedCheckPhrase, 0, length);
        }
        return encryptedCheckPhrase;
    }

    public byte[] getEncryptedRandomPassPhrase() {
        byte[] encryptedRandomPassPhrase = null;
        if (mBuffer != null) {
            int length = (int) mBuffer[OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE_LENGTH];
            encryptedRandomPassPhrase = new byte[length];
            System.arraycopy(mBuffer, OFFSET_ENCRYPTED_RANDOM_PASS_PHRASE, encryptedRandomPassPhrase, 0, length);
        }
        return encryptedRandomPassPhrase;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * For example, TYPE_CB2 gives 1536, TYPE_LEGACY gives 512, and TYPE_NONE or any unknown value
     * gives 0.
     */
    public static int getBlockLength(int blockType) {
        int blockLength = 0;
        switch (blockType) {
        case TYPE_CB1:
        case TYPE_CB2:
            blockLength = PrivateControlBlock.NEW_CB_LENGTH;
            break;
        case TYPE_LEGACY:
            blockLength = PrivateControlBlock.LEGACY_CB_LENGTH;
            break;
        default:
            break;
        }
        return blockLength;
    }

}
