/*
 * Decodes the status reply into a lock state and a key length. A wrong signature or an unknown
 * state byte raises an IOException.
 */
package commands;

import java.io.IOException;
import java.nio.ByteBuffer;

import model.LockState;

/**
 * The security status reply of a password-locked drive: byte 0 is the 0x45 signature (standard
 * drives), byte 3 the security state and bytes 6-7 the key length (big-endian).
 */
public class SecurityInfo {

    private final LockState securityState;
    private final short passwordLength;

    private SecurityInfo(LockState securityState, short passwordLength) {
        this.securityState = securityState;
        this.passwordLength = passwordLength;
    }

    public LockState getSecurityState() {
        return securityState;
    }

    public short getPasswordLength() {
        return passwordLength;
    }

    public static SecurityInfo parse(ByteBuffer buffer, boolean isOptimusDrive) throws IOException {
        // Optimus replies skip the signature check. For all other drives, byte 0 must be 0x45.
        if (!isOptimusDrive && buffer.get(0) != 0x45) {
            throw new IOException("wrong security status signature " + buffer.get(0));
        }
        // Indexed reads leave the buffer position unchanged. getShort uses the buffer's byte
        // order, which is big-endian unless a caller changed it.
        return new SecurityInfo(toLockState(buffer.get(3)), buffer.getShort(6));
    }

    private static LockState toLockState(byte state) throws IOException {
        switch (state) {
            case 0x00:
                return LockState.NO_LOCK;
            case 0x01:
                return LockState.LOCKED;
            case 0x02:
                return LockState.UNLOCKED;
            case 0x06:
                return LockState.UNLOCKS_EXCEEDED;
            case 0x07:
                return LockState.NOT_CONFIGURED;
            default:
                // Any code not listed fails here; for example, 0x03 gives "unknown security state
                // 3".
                throw new IOException("unknown security state " + state);
        }
    }
}
