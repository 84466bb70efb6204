// Stand-in for the USB dual drive's hardware (no device here): a USB mass-storage device over a local disk
// image. It answers the Bulk-Only Transport (31-byte CBW, data, 13-byte CSW) with the SCSI commands libaums sends
// (INQUIRY, TEST UNIT READY, READ CAPACITY, READ(10), WRITE(10), REQUEST SENSE) and the drive's security commands
// that commands.* implement (status 0xC0 0x45, settings page 0xD8, unlock 0xC1 0xE1), checking an unlock key
// against the key hash it stores. A blank image can be formatted FAT32 as a drive is sold.
package devices;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class UsbMassStorageStandIn {

    public static final int BLOCK_SIZE = 512;

    /** The drive a test has plugged in; the host's USB connection talks to it. */
    public static volatile UsbMassStorageStandIn attached;

    private final RandomAccessFile image;
    private final long blocks;
    private byte state = 0x00; // no lock
    private byte[] keyHash;
    private String salt = "";
    private int iterations;
    private String hint = "";
    private int failedUnlocks;

    private ByteBuffer pendingIn = ByteBuffer.allocate(0);
    private ByteBuffer pendingStatus = ByteBuffer.allocate(0);
    private byte[] outCommand;
    private int outTag;
    private ByteBuffer outData;

    public UsbMassStorageStandIn(File imageFile) throws IOException {
        image = new RandomAccessFile(imageFile, "rw");
        blocks = image.length() / BLOCK_SIZE;
    }

    /** Locks the drive with a password; only the SHA-256 of the key derived from it is kept. */
    public void setPassword(String salt, int iterations, String password, String hint) throws Exception {
        this.salt = salt;
        this.iterations = iterations;
        this.hint = hint;
        byte[] key = (salt + password).getBytes(StandardCharsets.UTF_16LE);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (int i = 0; i < iterations; i++) key = sha.digest(key);
        keyHash = sha.digest(key);
        state = 0x01;
    }

    public boolean isLocked() {
        return state == 0x01 || state == 0x06;
    }

    /** Host to device (bulk OUT): a command block, or the data a write command announced. */
    public synchronized int bulkOut(byte[] buffer, int offset, int length) throws IOException {
        if (outData != null) {
            int n = Math.min(length, outData.remaining());
            outData.put(buffer, offset, n);
            if (!outData.hasRemaining()) {
                byte status = receiveData(outCommand, outData.array());
                outData = null;
                queueStatus(outTag, status);
            }
            return n;
        }
        ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (length != 31 || cbw.getInt(0) != 0x43425355) return -1;
        int tag = cbw.getInt(4);
        int transferLength = cbw.getInt(8);
        boolean in = (cbw.get(12) & 0x80) != 0;
        byte[] cb = Arrays.copyOfRange(buffer, offset + 15, offset + 15 + cbw.get(14));
        if (transferLength > 0 && !in) {
            outCommand = cb;
            outTag = tag;
            outData = ByteBuffer.allocate(transferLength);
            return length;
        }
        byte[] reply = new byte[in ? transferLength : 0];
        byte status = answer(cb, reply);
        pendingIn = ByteBuffer.wrap(reply);
        queueStatus(tag, status);
        return length;
    }

    /** Device to host (bulk IN): reply data, then the status block. */
    public synchronized int bulkIn(byte[] buffer, int offset, int length) {
        ByteBuffer from = pendingIn.hasRemaining() ? pendingIn : pendingStatus;
        int n = Math.min(length, from.remaining());
        from.get(buffer, offset, n);
        return n;
    }

    private void queueStatus(int tag, byte status) {
        pendingStatus = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
        pendingStatus.putInt(0x53425355).putInt(tag).putInt(0).put(status);
        pendingStatus.flip();
    }

    private byte answer(byte[] cb, byte[] reply) throws IOException {
        ByteBuffer c = ByteBuffer.wrap(cb);
        switch (cb[0] & 0xFF) {
            case 0x12: // INQUIRY: direct-access block device
                if (reply.length > 4) reply[4] = 31;
                return 0;
            case 0x00: // TEST UNIT READY
            case 0x03: // REQUEST SENSE
                return 0;
            case 0x25: // READ CAPACITY(10)
                ByteBuffer.wrap(reply).putInt((int) blocks - 1).putInt(BLOCK_SIZE);
                return 0;
            case 0x28: // READ(10)
                if (isLocked()) return 1;
                image.seek((long) c.getInt(2) * BLOCK_SIZE);
                image.readFully(reply);
                return 0;
            case 0xC0: // security status
                reply[0] = 0x45;
                reply[3] = state;
                ByteBuffer.wrap(reply).putShort(6, (short) 32);
                return 0;
            case 0xD8: // settings page 1: signature, iterations, salt, hint
                ByteBuffer page = ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
                page.put(0, (byte) 0x00).put(1, (byte) 0x01).put(2, (byte) 0x44).put(3, (byte) 0x57);
                page.putInt(8, iterations);
                byte[] s = salt.getBytes(StandardCharsets.UTF_16LE);
                System.arraycopy(s, 0, reply, 12, Math.min(s.length, 8));
                byte[] h = hint.getBytes(StandardCharsets.UTF_16LE);
                System.arraycopy(h, 0, reply, 24, Math.min(h.length, 202));
                return 0;
            default:
                return 1;
        }
    }

    private byte receiveData(byte[] cb, byte[] data) throws IOException {
        switch (cb[0] & 0xFF) {
            case 0x2A: // WRITE(10)
                if (isLocked()) return 1;
                image.seek((long) ByteBuffer.wrap(cb).getInt(2) * BLOCK_SIZE);
                image.write(data);
                return 0;
            case 0xC1: // unlock: the derived key follows a 0x45 header and the key length
                if (state != 0x01) return 1;
                byte[] key = data.length == 40 ? Arrays.copyOfRange(data, 8, 40) : Arrays.copyOfRange(data, 2, 34);
                try {
                    if (Arrays.equals(MessageDigest.getInstance("SHA-256").digest(key), keyHash)) {
                        state = 0x02;
                        failedUnlocks = 0;
                        return 0;
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                if (++failedUnlocks >= 5) state = 0x06;
                return 1;
            default:
                return 1;
        }
    }

    public void close() throws IOException {
        image.close();
    }

    /** Writes an empty FAT32 file system (512-byte sectors, one sector a cluster) over the whole image. */
    public static void formatFat32(File imageFile, int sectors) throws IOException {
        int reserved = 32;
        int fatSectors = (int) Math.ceil((sectors - reserved + 2) * 4.0 / BLOCK_SIZE);
        int clusters = sectors - reserved - 2 * fatSectors;
        try (RandomAccessFile f = new RandomAccessFile(imageFile, "rw")) {
            f.setLength((long) sectors * BLOCK_SIZE);
            ByteBuffer boot = ByteBuffer.allocate(BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            boot.put(new byte[]{(byte) 0xEB, 0x58, (byte) 0x90}).put("MSWIN4.1".getBytes(StandardCharsets.US_ASCII));
            boot.putShort(11, (short) BLOCK_SIZE).put(13, (byte) 1).putShort(14, (short) reserved).put(16, (byte) 2);
            boot.put(21, (byte) 0xF8).putShort(24, (short) 32).putShort(26, (short) 64);
            boot.putInt(32, sectors).putInt(36, fatSectors).putInt(44, 2).putShort(48, (short) 1).putShort(50, (short) 6);
            boot.put(64, (byte) 0x80).put(66, (byte) 0x29).putInt(67, 0x46454E44);
            boot.position(71);
            boot.put("FENNEDEX   ".getBytes(StandardCharsets.US_ASCII)).put("FAT32   ".getBytes(StandardCharsets.US_ASCII));
            boot.put(510, (byte) 0x55).put(511, (byte) 0xAA);
            f.seek(0);
            f.write(boot.array());
            f.seek(6L * BLOCK_SIZE);
            f.write(boot.array());
            ByteBuffer info = ByteBuffer.allocate(BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            info.putInt(0, 0x41615252).putInt(484, 0x61417272).putInt(488, clusters - 1).putInt(492, 3).putInt(508, 0xAA550000);
            f.seek(BLOCK_SIZE);
            f.write(info.array());
            ByteBuffer fat = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            fat.putInt(0x0FFFFFF8).putInt(0x0FFFFFFF).putInt(0x0FFFFFFF);
            for (int i = 0; i < 2; i++) {
                f.seek((long) (reserved + i * fatSectors) * BLOCK_SIZE);
                f.write(fat.array());
            }
            // the root directory (cluster 2) opens with the volume label entry, as a labelled drive's does
            f.seek((long) (reserved + 2 * fatSectors) * BLOCK_SIZE);
            f.write(Arrays.copyOf("FENNEDEX   \u0008".getBytes(StandardCharsets.US_ASCII), 32));
        }
    }
}
