package commands;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads page 1 of the drive's settings store (the HintCommand reply): signature 00 01 44 57, the
 * key iteration count (little-endian, bytes 8-11), the salt (UTF-16LE, bytes 12-19) and the
 * password hint (UTF-16LE, bytes 24-225).
 */
public class DriveInfoParser {

    private static final byte[] SIGNATURE = {0x00, 0x01, 0x44, 0x57};

    private final String salt;
    private final Integer iterationCount;

    private DriveInfoParser(String salt, Integer iterationCount) {
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public String getSalt() {
        return salt;
    }

    public Integer getIterationCount() {
        return iterationCount;
    }

    public static DriveInfoParser parse(ByteBuffer buffer) throws IOException {
        checkSignature(buffer);
        int iterations = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getInt(8);
        return new DriveInfoParser(readString(buffer, 12, 8), iterations);
    }

    public static CharSequence parseHint(ByteBuffer buffer) throws IOException {
        checkSignature(buffer);
        return readString(buffer, 24, 202);
    }

    private static void checkSignature(ByteBuffer buffer) throws IOException {
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (buffer.get(i) != SIGNATURE[i]) throw new IOException("settings page signature mismatch");
        }
    }

    /**
     * UTF-16LE text of at most length bytes from offset, ending at the first NUL character.
     */
    private static String readString(ByteBuffer buffer, int offset, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = buffer.get(offset + i);
        String text = new String(bytes, StandardCharsets.UTF_16LE);
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }
}
